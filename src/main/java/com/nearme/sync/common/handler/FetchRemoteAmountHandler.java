/*
 * Asks the server for the remote backup count, or for the count plus the last backup time, and
 * forwards the reply to the caller's handlers. The requestType chosen at construction is passed to
 * SessionManager with the query. It is also written into arg1 of both success and failure
 * messages, so one receiver can tell which query answered.
 */
package com.nearme.sync.common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nearme.sync.common.model.RequestFailedEntity;
import com.nearme.sync.common.model.ResponseEntity;
import com.nearme.sync.common.net.ServerClient;
import com.nearme.sync.common.net.SessionManager;

public class FetchRemoteAmountHandler extends BaseHandler {

	/**
	 * Request kinds; JsonParser.parseResponseEntity reads the last field only for
	 * TYPE_GET_BACKUP_TIME and reads the count for both.
	 */
	public static final int TYPE_GET_AMOUNT = 0;
	public static final int TYPE_GET_BACKUP_TIME = 1;
	private Context mContext;
	private Handler mSuccessHandler;
	private Handler mFailedHandler;
	private int requestType;

	
	public FetchRemoteAmountHandler(Context context, Handler successHandler,
			Handler failedHandler, int requestType) {
		super();
		this.mContext = context;
		this.requestType = requestType ;
		this.mSuccessHandler = successHandler;
		this.mFailedHandler = failedHandler;
	}

	public void fetchTotalAmout(){
		SessionManager.queryRemoteAmount(this, mContext, requestType);
	}

	@Override
	public void clientGetTotalAmount(ServerClient client, ResponseEntity responseEntity) {
		Message msg = new Message() ;
		// arg1 carries requestType, for example 1 for a backup-time query, beside the
		// ResponseEntity in obj.
		msg.arg1 = requestType ;
		msg.obj = responseEntity ;
		mSuccessHandler.sendMessage(msg);
	}

	@Override
	public void clientDidFailWithError(ServerClient client, int opCode, int statusCode, String errorMsg) {
		RequestFailedEntity requestFailedEntity = new RequestFailedEntity() ;
		requestFailedEntity.setOpCode(2);
		requestFailedEntity.setStatusCode(statusCode);
		requestFailedEntity.setErrorMsg("");
		Message msg2 = new Message();
		msg2.arg1 = requestType ;
		msg2.obj = requestFailedEntity;
		mFailedHandler.sendMessage(msg2);
	}
	
}
