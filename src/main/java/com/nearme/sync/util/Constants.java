/*
 * Shared integer and string codes for the sync screens: statuses for connecting, backup and
 * restore, result codes, statistics event ids, intent extra keys and actions, sync toggle types,
 * message ids and tab indices. As interface fields they are implicitly public, static and final,
 * and any class that implements the interface can use them unqualified. Several names share one
 * number. For example, 1 is both STATUS_VALIDATE_FAILED and STATUS_QUOTA_EXCEEDED, and 18 is both
 * STATUS_CONNECTION_BLOCKED and STATUS_EXCEPTION. Java rejects two such names as case labels in
 * the same switch, and a stored int alone cannot tell which name it came from.
 */
package com.nearme.sync.util;

public interface Constants {
    
    /**
     * for syncmanager status
     */
    public static final int STATUS_CONNECTING               = 0;
    /**
     * Equal to STATUS_CONNECTING, so a check against either one also matches the other.
     */
    public static final int STATUS_VALIDATING               = 0;
    public static final int STATUS_VALIDATE_FAILED          = 1;
    
    public static final int STATUS_PREPARING                = 2;
    public static final int STATUS_QUOTA_EXCEEDED           = 1;
    public static final int STATUS_NO_SPACE_ON_DEVICE       = 2;
    public static final int STATUS_PARTIAL_FAILURE          = 3;
    public static final int STATUS_QUERYING                 = 3;
    public static final int STATUS_QUERY_FAILED             = 4;
    
    public static final int STATUS_SD_CARD_UNAVAILABLE      = 5;      
    public static final int STATUS_NOT_SUPPORTED            = 4;
    
    /**
     * sync push/pull status.
     */
    public static final int STATUS_BACKUP_NONEED               = 5;
    /**
     * STATUS_BACKUP_CANCELING and STATUS_UPDATE_PROGRESS are both 6, so one switch cannot handle
     * them in separate branches.
     */
    public static final int STATUS_BACKUP_CANCELING            = 6;
    public static final int STATUS_UPDATE_PROGRESS             = 6;
    public static final int STATUS_BACKUP_CANCEL               = 7;
    public static final int STATUS_BACKUP_OVERFLOW             = 8;
    public static final int STATUS_BACKUP_SUCCESS              = 9;
    public static final int STATUS_BACKUP_FAILED               = 10;
    public static final int STATUS_REDUCTION_NONEED            = 11;
    public static final int STATUS_REDUCTION_CANCELING         = 12;
    public static final int STATUS_REDUCTION_CANCEL            = 13;
    public static final int STATUS_REDUCTION_SUCCESS           = 14;
    public static final int STATUS_REDUCTION_FAILED            = 15;
    public static final int STATUS_FORBIDDEN_ERROR             = 16;

    /**
     * 用户名错误
     */
    public static final int STATUS_INVALID_CREDENTIALS         = 15;
    /**
     * Sits outside the 15..17 run around it, and 15 is also used by STATUS_REDUCTION_FAILED.
     */
    public static final int STATUS_TOKEN_TIMEOUT               = 19;
    public static final int STATUS_NETWORK_ERROR               = 17;

    public static final int STATUS_NO_LOCAL_DATA               = 21;
    public static final int STATUS_NO_CLOUD_DATA               = 22;

    // error code define
    public static final int RESULTSUCCESS       = 0x0;
    public static final int RESULTFAILED        = 0x1;
    public static final int RESULTCANCEL        = 0x2;
    public static final int RESULTPREPARING     = 0x3;
    /**
     * -1 lies outside the 0..3 result range, so it can mark a result that has not been set without
     * clashing with a real one.
     */
    public static final int RESULTDEFAULT       = -1;
    
