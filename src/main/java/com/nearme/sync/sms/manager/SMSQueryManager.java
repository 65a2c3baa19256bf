/*
 * Reads the SMS provider at SMSConstants.CONTENT_URI and turns its rows into counts, ids, lists or
 * id-keyed maps of SMSEntity. The count, list and map queries share one type filter for types 1, 2
 * and 4, and getSMSMap lets a caller append a raw SQL suffix to that filter, which SMSMD5Manager
 * uses to narrow by thread or address. Each method closes its cursor in finally and prints
 * exceptions only at debug level, so a failed query yields 0, -1 or an empty collection instead of
 * an error.
 */
package com.nearme.sync.sms.manager;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SMSEntity;
import com.nearme.sync.sms.util.Utilities;
import com.nearme.sync.sms.util.sms.SMSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSQueryManager {
	
	/**
	 * Shared by getLocalSMSNumber, getSMSList and getSMSMap; getSMSID declares its own local
	 * selection and ignores this one.
	 */
	private static final String selection = "type = \"1\" or type = \"2\" or type = \"4\"";
	
	private static final String TAG = SMSQueryManager.class.getSimpleName();
	private Context mContext;
	
	public SMSQueryManager(Context context){
		this.mContext = context;
	}
	
	public int getLocalSMSNumber(){
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SMSConstants.CONTENT_URI, null,
			         selection, null, null);
         // A null cursor falls through to the final return of 0.
         if (cursor != null) {
            return cursor.getCount();
         } 
		} catch (Exception e) {
			if(Log.isLoggable(Log.DEBUG)) {
				e.printStackTrace();
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * Static, so it takes the Context as a parameter instead of using mContext.
	 */
	public static int getSMSID(Context context, String address, long date){
		Cursor cur = null;
		int id = -1;
		try{
			ContentResolver cr = context.getContentResolver();
			String selection = "address = ? and date = ?";
			cur = cr.query(SMSConstants.CONTENT_URI, null,
					selection, new String[] { address, String.valueOf(date) }, null);
			
			
			// Each row overwrites id, so with several matches for the same address and date the
			// last row's _id wins; with no match the result stays -1.
			if ((cur != null) && (cur.getCount() > 0) && cur.moveToFirst()) {
	         do {
	            id = cur
	                  .getInt(cur.getColumnIndex("_id"));
	         } while (cur.moveToNext());
	      }
		}catch(Exception e){
			if(Log.isLoggable(Log.DEBUG)) {
				e.printStackTrace();
			}
		}finally{
			if(cur!=null){
				cur.close();
			}
		}
		return id;
		
	}
	
	
	/**
	 * Gets all inbox, sent and outbox sms in the local sms database.
	 * @return a List<SMSEntity>
	 */
	public List<SMSEntity> getSMSList(){
		Cursor cur = null;
		List<SMSEntity> SMSList = new ArrayList<SMSEntity>();
		try{
			cur = mContext.getContentResolver().query(SMSConstants.CONTENT_URI, null, selection, null, null);
			
			if(Log.isLoggable(Log.DEBUG)) {
				Log.debug(TAG, "");
			}
			// Columns are matched by name, so their order in the cursor does not matter, and any
			// column not named here is skipped.
			if (cur.moveToFirst()) {
				do{
					SMSEntity smsEntity = new SMSEntity();
					for (int i = 0; i < cur.getColumnCount(); i++) {
						if(cur.getColumnName(i).equals("_id")){
							smsEntity.setSmsID(Utilities.getInt(cur.getString(i)));
						}else if(cur.getColumnName(i).equals("address")){
							smsEntity.setAddress(cur.getString(i));
						}else if(cur.getColumnName(i).equals("date")){
							smsEntity.setDate(cur.getLong(i));
						}else if(cur.getColumnName(i).equals("protocol")){
							smsEntity.setProtocol(cur.getString(i));
						}else if(cur.getColumnName(i).equals("read")){
							smsEntity.setRead(Utilities.getInt(cur.getString(i)));
						}  else if(cur.getColumnName(i).equals("status")){
							smsEntity.setStatus(Utilities.getInt(cur.getString(i)));
						}else if(cur.getColumnName(i).equals("type")){
							smsEntity.setType(Utilities.getInt(cur.getString(i)));
						}else if(cur.getColumnName(i).equals("reply_path_present")){
							smsEntity.setReply_path_present(cur.getString(i));
						}else if(cur.getColumnName(i).equals("body")){
							smsEntity.setBody(cur.getString(i));
						}
					}
					// Every row becomes a new entity, even when none of the named columns are
					// present.
					SMSList.add(smsEntity);
				}while(cur.moveToNext());
			}
		}catch(Exception e){
			if(Log.isLoggable(Log.DEBUG)) {
				e.printStackTrace();
			}
		}finally{
			if(cur!=null)
				cur.close();
		}

		return SMSList;
	}
	
	
	/**
	 * get the sms in local db , in a Map<SmsId,SmsEntity> , just for comparison.
	 * @param param extra selection appended to the type selection, or null
	 * @return Map<SmsId,SmsEntity>
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,SMSEntity> getSMSMap(String param){
		Cursor cur = null;
		HashMap<Integer,SMSEntity> SMSMap = new HashMap<Integer,SMSEntity>();
		try{
			if(param==null){
				cur = mContext.getContentResolver().query(SMSConstants.CONTENT_URI, null, selection, null, null);
			}else{
				// The suffix is appended with no separator, so it must bring its own leading text,
				// as in selection + ") and address in ('a')".
				cur = mContext.getContentResolver().query(SMSConstants.CONTENT_URI, null, selection+param, null, null);
			}
			// With no rows, moveToFirst is false and the empty map is returned.
			if (cur.moveToFirst()) {
				do{
					SMSEntity smsEntity = new SMSEntity();
					for (int i = 0; i < cur.getColumnCount(); i++) {
						if(cur.getColumnName(i).equals("_id")){
							smsEntity.setSmsID(Utilities.getInt(cur.getString(i)));
						}else if(cur.getColumnName(i).equals("address")){
							smsEntity.setAddress(cur.getString(i));
						}else if(cur.getColumnName(i).equals("date")){
							smsEntity.setDate(cur.getLong(i));
						}else if(cur.getColumnName(i).equals("protocol")){
							smsEntity.setProtocol(cur.getString(i));
						}else if(cur.getColumnName(i).equals("read")){
							smsEntity.setRead(Utilities.getInt(cur.getString(i)));
						}  else if(cur.getColumnName(i).equals("status")){
							smsEntity.setStatus(Utilities.getInt(cur.getString(i)));
						}else if(cur.getColumnName(i).equals("type")){
							smsEntity.setType(Utilities.getInt(cur.getString(i)));
						}else if(cur.getColumnName(i).equals("reply_path_present")){
							smsEntity.setReply_path_present(cur.getString(i));
						}else if(cur.getColumnName(i).equals("body")){
							smsEntity.setBody(cur.getString(i));
						}
					}
					// Keyed by _id, so a later row with an equal id replaces the earlier entity.
					SMSMap.put(smsEntity.getSmsID(),smsEntity);
				}while(cur.moveToNext());
			}
		}catch(Exception e){
			if(Log.isLoggable(Log.DEBUG)) {
				e.printStackTrace();
			}
		}finally{
			if(cur!=null)
				cur.close();
		}
		return SMSMap;
	}

}
