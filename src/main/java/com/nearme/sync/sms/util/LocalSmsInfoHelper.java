/*
 * Reads the device's conversation threads page by page and the SMS of one thread for display. A
 * call to getSmsContentsByPage with count 0 opens a conversations cursor sorted newest first and
 * keeps it in smsContentsCursor; calls with any other count continue from that cursor's position,
 * and releaseReources closes it. For each thread row the SMS table is queried for that thread's
 * received, sent and outbox messages; threads without any are skipped and total is reduced. Each
 * kept thread is shown under the matching contact name, or under its address when no contact
 * matches.
 */
package com.nearme.sync.sms.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.model.ThreadSmsEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LocalSmsInfoHelper implements SmsInfoHelper {
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms/");
	// mms & sms
	private final Uri THREAD_CONTENT_URI = Uri.parse("content://mms-sms/conversations").buildUpon()
			.appendQueryParameter("simple", "true").build();

	// message type, 1 message that was receive, 2 message that was sent, 3
	// message that is draft
	public static final String TYPE = "type";
	// only display received, sent and outbox messages
	private static final String sms_selection = "("+TYPE+" = \"1\" or "+TYPE+" = \"2\" or "+TYPE+" = \"4\")and thread_id = ?";
	/**
	 * Only _id of these columns is read; the count, body and address come from the SMS table
	 * instead.
	 */
	private static final String[] projection_thread = new String[] { "_id", "recipient_ids", "message_count",
			"snippet", };
	private static final String[] projection_sms = new String[] { "date", "body", TYPE, "address"};
	/**
	 * The first page stops after 15 kept threads, later pages after 10; skipped threads do not
	 * count toward either limit.
	 */
	private final int FIRST_PAGE_INIT_COUNT=15;
	private final int PAGE_COUNT = 10;
	/**
	 * Shared across paging calls; its position marks the last thread already returned.
	 */
	private Cursor smsContentsCursor;
	private Context context;
	private ContentResolver mContentResolver;
	/**
	 * Starts as the number of conversation rows and is reduced by one for every thread skipped
	 * while paging.
	 */
	private int total;
	/**
	 * Number of threads added during the current paging call; reset at the start of each call.
	 */
	private int counter;

	public LocalSmsInfoHelper(Context context) {
		this.context = context;
		mContentResolver = context.getContentResolver();
		total = 0;
		counter = 0;
	}
	/**
	 * Reads the thread id from the cursor's current row without moving the cursor; the caller does
	 * all cursor movement.
	 */
	private void loadDataFromCursor(List<ThreadSmsEntity> backups,Cursor cursor,boolean isSelected){
		long _id = cursor.getLong(cursor.getColumnIndex("_id"));
		//filter the all sms is get from the sms table with conditions , it can avoid the thread all message deleted 
		ThreadInitSms threadSms = getThreadBody(_id);
		if (threadSms!=null) {
			String address = threadSms.getAddress();
			String name = getContactNameByPhoneNumber(context, address);
			if (name == null) {
				name = address;
			}
			String messageBody = threadSms.getBody();
			int message_count = threadSms.getCount();
			ThreadSmsEntity backup = new ThreadSmsEntity(_id, address, name, message_count, messageBody, isSelected);
			backups.add(backup);
			counter++;
		}else{
			total--;//the sms above maybe have been all deleted,so plus was not correct 
		}
	}
	/**
	 * Holds what getThreadBody derives for one thread: its number of matching messages, and the
	 * body and address of the newest one.
	 */
	class ThreadInitSms{
		private  int count;
		private String body;
		private String address;
	    public ThreadInitSms(int count , String body , String address){
           this.count=count;
           this.body=body;
           this.address = address;
	    }
		public int getCount() {
			return count;
		}
		public String getBody() {
			return body;
		}
		public String getAddress() {
			return address;
		}
	}
	/**
	 * Sorting by date desc puts the newest message first; the count is every row of the listed
	 * types, so a thread with 3 received messages and 1 draft (type 3) gives a count of 3. Returns
	 * null when no row matches or the query fails.
	 */
	private ThreadInitSms getThreadBody(long _id){
		Cursor c = null;
		ThreadInitSms result=null;
		try {
				c = mContentResolver.query(SMS_CONTENT_URI, projection_sms,sms_selection,new String[] {String.valueOf(_id)},"date desc");
				if (c != null && c.moveToFirst()) {
					int count = c.getCount();
					String messageBody =c.getString(c.getColumnIndex("body"));
					String address = c.getString(c.getColumnIndex("address"));
				    result = new ThreadInitSms(count , messageBody, address);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c!=null) {
				c.close();
			}
		}
		return result;
	}
	/**
	 * True when the thread has at least one message of the listed types; only _id is read.
	 */
	private boolean isInSms(long _id) {
		Cursor c = null;
		boolean result=false;
		try {
				c = mContentResolver.query(SMS_CONTENT_URI, new String[] {"_id"},sms_selection,new String[] {String.valueOf(_id)},null);
				if (c != null && c.moveToFirst()) {
					result = true;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c!=null) {
				c.close();
			}
		}
		return result;
	}
	@Override
	public List<ThreadSmsEntity> getSmsContentsByPage(int count,boolean isSelected) {
		List<ThreadSmsEntity> backups = new ArrayList<>();
		counter = 0;// reset the counter
		if (count == 0) {// first page 
			try {
				if (smsContentsCursor != null)
					smsContentsCursor.close();
				// Any earlier cursor is closed first, so a count of 0 always restarts from the
				// newest thread.
				smsContentsCursor = mContentResolver.query(THREAD_CONTENT_URI, projection_thread, null, null,
						"date desc");

				if (smsContentsCursor != null && smsContentsCursor.moveToFirst()) {
					total = smsContentsCursor.getCount();
					// do-while loads the row already reached by moveToFirst; once counter reaches
					// 15, moveToNext is not called, so the cursor stays on the last loaded row.
					do {
						loadDataFromCursor(backups, smsContentsCursor, isSelected);
					} while (counter < FIRST_PAGE_INIT_COUNT && smsContentsCursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (smsContentsCursor != null)
					smsContentsCursor.close();
			}
		} else {
			try {
				// moveToNext comes first because the previous call left the cursor on a row it
				// already loaded; once the cursor is past the end, this returns an empty list.
				while (counter < PAGE_COUNT && smsContentsCursor.moveToNext()) {
					loadDataFromCursor(backups, smsContentsCursor, isSelected);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (smsContentsCursor != null)
					smsContentsCursor.close();
			}
		}
		return backups;
	}
	
	/**
	 * Looks for a contact phone entry whose NUMBER equals phoneNum exactly and returns the display
	 * name of the first match; returns null when none matches or the query fails.
	 */
	public static String getContactNameByPhoneNumber(Context context, String phoneNum) {
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                    new String[] { String.valueOf(phoneNum) },
                    null);
            if (null != cursor && cursor.moveToFirst()) {
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                name = cursor.getString(nameFieldColumnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return name;
    }
	@SuppressLint("SimpleDateFormat")
	@Override
	public List<DetialsSmsEntity> getThreadDetials(String threadId) {
		List<DetialsSmsEntity> backups = new ArrayList<>();
		Cursor c = null;
		try {
			c = mContentResolver.query(SMS_CONTENT_URI, projection_sms, sms_selection,new String[] { threadId }, "date asc");
			if (c !=null&&c.moveToFirst()) {
				do {
					Long date = c.getLong(c.getColumnIndex("date"));
					// The date column holds milliseconds; a formatter is made per row and uses the
					// default time zone, so 0 becomes 1970-01-01 00:00:00 only in UTC.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dateString = formatter.format(date);
					String messageBody =c.getString(c.getColumnIndex("body"));
					int messageType = c.getInt(c.getColumnIndex(TYPE));
					DetialsSmsEntity backup = new DetialsSmsEntity(dateString, messageBody, messageType);
					backups.add(backup);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c!=null) {
				c.close();
			}
		}
		return backups;
	}

	@Override
	public int getTotalNum() {
		return this.total;
	}

	@Override
	public void setTotalNum(int num) {

	}

	@Override
	public void releaseReources() {
		if (smsContentsCursor!=null) {
			smsContentsCursor.close();
		}
	}
}
