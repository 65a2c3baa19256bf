/*
 * Sends POST requests to per-operation URLs through one process-wide Apache HttpClient,
 * gzip-compressing any non-empty body, and lets an SMSOperateState cancel the request in flight.
 * excuteHttpRequest creates the shared client on first use through createHttpClient, builds the
 * post, and schedules checkCancel on the main looper. checkCancel polls the state and aborts the
 * last request once cancellation is seen. getResponseBody reads a response entity fully into
 * memory. releaseHttpClient shuts the shared client down so the next request builds a fresh one.
 * Per-request state lives in each instance, while the client itself is static and shared by all
 * instances.
 */
package com.nearme.sync.sms.network;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.funambol.util.Log;
import com.nearme.sync.sms.provider.SystemAttrProvider;
import com.nearme.sync.sms.provider.URLProvider;
import com.nearme.sync.sms.state.SMSOperateState;
import com.nearme.sync.sms.util.Utilities;
import com.nearme.sync.sms.util.sms.GzipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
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
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * This class provided these interfaces: creating http client and using
 * http post to post data.
 *
 *
 */
public class HttpCreateHelper {

    private static final String TAG = HttpCreateHelper.class.getSimpleName();

    /**
     * Request most recently built by this instance and the one close() aborts. close() must only
     * run after excuteHttpRequest has set it.
     */
    private HttpUriRequest mLastOp;
    private Context mContext;
    /**
     * Replaced on every excuteHttpRequest call; checkCancel reads it to decide whether to abort.
     */
    private SMSOperateState mState = null;
    /**
     * Static and shared by every instance. It is created lazily and cleared by releaseHttpClient.
     */
    private static DefaultHttpClient mClient = null;
    /**
     * Exists only while execute is running; it is nulled on both the success and failure paths.
     */
    private Handler handler;

    public HttpCreateHelper(Context context){
        mContext = context;
    }

    /**
     * Runs on the main thread, first 5 seconds after the request starts and then every 3 seconds
     * (at 5 s, 8 s, 11 s, and so on). It stops rescheduling after it aborts, or when the state is
     * null, so a null state makes the request uncancellable.
     */
    public Runnable checkCancel = new Runnable(){
        @Override
        public void run(){
            if(mState != null){
                if(mState.getIsCanceled()){
                    close();
                }else{
                    handler.postDelayed(checkCancel, 3000);
                }
            }
        }
    };

    /**
     * this function is used to execute a http request and return its response
     * @param op: operation code
     * @param data: POST data to server
     * @return HttpResponse: if all has been done correctly, it returns a response from server
     * 						 else, returns null.
     */
    public HttpResponse excuteHttpRequest(int op, String data, SMSOperateState state){
        HttpResponse resp = null;
        try {
            mState = state;
            if(Log.isLoggable(Log.DEBUG)){
                Log.debug(TAG, "HttpCreateHelper::excuteHttpRequest-----createHttpClient mClient = " + mClient);
            }
            if (mClient == null) {
                if(Log.isLoggable(Log.DEBUG)){
                    Log.debug(TAG, "HttpCreateHelper::excuteHttpRequest-----createHttpClient");
                }
                mClient = createHttpClient();
            }
            if(Log.isLoggable(Log.DEBUG)){
                Log.info(TAG, "Url: " + URLProvider.getUrl(mContext, op));
                Log.info(TAG, "send: " + data);
            }
            boolean needPost = false;

            // Null or empty data produces a bare POST with no entity.
            if (!TextUtils.isEmpty(data)) {
                needPost = true;
            }
            mLastOp = new HttpPost(URLProvider.getUrl(mContext, op));
            if (needPost) {
                HttpPost httpPost = (HttpPost) mLastOp;
                // The body goes out gzip-compressed, and the Content-Encoding header lets the
                // server know to inflate it.
                ByteArrayEntity entity = new ByteArrayEntity(
                        GzipUtil.compress(data));
                entity.setContentEncoding("gzip");
                // Only the partial-restore operation sends JSON; every other operation is labelled
                // as UTF-8 XML.
                if (op == URLProvider.OP_BACKDOWN_SMS_PART) {
                    entity.setContentType("application/json");
                } else {
                    entity.setContentType("text/xml; charset=UTF-8");
                }
                httpPost.setEntity(entity);
            }

            // The main looper lets the cancel poll run while this thread is blocked inside the
            // synchronous execute call.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(checkCancel, 5000);
            resp = mClient.execute(mLastOp);
            // Removing the callback once the response arrives stops a later poll from aborting a
            // request that has already completed.
            if(handler != null){
                handler.removeCallbacks(checkCancel);
                handler = null;
            }
        } catch (Exception e) {
            // When execute throws, including after an abort from checkCancel, the poll is cleared
            // the same way and null is returned.
            if(handler != null){
                handler.removeCallbacks(checkCancel);
                handler = null;
            }
            if(Log.isLoggable(Log.DEBUG)){
                Log.debug(TAG, "HttpCreateHelper::excuteHttpRequest-----exception");
            }
            e.printStackTrace();
        }

        return resp;

    }

    public void close() {

        mLastOp.abort();

    }

    /**
     * Reads the stream in 2048-byte chunks. buffer is assigned only after the loop finishes, so
     * any read error returns null rather than partial data.
     */
    public byte[] getResponseBody(HttpEntity entity) {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int len = 0;
            byte[] buf = new byte[2048];
            InputStream is = entity.getContent();
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }

            buffer = baos.toByteArray();

        } catch (Exception e) {
        }

        return buffer;

    }

    String getResponseBodyAsString(HttpEntity entity) {
        return Utilities.getUTF8String(getResponseBody(entity));
    }

    public DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        // Only plain http on port 80 is registered with this client.
        schemeRegistry.register(new Scheme("http", sf, 80));

        HttpParams params = new BasicHttpParams();
        // A proxy is used only when the mobile network is active and the system reports a default
        // proxy host; otherwise connections go direct.
        if(SystemAttrProvider.isMobileActive(mContext)){
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if(proxyHost != null){
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Disabling Expect: 100-continue makes the POST body go out immediately instead of waiting
        // for an interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);

        // Connecting and each socket read are limited to 30 seconds apiece.
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);

        // A thread-safe connection manager is needed because the one static client serves every
        // instance.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
                schemeRegistry);

        DefaultHttpClient client = new DefaultHttpClient(ccm, params);

        client.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException exception,
                                        int executionCount, HttpContext context) {
                // executionCount is 1 after the first failure, so retries are allowed at counts 1
                // to 3, giving at most 4 attempts. Because every request here is an HttpPost, and
                // so entity-enclosing, only NoHttpResponseException actually triggers a retry.
                if (executionCount > 3) {
                    return false;
                } else {
                    if (exception instanceof NoHttpResponseException) {
                        return true;
                    } else if (exception instanceof SSLHandshakeException) {
                        return false;
                    }
                    HttpRequest request = (HttpRequest) context
                            .getAttribute(ExecutionContext.HTTP_REQUEST);
                    boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                    if (idempotent) {
                        return true;
                    }
                }
                return false;
            }
        });
        return client;
    }

    public static void releaseHttpClient() {
        if (mClient != null) {
            // Shutdown closes the pooled connections. Nulling the field makes the next request
            // build a new client, which picks up the proxy settings current at that time.
            mClient.getConnectionManager().shutdown();
            mClient = null;
        }
    }
}
