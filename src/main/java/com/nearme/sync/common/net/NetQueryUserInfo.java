/*
 * Client for the user-info query. askForResult starts a ClientTask whose onFinished parses the
 * response body into a UserEntity and returns it to the listener through clientGetUserInfo.
 */
package com.nearme.sync.common.net;

import com.funambol.util.Log;
import com.nearme.sync.common.handler.BaseHandler;
import com.nearme.sync.common.model.UserEntity;

import org.apache.http.HttpResponse;

public class NetQueryUserInfo extends ServerClient {

    private static final String TAG = NetQueryUserInfo.class.getSimpleName(); 

    public NetQueryUserInfo(){
    	super();
    }
    
	void askForResult(final String strParams, int urlCode) {
		mThread = new ClientTask(urlCode,strParams,mListener){
			public void onFinished(HttpResponse response) throws Exception {
				if (Log.isLoggable(Log.DEBUG)) {
					Log.info(NetQueryUserInfo.TAG, "response: " + responseBody);
				}
				// A reply lacking name or imagecontent makes the parser throw, so no user callback
				// is made for it.
				UserEntity userEntity = JsonParser.parserUserInfo(responseBody);					
				NetQueryUserInfo.this.clientGetUserInfo(mClientListener, userEntity);
			}
			public boolean shouldAddSessionId(){
				return false ;
			}
		};
		mThread.execute();
	}
	
	public void clientGetUserInfo(BaseHandler listener,UserEntity userEntity){
		// Skips delivery when the listener is null.
		if (listener != null) {
			listener.clientGetUserInfo(this, userEntity);
		}
	}
	
}
