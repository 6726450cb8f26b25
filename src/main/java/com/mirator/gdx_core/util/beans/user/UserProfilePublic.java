/*
 * Holds the public part of a user profile, filled from a JSON object on top of the fields the base
 * profile parses. These fields are money, game counts, profit, online and friendship flags, and
 * achievement ids.
 */
package com.mirator.gdx_core.util.beans.user;

import com.mirator.gdx_core.util.JSON;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UserProfilePublic extends BaseUserProfile {
	public long games_profit;

	public boolean friendshipDisabled;

	/**
	 * Online state of the user
	 */
	public boolean online;

	/**
	 * User's total amount of money
	 */
	public long currency1;

	/**
	 * Total number of games played
	 */
	public long games_all;

    public ArrayList<Integer> achievements;

	public UserProfilePublic() {

	}

	public UserProfilePublic(JSONObject obj) {
		super(obj);
		// These three keys must be present, because each value is unboxed into a long and a
		// missing key throws NullPointerException.
		currency1 = (Long) obj.get("currency1");
		games_all = (Long) obj.get("games_all");
		games_profit = (Long) obj.get("games_profit");
        // online and friendshipDisabled stay false when their keys are absent.
        if (obj.get("online") != null)
            online = (Boolean) obj.get("online");
		if (obj.get("friendshipDisabled") != null)
			friendshipDisabled = (Boolean) obj.get("friendshipDisabled");
        // Any exception while reading achievements, such as a value that is not a JSONArray,
        // leaves an empty list instead of aborting the whole parse.
        try {
            achievements = JSON.intsFromJSONArray((JSONArray) obj.get("achievements"));
        } catch (Exception e) {
            achievements = new ArrayList<Integer>();
        }
    }

	@Override
	public String toString() {
		return "UserProfilePublic{" +
				"currency1=" + currency1 +
				", games_all=" + games_all +
				", games_profit=" + games_profit +
                ", friendshipDisabled=" + friendshipDisabled +
                ", online=" + online +
                ", achievements=" + achievements +
                "} " + super.toString();
	}
}
