/*
 * Sends a delete request for a list of SMS ids through SessionManager, with itself as the
 * listener. It then turns the reply into an Android Message for one of two UI handlers: the
 * deleted count on success, or a failure entity tagged with the delete op code.
 */
package com.nearme.sync.sms.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nearme.sync.activities.ThreadSmsListActivity;
import com.nearme.sync.sms.model.RequestFailedEntity;
import com.nearme.sync.sms.net.ServerClient;
import com.nearme.sync.sms.net.SessionManager;
import com.nearme.sync.sms.provider.URLProvider;

import java.util.List;

public class DeleteSmsHandler extends BaseHandler {

    private Context mContext;
    private Handler successHandler;
    private Handler failedHandler;

    public DeleteSmsHandler(Context context, Handler successHandler, Handler failedHandler) {
        this.mContext = context;
        this.successHandler = successHandler;
        this.failedHandler = failedHandler;
    }

    /**
     * The ids go straight to SessionManager.processDelete, and the outcome arrives later through
     * clientDeleteSms or clientDidFailWithError.
     */
    public void delectSelectedItems(List<String> idList) {
        SessionManager.processDelete(this, mContext, idList);
    }

    @Override
    public void clientDeleteSms(ServerClient serverClient, int deleteCount) {
        // handleMessage is called directly rather than posted, so the success handler runs on
        // whatever thread delivered this callback; arg1 carries the number of deleted items.
        Message m = new Message();
        m.arg1 = deleteCount;
        m.what = ThreadSmsListActivity.MESSAGE_DELETE_SUCCESS;
        successHandler.handleMessage(m);
    }

    @Override
    public void clientDidFailWithError(ServerClient serverClient, int opCode,
                                       int statusCode, String error) {
        RequestFailedEntity requestFailedEntity = new RequestFailedEntity();
        requestFailedEntity.setStatusCode(statusCode);
        requestFailedEntity.setErrorMsg(error);
        // The op code is fixed to OP_DELETE whatever opCode argument arrives, as delete is the
        // only request this handler issues.
        requestFailedEntity.setOpCode(URLProvider.OP_DELETE);

        Message m = new Message();
        m.obj = requestFailedEntity;
        m.what = ThreadSmsListActivity.MESSAGE_DELETE_FAILED;
        failedHandler.handleMessage(m);
    }
}
