package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.mirator.gdx_core.UiTools;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.I18n;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	@Test
	public void everyAchievementListedTheOwnOnesHighlighted() throws Exception {
		String name = "Ach " + System.nanoTime() % 100000;
		Device device = Players.signIn(name);
		long me = GameConnector.getDefault().getUserProfile().id;

		// Another player asks for friendship; the player accepts it from the friends list: both hold "befriend 1 player".
		JSONObject other = (JSONObject) http("http://game-lobby.example/auth/vk/signin",
				"userId=ach" + System.nanoTime() + "&access_token=t&deviceID=test").get("profile");
		http("http://game-lobby.example/api/friends/add", "id=" + me + "&token=" + other.get("token"));
		device.settle(3);
		device.tap(I18n.get("friends"));
		assertTrue(device.screen(), device.waitFor("screen: FriendsScreen", 5));
		device.settle(3);
		device.tap("icon_refresh");
		assertTrue(device.screen(), device.waitFor((String) other.get("name"), 10));
		device.settle(3);
		device.tap((String) other.get("name"));
		assertTrue(device.screen(), device.waitFor(I18n.get("popup_profile_confirm_friendship"), 10));
		device.settle(3);
		device.tap(I18n.get("popup_profile_confirm_friendship"));
		assertTrue(device.screen(), device.waitFor(I18n.get("popup_profile_friends_already"), 10));

		// The profile the next sign-in brings holds the achievement.
		device = device.restart();
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 30));
		assertTrue(device.screen(), Players.inLobby(device, 10));
		device.settle(3);
		device.tap(I18n.get("achievements"));
		assertTrue(device.screen(), device.waitFor("screen: AchievementsScreen", 5));
		device.settle(3);

		Map<String, Float> shown = new TreeMap<>(), expected = new TreeMap<>();
		List<String> labels = new ArrayList<>();
		for (Actor a : all(device.stage().getRoot())) {
			if (a instanceof Image) {
				String drawable = device.drawableName(((Image) a).getDrawable());
				if (drawable != null && drawable.startsWith("ach_")) shown.put(drawable, a.getColor().a);
			} else if (a instanceof Label) {
				labels.add(((Label) a).getText().toString());
			}
		}
		for (int id : UiTools.getAchievementIdTextureMap().keySet()) {
			expected.put(UiTools.achievementId2Texture(id), id == 20 ? 1f : 0.55f);
			assertTrue(UiTools.achievementId2Label(id), labels.contains(UiTools.achievementId2Label(id)));
		}
		assertEquals(expected, shown);
	}

	private static List<Actor> all(Actor a) {
		List<Actor> list = new ArrayList<>();
		list.add(a);
		if (a instanceof Group) for (Actor child : ((Group) a).getChildren()) list.addAll(all(child));
		return list;
	}

	/** A request another player's app makes to the game server. */
	private static JSONObject http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream body = c.getInputStream()) {
			return (JSONObject) JSONValue.parse(new String(body.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
