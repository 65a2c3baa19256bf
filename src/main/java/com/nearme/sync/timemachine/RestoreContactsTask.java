/*
 * Restores contacts from the cloud page by page. doInBackground posts one protobuf request per
 * page index, parses each protobuf response and hands every contact entry to the contact manager.
 * Once the server marks a page final, it merges the entries. The task is tied to a
 * BaseRestoreActivity, which shows progress and result dialogs through the UI-thread callbacks.
 * The fields total and current carry progress from the background loop to onProgressUpdate, and
 * setCancled stops the loop between pages and signals the contact manager.
 */
package com.nearme.sync.timemachine;

import android.content.Context;
import android.net.Proxy;
import android.os.AsyncTask;

import com.funambol.util.Log;
import com.nearme.pim.model.ContactProtos;
import com.nearme.pim.model.TimeMachineRequestProto;
import com.nearme.pim.model.TimeMachineResponseProto;
import com.nearme.sync.App;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.activities.BaseRestoreActivity;
import com.nearme.sync.common.provider.URLProvider;
import com.nearme.sync.sms.provider.SystemAttrProvider;
import com.nearme.sync.source.pim.contact.ConcreteContactManager;
import com.nearme.sync.source.pim.contact.ContactManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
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
import org.apache.http.protocol.HTTP;

public class RestoreContactsTask extends AsyncTask<Integer, Void, Integer> {

    private int total;
    private int current;
    private String recordId;
    private Context mContext;
    /**
     * Volatile so that a setCancled call from another thread is seen by the background loop at its
     * next check.
     */
    private volatile boolean canceled;
    /**
     * Copied from each response header; the loop ends after the page that sets it.
     */
    private boolean isFinal;
    /**
     * An empty string means no session yet: it is filled from the first successful response header
     * and cleared again when the server answers 408.
     */
    private String sessionId;
    private HttpClient mClient;
    private ContactManager mContactManager;
    private NotifyRestoreResult notifyRestoreResult;
    /**
     * used to restore data of current state
     */
    public final static int TYPE_RESOTRE_CURRENT = 0;
    /**
     * used to restore data of history
     */
    public final static int TYPE_RESOTRE_HISTORY = 1;

    /**
     * Result codes returned by doInBackground and passed unchanged to the callback and to
     * showResultDialog.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCELED = 2;
    public static final int RESULT_CLOUD_NO_DATA = 3;
    public static final int RESULT_EXCEPTION = -1;
    private BaseRestoreActivity mBaseRestoreActivity;
    private static String STATISTICS_HEADER_SYSTEM = "Ext-System";
    private static String STATISTICS_HEADER_USER = "Ext-USER";

    public static String getExtSystemTag() {
        return STATISTICS_HEADER_SYSTEM;
    }

    public static String getExtUserTag() {
        return STATISTICS_HEADER_USER;
    }

    public interface NotifyRestoreResult {
        public void result(int result);
    }

    /**
     * The context must be a BaseRestoreActivity or the cast throws ClassCastException; the task
     * also registers itself with that activity through initTask.
     */
    public RestoreContactsTask(Context context,
            String sessionId, String recordId,
            NotifyRestoreResult notifyRestoreResult) {
        mContext = context;
        mBaseRestoreActivity = (BaseRestoreActivity) context;
        mBaseRestoreActivity.initTask(this);
        this.sessionId = sessionId;
        this.recordId = recordId;
        this.notifyRestoreResult = notifyRestoreResult;
        isFinal = false;
        canceled = false;
        mContactManager = new ConcreteContactManager(context, true);
    }

    /**
     * Sets the local flag for the page loop and also tells the contact manager, so a restore in
     * progress inside add or mergeContacts can stop too.
     */
    public void setCancled() {
        canceled = true;
        mContactManager.setIsCanceled(true);
    }

