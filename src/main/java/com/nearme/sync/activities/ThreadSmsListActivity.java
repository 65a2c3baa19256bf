/*
 * Lists SMS conversations page by page so the user can pick which to back up, restore or delete;
 * the mode comes from the intent's "type" extra. Backup mode reads pages from LocalSmsInfoHelper
 * on a worker thread, and the other modes ask FetchNetSmsHandler. Results arrive on
 * mSuccessHandler or mFailedHandler on the main thread, which append to listContents and copy it
 * into listContentsData, the list the adapter draws. The action-bar select-all box and per-item
 * callbacks keep checked, selectedCount and totalCount in step, and while checked is true each
 * operation passes null to act on everything. Backup and restore run on worker threads, and the
 * two dialog handlers turn status codes into dialogs; onResume replays the last one.
 */
package com.nearme.sync.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.funambol.util.Log;
import com.nearme.sync.App;
import com.nearme.sync.R;
import com.nearme.sync.model.ThreadSmsEntity;
import com.nearme.sync.model.ThreadSmsListAdapter;
import com.nearme.sync.sms.handler.DeleteSmsHandler;
import com.nearme.sync.sms.handler.FetchNetSmsHandler;
import com.nearme.sync.sms.machine.SMSBackupMachine;
import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.nearme.sync.sms.model.RequestFailedEntity;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.model.SMSThreadQueryResult;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.util.LocalSmsInfoHelper;
import com.nearme.sync.sms.util.NetSmsInfoHelper;
import com.nearme.sync.sms.util.SmsInfoHelper;
import com.nearme.sync.ui.ShowSyncResultDialog;
import com.nearme.sync.ui.SyncProgressDialog;
import com.nearme.sync.util.AndroidUtils;
import com.nearme.sync.util.Constants;
import com.nearme.sync.util.InstrumentUtil;
import com.priravel.service.sdk.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to scrolling so that nearing the end of the list loads the next page.
 */
