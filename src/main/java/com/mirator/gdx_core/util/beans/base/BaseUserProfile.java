/*
 * User profile with id, name, avatar and badge, built from parts or from JSON and written back out
 * by toJSON.
 */
package com.mirator.gdx_core.util.beans.base;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class BaseUserProfile implements Serializable{
    public long id;
    public String name, avatar, badge;

    public BaseUserProfile() {
    }

    /**
     * The boxed id unboxes, so a null id throws NullPointerException.
     */
    public BaseUserProfile(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public BaseUserProfile(Long id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public BaseUserProfile(JSONObject userObject) {
        id=(long) userObject.get("id");
        name = (String) userObject.get("name");

        // avatar and badge are optional and stay null when absent; "id" must be present, or
        // unboxing throws.
        if(userObject.get("avatar")!=null)
            avatar = (String) userObject.get("avatar");
        if(userObject.get("badge")!=null)
            badge = (String) userObject.get("badge");
    }

    /**
     * Writes all four keys, with avatar and badge as null when unset; the JSON constructor skips
     * those nulls, so a profile round-trips.
     */
    public JSONObject toJSON() {
        JSONObject object=new JSONObject();
        object.put("id", id);
        object.put("name", name);
        object.put("avatar", avatar);
        object.put("badge", badge);
        return object;
    }

    @Override
    public String toString() {
        return "BaseUserProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", badge='" + badge + '\'' +
                '}';
    }
}
