/*
 * Sends screen views, events and exceptions to Google Analytics through one static tracker, behind
 * the AnalyticsImpl interface. init must run before any send method, because each send uses the
 * tracker that init creates and an earlier call throws NullPointerException. The string constants
 * give callers shared category and action names.
 */
package com.mirator.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirator.gdx_core.util.AnalyticsImpl;

public class Analytics implements AnalyticsImpl {


    public static final String CAT_GLOBAL = "global";
    public static final String CAT_GAME_ACTIONS = "game";
    public static final String CAT_NET = "net";
    public static final String CAT_ADS = "ads";
    public static final String CAT_CHAT = "chat";
    public static final String CAT_HOWTO = "how_to";

    public static final String ACTION_CREATE = "create";
    public static final String ACTION_JOIN_ERROR = "join error";
    public static final String ACTION_JOIN_OK = "join ok";
    public static final String ACTION_RESULTS = "results";
    public static final String ACTION_AVATAR = "avatar";
    public static final String ACTION_EXIT = "exit";
    public static final String ACTION_INVITE_SEND = "invite send";
    public static final String ACTION_INVITE_RECEIVED = "invite received";
    public static final String ACTION_WRITE_MESSAGE = "write";
    public static final String ACTION_FEATURE_HIGHLIGHT = "highlight";
    public static final String ACTION_FEATURE_CLOSEMISSED = "close missed";
    public static final String ACTION_SKIP = "skip";
    private static Tracker tracker;

    private static Analytics ourInstance = new Analytics();

    public static Analytics getInstance() {
        return ourInstance;
    }

    /**
     * Only the first call builds the tracker, and later calls return the same instance and ignore
     * their arguments. Dry run is off so hits are really sent. Local dispatch runs every 2
     * seconds, sessions time out after 300 seconds, and activity tracking is left to
     * sendScreenChangeEvent.
     */
    public static AnalyticsImpl init(Context c, int ga_trackingId) {
        if(tracker!=null) return ourInstance;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(c);
        analytics.setDryRun(false);
        analytics.setLocalDispatchPeriod(2);
        tracker = analytics.newTracker(ga_trackingId);
        tracker.setSessionTimeout(300);
        tracker.enableAutoActivityTracking(false);
        return ourInstance;
    }

    @Override
    public void sendScreenChangeEvent(String screenName) {
        // The screen name stays set on the tracker, so later events also carry it until the next
        // screen change.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void sendGAEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    @Override
    public void sendGAEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(null).build());
    }

    @Override
    public void sendGAEvent(String category, String action, String label, long value) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    @Override
    public void sendException(Exception e) {
        // Reports the exception message as the action under the category exception, with no label.
        sendGAEvent("exception", e.getMessage());
    }
}
