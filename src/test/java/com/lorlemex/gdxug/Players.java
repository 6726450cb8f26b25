package com.lorlemex.gdxug;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.net.websocket.ProtocolState;
import com.mirator.gdx_core.util.I18n;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import device.Device;
import server.GameServer;

/** Players signed in the way a person does it, for tests whose jobs start in the lobby. */
public final class Players {
	private Players() {
	}

	/**
	 * Starts the game server and a fresh install, signs in without a social account (a camera picture and the name; names
	 * must differ between tests, the server is shared), skips the first-start intro and returns once the server has put the
	 * player in the lobby.
	 */
	public static Device signIn(String name) {
		// The camera answers with a 640x480 picture, so the sign-in has a photo as well as the
		// name to send.
		GameServer.start();
		Device device = Device.start();
		assertTrue(device.screen(), device.waitFor(I18n.get("signin_nosocial"), 30));
		device.settle();
		device.tap(I18n.get("signin_nosocial"));
		device.settle();
		device.tap("button_camera");
		device.result(true, Map.of("bitmap", "640x480"));
		enterName(device, name);
		device.tap(I18n.get("registerscreen_login_btn_label"));
		assertTrue(device.screen(), device.waitFor(I18n.get("skip"), 20));
		device.tap(I18n.get("skip"));
		assertTrue(device.screen(), inLobby(device, 10));
		return device;
	}

	/** Taps RegisterScreen's name field and types the name. */
	public static void enterName(Device device, String name) {
		// The field is private and read by reflection, so this works only while RegisterScreen is
		// the current screen.
		TextField field = ReflectionHelpers.getField(device.game().getScreen(), "userNameTextField");
		device.tap(field);
		device.type(name);
	}

	/** Runs frames until the app is signed in on the game server (auth_ok) and in the lobby; false when the time ran out. */
	public static boolean inLobby(Device device, double seconds) {
		// Deadline in nanoseconds: 10 seconds gives 10_000_000_000.
		long end = System.nanoTime() + (long) (seconds * 1e9);
		GameConnector connector = GameConnector.getDefault();
		// READY alone is not enough: the loop also waits for the server's auth answer before
		// counting the player as in the lobby.
		while (connector.state != ProtocolState.READY || !connector.isAuth()) {
			if (System.nanoTime() > end) return false;
			device.frame();
		}
		return true;
	}
}
