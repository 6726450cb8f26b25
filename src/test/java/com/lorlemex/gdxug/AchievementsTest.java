/*
 * Signs in a fresh player on the simulated device and lets a remote player ask for friendship,
 * which the player accepts on the Friends screen. The app is then restarted so the next sign-in
 * brings the updated profile. On the Achievements screen it gathers each image whose drawable name
 * starts with "ach_", together with its alpha, and every label text. Each achievement id that
 * UiTools maps must then show its label and its picture at the expected opacity.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.mirator.gdx_core.UiTools;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.I18n;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	@Test
	public void everyAchievementListedTheOwnOnesHighlighted() throws Exception {
		// The nanoTime suffix gives each run a new player name; modulo 100000 keeps the suffix to
		// at most five digits.
		String name = "Ach " + System.nanoTime() % 100000;
		Device device = Players.signIn(name);
		long me = GameConnector.getDefault().getUserProfile().id;

		// Another player asks for friendship; the player accepts it from the friends list: both hold "befriend 1 player".
		JSONObject other = RemotePlayer.signUp("Ach Friend " + System.nanoTime() % 100000);
		RemotePlayer.addFriend((String) other.get("token"), me);
		device.settle(3);
		device.tap(I18n.get("friends"));
		assertTrue(device.screen(), device.waitFor("screen: FriendsScreen", 5));
		device.settle(3);
		// Refreshing makes the screen ask the server again, so the request made outside the app
		// becomes visible.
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

		// TreeMaps keep the drawable names sorted, so a failing map comparison prints both sides
		// in the same order.
		Map<String, Float> shown = new TreeMap<>(), expected = new TreeMap<>();
		List<String> labels = new ArrayList<>();
		for (Actor a : device.all(Actor.class)) {
			if (a instanceof Image) {
				String drawable = device.drawableName(((Image) a).getDrawable());
				// Only pictures named ach_ are kept; a second image with the same drawable
				// overwrites the first one's alpha.
				if (drawable != null && drawable.startsWith("ach_")) shown.put(drawable, a.getColor().a);
			} else if (a instanceof Label) {
				labels.add(((Label) a).getText().toString());
			}
		}
		for (int id : UiTools.getAchievementIdTextureMap().keySet()) {
			// Only id 20 is expected at full alpha and every other id at 0.55, so a missing, extra
			// or wrongly dimmed ach_ picture fails the comparison below.
			expected.put(UiTools.achievementId2Texture(id), id == 20 ? 1f : 0.55f);
			assertTrue(UiTools.achievementId2Label(id), labels.contains(UiTools.achievementId2Label(id)));
		}
		assertEquals(expected, shown);
	}
}
