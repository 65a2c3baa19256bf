package com.nearme.sync.common.net;

import android.content.Context;

import com.nearme.sync.common.handler.BaseHandler;
import com.nearme.sync.common.handler.FeedbackHandler;
import com.nearme.sync.common.handler.FetchBackupHistoryHandler;
import com.nearme.sync.common.handler.FetchRemoteAmountHandler;
import com.nearme.sync.common.handler.UserInfoHandler;
import com.nearme.sync.common.provider.RequestBodyProvider;

import java.util.HashMap;

public class SessionManager {

    private static ServerClient sClient;

    private static HashMap<BaseHandler, ServerClient> clientMap = new HashMap<BaseHandler, ServerClient>();

    public static void setLastLoginTime() {
        System.currentTimeMillis();
    }

    private static void init(BaseHandler listener, int opcode) {
        if (!clientMap.containsKey(listener)) {
            sClient = createClient(opcode);
            sClient.setListener(listener);
            clientMap.put(listener, sClient);
        } else {
            sClient = clientMap.get(listener);
        }
    }

    private static ServerClient createClient(int opcode) {
        ServerClient client = null;
        switch (opcode) {
            case 0:
                client = new NetFeedback();
                break;
            case 1:
                client = new NetQueryUserInfo();
                break;
            case 2:
                client = new NetTotalAmountQueryHandler();
                break;
            case 3:
                client = new NetQueryBackupHistory();
                break;
            default:
                client = new ServerClient();
                break;
        }
        return client;
    }

    private static void forward(BaseHandler listener, int opcode) {
        BaseHandler otherListener = null;
        if (sClient != null) {
            otherListener = sClient.getListener();
        }
        init(listener, opcode);
        if (otherListener != listener) {
            sClient.setListener(listener);
            clientMap.put(listener, sClient);
        }
    }

    public static void onDestroy(BaseHandler listener) {
        if (clientMap.containsKey(listener)) {
            clientMap.get(listener).forceCancel();
        }
        clientMap.remove(listener);

    }

    public static ServerClient getClient() {
        return sClient;
    }

    public static void feedback(FeedbackHandler listener, Context context, String content) {
        forward(listener, 0);
        sClient.setContext(context);
        String requestBody = RequestBodyProvider.getFeedbackRequest(context, content);
        if (requestBody.equals("")) {
            noDataNeeded(listener, 0);
        } else
            ((NetFeedback) sClient).askForResult(requestBody, 0);
    }

    public static void queryUserInfo(UserInfoHandler listener, Context context) {
        forward(listener, 1);
        sClient.setContext(context);
        String requestBody = RequestBodyProvider.getUserInfoRequest(context);
        if (requestBody.equals("")) {
            noDataNeeded(listener, 1);
        } else
            ((NetQueryUserInfo) sClient).askForResult(requestBody,
                    1);
    }

    public static void queryRemoteAmount(FetchRemoteAmountHandler listener, Context context,
            int datatype) {
        forward(listener, 2);
        sClient.setContext(context);
        String requestBody;
        if (1 == datatype) {
            requestBody = RequestBodyProvider.getLastBackupTime(context);
        } else {
            requestBody = RequestBodyProvider.getContactsAmount(context);
        }
        if ("".equals(requestBody)) {
            noDataNeeded(listener, 2);
        } else
            ((NetTotalAmountQueryHandler) sClient).askForResult(requestBody,
                    2, datatype);
    }

    public static void queryBackupHistory(FetchBackupHistoryHandler listener, Context context) {
        forward(listener, 3);
        sClient.setContext(context);
        String requestBody = RequestBodyProvider.getBackupHistory(context);
        if ("".equals(requestBody)) {
            noDataNeeded(listener, 3);
        } else
            ((NetQueryBackupHistory) sClient).askForResult(requestBody,
                    3,
                    1);
    }

    public static void queryBackupHistory(FetchBackupHistoryHandler listener, Context context,
            String sessionId, int pageCount, String qtoken) {
        forward(listener, 3);
        sClient.setContext(context);
        sClient.setSessionId(sessionId);
        String requestBody = RequestBodyProvider.getBackupHistory(context, pageCount, qtoken);
        if ("".equals(requestBody)) {
            noDataNeeded(listener, 3);
        } else
            ((NetQueryBackupHistory) sClient).askForResult(requestBody,
                    3,
                    2);
    }

    private static void noDataNeeded(BaseHandler listener, int opcode) {
        listener.clientDidFailWithError(sClient, opcode, 304, "");

    }
}
