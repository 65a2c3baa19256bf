/*
 * Requests a session key by posting the given operation info under the check-user operation. A
 * non-200 reply gives a SessionKeyEntity holding only the status code. A 200 reply is gunzipped,
 * parsed as XML, and then tagged with the status code. Any failure, including a null response from
 * the helper, gives an empty entity.
 */
package com.nearme.sync.sms.network;

import android.content.Context;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SessionKeyEntity;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSOperateState;
import com.nearme.sync.sms.util.sms.GzipUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Get the session key
 *
 *
 */
public class NetSessionKey {

    private final static String TAG = NetSessionKey.class.getSimpleName();

    /**
     * The helper is created per instance and sends through the shared static client.
     */
    HttpCreateHelper httpCreateHelper;

    public NetSessionKey(Context context) {
        httpCreateHelper = new HttpCreateHelper(context);
    }

    public SessionKeyEntity askForResult(String operationInfo, SMSOperateState state) {
        SessionKeyEntity sessionKeyEntity = null;
        try {
            // The state passed in lets the helper's main-thread poll abort this request once the
            // operation is canceled.
            HttpResponse resp = httpCreateHelper.excuteHttpRequest(URLProvider.OP_CHECK_USER, operationInfo, state);
            if(Log.isLoggable(Log.DEBUG)){
                Log.info(TAG, "statusCode: " + resp.getStatusLine().getStatusCode());
            }
            if(Log.isLoggable(Log.DEBUG)){
                // Repeats the status code from the line above, but at debug level under a literal
                // tag.
                Log.debug("NetSessionKey", "NetSessionKey::askForResult---StatusCode = " + resp.getStatusLine().getStatusCode());
            }
            // When the helper returns null the first status read throws, so the catch below
            // handles failed or aborted requests.
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                sessionKeyEntity = new SessionKeyEntity();
                sessionKeyEntity.setStatusCode(resp.getStatusLine().getStatusCode());
            } else {
                byte[] s = httpCreateHelper.getResponseBody(resp.getEntity());
                sessionKeyEntity = new SessionKeyEntity();
                // The parser's entity replaces the empty placeholder, and the 200 status is then
                // recorded on it.
                sessionKeyEntity = XMLParser.parseSessionKey(GzipUtil.getBytesStringFromGZIP(s));
                sessionKeyEntity.setStatusCode(resp.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            if(Log.isLoggable(Log.DEBUG)){
                Log.debug("NetSessionKey", "NetSessionKey::askForResult---Exception e = " + e);
                // The stack trace is printed only when debug logging is enabled, unlike in
                // NetSMSReduction.
                e.printStackTrace();
            }
            // An entity with no status code tells the caller no response was received.
            sessionKeyEntity = new SessionKeyEntity();
        }

        return sessionKeyEntity;

    }

}
