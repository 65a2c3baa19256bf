/*
 * Asks the server for SMS summary info only when stored credentials exist, and otherwise hands off
 * to the app's token-timeout handling. A reply with result 0 goes to the success handler, and any
 * other result is rerouted through the failure path. Both handlers are invoked directly with
 * handleMessage, on the callback's thread.
 */
package com.nearme.sync.sms.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.funambol.util.StringUtil;
import com.nearme.sync.App;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.sms.model.RequestFailedEntity;
import com.nearme.sync.sms.model.SMSInfoEntity;
import com.nearme.sync.sms.net.ServerClient;
import com.nearme.sync.sms.net.SessionManager;
import com.nearme.sync.sms.provider.URLProvider;

public class SMSInfoHandler extends BaseHandler {

    private Context mContext;
    private Handler successHandler;
    private Handler failedHandler;

    public SMSInfoHandler(Context context, Handler successHandler, Handler failedHandler) {
        this.mContext = context;
        this.successHandler = successHandler;
        this.failedHandler = failedHandler;
    }

    public void fetchTotalAmout() {
        AppInitializer initializer = AppInitializer.i(mContext);
        String status = initializer.getConfiguration().getCredentials();
        // Null or empty credentials mean no request is made, so clientGetSMSInfo is not reached
        // for this call.
        if (StringUtil.isNullOrEmpty(status)) {
            App.processTokenTimeOut(mContext);
        } else {
            SessionManager.askForSMSInfo(this, mContext);
        }
    }

    @Override
    public void clientGetSMSInfo(ServerClient serverClient, SMSInfoEntity smsInfoEntity) {
        // Result 0 is success; any other value becomes a failure, e.g. a reply with result 1
        // reaches the failed handler as status code 200 with an empty error message and op code
        // OP_QUERY_SMS.
        if (smsInfoEntity.getResult() == 0) {
            Message m = new Message();
            m.obj = smsInfoEntity;
            successHandler.handleMessage(m);
        } else {
            clientDidFailWithError(serverClient, URLProvider.OP_QUERY_SMS, 200, "");
        }
    }

    @Override
    public void clientDidFailWithError(ServerClient serverClient, int opCode, int statusCode,
                                       String error) {
        RequestFailedEntity requestFailedEntity = new RequestFailedEntity();
        requestFailedEntity.setStatusCode(statusCode);
        requestFailedEntity.setErrorMsg(error);
        requestFailedEntity.setOpCode(URLProvider.OP_QUERY_SMS);

        Message m = new Message();
        m.obj = requestFailedEntity;
        failedHandler.handleMessage(m);
    }
}
