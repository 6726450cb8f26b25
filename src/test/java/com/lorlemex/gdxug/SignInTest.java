package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import device.Device;
import server.GameServer;

/**
 * Each test starts its own server, and the reconnect test uses that instance to cut a connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private GameServer server;

	@Before
	public void startServer() {
		server = GameServer.start();
	}

	@Test
	public void withoutSocialAccountFromCameraAndGallery() throws Exception {
		Device device = registerScreen();
		device.tap(I18n.get("signin_nosocial"));
		device.settle();

		// No name, then no picture: each is refused with its message.
		String login = I18n.get("registerscreen_login_btn_label");
		// These two toasts must be the only ones, both now and again after signing in.
		List<String> refusals = List.of("toast: " + I18n.get("name_cannot_be_empty"), "toast: " + I18n.get("avatar_cannot_be_null"));
		device.tap(login);
		Players.enterName(device, "Signin Camille");
		device.tap(login);
		assertEquals(refusals, toasts(device));

		// The camera's picture is scaled down to 256 on its shorter side, then the gallery's picture replaces it.
		device.tap("button_camera");
		assertEquals("intent: action=android.media.action.IMAGE_CAPTURE", last(device));
		// The shorter side becomes 256 and the other scales with it: 640 * 256 / 480 = 341.33,
		// which is cut to 341.
		device.result(true, Map.of("bitmap", "640x480"));
		Texture camera = avatar(device);
		assertEquals("341x256", camera.getWidth() + "x" + camera.getHeight());
		File picture = File.createTempFile("gallery", ".png");
		// The gallery picture is only checked for replacing the camera's texture, not for its
		// size.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		device.tap("button_gallery");
		// The gallery first asks for storage permission, and only once that is granted does the
		// chooser open.
		assertTrue(last(device), last(device).contains("REQUEST_PERMISSIONS_NAMES=[android.permission.READ_EXTERNAL_STORAGE]"));
		device.result(true, Map.of());
		assertTrue(last(device), last(device).contains("action=android.intent.action.CHOOSER")
				&& last(device).contains("{action=android.intent.action.GET_CONTENT type=image/*}"));
		device.result(true, Map.of("uri", "file:" + picture.getAbsolutePath()));
		assertNotSame(camera, avatar(device));

		// The server signs the name in with the uploaded picture; the welcome names the player, then the lobby.
		device.tap(login);
		assertTrue(device.screen(), device.waitFor(I18n.get("welcome_string").replace("%s", "Signin Camille"), 10));
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 5));
		assertTrue(device.screen(), Players.inLobby(device, 10));
		// After sign-in the avatar is the server's upload path, not the local file.
		assertTrue(GameConnector.getDefault().getUserProfile().avatar.contains("/img/up/"));
		assertEquals(refusals, toasts(device));
	}

	@Test
	public void withGoogleAfterThePrivacyPolicy() {
		Device device = registerScreen();
		// Declining the policy starts nothing.
		device.tap("login-google");
		device.settle();
		assertTrue(device.screen(), device.screen().contains(I18n.get("private_policy_header")));
		device.tap(I18n.get("dialog_invited_decline"));
		device.settle();
		assertEquals(List.of(), intents(device));
		assertFalse(device.screen(), device.screen().contains(I18n.get("private_policy_header")));

		// Accepted, the Google sign-in starts; cancelled, it gives no error, and the next tap needs no policy.
		device.tap("login-google");
		device.settle();
		device.tap(I18n.get("dialog_invited_accept"));
		assertTrue(last(device), last(device).startsWith("intent: action=com.google.android.gms.auth.SIGN_IN"));
		// A cancelled sign-in must end the wait without any error toast.
		device.result(false, Map.of());
		device.settle();
		assertFalse(device.screen(), device.screen().contains(I18n.get("please_wait")));
		device.tap("login-google");
		// Only two intents in total means the second tap skipped the policy dialog, since the
		// accepted policy is remembered.
		assertEquals(2, intents(device).size());
		// A fresh sub from nanoTime makes a new account each run. Only the middle segment carries
		// claims, encoded as base64url without padding the way token segments are.
		String claims = "{\"sub\":\"google-" + System.nanoTime() + "\",\"name\":\"Signin Gina\"}";
		String idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
		device.result(true, Map.of("displayName", "Gina", "idToken", idToken));

		// The strategy posts the token to the auth origin, whose profile names the player.
		assertTrue(device.screen(), device.waitFor(I18n.get("welcome_string").replace("%s", "Signin Gina"), 10));
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 5));
		assertTrue(device.screen(), Players.inLobby(device, 10));
		assertEquals(List.of(), toasts(device));
	}

	@Test
	public void withVkAfterThePrivacyPolicy() {
		Device device = registerScreen();
		device.tap("login-vk");
		device.settle();
		device.tap(I18n.get("dialog_invited_accept"));
		assertTrue(last(device), last(device).startsWith("intent: action=com.vk.sdk.LOGIN"));
		device.result(false, Map.of());
		device.settle();
		assertFalse(device.screen(), device.screen().contains(I18n.get("please_wait")));

		// A new user id each run. The welcome names the player "VK " followed by that id.
		String vkUser = String.valueOf(System.nanoTime());
		device.tap("login-vk");
		assertEquals(2, intents(device).size());
		device.result(true, Map.of("access_token", "vk-token", "user_id", vkUser));
		assertTrue(device.screen(), device.waitFor(I18n.get("welcome_string").replace("%s", "VK " + vkUser), 10));
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 5));
		assertTrue(device.screen(), Players.inLobby(device, 10));
		assertEquals(List.of(), toasts(device));
	}

	@Test
	public void aFirstSignInMovesOnWhileAnUpdateIsOffered() {
		Device device = registerScreen();
		// The property is saved here and restored in finally, because system properties outlive
		// this test.
		String va = System.getProperty("server.va");
		System.setProperty("server.va", "74"); // the app is version 73
		try {
			device.tap("login-vk");
			device.settle();
			device.tap(I18n.get("dialog_invited_accept"));
			device.result(true, Map.of("access_token", "vk-token", "user_id", String.valueOf(System.nanoTime())));
			// The update notice takes the welcome's place; the welcome's scheduled close still moves on.
			assertTrue(device.screen(), device.waitFor(I18n.get("update_ready"), 10));
			assertTrue(device.screen(), device.waitFor("screen: StartScreen", 5));
		} finally {
			if (va == null) System.clearProperty("server.va");
			else System.setProperty("server.va", va);
		}
	}

	@Test
	public void storedSignInGoesToTheLobbyAndReconnects() {
		// Restarting after sign-in leaves only what was stored.
		Device device = Players.signIn("Signin Stella").restart();

		// The stored profile skips RegisterScreen and the intro; the stored servers list gives the WebSocket, the token signs in.
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 30));
		assertTrue(device.screen(), Players.inLobby(device, 10));
		GameConnector connector = GameConnector.getDefault();
		assertEquals("Signin Stella", connector.getUserProfile().name);
		device.settle();
		// No skip button means the intro did not run again.
		assertFalse(device.screen(), device.screen().contains(I18n.get("skip")));

		// The connection drops: the notice shows, then the client connects again and signs in by its token.
		assertTrue(server.drop(connector.getUserProfile().id));
		String lost = I18n.get("gameserver_connection_lost");
		assertTrue(device.screen(), device.waitFor(lost, 5));
		// Right after the notice the connector is unauthenticated, and inLobby then waits for the
		// reconnect and token sign-in.
		assertFalse(connector.isAuth());
		assertTrue(device.screen(), Players.inLobby(device, 10));
		device.settle();
		assertFalse(device.screen(), device.screen().contains(lost));
	}

	/** A fresh install on RegisterScreen, its buttons in place. */
	private static Device registerScreen() {
		Device device = Device.start();
		assertTrue(device.screen(), device.waitFor(I18n.get("signin_nosocial"), 30));
		device.settle();
		// The first servers list is stored as the server gave it.
		List<String> ws = BeanStoreManager.getStringArray("net:WsUrls");
		// Exactly one URL, and it is not null.
		assertTrue(ws.toString(), ws.size() == 1 && !ws.contains(null));
		return device;
	}

	private static List<String> toasts(Device device) {
		// The servers-list notice is left out, so the lists hold only refusals and errors.
		return device.printed().stream().filter(line -> line.startsWith("toast: ") && !line.equals("toast: " + I18n.get("getting_servers_list")))
				.collect(Collectors.toList());
	}

	private static List<String> intents(Device device) {
		return device.printed().stream().filter(line -> line.startsWith("intent: ")).collect(Collectors.toList());
	}

	private static String last(Device device) {
		List<String> intents = intents(device);
		// Returns an empty string when there is no intent yet, so assertion messages are never
		// null.
		return intents.isEmpty() ? "" : intents.get(intents.size() - 1);
	}

	/** The picture RegisterScreen shows as the avatar. */
	private static Texture avatar(Device device) {
		// The avatar widget is read by reflection from the screen's private field.
		Image image = ReflectionHelpers.getField(device.game().getScreen(), "avatarImage");
		return ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture();
	}
}
