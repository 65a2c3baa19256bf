/*
 * Static entry point that keeps one ServerClient per handler and routes each request type to the
 * matching client subclass. Each ask method selects the handler's client into the shared sClient,
 * sets its context, builds the request body, and starts the request only when that body is
 * non-empty. sClient points at the client chosen by the latest ask call, and onDestroy must be
 * called for a handler to cancel its work and drop its map entry.
 */
package com.nearme.sync.sms.net;

import android.content.Context;

import com.nearme.sync.sms.handler.BaseHandler;
import com.nearme.sync.sms.handler.DeleteSmsHandler;
import com.nearme.sync.sms.handler.FetchNetSmsHandler;
import com.nearme.sync.sms.handler.SMSInfoHandler;
import com.nearme.sync.sms.provider.RequestBodyProvider;
import com.nearme.sync.sms.provider.URLProvider;

import java.util.HashMap;
import java.util.List;

public class SessionManager {

    private static ServerClient sClient;
    /**
     * Entries live until onDestroy removes them, so a handler that never calls it keeps its client
     * reachable here.
     */
    private static HashMap<BaseHandler, ServerClient> clientMap = new HashMap<BaseHandler, ServerClient>();

    public static void setLastLoginTime() {
        long lastPasswordLoginTime = System.currentTimeMillis();
    }

    /**
     * A handler's first call creates a client whose subclass is fixed by that operation, and later
     * calls with the same handler reuse it whatever the operation; the casts in the ask methods
     * therefore expect each handler's stored client to match the operation it asks for.
     */
    private static void init(BaseHandler listener, int operation) {
        if (!clientMap.containsKey(listener)) {
            sClient = createClient(operation);
            sClient.setListener(listener);
            clientMap.put(listener, sClient);
        } else {
            sClient = clientMap.get(listener);
        }
    }

    private static ServerClient createClient(int operation) {
        ServerClient client;
        switch (operation) {
            case URLProvider.OP_QUERY_SMS:
                client = new NetSMSInfo();
                break;
            case URLProvider.OP_QUERY_SMS_LIST:
                client = new NetGetSmsList();
                break;
            case URLProvider.OP_QUERY_SMS_DETAILS:
                client = new NetGetSmsDetails();
                break;
            case URLProvider.OP_DELETE:
                client = new NetDeleteSms();
                break;
            // Operations not listed get the base ServerClient, whose onFinished does nothing.
            default:
                client = new ServerClient();
                break;
        }
        return client;
    }

    /**
     * Switches sClient to the handler's client; the rebinding below runs only when the previous
     * client belonged to another handler, and it leaves the map pointing at the selected client.
     */
    private static void forward(BaseHandler listener, int operation) {
        BaseHandler oldClientHandler = null;

        if (sClient != null) {
            oldClientHandler = sClient.getListener();
        }

        init(listener, operation);

        if (oldClientHandler != listener) {
            sClient.setListener(listener);
            clientMap.put(listener, sClient);
        }

    }

    /**
     * Force-cancels the handler's running task, if any, and then drops its entry; sClient is left
     * pointing at the last client used.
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

    public static void askForSMSInfo(SMSInfoHandler listener, Context context) {
        forward(listener, URLProvider.OP_QUERY_SMS);
        // The context is set before the request starts, because the task reads it for the URL and
        // for the proxy check.
        sClient.setmContext(context);

        String request = RequestBodyProvider.getSMSQueryRequest(context,
                1);
        // An empty body means no request is sent and the handler gets no callback at all.
        if (!request.equals("")) {
            ((NetSMSInfo) sClient).askForResult(request, URLProvider.OP_QUERY_SMS);
        }
    }

    public static void askForSMSList(FetchNetSmsHandler listener, Context context, int offset,
            boolean checked) {
        forward(listener, URLProvider.OP_QUERY_SMS_LIST);
        sClient.setmContext(context);

        String request = RequestBodyProvider.getSMSListQueryRequest(context, offset);
        if (!request.equals("")) {
            ((NetGetSmsList) sClient).askForResult(request,
                    URLProvider.OP_QUERY_SMS_LIST, checked);
        }
    }

    public static void askForSMSDetails(FetchNetSmsHandler listener, Context context,
            String address) {
        forward(listener, URLProvider.OP_QUERY_SMS_DETAILS);
        sClient.setmContext(context);

        String request = RequestBodyProvider.getSMSDetialsQueryRequest(context, address);
        if (!request.equals("")) {
            ((NetGetSmsDetails) sClient).askForResult(request,
                    URLProvider.OP_QUERY_SMS_DETAILS);
        }
    }

    public static void processDelete(DeleteSmsHandler listener, Context context,
            List<String> smsMd5List) {
        forward(listener, URLProvider.OP_DELETE);
        sClient.setmContext(context);

        String request = RequestBodyProvider.getSMSDeleteRequest(context, smsMd5List);

        if (!request.equals("")) {
            ((NetDeleteSms) sClient).askForResult(request, URLProvider.OP_DELETE);
        }

    }
}
