/*
 * Stores and removes SMS id/MD5 pairs in two tables of the content provider whose host is
 * PACKAGE_NAME: a map table (sms_map) and a backup table (sms_backup). Each method builds the
 * table URI through getMapSMSUri or getBackupSMSUri, takes a ContentResolver from the given
 * context and runs query, insert or delete on it; no state is kept between calls. The add methods
 * query first and insert only when no row matches, so repeating an add with the same key does not
 * create a second row. Map rows are matched on id and MD5 together, backup rows on id alone.
 */
package com.nearme.sync.sms.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SMSEntity;
import com.nearme.sync.sms.model.SMSMapItem;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {

	private final static String TAG = DBUtil.class.getSimpleName();

	private static final String PACKAGE_NAME = "com.nearme.sync.sms"; // 内容提供者的主机名

	/** 向内容提供者中添加映射数据 */
	public static void addMapSMS(Context context, int smsID, String smsMD5) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("map_sms_id", smsID);
		values.put("map_sms_md5", smsMD5);
		// Both values are written into the selection text in double quotes, and no selectionArgs
		// are used; for id 42 and MD5 "ab" this gives map_sms_id = "42" and map_sms_md5 = "ab", so
		// a row matches only when both columns agree.
		String selection = "map_sms_id" + " = " + "\""
				+ String.valueOf(smsID) + "\"" + " and "
				+ "map_sms_md5" + " = " + "\"" + smsMD5 + "\"";

		Cursor c = cr.query(CONTENT_URI_MAP_SMS, null, selection, null, null);
		try {
			if (c != null) {
				// An empty cursor means the pair is not stored yet; if the query returned null,
				// nothing is inserted.
				if (!c.moveToFirst()) {
					cr.insert(CONTENT_URI_MAP_SMS, values);
				}
			}
		} catch (Exception e) {
			// Failures of moveToFirst or insert are only logged, and only when ERROR is loggable;
			// the caller gets no signal.
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, e.getMessage());
			}
		} finally {
			try {
				// Runs after both the success and the failure path; any exception from close is
				// logged here instead of propagating.
				c.close();
			} catch (Exception e) {
				if (Log.isLoggable(Log.ERROR)) {
					Log.error(TAG, e.getMessage());
				}
			}
		}
	}

	/** 向内容提供者中添加映射数据 */
	public static void addMapSMS(Context context, List<SMSMapItem> smsList) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		// An empty list runs no query, so c stays null and the final close block is skipped.
		for (SMSMapItem smsMapItem : smsList) {
			ContentValues values = new ContentValues();
			values.put("map_sms_id", smsMapItem.getSmsID());
			values.put("map_sms_md5", smsMapItem.getSmsMD5());
			String selection = "map_sms_id" + " = " + "\""
					+ String.valueOf(smsMapItem.getSmsID()) + "\"" + " and "
					+ "map_sms_md5" + " = " + "\""
					+ smsMapItem.getSmsMD5() + "\"";
			// One cursor variable is reused, so the previous item's cursor is closed before the
			// next query and at most one is open at a time.
			if (c != null) {
				c.close();
			}
			c = cr.query(CONTENT_URI_MAP_SMS, null, selection, null, null);
			if (c != null) {
				try {
					// An exception for one item is logged and the loop goes on with the next item.
					if (!c.moveToFirst()) {
						cr.insert(CONTENT_URI_MAP_SMS, values);
					}
				} catch (Exception e) {
					if (Log.isLoggable(Log.ERROR)) {
						Log.error(TAG, e.getMessage());
					}
				}
			}
		}
		// Closes the cursor from the last item, which the loop leaves open.
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				if (Log.isLoggable(Log.ERROR)) {
					Log.error(TAG, e.getMessage());
				}
			}
		}
	}

	/** 从内容提供者中获得本地的映射列表数据 */
	public static List<SMSMapItem> listMapSMS(Context context) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		List<SMSMapItem> SMSList = new ArrayList<SMSMapItem>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(CONTENT_URI_MAP_SMS, null, null, null, null);
		if (c != null) {
			// Returns an empty list, never null, when the query returns null or has no rows.
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						// Row-to-object conversion is left to SMSMapItem.toBean on the current
						// cursor row.
						SMSMapItem smsMapItem = SMSMapItem.toBean(c);
						SMSList.add(smsMapItem);
					} while (c.moveToNext());
				}
			}
			c.close();
		}

		return SMSList;
	}

	/** 从内容提供者中获得本地的映射ID列表 */
	public static List<Integer> listMapSMSID(Context context) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		List<Integer> SMSIDList = new ArrayList<Integer>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(CONTENT_URI_MAP_SMS, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						// The column index is looked up by name on each row; only map_sms_id is
						// read.
						SMSIDList.add(c.getInt(c
								.getColumnIndex("map_sms_id")));
					} while (c.moveToNext());
				}
			}
			c.close();
		}

		return SMSIDList;
	}

	/** 从内容提供者中获得本地的映射MD5列表 */
	public static List<String> listMapSMSMD5(Context context) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		List<String> SMSMD5List = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(CONTENT_URI_MAP_SMS, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						SMSMD5List.add(c.getString(c
								.getColumnIndex("map_sms_md5")));
					} while (c.moveToNext());
				}
			}
			c.close();
		}
		return SMSMD5List;
	}

	/** 从内容提供者中删除映射记录 */
	public static void deleteMapSMS(Context context, SMSMapItem smsMapItem) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		// Matches both id and MD5, so a row with the same id but a different MD5 is kept.
		String selection = "map_sms_id" + " = " + "\""
				+ String.valueOf(smsMapItem.getSmsID()) + "\"" + " and "
				+ "map_sms_md5" + " = " + "\""
				+ smsMapItem.getSmsMD5() + "\"";
		try {
			cr.delete(CONTENT_URI_MAP_SMS, selection, null);
		} catch (Exception e) {
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG ,e.getMessage());
			}
		}
	}

	/** 从内容提供者中删除映射记录 */
	public static void deleteMapSMS(Context context, List<SMSMapItem> smsList) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		for (SMSMapItem smsMapItem : smsList) {
			String selection = "map_sms_id" + " = " + "\""
					+ String.valueOf(smsMapItem.getSmsID()) + "\"" + " and "
					+ "map_sms_md5" + " = " + "\""
					+ smsMapItem.getSmsMD5() + "\"";
			try {
				cr.delete(CONTENT_URI_MAP_SMS, selection, null);
			} catch (Exception e) {
				if (Log.isLoggable(Log.ERROR)) {
					Log.error(TAG ,e.getMessage());
				}
			}
		}
	}

	/** 从内容提供者中按ID删除映射记录 */
	public static void deleteMapSMSID(Context context, List<Integer> smsIDList) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		for (int smsID : smsIDList) {
			// Matches on id alone, so every map row with this id is removed whatever its MD5.
			String selection = "map_sms_id" + " = " + "\""
					+ String.valueOf(smsID) + "\"";
			try {
				cr.delete(CONTENT_URI_MAP_SMS, selection, null);
			} catch (Exception e) {
				if (Log.isLoggable(Log.ERROR)) {
					Log.error(TAG ,e.getMessage());
				}
			}
		}
	}

	/** 清空数据 */
	public static void clearMapSMS(Context context) {
		Uri CONTENT_URI_MAP_SMS = getMapSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		// A null selection deletes every row; unlike the other deletes, an exception here is not
		// caught.
		cr.delete(CONTENT_URI_MAP_SMS, null, null);
	}

	/** 向内容提供者中添加备份数据 */
	public static void addBackupSMS(Context context, int smsID, String smsMD5) {
		Uri CONTENT_URI_BACKUP_SMS = getBackupSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("backup_sms_id", smsID);
		values.put("backup_sms_md5", smsMD5);
		// Matches on id only: if a row with this id exists, nothing is inserted even when the MD5
		// differs, and the stored MD5 is not updated.
		String selection = "backup_sms_id" + " = " + "\""
				+ String.valueOf(smsID) + "\"";

		Cursor c = cr.query(CONTENT_URI_BACKUP_SMS, null, selection, null, null);
		try {
			if (c != null) {
				if (!c.moveToFirst()) {
					cr.insert(CONTENT_URI_BACKUP_SMS, values);
				}
			}
		} catch (Exception e) {
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG ,e.getMessage());
			}
		} finally {
			try {
				c.close();
			} catch (Exception e) {
				if (Log.isLoggable(Log.ERROR)) {
					Log.error(TAG ,e.getMessage());
				}
			}
		}
	}

	/** 向内容提供者中添加备份数据 */
	public static void addBackupSMS(Context context, List<SMSMapItem> smsList) {
		Uri CONTENT_URI_BACKUP_SMS = getBackupSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		for (SMSMapItem smsMapItem : smsList) {
			ContentValues values = new ContentValues();
			values.put("backup_sms_id", smsMapItem.getSmsID());
			values.put("backup_sms_md5", smsMapItem.getSmsMD5());
			// Same rule as the single add: existing ids are left as they are, whatever their
			// stored MD5.
			String selection = "backup_sms_id" + " = " + "\""
					+ String.valueOf(smsMapItem.getSmsID()) + "\"";
			if (c != null) {
				c.close();
			}
			c = cr.query(CONTENT_URI_BACKUP_SMS, null, selection, null,
					null);
			if (c != null) {
				try {
					if (!c.moveToFirst()) {
						cr.insert(CONTENT_URI_BACKUP_SMS, values);
					}
				} catch (Exception e) {
					if (Log.isLoggable(Log.ERROR)) {
						Log.error(TAG ,e.getMessage());
					}
				}
			}
		}
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				if (Log.isLoggable(Log.ERROR)) {
					Log.error(TAG ,e.getMessage());
				}
			}
		}
	}

	/** 从内容提供者中获得本地的备份列表数据 */
	public static List<SMSMapItem> listBackUpSMS(Context context) {
		Uri CONTENT_URI_BACKUP_SMS = getBackupSMSUri(context);
		List<SMSMapItem> SMSList = new ArrayList<SMSMapItem>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(CONTENT_URI_BACKUP_SMS, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						// Each item is filled by hand from the backup_sms_id and backup_sms_md5
						// columns.
						SMSMapItem smsMapItem = new SMSMapItem();
						smsMapItem
								.setSmsID(c.getInt(c
										.getColumnIndex("backup_sms_id")));
						smsMapItem
								.setSmsMD5(c.getString(c
										.getColumnIndex("backup_sms_md5")));
						SMSList.add(smsMapItem);
					} while (c.moveToNext());
				}
			}
			c.close();
		}

		return SMSList;
	}

	/** 从内容提供者中删除备份记录 */
	public static void deleteBackupSMS(Context context, Integer smsID) {
		Uri CONTENT_URI_BACKUP_SMS = getBackupSMSUri(context);
		ContentResolver cr = context.getContentResolver();

		// The Integer is concatenated directly, so a null id yields the text "null" in the
		// selection.
		String selection = "backup_sms_id" + " = " + "\"" + smsID
				+ "\"";
		try {
			cr.delete(CONTENT_URI_BACKUP_SMS, selection, null);
		} catch (Exception e) {
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG ,e.getMessage());
			}
		}
	}

	/** 从内容提供者中删除备份记录 */
	public static void deleteBackupSMS(Context context, List<SMSEntity> smsList)
			throws Exception {
		// A null context, a null list or an empty list returns at once without touching the
		// provider.
		if (context == null || smsList == null || smsList.size() == 0) {
			return;
		}
		Uri CONTENT_URI_BACKUP_SMS = getBackupSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		for (SMSEntity smsEntity : smsList) {
			String selection = "backup_sms_id" + " = " + "\""
					+ String.valueOf(smsEntity.getSmsID()) + "\"";
			try {
				// Each delete failure is logged and the loop continues, so the declared Exception
				// is not thrown from here.
				cr.delete(CONTENT_URI_BACKUP_SMS, selection, null);
			} catch (Exception e) {
				if (Log.isLoggable(Log.ERROR)) {
					Log.error(TAG ,e.getMessage());
				}
			}
		}
	}

	/** 清空数据 */
	public static void clearBackupSMS(Context context) {
		Uri CONTENT_URI_BACKUP_SMS = getBackupSMSUri(context);
		ContentResolver cr = context.getContentResolver();
		cr.delete(CONTENT_URI_BACKUP_SMS, null, null);
	}

	/********************** inner method *******************************/

	private static Uri getMapSMSUri(Context context) {
		return Uri.parse("content" + "://" + PACKAGE_NAME + "/"
				+ "sms_map");
	}

	private static Uri getBackupSMSUri(Context context) {
		return Uri.parse("content" + "://" + PACKAGE_NAME + "/"
				+ "sms_backup");
	}
}
