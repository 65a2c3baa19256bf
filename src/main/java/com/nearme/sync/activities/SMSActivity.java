/*
 * Entry screen for SMS backup and restore: it shows the local message count and the server's
 * message count, and opens ThreadSmsListActivity in backup, restore or data-management mode. Each
 * onResume counts local messages on a worker thread and posts the result to mHander. It also
 * checks the current backup and restore machine states and asks SMSInfoHandler for the remote
 * total. The remote result reaches SMSInfoSuccessHandler or SMSInfoFailedHandler, which switch
 * loadingBarRemote between normal and retry and show or hide remoteNum. smsInfoHandler is created
 * in onCreate, so it exists before onResume uses it.
 */
package com.nearme.sync.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.funambol.util.Log;
import com.nearme.sync.App;
import com.nearme.sync.R;
import com.nearme.sync.sms.handler.SMSInfoHandler;
import com.nearme.sync.sms.machine.SMSBackupMachine;
import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.nearme.sync.sms.manager.SMSQueryManager;
import com.nearme.sync.sms.model.RequestFailedEntity;
import com.nearme.sync.sms.model.SMSInfoEntity;
import com.nearme.sync.ui.LoadingBar;
import com.oppo.service.account.AccountAgent;

public class SMSActivity extends BaseActivity implements View.OnClickListener {

	private TextView tipsTxt;

