/*
 * Lists the messages of one SMS thread, read either from the phone or from the server depending on
 * the "type" extra. The thread comes in as the "ENTITY" parcelable. loadSmsData reads local
 * messages on a worker thread, or asks FetchNetSmsHandler for them by the thread's address. Both
 * paths end by posting to mHandler, which hides the spinner, shows the list and refreshes the
 * adapter. A failed server fetch shows a retry button, which runs loadSmsData again.
 */
package com.nearme.sync.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nearme.sync.App;
import com.nearme.sync.R;
import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.model.SmsDetialsListAdapter;
import com.nearme.sync.model.ThreadSmsEntity;
import com.nearme.sync.sms.handler.FetchNetSmsHandler;
import com.nearme.sync.sms.model.RequestFailedEntity;
import com.nearme.sync.sms.util.LocalSmsInfoHelper;
import com.nearme.sync.sms.util.SmsInfoHelper;
import com.oppo.service.account.AccountAgent;

import java.util.ArrayList;
import java.util.List;

public class SmsThreadDetialsActivity extends BaseActivity {

	private ListView list;
	private SmsDetialsListAdapter adapter;
	/**
	 * The adapter holds this same list, so rows appended here appear after notifyDataSetChanged.
	 */
	private List<DetialsSmsEntity> contents = new ArrayList<DetialsSmsEntity>();
	private ThreadSmsEntity entity;
	private FetchNetSmsHandler mFetchNetSmsHandler;
	/**
	 * Value of the "type" extra, or -1 when absent; any value other than STATE_BAK takes the
	 * server path.
	 */
	private int state;

	private ProgressBar progress;
	private TextView btnRetry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sms_select_list);
		initViews();
		initData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.thread_list);
		list.setSelector(R.color.transparent);
		list.setDivider(null);
		progress = (ProgressBar) this.findViewById(R.id.progress);
		btnRetry = (TextView) this.findViewById(R.id.retry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnRetry.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				loadSmsData();
			}
		});
	}

	private void initData() {
		adapter = new SmsDetialsListAdapter(this, contents);
		list.setAdapter(adapter);
		mFetchNetSmsHandler = new FetchNetSmsHandler(this,
				mSuccessHandler, mFailedHandler);
		Intent intent = getIntent();
		if (intent != null) {
			entity = (ThreadSmsEntity) intent.getParcelableExtra("ENTITY");
			state = intent.getIntExtra("type", -1);
			// The title comes from the thread's contact name, so a "ENTITY" extra is expected
			// whenever an intent is present.
			this.setTitleText(entity.getContactName());
			loadSmsData();
		}
	}

	private void loadSmsData() {
		// State 0 reads the thread from the local SMS store, otherwise from the server
		if (state == BaseSmsOperationActivity.STATE_BAK) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					SmsInfoHelper mSmsInfoHelper = new LocalSmsInfoHelper(
							SmsThreadDetialsActivity.this);
					String param = String
							.valueOf(SmsThreadDetialsActivity.this.entity
									.getThreadId());
					// The worker appends the thread's messages here, and the list only refreshes
					// when mHandler runs on the main thread.
					SmsThreadDetialsActivity.this.contents
							.addAll(mSmsInfoHelper.getThreadDetials(param));

					Message message = mHandler.obtainMessage();
					mHandler.sendMessage(message);
				}
			}).start();
		} else {
			// The server lookup uses the thread's address rather than its thread id.
			mFetchNetSmsHandler.fetchNetSmsDetials(entity.getAddress());
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<DetialsSmsEntity> lists = (List<DetialsSmsEntity>) msg.obj;
			// A null or empty result adds nothing but still reaches mHandler, so the spinner is
			// hidden and the list is shown even when it has no rows.
			if (lists != null && lists.size() != 0) {
				contents.addAll(lists);
			}
			Message message = mHandler.obtainMessage();
			mHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mFailedHandler = new Handler() {
		public void handleMessage(Message msg) {

			RequestFailedEntity entity = (RequestFailedEntity) msg.obj;
			// A 401 status is passed to App for token timeout handling, and the retry button is
			// shown either way.
			if (entity.getStatusCode() == 401) {
				App.processTokenTimeOut(SmsThreadDetialsActivity.this);
			}
			btnRetry.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen once the account is no longer logged in.
		if (!AccountAgent.isLogin(getApplicationContext())) {
			finish();
		}
	}

}
