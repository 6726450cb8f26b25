/*
 * Checks that a server reporting a newer version than the app shows the update notice on
 * StartScreen, and that its button opens the store page and closes the notice.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirator.gdx_core.util.I18n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Test
	public void aNewerVersionOnTheServerOffersTheStorePage() throws Exception {
		Device device = Players.signIn("Updater");
		// The previous value is kept and restored in finally, so later tests see the server
		// version unchanged.
		String va = System.getProperty("server.va");
		System.setProperty("server.va", "74"); // the app is version 73
		try {
			device = device.restart(); // the next launch signs in with the stored token
			assertTrue(device.screen(), device.waitFor(I18n.get("update_ready"), 30));
			assertTrue(device.screen(), device.screen().startsWith("screen: StartScreen"));
			device.settle();
			assertEquals("intent: action=android.intent.action.VIEW data=market://details?id=com.lorlemex.gdxug", ShareTest.tap(device, I18n.get("update")));
			assertTrue(device.screen(), !device.screen().contains(I18n.get("update_ready")));
		} finally {
			if (va == null) System.clearProperty("server.va");
			else System.setProperty("server.va", va);
		}
	}
}
