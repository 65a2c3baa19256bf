/*
 * Backs up the device account's contacts to the cloud in one protobuf POST. sync() lets only one
 * backup run per source, marks the app's configuration as syncing around it, and reports the
 * result to the UI. backup() builds the request from all keys, or in mode 202 only the changed and
 * deleted ones, and sends it. Only after a 200 reply does it refresh dirty flags, move the anchor
 * and clear the full-sync flag. cancel() may run on another thread: it sets a volatile flag that
 * is checked between items, and it aborts the stored request.
 */
package com.nearme.sync.source.pim.contact;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.funambol.sync.ItemStatus;
import com.funambol.sync.SourceConfig;
import com.funambol.sync.SyncAnchor;
import com.funambol.sync.SyncSource;
import com.nearme.client.configuration.Configuration;
import com.nearme.client.controller.UISyncSourceController;
import com.nearme.client.source.AppSyncSourceConfig;
import com.nearme.pim.model.ContactSyncProto;
import com.nearme.sync.App;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.common.provider.URLProvider;
import com.nearme.sync.timemachine.RestoreContactsTask;
import com.nearme.sync.sms.provider.SystemAttrProvider;
import com.nearme.sync.util.Constants;
import com.nearme.syncml.spds.SyncMLAnchor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The sync source of the device account's contacts: its anchor (the time of the last backup) in its config, and
 * the backup itself, which posts the contacts to the cloud and reports its statuses through
 * UISyncSourceController.
 */
public class ContactSyncSource implements SyncSource {

    private static final String GROUP_LUID_PREFIX = "group-";

    private final Context context;
    private final SourceConfig config;
    private boolean running;
    private volatile boolean canceled;
    /**
     * The POST in flight, kept so that cancel() can abort it, and cleared when sync() ends.
     */
    private volatile HttpPost request;

