/*
 * Keeps the user's relations in step with the server. list fetches only when the data is marked
 * dirty or a refresh is forced, and otherwise answers from BeanStoreManager. remove and add send
 * POST requests, and refreshList refetches in the background. Two copies are kept:
 * BeanStoreManager's list, which list and getFriendsList return, and a static id-keyed map read by
 * getById. Every server reply arrives as the JSONArray held in the "response" member.
 */
package com.lorlemex.gdxug.net.http;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.user.UserRelation;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UserRelations {

    /**
     * Starts true so the first list call always fetches; add sets it back to true so a later list
     * call refetches unless the background refresh has already succeeded.
     */
    private static boolean isDirty = true;

    /**
     * Keyed by relation id; if a reply holds two relations with the same id, the later one
     * replaces the earlier.
     */
    private static ConcurrentHashMap<Long, UserRelation> userRelationsCached = new ConcurrentHashMap<Long, UserRelation>();

    public static void list(final boolean forceRefresh, final HttpBaseCommand.HttpAsyncResponse<ArrayList<UserRelation>> delegate) {
        if (isDirty || forceRefresh) {


            // On success the map is rebuilt, but the delegate gets the list stored by
            // putUserRelations rather than the map's values. An error leaves isDirty unchanged, so
            // the next call tries again.
            new HttpBaseCommand(GameConnector.getDefault().getServerHttpOrigin() + "/api/userrelations/get",
                    new HttpBaseCommand.HttpAsyncResponse<JSONArray>() {
                        @Override
                        public void processFinish(JSONArray result) {
                            BeanStoreManager.putUserRelations(result);
                            isDirty = false;
                            userRelationsCached.clear();
                            for (int i = 0; i < result.size(); i++) {
                                UserRelation relation = new UserRelation((JSONObject) result.get(i));
                                userRelationsCached.put(relation.id, relation);
                            }
                            delegate.processFinish(BeanStoreManager.getUserRelations());
                        }

                        @Override
                        public void processError(int errorCannotContinue) {
                            delegate.processError(errorCannotContinue);
                        }
                    }, Net.HttpMethods.POST);


        } else {
            // This path answers at once on the calling thread, unlike the fetch path, which
            // answers from the HTTP callback.
            delegate.processFinish(BeanStoreManager.getUserRelations());
        }
    }

    public static void remove(final long id, final HttpBaseCommand.HttpAsyncResponse<ArrayList> delegate) {


        new HttpBaseCommand(GameConnector.getDefault().getServerHttpOrigin() + "/api/userrelations/remove",
                new HttpBaseCommand.HttpAsyncResponse<JSONArray>() {
                    @Override
                    public void processFinish(JSONArray result) {
                        // The reply array replaces the stored list wholesale, while the map only
                        // drops the removed id.
                        BeanStoreManager.putUserRelations(result);
                        isDirty = false;
                        userRelationsCached.remove(id);
                        delegate.processFinish(BeanStoreManager.getUserRelations());
                    }

                    @Override
                    public void processError(int errorCannotContinue) {
                        delegate.processError(errorCannotContinue);

                    }
                }, Net.HttpMethods.POST, "target", id + "");


    }

    public static void add(final long id, final HttpBaseCommand.HttpAsyncResponse<Integer> delegate) {


        new HttpBaseCommand(GameConnector.getDefault().getServerHttpOrigin() + "/api/friends/add",
                new HttpBaseCommand.HttpAsyncResponse<JSONArray>() {
                    @Override
                    public void processFinish(JSONArray result) {

                        Gdx.app.log("UserRelations.add", result.toJSONString());


                        // The result code is read from the first element of the reply, so an empty
                        // array makes get(0) throw IndexOutOfBoundsException.
                        final Object objCode = ((JSONObject) (result.get(0))).get("code");


                        // A missing code is reported as 2. json-simple parses integers as Long,
                        // hence the unboxing cast; for example, Long 1 becomes int 1.
                        if (objCode == null) {
                            delegate.processFinish(2);
                        } else {
                            final int code = (int) (long) objCode;
                            delegate.processFinish(code);
                        }

                        // After the result is reported, the data is marked dirty and refetched, so
                        // later list calls see the changed relations.
                        isDirty = true;
                        refreshList();

                    }

                    @Override
                    public void processError(int errorCannotContinue) {
                        delegate.processError(errorCannotContinue);

                    }
                }, Net.HttpMethods.POST, "id", id + "");

    }


    public static void refreshList() {

        // Performs the same fetch as list but has no delegate; on failure isDirty keeps its
        // previous value.
        new HttpBaseCommand(GameConnector.getDefault().getServerHttpOrigin() + "/api/userrelations/get",
                new HttpBaseCommand.HttpAsyncResponse<JSONArray>() {
                    @Override
                    public void processFinish(JSONArray result) {
                        BeanStoreManager.putUserRelations(result);

                        userRelationsCached.clear();

                        for (int i = 0; i < result.size(); i++) {
                            UserRelation userRelation = new UserRelation((JSONObject) result.get(i));
                            userRelationsCached.put(userRelation.id, userRelation);
                        }

                        isDirty = false;

                    }

                    @Override
                    public void processError(int errorCannotContinue) {
                        // Background refresh; errors are ignored
                    }
                }, Net.HttpMethods.POST);


    }

    /**
     * Returns null for any id not in the map, including every id before the first successful
     * fetch.
     */
    public static UserRelation getById(long id) {
        return userRelationsCached.get(id);
    }


    /**
     * Copies into a new list because an ArrayList<UserRelation> is not an
     * ArrayList<BaseUserProfile>; changing the returned list does not touch the stored one.
     */
    public static ArrayList<BaseUserProfile> getFriendsList() {

        ArrayList<BaseUserProfile> list = new ArrayList<BaseUserProfile>();
        for (UserRelation f : BeanStoreManager.getUserRelations()) {
            list.add(f);
        }


        return list;
    }
	
	
}
