/*
 * A user profile marked as invited or not, built from raw fields, from another profile, or from
 * the flag alone.
 */
package com.mirator.gdx_core.util.beans.user;

import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

public class UserInvite extends BaseUserProfile {
    public boolean invited;

    /**
     * Leaves id, name and avatar as the base no-argument constructor sets them.
     */
    public UserInvite(boolean invited) {
        this.invited = invited;
    }

    public UserInvite(Long id, String name, String avatar, boolean invited) {
        super(id, name, avatar);
        this.invited = invited;
    }

    public UserInvite(BaseUserProfile p, boolean invited) {
        super(p.id, p.name, p.avatar);
        this.invited = invited;
    }


}
