/*
 * Keeps the cloud account record in the CloudProvider authentication table and tells the sync
 * layer when that account changes. The read methods only ever look at the first row; getAccount
 * also takes the first column of a second content provider. saveOrUpdate picks one of three paths:
 * rename the stored row and switch accounts, refresh the token, or insert a row through
 * addCloudAccount. A switch and a first insertion both reset every working source's anchors
 * through restAnchors, and then notifyAccountChange tells every registered source and the home
 * screen. removeAccount deletes the rows and resets the anchors the same way, and it also turns
 * automatic sync off.
 */
package com.nearme.sync;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.funambol.sync.SourceConfig;
import com.funambol.sync.SyncAnchor;
import com.funambol.util.Log;
import com.funambol.util.StringUtil;
import com.nearme.client.source.AppSyncSource;
import com.nearme.sync.controller.AndroidController;
import com.nearme.sync.controller.AndroidHomeScreenController;
import com.nearme.sync.model.AccountEntity;
import com.nearme.sync.providers.CloudProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Control the parameter of account.
 *
 */
public class AndroidAccountManager {
    private static final String TAG = AndroidAccountManager.class.getSimpleName();


    /**
     * @param context
     * @return the Account on phone
     */
    public static Account getNativeAccount(Context context) {

        // Null is returned when the context is null, when the query gives no cursor or when the
        // table is empty; rows after the first are ignored.
        Account mAccount = null;

        if (context != null) {

            Cursor cursor = context.getContentResolver().query(
                    CloudProvider.CONTENT_URI_AUTHENTICATION, null, null, null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {

                // getColumnIndexOrThrow throws IllegalArgumentException if the result has no name
                // or type column, and that exception leaves this method.
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow("name"));

                String type = cursor.getString(cursor
                        .getColumnIndexOrThrow("type"));

                mAccount = new Account(name, type);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return mAccount;
    }
    
    /**
     * @param context
     * @return the Account on phone
     */
    public static AccountEntity getAccount(Context context) {

        AccountEntity account = null;

        if (context != null) {
        	// The entity is created before any query, so a non-null context always gives a
        	// non-null result whose fields keep their defaults when a query finds nothing;
        	// saveOrUpdate dereferences it unchecked and so needs a non-null context.
        	account = new AccountEntity();
            Cursor cursor = null;
            cursor = context.getContentResolver().query(
            		Uri.parse("content://com.oppo.usercenter.accountinfo"), null, null, null,
                    null);
            if (cursor != null) {
            	if (cursor.moveToFirst()) {
                	// Reads the first column by position, not by name, and from the first row
                	// only.
                	account.ucAccount = cursor.getString(0);
                }
                cursor.close();
            }

            // The cursor variable is reused here; the first cursor has already been closed.
            cursor = context.getContentResolver().query(
            		CloudProvider.CONTENT_URI_AUTHENTICATION, null, null, null,
                    null);
            if (cursor != null) {

            	if (cursor.moveToFirst()) {

            		account.account =  cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
            		account.mToken = cursor.getString(cursor
                            .getColumnIndexOrThrow("token"));

                }

                cursor.close();
            }

        }

        return account;
    }
    

    /**
     * Remove the existing account on the phone
     *
     * @param context
     */
    public static void removeAccount(Context context) {

        AndroidController controller = AndroidController.getInstance();
        AccountEntity account = AndroidAccountManager.getAccount(context);

        // Nothing is deleted or reset unless a non-empty account name is stored.
        if(account!=null ) {
        	if( !StringUtil.isNullOrEmpty(account.account)){

        		// A null selection deletes every row of the authentication table, not just the row
        		// whose name was read.
        		context.getContentResolver().delete(CloudProvider.CONTENT_URI_AUTHENTICATION, null, null);

        		try {
            		if (Log.isLoggable(Log.DEBUG)) {
                		Log.debug(TAG, "Reset source anchors");
            		}
            		// Only working sources are reset; an exception for one source ends the loop,
            		// leaves later sources untouched and is only logged.
            		ArrayList<AppSyncSource> sources = controller.getAppSyncSourceManager().getWorkingSources();

            		// Set anchors value to zero, device has to be considered as out of sync.
            		for (AppSyncSource ass : sources) {

                		ass.getConfig().setLastSyncStatus(128);

        				if (Log.isLoggable(Log.DEBUG)) {
                			Log.debug(TAG, "Reset anchors for source: " + ass.getName());
        				}
        				SourceConfig sc = ass.getSyncSource().getConfig();
                		SyncAnchor anchor = sc.getSyncAnchor();
                		anchor.reset();
                		// Disable auto sync before removing the associated account
                		ass.getConfig().setAutomatic(false);
        				ass.getConfig().setLastSyncTimestamp(0);
                		ass.getConfig().saveSourceSyncConfig();
                		ass.getConfig().save();
            		}
        		} catch (Exception e) {
            		Log.error(TAG, "Failed to remove existing account", e);
        		}
        	}
        }


    }

    /**
     * update Account in the table.
     *
     * @param accountName
     * @param accountToken
     * @param context
     * @return void
     */
    public static void saveOrUpdate(String accountName, String accountToken, Context context) {
    	// Example: stored "a" and new "b" renames the row and switches accounts; stored "a" and
    	// new "a" only replaces the token; no stored name goes to addCloudAccount.
    	AccountEntity originAccount = AndroidAccountManager.getAccount(context);

    	//检查是否有更新
    	boolean isNeedAttachAccount = hasChange(originAccount.account,accountName);

        if(isNeedAttachAccount){
        	//both not null and origin account is different with the netlog accountName
        	ContentValues values = new ContentValues();

        	values.put("name", accountName);//switch accounts
        	values.put("token", accountToken);//switch accounts

            // The row is matched by the previously stored name, so its name and token are
            // rewritten in place and no second row is added; type is left unchanged.
            String whereCause = "name" + " =  ?";

            context.getContentResolver()
            .update(CloudProvider.CONTENT_URI_AUTHENTICATION,
            		values,whereCause,new String[]{originAccount.account});


    		// The account type comes from the app's string resources and is passed to the sources
    		// when they are notified.
    		final String type = context.getString(R.string.account_type);
    		restAnchors();
    		// another user: reset sync data and force a full sync next time, as a logout does
    		try {
    			// If restSync throws, setIsFullSync is skipped because it is in the same try, but
    			// the notification below still runs.
    			ExternalDataManager.getInstance(context).restSync();
    			App.setIsFullSync(true);
    		} catch (IOException e) {
    			Log.error(TAG, "Failed to reset sync data", e);
    		}

    		notifyAccountChange(accountName, type);

		}else if( !StringUtil.isNullOrEmpty(originAccount.account)){
			//origin account is already assigned and still equal to current account.

        	ContentValues values = new ContentValues();

        	values.put("token", accountToken);//switch accounts

            String whereCause = "name" + " =  ?";

            // In this branch accountName equals the stored name, so matching on it updates that
            // row's token only.
            context.getContentResolver()
            .update(CloudProvider.CONTENT_URI_AUTHENTICATION,
            	values,whereCause,new String[]{accountName});

		}else{
			//No account is assigned before
			addCloudAccount(accountName, accountToken, context);
		}
    }


	 /**
	  * Add account name to db
	  * @param accountName
	  * @param accountToken
	  * @param context
	  */
	public static void addCloudAccount(String accountName,String accountToken, Context context) {
		String type = "";
		// A row is inserted only when the stored name is empty; if a name is already stored,
		// nothing is inserted, but the method still logs and notifies the sources.
		AccountEntity account = AndroidAccountManager.getAccount(context);

		type = context.getString(R.string.account_type);

		// first time
		if ( account != null &&
				StringUtil.isNullOrEmpty(account.account)) {

			// create a new account in the database.
			ContentValues values = new ContentValues();
			values.put("name", accountName);
			values.put("token", accountToken);
			// Type is stored with name and token so that getNativeAccount can build an Account
			// from the row.
			values.put("type", type);
			context.getContentResolver().insert(CloudProvider.CONTENT_URI_AUTHENTICATION, values);


			// Anchors are reset only on this first-insertion path.
			restAnchors();
		}

		if (Log.isLoggable(Log.INFO)) {
			Log.info(TAG, "Adding account explicitly");
		}

		notifyAccountChange(accountName, type);
	}


	public static String getAuthenticatorActivityClassName(Context appContext) {
		return "";
	}



	/**
	 * Applies removeAccount's per-source reset to every working source but leaves automatic sync
	 * as it is; it runs after an account is inserted for the first time or switched.
	 */
	private static void restAnchors() {
		try {
			AndroidController controller = AndroidController.getInstance();

			if (Log.isLoggable(Log.DEBUG)) {
				Log.debug(TAG, "Reset source anchors");
			}
			ArrayList<AppSyncSource> sources = controller.getAppSyncSourceManager().getWorkingSources();

			// Set anchors value to zero, device has to be considered as out of sync.
			for (AppSyncSource ass : sources) {

				ass.getConfig().setLastSyncStatus(128);

				if (Log.isLoggable(Log.DEBUG)) {
					Log.debug(TAG, "Reset anchors for source: " + ass.getName());
				}
				SourceConfig sc = ass.getSyncSource().getConfig();
				SyncAnchor anchor = sc.getSyncAnchor();
				anchor.reset();
				ass.getConfig().setLastSyncTimestamp(0);
				ass.getConfig().saveSourceSyncConfig();
				ass.getConfig().save();
			}
		} catch (Exception e) {
			Log.error(TAG, "Failed to remove existing account", e);
		}

	}

	 /**
	  * Every registered source, not only the working ones, gets accountCreated with the new name
	  * and type; each must be an AndroidAppSyncSource or the cast throws ClassCastException.
	  */
	 private static void notifyAccountChange(String accountName,String accountType){
		 AndroidController controller = AndroidController.getInstance();
		 AndroidHomeScreenController homeScreenController = (AndroidHomeScreenController)controller.getHomeScreenController();
		 AndroidAppSyncSourceManager appSyncSourceManager = (AndroidAppSyncSourceManager)controller.getAppSyncSourceManager();
		 ArrayList<AppSyncSource> sources = appSyncSourceManager.getRegisteredSources();
		 Iterator<AppSyncSource> iter = sources.iterator();
		 while (iter.hasNext()) {
			 AndroidAppSyncSource appSource =  (AndroidAppSyncSource)iter.next();
			 appSource.accountCreated(accountName, accountType);
		 }


		 // The home screen is refreshed only when a home screen controller exists, and only after
		 // all sources have been told.
		 if (homeScreenController != null) {
			 homeScreenController.updateAvailableSources();
			 homeScreenController.redraw();
		 }


	 }



    /**
     * True only when both names are non-empty and different: ("a", "b") gives true, while ("a",
     * "a"), (null, "b") and ("a", null) give false, which sends saveOrUpdate to its token-update
     * or insert branch.
     */
    private static boolean hasChange(String originAccount, String neAccount){



    	if(StringUtil.isNullOrEmpty(originAccount) || StringUtil.isNullOrEmpty(neAccount)){
    		return false;
    	}else if(originAccount.equals(neAccount)){
    		return false;
    	}
    	return true;
    }


}
