/*
 * Posts a paged request for the SMS thread list and, unlike the other clients here, decodes and
 * parses the response on a separate thread before handing an SMSThreadQueryResult to the listener.
 * Because of that thread, both the success and the failure callbacks arrive off the main thread,
 * and onFinished returns before parsing has finished.
 */
package com.nearme.sync.sms.net;

import com.nearme.sync.common.net.JsonParser;
import com.nearme.sync.sms.handler.BaseHandler;
import com.nearme.sync.sms.model.SMSThreadQueryResult;
import com.nearme.sync.sms.util.sms.GzipUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class NetGetSmsList extends ServerClient {

    /**
     * checked is final so the inner classes can capture it; it is passed unchanged to
     * JsonParser.parserNetSmsList.
     */
    void askForResult(String url, int opCode, final boolean checked) {

        mThread = new ClientTask(opCode, url, mListener) {
            @Override
            public boolean shouldAddSessionId() {
                return false;
            }

            @Override
            public void onFinished(final HttpResponse response) throws Exception {
                // onFinished returns as soon as this thread starts, so exceptions inside it never
                // reach onPostExecute's handler; the catches below report each one with error code
                // -1 and the exception's message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String responseString = "";
                            Header headerWap = response
                                    .getLastHeader("Content-Encoding-sp");

                            // responseBody is the task field filled by doInBackground; a gzip
                            // Content-Encoding-sp header means the bytes are read as UTF-8
                            // directly, otherwise they are un-gzipped.
                            if (headerWap != null
                                    && headerWap.getValue().equals(
                                            "gzip")) {
                                responseString = new String(responseBody,
                                        "utf-8");
                            } else {
                                responseString = GzipUtil.getBytesStringFromGZIP(responseBody);
                            }

                            com.nearme.sync.sms.model.SMSThreadQueryResult result = JsonParser
                                    .parserNetSmsList(mContext, responseString, checked);
                            // mClientListener is read at this point, so a cancel that cleared it
                            // while parsing ran causes the callback to be skipped.
                            clientGetSMSList(mClientListener, result);
                        } catch (UnsupportedEncodingException e) {
                            clientDidFailWithError(mClientListener, mOp, -1,
                                    e.getLocalizedMessage());
                            e.printStackTrace();
                        } catch (IOException e) {
                            clientDidFailWithError(mClientListener, mOp, -1,
                                    e.getLocalizedMessage());
                            e.printStackTrace();
                        } catch (Exception e) {
                            clientDidFailWithError(mClientListener, mOp, -1,
                                    e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        };
        mThread.execute();
    }

    public void clientGetSMSList(BaseHandler listener, SMSThreadQueryResult result) {
        if (listener != null) {
            listener.clientGetSMSList(this, result);
        }
    }
}
