/*
 * Routes requests to one ServerClient per listener, picks the client subclass by opcode, and keeps
 * the most recently used client in sClient. Each query method calls forward to find or create the
 * client, sets its context and builds the request body. It then starts the request or, when the
 * body is empty, reports status 304 to the listener straight away. onDestroy cancels a listener's
 * client and forgets it. All state is static and shared by every caller.
 */
package com.nearme.sync.common.net;

import android.content.Context;

import com.nearme.sync.common.handler.BaseHandler;
import com.nearme.sync.common.handler.FeedbackHandler;
import com.nearme.sync.common.handler.FetchBackupHistoryHandler;
import com.nearme.sync.common.handler.FetchRemoteAmountHandler;
import com.nearme.sync.common.handler.UserInfoHandler;
import com.nearme.sync.common.provider.RequestBodyProvider;
import com.nearme.sync.common.provider.URLProvider;

import java.util.HashMap;

public class SessionManager {

    /**
     * Client chosen by the last forward call; each query method reads it right after forward, so
     * the two steps must stay in that order.
     */
    private static ServerClient sClient;

    /**
     * A listener's client type is fixed the first time it is used, and the query methods cast
     * sClient, so a listener must stay with one kind of request.
     */
    private static HashMap<BaseHandler, ServerClient> clientMap = new HashMap<BaseHandler, ServerClient>();

    public static void setLastLoginTime() {
        System.currentTimeMillis();
    }

    /**
     * The opcode matters only when the listener has no client yet; an existing entry is reused as
     * it is.
     */
    private static void init(BaseHandler listener, int opcode) {
        if (!clientMap.containsKey(listener)) {
            sClient = createClient(opcode);
            sClient.setListener(listener);
            clientMap.put(listener, sClient);
        } else {
            sClient = clientMap.get(listener);
        }
    }

    /**
     * Opcodes not listed here get a plain ServerClient.
     */
    private static ServerClient createClient(int opcode) {
        ServerClient client = null;
        switch (opcode) {
            case URLProvider.OP_FEED_BACK:
                client = new NetFeedback();
                break;
            case URLProvider.OP_QUERY_USERINFO:
                client = new NetQueryUserInfo();
                break;
            case URLProvider.OP_QUERY_CONTACTS_NO:
                client = new NetTotalAmountQueryHandler();
                break;
            case URLProvider.OP_QUERY_BACKUP_HISTORY:
                client = new NetQueryBackupHistory();
                break;
            default:
                client = new ServerClient();
                break;
        }
        return client;
    }

    /**
     * After init, sClient is the listener's own client; when the previous client belonged to
     * someone else, its listener field and map entry are set again to the caller.
     */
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

    /**
     * Removing a listener that was never registered does nothing, and forceCancel does nothing
     * when no task is current.
     */
    public static void onDestroy(BaseHandler listener) {
        if (clientMap.containsKey(listener)) {
            clientMap.get(listener).forceCancel();
        }
        clientMap.remove(listener);

    }

    public static ServerClient getClient() {
        return sClient;
    }

    /**
     * An empty body means there is nothing to send, so the listener gets a 304 failure instead of
     * a network call.
     */
    public static void feedback(FeedbackHandler listener, Context context, String content) {
        forward(listener, URLProvider.OP_FEED_BACK);
        sClient.setContext(context);
        String requestBody = RequestBodyProvider.getFeedbackRequest(context, content);
        if (requestBody.equals("")) {
            noDataNeeded(listener, URLProvider.OP_FEED_BACK);
        } else
            ((NetFeedback) sClient).askForResult(requestBody, URLProvider.OP_FEED_BACK);
    }

    public static void queryUserInfo(UserInfoHandler listener, Context context) {
        forward(listener, URLProvider.OP_QUERY_USERINFO);
        sClient.setContext(context);
        String requestBody = RequestBodyProvider.getUserInfoRequest(context);
        if (requestBody.equals("")) {
            noDataNeeded(listener, URLProvider.OP_QUERY_USERINFO);
        } else
            ((NetQueryUserInfo) sClient).askForResult(requestBody,
                    URLProvider.OP_QUERY_USERINFO);
    }

    /**
     * TYPE_GET_BACKUP_TIME asks for the last backup time and any other value asks for the contact
     * count; datatype is also passed on, so the reply is parsed for the same type.
     */
    public static void queryRemoteAmount(FetchRemoteAmountHandler listener, Context context,
            int datatype) {
        forward(listener, URLProvider.OP_QUERY_CONTACTS_NO);
        sClient.setContext(context);
        String requestBody;
        if (FetchRemoteAmountHandler.TYPE_GET_BACKUP_TIME == datatype) {
            requestBody = RequestBodyProvider.getLastBackupTime(context);
        } else {
            requestBody = RequestBodyProvider.getContactsAmount(context);
        }
        if ("".equals(requestBody)) {
            noDataNeeded(listener, URLProvider.OP_QUERY_CONTACTS_NO);
        } else
            ((NetTotalAmountQueryHandler) sClient).askForResult(requestBody,
                    URLProvider.OP_QUERY_CONTACTS_NO, datatype);
    }

    public static void queryBackupHistory(FetchBackupHistoryHandler listener, Context context) {
        forward(listener, URLProvider.OP_QUERY_BACKUP_HISTORY);
        sClient.setContext(context);
        String requestBody = RequestBodyProvider.getBackupHistory(context);
        if ("".equals(requestBody)) {
            noDataNeeded(listener, URLProvider.OP_QUERY_BACKUP_HISTORY);
        } else
            ((NetQueryBackupHistory) sClient).askForResult(requestBody,
                    URLProvider.OP_QUERY_BACKUP_HISTORY,
                    FetchBackupHistoryHandler.TYPE_GET_LIST);
    }

    /**
     * The session id stays on the shared client, so a later call to the list overload through it
     * still puts that id in the URL if it is non-empty.
     */
    public static void queryBackupHistory(FetchBackupHistoryHandler listener, Context context,
            String sessionId, int pageCount, String qtoken) {
        forward(listener, URLProvider.OP_QUERY_BACKUP_HISTORY);
        sClient.setContext(context);
        sClient.setSessionId(sessionId);
        String requestBody = RequestBodyProvider.getBackupHistory(context, pageCount, qtoken);
        if ("".equals(requestBody)) {
            noDataNeeded(listener, URLProvider.OP_QUERY_BACKUP_HISTORY);
        } else
            ((NetQueryBackupHistory) sClient).askForResult(requestBody,
                    URLProvider.OP_QUERY_BACKUP_HISTORY,
                    FetchBackupHistoryHandler.TYPE_GET_CONTACTS);
    }

    /**
     * Reports on sClient, which forward has just set to this listener's client; listener must not
     * be null.
     */
    private static void noDataNeeded(BaseHandler listener, int opcode) {
        listener.clientDidFailWithError(sClient, opcode, 304, "");

    }
}
