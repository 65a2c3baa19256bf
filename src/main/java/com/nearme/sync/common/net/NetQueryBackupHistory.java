/*
 * Client for backup-history queries. askForResult launches a ClientTask, and when the task
 * finishes it picks a parser by the type argument and hands the parsed entity to the listener
 * through the BaseHandler methods. clientGetContacts can be called only because the listener is
 * typed as BaseHandler rather than NetListener.
 */
package com.nearme.sync.common.net;

import com.funambol.util.Log;
import com.nearme.sync.common.handler.BaseHandler;
import com.nearme.sync.common.handler.FetchBackupHistoryHandler;
import com.nearme.sync.common.model.BackupHistoryContactListEntity;
import com.nearme.sync.common.model.BackupHistoryListEntity;

import org.apache.http.HttpResponse;

public class NetQueryBackupHistory extends ServerClient {

    private static final String TAG = NetQueryBackupHistory.class.getSimpleName(); 

    public NetQueryBackupHistory(){
    	super();
    }
    
	void askForResult(String strParams, int urlCode,int type) {
		mThread = new ClientTask(urlCode,strParams,mListener){
			public void onFinished(HttpResponse response) throws Exception {
				if (Log.isLoggable(Log.DEBUG)) {
					Log.info(NetQueryBackupHistory.TAG, "response: " + responseBody);
				}
				// TYPE_GET_LIST parses a recordList reply and TYPE_GET_CONTACTS parses a contact
				// page; any other type parses nothing, and no callback fires.
				if(FetchBackupHistoryHandler.TYPE_GET_LIST == type){
					BackupHistoryListEntity histotyList = JsonParser.parserRecordList(responseBody);					
					NetQueryBackupHistory.this.clientGetHistotyList(mClientListener, histotyList);
				}else if(FetchBackupHistoryHandler.TYPE_GET_CONTACTS == type){
					BackupHistoryContactListEntity histotyList = JsonParser.parserContactsList(responseBody);					
					NetQueryBackupHistory.this.clientGetContactsList(mClientListener, histotyList);
				}
			}
			// Returns false so the task does not add the session id to these requests.
			public boolean shouldAddSessionId(){
				return false ;
			}
		};
		mThread.execute();
	}
	
	public void clientGetHistotyList(BaseHandler listener,BackupHistoryListEntity histotyList){
		if (listener != null) {
			listener.clientGetBackupHistory(this, histotyList);
		}
	}

	public void clientGetContactsList(BaseHandler listener,BackupHistoryContactListEntity histotyList){
		if (listener != null) {
			listener.clientGetContacts(this, histotyList);
		}
	}

}
