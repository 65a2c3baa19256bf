/*
 * Shows up to five cloud backup records of contacts and lets the user open one of them. onCreate
 * builds the views and then starts a fetch. The result arrives as a Message on either the success
 * or the failure Handler. Success fills the fixed rows; failure shows a toast or a retry link that
 * starts the fetch again. Each filled row gets a listener that opens CloudContactsActivity with
 * the record id and its count, but only while the network is up. The screen closes itself on
 * resume if the account is no longer logged in.
 */
package com.nearme.sync.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.funambol.platform.NetworkStatus;
import com.funambol.util.Log;
import com.nearme.sync.R;
import com.nearme.sync.common.handler.FetchBackupHistoryHandler;
import com.nearme.sync.common.model.BackupHistoryListEntity;
import com.nearme.sync.common.model.RequestFailedEntity;
import com.oppo.service.account.AccountAgent;
import com.oppo.util.OppoThailandCalendarUtil;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Backup history activity
 * 
 */
public class BackupHistoryActivity extends BaseActivity {

    /**
     * Log tag.
     */
    private static final String TAG_LOG = "BackupHistoryActivity";
    /**
     * Intent extra key for the number of local contacts shown in the header; when the extra is
     * missing the header shows 0.
     */
    public static final String TAG_LOCAL_NUM = "local_number";

    /**
     * Runs the backup history request and reports back through mSuccessHandler or mFailedHandler;
     * created in initData and reused by the retry link.
     */
    private FetchBackupHistoryHandler mFetchBackupHistoryHandler;
    private FrameLayout contents;
    private TextView btnRetry;
    private ProgressBar progress;
    /**
     * The five fixed rows item1 to item5, in display order; history item i is written into row i.
     */
    private ArrayList<RelativeLayout> records;
    private TextView localNumInfo;
    /**
     * Set in initData before the first fetch starts, so it is ready when the success handler reads
     * strings.
     */
    private Resources mResources;

