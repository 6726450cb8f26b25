/*
 * Tests push handling. Every test signs a fresh player in through signIn, which also stores the
 * shared server and the device in fields used by the other steps. Real pushes are first waited for
 * in the server's log by pushes, then fed to the device, and others are built by hand. The same
 * pushes are checked while the app is in front, where they show inside the app, and in the
 * background, where they become printed notifications or stored flags that the next start applies.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import device.Device;
import server.GameServer;

/** GCM: registration at start, and each push GcmIntentService handles, in front and in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Set by signIn; each test calls it before using either field.
	 */
	private GameServer server;
	private Device device;

	@Test
	public void registrationTokenReachesTheServerOnceSignedIn() throws Exception {
		long uid = signIn("PushRegistration");
		String token = BeanStoreManager.getGCMToken();
		assertNotNull("RegistrationIntentService got no token", token);
		// Up to 300 frames give the app time to send its token once signed in.
		for (int i = 0; i < 300 && server.pushTokenOf(uid) == null; i++) device.frame();
		assertEquals(token, server.pushTokenOf(uid));
	}

	@Test
	public void pushesInTheForeground() throws Exception {
		long uid = signIn("PushFront");
		RemotePlayer bob = new RemotePlayer("Bob");
		bob.addFriend(uid);
		// The one logged push is the friend request.
		device.push(pushes(uid, 1).get(0));
		assertTrue(device.screen(), device.waitFor("Bob wants to be your friend", 5));

		bob.write(uid, "Hello from Bob");
		// The second logged push is the message; this relies on the server logging pushes in the
		// order they were sent.
		device.push(pushes(uid, 2).get(1));
		assertTrue(device.screen(), device.waitFor("Hello from Bob", 5));
		// Dismisses what the push opened, before the next push arrives.
		device.back();

		// Built by hand: these push types are not produced by the server in this test.
		device.push(Map.of("type", "message", "gcm.notification.body", "A message for everyone"));
		assertTrue(device.screen(), device.waitFor("A message for everyone", 5));
		device.back();
		device.push(Map.of("type", "dayly_gift", "gcm.notification.body", "Your daily gift is waiting"));
		assertTrue(device.screen(), device.waitFor("Your daily gift is waiting", 5));
		device.back();

		// Seeding a list makes the later null prove that the sticker update cleared the stored
		// stickers.
		BeanStoreManager.putString("stickers", "[]");
		device.push(Map.of("type", "sticker_upd", "content", "1"));
		assertNull(BeanStoreManager.getString("stickers"));

		device.push(Map.of("type", "logout"));
		assertTrue(device.screen(), device.waitFor("screen: RegisterScreen", 10));
		assertNull(BeanStoreManager.getAuthToken());
		// In front, no push may produce a system notification line.
		assertTrue(device.printed().toString(), device.printed().stream().noneMatch(line -> line.startsWith("notification:")));
	}

	@Test
	public void pushesInTheBackground() throws Exception {
		long uid = signIn("PushBack");
		RemotePlayer bob = new RemotePlayer("Bob");
		bob.addFriend(uid);
		bob.write(uid, "Are you there?");
		// Collected before going to the background; pushes waits for exactly two.
		List<Map<String, String>> logged = pushes(uid, 2);
		device.background();
		for (Map<String, String> push : logged) device.push(push);
		device.push(Map.of("type", "message", "gcm.notification.body", "A message for everyone"));
		device.push(Map.of("type", "sticker_upd", "content", "1"));
		device.push(Map.of("type", "logout"));
		List<String> printed = device.printed();
		// Notification lines read "title | body"; the sender is the title, and the app's own title
		// is used when there is no sender.
		assertTrue(printed.toString(), printed.contains("notification: Uno | Bob wants to be your friend"));
		assertTrue(printed.toString(), printed.contains("notification: Bob | Are you there?"));
		assertTrue(printed.toString(), printed.contains("notification: Uno | A message for everyone"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// In the background, the sticker update and the logout only set these flags in the default
		// preferences.
		assertTrue(prefs.getBoolean("_stickers_upd", false));
		assertTrue(prefs.getBoolean("_need_logout", false));

		device.foreground();
		device.settle();
		String screen = device.screen();
		assertTrue(screen, screen.startsWith("screen: StartScreen"));
		// Returning to the front neither leaves the start screen nor shows the backgrounded
		// messages.
		assertFalse(screen, screen.contains("Are you there?") || screen.contains("A message for everyone"));

		// The logout and the sticker update take effect at the next start.
		BeanStoreManager.putString("stickers", "[]");
		// restart returns a new device, which replaces the field.
		device = device.restart();
		assertTrue(device.screen(), device.waitFor("screen: RegisterScreen", 30));
		assertNull(BeanStoreManager.getAuthToken());
		assertNull(BeanStoreManager.getString("stickers"));
		// The flags are cleared once applied at start.
		assertFalse(prefs.getBoolean("_need_logout", false) || prefs.getBoolean("_stickers_upd", false));
	}

	@Test
	public void invitationInTheForegroundAndAfterTheBackground() throws Exception {
		long uid = signIn("PushInvite");
		RemotePlayer bob = new RemotePlayer("Bob");
		bob.invite(uid);
		Map<String, String> invite = pushes(uid, 1).get(0);
		// The exact key set of the invitation push: a missing or extra key fails.
		assertEquals(new TreeSet<>(List.of("type", "id", "bet", "speed", "players", "penalties", "uno_0_7", "intervention",
				"srcId", "srcName", "srcAvatar", "url", "gcm.notification.body")), invite.keySet());

		device.push(invite);
		assertTrue(device.screen(), device.waitFor(I18n.get("invitation_to_game"), 5));
		assertTrue(device.screen(), device.screen().contains("\"Bob\""));
		device.tap(I18n.get("dialog_invited_decline"));
		device.settle();
		// Declining closes the dialog and leaves the start screen showing.
		assertFalse(device.screen(), device.screen().contains(I18n.get("invitation_to_game")));
		assertTrue(device.screen(), device.screen().startsWith("screen: StartScreen"));

		device.background();
		device.push(invite);
		// The same invitation in the background becomes a notification, and the dialog appears
		// once the app is in front again.
		assertTrue(device.printed().toString(), device.printed().contains("notification: Uno | Bob invites you to a game"));
		device.foreground();
		assertTrue(device.screen(), device.waitFor(I18n.get("invitation_to_game"), 5));
		device.tap(I18n.get("dialog_invited_accept"));
		assertTrue(device.screen(), device.waitFor("screen: GameScreen", 20));
	}

	/** Signs in on a fresh install and returns the user's id. */
	private long signIn(String name) {
		server = GameServer.start();
		device = Players.signIn(name);
		device.settle();
		// The id comes from the app's stored auth data, not from the server.
		return BeanStoreManager.getAuthId();
	}

	/** The pushes the server has logged for the user ("key=value ...", values URL-encoded), once there are as many as expected. */
	private List<Map<String, String>> pushes(long uid, int expected) throws InterruptedException {
		// Polls at most 200 times 50 ms, which is 10 s.
		for (int i = 0; i < 200 && server.pushesFor(uid).size() < expected; i++) Thread.sleep(50);
		List<Map<String, String>> pushes = new ArrayList<>();
		for (String logged : server.pushesFor(uid)) pushes.add(Device.pushData(logged));
		// The count must match exactly, so extra pushes fail too.
		assertEquals(pushes.toString(), expected, pushes.size());
		return pushes;
	}
}
