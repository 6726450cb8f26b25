/*
 * A user profile parsed from JSON, with the id of whoever started the relation and whether it was
 * accepted.
 */
package com.mirator.gdx_core.util.beans.user;

import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

import org.json.simple.JSONObject;

public class UserRelation extends BaseUserProfile {
	/**
	 * Id of the initiator of a relation
	 */
	public long initiator;

	/**
	 * Relation accepted
	 */
	public boolean state;

	public UserRelation() {
	}

	public UserRelation(JSONObject obj) {
		super(obj);
		// initiator is required and unboxed; state stays false when absent.
		initiator = (Long) obj.get("initiator");
		if (obj.get("state") != null)
			state = (Boolean) obj.get("state");
	}
}