public class ThreadSmsListActivity extends BaseSmsOperationActivity implements
        AbsListView.OnScrollListener {

    private TextView txtNoData;
    private ListView threadList;
    private View footView;
    private TextView btnRetry;
    private ProgressBar progress;
    /**
     * Every entry loaded so far, in load order; its size is the offset sent with the next page
     * request, and the operations read selection state from it.
     */
    private List<ThreadSmsEntity> listContents = new ArrayList<ThreadSmsEntity>();
    /**
     * Entities picked for a partial delete, kept until the reply so a success can remove exactly
     * these from listContents; both delete outcomes clear it.
     */
    private List<ThreadSmsEntity> deleteList = new ArrayList<ThreadSmsEntity>();
    private ThreadSmsListAdapter adapter;

    /**
     * Guards against overlapping page loads: set when a load starts, cleared when the list is
     * refreshed or a load fails.
     */
    private boolean isLoading;
    /**
     * Set once a page comes back empty (local) or with code 204 (network); after that, scrolling
     * and partial deletes stop requesting pages.
     */
    private boolean isLast;
    /**
     * The list object the adapter holds; it is cleared and refilled from listContents on the main
     * thread before each notifyDataSetChanged, so the adapter never sees the list while a worker
     * is changing it.
     */
    private List<ThreadSmsEntity> listContentsData = new ArrayList<ThreadSmsEntity>();
    /**
     * True until the first refresh, which reads the total count and sets up the title, select-all
     * box and empty view once.
     */
    private boolean isFirstPage;
    private Button btnSubmit;
    private FetchNetSmsHandler mFetchNetSmsHandler;
    private DeleteSmsHandler mDeleteSmsHandler;
    private Resources mResources;

    private SmsInfoHelper mSmsInfoHelper;

    /**
     * Values of Message.what for mSuccessHandler and mFailedHandler; ADD_LIST appends a local page
     * and REFRESH_LIST copies listContents to the adapter.
     */
    public static final int MESSAGE_REFRESH_LIST = 0;
    public static final int MESSAGE_GET_LIST_SUCCESS = 1;
    public static final int MESSAGE_GET_LIST_FAILED = 2;
    public static final int MESSAGE_DELETE_SUCCESS = 3;
    public static final int MESSAGE_DELETE_FAILED = 4;
    public static final int MESSAGE_ADD_LIST = 5;

    /**
     * Static so that SelectAllActionProvider, which has no reference to the activity, can return
     * the view inflated in initViews.
     */
    private static View actionBarParent;
    private CheckBox selectAll;
    /**
     * True while select-all is on; backup, restore and delete then pass null rather than a list,
     * covering threads that are not loaded yet.
     */
    private boolean checked;
    private boolean checkedChangeByItem = false; // if click item and then set
                                                 // selectAll state
    private int totalCount;
    private int selectedCount;
    /**
     * Set after a delete-all succeeds; it stops further page loads in onScroll and makes late list
     * pages be ignored.
     */
    private boolean allDeleted = false;
    /**
     * Messages queued to the two dialog handlers in onResume.
     */
    private Message msg;
    private Message msgRecovery;
    /**
     * Places the select-all checkbox in the action bar by returning actionBarParent; if no
     * instance has run initViews yet, the action view is null.
     */
    public static class SelectAllActionProvider extends ActionProvider {

        public SelectAllActionProvider(Context context) {
            super(context);
        }

        @Override
        public View onCreateActionView() {
            return actionBarParent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sms_select_list);
        Intent intent = getIntent();
        if (intent != null) {
            state = intent.getIntExtra("type", -1);
        }
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_actionbar_settings_action_provider, menu);
        return true;
    }

    private void initViews() {
        // Starts in select-all mode; initData turns it off again for delete mode.
        checked = true;
        progress = (ProgressBar) findViewById(R.id.progress);
        setTitleText(getResources().getString(R.string.list_header_remind, "--", "--"));
        threadList = (ListView) findViewById(R.id.thread_list);
        // On older Android versions a footer must be added before setAdapter or the list cannot
        // take one later; initData removes it just after setAdapter, and loadSmsData adds it back
        // for each load.
        footView = LayoutInflater.from(this).inflate(R.layout.progress_bar,
                null);
        threadList.addFooterView(footView);

        btnRetry = (TextView) findViewById(R.id.retry);
        // Shown only after a failed first page; it hides itself and requests the page again from
        // the current offset.
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnRetry.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                loadSmsData();
            }
        });
        txtNoData = (TextView) findViewById(R.id.no_data);

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setVisibility(View.VISIBLE);
        int[] strings = {
                R.string.submit_button_backup, R.string.submit_button_recovery,
                R.string.submit_button_delete
        };
        // state indexes this array directly, so it must be 0, 1 or 2, matching the backup,
        // recovery and delete labels in that order.
        btnSubmit.setText(strings[super.state]);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejects a submit with nothing selected before checking the network, so the user
                // sees the selection message first.
                if (selectedCount == 0) {
                    Toast.makeText(
                            ThreadSmsListActivity.this,
                            mResources.getString(R.string.submit_button_no_item),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (networkStatus != null && !networkStatus.isConnected()) {
                    Toast.makeText(ThreadSmsListActivity.this,
                            localization.getLanguage("status_network_error"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A state outside these three cases does nothing.
                switch (state) {
                    case STATE_BAK: // backup
                        doBackUp();
                        break;
                    case STATE_RCV: // recovery
                        doRecovery();
                        break;
                    case STATE_MANAGE_DATA: // delete
                        doDelete();
                        break;
                }
            }
        });
        actionBarParent = LayoutInflater.from(this).inflate(R.layout.action_bar_select_all_action_provider,
                null);
        // Checked before the listener is attached, so no callback fires here; it stays disabled
        // until the first refresh finds threads.
        selectAll = (CheckBox) actionBarParent.findViewById(R.id.check_box);
        selectAll.setChecked(true);
        selectAll.setEnabled(false);
        selectAll
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // When a single item was unchecked, the item callback sets
                        // checkedChangeByItem just before unchecking this box; skipping the branch
                        // then keeps the other items selected, and the flag is reset for the next
                        // real click.
                        if (!checkedChangeByItem) {
                            adapter.changeSelectState(isChecked);
                            checked = isChecked;
                            if (isChecked) {
                                // Going to all counts every thread, loaded or not; for example, a
                                // total of 120 with 20 loaded gives 120 selected.
                                selectedCount = totalCount;
                            } else {
                                selectedCount = 0;
                            }
                            setTitleText(getResources().getString(R.string.list_header_remind,
                                    totalCount, selectedCount));
                        } else {
                            checkedChangeByItem = false;
                        }
                    }
                });
    }

    private void initData() {
        mResources = getResources();
        isFirstPage = true;
        isLast = false;
        // Sets the session id to an empty string before the first page request is made.
        URLProvider.setSessionId("");
        switch (state) {
            case STATE_BAK: // backup reads local messages
                mSmsInfoHelper = new LocalSmsInfoHelper(this);
                break;
            case STATE_RCV: // recovery and delete read backed-up messages
            case STATE_MANAGE_DATA:
                mSmsInfoHelper = new NetSmsInfoHelper(this);
                break;
        }
        // listContents is still empty here, so the adapter starts with no rows.
        listContentsData.clear();
        listContentsData.addAll(listContents);
        adapter = new ThreadSmsListAdapter(this, listContentsData,
                new ThreadSmsListAdapter.OnItemSelectStateListener() {

                    @Override
                    public void onItemSelectStateChange(boolean ischecked) {
                        if (ischecked) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        // Reaching the total by hand turns select-all on; the box listener then
                        // runs with checkedChangeByItem false and sets selectedCount to totalCount
                        // again.
                        if (!checked && selectedCount == totalCount) {
                            checked = true;
                            selectAll.setChecked(true);
                        } else if (checked && selectedCount != totalCount) {
                            checked = false;
                            checkedChangeByItem = true;
                            selectAll.setChecked(false);
                            selectedCount = listContents.size() - 1;
                        }
                        setTitleText(getResources().getString(R.string.list_header_remind, totalCount, selectedCount));
                        // Builds a string with one character per loaded entry, "1" if selected and
                        // "0" if not, for the debug log only.
                        String selection = new String();
                        for (ThreadSmsEntity record : listContents) {
                            if (record.getChecked()) {
                                selection += "1";
                            } else {
                                selection += "0";
                            }
                        }
                        Log.debug("SAMPLEUSER TEST", "ffffffffff state = " + selection);
                    }
                });
        threadList.setAdapter(adapter);
        // The adapter is already set, so the footer can be taken off now and added again by each
        // load.
        threadList.removeFooterView(footView);
        threadList.setOnScrollListener(this);
        threadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                // Positions at or past the data size belong to the footer.
                if (pos >= listContentsData.size()) {
                    return; // the loading footer
                }
                Intent intent = new Intent();
                intent.setClass(ThreadSmsListActivity.this,
                        SmsThreadDetialsActivity.class);
                // The cast needs ThreadSmsEntity to implement Parcelable; the detail screen gets
                // the mode too.
                intent.putExtra("ENTITY", (Parcelable) listContentsData.get(pos));
                intent.putExtra("type", state);
                startActivity(intent);
            }
        });
        isLoading = false;
        // Both helpers are given the same pair of handlers; their list and delete cases read
        // SMSThreadQueryResult and RequestFailedEntity objects.
        mFetchNetSmsHandler = new FetchNetSmsHandler(this, mSuccessHandler,
                mFailedHandler);
        mDeleteSmsHandler = new DeleteSmsHandler(this, mSuccessHandler, mFailedHandler);
        // Delete mode starts with nothing selected; unchecking here runs the box listener, which
        // clears the adapter's selection and sets selectedCount to 0.
        if (STATE_MANAGE_DATA == state) {
            checked = false;
            selectAll.setChecked(false);
        }
        loadSmsData();
    }

    @Override
    public void clearSelectFlag() {
        if (selectAll.isChecked()) {
            selectAll.setChecked(false);
        } else {
            adapter.clearSelectState();
        }
        selectedCount = 0;
        setTitleText(getResources().getString(R.string.list_header_remind,
                totalCount, selectedCount));
    }

    /**
     * Backs up all threads, or only the selected ones, on a worker thread.
     */
    private void doBackUp() {
        // Shows the progress dialog, then prepares and runs SMSBackupMachine on a new thread, so
        // the UI thread is free while it runs.
        Log.debug("ThreadSmsListActivity", "ThreadSmsListActivity::doBackUp()---run");
        mSyncProgressDialog.show();
        mSyncProgressDialog.setDialogType(SyncProgressDialog.DIALOG_TYPE_BACKUP);
        BackupThread = new Thread() {

            @Override
            public void run() {
                try {

                    // Records the backup start through DBHelper before the machine is set up.
                    DBHelper.writeStartByAppState(getContentResolver(),
                            "com.nearme.sync.sms.OCLOUDSERVICE", DBHelper.TYPE_BACKUP);
                    gc.getConfiguration()
                            .setSMSStatus(true);
                    // The machine gets its status handler, a cleared start flag and the force-stop
                    // handler before excute, so every status it posts reaches this screen.
                    SMSBackupMachine.getMyHandler(ThreadSmsListActivity.this, SMSBackupHandler);
                    SMSBackupMachine.setStartFlag(false);
                    SMSBackupMachine.setForceStopHandler(ForceStopHandler);
                    // Gives this worker thread a Looper, so code that runs on it can create
                    // Handlers.
                    Looper.prepare();
                    if (checked) {
                        SMSBackupMachine.getMyMachine().excute(null);
                    } else {
                        // A partial backup names threads by thread id, taken only from loaded
                        // entries that are checked.
                        List<String> addressList = new ArrayList<String>();
                        for (ThreadSmsEntity item : listContents) {
                            if (item.getChecked()) {
                                addressList.add(String.valueOf(item.getThreadId()));
                            }
                        }
                        SMSBackupMachine.getMyMachine().excute(addressList);
                    }
                    Log.debug("duffy", "doBackUp");
                } catch (Exception ex) {
                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.debug("ThreadSmsListActivity", "ThreadSmsListActivity::doBackUp()---exception");
                        ex.printStackTrace();
                    }
                    // Any failure is sent to the backup handler as an SMSResultEntity with
                    // STATUS_EXCEPTION, so the UI can close the progress dialog and report it.
                    SMSResultEntity smsEntity = new SMSResultEntity();
                    smsEntity.setStatusCode(Constants.STATUS_EXCEPTION);
                    Message message = new Message();
                    message.obj = smsEntity;
                    SMSBackupHandler.sendMessage(message);
                }
                super.run();
            }
        };
        BackupThread.setName("BackupThread");
        BackupThread.start();
    }

    /**
     * Restores all threads, or only the selected addresses, on a worker thread.
     */
    private void doRecovery() {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("SMSActivity",
                    "SMSActivity::doRecovery()");
        }
        // Follows the same steps as doBackUp but drives SMSRestoreMachine and reports to
        // SMSRecoveryHandler.
        mSyncProgressDialog.show();
        mSyncProgressDialog.setDialogType(SyncProgressDialog.DIALOG_TYPE_RECOVERY);
        RecoveryThread = new Thread() {

            @Override
            public void run() {
                try {

                    DBHelper.writeStartByAppState(getContentResolver(),
                            "com.nearme.sync.sms.OCLOUDSERVICE", DBHelper.TYPE_RECOVERY);
                    gc.getConfiguration().setSMSStatus(true);
                    SMSRestoreMachine.getMyHandler(ThreadSmsListActivity.this, SMSRecoveryHandler);
                    SMSRestoreMachine.setStartFlag(false);
                    SMSRestoreMachine.setForceStopHandler(ForceStopHandler);
                    Looper.prepare();
                    if (checked) {
                        SMSRestoreMachine.getMyMachine().excute(null);
                    } else {
                        // A partial restore names conversations by address, not by thread id; each
                        // address is added twice, as it is and with "+86" in front.
                        List<String> addressList = new ArrayList<String>();
                        for (ThreadSmsEntity item : listContents) {
                            if (item.getChecked()) {
                                String address = item.getAddress();
                                addressList.add(address);
                                addressList.add("+86" + address);
                            }
                        }
                        SMSRestoreMachine.getMyMachine().excute(addressList);
                    }
                } catch (Exception ex) {
                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.debug("ThreadSmsListActivity", "ThreadSmsListActivity::doRecovery()---exception");
                        ex.printStackTrace();
                    }
                    SMSResultEntity smsEntity = new SMSResultEntity();
                    smsEntity.setStatusCode(Constants.STATUS_EXCEPTION);
                    Message message = new Message();
                    message.obj = smsEntity;
                    SMSRecoveryHandler.sendMessage(message);
                }
                super.run();
            }
        };
        RecoveryThread.start();
    }

    /**
     * Deletes all threads, or only the selected ones.
     */
    private void doDelete() {
        // Unlike backup and restore, delete runs through DeleteSmsHandler with only the progress
        // bar shown; its reply comes back as MESSAGE_DELETE_SUCCESS or MESSAGE_DELETE_FAILED.
        progress.setVisibility(View.VISIBLE);
        if (checked) {
            mDeleteSmsHandler.delectSelectedItems(null);
        } else {
            List<String> addressList = new ArrayList<String>();
            // Checked entries are also copied into deleteList so that a success can remove them
            // from listContents.
            for (ThreadSmsEntity item : listContents) {
                if (item.getChecked()) {
                    addressList.add(String.valueOf(item.getAddress()));
                    deleteList.add(item);
                    checkedChangeByItem = false;
                }
            }
            mDeleteSmsHandler.delectSelectedItems(addressList);
        }
    }

    private void loadSmsData() {
        // Marks a load in progress and shows the footer spinner; the refresh or failure handler
        // clears both.
        isLoading = true;
        threadList.addFooterView(footView);
        // Local pages are read on a plain worker thread; remote pages go through
        // FetchNetSmsHandler, which reports on the handlers.
        if (state == STATE_BAK) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The offset is the count already loaded; for example, after 40 entries the
                    // next page starts at 40.
                    List<ThreadSmsEntity> list = mSmsInfoHelper
                            .getSmsContentsByPage(listContents.size(), checked);
                    // A page is posted as ADD_LIST before REFRESH_LIST on the same handler, so it
                    // is appended before the adapter copy is taken; an empty page marks the end.
                    if (list.size() != 0) {
                        Message msg = mSuccessHandler.obtainMessage();
                        msg.what = MESSAGE_ADD_LIST;
                        msg.obj = list;
                        mSuccessHandler.sendMessage(msg);
                    } else {
                        isLast = true;
                    }
                    // REFRESH_LIST is sent even for an empty page, so the footer and loading flag
                    // are always cleared.
                    Message message = mSuccessHandler.obtainMessage();
                    message.what = MESSAGE_REFRESH_LIST;
                    mSuccessHandler.sendMessage(message);
                }
            }).start();
        } else {
            mFetchNetSmsHandler.fetchNetSmsList(listContents.size(), checked);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (!isLoading
                && totalItemCount - 18 <= firstVisibleItem + visibleItemCount
                && totalItemCount > 0 && !isLast && !allDeleted) {
            loadSmsData();
        }
    }

    /**
     * Created while the activity is built, so it is bound to the main Looper, and every list and
     * view change below runs on the UI thread.
     */
    private Handler mSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GET_LIST_SUCCESS:
                    // Pages that arrive after a delete-all are dropped, so the list stays empty.
                    if (!allDeleted) {
                        SMSThreadQueryResult result = (SMSThreadQueryResult) msg.obj;
                        List<ThreadSmsEntity> lists = result.getSmsList();
                        // Only the first remote page's total is stored; REFRESH_LIST then reads it
                        // back through getTotalNum.
                        if (isFirstPage) {
                            // total count
                            mSmsInfoHelper.setTotalNum(result.getTotal());
                        }

                        // Appends to the master list, then queues REFRESH_LIST to copy it into the
                        // adapter's list.
                        listContents.addAll(lists);
                        Message message = obtainMessage();
                        message.what = MESSAGE_REFRESH_LIST;
                        sendMessage(message);
                    }
                    Log.debug("duffy", "MESSAGE_GET_LIST_SUCCESS");
                    break;
                case MESSAGE_REFRESH_LIST:
                    // First-refresh setup: delete mode starts at 0 selected and the other modes at
                    // the full total; for example, a total of 57 in backup mode shows 57 of 57.
                    if (isFirstPage) {
                        totalCount = mSmsInfoHelper.getTotalNum();
                        if (STATE_MANAGE_DATA == state) {
                            selectedCount = 0;
                        } else {
                            selectedCount = totalCount;
                        }
                        // total count is 0
                        if (totalCount == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                            txtNoData.setText(R.string.no_local_message);
                            selectAll.setChecked(false);
                            btnSubmit.setEnabled(false);
                        } else {
                            selectAll.setEnabled(true);
                        }
                        setTitleText(getResources().getString(R.string.list_header_remind,
                                totalCount, selectedCount));
                        isFirstPage = false;
                    }
                    // Every refresh hides the footer and progress bar and ends the loading state,
                    // so scrolling can request the next page.
                    threadList.removeFooterView(footView);
                    listContentsData.clear();
                    listContentsData.addAll(listContents);
                    adapter.notifyDataSetChanged();
                    isLoading = false;
                    progress.setVisibility(View.GONE);
                    threadList.setVisibility(View.VISIBLE);
                    Log.debug("duffy", "MESSAGE_REFRESH_LIST");
                    break;
                case MESSAGE_DELETE_SUCCESS:
                    // Nothing stays selected after a delete; a delete-all resets the whole screen
                    // and sets allDeleted, which stops any more paging.
                    selectedCount = 0;
                    if (checked) {
                        totalCount = 0;
                        listContents.clear();
                        threadList.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                        selectAll.setChecked(false);
                        selectAll.setEnabled(false);
                        btnSubmit.setEnabled(false);
                        allDeleted = true;
                    } else {
                        // A partial delete lowers the total by the deleted count; for example, 50
                        // minus 3 leaves 47.
                        totalCount = totalCount - deleteList.size();
                        listContents.removeAll(deleteList);
                        int firstVisibleItem = threadList
                                .getFirstVisiblePosition();
                        int lastVisibleItem = threadList
                                .getLastVisiblePosition();
                        if (Log.isLoggable(Log.DEBUG)) {
                            Log.debug("ThreadSmsListActivity",
                                    "ThreadSmsListActivity::mSuccessHandler---firstVisibleItem = "
                                            + firstVisibleItem);
                            Log.debug("ThreadSmsListActivity",
                                    "ThreadSmsListActivity::mSuccessHandler---lastVisibleItem = "
                                            + lastVisibleItem);
                            Log.debug("ThreadSmsListActivity",
                                    "ThreadSmsListActivity::mSuccessHandler---listContents.size() = "
                                            + listContents.size());
                        }
                        // If too few entries remain to reach past the last visible row, the next
                        // page is loaded; for example, 30 entries minus 12 deleted leaves 18, and
                        // 17 <= 20 for a last visible position of 20.
                        if (listContents.size() - 1 <= lastVisibleItem
                                && !isLast) {
                            loadSmsData();
                        }
                    }
                    deleteList.clear();
                    listContentsData.clear();
                    listContentsData.addAll(listContents);
                    adapter.notifyDataSetChanged();
                    setTitleText(getResources().getString(R.string.list_header_remind,
                            totalCount, selectedCount));
                    progress.setVisibility(View.GONE);
                    // The delete helper puts the count of deleted items in arg1 for the toast.
                    int deletedCount = msg.arg1;
                    Toast.makeText(
                            ThreadSmsListActivity.this,
                            mResources
                                    .getString(R.string.delete_success, deletedCount),
                            Toast.LENGTH_SHORT).show();
                    Log.debug("duffy", "MESSAGE_DELETE_SUCCESS");
                    break;
                case MESSAGE_ADD_LIST:
                    // Only appends; the REFRESH_LIST that follows updates the adapter.
                    List<ThreadSmsEntity> list = (List<ThreadSmsEntity>) msg.obj;
                    if (list != null) {
                        listContents.addAll(list);
                    }
                    break;
            }
        }
    };
    /**
     * Also bound to the main Looper; it handles list-load and delete failures sent by the helper
     * classes.
     */
    private Handler mFailedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GET_LIST_FAILED:
                    RequestFailedEntity entity = (RequestFailedEntity) msg.obj;
                    // Code 204 ends paging; on the first page it shows an empty screen with 0 of 0
                    // and disables the controls.
                    if (204 == entity.getStatusCode()) {
                        isLast = true;
                        if (isFirstPage) {
                            setTitleText(getResources().getString(R.string.list_header_remind, 0, 0));
                            txtNoData.setVisibility(View.VISIBLE);
                            selectAll.setChecked(false);
                            selectAll.setEnabled(false);
                            btnSubmit.setEnabled(false);
                        }
                    } else if (408 == entity.getStatusCode()) {
                        listContents.clear();
                        loadSmsData();
                    } else {
                        // Other codes allow a retry from the first page only; code 401 also hands
                        // the token timeout to App.
                        if (401 == entity.getStatusCode()) {
                            App.processTokenTimeOut(ThreadSmsListActivity.this);
                        }
                        if (isFirstPage) {
                            btnRetry.setVisibility(View.VISIBLE);
                        }
                    }
                    // All failure paths hide the footer and progress and clear isLoading, so
                    // scrolling can try again.
                    threadList.removeFooterView(footView);
                    progress.setVisibility(View.GONE);
                    isLoading = false;
                    Log.debug("duffy", "MESSAGE_GET_LIST_FAILED");
                    break;
                case MESSAGE_DELETE_FAILED:
                    progress.setVisibility(View.GONE);
                    // The selection stays as it was; only the pending delete list is dropped.
                    deleteList.clear();
                    Toast.makeText(
                            ThreadSmsListActivity.this,
                            mResources
                                    .getString(R.string.delete_failed),
                            Toast.LENGTH_SHORT).show();
                    Log.debug("duffy", "MESSAGE_DELETE_FAILED");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the data source that initData chose for this mode.
        mSmsInfoHelper.releaseReources();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // mDialogEnable is false from each pause until the next restart.
        mDialogEnable = true;
    }

    /**
     * Replays the last sync status so the matching dialog is shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Both handlers get lastStatusCode from the time of resume; each one sets lastStatusCode
        // to -1 when it finishes, so a later resume does not show the same status again.
        msg = mBackupDialogHandler.obtainMessage();
        msg.arg1 = lastStatusCode;
        mBackupDialogHandler.sendMessage(msg);

        msgRecovery = mRecoveryDialogHandler.obtainMessage();
        msgRecovery.arg1 = lastStatusCode;
        mRecoveryDialogHandler.sendMessage(msgRecovery);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDialogEnable = false;
    }

    /**
     * Turns backup status codes into UI: progress codes show mSyncProgressDialog only if it is
     * hidden and AndroidUtils.isDialogValidete accepts it, and result codes dismiss progress, then
     * show mShowSyncResultDialog if showSyncResultDialog(lastStatusCode) allows it.
     */
    private Handler mBackupDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case Constants.STATUS_VALIDATING:// validating
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                        mSyncProgressDialog.show();
                        mSyncProgressDialog
                                .setDialogMessage(R.string.act_sms_tips_validating);
                    }
                    break;
                case Constants.STATUS_VALIDATE_FAILED:// validate failed
                    // A result dialog already on screen is left alone, and the progress dialog is
                    // not dismissed either.
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_validate_failed);
                        }
                    }
                    break;
                case Constants.STATUS_PREPARING:// preparing backup
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                        mSyncProgressDialog.show();
                        mSyncProgressDialog.setDialogMessage(R.string.act_sms_tips_preparing);
                    }
                    break;
                case Constants.STATUS_QUERYING:// querying info
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                        mSyncProgressDialog.show();
                        mSyncProgressDialog
                                .setDialogMessage(R.string.act_sms_tips_querying);
                    }
                    break;
                case Constants.STATUS_BACKUP_NONEED:// backup not need
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_REMIND);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_backup_noneed);
                        }
                        // Clears the selection only when this branch shows its result.
                        clearSelectFlag();
                    }
                    break;
                case Constants.STATUS_BACKUP_CANCELING:// canceling
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                        mSyncProgressDialog.show();
                        mSyncProgressDialog.setDialogMessage(R.string.act_sms_tips_backup_canceling);
                    }
                    break;
                case Constants.STATUS_BACKUP_CANCEL:// canceled
                    // On cancel, the progress dialog closes and a short message shows with a 2000
                    // duration argument, unless iscancel is set.
                    dismissProgressDialog();
                    if (!iscancel) {
                        displayManager.showMessage(
                                ThreadSmsListActivity.this,
                                localization.getLanguage("sync_canceled_title"),
                                2000);
                    }
                    break;
                case Constants.STATUS_BACKUP_SUCCESS:// backup success
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_SUCCESS);
                        }
                    }
                    // The selection is cleared even when a result dialog is already showing.
                    clearSelectFlag();
                    break;
                case Constants.STATUS_BACKUP_FAILED:// backup failed
                // An exception from doBackUp shows the same result as a failed backup.
                case Constants.STATUS_EXCEPTION:
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_backup_failed);
                        }
                    }
                    break;
                case Constants.STATUS_BACKUPING:// progress
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils
                            .isDialogValidete(mSyncProgressDialog)) {
                        // Progress text is current/total, such as "12/40"; it is only shown once
                        // the machine exists and reports a nonzero total.
                        SMSBackupMachine sMSBackupMachine = SMSBackupMachine
                                .getMyMachine();
                        if (sMSBackupMachine != null
                                && sMSBackupMachine.getTotal() != 0
                                && msg.arg1 != -1) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_backuping);
                            mSyncProgressDialog.showTxtProgress();
                            mSyncProgressDialog.setTxtProgress(sMSBackupMachine
                                    .getCurrent()
                                    + "/"
                                    + sMSBackupMachine.getTotal());
                        }
                    }
                    break;
                case Constants.STATUS_TOKEN_TIMEOUT:
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        // With an account present, the timeout goes to App; without one, the
                        // validate-failed dialog is shown.
                        if (InstrumentUtil
                                .isAccountExist(ThreadSmsListActivity.this)) {
                            App.processTokenTimeOut(ThreadSmsListActivity.this);
                        } else if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_validate_failed);
                        }
                    }
                    break;
            }
            // Resets the remembered status after every message, handled or not.
            lastStatusCode = -1;
        }
    };

    /**
     * Same as the backup handler, with restore codes and dialog types; it also handles an overflow
     * code, which the backup handler does not.
     */
    private Handler mRecoveryDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case Constants.STATUS_VALIDATING:// validating
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                        mSyncProgressDialog.show();
                        mSyncProgressDialog
                                .setDialogMessage(R.string.act_sms_tips_validating);
                    }
                    break;
                case Constants.STATUS_VALIDATE_FAILED:// validate failed
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_validate_failed);
                        }
                    }
                    break;
                case Constants.STATUS_PREPARING:// preparing
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                        mSyncProgressDialog.show();
                        mSyncProgressDialog
                                .setDialogMessage(R.string.act_sms_tips_preparing);
                    }
                    break;
                case Constants.STATUS_QUERYING:// querying info
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                        mSyncProgressDialog.show();
                        mSyncProgressDialog
                                .setDialogMessage(R.string.act_sms_tips_querying);
                    }
                    break;
                case Constants.STATUS_BACKUP_OVERFLOW:// overflow
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_backup_overflow);
                        }
                    }
                    break;
                case Constants.STATUS_REDUCTION_NONEED:// recovery not need
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_REMIND);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_reduction_noneed);
                        }
                    }
                    // For this code and for success, the selection is cleared even when the result
                    // dialog is not shown.
                    clearSelectFlag();
                    break;
                case Constants.STATUS_REDUCTION_CANCELING:// canceling
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                        mSyncProgressDialog.show();
                        mSyncProgressDialog
                                .setDialogMessage(R.string.act_sms_tips_reduction_canceling);
                    }
                    break;
                case Constants.STATUS_REDUCTION_CANCEL:// canceled
                    dismissProgressDialog();
                    if (!iscancel) {
                        displayManager.showMessage(
                                ThreadSmsListActivity.this,
                                localization.getLanguage("sync_canceled_title"),
                                2000);
                    }
                    break;
                case Constants.STATUS_REDUCTION_SUCCESS:// recovery success
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_SUCCESS);
                        }
                    }
                    clearSelectFlag();
                    break;
                case Constants.STATUS_REDUCTION_FAILED:// recovery failed
                // An exception from doRecovery shows the same result as a failed restore.
                case Constants.STATUS_EXCEPTION:
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_reduction_failed);
                        }
                    }
                    break;
                case Constants.STATUS_REDUCTING:// progress
                    if (!mSyncProgressDialog.isShowing()
                            && AndroidUtils
                            .isDialogValidete(mSyncProgressDialog)) {
                        // Shows progress as current/total, like the backup case, with a nonzero
                        // total required.
                        SMSRestoreMachine sMSRestoreMachine = SMSRestoreMachine
                                .getMyMachine();
                        if (sMSRestoreMachine != null
                                && sMSRestoreMachine.getTotal() != 0
                                && msg.arg1 != INVALIDE_NUM) {

                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_reducting);
                            mSyncProgressDialog.showTxtProgress();
                            mSyncProgressDialog.setTxtProgress(sMSRestoreMachine
                                    .getCurrent()
                                    + "/"
                                    + sMSRestoreMachine.getTotal());
                        }
                        if (Log.isLoggable(Log.DEBUG)) {
                            Log.debug("SMSActivity",
                                    "SMSActivity::SMSRecoveryHandler-----sMSRestoreMachine.getCurrent() = "
                                            + sMSRestoreMachine.getCurrent());
                        }
                    }
                    break;
                case Constants.STATUS_TOKEN_TIMEOUT:
                    if (!mShowSyncResultDialog.isShowing()) {
                        /* just dismiss when no dialog shown */
                        dismissProgressDialog();
                        // With an account present, the timeout goes to App; otherwise the
                        // validate-failed dialog is shown with the restore type.
                        if (InstrumentUtil
                                .isAccountExist(ThreadSmsListActivity.this)) {
                            App.processTokenTimeOut(ThreadSmsListActivity.this);
                        } else if (showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_validate_failed);
                        }
                    }
                    break;
            }
            // Cleared here too, so onResume replays a status at most once per status set.
            lastStatusCode = -1;
        }
    };
}
