package com.nearme.sync.sms.manager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.funambol.util.Log;
import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.nearme.sync.sms.machine.SMSRestoreMachineHelper;
import com.nearme.sync.sms.model.SMSEntity;
import com.nearme.sync.sms.state.SMSRestoreDoingState;
import com.nearme.sync.sms.util.sms.SMSConstants;
import com.nearme.sync.util.Constants;
import com.priravel.service.sdk.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class SMSInsertManager {

	private static final int LIMIT_NO = 460;
	public static final int STATUS_NO_DATA=0;
	public static final int STATUS_CANCELED = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_FAILED = 3;
	private static final String TAG = SMSInsertManager.class.getSimpleName();
	private static final String AUTHORITY = "sms";

	public SMSInsertManager() {
		
	}
	
	
	/**
	 * use once at a time,cause there is only one entity.
	 * @param context
	 * @param entity
	 */
	@Deprecated
	public static void addSms(Context context ,SMSEntity entity){
		ContentValues values = new ContentValues(); //创建存放数据的对象
		//records for telephone numbers
		values.put("address", entity.getAddress());
		//records for date
		values.put("date",entity.getDate());
		//records for protocol
		values.put("protocol",entity.getProtocol());
		//records for read-status
		values.put("read",entity.getRead());
		//records for seen
		values.put("seen",entity.getRead());
		//records for status
		values.put("status",entity.getStatus());
		//records for type
		values.put("type", entity.getType());
		//records for reply_path_present
		values.put("reply_path_present",entity.getReply_path_present());
		//body
		values.put("body",entity.getBody());
		//records for server_center
		values.put("service_center",entity.getServer_center());

		
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation operation = ContentProviderOperation
				.newInsert(SMSConstants.CONTENT_URI)
				.withValues(values)
				.build();
		
		operationList.add(operation);
		
		
		try {
			context.getContentResolver().applyBatch(AUTHORITY, operationList);
		} catch (Exception e) {
			if (Log.isLoggable(Log.ERROR)) {
				Log.error(TAG, e.getMessage());
			}
		}
	}
	
	//insert one entity at a time.
	public static int addSms(Context context ,List<SMSEntity> list ,SMSRestoreDoingState caller){
		if(list==null||list.size()==0)
            return STATUS_NO_DATA;
		SMSRestoreMachine machine = SMSRestoreMachine.getMyMachine();
		ContentResolver resolver = context.getContentResolver();
		for(SMSEntity entity : list){
			ContentValues values = new ContentValues(); //创建存放数据的对象
			//records for telephone numbers
			values.put("address", entity.getAddress());
			//records for date
			values.put("date",entity.getDate());
			//records for protocol
			values.put("protocol",entity.getProtocol());
			//records for read-status
			values.put("read",entity.getRead());
			//records for seen
			values.put("seen",entity.getRead());
			//records for status
			values.put("status",entity.getStatus());
			//records for type
			values.put("type", entity.getType());
			//records for reply_path_present
			values.put("reply_path_present",entity.getReply_path_present());
			//records for body
			values.put("body",entity.getBody());
			//records for server_center
			values.put("service_center",entity.getServer_center());
			try {
				if (caller.getIsCanceled()) {
					return STATUS_CANCELED;
				}
				resolver
				.insert(SMSConstants.CONTENT_URI, values);
			}  catch (Exception e) {
				return STATUS_FAILED;
			} 
			machine.setCurrent(machine.getCurrent()+1);
			if(SMSRestoreMachine.getStartFlag()){
				DBHelper.refreshProgress(context.getContentResolver(), "com.nearme.sync.sms.OCLOUDSERVICE", String.valueOf(machine.getCurrent() * 100 / machine.getTotal()));
			}else{
				SMSRestoreMachineHelper.changeViewStatus(machine, Constants.STATUS_REDUCTING);
			}
		}
		return STATUS_SUCCESS;
	}
	
}
