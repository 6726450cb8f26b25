/*
 * Opens the rules from the lobby's question button and checks the header and full rules text. It
 * then taps the support address twice: once expecting a chooser that wraps an e-mail intent, and
 * once on a device where no activity can take it, which must end in a toast.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mirator.gdx_core.util.I18n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void rulesShowTheTextAndTheMailLinkWritesFeedback() throws Exception {
		Device device = Players.signIn("RulesReader");
		device.settle();
		device.tap("ap_question");
		assertTrue(device.screen(), device.waitFor("screen: RulesScreen", 5));
		device.settle();
		String screen = device.screen();
		assertTrue(screen, screen.contains(I18n.get("rulesscreen_header")));
		// The screen dump writes line breaks as \n, so the expected text is escaped the same way.
		assertTrue(screen, screen.contains("\"" + I18n.get("text_rules").replace("\n", "\\n") + "\""));

		// The recipient comes from the app's resources.
		String app = RuntimeEnvironment.getApplication().getString(R.string.reports_email);
		assertEquals("intent: action=android.intent.action.CHOOSER android.intent.extra.INTENT={action=android.intent.action.SEND"
						+ " type=message/rfc822 android.intent.extra.EMAIL=[" + app + "] android.intent.extra.SUBJECT=com.lorlemex.gdxug/1.9.0/feedback}"
						+ " android.intent.extra.TITLE=" + RuntimeEnvironment.getApplication().getString(R.string.sending_message),
				ShareTest.tap(device, "support@mail.example"));

		// A phone where nothing can take the e-mail.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals("toast: " + RuntimeEnvironment.getApplication().getString(R.string.no_email_clients_installed),
				ShareTest.tap(device, "support@mail.example"));
	}
}
