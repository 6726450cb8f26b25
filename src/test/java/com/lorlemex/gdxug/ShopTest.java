/*
 * Plays a new player through the billing screen and the wallpaper shop and checks coin balances on
 * screen and in the server's profile. Each test signs in a fresh suffixed name, so all start
 * alike: the gift's 500 yields 1500, so the start is 1000, which explains the 2000, 1600 and 200
 * below. Pages and the partner app pay on returning to the app, each once; a bought wallpaper is
 * downloaded, stored and applied as the background that assertWallpaper inspects.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.actors.WallpaperAsset;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Tapped twice in one test, so the count of this exact line shows the second tap still opens
	 * the page.
	 */
	private static final String VK_PAGE = "intent: action=android.intent.action.VIEW data=https://vk.com/example_page";

	@Test
	public void billingRewardsDailyGiftAndAd() {
		Device device = billing("Shop Gift ");
		// The server's rewards replace the screen's defaults.
		assertTrue(device.screen(), device.waitFor("\"+500\"", 5));
		assertTrue(device.screen(), device.screen().contains("\"+100\""));

		device.tap(I18n.get("get_gift"));
		assertTrue(device.screen(), device.waitFor("\"500\"", 5));
		assertTrue(device.screen(), device.waitFor("\"1500\"", 5));
		device.settle(3);

		// The ad loads, shows and closes; the server pays for it and the overlay shows what it paid.
		device.tap(I18n.get("watch_ad"));
		assertTrue(device.screen(), device.waitFor("\"100\"", 5));
		assertTrue(device.screen(), device.waitFor("\"1600\"", 5));
		// The screen's 1600 must match the server-side profile: 1500 after the gift plus the ad's
		// 100.
		assertEquals(1600, GameConnector.getDefault().getUserProfile().currency1);
	}

	@Test
	public void socialPagesAndPartnerAppRewardedOnReturn() throws Exception {
		Device device = billing("Shop Social ");
		device.tap("button_vk");
		assertTrue(device.printed().toString(), device.printed().contains(VK_PAGE));
		// The reward follows the return from the opened page, not the tap itself.
		device.away(1);
		assertTrue(device.screen(), device.waitFor("\"2000\"", 5));
		// Set once the page is paid, taking the balance from 1000 to 2000.
		assertTrue(BeanStoreManager.getBoolean("billing:social_vk"));
		device.settle(3);
		device.tap("button_facebook");
		assertTrue(device.printed().toString(), device.printed().contains(
				"intent: action=android.intent.action.VIEW data=https://www.facebook.com/example-page"));
		device.away(1);
		assertTrue(device.screen(), device.waitFor("\"3000\"", 5));
		device.settle(3);

		// A page is rewarded once.
		device.tap("button_vk");
		assertEquals(2, device.printed().stream().filter(VK_PAGE::equals).count());
		device.away(1);
		device.run(2);
		// The second visit pays nothing: the balance stays at the 3000 reached after both pages.
		assertEquals(3000, GameConnector.getDefault().getUserProfile().currency1);

		// The partner app, installed meanwhile, is rewarded on the next return, once.
		Device.install("com.lorlemex.loto", null);
		device.away(1);
		// The partner app pays 2000, from 3000 to 5000.
		assertTrue(device.screen(), device.waitFor("\"5000\"", 5));
		device.settle(3);
		device.away(1);
		device.run(2);
		assertEquals(5000, GameConnector.getDefault().getUserProfile().currency1);
	}

	@Test
	public void wallpaperBoughtStoredAppliedAndDefaultRestored() {
		Device device = Players.signIn("Shop Wall " + System.nanoTime() % 100000);
		device.settle(3);
		device.tap("purchase");
		assertTrue(device.screen(), device.waitFor("\"5000\"", 10));
		device.settle(3);
		String shop = device.screen();
		for (String price : new String[]{"300", "800", "1500"}) assertTrue(shop, shop.contains("\"" + price + "\""));
		assertTrue(shop, shop.contains("[images/background-0.png]"));
		// Only the default tile is owned at first, so one ok mark shows.
		assertEquals(1, count(shop, "[button_ok]"));

		// Bought: the coins go, the picture comes at the screen's size, is stored and becomes the background.
		device.tap("800");
		device.settle(3);
		device.tap(I18n.get("yes"));
		// 1000 - 800 leaves 200, shown before the download notice.
		assertTrue(device.screen(), device.waitFor("\"200\"", 5));
		assertTrue(device.screen(), device.waitFor(I18n.get("downloading_asset"), 5));
		device.run(5);
		device.settle(3);
		assertEquals(2, count(device.screen(), "[button_ok]"));
		// The stored key matches the tile index 2 that tapTile uses below and the local file name
		// background2.
		assertEquals("2", BeanStoreManager.getString("ui:background"));
		assertTrue(Gdx.files.local("background2").exists());
		assertWallpaper(device, true);

		// Too few coins: refused with its message.
		device.tap("1500");
		device.settle(3);
		device.tap(I18n.get("yes"));
		device.settle(3);
		assertTrue(device.printed().toString(), device.printed().contains("toast: " + I18n.get("not_enough_coins")));
		// Refused: 200 is below 1500, and both values stay on screen.
		assertTrue(device.screen(), device.screen().contains("\"200\"") && device.screen().contains("\"1500\""));

		// The default background comes back; the owned wallpaper is applied again without buying.
		tapTile(device, 0);
		assertWallpaper(device, false);
		assertEquals(null, BeanStoreManager.getString("ui:background"));
		tapTile(device, 2);
		assertWallpaper(device, true);

		// A new start shows the stored wallpaper, and the shop the owned one.
		device = device.restart();
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 30));
		assertWallpaper(device, true);
		assertTrue(device.screen(), Players.inLobby(device, 10));
		device.settle(3);
		device.tap("purchase");
		assertTrue(device.screen(), device.waitFor("\"5000\"", 10));
		device.settle(3);
		assertEquals(2, count(device.screen(), "[button_ok]"));
		assertFalse(device.screen(), device.screen().contains("\"800\""));
	}

	/**
	 * Signs in a suffixed new player and opens the billing screen through the red plus button,
	 * settled and ready for taps.
	 */
	private static Device billing(String name) {
		Device device = Players.signIn(name + System.nanoTime() % 100000);
		device.settle(3);
		device.tap("buttonPlusRed");
		assertTrue(device.screen(), device.waitFor("screen: BillingScreen", 5));
		device.settle(3);
		return device;
	}

	/** The game's background and the screen's: the downloaded wallpaper at the screen's size, or the default tile. */
	private static void assertWallpaper(Device device, boolean wallpaper) {
		MiraTorGame game = (MiraTorGame) device.game();
		// The field is private to the screen, so reflection reads it; its background must be the
		// very drawable the game holds.
		Table layout = ReflectionHelpers.getField(game.getScreen(), "layout");
		assertTrue(layout.getBackground() == game.background);
		Texture texture = game.background.getRegion().getTexture();
		// The default tile is loaded from a file; the downloaded picture is not, which the texture
		// data's type tells apart.
		assertEquals(!wallpaper, texture.getTextureData() instanceof FileTextureData);
		if (wallpaper) assertEquals(Device.WIDTH + "x" + Device.HEIGHT, texture.getWidth() + "x" + texture.getHeight());
		else assertEquals("images/background-0.png", ((FileTextureData) texture.getTextureData()).getFileHandle().path());
	}

	private static void tapTile(Device device, int index) {
		// The index follows the order in which the device finds WallpaperAsset actors; 0 is the
		// default, 2 the bought one.
		device.tap(device.all(WallpaperAsset.class).get(index));
		device.settle(3);
	}

	private static int count(String s, String part) {
		// The limit -1 keeps trailing empty pieces, so occurrences are pieces minus one:
		// "a[x]b[x]" splits into a, b and an empty string, 3 - 1 = 2; without it the count would
		// be 1.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
