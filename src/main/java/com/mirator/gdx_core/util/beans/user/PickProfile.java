/*
 * A user profile with a picked flag, built either from a raw id, name and avatar or by copying
 * those three fields from another profile.
 */
package com.mirator.gdx_core.util.beans.user;

import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

public class PickProfile extends BaseUserProfile {
    public boolean picked;

    public PickProfile(Long id, String name, String avatar, boolean picked) {
        super(id, name, avatar);
        this.picked = picked;
    }

    public PickProfile(BaseUserProfile p, boolean picked) {
        super(p.id, p.name, p.avatar);
        this.picked = picked;
    }
}
