/*
 * Sends user feedback text to the server and relays the outcome to the caller's handlers. feedback
 * hands this object to SessionManager as the listener. A parsed BasicResult comes back through
 * clientGetBasicResult and goes to the success handler, and a failure comes back through
 * clientDidFailWithError and goes to the failed handler as a RequestFailedEntity.
 */
package com.nearme.sync.common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nearme.sync.common.model.BasicResult;
import com.nearme.sync.common.model.RequestFailedEntity;
import com.nearme.sync.common.net.ServerClient;
import com.nearme.sync.common.net.SessionManager;

public class FeedbackHandler extends BaseHandler{
	private Context mContext;
	private Handler successHandler;
	private Handler failedHandler;

	public FeedbackHandler(Context context, Handler successHandler,
			Handler failedHandler) {
		super();
		this.mContext = context;
		this.successHandler = successHandler;
		this.failedHandler = failedHandler;
	}
	
	public void feedback(String feedback){
		SessionManager.feedback(this,mContext,feedback);
	}


	@Override
	public void clientGetBasicResult(ServerClient client,BasicResult basicResult) {
		// The result travels in Message.obj, so the success handler must cast obj back to
		// BasicResult.
		Message msg = new Message();
		msg.obj = basicResult;
		successHandler.sendMessage(msg);
	}

	@Override
	public void clientDidFailWithError(ServerClient client, int opCode, int statusCode, String errorMsg) {
		RequestFailedEntity requestFailedEntity = new RequestFailedEntity();
		requestFailedEntity.setOpCode(0);
		requestFailedEntity.setStatusCode(statusCode);
		requestFailedEntity.setErrorMsg("");
		Message msg2 = new Message();
		msg2.obj = requestFailedEntity;
		failedHandler.sendMessage(msg2);
	}
	
}
