/*
 * Sets up static state for the whole process when the application starts: the content resolver, a
 * five-thread pool and the sync configuration from AppInitializer, and it empties the shared
 * contact collections. The SIM helpers call per-slot methods on TelephonyManager by reflection and
 * fall back to defaults when a method is missing. Group upkeep runs in a fixed order:
 * updateGroupMap caches the old marks, clearGroupMap empties the mapping table and purges deleted
 * groups, and the table is then rebuilt from group-membership rows; dirtyContacts later reads that
 * table on the pool. processTokenTimeOut signs in again, stores the new token in the configuration
 * and passes it to AndroidAccountManager.saveOrUpdate.
 */
package com.nearme.sync;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import com.funambol.util.Log;
import com.funambol.util.StringUtil;
import com.nearme.aidl.UserEntity;
import com.nearme.client.configuration.Configuration;
import com.nearme.ocloud.account.OcloudAccountAgent;
import com.nearme.sync.model.ContactsDetailedItem;
import com.nearme.sync.model.MegerContactAddaterItem;
import com.nearme.sync.providers.CloudProvider;
import com.nearme.sync.util.InstrumentUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {
	
	/**
	 * Encoded as a sum: a SIM in slot 1 adds 1 and a SIM in slot 2 adds 2, which is how getSimNum
	 * builds its result.
	 */
	public static final int NO_SIM 		= 0;
	public static final int ONLY_SIM_1 	= 1;
	public static final int ONLY_SIM_2 	= 2;
	public static final int TWO_SIM 	= 3;
	
	
	/**
	 * These shared collections are emptied by clearContactsData, which onCreate calls at startup.
	 */
	public static HashMap<String, ContactsDetailedItem> contactsMap = new HashMap<String, ContactsDetailedItem>();
    public static ArrayList<MegerContactAddaterItem> smartAddaterItemList = new ArrayList<MegerContactAddaterItem>(); // 所有可以智能添加的联系人
    public static ArrayList<MegerContactAddaterItem> manuallyAddaterItemList = new ArrayList<MegerContactAddaterItem>(); // 所有需要手动添加联系人
    public static int RESTORE_COUNTER = 0;
	
	 /**
     * The sync configuration manager
     */
    protected static Configuration configuration;
	
	/**
	 * Null until onCreate creates it; dirtyContacts submits work to it, so that method must not
	 * run before onCreate.
	 */
	private static ExecutorService threadPool;

	@Override
	public void onCreate() {
		super.onCreate();

        mContentResolver = this.getApplicationContext().getContentResolver();

        clearContactsData();
        // The field is static, so the null check keeps an existing pool if onCreate runs again in
        // the same process.
        if (threadPool == null) {
			threadPool = Executors.newFixedThreadPool(5);
		}
        // Init the AppInitializer
        AppInitializer appInitializer = AppInitializer.i(this);
        // processTokenTimeOut later writes new credentials through this static configuration.
        configuration = appInitializer.getConfiguration();
	}

	public static void clearContactsData() {
		smartAddaterItemList.clear();
		manuallyAddaterItemList.clear();
		contactsMap.clear();
	}
	

	/**
	 * get duos Method
	 * 
	 * @param target
	 * @param methodName
	 * @param params
	 * @return
	 */
	public static Object invokeMTKSimOperatorMethod(Object target,
			String methodName, Object... params) {
		// target.getClass() is outside the try, so a null target throws NullPointerException; any
		// failure inside the try, such as a missing method, prints the stack trace and returns
		// null.
		Class<?> clazz = target.getClass();
		Object mtkSimOperatorObject = null;
		try {
			// Only a public method that takes exactly one int is looked up, so params must hold
			// one value that can be unboxed to int.
			Method method = clazz.getMethod(methodName, new Class[] {int.class });
			mtkSimOperatorObject = method.invoke(target, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mtkSimOperatorObject;

	}

	/**
	 * get duos Method
	 * 
	 * @param simManager
	 * @return
	 */
	public static int getSimNum(TelephonyManager simManager) {
	
		boolean hasSim1 = false;
		boolean hasSim2 = false;
		
		// Example: slot 0 true and slot 1 false gives 0 + 1 = 1 (ONLY_SIM_1); both true gives 3
		// (TWO_SIM); a failed or non-Boolean result counts as no SIM in that slot.
		Object ret = App.invokeMTKSimOperatorMethod(simManager,
				"hasIccCardGemini", 0);
		if(ret!=null&&ret instanceof Boolean){

			hasSim1 = (Boolean) ret;
		}
	
		Object ret2 = App.invokeMTKSimOperatorMethod(simManager, "hasIccCardGemini", 1);
		if (ret2 != null && ret2 instanceof Boolean) {
			hasSim2 = (Boolean) ret2;
		}
		int simType = NO_SIM;
		
		if (hasSim1) {
			simType = simType + 1;
		} if (hasSim2) {
			simType = simType + 2;
		}
		
		return simType;
		
	}
	
	/**
	 * get duos Method
	 * 
	 * @param simManager
	 * @param custParam
	 * @return
	 */
	public static int getSimState(TelephonyManager simManager, int custParam) {
		// SIM_STATE_UNKNOWN is returned whenever the reflective call fails or does not give an
		// Integer.
		int ret = TelephonyManager.SIM_STATE_UNKNOWN;
		Object simstate = App.invokeMTKSimOperatorMethod(simManager,
				"getSimStateGemini", custParam);
		if (simstate != null && simstate instanceof Integer) {
			ret = (Integer) simstate;
		}
		return ret;
	}

	/**
	 * @param
	 * @return String
	 */
	public static String getSimType(TelephonyManager simManager, int custParam) {
		// Falls back to an empty string when the call fails or does not give a String.
		String ret = "";
		Object simTypeObject = App.invokeMTKSimOperatorMethod(simManager,
				"getIccCardTypeGemini", custParam);
		if (simTypeObject != null && simTypeObject instanceof String) {
			ret = (String) simTypeObject;
		}
		return ret;
	}
	
	/**
	 * @param
	 * @return boolean
	 */
	public static boolean isMtkMultiSim() {
		boolean mtkGeminiEnabled = false;
		
		Class<?> optionClass = null;
		
		try {
			// The second class name is tried only if the first fails to load; the result is false
			// if neither loads or if the static MTK_GEMINI_SUPPORT field cannot be read as a
			// boolean.
			optionClass = Class.forName("com.mediatek.common.featureoption.FeatureOption");
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			if (optionClass == null) {
				try {
					optionClass = Class.forName("com.mediatek.featureoption.FeatureOption");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (optionClass != null) {
				Field field = optionClass.getField("MTK_GEMINI_SUPPORT");
				if (field != null) {
					mtkGeminiEnabled = field.getBoolean(null);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return mtkGeminiEnabled;
	}
	

	 // 保存群组与联系人的对应关系，在群组已删除，但表中依然存在，这样就能保留旧的关系映射
    private static HashMap<Long, String> groupMapping = new HashMap<Long, String>();

    private static ContentResolver mContentResolver;
    
    /**
     * Starts as true in each process; AndroidAccountManager.saveOrUpdate sets it to true again
     * after an account switch.
     */
    private static boolean isFullSync = true;
    
    public static StringBuilder sbForCloudNames = new StringBuilder();

    /**
     * Returns the live map, not a copy, so callers share the cache that updateGroupMap fills and
     * clears.
     */
    public static HashMap<Long, String> getGroupMapping() {
        return groupMapping;
    }

    public static void clearGroupMapping() {
        groupMapping.clear();
    }

     // 更新contact_groups里的数据，里面存储联系人与群组的对应关系，及群组名称
    public void updateGroupMap() {

        long startPosition = System.currentTimeMillis();

        // 获取旧的关系映射，但只添加不存在的映射
        getOldGroupRelationship();
        // Must come after getOldGroupRelationship: clearGroupMap deletes the mapping rows whose
        // marks were just copied into groupMapping, so swapping the two calls would lose every old
        // mark.
        clearGroupMap();

        Cursor c = null;
        Cursor groupCursor = null;
        try {
            List<ContentValues> listGroupMapEntry = new ArrayList<ContentValues>();
            // Scans every data row of the contacts provider and keeps only group-membership rows,
            // one for each raw contact and group.
            c = mContentResolver.query(Data.CONTENT_URI, null, null, null, null);
            if ((c != null) && (c.moveToFirst())) {
                // 获取每个联系人与群组的对应关系
                do {
                    String mimeType = c.getString(c.getColumnIndexOrThrow(Data.MIMETYPE));
                    if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // RAW_CONTACT_ID is stored as contact_id; DATA1, which holds the group row
                        // id in membership rows, becomes group_id, and Phone.DATA1 is used here
                        // only as that shared column name.
                        String id = c.getString(c.getColumnIndexOrThrow(RawContacts.Data.RAW_CONTACT_ID));
                        // 组ID
                        long data1 = c.getLong(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA1));
                        ContentValues cv = new ContentValues();
                        cv.put("contact_id", Long.parseLong(id));
                        cv.put("group_id", data1);
                        try {
                            // 根据groupId 查找groupName
                            groupCursor = mContentResolver.query(Groups.CONTENT_URI, new String[] {
                                    Groups.TITLE
                            }, Groups._ID + "=?", new String[] {
                                String.valueOf(data1)
                            }, null);
                            // A membership whose group has no row in Groups, such as one purged by
                            // clearGroupMap, yields no title and is not written back.
                            if ((groupCursor != null) && (groupCursor.moveToFirst())) {
                                String title = groupCursor.getString(
                                        groupCursor.getColumnIndex(Groups.TITLE));
                                cv.put("group_title", title);
                                // A cached old mark wins over the current title: a cached mark
                                // "Work" with the title "Office" stores group_title Office and
                                // mark Work.
                                if (groupMapping.containsKey(data1)) {
                                    cv.put("mark", groupMapping.get(data1));
                                } else {
                                    cv.put("mark", title);
                                }
                                // 保存到一个集合，然后在保存到数据库
                                listGroupMapEntry.add(cv);
                            }
                        } finally {
                            if (groupCursor != null) {
                                groupCursor.close();
                                // Nulling the cursor after it is closed stops the outer finally
                                // from closing it a second time.
                                groupCursor = null;
                            }
                        }

                    }

                } while (c.moveToNext());

            }

            // When no membership is found, nothing is inserted and the mapping table stays empty
            // after clearGroupMap.
            if (!listGroupMapEntry.isEmpty()) {
                ContentValues[] arrayContentValues = new ContentValues[listGroupMapEntry.size()];
                listGroupMapEntry.toArray(arrayContentValues);
                // 将集合里的组映射保存到数据库
                mContentResolver.bulkInsert(CloudProvider.CONTENT_URI_MAPPING_GROUPS,
                        arrayContentValues);
            }

            // The cache is cleared only after a successful rebuild; if an exception occurs, it
            // keeps its entries until the next call.
            clearGroupMapping();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (groupCursor != null) {
                groupCursor.close();
                groupCursor = null;
            }
        }
        long endPosition = System.currentTimeMillis();
        if(Log.isLoggable(Log.DEBUG)){
        	Log.debug("", "App::updateGroupMap---time cost = " + (endPosition - startPosition));
        }
    }

    // 清除映射关系
    public void clearGroupMap() {
        // 清除旧数据
        Uri deleteUri = CloudProvider.CONTENT_URI_MAPPING_GROUPS;
        // A null selection removes every mapping row.
        mContentResolver.delete(deleteUri, null, null);
        // 删除组要注意DELETED字段,否则数据会被重新插入
        Uri groupsUri = Groups.CONTENT_URI;
        Uri.Builder builderDelete = groupsUri.buildUpon();
        // With CALLER_IS_SYNCADAPTER set to true, the contacts provider removes the matching group
        // rows outright instead of only flagging them.
        builderDelete.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, String.valueOf(true));
        groupsUri = builderDelete.build();

        mContentResolver.delete(groupsUri, Groups.DELETED + "=?", new String[] {
            "1"
        });
    }

    // 获取旧的关系映射，没有与当前组关系映射的，则添加
    public void getOldGroupRelationship() {

        // The selection "1=1) group by (group_id" is meant for a provider that wraps it in
        // parentheses, giving WHERE (1=1) group by (group_id) and so one row per group id.
        Uri queryUri = CloudProvider.CONTENT_URI_MAPPING_GROUPS;
        Cursor cursor = null;
        try {
            // 查询旧的关系映射数据， 按group_id 分组
            cursor = mContentResolver.query(queryUri, new String[] {
                    "group_id", "mark" // 查询group_id和mark两列
            }, "1=1) group by (" + "group_id", null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    long groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
                    String mark = cursor.getString(cursor.getColumnIndex("mark"));
                    // 缓存已存在的映射
                    if (!groupMapping.containsKey(groupId)) {
                        // Only the first mark seen for a group id is cached, and an entry already
                        // in the map is never overwritten.
                        groupMapping.put(groupId, mark);
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }
    
    public void clearGroupDirtyFlag() {
    	Uri updateGroupUri = Groups.CONTENT_URI;
		ContentValues groupCv = new ContentValues();
		groupCv.put(Groups.DIRTY, 0);
		// A null selection sets DIRTY to 0 on every group row.
		App.mContentResolver.update(updateGroupUri, groupCv, null, null);
    }
    
    public static void dirtyContacts(final long groupId) {
    	// Returns at once and does the work on the pool; the pool and the static resolver are set
    	// in onCreate, so calling this earlier throws NullPointerException.
    	threadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				long startPosition = System.currentTimeMillis();
				Cursor cursor = null;
				
				try {
					Uri rawContactUri = RawContacts.CONTENT_URI;
					final Uri groupRelsUri = CloudProvider.CONTENT_URI_MAPPING_GROUPS;
					cursor = App.mContentResolver.query(groupRelsUri, new String[] {
							"contact_id" 
						}, "group_id=?", new String[] {String.valueOf(groupId) }, null);

					if (cursor != null ) {
						if (cursor.moveToFirst()) {
							// Updates go out in batches of at most 490; for example, 1000 contact
							// ids give batches of 490 and 490 in the loop and a last batch of 20
							// after it.
							final int BATCH_SIZE = 490;
							ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
							do {
								long rawContactId = cursor.getLong(cursor.getColumnIndex("contact_id"));

								// A contact_id of -1 is skipped and never marked dirty.
								if (-1 != rawContactId) {

							   Uri rawContactUriSingle = ContentUris.withAppendedId(rawContactUri, rawContactId);
							   ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(rawContactUriSingle);
							   operationList.add(builder.withValue(RawContacts.DIRTY, 1).build());
							   // 每490条操作更新一次
							   if (BATCH_SIZE <= operationList.size()) {
								App.mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
								operationList.clear();
							   }
							  }
							} while (cursor.moveToNext());
							if (operationList.size() > 0) {
							 App.mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
							 operationList.clear();
							}
						}
						
					 // 清除组自身的脏标记
				     Uri groupContactUri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
	                 // The group's own flag is cleared whenever the mapping query returned a
	                 // cursor, even an empty one, but not after an earlier exception.
	                 ContentValues cValues = new ContentValues();
	                 cValues.put(Groups.DIRTY, 0);
	                 App.mContentResolver.update(groupContactUri, cValues, null, null);
					   }

				} catch(Exception e) {
					// Any exception, such as a failed batch, ends the run: the remaining batches
					// and the group-flag update are skipped and the error is only logged.
					Log.debug("", "App::dirtyContacts---Exception = " + e);
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
				
				long endPosition = System.currentTimeMillis();
		        if(Log.isLoggable(Log.DEBUG)){
		        	Log.debug("", "App::dirtyContacts---time cost = " + (endPosition - startPosition));
		        }
			}
		});
    	
    }
    
    public interface DetectBackListener {
        void backPreeed();
    }
    
    /**
     * token time out process
     * @param context
     */
    public static void processTokenTimeOut(final Context context) {
    	// Does nothing when no account exists; otherwise the result arrives later in
    	// handleMessage.
    	if(InstrumentUtil.isAccountExist(context)) {
    		// new Handler() binds to the calling thread's Looper, so this must be called on a
    		// thread that has one, such as the main thread.
    		OcloudAccountAgent.reqReSignin(context, new Handler() {

    			@Override
    			public void handleMessage(Message msg) {
					UserEntity token = (UserEntity)msg.obj;
					
					// Credentials are replaced only for a non-null entity with a non-empty auth
					// token; any other result is only logged.
					if(token != null && !StringUtil.isNullOrEmpty(token.getAuthToken())) {
						if (Log.isLoggable(Log.DEBUG)){
							Log.debug("App", "App::processTokenTimeOut---token.getResult() = " + token.getResult());
							Log.debug("App", "App::processTokenTimeOut---token.getResultMsg() = " + token.getResultMsg());
						}
		            
						// Reset the credentials
						configuration.setCredentials(token.getAuthToken());
						String userName = token.getUsername();

						//save the NetLog accountName
						if(userName!=null && !"".equals(userName)){
							configuration.setUsername(userName);
						}
		        
						configuration.save();
		        
						// The configuration is saved before the account table is updated; a null
						// or empty userName makes hasChange return false, so saveOrUpdate
						// refreshes the token or inserts instead of switching accounts.
						AndroidAccountManager.saveOrUpdate(userName,token.getAuthToken(), context);
					}else{
						if (Log.isLoggable(Log.DEBUG)){
							Log.debug("App", "App::processTokenTimeOut---token == null");
						}
					}
				}    			
    		});
    	}
    }

	public static void setIsFullSync(boolean isFullSync) {
		App.isFullSync = isFullSync;
	}

	public static boolean getIsFullSync() {
		return isFullSync;
	}


}
