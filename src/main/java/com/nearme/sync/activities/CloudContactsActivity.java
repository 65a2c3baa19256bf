/*
 * Shows the contacts stored in one cloud backup record as a paged list and lets the user restore
 * them. The record id and the total count come from the launching intent. initData asks
 * FetchBackupHistoryHandler for page 1, and each result arrives on mSuccessHandler or
 * mFailedHandler. The success handler appends the rows and keeps the page number, session id and
 * last-page flag, which later page requests and the restore reuse. onScroll asks for the next page
 * when the end of the list is visible, and isLoading keeps those requests from overlapping.
 */
package com.nearme.sync.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.funambol.platform.NetworkStatus;
import com.funambol.util.Log;
import com.nearme.sync.R;
import com.nearme.sync.common.handler.FetchBackupHistoryHandler;
import com.nearme.sync.common.model.BackupHistoryContactListEntity;
import com.nearme.sync.common.model.BackupHistoryContactListEntity.ContactItem;
import com.nearme.sync.timemachine.RestoreContactsTask;
import com.oppo.service.account.AccountAgent;

import java.util.ArrayList;

public class CloudContactsActivity extends BaseRestoreActivity implements OnScrollListener{

	private TextView showTotalNum;
	private ListView contents;
	private Button recoverButton;
	
	/**
	 * The adapter holds this same list object, so rows appended here only appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ContactItem> contactsContents = new ArrayList<ContactItem>();
	
	private ContactListAdapter adapter;
	
	private Context mContext;
	private FetchBackupHistoryHandler fetchBackupHistoryHandle;
	/**
	 * Identifies the backup record; it is passed to every page request and to the restore task.
	 */
	private String recordId;
	private int cloudContactsNum;
	/**
	 * Number of the last page received, 0 before any; each request asks for currentPage + 1.
	 */
	private int currentPage;
	/**
	 * Empty before the first response, then replaced by the id in each page result;
	 * restoreContacts sends the latest one.
	 */
	private String sessionId;
	/**
	 * Once a page arrives with this set, onScroll stops asking for more pages.
	 */
	private boolean isLast;
	
	
	private ProgressBar progress;
	private TextView btnRetry;
	
