package com.mirator.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.ReflectionUtil;
import com.mirator.gdx_core.util.beans.user.UserProfile;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import device.Device;

/**
 * A signed-in profile survives in storage: every later start and every server call reads the user's
 * id and token back through the adapter, by reflection.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStorageAdapterTest {

    @Test
    public void storedSignInIsReadBack() {
        // A new process means no cached profile, so everything below goes through the adapter.
        Device.newProcess();
        AndroidStorageAdapter adapter = new AndroidStorageAdapter();
        adapter.init(RuntimeEnvironment.getApplication());
        BeanStoreManager.initStorageAdapter(adapter);

        // Negative, boolean and boxed fields check that each type survives storage.
        JSONObject profile = (JSONObject) JSONValue.parse("{\"id\":42,\"name\":\"Ann\",\"token\":\"jwt-1\","
                + "\"currency1\":100,\"currency2\":5,\"st_id\":7,\"games_all\":3,\"games_profit\":-20,\"premium\":true}");
        BeanStoreManager.putUserProfile(new UserProfile(profile));

        // Read from storage, not from BeanStoreManager's cached copy.
        UserProfile stored = (UserProfile) new ReflectionUtil().getObject(adapter, UserProfile.class);
        assertEquals(42, stored.id);
        assertEquals("Ann", stored.name);
        assertEquals("jwt-1", stored.token);
        // currency2 comes back as a boxed Long.
        assertEquals(Long.valueOf(5), stored.currency2);
        assertEquals(-20, stored.games_profit);
        assertTrue(stored.premium);
        // The auth id and token are taken from the stored profile.
        assertEquals(42, BeanStoreManager.getAuthId());
        assertEquals("jwt-1", BeanStoreManager.getAuthToken());

        // The servers list starts from a missing key and is filled in place.
        ArrayList<String> urls = BeanStoreManager.getStringArray("net:WsUrls");
        // A missing key gives an empty list, not null, which the caller then fills and stores.
        assertTrue(urls.isEmpty());
        urls.add("ws://127.0.0.1:8080/");
        BeanStoreManager.putStringArray("net:WsUrls", urls);
        assertEquals(urls, BeanStoreManager.getStringArray("net:WsUrls"));
    }
}
