/*
 * Checks the leaderboard against the server's own ranking. The rows the screen shows are read from
 * its content table and compared with the server's top lists, fetched over HTTP, first by coins
 * and then by games. A row is then tapped to open a player's profile. Finally a request the server
 * does not answer must time out with a message while the old list stays visible.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.I18n;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import device.Device;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
	@Test
	public void topsByCoinsAndByGamesAndAPlayersProfile() throws Exception {
		GameServer server = GameServer.start();
		Device device = Players.signIn("Rating Kim");
		device.settle();
		device.tap(I18n.get("leaderboard"));
		assertTrue(device.screen(), device.waitFor("screen: RatingScreen", 10));

		// The screen opens on the top by coins and switches to the top by games, each as the server ranks the players.
		assertTrue(device.screen(), device.waitFor("\"" + I18n.get("ratingscreen_coinscount") + "\"", 10));
		// Each shown row, taken below the header, must equal the server's row in the same order.
		assertEquals(top("reward"), shown(device));
		device.tap(I18n.get("by_games"));
		assertTrue(device.screen(), device.waitFor("\"" + I18n.get("ratingscreen_gamescount") + "\"", 10));
		assertEquals(top("games"), shown(device));

		// A row opens that player's profile.
		Table first = (Table) rows(device).get(1);
		String name = ((Label) first.getChildren().get(0)).getText().toString();
		Vector2 middle = first.localToStageCoordinates(new Vector2(first.getWidth() / 2, first.getHeight() / 2));
		device.tap(middle.x, middle.y);
		assertTrue(device.screen(), device.waitFor(I18n.get("achievements"), 10));
		device.settle();
		// The profile dialog shows the name taken from the tapped row.
		assertTrue(device.screen(), device.screen().contains("TextView \"" + name + "\""));
		device.tap("button_close");
		device.settle();

		// A server that does not answer: the request times out and the screen says so, keeping the list it shows.
		synchronized (server) {
			device.tap(I18n.get("by_reward"));
			assertTrue(device.screen(), device.waitFor(I18n.get("failed_to_retrieve_leaderboard"), 10));
		}
		// The games header is still shown, so the failed request did not replace the list.
		assertTrue(device.screen(), device.screen().contains("\"" + I18n.get("ratingscreen_gamescount") + "\""));
	}

	/** The server's top as "name count" lines. */
	private static List<String> top(String by) throws Exception {
		List<String> top = new ArrayList<>();
		// The same origin the app connects to; the reply's response array holds objects with name
		// and cnt.
		try (InputStream in = new URL(GameConnector.getDefault().getServerHttpOrigin() + "/api/top/" + by).openStream()) {
			JSONObject reply = (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (Object row : (JSONArray) reply.get("response")) top.add(((JSONObject) row).get("name") + " " + ((JSONObject) row).get("cnt"));
		}
		return top;
	}

	/** The rows the screen shows below its header row, as "name count" lines. */
	private static List<String> shown(Device device) {
		List<String> shown = new ArrayList<>();
		List<Actor> rows = rows(device);
		// Skips the header row; an empty table would make subList fail.
		for (Actor row : rows.subList(1, rows.size())) {
			// Child 0 is the name label and child 1 the count label.
			shown.add(((Label) ((Group) row).getChildren().get(0)).getText() + " " + ((Label) ((Group) row).getChildren().get(1)).getText());
		}
		return shown;
	}

	private static List<Actor> rows(Device device) {
		// Read from the current screen, so this works only while the rating screen is open.
		Table table = ReflectionHelpers.getField(device.game().getScreen(), "contentTable");
		List<Actor> rows = new ArrayList<>();
		for (Actor row : table.getChildren()) rows.add(row);
		return rows;
	}
}
