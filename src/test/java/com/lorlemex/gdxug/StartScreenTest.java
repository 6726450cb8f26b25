/*
 * Checks three things on StartScreen for a signed-in player: the daily gift is paid once a day,
 * refused by the client within one session and by the server across a restart; the first-start
 * intro and every link out and back, ending with a double back that closes the app; and the sound
 * toggle with the player's own profile dialog.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import device.Device;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	@Test
	public void dailyGiftOnceADay() {
		Device device = Players.signIn("Start Gift " + System.nanoTime() % 100000);
		device.settle(3);
		device.tap("gift");
		// The coin overlay shows the gain, then the panel shows the new balance.
		assertTrue(device.screen(), device.waitFor("\"500\"", 5));
		assertTrue(device.screen(), device.waitFor("\"1500\"", 5));
		device.settle(3);
		device.tap("gift");
		// Same session: the second tap is refused with the wait message.
		assertTrue(device.screen(), device.waitFor(I18n.get("wait_one_day"), 3));

		// After a restart the app does not know; the server refuses the second gift of the day.
		device = device.restart();
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 30));
		assertTrue(device.screen(), Players.inLobby(device, 10));
		device.settle(3);
		// The gift's balance of 1500 survives the restart.
		assertTrue(device.screen(), device.screen().contains("\"1500\""));
		device.tap("gift");
		assertTrue(device.screen(), device.waitFor(I18n.get("wait_one_day"), 5));
		// The server's refusal leaves the balance unchanged at 1500.
		assertEquals(1500, GameConnector.getDefault().getUserProfile().currency1);
	}

	@Test
	public void introOnceLinksToTheOtherScreensAndBackTwiceExits() {
		GameServer.start();
		// A fresh install signs up with a camera picture and a name, which leads to the intro.
		Device device = Device.start();
		assertTrue(device.screen(), device.waitFor(I18n.get("signin_nosocial"), 30));
		device.settle(3);
		device.tap(I18n.get("signin_nosocial"));
		device.settle(3);
		device.tap("button_camera");
		device.result(true, Map.of("bitmap", "640x480"));
		Players.enterName(device, "Start Intro " + System.nanoTime() % 100000);
		device.tap(I18n.get("registerscreen_login_btn_label"));
		assertTrue(device.screen(), device.waitFor(I18n.get("paged_intro_1"), 20));
		// Pages 1 to 3 each end with next; page 4 ends with play, checked after the loop.
		for (int page = 1; page <= 3; page++) {
			device.settle(3);
			assertTrue(device.screen(), device.screen().contains(I18n.get("paged_intro_" + page)));
			device.tap(I18n.get("next"));
		}
		device.settle(3);
		assertTrue(device.screen(), device.screen().contains(I18n.get("paged_intro_4")));
		device.tap(I18n.get("play"));
		device.settle(3);
		assertFalse(device.screen(), device.screen().contains(I18n.get("paged_intro_4")));

		// Each pair is a tap target and the screen it must open; back from each must land on
		// StartScreen again.
		String[][] links = {{I18n.get("achievements"), "AchievementsScreen"}, {I18n.get("friends"), "FriendsScreen"},
				{I18n.get("leaderboard"), "RatingScreen"}, {I18n.get("button_settings"), "SettingsScreen"},
				{I18n.get("share"), "ShareScreen"}, {"purchase", "AssetsScreen"}, {"buttonPlusRed", "BillingScreen"}};
		for (String[] link : links) {
			device.tap(link[0]);
			assertTrue(link[0] + "\n" + device.screen(), device.waitFor("screen: " + link[1], 5));
			device.settle(3);
			device.back();
			assertTrue(device.screen(), device.waitFor("screen: StartScreen", 5));
			device.settle(3);
			// The intro was for the first start only.
			assertFalse(device.screen(), device.screen().contains(I18n.get("paged_intro_1")));
		}
		device.tap(I18n.get("button_other_apps"));
		assertTrue(device.printed().toString(), device.printed().contains(
				"intent: action=android.intent.action.VIEW data=https://play.google.com/store/apps/developer?id=MiraTor"));

		// The first back only warns with a toast and keeps the app open; the second, after a short
		// run, closes it.
		device.back();
		assertTrue(device.printed().toString(), device.printed().contains("toast: " + I18n.get("press_again_to_exit")));
		assertFalse(device.isClosed());
		device.back();
		device.run(0.5);
		assertTrue(device.printed().toString(), device.isClosed());
	}

	@Test
	public void soundToggleAndOwnProfile() {
		Device device = Players.signIn("Start Sound " + System.nanoTime() % 100000);
		device.settle(3);
		device.tap("soundButton");
		assertTrue(device.screen(), device.screen().contains("[sound_off]"));
		// The toggle reaches both the sound manager and the stored settings.
		assertFalse(SoundManager.isSoundsEnabled());
		assertTrue(BeanStoreManager.isSoundDisabled());
		device.tap("soundButton");
		assertTrue(device.screen(), device.screen().contains("[sound_on]"));
		assertTrue(SoundManager.isSoundsEnabled());

		// The avatar opens the player's own public profile, as the server has it.
		String name = GameConnector.getDefault().getUserProfile().name;
		// The avatar sits inside a private panel field, so two reflective reads reach it.
		Image avatar = ReflectionHelpers.getField(ReflectionHelpers.getField(device.game().getScreen(), "userProfilePanel"), "avatarImage");
		// Its centre in stage coordinates lets the tap hit the image by position, as it has no
		// text to tap by.
		Vector2 middle = avatar.localToStageCoordinates(new Vector2(avatar.getWidth() / 2, avatar.getHeight() / 2));
		device.tap(middle.x, middle.y);
		assertTrue(device.screen(), device.waitFor("[button_close]", 5));
		device.settle(3);
		String dialog = device.screen();
		// The name must appear exactly twice in the dialog; the split with limit -1 counts
		// occurrences as pieces minus one.
		assertEquals(dialog, 2, dialog.split("\"" + name + "\"", -1).length - 1);
		// A fresh player has no achievements.
		assertTrue(dialog, dialog.contains(I18n.get("achievements") + " 0"));
		device.tap("button_close");
		device.settle(3);
		assertFalse(device.screen(), device.screen().contains("[button_close]"));
	}
}
