/*
 * Extends the public profile with private account data read from a JSON object: token, second
 * currency, st_id, premium flag, maximum ban time taken from mdOpts, and badge id.
 */
package com.mirator.gdx_core.util.beans.user;

import org.json.simple.JSONObject;

public class UserProfile extends UserProfilePublic {

    public String lastdt;

    public String token;

    public String dtreg;

    public Long currency2;

    public Long st_id;

    public boolean played_last_time;

    public boolean premium;

    public int maxBanTime;

	public int badgeId;

    public UserProfile() {
    }

    public UserProfile(JSONObject obj) {
        super(obj);
        token = (String) obj.get("token");
        // currency2 and st_id are required; a missing key unboxes null and throws
        // NullPointerException, and a non-Long value throws ClassCastException.
        currency2 = (long) (Long) obj.get("currency2");
        st_id = (long) (Long) obj.get("st_id");
        if(obj.get("premium")!=null)
            premium = (Boolean) obj.get("premium");
        if(obj.get("mdOpts")!=null)
            maxBanTime = (int)(long) (Long) ((JSONObject)(obj.get("mdOpts"))).get("maxTime");
		games_profit = (Long) obj.get("games_profit");
		if (obj.get("badgeid") != null)
			badgeId = (int) (long) (Long) (obj.get("badgeid"));
    }

    @Override
    public String toString() {
        // lastdt and dtreg are printed but never set by the JSON constructor.
        return "UserProfile{" +
                "lastdt='" + lastdt + '\'' +
                ", token='" + token + '\'' +
                ", dtreg='" + dtreg + '\'' +
                ", currency2=" + currency2 +
                ", st_id=" + st_id +
                ", played_last_time=" + played_last_time +
                ", premium=" + premium +
                ", maxBanTime=" + maxBanTime +
                "} " + super.toString();
    }
}
