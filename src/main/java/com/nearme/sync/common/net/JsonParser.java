/*
 * Static parsers that turn server response strings into model objects for the network clients.
 * Each method builds an org.json JSONObject from the body and reads fixed keys. A missing
 * top-level key or a malformed body throws out to the caller, while inside the array loops a
 * JSONException on one entry drops only that entry. parserNetSmsList and parseSMSReduction also
 * store the reply's session id in URLProvider as a side effect.
 */
package com.nearme.sync.common.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.funambol.util.Base64;
import com.funambol.util.Log;
import com.funambol.util.StringUtil;
import com.nearme.sync.common.handler.FetchRemoteAmountHandler;
import com.nearme.sync.common.model.BackupHistoryContactListEntity;
import com.nearme.sync.common.model.BackupHistoryListEntity;
import com.nearme.sync.common.model.BasicResult;
import com.nearme.sync.common.model.ResponseEntity;
import com.nearme.sync.common.model.UserEntity;
import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.model.ThreadSmsEntity;
import com.nearme.sync.sms.model.SMSEntity;
import com.nearme.sync.sms.model.SMSReductionEntity;
import com.nearme.sync.sms.model.SMSThreadQueryResult;
import com.nearme.sync.sms.network.XMLParser;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.util.LocalSmsInfoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static BasicResult parserBasicResult(String body) throws Exception {
		BasicResult result = new BasicResult();
		JSONObject jsonObject = new JSONObject(body);
		// getInt throws if result is absent or not a number, so the caller sees an exception
		// rather than a default.
		int value = jsonObject.getInt("result");
		result.setResult(value);
		return result;
	}

	public static UserEntity parserUserInfo(String body) throws Exception {
		UserEntity userEntity = new UserEntity() ;
		JSONObject jsonObject = new JSONObject(body);
		userEntity.setUsername(jsonObject.getString("name"));
		userEntity.setAvatar(jsonObject.getString("imagecontent"));
		return userEntity;
	}

	public static ResponseEntity parseResponseEntity(String body,int requestType) throws Exception {
		ResponseEntity responseEntity = new ResponseEntity();
		JSONObject jsonObject = new JSONObject(body);
		// Both kinds read count; only the backup-time kind also reads last. Example:
		// {"count":5,"last":9} with requestType 0 yields count 5 and lastBackupTime 0, because a
		// key that is absent or skipped leaves its long field at the default.
		if(FetchRemoteAmountHandler.TYPE_GET_BACKUP_TIME == requestType){
			if (jsonObject.has("last")) {
				responseEntity.setLastBackupTime(jsonObject.getLong("last"));
			}
			if (jsonObject.has("count")) {
				responseEntity.setCount(jsonObject.getLong("count"));
			}
		}else{
			if (jsonObject.has("count")) {
				responseEntity.setCount(jsonObject.getLong("count"));
			}
		}
		return responseEntity;
	}

	public static BackupHistoryListEntity parserRecordList(String body)
			throws Exception {
		BackupHistoryListEntity list = new BackupHistoryListEntity();
		JSONObject jObject = new JSONObject(body);
		// A missing recordList array throws out of the method, unlike a bad entry, which the loop
		// below skips.
		JSONArray jArray = jObject.getJSONArray("recordList");
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject obj = jArray.getJSONObject(i);
				String recordId = obj.getString("recordid");
				String time = obj.getString("create_time");
				String mobile = obj.getString("mobile");
				int total = obj.getInt("size");
				list.addItemToList(list.new BackupHistoryItem(recordId, time,
						mobile, total));
			} catch (JSONException ex) {
		         if (Log.isLoggable(Log.INFO)) {
		        	 Log.debug("JsonParser", "Exception = " + ex);
		         }
			}
		}
		return list;
	}

	public static BackupHistoryContactListEntity parserContactsList(String body)
			throws Exception {
		JSONObject jObject = null ;
		// If plain parsing fails, the decoded retry below is the last attempt, and a JSONException
		// from it propagates to the caller.
		try {
			jObject = new JSONObject(body);
		} catch (JSONException exeption) {
			if (Log.isLoggable(Log.INFO)) {
				Log.debug("JsonParser", "Exception = " + exeption);
			}
			// the body may arrive Base64-encoded
			body = Base64.decode(body,"utf-8") ;
			if (Log.isLoggable(Log.INFO)) {
				Log.debug("JsonParser", "body = " + body);
			}
			jObject = new JSONObject(body);
		}
		// Session id, page and final are all required; getString and getInt throw when one is
		// absent.
		String sessionId = jObject.getString("sessinId");
		int page = jObject.getInt("page");
		// Only final equal to 1 sets isLast; 0, 2 or any other number gives false.
		boolean isLast = (1 == jObject.getInt("final"))?true:false ;
		
		BackupHistoryContactListEntity histotyList = new BackupHistoryContactListEntity(sessionId,page,isLast);
		JSONArray jArray = jObject.getJSONArray("dataList");
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject obj = jArray.getJSONObject(i);
				String name = obj.getString("name");
				String phone = obj.getString("phone");
				// An unnamed contact is shown by its phone number: name "" with phone "555"
				// becomes ("555", "555"). When the phone is empty too, the check below drops the
				// entry.
				if(StringUtil.isNullOrEmpty(name)){
					name = phone ;
				}
				if(!StringUtil.isNullOrEmpty(name)){
					histotyList.addItemToList(histotyList.new ContactItem(name,
							phone));
				}
			}  catch (JSONException ex) {
		         if (Log.isLoggable(Log.INFO)) {
		        	 Log.debug("JsonParser", "Exception = " + ex);
		         }
			}
		}
		
		return histotyList;
	}

	public static SMSThreadQueryResult parserNetSmsList(Context context,
			String responseString, boolean ischecked) throws Exception {
		JSONObject jObject = new JSONObject(responseString);
		String sessionId = jObject.getString("sessionid");
		int total = jObject.getInt("total");
		// The reply's session id is stored globally before the list is parsed, so it is kept even
		// if entries below fail.
		URLProvider.setSessionId(sessionId);
		List<ThreadSmsEntity> netSmsThreadList = new ArrayList<ThreadSmsEntity>();
		JSONArray jArray = jObject.getJSONArray("smsList");
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject obj = jArray.getJSONObject(i);
				String address = obj.getString("take_address");
				// Each thread's address is looked up in the local contacts; when no name is found,
				// the raw address is used instead.
				String name = LocalSmsInfoHelper.getContactNameByPhoneNumber(
						context, address);
				if (null == name) {
					name = address;
				}
				int count = obj.getInt("tcount");
				String body = obj.getString("body");
				// Only a non-empty preview is Base64-decoded; an empty body is kept as it is.
				if(!body.equals("")){
					body = Base64.decode(body,"utf-8") ;
				}
				ThreadSmsEntity netSmsThreadEntity = new ThreadSmsEntity(
						address, name, count, body, ischecked);
				netSmsThreadList.add(netSmsThreadEntity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new SMSThreadQueryResult(sessionId,
				total, netSmsThreadList);
	}

	@SuppressLint("SimpleDateFormat")
	public static List<DetialsSmsEntity> parserNetSmsDetails(
			String responseString) throws Exception {
		JSONObject jObject = new JSONObject(responseString);
		List<DetialsSmsEntity> listN = new ArrayList<DetialsSmsEntity>();
		JSONArray jArray = jObject.getJSONArray("smsList");
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject obj = jArray.getJSONObject(i);
				int type = obj.getInt("type");
				Long dateStamp = obj.getLong("last_time");
				// last_time is taken as epoch milliseconds and formatted in the device's default
				// time zone; for example, 0 becomes 1970-01-01 00:00:00 in UTC.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = formatter.format(dateStamp);
				// Each message body is Base64-decoded as UTF-8 before it is stored.
				String smsBody = Base64.decode(obj.getString("body"),"utf-8");
				DetialsSmsEntity detailSmsEntity = new DetialsSmsEntity(time,smsBody, type);
				listN.add(detailSmsEntity);
			} catch (JSONException e) {
			}
		}
		return listN;
	}

	public static SMSReductionEntity parseSMSReduction(String responseString)
			throws Exception {
		SMSReductionEntity smsReduction = new SMSReductionEntity();

		JSONObject jObject = new JSONObject(responseString);
		String session = jObject.getString("sessionid");
		URLProvider.setSessionId(session);
		int smsNum = jObject.getInt("smsNum");
		smsReduction.setSmsNum(smsNum);
		int start = jObject.getInt("page");
		// The server's page number is shifted down by one, so page 1 becomes start 0.
		smsReduction.setStart(start - 1);
		int last = jObject.getInt("last");
		smsReduction.setLast(last);

		JSONArray jArray = jObject.getJSONArray("smsList");
		List<SMSEntity> smsList = new ArrayList<SMSEntity>();
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject obj = jArray.getJSONObject(i);
				String body = obj.getString("sms");
				// Each sms string goes through XMLParser.parserSMSEntity; only a JSONException
				// skips the entry, and any other exception ends the whole parse.
				SMSEntity smsEntity = XMLParser.parserSMSEntity(body);
				smsList.add(smsEntity);
			} catch (JSONException e) {
			}
		}
		smsReduction.setSmsList(smsList);
		return smsReduction;
	}
	
	public static int parserDeleteResult(String responseString) throws Exception {
		JSONObject jObject = new JSONObject(responseString);
		return jObject.getInt("result");
	}
}
