/*
 * Tests the settings screen for a freshly signed-in player, reached through the settings helper.
 * It covers the language (stored and sent to the server, with the screen rebuilt), name edits
 * (saved, refused when empty, refused by the server when too long), and a camera avatar resized
 * before upload and shown from the server. It also covers toggles stored in both the app's and the
 * default preferences. The locale is restored after each test because choosing a language changes
 * the JVM default.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.mirator.gdx_core.actors.UserProfilePanel;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import device.Device;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Captured when the test instance is built, before any test can change it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale); // I18n.setCurrentLocale sets the JVM's default locale
	}

	@Test
	public void languageChosenIsSentAndTheScreenReloaded() throws Exception {
		Device device = settings("SetLang");
		Object before = device.game().getScreen();
		// English is selected at the start; tapping it opens the language list.
		assertTrue(device.screen(), device.screen().contains("LanguageButton [lang_en]"));

		device.tap("lang_en");
		assertTrue(device.screen(), device.waitFor("[lang_de]", 5));
		device.tap("lang_de");
		device.run(1);

		String screen = device.screen();
		assertTrue(screen, screen.startsWith("screen: SettingsScreen") && screen.contains("LanguageButton [lang_de]"));
		assertTrue(screen, screen.contains("CheckBox (default) \"Musik\"")); // the German bundle's texts
		// A different screen object proves the screen was rebuilt, not merely relabelled.
		assertNotSame(before, device.game().getScreen());
		assertEquals("de", BeanStoreManager.getLanguage());
		// start returns the server already running, so its stored language for the user can be
		// asked.
		assertEquals("de", GameServer.start().langOf(GameConnector.getDefault().getUserProfile().id));
	}

	@Test
	public void nameIsChangedOnEnterAndAnEmptyOrRefusedNameIsNot() throws Exception {
		Device device = settings("SetName");
		String saved = I18n.get("update_success");

		// With the cursor after "SetName", typing "Two" gives "SetNameTwo".
		tapEndOf(device, field(device));
		device.type("Two");
		device.enter();
		assertTrue(device.printed().toString(), waitPrinted(device, "toast: " + saved, 5));
		assertTrue(device.screen(), device.screen().contains("TextView \"SetNameTwo\""));
		assertEquals("SetNameTwo", GameConnector.getDefault().getUserProfile().name);

		// An empty name is never sent: a message, and the field shows the profile's name again.
		tapEndOf(device, field(device));
		// Ten backspaces erase all ten characters of "SetNameTwo".
		device.type("\b\b\b\b\b\b\b\b\b\b");
		assertEquals("", field(device).getText());
		device.enter();
		assertTrue(device.printed().toString(), waitPrinted(device, "toast: " + I18n.get("name_cannot_be_empty"), 5));
		device.run(1);
		// No update error means nothing was sent to the server.
		assertFalse(device.printed().toString(), device.printed().contains("toast: " + I18n.get("error_during_name_update")));
		assertEquals("SetNameTwo", field(device).getText());

		// The server refuses a name over 32 characters; the profile keeps its name.
		tapEndOf(device, field(device));
		// Appended to the 10-character name, these 32 characters make 42, over the server's limit.
		device.type("Xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		device.enter();
		assertTrue(device.printed().toString(), waitPrinted(device, "toast: " + I18n.get("error_during_name_update"), 5));
		assertEquals("SetNameTwo", GameConnector.getDefault().getUserProfile().name);
	}

	@Test
	public void avatarFromCameraIsResizedUploadedAndShown() throws Exception {
		Device device = settings("SetAvatar");
		String old = GameConnector.getDefault().getUserProfile().avatar;

		device.tap(I18n.get("change_avatar"));
		assertTrue(device.screen(), device.waitFor(I18n.get("from_camera"), 5));
		device.tap(I18n.get("from_camera"));
		assertTrue(device.printed().toString(), device.printed().contains("intent: action=android.media.action.IMAGE_CAPTURE"));
		// A 300 by 400 camera picture: the short side 300 becomes 256, and 400 times 256 divided
		// by 300 is 341.33, cut to 341.
		device.result(true, Collections.singletonMap("bitmap", "300x400"));
		assertTrue(device.screen(), device.waitFor(I18n.get("avatar_updated"), 10));

		String avatar = GameConnector.getDefault().getUserProfile().avatar;
		assertNotEquals(old, avatar);
		BufferedImage uploaded = ImageIO.read(new URL(avatar));
		assertEquals(256, uploaded.getWidth()); // the short side is cut to 256 px, the aspect kept
		assertEquals(341, uploaded.getHeight());

		// The dialog closes itself, and the panel shows the picture from the server.
		device.run(2.5);
		assertFalse(device.screen(), device.screen().contains(I18n.get("avatar_updated")));
		Image shown = avatarImage(device);
		Texture texture = ((TextureRegionDrawable) shown.getDrawable()).getRegion().getTexture();
		// The texture has the uploaded size, so it was loaded from the server rather than from the
		// camera picture.
		assertEquals(256, texture.getWidth());
		assertEquals(341, texture.getHeight());
	}

	@Test
	public void togglesAreSavedAndTheVersionShown() throws Exception {
		Device device = settings("SetToggles");
		String screen = device.screen();
		// The version text fills the placeholder and appends a second version after a slash.
		assertTrue(screen, screen.contains("TextView \"" + I18n.get("version").replace("%s", "1.9.0") + "/1.9.1\""));
		assertTrue(screen, screen.contains("\"" + I18n.get("settingsscreen_notifications") + "\" [checkbox_on]"));

		device.tap(I18n.get("settingsscreen_notifications"));
		device.tap(I18n.get("settingsscreen_sound"));
		device.tap(I18n.get("settingsscreen_music"));

		// The push service reads the notification flag straight from the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("common:push_disabled", false));
		assertFalse(SoundManager.isSoundsEnabled());
		assertTrue(BeanStoreManager.isSoundDisabled());
		assertFalse(SoundManager.isMusicEnabled());
		assertTrue(BeanStoreManager.isMusicDisabled());

		// The start screen's sound button follows the setting.
		device.back();
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 5));
		// The start screen's sound button shows the off state after sound was disabled.
		assertTrue(device.screen(), device.screen().contains("ImageButton (soundButton) [sound_off]"));
		device.tap(I18n.get("button_settings"));
		assertTrue(device.screen(), device.waitFor("screen: SettingsScreen", 5));
		screen = device.screen();
		// Reopening the screen shows all three toggles off, read back from storage.
		for (String key : new String[]{"settingsscreen_notifications", "settingsscreen_sound", "settingsscreen_music"}) {
			assertTrue(screen, screen.contains("\"" + I18n.get(key) + "\" [checkbox_off]"));
		}

		// Turning music back on must flip both stores again.
		device.tap(I18n.get("settingsscreen_music"));
		assertTrue(SoundManager.isMusicEnabled());
		assertFalse(BeanStoreManager.isMusicDisabled());
	}

	// ---------------------------------------------------------------- helpers

	/** Signs a new player in without a social network and opens the settings screen. */
	private static Device settings(String name) {
		Device device = Players.signIn(name);
		device.settle();
		device.tap(I18n.get("button_settings"));
		assertTrue(device.screen(), device.waitFor("screen: SettingsScreen", 5));
		device.settle();
		return device;
	}

	private static TextField field(Device device) {
		// Returns the first TextField found in a depth-first search, which here is the name field.
		return find(device.stage().getRoot(), TextField.class);
	}

	/** Taps near the right end of a text field, which puts the cursor after its text. */
	private static void tapEndOf(Device device, Actor actor) {
		// 4 px in from the right edge, vertically centred, in stage coordinates.
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() - 4, actor.getHeight() / 2));
		device.tap(p.x, p.y);
	}

	private static Image avatarImage(Device device) {
		UserProfilePanel panel = find(device.stage().getRoot(), UserProfilePanel.class);
		return find(panel, Image.class);
	}

	/**
	 * Depth-first and pre-order: the actor itself is checked before its children, and null is
	 * returned when nothing matches.
	 */
	private static <T extends Actor> T find(Actor a, Class<T> type) {
		if (type.isInstance(a)) return type.cast(a);
		if (a instanceof Group) {
			for (Actor child : ((Group) a).getChildren()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Runs frames until the line has been printed; false once the deadline passes.
	 */
	private static boolean waitPrinted(Device device, String line, double seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (!device.printed().contains(line)) {
			if (System.nanoTime() > end) return false;
			device.frame();
		}
		return true;
	}
}
