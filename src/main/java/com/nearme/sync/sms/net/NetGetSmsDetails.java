/*
 * Posts a request for the messages of one conversation, decodes the response body and passes the
 * list built by JsonParser.parserNetSmsDetails to the listener. This runs inside onPostExecute, so
 * the callback arrives on the main thread as AsyncTask provides.
 */
package com.nearme.sync.sms.net;

import com.nearme.sync.common.net.JsonParser;
import com.nearme.sync.model.DetialsSmsEntity;
import com.nearme.sync.sms.handler.BaseHandler;
import com.nearme.sync.sms.util.sms.GzipUtil;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class NetGetSmsDetails extends ServerClient {

    void askForResult(String url, int opCode) {
        mThread = new ClientTask(opCode, url, mListener) {
            @Override
            public boolean shouldAddSessionId() {
                return false;
            }

            @Override
            public void onFinished(HttpResponse response) throws Exception {
                String responseBody = "";
                Header headerWap = response
                        .getLastHeader("Content-Encoding-sp");

                // A gzip value in Content-Encoding-sp means the bytes are read as UTF-8 directly;
                // a missing header or any other value sends them through the gzip decoder.
                if (headerWap != null
                        && headerWap.getValue().equals(
                                "gzip")) {
                    responseBody = new String(this.responseBody,
                            "utf-8");
                } else {
                    responseBody = GzipUtil
                            .getBytesStringFromGZIP(this.responseBody);
                }

                // Decoding or parsing exceptions leave onFinished, and ServerClient's
                // onPostExecute turns them into clientDidFailWithError with code -1 and the
                // exception message.
                List<DetialsSmsEntity> result = JsonParser
                        .parserNetSmsDetails(responseBody);
                clientGetSMSDetials(mClientListener, result);
            }
        };
        mThread.execute();
    }

    /**
     * Skips the callback when the task's listener has been cleared to null by a cancel.
     */
    public void clientGetSMSDetials(BaseHandler listener, List<DetialsSmsEntity> result) {
        if (listener != null) {
            listener.clientGetSMSDetials(this, result);
        }
    }
}
