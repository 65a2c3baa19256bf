/*
 * Callbacks that a ServerClient uses to hand a parsed server reply, or a failure with its
 * operation and status codes, back to the object that started the request; BaseHandler supplies
 * empty defaults for all of them.
 */
package com.nearme.sync.common.listener;

import com.nearme.sync.common.model.BackupHistoryListEntity;
import com.nearme.sync.common.model.BasicResult;
import com.nearme.sync.common.model.ResponseEntity;
import com.nearme.sync.common.model.UserEntity;
import com.nearme.sync.common.net.ServerClient;

public interface NetListener {
	void clientGetBasicResult(ServerClient client,BasicResult basicResult);
	void clientGetUserInfo(ServerClient client,UserEntity userEntity);
	void clientGetTotalAmount(ServerClient client,ResponseEntity responseEntity);
	void clientGetBackupHistory(ServerClient client,BackupHistoryListEntity histotyList);
	void clientDidFailWithError(ServerClient client, int opCode, int statusCode, String errorMsg);
}
