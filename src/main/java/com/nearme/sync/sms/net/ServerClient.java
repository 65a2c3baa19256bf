/*
 * Base for the SMS sync network clients: each request runs as a ClientTask, an AsyncTask that
 * builds its own HTTP client, POSTs a gzip-compressed body to the URL chosen by operation code,
 * and reads the whole response into memory. onPostExecute sends failures and rejected status codes
 * to clientDidFailWithError and everything else to onFinished, which subclasses override to decode
 * and parse. The task copies mListener when it is created, and cancel or forceCancel clear that
 * copy so later callbacks are dropped. mContext must be set before execute, because the URL lookup
 * and the proxy check read it.
 */
package com.nearme.sync.sms.net;

import android.content.Context;
import android.net.Proxy;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.funambol.util.Log;
import com.nearme.sync.sms.handler.BaseHandler;
import com.nearme.sync.sms.provider.SystemAttrProvider;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.util.Utilities;
import com.nearme.sync.sms.util.sms.GzipUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public class ServerClient {
    private static final String TAG = ServerClient.class.getSimpleName();
    protected BaseHandler mListener;
    protected ClientTask mThread;
    private HttpUriRequest mLastOp;
    protected Context mContext;
    public static final int SC_UNKNOWN = -1;

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Builds a fresh client for each task, with only plain http on port 80 registered, 30-second
     * connect and read timeouts, and Expect: 100-continue turned off; onPostExecute shuts its
     * connection manager down.
     */
    private DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("http", sf, 80));

        HttpParams params = new BasicHttpParams();

        // The system default proxy is applied only while the mobile network is active and a proxy
        // host is set; on any other network, requests go direct.
        if (SystemAttrProvider.isMobileActive(mContext)) {
            // Get proxy connection
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();

            if (proxyHost != null) {
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                params.setParameter("http.route.default-proxy", proxy);
            }
        }

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(ccm, params);
    }

    public class ClientTask extends AsyncTask<Void, Void, HttpResponse> {
        int mOp;
        String body;
        BaseHandler mClientListener;
        private DefaultHttpClient mClient;
        /**
         * Filled by doInBackground with the full response bytes; stays null if reading fails, and
         * the subclasses then pass that null to their decoders.
         */
        public byte[] responseBody = null;

        /**
         * s is the request body, not the URL; the URL comes from URLProvider.getUrl using op.
         */
        ClientTask(int op, String s, BaseHandler listener) {
            mOp = op;
            body = s;
            mClientListener = listener;
        }

        public boolean shouldAddSessionId() {
            return true;
        }

        /**
         * Called from onPostExecute only for accepted status codes; any exception it throws is
         * reported as error -1 with its message.
         */
        public void onFinished(org.apache.http.HttpResponse response) throws Exception {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public HttpResponse doInBackground(Void... params) {
            boolean postOp = false;
            HttpResponse ret = null;
            mClient = createHttpClient();

            try {
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.info(TAG, "Url: " + URLProvider.getUrl(mContext, mOp));
                    Log.info(TAG, "send: " + body);
                }
                // Every request is an HttpPost; an empty or null body just leaves the request
                // without an entity.
                if (!TextUtils.isEmpty(body)) {
                    postOp = true;
                }
                mLastOp = new HttpPost(URLProvider.getUrl(mContext, mOp));
                if (postOp) {
                    HttpPost entityRequest = (HttpPost) mLastOp;
                    // The body is always gzip-compressed; list, details and delete operations are
                    // labelled as JSON, and every other operation as XML.
                    ByteArrayEntity byteEntity = new ByteArrayEntity(GzipUtil.compress(body));
                    byteEntity.setContentEncoding("gzip");
                    if (URLProvider.OP_QUERY_SMS_LIST == mOp || URLProvider.OP_QUERY_SMS_DETAILS == mOp
                            || URLProvider.OP_DELETE == mOp) {
                        byteEntity.setContentType("application/json");
                    } else {
                        byteEntity.setContentType("text/xml; charset=UTF-8");
                    }
                    entityRequest.setEntity(byteEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building the request returns null, which onPostExecute reports
                // as error -1 with an empty message.
                return ret;
            }

            try {
                ret = mClient.execute(mLastOp);
                responseBody = getResponseBody(ret.getEntity());
            } catch (Exception e) {
                // Network and read failures also become null, so the caller cannot tell them apart
                // from request-building errors.
                ret = null;
            }

            return ret;
        }

        @Override
        public void onPostExecute(HttpResponse response) {
            try {
                if (response == null) {
                    clientDidFailWithError(mClientListener, mOp, -1, "");
                } else {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (Log.isLoggable(Log.DEBUG)) {
                        Log.info(TAG, "statusCode: " + statusCode);
                    }

                    // A status of 300 or more, or exactly 207 or 204, counts as a failure reported
                    // with that status; for example, 204 reaches the listener as errorCode 204,
                    // while 200 goes to onFinished.
                    if (statusCode >= 300 || statusCode == 207 || statusCode == 204) {
                        clientDidFailWithError(mClientListener, mOp, statusCode, "");
                    } else {
                        try {
                            onFinished(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            clientDidFailWithError(mClientListener, mOp, -1,
                                    e.getLocalizedMessage());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                clientDidFailWithError(mClientListener, mOp, -1, e.getLocalizedMessage());
            } finally {
                // Runs on every outcome that reaches onPostExecute, releasing the per-task client
                // built in doInBackground.
                mClient.getConnectionManager().shutdown();
            }
        }

        byte[] getResponseBody(HttpEntity entity) {
            byte[] bytes = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte buf[] = new byte[2048];
                InputStream is = entity.getContent();
                // The first pass writes zero bytes before the first read, and the loop ends when
                // read returns -1; on any exception the method returns null rather than partial
                // data.
                for (int nread = 0; nread != -1; nread = is.read(buf)) {
                    baos.write(buf, 0, nread);
                }
                bytes = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytes;
        }

        String getResponseBodyAsString(HttpEntity entity) {
            return Utilities.getUTF8String(getResponseBody(entity));
        }
    }

    /**
     * Cancels only when the current task was started for this listener; the listener is cleared
     * first, so a callback still on its way finds null and is skipped.
     */
    public void cancel(BaseHandler listener) {
        if (mThread != null) {
            if (mThread.mClientListener == listener) {
                mThread.mClientListener = null;
                try {
                    mThread.cancel(true);
                } catch (Exception e) {
                }
                mThread = null;
            }
        }
    }

    /**
     * Unlike cancel, acts on whatever task is current, and first sets isCanceled on that task's
     * listener so the handler itself can see it was stopped.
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

    public void clientDidFailWithError(BaseHandler listener, int opCode, int errorCode,
            String message) {
        if (listener != null) {
            listener.clientDidFailWithError(this, opCode, errorCode, message);
        }
    }

    /**
     * Only affects tasks created afterwards, since each ClientTask copies the listener when it is
     * constructed.
     */
    void setListener(BaseHandler listener) {
        this.mListener = listener;
    }

    public BaseHandler getListener() {
        return this.mListener;
    }
}