    /**
     * Created on the main thread while the activity is built, so messages run on the UI thread
     * where the views may be touched. msg.obj must be a BackupHistoryListEntity.
     */
    private Handler mSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress.setVisibility(View.GONE);
            contents.setVisibility(View.VISIBLE);
            BackupHistoryListEntity backupHistoryListEntity = (BackupHistoryListEntity) msg.obj;
            ArrayList<BackupHistoryListEntity.BackupHistoryItem> lists = backupHistoryListEntity.getHistoryList();
            for (int i = 0; i < lists.size(); i++) {
                BackupHistoryListEntity.BackupHistoryItem item = lists.get(i);
                // Only rows with a matching item are shown and filled; with three records, rows
                // four and five are left as the layout set them.
                records.get(i).setVisibility(View.VISIBLE);
                // date
                TextView time = (TextView) records.get(i).findViewById(R.id.date);
                time.setText(mResources.getString(R.string.history_item_date) +
                        transform(item.getTime()));
                // net num
                TextView total = (TextView) records.get(i).findViewById(R.id.number);
                total.setText(mResources.getString(
                        R.string.history_page__item_net_size, item.getTotal()));
                // mobile
                TextView mobile = (TextView) records.get(i).findViewById(R.id.mobile);
                // A number given as the text "null" or as an empty string shows the unknown-number
                // label instead.
                if (item.getMobile().equals("null") || item.getMobile().equals("")) {
                    mobile.setText(mResources.getString(R.string.mobile_unknow));
                } else {
                    mobile.setText(item.getMobile());
                }
                // view button
                Button button = (Button) records.get(i).findViewById(R.id.btn_view);
                // The listener captures this item's id and total, so each row's button opens its
                // own record.
                RestoreButtonListener listener = new RestoreButtonListener(item.getRecordId(),
                        item.getTotal());
                button.setOnClickListener(listener);
            }
        }
    };

    /**
     * msg.obj must be a RequestFailedEntity. A 204 status is treated as having no records: only a
     * toast is shown and the retry link stays hidden. Any other status offers a retry.
     */
    private Handler mFailedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress.setVisibility(View.GONE);
            RequestFailedEntity mRequestFailedEntity = (RequestFailedEntity) msg.obj;
            if (HttpURLConnection.HTTP_NO_CONTENT == mRequestFailedEntity.getStatusCode()) {
                Toast.makeText(BackupHistoryActivity.this, R.string.get_info_failed_no_record,
                        Toast.LENGTH_SHORT).show();
            } else {
                btnRetry.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "BackupHistoryActivity::onCreate");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_backup_history);
        // initView must run before initData, because the fetch started there ends in handlers that
        // use progress, contents, btnRetry and records.
        initView();
        initData();
        isInBackgroud();
    }

    /**
     * Init view.
     */
    private void initView() {
        contents = (FrameLayout) findViewById(R.id.contents);
        progress = (ProgressBar) findViewById(R.id.progress);
        records = new ArrayList<RelativeLayout>();
        localNumInfo = (TextView) findViewById(R.id.local_num);
        btnRetry = (TextView) findViewById(R.id.retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the link and shows the spinner again so the screen matches a fresh
                // request; whichever handler answers hides the spinner.
                btnRetry.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                mFetchBackupHistoryHandler.fetchBackupHistory();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            localNumInfo.setText(getResources().getString(R.string.history_page_local_data_num,
                    intent.getIntExtra(TAG_LOCAL_NUM, 0)));
        }
        records.add((RelativeLayout) findViewById(R.id.item1));
        records.add((RelativeLayout) findViewById(R.id.item2));
        records.add((RelativeLayout) findViewById(R.id.item3));
        records.add((RelativeLayout) findViewById(R.id.item4));
        records.add((RelativeLayout) findViewById(R.id.item5));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever it comes to the front without a logged-in account, including
        // on return from CloudContactsActivity.
        if (!AccountAgent.isLogin(getApplicationContext())) {
            finish();
        }
    }

    /**
     * Init data
     */
    private void initData() {
        mResources = getResources();
        mFetchBackupHistoryHandler = new FetchBackupHistoryHandler(this, mSuccessHandler,
                mFailedHandler);
        mFetchBackupHistoryHandler.fetchBackupHistory();
    }

    /**
     * Turns a server timestamp into the device's date and time formats. The input must match
     * yyyy-MM-dd HH:mm:ss and is read as UTC, so it is shown shifted into the device time zone.
     * For example, 08:30:00 UTC appears as 09:30 on a device at UTC+1 using a 24-hour format. On a
     * parse failure the stack trace is printed and an empty string is returned, so the row shows
     * only its label.
     */
    private String transform(String dateStr) {
        String result = "";
        DateFormat dateFormat = OppoThailandCalendarUtil.OppoAndroidDateFormat.getDateFormat(this);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = formatter.parse(dateStr);
            result = dateFormat.format(date) + " " + timeFormat.format(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Per-row click handler holding one record's id and item count.
     */
    class RestoreButtonListener implements View.OnClickListener {

        private String recordId;
        private int totalNum;

        RestoreButtonListener(String recordId, int totalNum) {
            this.recordId = recordId;
            this.totalNum = totalNum;
        }

        @Override
        public void onClick(View v) {
            // Connectivity is checked at click time; with no network only a toast is shown and
            // nothing is started.
            NetworkStatus ns = new NetworkStatus(BackupHistoryActivity.this);
            if (ns.isConnected()) {
                Intent intent = new Intent();
                intent.setClass(BackupHistoryActivity.this, CloudContactsActivity.class);
                // The record id goes under "id" and its total under "num" for the started screen.
                intent.putExtra("id", recordId);
                intent.putExtra("num", totalNum);
                BackupHistoryActivity.this.startActivity(intent);
            } else {
                Toast.makeText(BackupHistoryActivity.this, R.string.status_network_error, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
