/*
 * Describes an invitation the user received, holding the room id, inviter, game options,
 * connection URL and message.
 */
package com.mirator.gdx_core.util.beans.game;

import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

import java.io.Serializable;

public class IamInvited implements Serializable {

    public long room;

    public BaseUserProfile inviter;

    public GameOptions options;

    public String connUrl;

    public String message;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public IamInvited(long room, GameOptions options, BaseUserProfile inviter, String connUrl, String message) {
        this.room = room;
        this.inviter = inviter;
        this.options = options;
        this.connUrl = connUrl;
        this.message = message;
    }
}
