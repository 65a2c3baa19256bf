/*
 * Maps operation codes to request URLs by joining an environment-chosen host, a path from URLS
 * and, for five of the codes, the current session id. The session id is static state set by
 * setSessionId and starts empty, so session-bound URLs built before it is set end in
 * ";jsessionid=" with nothing after it.
 */
package com.nearme.sync.sms.provider;

import android.content.Context;

import com.oppo.common.EnvConstants;

public class URLProvider {

    public static final int          OP_CHECK_USER 				= 0;
    public static final int          OP_QUERY_BACKUP 			= 1;
    public static final int          OP_BACKUP_SMS 				= 2;
    public static final int          OP_BACKDOWN_SMS 			= 3;
    public static final int			 OP_QUERY_SMS				= 4;
    public static final int			 OP_QUERY_SMS_LIST			= 5;
    public static final int			 OP_QUERY_SMS_DETAILS		= 6;
    public static final int			 OP_BACKDOWN_SMS_PART		= 7;
    public static final int			 OP_DELETE					= 8;
    private static String            sessionId                 = "";

    /**
     * Indexed by the OP_ constants, so the order must match them; entries ending in ";jsessionid="
     * expect the session id appended.
     */
    private static final String[] URLS = {
        "Check_User",
        "Query_BackUp;jsessionid=",
        "BackUp_SMS;jsessionid=",
        "BackDown_SMS;jsessionid=",
        "Query_SMS",
        "Query_List;jsessionid=",
        "Query_Content",
        "Smart_BackDown_Sms;jsessionid=",
        "Delete_Sms"
    };

    public static void setSessionId(String id) {
        sessionId = id;
    }

    /**
     * Codes 0, 4, 6 and 8 return host plus path only; every other code falls through and appends
     * sessionId, and a code outside 0 to 8 throws ArrayIndexOutOfBoundsException.
     */
    public static String getUrl(Context c, int opCode) {
        switch (opCode) {
        case OP_CHECK_USER:
            return getHost() + URLS[OP_CHECK_USER];
        case OP_QUERY_SMS:
            return getHost() + URLS[OP_QUERY_SMS];
        case OP_QUERY_SMS_DETAILS:
        	return getHost() + URLS[OP_QUERY_SMS_DETAILS];
        case OP_DELETE:
        	return getHost() + URLS[OP_DELETE];
        default:
            break;
        }
        return getHost() + URLS[opCode] + sessionId;
    }

    /**
     * Chooses the base address by EnvConstants.ENV; values with no case give an empty host, so the
     * URL is just the path.
     */
    private static String getHost() {
        String HOST = "";
        switch (EnvConstants.ENV) {
        case 0:
            HOST = "http://api.example:80/getapi/";
            break;
        case 1:
            HOST = "http://staging.example:8085/getapi/";
            break;
        case 2:
            HOST = "http://staging.example:8085/getapi/";
            break;
        case 3:
            HOST = "";
            break;
        default:
            break;
        }
        return HOST;
    }
}
