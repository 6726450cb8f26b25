// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GcmListenerService: hands each delivered push to handleIntent.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * A push forwarded by GcmReceiver is handled on a worker thread, as GCM does, and the service
     * stops itself when it is done.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) handleIntent(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) extras = new Bundle();
        onMessageReceived(extras.getString("from"), extras);
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
