/*
 * Defines the reporting contract for analytics: category and action name constants, plus calls for
 * screen changes, events with an optional label and numeric value, and exceptions.
 */
package com.mirator.gdx_core.util;

public interface AnalyticsImpl {
    /**
     * Category names, each prefixed CAT_, passed as the category argument of sendGAEvent.
     */
    String CAT_NET = "net";
    String CAT_ADS = "ads";
    String CAT_CHAT = "chat";
    String CAT_HOWTO = "how_to";
    String CAT_GAME_ACTIONS = "game";
    String CAT_GLOBAL = "global";

    /**
     * Action names, each prefixed ACTION_, passed as the action argument of sendGAEvent.
     */
    String ACTION_EXIT                  = "exit";
    String ACTION_CREATE                = "create";
    String ACTION_JOIN_OK               = "join ok";
    String ACTION_JOIN_ERROR            = "join error";
    String ACTION_FEATURE_HIGHLIGHT     = "highlight";
    String ACTION_FEATURE_CLOSEMISSED   = "close missed";
    String ACTION_WRITE_MESSAGE         = "write";
    String ACTION_RESULTS               = "results";
    String ACTION_SKIP                  = "skip";
    String ACTION_INVITE_SEND           = "invite send";
    String ACTION_INVITE_RECEIVED       = "invite received";
    String ACTION_AVATAR                = "avatar";

    void sendScreenChangeEvent(String screenName);
    void sendGAEvent(String category, String action);
    void sendGAEvent(String category, String action, String label);
    /**
     * The four-argument form adds a numeric value to the category, action and label.
     */
    void sendGAEvent(String category, String action, String label, long value);
    void sendException(Exception exception);
}
