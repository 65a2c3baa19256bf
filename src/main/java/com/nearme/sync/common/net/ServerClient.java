/*
 * Runs one JSON POST per request on an AsyncTask and reports the outcome to a BaseHandler
 * listener. Each task builds a fresh HTTP client with 30-second timeouts, and uses the system
 * default proxy when mobile data is active. doInBackground picks the URL from the opcode and the
 * optional session id, sends the body and reads the reply into responseBody, undoing gzip and
 * Base64 when a header asks for it. onPostExecute turns a null response or a rejected status into
 * clientDidFailWithError, otherwise it calls the subclass hook onFinished, and then shuts the
 * task's connection manager down. mThread holds the current task so that cancel and forceCancel
 * can detach its listener and stop it.
 */
package com.nearme.sync.common.net;

import android.content.Context;
import android.net.Proxy;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.funambol.util.Base64;
import com.funambol.util.Log;
import com.funambol.util.StringUtil;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.common.handler.BaseHandler;
import com.nearme.sync.common.provider.URLProvider;
import com.nearme.sync.sms.provider.SystemAttrProvider;
import com.nearme.sync.sms.util.Utilities;
import com.nearme.sync.sms.util.sms.GzipUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ServerClient {
    private Context mContext;
    /**
     * Current task, set by subclasses when they start a request and cleared by cancel or
     * forceCancel.
     */
    protected ClientTask mThread;
    /**
     * Listener handed to each new task; SessionManager sets it through setListener.
     */
    protected BaseHandler mListener;

    public static final int SC_UNKNOWN = -1;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    private HttpUriRequest mLastOp;

    /**
     * One request and response cycle: the network work runs on a background thread and the
     * listener callbacks run in onPostExecute on the main thread.
     */
    public class ClientTask extends AsyncTask<Void, Void, HttpResponse> {
        int mOp;
        BaseHandler mClientListener;
        private DefaultHttpClient mClient;
        String body;
        /**
         * Written on the background thread and read by onFinished; it stays null when there is no
         * response or when uncompressing returns null.
         */
        public String responseBody = null;

        ClientTask(int op, String request, BaseHandler listener) {
            mOp = op;
            body = request;
            mClientListener = listener;
        }

        public boolean shouldAddSessionId() {
            return true;
        }

        /**
         * Subclass hook, called only for a non-null response whose status passed the checks in
         * onPostExecute; anything it throws is reported as an SC_UNKNOWN failure.
         */
        public void onFinished(HttpResponse response) throws Exception {
        }

        @Override
        public HttpResponse doInBackground(Void... arg0) {
            // A new client is made for every run, and onPostExecute shuts down its connection
            // manager.
            mClient = createHttpClient();
            try {
                // A null or empty body sends nothing, and the null result makes onPostExecute
                // report SC_UNKNOWN with an empty message.
                boolean flag = false;
                if (!TextUtils.isEmpty(body)) {
                    flag = true;
                }
                if (!flag)
                    return null;
                AppInitializer initializer = AppInitializer.i(mContext);
                String token = initializer.getConfiguration().getCredentials();
                // The URL depends on mOp and on the enclosing client's sessionId field (see
                // getRequestUrl).
                HttpPost request = createRequest(mOp, token);
                StringEntity entity = new StringEntity(body, "UTF-8");

                entity.setContentType("application/json");
                request.setEntity(entity);

                Log.info(TAG,
                        "doInBackground----request.getEntity().toString() = "
                                + request.getEntity().toString());

                // A StringEntity is repeatable, so reading it here for the log still leaves the
                // body intact for sending.
                if (Log.isLoggable(Log.INFO)) {
                    Log.info(TAG,
                            "doInBackground----entity = "
                                    + EntityUtils.toString(entity));
                }

                Log.info(TAG,
                        "doInBackground----request.getURI() = "
                                + request.getURI());
                // Blocking call on the worker thread; a network exception goes to the catch below
                // and the task returns null.
                HttpResponse response = mClient.execute(request);
                Log.info(TAG, "doInBackground----response= " + response);
                if (response != null) {
                    // Gzip-compressed bodies arrive Base64-encoded
                    Header header = response.getLastHeader("Content-encoding");
                    Header header_wap = response
                            .getLastHeader("Content-Encoding-sp");
                    // Standard gzip header: the stream is uncompressed first and the text is then
                    // Base64-decoded; if uncompress returns null, responseBody stays null.
                    if (header != null && header.getValue().equals("gzip")) {
                        String temp = GzipUtil.uncompress(response.getEntity()
                                .getContent());
                        if (temp != null) {
                            responseBody = Base64.decode(temp, "utf-8");
                        }
                    } else if (header_wap != null
                            && header_wap.getValue().equals("gzip")) {
                        responseBody = Base64.decode(getResponseBodyAsString(response
                                .getEntity()), "utf-8");
                    } else {
                        // No gzip header: the raw bytes are read as UTF-8 text.
                        responseBody = getResponseBodyAsString(response
                                .getEntity());
                    }
                    Log.info(TAG,
                            "doInBackground----responseBody= " + responseBody);
                }
                return response;
            } catch (Exception e) {
                Log.info(TAG, "doInBackground----e= " + e.toString());
                if (Log.isLoggable(Log.ERROR))
                    Log.error(TAG, e.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(HttpResponse result) {
            try {
                // A null result covers both an empty body and an exception in doInBackground; the
                // listener cannot tell them apart.
                if (result == null) {
                    clientDidFailWithError(mClientListener, mOp, SC_UNKNOWN,
                            "");
                } else {
                    int statusCode = result.getStatusLine().getStatusCode();
                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.info(TAG, "statusCode: " + statusCode);
                    }
                    // Only statuses below 300 other than 204 and 207 reach onFinished; for
                    // example, 200 is parsed, while 204, 304 or 500 are reported as failures
                    // carrying that code.
                    if (statusCode >= 300 || statusCode == 401
                            || statusCode == 207 || statusCode == 204) {
                        clientDidFailWithError(mClientListener, mOp, statusCode,
                                "");
                    } else {
                        try {
                            onFinished(result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            clientDidFailWithError(mClientListener, mOp,
                                    SC_UNKNOWN, ex.getLocalizedMessage());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                clientDidFailWithError(mClientListener, mOp, SC_UNKNOWN,
                        e.getLocalizedMessage());
            } finally {
                // Runs after every path above, so this task's connections are closed whether the
                // listener saw a success or a failure.
                mClient.getConnectionManager().shutdown();
            }
        }

        /**
         * Copies the entity stream in 2 KB chunks; any read error is swallowed and the method
         * returns null.
         */
        byte[] getResponseBody(HttpEntity entity) {
            byte[] body = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[2 * 1024];
                int number;
                InputStream is;
                is = entity.getContent();
                while ((number = is.read(buf)) != -1) {
                    baos.write(buf, 0, number);
                }
                body = baos.toByteArray();
            } catch (Exception e) {
            }
            return body;
        }

        String getResponseBodyAsString(HttpEntity entity) {
            return Utilities.getUTF8String(getResponseBody(entity));
        }
    }

    /**
     * Used only when building backup-history URLs; it stays on this client for later requests
     * until it is set again.
     */
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Only the plain http scheme on port 80 is registered.
     */
    private DefaultHttpClient createHttpClient() {

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("http", sf, 80));
        HttpParams params = new BasicHttpParams();
        // On mobile data the system default proxy, when one exists, becomes the route's default
        // proxy.
        boolean isMobileActive = SystemAttrProvider.isMobileActive(mContext);
        if (isMobileActive) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (host != null) {
                HttpHost proxy = new HttpHost(host, port);
                params.setParameter("http.route.default-proxy", proxy);
            }
        }

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Turning off expect-continue sends the body at once instead of waiting for a 100 reply
        // first.
        HttpProtocolParams.setUseExpectContinue(params, false);

        // Connecting, reading from the socket and waiting for a pooled connection each time out
        // after 30000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 30000);

        HttpConnectionParams.setSoTimeout(params, 30000);

        ConnManagerParams.setTimeout(params, 30000);

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
                schemeRegistry);

        return new DefaultHttpClient(ccm, params);
    }

    /**
     * Acts only when the current task belongs to the given listener; the listener is detached
     * first, so any callback still to come finds a null listener and is dropped.
     */
    public void cancel(BaseHandler listener) {
        if (mThread == null || mThread.mClientListener != listener)
            return;
        mThread.mClientListener = null;
        try {
            mThread.cancel(true);
        } catch (Exception e) {
        }
        mThread = null;
    }

    /**
     * Cancels the current task whatever its listener is, and flags that listener as canceled; the
     * task's listener must still be non-null here.
     */
    public void forceCancel() {
        if (mThread != null) {
            mThread.mClientListener.isCanceled = true;
            mThread.mClientListener = null;
            try {
                mThread.cancel(true);
            } catch (Exception e) {
            }

            mThread = null;
        }
    }

    /**
     * With a null listener, for example after cancel, the failure is silently dropped.
     */
    public void clientDidFailWithError(BaseHandler listener, int opCode,
            int statusCode, String error) {
        if (listener != null) {
            listener.clientDidFailWithError(this, opCode, statusCode, error);
        }
    }

    void setListener(BaseHandler listener) {
        mListener = listener;
    }

    public BaseHandler getListener() {
        return mListener;
    }

    private final String TAG = ClientTask.class.getSimpleName();

    /**
     * Header names exposed through getExtUserTag and getExtSystemTag.
     */
    private static String STATISTICS_HEADER_USER = "Ext-USER";

    private static String STATISTICS_HEADER_SYSTEM = "Ext-System";

    public static String getExtSystemTag() {
        return STATISTICS_HEADER_SYSTEM;
    }

    public static String getExtUserTag() {
        return STATISTICS_HEADER_USER;
    }

    private HttpPost createRequest(int opcode, String token) {
        String url = getRequestUrl(opcode, sessionId);
        return new HttpPost(url);
    }

    /**
     * Any other opcode, or an empty session id, gets the URL from URLProvider.getUrl(opCode)
     * alone.
     */
    private String getRequestUrl(int opCode, String sessionId) {
        String url;
        // Backup history requests carry the session id in the URL when one is set
        if (opCode == URLProvider.OP_QUERY_BACKUP_HISTORY
                && !StringUtil.isNullOrEmpty(sessionId)) {
            url = URLProvider.getUrl(opCode, sessionId);
        } else {
            url = URLProvider.getUrl(opCode);
        }
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG, "doInBackground----Url = " + url);
        }

        return url;
    }
}
