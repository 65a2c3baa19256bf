package com.nearme.sync.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nearme.client.source.AppSyncSource;
import com.nearme.sync.AndroidAppSyncSourceManager;
import com.nearme.sync.App;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.source.pim.contact.ConcreteContactManager;
import com.nearme.sync.source.pim.contact.ContactSyncSource;
import com.nearme.sync.source.pim.contact.DirtyChangesTracker;
import com.nearme.sync.util.Constants;
import com.nearme.syncml.spds.SyncMLAnchor;
import com.oppo.service.account.AccountAgent;

/**
 * Backs up, in the background, the contacts changed since the last backup (mode 202), with the sync of the
 * contacts home, while the user is signed in and the contacts source syncs automatically. Started by
 * StartupBroadcastReceiver.
 */
public class AutoSyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                backUpChanges();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void backUpChanges() {
        for (AppSyncSource source : AppInitializer.i(this).getController().getAppSyncSourceManager()
                .getWorkingSources()) {
            if (source.getId() == AndroidAppSyncSourceManager.CONTACTS_ID && source.getConfig().getAutomatic()
                    && AccountAgent.isLogin(this)) {
                backUp(source, (ContactSyncSource) source.getSyncSource());
            }
        }
    }

    private void backUp(AppSyncSource source, ContactSyncSource contacts) {
        // changes only, after a first backup from the contacts home, which asks before replacing the cloud's set
        if (((SyncMLAnchor) contacts.getSyncAnchor()).getLast() == 0
                || !new DirtyChangesTracker(this, new ConcreteContactManager(this)).hasChanges()) {
            return;
        }
        source.getConfig().setSyncMode(202);
        int status = contacts.sync(source.getConfig());
        if (status == Constants.STATUS_SYNC_SUCCESS) {
            ((App) getApplication()).updateGroupMap();
            ((App) getApplication()).clearGroupDirtyFlag();
        } else if (status == Constants.STATUS_INVALID_CREDENTIALS) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    App.processTokenTimeOut(AutoSyncService.this);
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