    @Override
    protected void onPreExecute() {
        if (mBaseRestoreActivity != null && !mBaseRestoreActivity.isFinishing()) {
            mBaseRestoreActivity.showProgressDialog();
        }

        // Resets the progress counters so a reused field state never shows stale numbers in the
        // first progress update.
        total = 0;
        current = 0;

        App.sbForCloudNames.delete(0, App.sbForCloudNames.length());

    }

    /**
     * The URL depends only on the restore type and the current sessionId, so it changes once the
     * session is learned or reset; the token travels in the request body built by getRequestBody.
     */
    private HttpPost createRequest(int type, String authToken) {
        String url = getRequestUrl(type, sessionId);
        return new HttpPost(url);
    }

    @Override
    protected Integer doInBackground(Integer... types) {
        // initialization
        mClient = createHttpClient(mContext);
        // local pageIndex
        int pageIndex = 0;
        // Each pass fetches one page. The loop runs until a page is marked final or the task is
        // canceled, and any unexpected exception ends it with RESULT_EXCEPTION.
        try {
            // begin to get pack one by one
            while (!isFinal && !canceled) {
                // get auth token and build the request
                AppInitializer init = AppInitializer.i(mContext);
                String authToken = init.getConfiguration().getCredentials();
                // types[0] selects current or history restore through getRequestUrl.
                HttpPost request = createRequest(types[0], authToken);
                // post request
                pageIndex++;
                // The index is incremented before use, so the first request sends page 1; after a
                // 408 reset it is 0 again and the next request sends page 1.
                ByteArrayEntity requestBody = getRequestBody(authToken, recordId, pageIndex);
                requestBody.setContentType("application/x-protobuf");
                request.setEntity(requestBody);

                HttpResponse response = mClient.execute(request);
                // Only a 200 response is parsed; other statuses are handled in the else branch
                // below.
                if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    // unpack
                    try {
                        byte[] responseBody = getResponseBody(response.getEntity());
                        TimeMachineResponseProto.TimeMachineResponse tReponse =
                                TimeMachineResponseProto.TimeMachineResponse.parseFrom(responseBody);
                        TimeMachineResponseProto.TimeMachineResponse.Header header = tReponse.getHeaders();
                        // Adopts the server's session only when none is known, so later pages keep
                        // the first session's id.
                        if (sessionId.equals("")) {
                            sessionId = header.getSessionId();
                        }
                        isFinal = header.getFinal();
                        // The total is taken from the first page that reports one and kept
                        // afterwards. For example, if page 1 says 250, the dialog counts up
                        // against 250 for all later pages.
                        if (total == 0) {
                            total = header.getTotal();
                        }
                        // contacts
                        List<ContactProtos.ContactEntry> contacts = tReponse.getContactEntryList();
                        if (Log.isLoggable(Log.DEBUG)) {
                            Log.debug("RestoreContactsTask",
                                    "RestoreContactsTask::doInBackground-------contacts.size() = "
                                            + contacts.size());
                        }
                        // Each entry bumps current and publishes progress. With total 250, after
                        // 100 entries the dialog shows 100 of 250.
                        for (ContactProtos.ContactEntry ce : contacts) {
                            mContactManager.add(ce);
                            current++;
                            publishProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return RESULT_EXCEPTION;
                    }
                } else {
                    // A 408 restarts the whole restore: shared App state, counters and session are
                    // cleared and the loop continues. This works because isFinal is unchanged, so
                    // the next pass requests page 1 with an empty session.
                    if (HttpStatus.SC_REQUEST_TIMEOUT == response.getStatusLine().getStatusCode()) {
                        pageIndex = 0;
                        // reset data
                        App.contactsMap.clear();
                        App.RESTORE_COUNTER = 0;
                        sessionId = "";
                        total = 0;
                        current = 0;
                    } else if (HttpStatus.SC_NO_CONTENT == response.getStatusLine().getStatusCode()) {
                        // can find no data
                        return RESULT_CLOUD_NO_DATA;
                    } else {
                        return RESULT_FAILED;
                    }
                }
            }
            // Contacts are merged only after every page arrived without cancellation; a canceled
            // run skips the merge and reports RESULT_CANCELED.
            if (!canceled) {
                mContactManager.mergeContacts();
                return RESULT_SUCCESS;
            } else {
                return RESULT_CANCELED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_EXCEPTION;

        } finally {
            // Runs on every exit path, including the returns from inside the loop, so the client's
            // connections are always shut down.
            mClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void onPostExecute(Integer results) {
        // Runs on the UI thread with the code from doInBackground; the callback is notified before
        // the result dialog is shown.
        if (notifyRestoreResult != null) {
            notifyRestoreResult.result(results);
        }
        if (mBaseRestoreActivity != null && !mBaseRestoreActivity.isFinishing()) {
            mBaseRestoreActivity.showResultDialog(results);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Reads the counters updated by the background loop; skipped if the activity is finishing
        // so no dialog is touched on a closing screen.
        if (mBaseRestoreActivity != null && !mBaseRestoreActivity.isFinishing()) {
            mBaseRestoreActivity.setProgress(current, total);
        }
    }

    /**
     * get url of different types for restore in position of current point or
     * history point
     */
    private String getRequestUrl(int type, String sessionId) {
        // Any type other than current or history leaves the URL null.
        String requestUrl = null;
        switch (type) {
            case TYPE_RESOTRE_CURRENT:
                requestUrl = URLProvider.getUrl(URLProvider.OP_QUERY_BACKUP_CURRENT, sessionId);
                break;

            case TYPE_RESOTRE_HISTORY:
                requestUrl = URLProvider.getUrl(URLProvider.OP_QUERY_BACKUP_HISTORY, sessionId);
                break;

            default:
                break;
        }
        return requestUrl;
    }

    /**
     * Builds a request whose only part is a header carrying the token, record id and page index,
     * and serializes it to bytes for the POST body.
     */
    private ByteArrayEntity getRequestBody(final String authToken, final String recordId,
            final int pagerIndex) {
        // build timeMachineRequest
        TimeMachineRequestProto.TimeMachineRequest.Builder timeMachineRequest =
                TimeMachineRequestProto.TimeMachineRequest.newBuilder();
        TimeMachineRequestProto.TimeMachineRequest.Header.Builder header =
                TimeMachineRequestProto.TimeMachineRequest.Header.newBuilder();
        header.setToken(authToken);
        header.setRecordId(recordId);
        header.setPageIndex(pagerIndex);
        timeMachineRequest.setHeaders(header);
        // return entity of ByteArrayRequest
        return new ByteArrayEntity(timeMachineRequest.build().toByteArray());
    }

    /**
     * Reads the whole entity into memory in 2048-byte chunks. If reading throws, the result is
     * null instead of partial data.
     */
    byte[] getResponseBody(HttpEntity he) {
        byte[] result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            InputStream content = he.getContent();
            int read = 0;
            while ((read = content.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            result = bos.toByteArray();
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Builds a client that registers only the plain http scheme on port 80. The client uses the
     * system default proxy when the mobile network is active and a default host is set.
     */
    public static DefaultHttpClient createHttpClient(Context mContext) {
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        final SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));

        final HttpParams httpParams = new BasicHttpParams();

        if (SystemAttrProvider.isMobileActive(mContext)) {
            String defHost = Proxy.getDefaultHost();
            int defPort = Proxy.getDefaultPort();
            if (defHost != null) {
                HttpHost proxyHost = new HttpHost(defHost, defPort);
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
            }
        }

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        // Expect-continue is off, so the body is sent with the headers without waiting for a 100
        // response.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);

        // The 30 second limit applies to connecting, to each socket read and to waiting for a
        // pooled connection.
        int timeout = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        ConnManagerParams.setTimeout(httpParams, timeout);

        final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);

        return new DefaultHttpClient(ccm, httpParams);
    }
}
