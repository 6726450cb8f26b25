/*
 * Drives the Friends screen against the test server, with remote players acting through its HTTP
 * API and the relation state read back from their side. The first test accepts an incoming
 * request, sees the state turn true, and invites the new friend to a game, reading the invite from
 * the server's pushes. The second signs up enough "Pager" players to need a second search page,
 * sends a request (state false), files a complaint and removes the relation until none is listed.
 * The helpers scroll the result list by dragging its lowest usable row upward until a target actor
 * sits inside the pane and is the first actor hit at its centre.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.actors.UserProfileEntry;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.I18n;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import device.Device;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Test
	public void relationsRefreshConfirmationAndGameInvitation() throws Exception {
		GameServer server = GameServer.start();
		Device device = Players.signIn("Friends Flo");
		long me = GameConnector.getDefault().getUserProfile().id;
		openFriends(device);
		// A freshly signed-in player has no relations, so the list shows its empty label.
		assertTrue(device.screen(), device.waitFor(I18n.get("listview_empty_label"), 10));

		// Another player asks for friendship; the refreshed list shows the request, the profile confirms it.
		RemotePlayer gus = new RemotePlayer("Friends Gus");
		gus.addFriend(me);
		device.tap("icon_refresh");
		assertTrue(device.screen(), device.waitFor(I18n.get("state_friend_request_from_other"), 10));
		device.settle();
		device.tap("Friends Gus");
		assertTrue(device.screen(), device.waitFor(I18n.get("popup_profile_confirm_friendship"), 10));
		device.settle();
		device.tap(I18n.get("popup_profile_confirm_friendship"));
		assertTrue(device.screen(), device.waitFor(I18n.get("popup_profile_friends_already"), 10));
		// Read from Gus's side: the state is true only once both players have agreed.
		assertEquals(Boolean.TRUE, relation(gus, me).get("state"));

		// Friends get the mail button after a refresh; the profile now says so and invites to a game.
		device.settle();
		device.tap("icon_refresh");
		assertTrue(device.screen(), device.waitFor("(mail)", 10));
		device.settle();
		device.tap("Friends Gus");
		assertTrue(device.screen(), device.waitFor(I18n.get("public_profile_dialog_invite"), 10));
		device.settle();
		assertTrue(device.screen(), device.screen().contains("\"" + I18n.get("popup_profile_friends_already") + "\""));
		device.tap(I18n.get("public_profile_dialog_invite"));
		assertTrue(device.screen(), device.waitFor(I18n.get("create_game"), 5));
		device.settle();
		device.tap(I18n.get("button_play"));
		assertTrue(device.screen(), device.waitFor("screen: GameScreen", 10));
		// The server's invite push to Gus carries my id as a string in srcId.
		assertEquals(String.valueOf(me), RemotePlayer.pushTo(server, gus.id, "type", "game_invite").get("srcId"));
		gus.close();
	}

	@Test
	public void searchNextPageRequestComplaintAndRemoval() throws Exception {
		GameServer server = GameServer.start();
		// Twenty sign-ups fill the first page, so Pager 21 can only appear after "load more".
		for (int i = 1; i <= 20; i++) RemotePlayer.signUp(String.format("Pager %02d", i));
		RemotePlayer last = new RemotePlayer("Pager 21");
		Device device = Players.signIn("Friends Hal");
		long me = GameConnector.getDefault().getUserProfile().id;
		openFriends(device);
		// The search field's own transparent background leaves the other text fields' style as it was.
		Skin skin = ((MiraTorGame) device.game()).skin;
		assertNotSame(skin.getDrawable("transparent"), skin.get(TextField.TextFieldStyle.class).background);

		// The server answers a search page by page: the first twenty, then "load more" brings the rest.
		TextField field = device.all(TextField.class).get(0);
		device.tap(field);
		device.type("pager");
		device.enter();
		assertTrue(device.screen(), device.waitFor("Pager 01", 10));
		ScrollPane list = device.all(ScrollPane.class).get(0);
		Table results = ReflectionHelpers.getField(device.game().getScreen(), "searchResults");
		// The load-more button must be inside the pane and not covered before the page-one check
		// and the tap on it.
		scrollTo(device, list, results, ReflectionHelpers.getField(device.game().getScreen(), "loadNextSearchResultsButton"));
		assertTrue(device.screen(), device.screen().contains("\"Pager 20\"") && !device.screen().contains("Pager 21"));
		device.tap(I18n.get("load_next"));
		assertTrue(device.screen(), device.waitFor("Pager 21", 10));

		// A result's profile: a friend request, then, opened again, a complaint and the removal of the request.
		device.settle();
		// Child 20 is the row after the first twenty, reached by scrolling before it is tapped.
		scrollTo(device, list, results, results.getChildren().get(20));
		device.tap("Pager 21");
		assertTrue(device.screen(), device.waitFor(I18n.get("popup_profile_send_friend_request"), 10));
		device.settle();
		device.tap(I18n.get("popup_profile_send_friend_request"));
		assertTrue(device.screen(), device.waitFor(I18n.get("friend_req_sendt").replace("%s", "Pager 21"), 10));
		// A request this player sent shows on the other side with state false.
		assertEquals(Boolean.FALSE, relation(last, me).get("state"));
		device.settle();
		device.tap("Pager 21");
		// With a request pending, the reopened profile offers the remove button.
		assertTrue(device.screen(), device.waitFor("[button_remove]", 10));
		device.settle();
		device.tap("button_complaint");
		assertTrue(device.printed().toString(), device.printed().contains("toast: " + I18n.get("complain_sendt")));
		// The complaint reaches the server asynchronously, so frames run for up to five seconds,
		// stopping as soon as one complaint is stored.
		for (long end = System.nanoTime() + 5_000_000_000L; server.complaintsFrom(me).isEmpty() && System.nanoTime() < end; ) device.frame();
		assertEquals("[{\"reason\":1,\"destId\":" + last.id + ",\"cmd\":\"complaint\"}]", server.complaintsFrom(me).toString());
		device.tap("button_remove");
		assertTrue(device.screen(), device.waitFor(I18n.get("listview_empty_label"), 10));
		// After removal the other side lists no relation with me at all.
		assertNull(relation(last, me));
		last.close();
	}

	private static void openFriends(Device device) {
		device.settle();
		device.tap(I18n.get("friends"));
		assertTrue(device.screen(), device.waitFor("screen: FriendsScreen", 10));
		device.settle();
	}

	/** The player's relation with the user as the server lists it, or null. */
	private static JSONObject relation(RemotePlayer player, long uid) throws Exception {
		// json-simple parses numbers as Long, so the boxed uid compares equal to the listed id
		// only through equals on two Longs.
		for (Object r : (JSONArray) player.post("/api/userrelations/get", "token=" + player.token).get("response")) {
			if (((JSONObject) r).get("id").equals(uid)) return (JSONObject) r;
		}
		return null;
	}

	/** Drags the list's lowest row up until the actor can be tapped. */
	private static void scrollTo(Device device, ScrollPane list, Table rows, Actor actor) {
		// At most ten drags; the loop stops once the actor is inside the pane and receives the hit
		// at its centre.
		for (int i = 0; i < 10 && !(visibleIn(list, actor) && touchable(actor)); i++) {
			Actor bottom = null;
			// The last row in child order that is visible and touchable counts as the lowest; at
			// least one such row is needed for the drag below.
			for (Actor row : rows.getChildren()) if (row instanceof UserProfileEntry && visibleIn(list, row) && touchable(row)) bottom = row;
			Vector2 from = bottom.localToStageCoordinates(new Vector2(bottom.getWidth() / 2, bottom.getHeight() / 2));
			// Drags from the row's centre to the pane's top edge, scrolling the content up by
			// roughly that distance; the second child's label text identifies the row to the
			// device.
			device.drag(((Label) ((Group) bottom).getChildren().get(1)).getText().toString(), from.x, list.localToStageCoordinates(new Vector2()).y + list.getHeight());
			device.settle();
		}
	}

	/** Whether the actor's middle is inside the scroll pane's visible part. */
	private static boolean visibleIn(ScrollPane pane, Actor actor) {
		// Only the actor's vertical centre is tested; its horizontal position does not matter.
		float y = actor.localToStageCoordinates(new Vector2(0, actor.getHeight() / 2)).y, bottom = pane.localToStageCoordinates(new Vector2()).y;
		// An actor no longer on a stage counts as not visible.
		return actor.getStage() != null && y > bottom && y < bottom + pane.getHeight();
	}

	/** Whether a tap on the actor's middle reaches it (nothing drawn over it). */
	private static boolean touchable(Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		// hit with touchable set skips untouchable actors, and a hit on a child of the actor, such
		// as a row's label, still counts as reaching it.
		Actor hit = actor.getStage().hit(p.x, p.y, true);
		return hit != null && hit.isDescendantOf(actor);
	}
}