	private LoadingBar loadingBarLocal;
	private LoadingBar loadingBarRemote;
	private LinearLayout btBackup;
	private LinearLayout btReduction;
	private TextView remoteNum;
	private SMSInfoHandler smsInfoHandler;
	/**
	 * The message.what used by the counting thread and matched in mHander; the count itself
	 * travels in arg1.
	 */
	public static final int MESSAGE_GET_LOCAL_NUM_FINISHED = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(Log.isLoggable(Log.DEBUG)){
			Log.debug("SMSActivity", "SMSActivity::onCreate");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sms);
		initView();
		initData();
	}

	/**
	 * This Handler is created with the activity on the main thread, so the count from the worker
	 * thread is applied to the view there.
	 */
	private Handler mHander = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_GET_LOCAL_NUM_FINISHED: {
				int num = msg.arg1;
				if(Log.isLoggable(Log.DEBUG)){
					Log.debug("SMSActivity", "SMSActivity::mHander---getLocalNum num = "+ num);
				}
				loadingBarLocal.setHintMessage(String.valueOf(num));
			}
			break;
			}
		}
	};
    
	private void getLocalNum() {
    	// The content query runs off the main thread, and its result is handed back only through a
    	// Message.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				SMSQueryManager smsQueryManager = new SMSQueryManager(
						SMSActivity.this);
				int num = smsQueryManager.getLocalSMSNumber();
				Message message = new Message();
				message.what = MESSAGE_GET_LOCAL_NUM_FINISHED;
				message.arg1 = num;
				mHander.sendMessage(message);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		if(Log.isLoggable(Log.DEBUG)){
			Log.debug("SMSActivity", "SMSActivity::onResume");
		}
		super.onResume();
		// finish() does not return from this method, so the loads below still start.
		if(!AccountAgent.isLogin(getApplicationContext())){
			finish();
		}
		getLocalNum();
		getBackupStatus();
		getReductionStatus();
		smsInfoHandler.fetchTotalAmout();
	}

	private void initView() {
		btBackup = (LinearLayout) this
				.findViewById(R.id.act_sms_bt_backup);
		btReduction = (LinearLayout) this
				.findViewById(R.id.act_sms_bt_reduction);
		btBackup.setOnClickListener(this);
		btReduction.setOnClickListener(this);
		loadingBarRemote = (LoadingBar) findViewById(R.id.loading_bar_remote);
		loadingBarRemote.setOnRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Brings back the count view that the failure handler hid, resets the bar and asks
				// for the remote total again.
				if(remoteNum.getVisibility() == View.GONE){
					remoteNum.setVisibility(View.VISIBLE);
				}
				loadingBarRemote.showNormal();
				smsInfoHandler.fetchTotalAmout();
			}
		});
		loadingBarLocal = (LoadingBar) findViewById(R.id.loading_bar_local);
		remoteNum = (TextView) findViewById(R.id.rmote_num);
		tipsTxt = (TextView) findViewById(R.id.tips_msg);
		tipsTxt.setText(R.string.tips_bar_message_manage_sms_data);
		tipsTxt.setOnClickListener(this);
	}

	private void initData() {
		smsInfoHandler = new SMSInfoHandler(this,SMSInfoSuccessHandler, SMSInfoFailedHandler);
	}
	
	private void getBackupStatus() {
		// Both null checks cover the cases where no backup machine exists yet or it has no current
		// state.
		if (SMSBackupMachine.getMyMachine() != null) {
			if (SMSBackupMachine.getMyMachine().getState() != null) {
				SMSBackupMachine.getMyMachine().getState()
						.getView();
			}
		}
	}

	private void getReductionStatus() {
		if (SMSRestoreMachine.getMyMachine() != null) {
			if (SMSRestoreMachine.getMyMachine().getState() != null) {
				SMSRestoreMachine.getMyMachine().getState()
						.getView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// All three buttons open the same activity and differ only in the "type" extra.
		Intent intent = new Intent();
		intent.setClass(this, ThreadSmsListActivity.class);
		switch (v.getId()) {
		case R.id.act_sms_bt_backup:
			intent.putExtra("type", BaseSmsOperationActivity.STATE_BAK);
			break;
		case R.id.act_sms_bt_reduction:
			intent.putExtra("type", BaseSmsOperationActivity.STATE_RCV);
			break;
		case R.id.tips_msg:
			// Data management needs the network; when networkStatus is null the check is skipped
			// and the screen opens.
			if(networkStatus != null && !networkStatus.isConnected()){
				Toast.makeText(this, localization.getLanguage("status_network_error"), Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("type", BaseSmsOperationActivity.STATE_MANAGE_DATA);
			break;
		}
		startActivity(intent);
	}

	private Handler SMSInfoSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			SMSInfoEntity smsInfoEntity = (SMSInfoEntity) msg.obj;
			// After an earlier failure the bar is in retry state, so it is switched back and the
			// count view restored before the number is shown.
			if(LoadingBar.STATE_RETRY == loadingBarRemote.getState()){
				if(remoteNum.getVisibility() == View.GONE){
					remoteNum.setVisibility(View.VISIBLE);
				}
				loadingBarRemote.showNormal();
			}
			loadingBarRemote.setHintMessage(String.valueOf(smsInfoEntity
					.getSmsNum()));
			if(Log.isLoggable(Log.DEBUG)){
				Log.debug("SMSActivity", "SMSActivity::SMSInfoSuccessHandler---smsInfoEntity.getSmsNum() = "+ smsInfoEntity.getSmsNum());
			}
		}
	};

	private Handler SMSInfoFailedHandler = new Handler() {
		public void handleMessage(Message msg) {
			RequestFailedEntity entity = (RequestFailedEntity) msg.obj;
			if(Log.isLoggable(Log.DEBUG)){
				Log.debug("SMSActivity", "SMSActivity::SMSInfoFailedHandler-----entity.getStatusCode() = "+ entity.getStatusCode());
			}
			// A 204 status is shown as a remote count of 0 and returns before the retry UI.
			if (entity.getStatusCode() == 204) {
				loadingBarRemote.setHintMessage(String.valueOf(0));
				return;
			}
			
			// A 401 status is passed to App for token timeout handling, and the code then still
			// falls through to show retry.
			if(entity.getStatusCode() == 401){
				App.processTokenTimeOut(SMSActivity.this);
			}
			
			loadingBarRemote.showRetry();
			if(remoteNum.getVisibility() == View.VISIBLE){
				remoteNum.setVisibility(View.GONE);
			}
		}
	};

}
