/*
 * Runs the contacts backup and restore home screen. It shows local and cloud contact counts,
 * starts backups through the home screen controller, and turns sync status codes into progress and
 * result dialogs. Status codes arrive through a static refresh callback that posts them to
 * dialogControlHandler on the main thread. Final codes are first held back while a worker thread
 * refreshes group data, and are then sent again. Pressing the sync button fetches the cloud's last
 * backup time, and beginSyncAfterCompute then picks a sync mode or reports that nothing changed.
 * The list of statuses seen survives background periods and recreation, so onStart can replay the
 * latest one.
 */
package com.nearme.sync.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.funambol.platform.NetworkStatus;
import com.funambol.sync.SyncAnchor;
import com.funambol.util.Log;
import com.nearme.client.configuration.Configuration;
import com.nearme.client.controller.Controller;
import com.nearme.client.controller.HomeScreenController;
import com.nearme.client.controller.UISyncSourceController;
import com.nearme.client.customization.Customization;
import com.nearme.client.source.AppSyncSource;
import com.nearme.client.ui.Bitmap;
import com.nearme.client.ui.HomeScreen;
import com.nearme.client.ui.UISyncSourceContainer;
import com.nearme.sync.App;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.ContactsImporter;
import com.nearme.sync.R;
import com.nearme.sync.common.handler.FetchRemoteAmountHandler;
import com.nearme.sync.common.model.RequestFailedEntity;
import com.nearme.sync.common.model.ResponseEntity;
import com.nearme.sync.controller.AndroidHomeScreenController;
import com.nearme.sync.source.pim.contact.ConcreteContactManager;
import com.nearme.sync.source.pim.contact.ContactManager;
import com.nearme.sync.source.pim.contact.DirtyChangesTracker;
import com.nearme.sync.timemachine.RestoreContactsTask;
import com.nearme.sync.ui.LoadingBar;
import com.nearme.sync.ui.ShowSyncResultDialog;
import com.nearme.sync.ui.ShowSyncSelectionDialog;
import com.nearme.sync.ui.SyncProgressDialog;
import com.nearme.sync.util.AndroidUtils;
import com.nearme.sync.util.Constants;
import com.nearme.sync.util.ContactUtil;
import com.nearme.sync.util.InstrumentUtil;
import com.nearme.syncml.spds.SyncMLAnchor;
import com.oppo.service.account.AccountAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HomeScreen so the controller can call back into it (initialize, lock,
 * updateVisibleItems, selection), and UISyncSourceContainer so each source button can be handed
 * this activity as its container.
 */