	/**
	 * Event ids are passed on as whole numbers; the trailing notes describe what each one counts.
	 */
	public static final int CLOUD_STATISTICS_SETTINGS_CONTACTS_REDUCE_DUPLICATE  = 20100022;   //联系人-通讯录设置-精简重复联系人次数
    public static final int CLOUD_STATISTICS_SETTINGS_SIM_IMPORT                 = 20100021;   //联系人-通讯录设置-从SIM导入联系人次数
    public static final int CLOUD_STATISTICS_CONTACTS_BACKUP                     = 20100001;   //联系人-自动备份联系人次数
    public static final int CLOUD_STATISTICS_CONTACTS_RESTORE                    = 20100002;   //联系人-从云恢复联系人次数
    public static final int CLOUD_STATISTICS_CONTACTS_BACKUP_RECORD              = 20100003;   //联系人-备份记录列表浏览次数
    public static final int CLOUD_STATISTICS_CONTACTS_BACKUP_RECORD_HISTORY_VIEW = 20100004;   //联系人-查看历史版本联系人次数
    public static final int CLOUD_STATISTICS_CONTACTS_BACKUP_RECORD_HISTORY_RESTORE = 20100005;   //联系人-从历史版本恢复至本地次数
    public static final int CLOUD_STATISTICS_SMS_BACKUP                          = 20100011;   //短信-自动备份短信次数
	public static final int CLOUD_STATISTICS_SMS_REDUCTION                       = 20100012;   //短信-精简重复短信次数

    /**
     * Bundle keys: the sender and the receiver must use these same strings to put and read a
     * value.
     */
    public static final String EXTRA_KEY_CONTACT_CHANGE = "EXTRA.KEY.CHANGE";
    public static final String EXTRA_KEY_NEED_SYNC      = "EXTRA.KEY.SYNC"; 
    public static final String EXTRA_KEY_INTENT_FROM    = "user.intent.from"; 
    /**
     * EXTRA_KEY_INIT_CODE and EXTRA_KEY_CLOUD_ID are int values, not Bundle key strings, even
     * though the other names carrying this prefix are keys.
     */
    public static final int EXTRA_KEY_INIT_CODE         = -100;
    public static final int EXTRA_KEY_CLOUD_ID          = 2010;
    public static final String EXTRA_KEY_PARAMS         = "EXTRA.KEY.PARAMS";
    public static final String EXTRA_KEY_NOTIFICATION_ID= "EXTRA.KEY.NOTIFICATION.ID";
    
    /**
     * Two intent action strings, followed by the int status codes and the string extra key that go
     * with them.
     */
    public static final String EXTRA_KEY_INTEN_UC_REGISTER  = "oppo.intent.action.tempregister";
    public static final String EXTRA_KEY_INTEN_UC_FIND_PWD   = "oppo.intent.action.forgetpwdfs"; 
    public static final int EXTRA_KEY_UC_STATUS_SUCCESS  = 100; 
    public static final int EXTRA_KEY_UC_STATUS_CANCEL   = 102; 
    public static final String EXTRA_KEY_UC_USERNAME     = "username"; 

    /**
     * Sync command types 0 to 3. The values are distinct, so all four can be case labels in one
     * switch.
     */
    public static final int TYPE_OPEN_AUTO_SYNC          = 0x00;
    public static final int TYPE_CLOSE_AUTO_SYNC         = 0x01;
    public static final int TYPE_CANCEL_SYNC             = 0x02;
    public static final int TYPE_BACK_PRESSED            = 0x03;

    /**
     * 0x13 and 0x14 are 19 and 20 in decimal.
     */
    public static final int MESSAGE_PROCESS_SUCCESS_FINISHED = 0x13;
    public static final int MESSAGE_START_MERG = 0x14;
    
    /**
     * The tab indices run 0, 1, 2 with no gaps, so they can serve directly as array or page
     * positions.
     */
    public static final int TAB_CONTACTS = 0x0;
    public static final int TAB_SMS = 0x1;
    public static final int TAB_SETTINGS = 0x2;
    
    /**
     * These continue the status numbering from 7 to 18 and overlap the backup and restore statuses
     * above. For example, STATUS_RECEIVING_ITEM and STATUS_BACKUP_CANCEL are both 7.
     */
    public static final int STATUS_RECEIVING_ITEM = 7;
    public static final int STATUS_SENDING_ITEM   = 8;
    public static final int STATUS_CANCELLING     = 9;
    public static final int STATUS_CANCELLED      = 10;
    public static final int STATUS_MAPPING        = 11;
    public static final int STATUS_MAPPING_DONE   = 12;
    public static final int STATUS_COMPLETE_FAILURE = 13;
    public static final int STATUS_SYNC_SUCCESS = 14;
    /**
     * A string placed among the status ints: the source name used for contacts.
     */
    public static final String EXTRA_KEY_SOURCE_NAME_CONTACTS      = "contacts";
    public static final int STATUS_BACKUPING  = 16;
    public static final int STATUS_REDUCTING  = 17;
    public static final int STATUS_CONNECTION_BLOCKED  = 18;
    public static final int STATUS_EXCEPTION           = 18;
}
