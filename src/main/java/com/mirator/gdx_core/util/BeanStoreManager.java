/*
 * Gives static access to typed settings on top of a BaseStorageAdapterImpl. initStorageAdapter
 * must be called first, because nearly every method dereferences the adapter. Most methods map a
 * fixed key to a get or put. The class caches the user profile and the auth id. It also keeps an
 * in-memory list of relation ids and a map of profiles by id, which putUserRelations rebuilds.
 */
package com.mirator.gdx_core.util;

import com.badlogic.gdx.Gdx;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.internal.UserSettings;
import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.beans.user.UserRelation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public abstract class BeanStoreManager {

    /**
     * Null until initStorageAdapter is called.
     */
    protected static BaseStorageAdapterImpl storageAdapter;
    private static ReflectionUtil reflectionUtil = new ReflectionUtil();
    private static UserProfile cachedUserprofile;
    /**
     * Zero means not yet loaded. Once it is nonzero, getAuthId returns it without reading storage
     * again.
     */
    protected static long userId;

    private static HashMap<Long, BaseUserProfile> userProfileHashMap = new HashMap<>();
    private static ArrayList<Long> userRelations = new ArrayList<>();

    public static UserProfile getUserProfile()
    {
        // The cache is used only when its id is positive. Otherwise the profile is read again
        // through reflection.
        if(cachedUserprofile != null && cachedUserprofile.id > 0) return cachedUserprofile;
        cachedUserprofile = (UserProfile) reflectionUtil.getObject(storageAdapter, UserProfile.class);
        // A loaded profile with id 0 means nothing is stored. It stays cached but is reloaded on
        // the next call because its id is not positive.
        if(cachedUserprofile.id == 0)return null;
        return cachedUserprofile;
    }

    public static void putUserProfile(UserProfile up)
    {
        // Writes to storage first, then replaces the cache with the given object.
        reflectionUtil.putObject(storageAdapter, up);
        cachedUserprofile = up;
    }

    public static UserSettings getUserSettings() { return (UserSettings) reflectionUtil.getObject(storageAdapter, UserSettings.class);}
    public static void putUserSettings(UserSettings settings) { reflectionUtil.putObject(storageAdapter, settings);}

    public static void setSharedChatLanguage(String locale){
        storageAdapter.putString("chat:locale", locale);
    }

    public static boolean arePushNotificationsDisabled(){
        return storageAdapter.getBoolean("common:push_disabled");
    }

    public static void setPushNotificationsDisabled(boolean disabled){
        storageAdapter.putBoolean("common:push_disabled", disabled);
    }

    public static int getThemeId(){
        return storageAdapter.getInt("common:background");
    }
    public static void putUserRelations(JSONArray relations){
        // The full unfiltered JSON is saved, so getUserRelations later returns relations that this
        // method's filter drops.
        storageAdapter.putString("user:relations", relations.toJSONString());
        long authId = getAuthId();
        ArrayList<UserRelation> uRelations = userRelationsFromJSONArray(relations);
        // Both collections are rebuilt from scratch, which drops users added earlier through
        // addUser.
        userRelations.clear();
        userProfileHashMap.clear();
        for (UserRelation r : uRelations){
            // Equivalent to keeping a relation when its state is true or the current user
            // initiated it. A pending relation started by someone else is skipped.
            if((!r.state && r.initiator == authId) || r.state) {
                userRelations.add(r.id);
                addUser(r);
            }
        }

        // The current user is added back after the clear so getUser can find their own profile.
        if (getUserProfile() != null) addUser(getUserProfile());//add current user profile
    }
    public static ArrayList<Long> getUserRelationIds(){
        // Returns the live list, so callers see later rebuilds.
        return userRelations;
    }

    public static void addUser(BaseUserProfile u){
        // A profile with an id already in the map replaces the earlier one.
        userProfileHashMap.put(u.id, u);
    }
    public static BaseUserProfile getUser(long id){
        if(userProfileHashMap.containsKey(id))
            return userProfileHashMap.get(id);
        return null;
    }

    private static ArrayList<UserRelation> userRelationsFromJSONArray(JSONArray jsonArray){
        ArrayList<UserRelation> list = new ArrayList<>();
        for (Object relationObj : jsonArray){
            // Every element must be a JSONObject, or the cast throws ClassCastException.
            UserRelation r = new UserRelation((JSONObject)relationObj);
            list.add(r);
        }
        return list;
    }

    public static ArrayList<UserRelation> getUserRelations(){
        String savedRelations = storageAdapter.getString("user:relations");
        // Nothing saved yet yields an empty list rather than null.
        if(savedRelations == null) return new ArrayList<>();
        return userRelationsFromJSONArray((JSONArray)JSONValue.parse(savedRelations));
    }

    public static int getLastStickerCategory(){
        return storageAdapter.getInt("stickers:lastcategory");
    }
    public static void setLastStickerCategory(int cat_id){
        storageAdapter.putInt("stickers:lastcategory", cat_id);
    }

    public static String getLastSharedChatRoomName(){
        // Reads the same "chat:locale" key that setSharedChatLanguage writes.
        return storageAdapter.getString("chat:locale");
    }



    public static void setJWTToken(String token_value)
    {
        storageAdapter.putString("_stkn", token_value);
    }

    public static String getJWTToken()
    {
        return storageAdapter.getString("_stkn");
    }

    public static BaseStorageAdapterImpl getStorageAdapter()
    {
        return storageAdapter;
    }
    public static void initStorageAdapter(BaseStorageAdapterImpl storageImplementations) {storageAdapter = storageImplementations;}

    public static long getAuthId()
    {
        if(userId == 0) userId = storageAdapter.getLong("UserProfile:id");
        return userId;
    }

    public static String getAuthToken()
    {
        return storageAdapter.getString("UserProfile:token");
    }
    public static String getGCMToken()
    {
        return storageAdapter.getString("gcm:token");
    }
    public static String getLanguage()
    {
        return storageAdapter.getString("locale");
    }
    public static void setLanguage(String locale){ storageAdapter.putString("locale", locale); }


    public static void putGCMToken(String token)
    {
        storageAdapter.putString("gcm:token", token);
    }

    public static boolean isSoundDisabled(){return storageAdapter.getBoolean("gameplay:sound_off");}
    public static void setSoundDisabled(boolean disable){storageAdapter.putBoolean("gameplay:sound_off", disable);}

    public static boolean isMusicDisabled(){return storageAdapter.getBoolean("gameplay:music_off");}
    public static void setMusicDisabled(boolean disable){storageAdapter.putBoolean("gameplay:music_off", disable);}

    public static int getIntValue(String key){return storageAdapter.getInt(key);}
    public static boolean getBoolean(String key){return storageAdapter.getBoolean(key);}
    public static void setBooleanValue(String key, boolean booleanValue)
    {
        storageAdapter.putBoolean(key, booleanValue);
    }
    public static JSONArray getJsonArray(String key){
        // Keys are stored with a "json:" prefix. A missing key returns null.
        String jsonStr = storageAdapter.getString("json:"+key);
        if(jsonStr == null) return null;
        return (JSONArray) JSONValue.parse(jsonStr);
    }
    public static void setIntValue(String key, int intValue)
    {
        storageAdapter.putInt(key, intValue);
    }
    public static String getString(String key){
        return storageAdapter.getString(key);
    }
    public static void putString(String key, String value){ storageAdapter.putString(key, value);}
    public static void remove(String key){ storageAdapter.remove(key);}
    public static ArrayList<String> getStringArray(String key){return storageAdapter.getStringArray(key);}
    public static void putStringArray(String key, ArrayList<String> array){storageAdapter.putStringArray(key, array);}

    public static void clearUserProfile() {
        // Clears the cached profile, then removes the auth token and the push-token keys from
        // storage.
        cachedUserprofile = null;
        storageAdapter.remove("UserProfile:token");
        Gdx.app.debug("BeanStoreManager", "after clearUserProfile token="+getAuthToken());
        storageAdapter.remove("gcm:token");
        storageAdapter.remove("gcm_token_sendt");
    }
}