public class HomeScreenActivity extends BaseRestoreActivity implements
			HomeScreen, UISyncSourceContainer {

		private static final String TAG = "AndroidHomeScreen";

		/**
		 * Saved-state keys for pending alerts; onSaveInstanceState stores alert id 3 or 4 under
		 * them, and onCreate reopens the matching dialog.
		 */
		private static final String FIRST_SYNC_ALERT_PENDING = "FirstSyncAlertPending";
		private static final String WIFI_NOT_AVAILABLE_ALERT_PENDING = "WifiNotAvailableAlertPending";
		

		
		/**
		 * Buttons created for visible sources during each rebuild; deselectIndex indexes into it
		 * and setSelectedIndex only checks that it is non-empty.
		 */
		private List<AndroidUISyncSource> listItems = new ArrayList<AndroidUISyncSource>();

		/**
		 * Both runnables are single instances that are reused on every runOnUiThread post.
		 */
		private SetSyncAllEnabledUIThread setSyncAllEnabledUIThread = new SetSyncAllEnabledUIThread();
		private UpdateAvailableSourcesUIThread updateAvailableSourcesUIThread = new UpdateAvailableSourcesUIThread(this);
		
		/**
		 * Set and cleared by the controller through lock and unlock; FocusListener forwards focus
		 * changes only while this is false.
		 */
		private boolean screenLocked = false;

		private AndroidHomeScreenController homeScreenController;
		private Customization customization;
		
		/**
		 * Set in the rebuild loop, so it ends up holding the last visible source; the sync mode
		 * and anchor are read from it, and it stays null until a rebuild has run on the UI thread.
		 */
		private AppSyncSource mAppSyncSource;
		
	    /**
	     * Bundle keys used to carry isRestoreOperation and listStatus across activity recreation.
	     */
	    private static final String DATA_TRANSFER_LIST = "DATA_TRANSFER_LIST";
	    private static final String SYNC_MODE = "SYNC_MODE";
	    
	    private TextView remoteNum;
	    private TextView tips;
	    private LinearLayout restoreBtn;
		private LinearLayout syncBtn;
		private LoadingBar loadingBarRemote;
		private LoadingBar loadingBarLocal;
		/**
		 * Both fetchers report to the same success and failure handlers, which tell the results
		 * apart by the request type in msg.arg1.
		 */
		private FetchRemoteAmountHandler mFetchRemoteAmountHandler;
		private FetchRemoteAmountHandler mFetchLastBackupTimeHandler;
		
		/**
		 * Stays -1 until the first cloud fetch or local count finishes; the progress text and the
		 * backup reminder read these values.
		 */
		private long itemNumOfCloud = -1;
	    private int itemNumOfLocal = -1;
	    
	    private TextView welcomeMessage;
	    
	private LinearLayout buttons;
	
	boolean justInstalled = true;
	
    private boolean isActivityInBackground = false;
    /**
     * Passed as arg1 when a status is replayed, telling the handler to reopen the progress dialog
     * without writing any progress counts.
     */
    private final int INVALIDE_NUM = -1024;;
    
    /**
     * Most recent status received; the cancel button checks it to decide whether a sync is still
     * running.
     */
    private int lastStatusCode = -1;
    
    private Configuration configuration;
    
    /**
     * Holds a value only during the replay in onStart and is reset to -1 right after it.
     */
    private int rememberBackgroundStatus = -1;
    /**
     * Every status received since the last clear, in order. The success case checks it for sending
     * or receiving entries, onStart replays its last entry, and it is saved in the bundle.
     */
    private ArrayList<Integer> listStatus = new ArrayList<Integer>();
 
	private boolean isRestoreOperation;
	private List<Integer> syncStatus;
	/**
	 * True from prepareSync until UpdateThread finishes; while it is set, final statuses are held
	 * back.
	 */
	private boolean needBlockMessage;
	/**
	 * Makes sure only one UpdateThread starts for a burst of final statuses.
	 */
	private boolean needPreventReRemoveDuplicate = false;
	private ShowSyncResultDialog mShowSyncResultDialog;
	private SyncProgressDialog mSyncProgressDialog;
	private ContactManager mContactManager;
	private DirtyChangesTracker mDirtyChangesTracker;
	private UISyncSourceController mUISyncSourceController;
	
	/**
	 * May be called from any thread. It packs the status into what and the progress counts into
	 * arg1 and arg2, and sendMessage hands the message to dialogControlHandler's thread.
	 */
	private UISyncSourceController.RefreshCallback mRefreshCallback = new UISyncSourceController.RefreshCallback() {
			
			@Override
			public void refresh(int status, int cur,int total) {
				Message message = dialogControlHandler.obtainMessage(status);
				message.arg1 = cur;
				message.arg2 = total;
				dialogControlHandler.sendMessage(message);
			}
		};
		
	 /**
	  * Created when the activity is constructed, so it runs on the main looper; every sync status
	  * ends up here, where it updates the progress dialog or shows a result.
	  */
	 private Handler dialogControlHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (Log.isLoggable(Log.INFO)) {
				Log.debug(TAG, "dialogControlHandler---msg.what = " + msg.what);
			}
		
			// Statuses are recorded before the hold-back check, so a held final status appears
			// twice in listStatus once UpdateThread sends it again.
			lastStatusCode = msg.what;
			listStatus.add(lastStatusCode);
			// Final statuses are held back until the group data has been refreshed
			if (syncStatus.contains(lastStatusCode) && needBlockMessage) {
				// The first held final status starts a single UpdateThread; any other final status
				// that arrives while the flag is set is recorded but otherwise dropped.
				if (!needPreventReRemoveDuplicate) {
					{
						UpdateThread update = new UpdateThread(lastStatusCode);
						needPreventReRemoveDuplicate = true;
						update.start();

					}
				}
			} else {
				
				// In failure cases, the difference between the NEED_SET and DO_NOT_SET states
				// matters only to dismissProgressDialog, as "not success".
				switch (lastStatusCode) {
					case Constants.STATUS_QUOTA_EXCEEDED:
						// Same pattern for each failure: close the progress dialog, show the
						// result dialog only in the foreground, pick the restore or backup failure
						// type from isRestoreOperation, then set the message.
						dismissProgressDialog(CALL_STATE_FAILED_NEED_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
							}
							mShowSyncResultDialog.setDialogMessage(R.string.status_quota_exceeded);
						}
						break;
					case Constants.STATUS_NO_SPACE_ON_DEVICE:
						dismissProgressDialog(CALL_STATE_FAILED_NEED_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
							}
							mShowSyncResultDialog.setDialogMessage(R.string.status_no_space_on_device);
						}
						break;
					case Constants.STATUS_PARTIAL_FAILURE:
						// Unlike the other failures, partial and complete failure also use a
						// restore-specific message when restoring.
						dismissProgressDialog(CALL_STATE_FAILED_DO_NOT_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
								mShowSyncResultDialog.setDialogMessage(R.string.act_sms_tips_reduction_failed);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
								mShowSyncResultDialog.setDialogMessage(R.string.status_partial_failure);
							}
						}
						break;
					case Constants.STATUS_NOT_SUPPORTED:
						dismissProgressDialog(CALL_STATE_FAILED_NEED_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
							}
							mShowSyncResultDialog.setDialogMessage(R.string.status_not_supported);
						}
						break;
					case Constants.STATUS_SD_CARD_UNAVAILABLE:
						dismissProgressDialog(CALL_STATE_FAILED_NEED_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
							}
							mShowSyncResultDialog.setDialogMessage(R.string.status_sd_card_unavailable);
						}
						break;
					// Restore progress is shown against the cloud count fetched earlier; for
					// example, arg1 12 with itemNumOfCloud 40 shows "12/40". A cloud count of 0
					// skips the text, and a replay (INVALIDE_NUM) only reopens the dialog.
					case Constants.STATUS_RECEIVING_ITEM:
						if (!isActivityInBackground) {
							if (!AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
								showSyncProgressDialog();
							}
							if (msg.arg1 != INVALIDE_NUM) {
								mSyncProgressDialog.setDialogMessage(R.string.act_contacts_tips_reducting);
								if (0 != itemNumOfCloud) {
									mSyncProgressDialog.setTxtProgress(msg.arg1 + "/" + itemNumOfCloud);
								}
							}
						}
						break;
					// Backup progress uses the total carried in arg2 by the callback, for example
					// "5/30".
					case Constants.STATUS_SENDING_ITEM:
						if (!isActivityInBackground) {
							if (!AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
								showSyncProgressDialog();
							}
							if (msg.arg1 != INVALIDE_NUM) {
								mSyncProgressDialog.setDialogMessage(R.string.act_contacts_tips_backuping);
								mSyncProgressDialog.setTxtProgress(msg.arg1 + "/" + msg.arg2);
							}
						}
						break;
					case Constants.STATUS_CANCELLING:
						if (!isActivityInBackground) {
							if (!AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
								showSyncProgressDialog();
							}
							mSyncProgressDialog.setDialogMessage(R.string.status_cancelling);
						}
						break;
					// Cancellation shows a 2000 ms message instead of a result dialog.
					case Constants.STATUS_CANCELLED:
						dismissProgressDialog(CALL_STATE_FAILED_NEED_SET_FALG);
						displayManager.showMessage(HomeScreenActivity.this, localization.getLanguage("sync_canceled_title"), 2000);
						Log.debug("robin", "dialogControlHandler Constants.STATUS_CANCELLED");
						break;
					case Constants.STATUS_MAPPING:
						if (!isActivityInBackground) {
							if (!AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
								showSyncProgressDialog();
							}
							mSyncProgressDialog.setDialogMessage(R.string.status_mapping);
						}
						break;
					case Constants.STATUS_COMPLETE_FAILURE:
						dismissProgressDialog(CALL_STATE_FAILED_DO_NOT_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
								mShowSyncResultDialog.setDialogMessage(R.string.act_sms_tips_reduction_failed);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
								mShowSyncResultDialog.setDialogMessage(R.string.status_complete_failure);
							}
						}
						break;
					case Constants.STATUS_SYNC_SUCCESS:
						// Passing CALL_STATE_SUCCESS keeps listStatus intact, so the check below
						// can still see whether any items were sent or received.
						dismissProgressDialog(CALL_STATE_SUCCESS);
						if (showSyncResultDialog(lastStatusCode)) {
							// Data was only transferred if a sending or receiving status was seen
							if (listStatus.contains(Constants.STATUS_SENDING_ITEM) ||
									listStatus.contains(Constants.STATUS_RECEIVING_ITEM)) {
								if (isRestoreOperation) {
									mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_SUCCESS);
									mShowSyncResultDialog.setDialogMessage(R.string.home_restore_success);
								} else {
									mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_SUCCESS);
								}
							} else {
								if (isRestoreOperation) {
									mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_SUCCESS);
									mShowSyncResultDialog.setDialogMessage(R.string.contact_no_cloud_data);
								} else {
									mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_REMIND);
									mShowSyncResultDialog.setDialogMessage(R.string.contacts_noneed_to_sync);
								}
							}
							// Cleared only when the dialog was actually shown; in the background
							// the list is kept so onStart can replay the success.
							listStatus.clear();
						}
						// After a backup, the welcome line switches to the controller's last sync
						// time.
						if (!isRestoreOperation) {
							welcomeMessage.setText(mUISyncSourceController.getLastSyncTime(getApplicationContext()));
						}
						break;
					case Constants.STATUS_INVALID_CREDENTIALS:
						dismissProgressDialog(CALL_STATE_FAILED_NEED_SET_FALG);
						// With no account on the device, a credential failure dialog is shown;
						// otherwise the token timeout handling takes over.
						if (!InstrumentUtil.isAccountExist(HomeScreenActivity.this)) {
							if (showSyncResultDialog(lastStatusCode)) {
								if (isRestoreOperation) {
									mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
								} else {
									mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
								}
								
								mShowSyncResultDialog.setDialogMessage(R.string.status_invalid_credentials);
							}
						} else {
							App.processTokenTimeOut(HomeScreenActivity.this);
						}
						
						break;
					case Constants.STATUS_FORBIDDEN_ERROR:
						dismissProgressDialog(CALL_STATE_FAILED_NEED_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
							}
							mShowSyncResultDialog.setDialogMessage(R.string.status_forbidden_error);
						}
						break;
					case Constants.STATUS_NETWORK_ERROR:
						dismissProgressDialog(CALL_STATE_FAILED_DO_NOT_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (Log.isLoggable(Log.INFO)) {
								Log.debug(TAG, "Constants.STATUS_NETWORK_ERROR");
							}
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
							}
							mShowSyncResultDialog.setDialogMessage(R.string.status_network_error);
						}
						break;
					case Constants.STATUS_CONNECTION_BLOCKED:
						dismissProgressDialog(CALL_STATE_FAILED_NEED_SET_FALG);
						if (showSyncResultDialog(lastStatusCode)) {
							if (isRestoreOperation) {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
							} else {
								mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_FAILE);
							}
							mShowSyncResultDialog.setDialogMessage(R.string.status_connection_blocked);
						}
						break;
					// Merge start reuses the progress dialog created in initDialog and disables
					// its button, so the cancel listener cannot act during the merge.
					case Constants.MESSAGE_START_MERG:
						mSyncProgressDialog.setDialogMessage(R.string.dialog_megering_msg);
						mSyncProgressDialog.setButtonEnable(false);
						break;
					// Sent by SyncAllButtonListener when no local contacts were counted; no
					// progress dialog is open at that point, so nothing is dismissed.
					case Constants.STATUS_NO_LOCAL_DATA:
						if (showSyncResultDialog(lastStatusCode)) {
							mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_REMIND);
							mShowSyncResultDialog.setDialogMessage(R.string.contact_no_local_data);
							listStatus.clear();
						}
						break;
					default:
						break;
				}
			}
		};
	};
		/**
		 * In dismissProgressDialog, only the difference between success and every other state
		 * matters.
		 */
		private final int CALL_STATE_SUCCESS = 0;
		private final int CALL_STATE_FAILED_DO_NOT_SET_FALG = 1;
		private final int CALL_STATE_FAILED_NEED_SET_FALG = 2;
		private final int CALL_STATE_SHOW_REMIND_FALG = 3;
		
		/**
		 * Message id used by the worker thread to report the local contact count.
		 */
		private static final int MESSAGE_GET_LOCAL_NUM_FINISH = 0;
		
		boolean flag = false;
		
		 /**
		  * Receives the count posted by getLocalNo from a worker thread and writes it into the
		  * local loading bar on the UI thread.
		  */
		 private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_GET_LOCAL_NUM_FINISH:
					int num = msg.arg1;
					loadingBarLocal.setHintMessage(String.valueOf(num));
					break;
				}
			}
		 };
		
		/**
		 * Runs the content resolver query behind getLocalNo; the callers always start it on a new
		 * Thread.
		 */
		private Runnable mSetLocalNo = new Runnable() {

			
			@Override
			public void run() {
				getLocalNo();
			}
		};

		/**
		 * Handles both fetchers. An amount result updates the cloud count, and a backup-time
		 * result decides whether to warn or to proceed with the sync.
		 */
		private Handler mSuccessHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (Log.isLoggable(Log.INFO)) {
					Log.debug(TAG, "mSuccessHandler");
				}
				ResponseEntity entity = (ResponseEntity)msg.obj;
				int requestType = msg.arg1;
				if (entity != null) {
					if (requestType == FetchRemoteAmountHandler.TYPE_GET_AMOUNT) {
						itemNumOfCloud = entity.getCount();
						if (Log.isLoggable(Log.INFO)) {
							Log.debug(TAG, "mSuccessHandler--itemNumOfCloud = " + itemNumOfCloud);
						}
						// A previous failure leaves the bar in its retry state, so the number
						// label and normal view come back before the new count is shown.
						if (LoadingBar.STATE_RETRY == loadingBarRemote.getState()) {
							if (remoteNum.getVisibility() == View.GONE) {
								remoteNum.setVisibility(View.VISIBLE);
							}
							loadingBarRemote.showNormal();
						}
						loadingBarRemote.setHintMessage(String.valueOf(itemNumOfCloud));
					} else {
						lastBackupTime = entity.getLastBackupTime();
						// Warn before backing up when far fewer contacts are on the device than in the cloud
						if ((itemNumOfLocal < entity.getCount() - 30)) {
							// For example, local 50 and cloud 100 gives 50 < 70, so the reminder
							// appears; local 80 gives 80 < 70, false, so the sync goes ahead. The
							// progress dialog is closed while the reminder is open, and
							// confirmBackupAction reopens it.
							showDialog(BACKUP_REMIND_DIAOG);
							dismissProgressDialog(CALL_STATE_SHOW_REMIND_FALG);
						} else {
							beginSyncAfterCompute();
						}
					}
				}
			}
		};
		
		private long lastBackupTime;
		/**
		 * Counterpart of mSuccessHandler; msg.obj must be a RequestFailedEntity, because its
		 * status code is read unconditionally.
		 */
		private Handler mFailedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RequestFailedEntity entity = (RequestFailedEntity)msg.obj;
				int requestType = msg.arg1;
				if (Log.isLoggable(Log.DEBUG)) {
					Log.debug(TAG, "clientDidFailWithError-----entity.getStatusCode() = " + entity.getStatusCode());
				}
				// A 401 triggers token timeout handling, and the request-specific handling below
				// still runs after it.
				if (entity.getStatusCode() == 401) {
					App.processTokenTimeOut(HomeScreenActivity.this);
				}
				Log.debug(TAG, "clientDidFailWithError-----requestType = " + requestType);
				if (requestType == FetchRemoteAmountHandler.TYPE_GET_AMOUNT) {
					if (remoteNum.getVisibility() == View.VISIBLE) {
						remoteNum.setVisibility(View.GONE);
					}
					loadingBarRemote.showRetry();
				} else {
					if (Log.isLoggable(Log.INFO)) {
						Log.debug(TAG, "mFailedHandler  ");
					}
					// A backup-time failure is sent as COMPLETE_FAILURE through the callback, so
					// it follows the same path as a failed sync, including the hold-back that
					// prepareSync switched on.
					mRefreshCallback.refresh(Constants.STATUS_COMPLETE_FAILURE, 0, 0);
					
				}
			}
		};
		
		 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.act_home);
	        initView();
	        initData();
	        
	        AppInitializer initializer = AppInitializer.i(this);
			customization = initializer.getCustomization();

	        Controller controller = initializer.getController();
	        homeScreenController = (AndroidHomeScreenController) controller.getHomeScreenController();
	        // The controller lives in the shared Controller and survives activity recreation; one
	        // is created and registered only when none exists yet.
	        if (homeScreenController == null) {
	        	homeScreenController = new AndroidHomeScreenController(getApplicationContext(), controller, this, null);
	        	controller.setHomeScreenController(homeScreenController);
	        }

	        homeScreenController.setHomeScreen(this);
			initialize(homeScreenController);
	        
	        homeScreenController.updateEnabledSources();
	        homeScreenController.selectFirstAvailable();
	        
	        homeScreenController.attachToRunningSyncIfAny();

		    // The defaults 0 and 1 never match 3 or 4, so without saved state the else branch
		    // runs. A bundle that lacks a key also gives 0 from getInt.
		    int firstSyncAlertId = 0;
		    int wifiNotAvailableAlertId = 1;
		    if (savedInstanceState != null) {
			    firstSyncAlertId = savedInstanceState.getInt(FIRST_SYNC_ALERT_PENDING);
			    wifiNotAvailableAlertId = savedInstanceState.getInt(WIFI_NOT_AVAILABLE_ALERT_PENDING);
			    isRestoreOperation = savedInstanceState.getBoolean(SYNC_MODE);
			    listStatus = savedInstanceState.getIntegerArrayList(DATA_TRANSFER_LIST);
			    
		    }
		    if (firstSyncAlertId == 3) {
				if (Log.isLoggable(Log.INFO)) {
					Log.info(TAG, "Removing bundle property and displaying alert after rotation");
				}
				savedInstanceState.remove(FIRST_SYNC_ALERT_PENDING);
				controller.getDialogController().resumeLastFirstSyncDialog(this);
			} else if (wifiNotAvailableAlertId == 4) {
				if (Log.isLoggable(Log.INFO)) {
					Log.info(TAG, "Removing bundle property and displaying alert after rotation");
				}
				savedInstanceState.remove(WIFI_NOT_AVAILABLE_ALERT_PENDING);
				controller.getDialogController().resumeWifiNotAvailableDialog(this);
			} else {
			    // With no alert to resume, alert 3 is cleared and the controller gets a chance to
			    // show its pending first-sync question.
			    displayManager.removePendingAlert(3);
				homeScreenController.showPendingFirstSyncQuestion();
			}
			configuration = initializer.getConfiguration();
			if (Log.isLoggable(Log.INFO)) {
				Log.info(TAG, "source sync type changed = " + configuration.getPimSourceSyncTypeChanged());
			}
			// The notice is shown once; clearing and committing the flag keeps it from appearing
			// on the next launch.
			if (configuration.getPimSourceSyncTypeChanged()) {
				displayManager.showOkDialog(this, localization.getLanguage("upg_one_way_no_longer_supported"), localization.getLanguage("dialog_ok"));
				configuration.setPimSourceSyncTypeChanged(false);
				configuration.commit();
			}
			
			// hasContactChange in onResume uses the tracker, so these must exist before the first
			// onResume.
			mContactManager = new ConcreteContactManager(this);
			mDirtyChangesTracker = new DirtyChangesTracker(this, mContactManager);
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
	    	if (displayManager.isAlertPending(3)) {
	    		displayManager.dismissSelectionDialog(3);
	    		outState.putInt(FIRST_SYNC_ALERT_PENDING, 3);
	    	} else if (displayManager.isAlertPending(4)) {
	    		displayManager.dismissSelectionDialog(4);
	    		outState.putInt(WIFI_NOT_AVAILABLE_ALERT_PENDING, 4);
	    	}
	    	
	    	outState.putBoolean(SYNC_MODE, isRestoreOperation);
	    	outState.putIntegerArrayList(DATA_TRANSFER_LIST, listStatus);
	    }
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	
	    	if (Log.isLoggable(Log.DEBUG)) {
	    		Log.debug(TAG, "HomeScreenActivity::onDestroy()");
	    	}

	    	homeScreenController.setHomeScreen(null);
	    	if (AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
	    		mSyncProgressDialog.dismiss();
	    	}
	    	mSyncProgressDialog = null;
	    	if (AndroidUtils.isDialogValidete(mShowSyncResultDialog)) {
	    		mShowSyncResultDialog.dismiss();
	    	}
	    	mShowSyncResultDialog = null;
	    	UISyncSourceController.setRefreshCallback(null);
	    }
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    
	    	if (Log.isLoggable(Log.INFO)) {
	    		Log.debug(TAG, "onPause()");
	    	}
	        homeScreenController.setForegroundStatus(false);
	    }
	    
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	
	    	if (Log.isLoggable(Log.INFO)) {
	    		Log.debug(TAG, "onResume()");
	    	}

			if(!AccountAgent.isLogin(getApplicationContext())){
				finish();
			}
	        homeScreenController.setForegroundStatus(true);
	    	setLocalAndRemoteNum();
	    	
	    	if(!hasContactChange()) {
		    	welcomeMessage.setText(mUISyncSourceController.getLastSyncTime(getApplicationContext()));
	    	} else {
	    		welcomeMessage.setText(localization.getLanguage("contact_change_remind"));
	    	}
	    }
	    
	    private boolean hasContactChange(){
	    	return mDirtyChangesTracker.hasChanges();
	    }
	    
	    @Override
	    protected void onStart() {
	    	super.onStart();
	    	if (Log.isLoggable(Log.INFO)) {
	    		Log.debug(TAG, "isRestoreOperation = " + isRestoreOperation + " listStatus.size() " + listStatus.size());
	    	}
	    	
	    	isActivityInBackground = false;
	    	// Replay the last status that arrived while the activity was in the background
	    	if (listStatus.size() != 0) {
	    		// For example, a list of SENDING, SENDING, SYNC_SUCCESS replays SYNC_SUCCESS with
	    		// arg1 INVALIDE_NUM; the handler appends it again and shows the result.
	    		rememberBackgroundStatus = listStatus.get(listStatus.size() - 1);
	    		mRefreshCallback.refresh(rememberBackgroundStatus, INVALIDE_NUM, 0);
	    		rememberBackgroundStatus = -1;
	    	}
	    }
	    
	    @Override
	    protected void onStop() {
	    	super.onStop();
	    	if (Log.isLoggable(Log.INFO)) {
	    		Log.debug(TAG, "onStop()");
	    	}
	    	isActivityInBackground = true;
	    }
	    
	    /**
	     * The local count runs on a new worker thread and the remote count through the fetcher;
	     * results come back through mHandler and mSuccessHandler or mFailedHandler.
	     */
	    public void setLocalAndRemoteNum() {
	    	Thread getLocalNo = new Thread(mSetLocalNo);
	    	getLocalNo.start();
	    	mFetchRemoteAmountHandler.fetchTotalAmout();
	    }
	    
	    @Override
		public void initialize(HomeScreenController controller) {
			if (Log.isLoggable(Log.INFO)) {
				Log.info(TAG, "Initializing");
			}
			homeScreenController.updateAvailableSources();
			homeScreenController.redraw();

			updateVisibleItems();
		}

	    @Override
		public void lock() {
			screenLocked = true;
		}

	    @Override
		public void unlock() {
			screenLocked = false;
		}

	    @Override
		public boolean isLocked() {
			return screenLocked;
		}
		
	    @Override
		public void setSelectedIndex(int index) {
			if (!listItems.isEmpty()) {
				syncBtn.setSelected(true);
				syncBtn.requestFocus();
			}
		}
		
	    @Override
		public void deselectIndex(int index) {
			if (!listItems.isEmpty()) {
				listItems.get(index).setSelected(false);
			}
		}

	    @Override
		public void redraw() {
		}

	    @Override
		public void setSyncLable(String label) {
		}

		/**
		 * Forwards focus gained on a source button to the controller as its position in the
		 * rebuild order, unless the screen is locked.
		 */
		private class FocusListener implements View.OnFocusChangeListener{

	        private int idx;
	        
	        public FocusListener(int idx) {
	            this.idx = idx;
	        }

	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	        	if (Log.isLoggable(Log.DEBUG)) {
	        		Log.debug(TAG, "Focus moved to item: " + idx);
	        	}
	        	if (screenLocked == false) {
			        if (hasFocus == true) {
			        	homeScreenController.buttonSelected(idx);
			        }
	        	}
	        }
	    }
		@Override
		public void updateVisibleItems() {
			runOnUiThread(updateAvailableSourcesUIThread);
		}
		
	    @Override
		public void setSyncAllEnabled(boolean enabled) {
			setSyncAllEnabledUIThread.setEnabled(enabled);
			runOnUiThread(setSyncAllEnabledUIThread);
		}

	    @Override
		public void setSyncAllSelected(boolean selected) {
		}

	    private class SetSyncAllEnabledUIThread implements Runnable {

	        private boolean enabled;

	        public SetSyncAllEnabledUIThread() {
	        }
	        
	        public void setEnabled(boolean enabled) {
	            this.enabled = enabled;
	        }
	        
	        @Override
			public void run() {
	        }
	    }
	    

	    /**
	     * Rebuilds the source buttons from the controller's visible items. It also leaves
	     * mUISyncSourceController, mAppSyncSource and syncBtn pointing at the last source.
	     */
	    private class UpdateAvailableSourcesUIThread implements Runnable {

	        private HomeScreenActivity screen; 
	        
	        public UpdateAvailableSourcesUIThread(HomeScreenActivity screen) {
	        	this.screen = screen;
	        }
	        
			@Override
			public void run() {
				if (homeScreenController != null) {
					// Old button views are removed first, so repeated rebuilds do not stack
					// duplicates in the layout.
					buttons.removeAllViews();
					ArrayList<AppSyncSource> appSources = 
							homeScreenController.getVisibleItems();
					
					int idx = 0;
					for (AppSyncSource appSource : appSources) {
						UISyncSourceController itemController = appSource.getUISyncSourceController();
						mUISyncSourceController = itemController;
						Bitmap sourceIcon = null;
						// The enabled icon is used only when the source is working and enabled in
						// its config; otherwise the disabled icon is used.
						if (appSource.isWorking() && appSource.getConfig().getEnabled()) {
							sourceIcon = customization.getSourceIcon(appSource.getId());
						} else {
							sourceIcon = customization.getSourceDisabledIcon(appSource.getId());
						}
						
						AndroidUISyncSource item = null;
						LinearLayout.LayoutParams lp = null;
						// item is always null at this point, so every source gets a freshly
						// created button with 2 dp margins.
						if (item == null) {
							item = (AndroidUISyncSource)appSource.createButtonUISyncSource(screen);
							

							lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							int margin = adaptSizeToDensity(2);
							
							lp.setMargins(margin, margin, margin, margin);
							// The sync button inside each item gets SyncAllButtonListener; the
							// field keeps the last item's button.
							syncBtn = (LinearLayout) item.findViewById(R.id.sync_btn);
							syncBtn.setOnClickListener(new SyncAllButtonListener());
						}
						
						item.setSource(appSource);
						itemController.setUISyncSource(item);
						mAppSyncSource = appSource;
						item.setSource(appSource);
						item.setContainer(screen);
						
						if (sourceIcon != null) {
							item.setIcon(sourceIcon);
						}
						item.setTitle(appSource.getName());
						listItems.add(item);
						

						FocusListener focusListener = new FocusListener(idx);
						item.setOnFocusChangeListener(focusListener);
						item.setId(appSource.getId());
						// Each button gets a context menu and the source id as its view id.
						registerForContextMenu(item);
						buttons.addView(item, lp);
						idx++;
					}
				}
			}
			
		}
		
		/**
		 * Converts dp to pixels and truncates: 2 at density 1.5 gives 3, at 2.0 gives 4, and at
		 * 1.33 gives 2.66, which becomes 2.
		 */
		private int adaptSizeToDensity(int size) {
	        DisplayMetrics metrics = getResources().getDisplayMetrics();
	        float newsize = size*(metrics.density);
	        return (int)newsize;
		}
		
		@Override
		public Object getUiScreen() {
			return this;
		}
		
		/**
		 * True only when an active network exists and its type is mobile; the Wi-Fi test always
		 * holds once the type is mobile.
		 */
		private boolean isMobileActive(Context ctx) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mobileNet = cm.getActiveNetworkInfo();
	        return mobileNet != null && mobileNet.getType() == ConnectivityManager.TYPE_MOBILE && mobileNet.getType() != ConnectivityManager.TYPE_WIFI;
	    }
		
		
		private void initView() {
			buttons = (LinearLayout) findViewById(R.id.buttons);
			
			loadingBarRemote = (LoadingBar) findViewById(R.id.loading_bar_remote);
			// Retry brings back the number label and normal bar, then fetches the cloud count
			// again.
			loadingBarRemote.setOnRetryListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (remoteNum.getVisibility() == View.GONE) {
						remoteNum.setVisibility(View.VISIBLE);
					}
					loadingBarRemote.showNormal();
					mFetchRemoteAmountHandler.fetchTotalAmout();
				}
			});
			
			loadingBarLocal = (LoadingBar) findViewById(R.id.loading_bar_local);
			// Each fetcher is created with its own request type, which comes back in msg.arg1 to
			// the shared handlers.
			mFetchRemoteAmountHandler = new FetchRemoteAmountHandler(this, mSuccessHandler, mFailedHandler, FetchRemoteAmountHandler.TYPE_GET_AMOUNT);
		    mFetchLastBackupTimeHandler = new FetchRemoteAmountHandler(this, mSuccessHandler, mFailedHandler, FetchRemoteAmountHandler.TYPE_GET_BACKUP_TIME);
		    tips = (TextView) findViewById(R.id.tips_msg);
		    // When connected, the tips text opens the backup history, passing the current local
		    // count (-1 if not counted yet).
		    tips.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NetworkStatus ns = new NetworkStatus(HomeScreenActivity.this);
					if (ns.isConnected()) {
						Intent intent = new Intent();
						intent.setClass(HomeScreenActivity.this, BackupHistoryActivity.class);
						intent.putExtra("local_number", itemNumOfLocal);
						startActivity(intent);
					} else {
						displayManager.showMessage(HomeScreenActivity.this,localization.getLanguage("status_network_error"), 2000);
					}
				}
			});
		    welcomeMessage = (TextView) findViewById(R.id.welcom_message_contacts);
			remoteNum = (TextView) findViewById(R.id.rmote_num_label);
			restoreBtn = (LinearLayout) findViewById(R.id.restore_btn);
			// When connected, runs the current restore task; on success, the local count is
			// refreshed on a worker thread.
			restoreBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NetworkStatus ns = new NetworkStatus(HomeScreenActivity.this);
					if (ns.isConnected()) {
						RestoreContactsTask task = new RestoreContactsTask(HomeScreenActivity.this, "", "", 
							new RestoreContactsTask.NotifyRestoreResult() {
								
							@Override
							public void result(int result) {
								if (result == RestoreContactsTask.RESULT_SUCCESS) {
									Thread getLocalNo = new Thread(mSetLocalNo);
							    	getLocalNo.start();
								}
							}
						});
						task.execute(RestoreContactsTask.TYPE_RESOTRE_CURRENT);
					} else {
						displayManager.showMessage(HomeScreenActivity.this, localization.getLanguage("status_network_error"), 2000);
					}
				}
			});
			// Creates the progress dialog, and on first launch shows the SIM import offer.
			initDialog();
			
		}
		
	    
	    /**
	     * Fills the list of final statuses that the hold-back and the cancel listener check, then
	     * registers the callback statically so status reports reach this activity.
	     */
	    private void initData() {
	    	// Statuses that end a sync
	    	syncStatus = new ArrayList<Integer>();
	    	syncStatus.add(Constants.STATUS_PARTIAL_FAILURE);
	    	syncStatus.add(Constants.STATUS_CANCELLED);
	    	syncStatus.add(Constants.STATUS_COMPLETE_FAILURE);
	    	syncStatus.add(Constants.STATUS_INVALID_CREDENTIALS);
	    	syncStatus.add(Constants.STATUS_FORBIDDEN_ERROR);
	    	syncStatus.add(Constants.STATUS_NETWORK_ERROR);
	    	syncStatus.add(Constants.STATUS_CONNECTION_BLOCKED);
	    	syncStatus.add(Constants.STATUS_SYNC_SUCCESS);
	    	UISyncSourceController.setRefreshCallback(mRefreshCallback);
	    	
	    	if (Log.isLoggable(Log.INFO)) {
	    		Log.debug(TAG, "initData = ");
	    	}
	    }

		/**
		 * The hold-back is switched on before the dialog opens, so any final status from this sync
		 * waits for UpdateThread; the button is enabled so the user can cancel.
		 */
		public void prepareSync() {	 	
			needBlockMessage = true;
			showSyncProgressDialog();
			mSyncProgressDialog.setButtonEnable(true);
		}

		public void startSync() {
			homeScreenController.syncAllPressed();
		}
		
		/**
		 * Needs mAppSyncSource, which is set only after a rebuild has run; sets mode 203 before
		 * starting.
		 */
		public void startSyncAfterImportSim() {
			AppSyncSource contactSource = mAppSyncSource;
			contactSource.getConfig().setSyncMode(203);
			homeScreenController.syncAllPressed();
		}
		
		
		/**
		 * Shows the dialog first, then sets its type from isRestoreOperation and starts it on the
		 * connecting message.
		 */
		private void showSyncProgressDialog() {
			mSyncProgressDialog.show();
			if (isRestoreOperation) {
				mSyncProgressDialog.setDialogType(SyncProgressDialog.DIALOG_TYPE_CONTACTS_RESTORE);
			} else {
				mSyncProgressDialog.setDialogType(SyncProgressDialog.DIALOG_TYPE_CONTACTS);
			}
			mSyncProgressDialog.setDialogMessage(R.string.status_connecting);
		}
		
		private void initDialog() {
			// A back press while the progress dialog is open is routed to
			// onBackPressWhenOperating.
			mSyncProgressDialog = new SyncProgressDialog(this, R.style.DialogSync, cancelSyncListener, new App.DetectBackListener() {
				
				@Override
				public void backPreeed() {
					onBackPressWhenOperating();
				}
			});
			// The preference defaults to true, so the import offer appears on the first launch.
			justInstalled = getSharedPreferences("just_installed", 0).getBoolean("just_installed_flag", true);
			// On first launch, offer to import the SIM contacts
			if (justInstalled) {
				Runnable importAction = new Runnable() {
					
					@Override
					public void run() {
						ContactsImporter contactsImporter = new ContactsImporter(0, HomeScreenActivity.this);
						contactsImporter.importSimContacts();
					}
				};
				// The flag is written false as soon as the offer is shown, whatever the user
				// chooses, so it is never offered again.
				new ShowSyncSelectionDialog(this, R.style.DialogSync, importAction, null, ShowSyncSelectionDialog.TYPE_INSTALL_REMIND_IMPORT_SIM_CONTACTS, mHandler).show();
				SharedPreferences share = getSharedPreferences("just_installed", 0);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("just_installed_flag", false);
				editor.commit();
			}
		}
		
		/**
		 * For managed dialogs, the platform calls this once per id and reuses the instance on
		 * later showDialog calls; mShowSyncResultDialog therefore persists, and the handler
		 * reconfigures it after each showSyncResultDialog.
		 */
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch (id) {
				case SHOW_RESULT_DIAOG:
					mShowSyncResultDialog = new ShowSyncResultDialog(this, R.style.DialogSync);
					dialog = mShowSyncResultDialog;
					break;
				case BACKUP_REMIND_DIAOG:
					dialog = new ShowSyncSelectionDialog(this, R.style.DialogSync, confirmBackupAction, null, ShowSyncSelectionDialog.TYPE_BACKUP_CONFIRM, mHandler);
					break;
				default:
					dialog = super.onCreateDialog(id);
					break;
			}
			return dialog;
			
		}
		
		private void showSyncDialog(int id) {
			showDialog(id);
		}
		
		/**
		 * While the dialog is up, the press is forwarded to syncAllPressed only if the last status
		 * is neither merge start nor a final status. The button is then disabled so repeated taps
		 * do nothing.
		 */
		private View.OnClickListener cancelSyncListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mSyncProgressDialog.isShowing()) {
					if (Constants.MESSAGE_START_MERG != lastStatusCode && !syncStatus.contains(lastStatusCode)) {
						homeScreenController.syncAllPressed();
					}
					mSyncProgressDialog.setButtonEnable(false);
				}
			}
		};

		/**
		 * Runs when the user confirms the backup reminder; the progress dialog was closed for the
		 * reminder, so it is reopened before the sync mode is computed.
		 */
		private Runnable confirmBackupAction = new Runnable() {
			
			@Override
			public void run() {
				showSyncProgressDialog();
				beginSyncAfterCompute();
			}
		};
		
		/**
		 * Also closes the backup reminder. In the foreground, a non-success call clears
		 * listStatus; a success keeps it for the handler's check, and a background call keeps it
		 * for replay. Counts are refreshed only in the foreground.
		 */
		public void dismissProgressDialog(int callState) {
			dismissBackRemindDialog();
			if (AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
				mSyncProgressDialog.dismiss();
			}
			if (!isActivityInBackground) {
				if (callState != CALL_STATE_SUCCESS) {
					listStatus.clear();
				}
			}
			if (!isActivityInBackground) {
				setLocalAndRemoteNum();
			}
		}
		
		/**
		 * Counts raw contacts that are not deleted and belong to the device account type, stores
		 * the count in itemNumOfLocal and posts it to mHandler. It runs on a worker thread.
		 */
		private int getLocalNo() {
			String[] projection = {"_id"};
			StringBuffer whereClause = new StringBuffer();
			whereClause.append("deleted").append("=").append("0")
					.append(" AND ").append("account_type").append("='").append("com.oppo.contacts.device").append("'");
			Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, whereClause.toString(), null, null);
			// A null cursor returns 0 without touching itemNumOfLocal or posting a message.
			if (cursor == null) {
				return 0;
			}
			try {
				itemNumOfLocal = cursor.getCount();
			} catch (Exception e) {
				Log.error(TAG, "Cannot get local amount: ", e);
			} finally {
				cursor.close();
			}
			Message message = new Message();
			message.what = MESSAGE_GET_LOCAL_NUM_FINISH;
			message.arg1 = itemNumOfLocal;
			mHandler.sendMessage(message);
			return itemNumOfLocal;
		}
		
		public void hideDialogById(Dialog d){
			if(d !=null &&d.isShowing()){
				d.dismiss();
			}
		}
		/**
		 * Returns true only in the foreground, after showDialog has run; callers configure the
		 * result dialog only on true.
		 */
		public boolean showSyncResultDialog(int statusCode) {
			boolean loadSuccess = false;
			if (!isActivityInBackground) {
				showSyncDialog(SHOW_RESULT_DIAOG);
				loadSuccess = true;			
			}
			return loadSuccess;
		}
		
		/**
		 * Runs off the UI thread: it refreshes the app's group map and clears the group dirty
		 * flag, then sends the held status again.
		 */
		private class UpdateThread extends Thread {
			
			private int status;
			
			public UpdateThread(int status) {
				this.status = status;
			}
			@Override
			public void run() {
				needPreventReRemoveDuplicate = true;
				Application ap = getApplication();
		        // The work and the re-send happen only when the Application is App.
		        if ((ap instanceof App)) {
		        	if (Log.isLoggable(Log.INFO)) {
		        		Log.debug(TAG, "UpdateThread  ");
		        	}
		        	App app = (App) ap;
		        	app.updateGroupMap();
		        	app.clearGroupDirtyFlag();

		    		// Both flags are cleared before the re-send, so the handler passes the status
		    		// to its switch instead of holding it again.
		    		needBlockMessage = false;
		    		needPreventReRemoveDuplicate = false;
		    		
		        	mRefreshCallback.refresh(status, 0, 0);
		        	
		        	if (Log.isLoggable(Log.INFO)) {
		        		Log.debug(TAG, "UpdateThread");
		        	}
		        }
			}
		}
		private class SyncAllButtonListener implements View.OnClickListener {
			/**
			 * Always treated as a backup, so isRestoreOperation is reset first.
			 */
			public void onClick(View v) {
				isRestoreOperation = false;
				if (Log.isLoggable(Log.INFO)) {
					Log.debug(TAG, "isRestoreOperation = " + itemNumOfLocal);
				}
				
				// A count of 0 reports no local data; -1 (not counted yet) goes on to the network
				// path.
				if (itemNumOfLocal == 0) {
					mRefreshCallback.refresh(Constants.STATUS_NO_LOCAL_DATA, 0, 0);
				} else {
					NetworkStatus ns = new NetworkStatus(HomeScreenActivity.this);
					TelephonyManager telManager = (TelephonyManager)HomeScreenActivity.this.getSystemService(getApplicationContext().TELEPHONY_SERVICE);
					telManager.getSubscriberId(); 
				    if (ns.isConnected()) {
				    	Log.debug(TAG, "ns.isConnected()1 = " + ns.isConnected());
				    	// prepareSync opens the dialog and starts the hold-back. The backup-time
				    	// result then reaches mSuccessHandler's else branch, which shows the
				    	// reminder or calls beginSyncAfterCompute.
				    	prepareSync();   
				    	mFetchLastBackupTimeHandler.fetchTotalAmout();
				    } else {
				    	Log.debug(TAG, "ns.isConnected()2 = " + ns.isConnected());
				    	displayManager.showMessage(HomeScreenActivity.this, localization.getLanguage("status_network_error"), 2000);
				    	return;
				    }
				    
				}
			}
		}
		
		
		/**
		 * Compares the server's last backup time with the local anchor's last time. For example,
		 * 1000 against 1000 with no contact changes reports success directly; since listStatus has
		 * no sending or receiving entries, the "no need to sync" reminder appears.
		 */
		private void beginSyncAfterCompute() {
		    SyncAnchor syncAnchor = mAppSyncSource.getSyncSource().getSyncAnchor();
		    long lastBackupTimeFromLocal = ((SyncMLAnchor)syncAnchor).getLast();
			if (Log.isLoggable(Log.INFO)) {
				Log.debug(TAG, "mSuccessHandler--time from server = --" + lastBackupTime + " time from config " + lastBackupTimeFromLocal);
			}

			// Same backup on both sides and no local changes: nothing to sync
			if (lastBackupTime == lastBackupTimeFromLocal) {
				if (Log.isLoggable(Log.INFO)) {
					Log.debug(TAG, "mSuccessHandler--ContactUtil.hasContactChange(this) = --" + ContactUtil.hasContactChange(this));
				}
				if (!ContactUtil.hasContactChange(this)) {
					if (Log.isLoggable(Log.INFO)) {
						Log.debug(TAG, "beginSyncAfterCompute  ");
					}
					mRefreshCallback.refresh(Constants.STATUS_SYNC_SUCCESS, 0, 0);
					return;
				} else {
					// Same time on both sides but with local changes: mode 202 is set before
					// syncing.
					mAppSyncSource.getConfig().setSyncMode(202);
				}
			} else {
				// Any difference between the two times sets mode 203.
				mAppSyncSource.getConfig().setSyncMode(203); 
			}
			// Every branch that reaches this line has set a mode on mAppSyncSource's config; the
			// controller starts the sync from there.
			startSync();
			
			
			}
				
		

}
