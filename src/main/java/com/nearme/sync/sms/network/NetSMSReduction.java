/*
 * Fetches restored messages from the server and maps the reply to an SMSReductionEntity, choosing
 * between a full and a partial restore. The isAll flag selects both the endpoint and the reply
 * format: XML for a full restore, JSON for a partial one. Non-200 replies and failures produce
 * entities carrying only the status code, or nothing at all.
 */
package com.nearme.sync.sms.network;

import android.content.Context;

import com.funambol.util.Log;
import com.nearme.sync.common.net.JsonParser;
import com.nearme.sync.sms.model.SMSReductionEntity;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSOperateState;
import com.nearme.sync.sms.util.sms.GzipUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * reduction SMSes, using 3rd http session
 *
 *
 */
public class NetSMSReduction {

    private final static String TAG = NetSMSReduction.class.getSimpleName();
    HttpCreateHelper httpCreateHelper;

    public NetSMSReduction(Context context) {
        httpCreateHelper = new HttpCreateHelper(context);
    }

    public SMSReductionEntity askForResult(String query, SMSOperateState state, boolean isAll) {
        SMSReductionEntity sMSReductionEntity;
        try {
            // isAll true uses the full-restore operation. False uses the partial one, for which
            // the helper labels the body as JSON.
            HttpResponse resp = httpCreateHelper.excuteHttpRequest(isAll ? URLProvider.OP_BACKDOWN_SMS : URLProvider.OP_BACKDOWN_SMS_PART, query, state);
            if(Log.isLoggable(Log.DEBUG)){
                // The status is read here even though only debug logging uses it. A null response
                // therefore throws at this point whenever debug logging is on.
                Log.info(TAG, "status:" + resp.getStatusLine().getStatusCode());
            }
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                sMSReductionEntity = new SMSReductionEntity();
                sMSReductionEntity.setStatusCode(resp.getStatusLine().getStatusCode());
            } else {
                byte[] b = httpCreateHelper.getResponseBody(resp.getEntity());
                sMSReductionEntity = new SMSReductionEntity();
                // The reply format follows the endpoint chosen above, so the parser must match
                // isAll.
                if (isAll) {
                    sMSReductionEntity = XMLParser.parseSMSReduction(GzipUtil.getBytesStringFromGZIP(b));
                } else {
                    sMSReductionEntity = JsonParser.parseSMSReduction(GzipUtil.getBytesStringFromGZIP(b));
                }

                // The status code is stamped onto whichever parser's entity came back.
                sMSReductionEntity.setStatusCode(resp.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            if(Log.isLoggable(Log.DEBUG)){
                Log.debug(TAG, "NetSMSReduction::askForResult-----exception");
            }
            e.printStackTrace();
            // Every failure path returns an empty entity with no status code, rather than null.
            sMSReductionEntity = new SMSReductionEntity();
        }
        return sMSReductionEntity;

    }

}
