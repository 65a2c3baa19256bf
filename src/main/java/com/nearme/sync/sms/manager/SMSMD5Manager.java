/*
 * Builds MD5 fingerprints of local SMS messages from the address and date joined by "#", and
 * stores or deletes id-to-MD5 mappings through DBUtil, logging any failure instead of throwing it.
 * getAllMD5List narrows SMSQueryManager.getSMSMap by a thread_id or address list, hashes each
 * message, and fills the static md5ToSmsId so callers can map a fingerprint back to a local SMS
 * id. md5ToSmsId and needBackUpList are static and shared by every caller, so md5ToSmsId holds
 * only the result of the latest getAllMD5List call.
 */
package com.nearme.sync.sms.manager;

import android.content.Context;

import com.funambol.util.Log;
import com.nearme.sync.sms.model.SMSEntity;
import com.nearme.sync.sms.util.DBUtil;
import com.nearme.sync.sms.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SMSMD5Manager {
	public static final int FIRST_TIME=1;
	public static final int AMOUNT_EATCH_TIME=50;
	/**
	 * Both are reassigned on every getAllMD5List call and keep the last query's result.
	 */
	private static HashMap<Integer,SMSEntity> smsMap;
	private static Iterator<Map.Entry<Integer,SMSEntity>> smsIterator;
	/**
	 * Two messages with the same address and date give the same MD5, so only one of their ids
	 * stays in this map.
	 */
	private static HashMap<String,Integer> md5ToSmsId = new HashMap<String,Integer>();
	private static HashMap<String,Integer> needBackUpList=new HashMap<String,Integer>();
	private static final String TAG = SMSMD5Manager.class.getSimpleName();

	
	public static HashMap<String,Integer> getMd5ToSmsId(){
		return md5ToSmsId;
	}
	
	public static HashMap<String,Integer> getNeedBackupList(){
		return needBackUpList;
	}
	
	public static void clearNeedBackupList(){
		needBackUpList.clear();
	}
	
	public static void clearMd5ToSmsId(){
		md5ToSmsId.clear();
	}
	public static List<String> listAll(Context context){
		return DBUtil.listMapSMSMD5(context);
	}
	
	/**
	 * stores the MD5 of address and time for the given sms id.
	 * @param context
	 * @param smsID
	 * @param address
	 * @param time
	 */
	public static void addToDBx(Context context , int smsID, String address,
			long time) {
		try {
			// For address "10086" and time 1000 the key is "10086#1000"; getAllMD5List hashes the
			// same form, so stored and computed fingerprints match.
			String cypter = address + "#" + time;
			String smsMD5 = Utilities.getMD5(cypter.getBytes());
			DBUtil.addMapSMS(context,smsID,smsMD5);
		} catch (Exception e) {
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, e.getMessage());
			}
		}
	}
	
	public static void addToDB(Context context ,int smsID , String smsMD5){
		try{
		DBUtil.addMapSMS(context, smsID, smsMD5);
		}catch(Exception e){
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, e.getMessage());
			}
		}
	}
	
	
	public static void delSMS(Context context,int smsID){
		try{
			DBUtil.deleteBackupSMS(context,  Integer.valueOf(smsID));
		}catch(Exception e){
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, e.getMessage());
			}
		}
	}
	
	public static void delAll(Context context){
		try{
			DBUtil.clearBackupSMS(context);
		}catch(Exception e){
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, e.getMessage());
			}
		}
	}
	/**
	 * 
	 * @param context
	 * @param list
	 * @param caller: caller==0->filter by thread_id;otherwise->filter by address.
	 * @return
	 */
	public static List<String> getAllMD5List(Context context,List<String> list,int caller){
		List<String> md5sList = new ArrayList<String >();
		// Cleared first so the map describes only the messages hashed by this call.
		md5ToSmsId.clear();
		SMSQueryManager query = new SMSQueryManager(context);
		if(list!=null){
			// the leading ")" closes the selection the provider wraps in parentheses
			StringBuilder addressBuilder = new StringBuilder();
			if(caller==0){
				addressBuilder.append(") and thread_id in ");
			}else{
				addressBuilder.append(") and address in ");
			}
			addressBuilder.append("(");
			for(String address :list){
				addressBuilder.append("'");
				// Doubling single quotes keeps an address such as O'Neil inside one SQL literal; a
				// null address is appended as the text null, giving 'null'.
				addressBuilder.append(address == null ? null : address.replace("'", "''"));
				addressBuilder.append("'");
				addressBuilder.append(",");
			}
			// Drops the trailing comma, so ['a','b'] becomes ") and address in ('a','b')".
			addressBuilder.deleteCharAt(addressBuilder.length()-1);
			smsMap = query.getSMSMap(addressBuilder.toString());
		}else{
			smsMap = query.getSMSMap(null);
		}

		smsIterator = smsMap.entrySet().iterator();
		while(smsIterator.hasNext()){
			Map.Entry<Integer,SMSEntity> entry = smsIterator.next();
			SMSEntity entity = entry.getValue();
			// Uses the same address#date form as addToDBx, so these hashes can be compared with
			// the stored ones.
			String cypter = entity.getAddress() + "#" + entity.getDate();
			String smsMD5 = Utilities.getMD5(cypter.getBytes());
			md5sList.add(smsMD5);
			md5ToSmsId.put(smsMD5, entity.getSmsID());
		}
		return md5sList;
	}
	

}
