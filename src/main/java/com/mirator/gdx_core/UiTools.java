/*
 * Static UI helpers: lookup of achievement ids to texture names and translated labels, number
 * formatting with dot separators, a reusable blinking action and friendship status text.
 */
package com.mirator.gdx_core;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.beans.user.UserRelation;

import java.util.HashMap;

public class UiTools {
    /**
     * Ids missing from the map return "empty" instead of null.
     */
    public static String achievementId2Texture(int id) {
        String name = achievementIdTextureMap.get(id);
        if (name == null)
            return "empty";
        return name;
    }

    /**
     * Filled once by the static block below. The getter returns this same map, so changes callers
     * make to it affect every later lookup.
     */
    static HashMap<Integer, String> achievementIdTextureMap = new HashMap<>();

    static {
        achievementIdTextureMap.put(1, "ach_medal_gold");
        achievementIdTextureMap.put(2, "ach_medal_silver");
        achievementIdTextureMap.put(3, "ach_medal_bronze");
        achievementIdTextureMap.put(11, "ach_wins_1000_pts");
        achievementIdTextureMap.put(12, "ach_wins_10k_pts");
        achievementIdTextureMap.put(13, "ach_wins_100k_pts");
        achievementIdTextureMap.put(14, "ach_wins_1m_pts");
        achievementIdTextureMap.put(15, "ach_wins_10m_pts");
        achievementIdTextureMap.put(16, "ach_wins_100m_pts");
        achievementIdTextureMap.put(17, "ach_wins_1b_pts");
        achievementIdTextureMap.put(20, "ach_befriend_1_player");
        achievementIdTextureMap.put(21, "ach_befriend_5_player");
        achievementIdTextureMap.put(30, "ach_accumulate_100k_pts");
        achievementIdTextureMap.put(31, "ach_accumulate_100m_pts");
        achievementIdTextureMap.put(32, "ach_accumulate_10b_pts");
        achievementIdTextureMap.put(40, "ach_wins_row_3_games");
        achievementIdTextureMap.put(41, "ach_wins_row_5_games");
        achievementIdTextureMap.put(42, "ach_wins_row_10_games");
        achievementIdTextureMap.put(43, "ach_wins_row_25_games");
        achievementIdTextureMap.put(50, "ach_wins_all_50_games");
        achievementIdTextureMap.put(51, "ach_wins_all_250_games");
        achievementIdTextureMap.put(52, "ach_wins_all_500_games");
        achievementIdTextureMap.put(53, "ach_wins_all_1000_games");
    }

    public static HashMap<Integer, String> getAchievementIdTextureMap() {
        return achievementIdTextureMap;
    }


    /**
     * Uses its own I18n keys, which are not the texture names from the map. Unknown ids return an
     * empty string.
     */
    public static String achievementId2Label(int id) {
        switch (id) {

            case 1:
                return I18n.get("ach_medal_gold");
            case 2:
                return I18n.get("ach_medal_silver");
            case 3:
                return I18n.get("ach_medal_bronze");

            case 11:
                return I18n.get("ach_wins_pts_1000");
            case 12:
                return I18n.get("ach_wins_pts_10k");
            case 13:
                return I18n.get("ach_wins_pts_100k");
            case 14:
                return I18n.get("ach_wins_pts_1m");
            case 15:
                return I18n.get("ach_wins_pts_10m");
            case 16:
                return I18n.get("ach_wins_pts_100m");
            case 17:
                return I18n.get("ach_wins_pts_1b");

            case 20:
                return I18n.get("ach_befriend_1");
            case 21:
                return I18n.get("ach_befriend_5");

            case 30:
                return I18n.get("ach_accumulate_100k");
            case 31:
                return I18n.get("ach_accumulate_100m");
            case 32:
                return I18n.get("ach_accumulate_10b");

            case 40:
                return I18n.get("ach_wins_row_3");
            case 41:
                return I18n.get("ach_wins_row_5");
            case 42:
                return I18n.get("ach_wins_row_10");
            case 43:
                return I18n.get("ach_wins_row_25");

            case 50:
                return I18n.get("ach_wins_all_50");
            case 51:
                return I18n.get("ach_wins_all_250");
            case 52:
                return I18n.get("ach_wins_all_500");
            case 53:
                return I18n.get("ach_wins_all_1000");
        }
        return "";
    }

    /**
     * Builds the string from the lowest digit up and puts a dot before every third digit unless it
     * is the last one. For 1234567, L is 7; a dot is inserted after 567 (L=5) and after 234 (L=2),
     * but not before 1 (L=1), giving "1.234.567". 0 gives "0". val must be non-null.
     */
    public static String formatNumber(Long val) {
        StringBuilder stringBuilder = new StringBuilder();

        int L = val.toString().length();
        // digits left before the next thousands separator
        int step = 2;

        while (L > 0) {
            long digit = val % 10;
            val = val / 10;
            stringBuilder.insert(0, digit);
            // The L > 1 check keeps a dot from being placed before the leading digit, for example
            // 123456 gives "123.456", not ".123.456".
            if (step == 0 && L > 1) {
                step = 2;
                stringBuilder.insert(0, '.');
            } else {
                step--;
            }
            L--;
        }
        return stringBuilder.toString();
    }

    /**
     * Each call returns a new action, because a libGDX action runs on only one actor. One cycle
     * fades to 75% alpha over 0.8 s and back to full over 0.6 s, so it repeats every 1.4 s.
     */
    public static Action blinkingAnimation() {
        SequenceAction seq = Actions.sequence();
        AlphaAction a1 = Actions.alpha(0.75f, 0.8f, Interpolation.exp10In);
        AlphaAction a2 = Actions.alpha(1f, 0.6f, Interpolation.exp10Out);
        seq.addAction(a1);
        seq.addAction(a2);
        return Actions.forever(seq);
    }

    /**
     * ur must be non-null. state true means accepted friends. Otherwise the text depends on
     * whether requesterId sent the pending request.
     */
    public static String getRelationStatus(UserRelation ur, long requesterId){
        if(ur.state){ // is friends
            return I18n.get("state_friends");
        } else {
            if(ur.initiator != requesterId){
                // requester/initator of friendship (thus waiting for accept/decline, most likely) is not me
                return I18n.get("state_friend_request_from_other");
            } else {
                // requester/initator of friendship (thus waiting for accept/decline, most likely) IS me
                return I18n.get("state_friend_request_my");
            }
        }
    }

}
