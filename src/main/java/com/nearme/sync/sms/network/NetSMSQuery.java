/*
 * Sends the query request body under the query-backup operation and turns the reply into an
 * SMSNeedBackupEntity. A non-200 status yields an entity holding just that code. A 200 reply is
 * gunzipped and parsed as XML.
 */
package com.nearme.sync.sms.network;

import android.content.Context;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SMSNeedBackupEntity;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSOperateState;
import com.nearme.sync.sms.util.sms.GzipUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Query SMSes, using 2nd connect
 *
 *
 */
public class NetSMSQuery {

    private final static String TAG = NetSMSQuery.class.getSimpleName();
    HttpCreateHelper httpCreateHelper;

    public NetSMSQuery(Context context) {
        httpCreateHelper = new HttpCreateHelper(context);
    }

    public SMSNeedBackupEntity askForResult(String query, SMSOperateState state) {
        SMSNeedBackupEntity sMSNeedBackupEntity = null;
        try {
            HttpResponse resp = httpCreateHelper.excuteHttpRequest(URLProvider.OP_QUERY_BACKUP, query, state);
            // A null response from the helper, which means the request failed or was aborted,
            // throws here and is handled by the catch.
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                sMSNeedBackupEntity = new SMSNeedBackupEntity();
                sMSNeedBackupEntity.setStatusCode(resp.getStatusLine().getStatusCode());
            } else {
                byte[] b = httpCreateHelper.getResponseBody(resp.getEntity());
                sMSNeedBackupEntity = new SMSNeedBackupEntity();
                // The parsed entity replaces the placeholder created above. The status code is set
                // afterwards so it travels with the parsed data.
                sMSNeedBackupEntity = XMLParser.parseSMSNeedBackup(GzipUtil.getBytesStringFromGZIP(b));
                sMSNeedBackupEntity.setStatusCode(resp.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            if (Log.isLoggable(Log.DEBUG)) {
                // Logs under a fixed tag string rather than TAG.
                Log.debug("SMSBackupMachineHelper", "-----------askForResult-----Exception------");
            }
            // The caller gets an entity with no status code set, which marks a request that never
            // produced a response.
            sMSNeedBackupEntity = new SMSNeedBackupEntity();
        }

        return sMSNeedBackupEntity;
    }

}
