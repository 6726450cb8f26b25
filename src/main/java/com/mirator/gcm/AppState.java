package com.mirator.gcm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Foreground check used before showing toasts and when a push arrives.
 */
public class AppState {

    /**
     * Whether this app's process is in the foreground: the running process with our pid has
     * foreground importance. Works from any thread and with any context.
     */
    public static boolean isInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The list is null when no process is running, per the ActivityManager docs.
        if (processes == null) return false;
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // Only IMPORTANCE_FOREGROUND counts: a visible but unfocused process, or one
                // running just a foreground service, gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Our pid missing from the list also gives false.
        return false;
    }
}
