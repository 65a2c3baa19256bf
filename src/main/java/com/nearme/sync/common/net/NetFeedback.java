/*
 * Client that posts a feedback request and reports the reply. askForResult starts a ClientTask
 * whose onFinished parses the response body into a BasicResult and passes it to the task's
 * listener through clientGetBasicResult.
 */
package com.nearme.sync.common.net;

import com.funambol.util.Log;
import com.nearme.sync.common.handler.BaseHandler;
import com.nearme.sync.common.model.BasicResult;

import org.apache.http.HttpResponse;

public class NetFeedback extends ServerClient {

    private static final String TAG = NetFeedback.class.getSimpleName(); 

    public NetFeedback(){
    	super();
    }
    
	void askForResult(String strParams, int urlCode) {
		mThread = new ClientTask(urlCode,strParams,mListener){
			public void onFinished(HttpResponse response) throws Exception {
				if (Log.isLoggable(Log.DEBUG)) {
					Log.info(NetFeedback.TAG, "response: " + responseBody);
				}
				BasicResult basicResult = JsonParser.parserBasicResult(responseBody);					
				NetFeedback.this.clientGetBasicResult(mClientListener, basicResult);
			}
			// Returns false so the task does not add the session id to feedback requests.
			public boolean shouldAddSessionId(){
				return false ;
			}
		};
		mThread.execute();
	}
	
	public void clientGetBasicResult(BaseHandler listener,BasicResult basicResult){
		// With no listener, the parsed result is dropped silently.
		if (listener != null) {
			listener.clientGetBasicResult(this, basicResult);
		}
	}

}