	public static final String TAG_RECORD_ID = "id";
	public static final String TAG_TOTAL_CLOUD_NUM = "num";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cloud_contacts_lists);
        initView();
        initData();
    }
    
    private void initView() {
    	Intent intent = getIntent();
    	if (intent != null) {
    		recordId = intent.getStringExtra(TAG_RECORD_ID);
    		cloudContactsNum = intent.getIntExtra(TAG_TOTAL_CLOUD_NUM, 0);
    	}

    	showTotalNum = (TextView)findViewById(R.id.num);
    	// The header shows the count from the intent, or 0 when that extra is absent.
    	showTotalNum.setText(getResources().getString(R.string.history_page__item_net_total, cloudContactsNum));
    	contents = (ListView)findViewById(R.id.contacts);
    	contents.setOnScrollListener(this);
    	recoverButton = (Button)findViewById(R.id.btn_view);
    	recoverButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The restore starts only while connected; otherwise a toast reports the network
				// error and nothing else happens.
				NetworkStatus ns = new NetworkStatus(CloudContactsActivity.this);
            	if(ns.isConnected()){
            		restoreContacts();
            	} else {
            		Toast.makeText(CloudContactsActivity.this, R.string.status_network_error, Toast.LENGTH_SHORT).show();
            	}
			}
		});
    	progress = (ProgressBar)this.findViewById(R.id.progress);
		btnRetry = (TextView)this.findViewById(R.id.retry);
		btnRetry.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				btnRetry.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				// The failure handler shows this button only while currentPage is still 0, so a
				// retry normally asks for page 1 again.
				fetchBackupHistoryHandle.fetchContacts(recordId, sessionId, currentPage + 1);
			}
			
		});
    }
    
    private void initData() {
    	mContext = this;
    	currentPage = 0;
    	sessionId = "";
    	isLast = false;
    	adapter = new ContactListAdapter(contactsContents);
    	contents.setAdapter(adapter);
    	
    	// The two Handlers passed here receive the outcome of every fetch this object starts.
    	fetchBackupHistoryHandle = new FetchBackupHistoryHandler(this, mSuccessHandler, mFailedHandler);
    	fetchBackupHistoryHandle.fetchContacts(recordId, sessionId, currentPage + 1);
    }

    private Handler mSuccessHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// This is checked before addAll, so the spinner is hidden, the list shown and the
    		// restore button enabled on the first response that brings rows.
    		if (contactsContents.size() == 0){
    			progress.setVisibility(View.GONE);
    			contents.setVisibility(View.VISIBLE);
    			recoverButton.setEnabled(true);
    		}
    		
    		BackupHistoryContactListEntity entity = (BackupHistoryContactListEntity)msg.obj;
    		// Example: a page-1 response with isLast false sets currentPage to 1, so the next
    		// scroll to the end asks for page 2.
    		currentPage = entity.getPage();
    		sessionId = entity.getSessionId();
    		isLast = entity.getIsLast();
    		ArrayList<ContactItem> lists = entity.getContactsList();
    		contactsContents.addAll(lists);
    		adapter.notifyDataSetChanged();
    		// Clearing the flag lets the next scroll to the end start another request.
    		isLoading = false;
    	}    	
    };
    
    private Handler mFailedHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		progress.setVisibility(View.GONE);
    		isLoading = false;
    		// A failure after a page has loaded only clears isLoading, so scrolling to the end
    		// again makes a new attempt instead of showing retry.
    		if (currentPage == 0)
    			btnRetry.setVisibility(View.VISIBLE);
    	}
    	
    };
    
	/**
	 * Set in onScroll when a next-page request starts and cleared by either handler, so repeated
	 * scroll callbacks while a request is pending do not send duplicates.
	 */
	boolean isLoading = false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(Log.isLoggable(Log.DEBUG)){
			Log.debug("CloudContactsActivity", "CloudContactsActivity::onScroll--firstVisibleItem = "+ firstVisibleItem);
    	    Log.debug("CloudContactsActivity", "CloudContactsActivity::onScroll--visibleItemCount = "+ visibleItemCount);
    	    Log.debug("CloudContactsActivity", "CloudContactsActivity::onScroll--totalItemCount = "+ totalItemCount);
        }
        // Load the next page once the end of the list is reached
        if (totalItemCount != 0 && !isLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!isLast) {
            	fetchBackupHistoryHandle.fetchContacts(recordId, sessionId, currentPage + 1);
                isLoading = true;
                Log.debug("CloudContactsActivity", "CloudContactsActivity::onScroll--loading");
            }
        }
	}
	
	 class ContactListAdapter extends BaseAdapter {
	    	private ArrayList<ContactItem> contactsContents;
	    	
	    	ContactListAdapter (ArrayList<ContactItem> contactsContents) {
	    		this.contactsContents = contactsContents;
	    	}

			@Override
			public int getCount() {
				return contactsContents.size();
			}

			@Override
			public Object getItem(int position) {
				return contactsContents.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position serves as the id, because the items carry no id of their own
				// here.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a new row only when the list offers no recycled one.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_item, null, false);
				}

				ViewHolder holder = (ViewHolder)convertView.getTag();
				
				// When the row carries no holder tag, the name and phone views are looked up from
				// it.
				if (holder == null) {
					holder = new ViewHolder();
					holder.name = (TextView)convertView.findViewById(R.id.name);
					holder.phone = (TextView)convertView.findViewById(R.id.phone);
				}
				ContactItem item = (ContactItem)getItem(position);
				holder.name.setText(item.getName());
				holder.phone.setText(item.getPhone());
				
				return convertView;
			}
			
			class ViewHolder {
				public TextView name;
				public TextView phone;
			}
	    	
	    }
	 
	 private void restoreContacts() {
		 // Restores using the record id and the session id from the most recent page response,
		 // with null as the last argument.
		 RestoreContactsTask mRestoreContacts = new RestoreContactsTask(mContext, sessionId, recordId, null);
	     mRestoreContacts.execute(RestoreContactsTask.TYPE_RESOTRE_HISTORY);
	 }
	 
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // Leaves the screen once the account is no longer logged in.
		 if (!AccountAgent.isLogin(getApplicationContext())) {
			finish();
		 }
	 }
}
