/*
 * Requests either the list of backup records or one record's contacts, and passes the results to
 * the caller's handlers. fetchBackupHistory and fetchContacts both go through SessionManager with
 * this object as the listener. List and contact results land on the same success handler, so its
 * receiver tells them apart by the type of Message.obj. Failures go to the failed handler as a
 * RequestFailedEntity.
 */
package com.nearme.sync.common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nearme.sync.common.model.BackupHistoryContactListEntity;
import com.nearme.sync.common.model.BackupHistoryListEntity;
import com.nearme.sync.common.model.RequestFailedEntity;
import com.nearme.sync.common.net.ServerClient;
import com.nearme.sync.common.net.SessionManager;

public class FetchBackupHistoryHandler extends BaseHandler {

	private Context mContext;
	private Handler mSuccessHandler;
	private Handler mFailedHandler;

	/**
	 * Request kinds; NetQueryBackupHistory compares its type argument with these to pick the
	 * parser for a response.
	 */
	public static final int TYPE_GET_LIST = 1;
	public static final int TYPE_GET_CONTACTS = 2;

	public FetchBackupHistoryHandler(Context context, Handler successHandler,
			Handler failedHandler) {
		super();
		mContext = context;
		mSuccessHandler = successHandler;
		mFailedHandler = failedHandler;
	}

	public void fetchBackupHistory() {
		SessionManager.queryBackupHistory(this, mContext);
	}

	/**
	 * The reply's page number and final flag are parsed into the BackupHistoryContactListEntity
	 * that reaches clientGetContacts.
	 */
	public void fetchContacts(String recordId,String sessionId, int page) {
		SessionManager.queryBackupHistory(this, mContext,sessionId,page,recordId);
	}

	@Override
	public void clientGetBackupHistory(ServerClient client,
			BackupHistoryListEntity histotyList) {
		Message msg = new Message();
		msg.obj = histotyList;
		mSuccessHandler.sendMessage(msg);
	}

	@Override
	public void clientGetContacts(ServerClient client,
			BackupHistoryContactListEntity contactList) {
		Message msg = new Message();
		msg.obj = contactList;
		mSuccessHandler.sendMessage(msg);
	}

	@Override
	public void clientDidFailWithError(ServerClient client, int opCode,
			int statusCode, String errorMsg) {
		RequestFailedEntity requestFailedEntity = new RequestFailedEntity();
		requestFailedEntity.setOpCode(TYPE_GET_CONTACTS);
		requestFailedEntity.setStatusCode(statusCode);
		requestFailedEntity.setErrorMsg("");
		Message msg2 = new Message();
		msg2.obj = requestFailedEntity;
		mFailedHandler.sendMessage(msg2);
	}

}
