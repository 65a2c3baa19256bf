/*
 * Sends a total-amount query as a JSON POST on a ClientTask that opts out of the session id. It
 * parses the response body into a ResponseEntity for the caller's data type and passes it to the
 * task's listener through clientGetTotalAmount.
 */
package com.nearme.sync.common.net;

import com.funambol.util.Log;
import com.nearme.sync.common.handler.BaseHandler;
import com.nearme.sync.common.model.ResponseEntity;

import org.apache.http.HttpResponse;

public class NetTotalAmountQueryHandler extends ServerClient {

    private static final String TAG = NetTotalAmountQueryHandler.class.getSimpleName();

    void askForResult(String request, int opcode, final int type) {
        // The task keeps its own reference to mListener, so cancel can later detach it without
        // touching the client's mListener.
        mThread = new ClientTask(opcode, request, mListener) {
            @Override
            public boolean shouldAddSessionId() {
                return false;
            }

            @Override
            public void onFinished(HttpResponse response) throws Exception {
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.info(TAG, "response: " + responseBody);
                }
                // If parsing throws, onPostExecute catches the exception and reports a failure
                // with SC_UNKNOWN.
                ResponseEntity entity = JsonParser.parseResponseEntity(
                        responseBody, type);
                clientGetTotalAmount(mClientListener, entity);
            }
        };
        mThread.execute();
    }

    public void clientGetTotalAmount(BaseHandler listener, ResponseEntity entity) {
        if (listener != null) {
            listener.clientGetTotalAmount(this, entity);
        }
    }

}
