/*
 * Handles incoming GCM push messages. After the base handling it strips transport keys, reads the
 * type field and, in the foreground with a connector, passes a built object to the running game
 * through GameConnector. In the background it may instead leave a SharedPreferences flag or a
 * pending invite for other code to read. Logout and sticker updates set flags in the background,
 * game invites are parked on AcraApplication, and friend, message, gift and conversation pushes
 * are dropped. Types are first mapped to integer codes, then dispatched in a second switch.
 */
package com.lorlemex.gdxug.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorlemex.gdxug.AcraApplication;
import com.lorlemex.gdxug.R;
import com.lorlemex.gdxug.net.http.UserRelations;
import com.mirator.gcm.AppState;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.beans.ConversationMessage;
import com.mirator.gdx_core.util.beans.ConversationMessageEvent;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.events.FriendsRequest;
import com.mirator.gdx_core.util.beans.game.GameOptions;
import com.mirator.gdx_core.util.beans.game.IamInvited;

public class GcmIntentService extends GcmListenerService {

    public static final int NOTIFICATION_ID = 181819;

    private NotificationManager mNotificationManager;

    /**
     * Evaluates to the runtime class's simple name and is used as the log tag.
     */
    public final String TAG = getClass().getSimpleName();

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);

        Bundle data = intent.getExtras();
        boolean inForeground = AppState.isInForeground(this);
        Log.i(TAG, "is app in foreground: " + inForeground);
        // A null or empty bundle is ignored entirely.
        if (data != null && !data.isEmpty()) {
            Log.i(TAG, "extras " + data);

            // Drops GCM's own bookkeeping keys so the Received log line shows only the payload
            // fields.
            data.remove("message_type");
            data.remove("android.support.content.wakelockid");
            data.remove("from");

            Log.i(TAG, "Received: " + data.toString());

            String type = data.getString("type");
            Log.i(TAG, "type=" + type);
            GameConnector connector = GameConnector.getDefault();
            // Without a default connector the push is handled as a background one, so every
            // connector call below runs only when the connector is non-null.
            if (connector == null) {
                inForeground = false;
            }

            // Logout is checked before the null-type default and returns early. In the foreground
            // the game gets push:logout at once; otherwise _need_logout is stored in the default
            // SharedPreferences.
            boolean isLogouted = "logout".equals(type);
            if (isLogouted) {
                if (inForeground) {
                    connector.handleObjectCommandGdxThread("push:logout", null);
                } else {
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.putBoolean("_need_logout", true);
                    edit.apply();

                }
                return;
            }

            // A missing type becomes other, which maps to no code, so the push is ignored.
            if (type == null) {
                type = "other";
            }

            String notificationBody;
            Bundle notification = data.getBundle("notification");
            String message = data.getString("gcm.notification.title");
            String collapse_key = data.getString("collapse_key");
            String click_action = data.getString("gcm.notification.click_action");
            notificationBody = data.getString("gcm.notification.body");
            Log.i(TAG, "notification body=" + notificationBody);

            // Stays -1 for any unknown type such as other and then matches no case below; for
            // example, type sticker_upd gives 5.
            int typeCode = -1;

            switch (type) {
                case "new_friend":
                    typeCode = 0;
                    break;
                case "game_invite":
                    typeCode = 1;
                    break;
                case "message":
                    typeCode = 2;
                    break;
                case "dayly_gift":
                    typeCode = 3;
                    break;
                case "p_conv":
                    typeCode = 4;
                    break;
                case "sticker_upd":
                    typeCode = 5;
                    break;
            }


            switch (typeCode) {
                case 0: {
                    String name = data.getString("name");
                    if (inForeground) {
                        // The friend request is built from the notification body; in the
                        // background this type does nothing.
                        FriendsRequest friendsRequest = new FriendsRequest(notificationBody);
                        connector.handleObjectCommandGdxThread("push:friend", friendsRequest);
                        UserRelations.refreshList();
                    }
                    break;
                }
                case 1: {
                    try {
                        // Every numeric field is parsed from its string. A missing or malformed
                        // one, for example no bet key giving parseLong(null), throws
                        // NumberFormatException, which is caught below, so the invite is dropped
                        // with only a stack trace.
                        long id = Long.parseLong(data.getString("id"));
                        GameOptions gameOptions = new GameOptions(Long.parseLong(data.getString("bet")),
                                Integer.parseInt(data.getString("speed")),
                                Integer.parseInt(data.getString("players")),
                                Boolean.parseBoolean(data.getString("penalties")),
                                Boolean.parseBoolean(data.getString("uno_0_7")),
                                Boolean.parseBoolean(data.getString("intervention")));
                        long srcId = Long.parseLong(data.getString("srcId"));
                        String srcName = data.getString("srcName");
                        String srcAvatar = data.getString("srcAvatar");
                        String gUrl = data.getString("url");

                        IamInvited gameInvite = new IamInvited(id, gameOptions, new BaseUserProfile(srcId, srcName, srcAvatar), gUrl,
                                data.getString("gcm.notification.body"));
                        // In the foreground the same invite goes to both the GDX-thread and the
                        // UI-thread handlers. In the background it replaces any invite already
                        // pending on AcraApplication.
                        if (inForeground) {
                            connector.handleObjectCommandGdxThread("push:invited", gameInvite);

                            connector.handleObjectCommandUiThread("push:invited", gameInvite);
                        } else {
                            AcraApplication.getInstance().setPendingInvite(gameInvite);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 2: {
                    // Plain messages, and daily gifts in case 3, only show an info dialog with the
                    // body, and only in the foreground.
                    if (inForeground) {
                        connector.handleObjectCommandGdxThread("infoDialog", notificationBody);
                    }
                    break;
                }
                case 3: {
                    if (inForeground) {
                        connector.handleObjectCommandGdxThread("infoDialog", notificationBody);
                    }
                    break;
                }
                case 4:
                    try {
                        String conversationMessageContent = data.getString("content");
                        // This break leaves the switch, so a conversation push without content
                        // does nothing.
                        if (conversationMessageContent == null) {
                            Log.i(TAG, "content is null");
                            break;
                        }

                        if (inForeground) {

                            ConversationMessage msg = new ConversationMessage();
                            // cid, uid and dt are parsed like the invite fields, and a parse
                            // failure is caught below. dt is set only when its key is present.
                            long cid = Long.parseLong(data.getString("cid"));
                            msg.uid = Long.parseLong(data.getString("uid"));
                            msg.content = conversationMessageContent;

                            if (data.containsKey("dt")) msg.dt = Long.parseLong(data.getString("dt"));

                            // The event carries the notification title from message, together with
                            // the message and the conversation id.
                            connector.handleObjectCommandGdxThread("PrivateConv",
                                    new ConversationMessageEvent(msg, message, cid));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        String sUpdates = data.getString("content");
                        if (sUpdates == null) {
                            Log.i(TAG, "content is null");
                            break;
                        }
                        // In the foreground the stored stickers entry is removed at once;
                        // otherwise _stickers_upd is set in the default SharedPreferences. The
                        // content value is only checked for null and never parsed.
                        if (inForeground) {
                            BeanStoreManager.remove("stickers");
                        } else {
                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                            edit.putBoolean("_stickers_upd", true);
                            edit.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    @Override
    public void onMessageReceived(String from, Bundle data) {

    }


    private void sendNotification(String title, String message, PendingIntent resultPendingIntent) {
        Log.i(TAG, "sendNotification " + title + " " + message);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean disabled = prefs.getBoolean("common:push_disabled", false);
        if (disabled) {
            return;
        }

        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setLights(0xff00ff00, 800, 800)
                        .setVibrate(new long[]{0, 200, 50, 300})
                        .setContentIntent(resultPendingIntent)
                        .setTicker(message);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
