/*
 * Static helpers that update rows of a content provider's backup and restore status table, each
 * one matching rows whose action column equals the given action string. A run is marked working
 * with its percent reset, its progress is updated as a string, and it is finished with a state
 * plus, on success, a last backup or last restore time. writeStartByAppState and writeFinishState
 * do their update on a new thread, while the others run on the caller's thread. Every helper
 * catches and prints exceptions instead of throwing them.
 */
package com.priravel.service.sdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class DBHelper {

	/**
	 * Provider table that every helper below updates.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.nearme.priravel.provider.ocloudprovider/backup_restore");
	public static final String KEY_ID = "_id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_CREATETIME = "create_time";
	public static final String COLUMN_LASTBACKUPTIME = "last_backup_time";
	public static final String COLUMN_LASTRESTORETIME = "last_restore_time";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_PERCENT = "percent";
	
	/**
	 * Same values as PriravelService.OP_TYPE_BACKUP and OP_TYPE_RECOVERY, so the service's type
	 * can be written directly into the type column.
	 */
	public final static int TYPE_BACKUP = 0;
	public final static int TYPE_RECOVERY = 1;
	public final static int STATE_WORKING = 1;
	public final static int STATE_SUCESSED = 2;
	public final static int STATE_FAILED = 3;
	public final static int STATE_NO_NEED = 4;
	public final static int STATE_WORKING_BY_APP = 5;
	
	public static String[] projection = new String[] { KEY_ID };
	
	/**
	 * Runs synchronously, so the row already shows working before the caller goes on. Percent is
	 * reset to "0" so that an earlier run's progress is not shown. If no row matches the action,
	 * the update changes nothing.
	 */
	public static void writeStartState(final ContentResolver cr,final String actionArgs,final int opType){
		try{
		ContentValues valuse = new ContentValues();
		valuse.put(DBHelper.COLUMN_TYPE, opType);
		valuse.put(DBHelper.COLUMN_STATE, DBHelper.STATE_WORKING);
		valuse.put(DBHelper.COLUMN_PERCENT, "0");
		cr.update(CONTENT_URI, valuse, "action = ?", new String[] { actionArgs });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The update happens on a new thread and the method returns before it is written. Only type
	 * and state change; percent and the time columns are left as they are.
	 */
	public static void writeStartByAppState(final ContentResolver cr, final String actionArgs,
			final int opType) {
		new Thread(){
			public void run() {
				try {
					ContentValues valuse = new ContentValues();
					valuse.put(DBHelper.COLUMN_TYPE, opType);
					valuse.put(DBHelper.COLUMN_STATE, DBHelper.STATE_WORKING_BY_APP);
					cr.update(CONTENT_URI, valuse, "action = ?", new String[] {
							actionArgs });
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * The percentage is stored as the given string, for example "45", with no range check.
	 */
	public static void refreshProgress(final ContentResolver cr,final String actionArgs,final  String percentage){
		try{
			ContentValues valuse = new ContentValues();
			valuse.put(DBHelper.COLUMN_PERCENT, percentage);
			cr.update(CONTENT_URI, valuse, "action = ?", new String[] { actionArgs });
			}catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * Runs on a new thread so a caller on the main thread is not blocked.
	 */
	public static void writeFinishState(final ContentResolver cr,final String actionArgs,final int opType,
			final int state,final long timeStamp) {
		new Thread() {

			@Override
			public void run() {
				try {
					ContentValues valuse = new ContentValues();
					valuse.put(DBHelper.COLUMN_STATE, state);
					// A time is recorded only on success. For example, opType 0 with state 2 sets
					// last_backup_time, and opType 1 with state 2 sets last_restore_time. Any
					// opType other than TYPE_BACKUP goes to the restore column, and a failed state
					// keeps the earlier times.
					if (DBHelper.STATE_SUCESSED == state) {
						if (opType == DBHelper.TYPE_BACKUP) {
							valuse.put(DBHelper.COLUMN_LASTBACKUPTIME, timeStamp);
						} else {
							valuse.put(DBHelper.COLUMN_LASTRESTORETIME, timeStamp);
						}
					}
					cr.update(CONTENT_URI, valuse, "action = ?",
							new String[] { actionArgs });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	/**
	 * 在出现异常的时候写本次备份恢复操作已经结束的状态
	 */
	public static void writeExceptionState(final ContentResolver cr,final String actionArgs) {
		// Synchronous, and it changes only the state column.
		try {
			ContentValues valuse = new ContentValues();
			valuse.put(DBHelper.COLUMN_STATE, DBHelper.STATE_FAILED);
			cr.update(CONTENT_URI, valuse, "action = ?",
					new String[] { actionArgs });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
