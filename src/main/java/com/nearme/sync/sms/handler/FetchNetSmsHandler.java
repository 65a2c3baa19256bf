/*
 * Requests either a page of SMS threads or the messages of one thread through SessionManager, with
 * itself as the listener. Each reply is posted with sendMessage, so the UI handlers run on their
 * own loopers rather than on the callback thread. Both kinds of request report failure through the
 * same list-query failure message.
 */
package com.nearme.sync.sms.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nearme.sync.activities.ThreadSmsListActivity;
import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.sms.model.RequestFailedEntity;
import com.nearme.sync.sms.model.SMSThreadQueryResult;
import com.nearme.sync.sms.net.ServerClient;
import com.nearme.sync.sms.net.SessionManager;
import com.nearme.sync.sms.provider.URLProvider;

import java.util.List;

public class FetchNetSmsHandler extends BaseHandler {

    private Context mContext;
    private Handler successHandler;
    private Handler failedHandler;

    public FetchNetSmsHandler(Context context, Handler successHandler, Handler failedHandler) {
        this.mContext = context;
        this.successHandler = successHandler;
        this.failedHandler = failedHandler;
    }

    /**
     * page and load are passed to SessionManager.askForSMSList unchanged, and the reply comes back
     * in clientGetSMSList.
     */
    public void fetchNetSmsList(int page, boolean load) {
        SessionManager.askForSMSList(this, mContext, page, load);
    }

    /**
     * The reply comes back in clientGetSMSDetials as a list of entities, or as a failure in
     * clientDidFailWithError.
     */
    public void fetchNetSmsDetials(String threadId) {
        SessionManager.askForSMSDetails(this, mContext, threadId);
    }

    @Override
    public void clientGetSMSList(ServerClient serverClient, SMSThreadQueryResult sMSThreadQueryResult) {
        Message m = new Message();
        m.obj = sMSThreadQueryResult;
        m.what = ThreadSmsListActivity.MESSAGE_GET_LIST_SUCCESS;
        successHandler.sendMessage(m);
    }

    @Override
    public void clientGetSMSDetials(ServerClient serverClient, List<DetialsSmsEntity> detialsSmsEntityList) {
        Message m = new Message();
        m.obj = detialsSmsEntityList;
        // No what code is set, so it stays 0, and the success handler must tell a details reply
        // apart by its obj.
        successHandler.sendMessage(m);
    }

    @Override
    public void clientDidFailWithError(ServerClient serverClient, int opCode, int statusCode,
                                       String error) {
        RequestFailedEntity requestFailedEntity = new RequestFailedEntity();
        requestFailedEntity.setStatusCode(statusCode);
        requestFailedEntity.setErrorMsg(error);
        // A failed details request is also tagged OP_QUERY_SMS_LIST and MESSAGE_GET_LIST_FAILED,
        // since the opCode argument is not read.
        requestFailedEntity.setOpCode(URLProvider.OP_QUERY_SMS_LIST);

        Message m = new Message();
        m.obj = requestFailedEntity;
        m.what = ThreadSmsListActivity.MESSAGE_GET_LIST_FAILED;
        failedHandler.sendMessage(m);
    }
}
