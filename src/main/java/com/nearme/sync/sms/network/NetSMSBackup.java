/*
 * Posts an already-built backup request body under the backup operation and maps the reply to a
 * BasicResult. A non-200 status gives a result carrying only that status code. A 200 reply is
 * gunzipped, parsed as XML, and then stamped with the status code.
 */
package com.nearme.sync.sms.network;

import android.content.Context;

import com.nearme.sync.sms.model.BasicResult;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSOperateState;
import com.nearme.sync.sms.util.sms.GzipUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Sends the sms backup request to the server
 *
 *
 */
public class NetSMSBackup {
    private final static String TAG = NetSMSBackup.class.getSimpleName();
    /**
     * Each instance owns its own helper, but the underlying HTTP client is the helper's shared
     * static one.
     */
    HttpCreateHelper httpCreateHelper;

    public NetSMSBackup(Context context) {
        httpCreateHelper = new HttpCreateHelper(context);
    }

    public BasicResult askForResult(String smsGroup, SMSOperateState state) {
        BasicResult basicResult = null;
        try {
            HttpResponse resp = httpCreateHelper.excuteHttpRequest(URLProvider.OP_BACKUP_SMS, smsGroup, state);
            // excuteHttpRequest returns null on any failure, so this dereference throws in that
            // case and control moves to the catch.
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                basicResult = new BasicResult();
                basicResult.setStatusCode(resp.getStatusLine().getStatusCode());
            } else {
                byte[] b = httpCreateHelper.getResponseBody(resp.getEntity());
                basicResult = new BasicResult();
                basicResult = XMLParser.parseBasicResult(GzipUtil.getBytesStringFromGZIP(b));
                basicResult.setStatusCode(resp.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            // Any failure, including a canceled or unanswered request, yields a BasicResult with
            // no status code set.
            basicResult = new BasicResult();
        }

        return basicResult;

    }
}
