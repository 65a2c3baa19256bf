/*
 * Builds sync server request URLs by joining a host chosen from EnvConstants.ENV with a path
 * segment. getUrl picks the segment from URLS by operation code and can append a jsessionid
 * suffix.
 */
package com.nearme.sync.common.provider;

import com.oppo.common.EnvConstants;

public class URLProvider {

    /**
     * Indexed by the OP_ constants, so this order must match their values 0 to 4.
     */
    private static final String[] URLS = { "feedback", "userinfo", "count", "time", "backdown" };;
    
    /**提交反馈*/
    public static final int OP_FEED_BACK = 0;
    
    /**获取用户信息*/
    public static final int OP_QUERY_USERINFO = 1;
    /**
     * 查询通讯录数量
     */
    public static final int OP_QUERY_CONTACTS_NO = 2;
    /**
     * 查询备份历史记录
     */
    public static final int OP_QUERY_BACKUP_HISTORY = 3;
    /**
     * 查询当前备份记录
     */
    public static final int OP_QUERY_BACKUP_CURRENT = 4;

    public static String getUrl(int operation) {
        
        // Codes outside 0 to 4 return an empty string rather than indexing past URLS.
        if (operation < 0 || operation > 4) {
            return "";
        }
        return getHost() + URLS[operation];
    }
    public static String getUrl(int operation,String jssesid) {
        if (operation < 0 || operation > 4) {
            return "";
        }
        return getHost() + URLS[operation]+";jsessionid="+jssesid;
    }
    
    /** The contacts upload (backup). */
    public static String getSyncUrl() {
        return getHost() + "sync";
    }

    private static String getHost(){
        String HOST = "";
        // Environments other than 0 and 2 leave the host empty, so URLs become bare path segments.
        switch (EnvConstants.ENV) {
            case 0:
                HOST = "http://api.example:80/";
                break;
            case 1:
                HOST = "";
                break;
            case 2:
                HOST = "http://sync.example:8081/";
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
