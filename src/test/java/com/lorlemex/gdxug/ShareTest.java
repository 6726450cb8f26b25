/*
 * Drives the share screen of a signed-in player and checks, button by button, the one line the
 * device prints for each tap: a send or view intent, or a toast when the target app is absent. The
 * static tap helper is reused by UpdateTest.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirator.gdx_core.util.I18n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Appended to the share text after a newline; the store button below opens the market: form
	 * instead.
	 */
	private static final String LINK = "http://play.google.com/store/apps/details?id=com.lorlemex.gdxug";

	@Test
	public void eachShareTargetStartsItsAppOrSaysItIsNotInstalled() throws Exception {
		// Installed: every messenger but Viber.
		Device.install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
		Device.install("com.vkontakte.android", "com.vkontakte.android.SendActivity");
		Device.install("ru.ok.android", "ru.ok.android.ui.activity.ShareActivity");
		Device.install("com.whatsapp", "com.whatsapp.ContactPicker");
		Device.install("org.telegram.messenger", "org.telegram.ui.LaunchActivity");

		Device device = Players.signIn("Sharer");
		device.settle();
		device.tap(I18n.get("share"));
		assertTrue(device.screen(), device.waitFor("screen: ShareScreen", 5));
		device.settle();

		// The doubled backslash is a literal backslash and n, the form in which the device prints
		// a newline inside an extra.
		String text = " android.intent.extra.TEXT=" + I18n.get("share_text") + "\\n" + LINK;
		assertEquals("intent: action=android.intent.action.SEND type=text/plain"
				+ " component=com.facebook.katana/com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias" + text, tap(device, "Facebook"));
		assertEquals("intent: action=android.intent.action.VIEW data=http://www.twitter.com/intent/tweet?text=" + I18n.get("share_text") + "\n" + LINK,
				tap(device, "Twitter").replace("\\n", "\n"));
		assertEquals("intent: action=android.intent.action.SEND type=text/plain package=org.telegram.messenger" + text, tap(device, "Telegram"));
		// No package was installed for this target, so the tap yields the app's not-installed
		// toast from its string resources.
		assertEquals("toast: " + RuntimeEnvironment.getApplication().getString(R.string.app_not_installed), tap(device, "Viber"));
		assertEquals("intent: action=android.intent.action.SEND type=text/plain component=com.vkontakte.android/.SendActivity" + text,
				tap(device, I18n.get("share_vk")));
		assertEquals("intent: action=android.intent.action.SEND type=text/plain package=ru.ok.android" + text, tap(device, I18n.get("share_odnoklassniki")));
		assertEquals("intent: action=android.intent.action.SEND type=text/plain package=com.whatsapp" + text, tap(device, "WhatsApp"));
		assertEquals("intent: action=android.intent.action.VIEW data=market://details?id=com.lorlemex.gdxug", tap(device, I18n.get("share_playmarket")));
	}

	@Test
	public void otherAppsOpensTheDevelopersStorePage() throws Exception {
		Device device = Players.signIn("OtherApps");
		device.settle();
		assertEquals("intent: action=android.intent.action.VIEW data=https://play.google.com/store/apps/developer?id=MiraTor",
				tap(device, I18n.get("button_other_apps")));
	}

	/** Taps what shows the text and returns the one line the device printed for it. */
	static String tap(Device device, String what) {
		// Counting before the tap isolates the tap's own output; the assertion below then requires
		// exactly one new line and, on failure, shows every new one.
		int before = device.printed().size();
		device.tap(what);
		device.run(0.3);
		List<String> printed = device.printed();
		assertEquals(printed.subList(before, printed.size()).toString(), before + 1, printed.size());
		return printed.get(before);
	}
}
