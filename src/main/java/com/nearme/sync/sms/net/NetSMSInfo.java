/*
 * Posts the SMS summary query, turns the decoded response into an SMSInfoEntity with
 * XMLParser.parseSMSInfo, and hands it to the listener.
 */
package com.nearme.sync.sms.net;

import com.nearme.sync.sms.handler.BaseHandler;
import com.nearme.sync.sms.model.SMSInfoEntity;
import com.nearme.sync.sms.util.sms.GzipUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class NetSMSInfo extends ServerClient{
	
	private static final String TAG = NetSMSInfo.class.getSimpleName();
	
	void askForResult(String url,int opCode){
		mThread = new ClientTask(opCode,url, mListener){
			@Override
			public boolean shouldAddSessionId() {
				return false;
			};
			
			public void onFinished(HttpResponse response) throws Exception {
			    String responseBody = "";
			    Header headerWap = response.getLastHeader("Content-Encoding-sp");
			    
			    // Same decoding rule as the other clients: a header value of gzip means plain
			    // UTF-8 bytes, and anything else goes through the gzip decoder.
			    if(headerWap != null && headerWap.getValue().equals("gzip")){
			        responseBody = new String(this.responseBody,"utf-8");
                }
			    else {
			        responseBody = GzipUtil.getBytesStringFromGZIP(this.responseBody);
                }
				
			    SMSInfoEntity smsInfoEntity = XMLParser.parseSMSInfo(responseBody);
				clientGetSMSInfo(mClientListener,smsInfoEntity);
			}
		};
		mThread.execute();
	}
	
	/**
	 * Skips the callback when the listener is null, as after a cancel.
	 */
	public void clientGetSMSInfo(BaseHandler listener,SMSInfoEntity smsInfoEntity){
		if(listener != null){
			listener.clientGetSMSInfo(this,smsInfoEntity);
		}
	}
}