    public ContactSyncSource(final Context context) {
        this.context = context;
        config = new SourceConfig(new SyncMLAnchor(context, "contacts"));
        // a renamed or deleted group makes its contacts dirty, so that the next backup reports it
        context.getContentResolver().registerContentObserver(ContactsContract.Groups.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // The observer has no handler, so onChange runs on a binder thread, and
                        // each call passes on every group still flagged dirty, not just the one
                        // that changed.
                        Cursor groups = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                                new String[]{"_id"}, "dirty=?", new String[]{"1"}, null);
                        while (groups != null && groups.moveToNext()) {
                            App.dirtyContacts(groups.getLong(0));
                        }
                        if (groups != null) {
                            groups.close();
                        }
                    }
                });
    }

    @Override
    public SourceConfig getConfig() {
        return config;
    }

    @Override
    public SyncAnchor getSyncAnchor() {
        return config.getSyncAnchor();
    }

    /**
     * The key a group is sent under, apart from the contacts' keys.
     */
    String getGroupLuid(String groupId) {
        // For example, group id 7 gives "group-7".
        return GROUP_LUID_PREFIX + groupId;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Stops the running backup; it ends with status 10 unless the cloud has taken it already.
     */
    public void cancel() {
        canceled = true;
        UISyncSourceController.refresh(Constants.STATUS_CANCELLING, 0, 0);
        // Read into a local once, because sync() may set the field to null between the check and
        // the abort.
        HttpPost post = request;
        if (post != null) {
            post.abort();
        }
    }

    /**
     * Backs up the contacts on the calling thread in the mode of the source's config, or 203 while the app asks for
     * a full backup: 203 sends every contact of the device account, 202 those added, changed or deleted since the
     * last backup. Returns the final status (14 done, 10 cancelled, 15 token refused, 17 network failure, 13 other
     * failure), or -1 when a backup runs.
     */
    public int sync(AppSyncSourceConfig sourceConfig) {
        // The check and the set happen together under the lock, so two callers cannot both start.
        // canceled is reset here so that a cancel aimed at an earlier run does not stop this one.
        synchronized (this) {
            if (running) {
                return -1;
            }
            running = true;
            canceled = false;
        }
        Configuration configuration = AppInitializer.i(context).getConfiguration();
        configuration.setSyncStatus(true);
        configuration.save();
        int status;
        try {
            status = backup(sourceConfig, configuration.getCredentials());
        } finally {
            request = null;
            // Runs even when backup() throws, so the syncing flag does not stay set after an
            // exception.
            configuration.setSyncStatus(false);
            configuration.save();
            synchronized (this) {
                running = false;
            }
        }
        // Sent after running is cleared, so a listener that reacts to the final status can start a
        // new backup.
        UISyncSourceController.refresh(status, 0, 0);
        return status;
    }

    private int backup(AppSyncSourceConfig sourceConfig, String token) {
        ContactManager manager = new ConcreteContactManager(context);
        DirtyChangesTracker tracker = new DirtyChangesTracker(context, manager);
        SyncMLAnchor anchor = (SyncMLAnchor) getSyncAnchor();
        // A pending full backup overrides the configured mode. For example, a config of 202 with
        // getIsFullSync() true sends 203 and every key.
        int mode = App.getIsFullSync() ? 203 : sourceConfig.getSyncMode();
        ContactSyncProto.ContactSyncRequest.Builder upload = ContactSyncProto.ContactSyncRequest.newBuilder()
                .setToken(token).setMode(mode).setMobile(SystemAttrProvider.getMobileModel());
        ArrayList<ItemStatus> sent = new ArrayList<ItemStatus>();
        try {
            List<String> keys = mode == 202 ? tracker.getNewAndUpdatedKeys() : manager.getAllKeys();
            // Any mode other than 202 sends all keys and no deletions.
            List<String> deleted = mode == 202 ? tracker.getDeletedKeys() : new ArrayList<String>();
            // For example, 3 changed and 2 deleted contacts give a total of 5, and the shown
            // counts run 1 to 3, then 4 to 5.
            int total = keys.size() + deleted.size();
            for (String key : keys) {
                if (canceled) {
                    return Constants.STATUS_CANCELLED;
                }
                upload.addItems(ContactSyncProto.SyncItem.newBuilder().setKey(key).setContact(manager.load(key)));
                // sent holds only the uploaded contacts, not the deleted keys, and it later goes
                // to refreshSourceIdAndDirtyFlag.
                sent.add(new ItemStatus(key));
                UISyncSourceController.refresh(Constants.STATUS_SENDING_ITEM, sent.size(), total);
            }
            for (String key : deleted) {
                upload.addDeletedKeys(key);
                UISyncSourceController.refresh(Constants.STATUS_SENDING_ITEM, sent.size() + upload.getDeletedKeysCount(), total);
            }
        } catch (IOException e) {
            // A load failure ends the backup before any request is made, so no dirty flag or
            // anchor changes.
            return Constants.STATUS_COMPLETE_FAILURE;
        }

        ContactSyncProto.ContactSyncResponse answer;
        DefaultHttpClient client = RestoreContactsTask.createHttpClient(context);
        try {
            HttpPost post = new HttpPost(URLProvider.getSyncUrl());
            ByteArrayEntity body = new ByteArrayEntity(upload.build().toByteArray());
            body.setContentType("application/x-protobuf");
            post.setEntity(body);
            // Stored before the cancel check, so a cancel after this point either hits the check
            // or aborts the running execute.
            request = post;
            if (canceled) {
                return Constants.STATUS_CANCELLED;
            }
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            if (code != 200) {
                // A 401 means the token was refused and gives status 15, and any other non-200
                // code is a plain failure.
                return code == 401 ? Constants.STATUS_INVALID_CREDENTIALS : Constants.STATUS_COMPLETE_FAILURE;
            }
            answer = ContactSyncProto.ContactSyncResponse.parseFrom(response.getEntity().getContent());
        } catch (IOException e) {
            // An abort from cancel() surfaces as an IOException from execute, so the flag tells a
            // cancel apart from a network error.
            return canceled ? Constants.STATUS_CANCELLED : Constants.STATUS_NETWORK_ERROR;
        } finally {
            // Shuts the client down on every path, including the early returns.
            client.getConnectionManager().shutdown();
        }

        try {
            // Local state changes only after the cloud has answered. If refreshing the flags or
            // deleteAll throws, the anchor and the full-sync flag keep their old values.
            manager.refreshSourceIdAndDirtyFlag(sent);
            manager.deleteAll();
        } catch (IOException e) {
            return Constants.STATUS_COMPLETE_FAILURE;
        }
        // The anchor takes the value the cloud returns, and a non-zero value is what lets
        // AutoSyncService run change-only backups.
        anchor.setLast(answer.getLast());
        // Cleared only on success, so after a failed full backup the next run is 203 again.
        App.setIsFullSync(false);
        sourceConfig.setLastSyncTimestamp(System.currentTimeMillis());
        sourceConfig.saveSourceSyncConfig();
        return Constants.STATUS_SYNC_SUCCESS;
    }

}
