/*
 * Base for request handlers: implements every NetListener callback as an empty method, so a
 * subclass overrides only the replies it cares about. It also adds a contacts callback that is
 * outside the interface and a cancel flag that destroy sets.
 */
package com.nearme.sync.common.handler;

import android.content.Context;

import com.nearme.sync.common.listener.NetListener;
import com.nearme.sync.common.model.BackupHistoryContactListEntity;
import com.nearme.sync.common.model.BackupHistoryListEntity;
import com.nearme.sync.common.model.BasicResult;
import com.nearme.sync.common.model.ResponseEntity;
import com.nearme.sync.common.model.UserEntity;
import com.nearme.sync.common.net.ServerClient;

public class BaseHandler implements NetListener {

	/**
	 * Raised by destroy to mark the handler cancelled; it starts false and nothing here lowers it
	 * again.
	 */
	public boolean isCanceled = false;
	protected Context mContext;
	
	@Override
	public void clientGetBasicResult(ServerClient client,
			BasicResult basicResult) {
	}

	@Override
	public void clientGetUserInfo(ServerClient client, UserEntity userEntity) {
	}

	@Override
	public void clientGetTotalAmount(ServerClient client,
			ResponseEntity responseEntity) {
	}

	@Override
	public void clientGetBackupHistory(ServerClient client,
			BackupHistoryListEntity histotyList) {
	}

	/**
	 * Not declared in NetListener, so it carries no override; NetQueryBackupHistory reaches it
	 * through the BaseHandler type.
	 */
	public void clientGetContacts(ServerClient client,
			BackupHistoryContactListEntity contactList) {
	}

	@Override
	public void clientDidFailWithError(ServerClient client, int opCode,
			int statusCode, String errorMsg) {
	}

	public void destroy(){
		try {
			isCanceled = true ;
		} catch (Exception e) {
		}
	}
	
}
