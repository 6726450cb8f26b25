/*
 * Keeps PrivateDialog objects in two static maps, so one dialog can be found by its conversation
 * id or by its withId value. Both getters return null when no entry is present.
 */
package com.mirator.gdx_core;

import com.mirator.gdx_core.util.beans.PrivateDialog;

import java.util.HashMap;

public class MemoryCache {

	
	static HashMap<Long, PrivateDialog> _privateConvByUserId = new HashMap<Long, PrivateDialog>();
	static HashMap<Long, PrivateDialog> _privateConvByConvId = new HashMap<Long, PrivateDialog>();
	
	/**
	 * Putting a dialog with an existing key replaces that map's entry.
	 */
	public static void put(PrivateDialog dialog){
		_privateConvByUserId.put(dialog.withId, dialog);
		_privateConvByConvId.put(dialog.id, dialog);
	}

	public static PrivateDialog getById(long conversationId){
		return _privateConvByConvId.get(conversationId);
	}
	
	public static PrivateDialog getByUserId(long userId){
		return _privateConvByUserId.get(userId);
	}
	
	
}
