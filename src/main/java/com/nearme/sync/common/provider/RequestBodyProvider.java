/*
 * Each public method names its request's extra fields and passes them to getRequest. getRequest
 * reads the current credentials from AppInitializer's configuration and puts version 1 and the
 * token before those fields. The user info request and the first backup-history request carry only
 * those two fields.
 */
package com.nearme.sync.common.provider;

import android.content.Context;

import com.nearme.sync.AppInitializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON bodies of the contacts requests: {"version":1,"token":<credentials>, ...the request's own fields}.
 */
public class RequestBodyProvider {

    public static final String getFeedbackRequest(Context context, String content) {
        return getRequest(context, "content", content);
    }

    public static final String getUserInfoRequest(Context context) {
        return getRequest(context);
    }

    public static final String getContactsAmount(Context context) {
        // The contacts amount and last backup time requests share one shape and differ only in
        // type, 0 or 1.
        return getRequest(context, "type", 0);
    }

    public static final String getLastBackupTime(Context context) {
        return getRequest(context, "type", 1);
    }

    public static final String getBackupHistory(Context context) {
        return getRequest(context);
    }

    public static final String getBackupHistory(Context context, int page, String recordId) {
        return getRequest(context, "page", page, "recordid", recordId);
    }

    // fields: name, value, name, value...
    private static String getRequest(Context context, Object... fields) {
        AppInitializer appInitializer = AppInitializer.i(context);
        String token = appInitializer.getConfiguration().getCredentials();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("version", 1);
            jObject.put("token", token);
            // Needs an even number of fields, taken two at a time: ("page", 2, "recordid", "r")
            // adds page 2 and recordid "r".
            for (int i = 0; i < fields.length; i += 2) {
                jObject.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            // The exception is only printed, so the returned body lacks every field after the put
            // that failed.
            e.printStackTrace();
        }
        return jObject.toString();
    }
}
