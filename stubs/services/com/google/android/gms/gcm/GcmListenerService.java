// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GcmListenerService: hands each delivered push to handleIntent, which shows a push's notification payload when the app is not in front.
package com.google.android.gms.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;

import java.util.List;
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

    /**
     * A push with a notification payload (gcm.notification.title/body) is shown as a notification when the
     * app is not in the foreground; any other push, or any push while the app is in front, goes to
     * onMessageReceived.
     */
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) extras = new Bundle();
        // Only title and body are used here; the real service also applies the payload's icon,
        // sound and click action.
        if ((extras.containsKey("gcm.notification.title") || extras.containsKey("gcm.notification.body")) && !inForeground()) {
            showNotification(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body"));
            return;
        }
        onMessageReceived(extras.getString("from"), extras);
    }

    private boolean inForeground() {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** The title defaults to the app's name; the icon is the app's. */
    private void showNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("gcm", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "gcm");
        }
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(body)
                .setAutoCancel(true);
        manager.notify("GCM-Notification:" + SystemClock.uptimeMillis(), 0, builder.build());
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
