/*
 * Caches the user's relations, read from the stored JSON array "friends_list", in static fields as
 * a list and as a map keyed by relation id. The first call to getUserRelation or
 * getUserRelationsList loads the list, and when an array is stored the map is rebuilt from it.
 * When nothing is stored the list becomes empty and the map keeps its contents. getInstance
 * returns one shared instance, while all the state is static.
 */
package com.mirator.gdx_core.util;

import com.mirator.gdx_core.util.beans.user.UserRelation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;

public class UserRelationsManager {
    private static String LOG=UserRelationsManager.class.getSimpleName();

    private static UserRelationsManager instance =new UserRelationsManager();
    private static HashMap<Long, UserRelation> userRelationHashMap=new HashMap<>();
    private static ArrayList<UserRelation> userRelationsArray=null;

    public static enum Mode {
        SENDING_FRIEND_REQUEST,
        CONFIRM, CONFIRM_OTHER,
        FRIENDS
    }

    public static UserRelationsManager getInstance() {
        return instance;
    }

    /**
     * Loads the stored relations on first use, as getUserRelationsList does.
     */
    public static UserRelation getUserRelation(long uid) {
        if(userRelationsArray ==null)
            lazyLoadCachingArrayFromSharedPref();

        // Returns null when no cached relation has this id.
        return userRelationHashMap.get(uid);
    }
    /**
     * Each later call returns the same list object, so every caller shares one list.
     */
    public static ArrayList<UserRelation> getUserRelationsList() {
        if(userRelationsArray != null)
            return userRelationsArray;
        else
            lazyLoadCachingArrayFromSharedPref();

        return userRelationsArray;
    }

    private static void lazyUpdateCachingHashMap() {
        if(userRelationsArray == null)
            return;
        else userRelationHashMap =new HashMap<>();
        for(UserRelation ur : userRelationsArray) {
            userRelationHashMap.put(ur.id, ur);
        }
    }

    private static void lazyLoadCachingArrayFromSharedPref() {
        JSONArray friendsUserRelations = BeanStoreManager.getJsonArray("friends_list");
        // Caching an empty list stops later calls from loading again; the map is not rebuilt on
        // this path.
        if(friendsUserRelations == null) {
            userRelationsArray =new ArrayList<>();
        } else {
            userRelationsArray =JSONReflection.arraylistOfObjectsFromJson(UserRelation.class, friendsUserRelations);
            lazyUpdateCachingHashMap();
        }

    }


}
