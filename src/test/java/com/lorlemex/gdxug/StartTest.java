/*
 * Follows a fresh install from the splash screen to RegisterScreen and checks the sign-in prompt
 * and both social buttons, found by the names of their skin's up drawables.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.util.I18n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void freshInstallGoesFromSplashToSignIn() throws Exception {
		Device device = Device.start();
		String splash = device.screen();
		assertTrue(splash, splash.startsWith("screen: SplashScreen") && splash.contains("[images/splash_logo.png]"));

		// The splash screen hands over once initResources has loaded everything; the buttons then slide in.
		assertTrue(device.screen(), device.waitFor("screen: RegisterScreen", 30));
		assertTrue(device.screen(), device.waitFor(I18n.get("signin_nosocial"), 10));
		// Lets the buttons finish sliding in before the screen is read.
		device.run(1);
		String screen = device.screen();
		Skin skin = ((MiraTorGame) device.game()).skin;
		assertTrue(screen, screen.contains(I18n.get("need_signin")));
		// The screen lists drawables in brackets; drawableName turns the skin style's up drawable
		// into that name.
		assertTrue(screen, screen.contains("[" + device.drawableName(skin.get("login-vk", TextButton.TextButtonStyle.class).up) + "]"));
		assertTrue(screen, screen.contains("[" + device.drawableName(skin.get("login-google", TextButton.TextButtonStyle.class).up) + "]"));
	}
}
