/*
 * Application subclass that starts ACRA crash reporting, which posts reports over HTTP and shows a
 * toast. It also keeps a static handle to itself and one pending game invite for code outside
 * activities.
 */
package com.lorlemex.gdxug;

import android.app.Application;

import com.mirator.gdx_core.util.beans.game.IamInvited;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.annotation.AcraToast;
import org.acra.sender.HttpSender;

@AcraCore(buildConfigClass = BuildConfig.class)
@AcraHttpSender(uri = "http://crash-reports.example/crash/android", httpMethod = HttpSender.Method.POST)
@AcraToast(resText = R.string.acra_toast)
public class AcraApplication extends Application {

    private static AcraApplication instance;

    private IamInvited pendingInvite;

    public static AcraApplication getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        // Assigned before ACRA.init, so getInstance returns this object once onCreate runs; before
        // that it returns null.
        instance = this;
        ACRA.init(this);
    }

    /**
     * Holds at most one invite, so a later call replaces the earlier one.
     */
    public void setPendingInvite(IamInvited pendingInvite){
        this.pendingInvite = pendingInvite;
    }

    public IamInvited getPendingInvite(){
        return pendingInvite;
    }
}
