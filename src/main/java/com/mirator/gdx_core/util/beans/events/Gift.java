/*
 * Serializable gift record: sender id, name and avatar, a count and an int item type, each stored
 * as passed.
 */
package com.mirator.gdx_core.util.beans.events;

import java.io.Serializable;

public class Gift implements Serializable {
    public long srcId;
    public String srcName, srcAvatar;
    public long count;
    public int itemsType;

    public Gift(long srcId, String srcName, String srcAvatar, long count, int itemsType) {
        this.srcId = srcId;
        this.srcName = srcName;
        this.srcAvatar = srcAvatar;
        this.count = count;
        this.itemsType = itemsType;
    }
}
