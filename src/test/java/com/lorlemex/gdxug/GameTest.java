/*
 * The first test checks how the create-game dialog's bet slider handles the saved bet and the
 * player's coin balance. The second plays a full game: the device's player acts through taps,
 * while the Other inner class keeps a second WebSocket session whose messages are queued on the
 * socket thread. Those messages are drained only inside await, where hear writes the shared table
 * fields (top, color, turnOf, penaltyId, otherHand and the turn flags). The main loop waits for
 * turnPending, lets otherTurn answer on the other's turns and runs a fixed order of actions on
 * mine. mine and awaitMine find the server's broadcast of my own actions in heard, and lastMine
 * keeps one use of a command from matching an earlier message again.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mirator.gdx_core.Const;
import com.mirator.gdx_core.actors.CardDeck;
import com.mirator.gdx_core.actors.CheckBox;
import com.mirator.gdx_core.actors.UnoCard;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.beans.game.Card;
import com.mirator.gdx_core.util.beans.internal.UserSettings;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import device.Device;
import server.GameServer;

/**
 * A game between the device's player and a second player that the test plays over the WebSocket. The deal comes from
 * server.seed; with it the players' plain strategies below reach every action of the table: a refused card, draw and
 * pass, a wild card's colour, UNO, the penalty for the other's forgotten UNO, an emote, the end with results and coins.
 * Then a game_invite push opens the same table through InvitedToGameDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private static final String SEED = "4224";
	private static final List<String> COLORS = List.of("red", "blue", "yellow", "green");

	private Device device;
	private final Other other = new Other();
	private long me;
	// the table as the other player hears it from the server
	private Card top;
	private String color;
	/**
	 * penaltyId is refreshed by every active message; turnOf only by the first active message
	 * after a new turn.
	 */
	private long penaltyId, turnOf;
	/**
	 * newTurn is raised by a deal, a card on the pile or a skip; the next active message turns it
	 * into turnPending, so further active messages in the same turn start nothing.
	 */
	private boolean newTurn, turnPending, ended;
	private final List<Card> otherHand = new ArrayList<>();
	/**
	 * Every message the other socket delivered, in order; indexes into it serve as "since" marks.
	 */
	private final List<JSONObject> heard = new ArrayList<>();
	/**
	 * Per command, the index just past the last broadcast awaitMine returned, so two uses of the
	 * same command never match one message.
	 */
	private final Map<String, Integer> lastMine = new HashMap<>();

	@Test
	public void newGameClampsTheSavedBetAndOffersEveryCoveredOne() {
		device = Players.signIn("Bet Bea" + System.nanoTime() % 10000);
		// A saved bet of 5000 with 1000 coins shows, and would play, the highest bet covered: 1000.
		UserSettings settings = BeanStoreManager.getUserSettings();
		settings.bet = 5;
		BeanStoreManager.putUserSettings(settings);
		device.settle();
		device.tap("icon_play");
		assertTrue(device.screen(), device.waitFor(I18n.get("create_game"), 20));
		device.settle();
		assertTrue(device.screen(), device.screen().contains(I18n.get("bet").replace("%s", " 1000")));

		// Coins for every bet: the slider's far end is the top bet.
		device.back();
		assertTrue(device.screen(), device.waitFor("screen: StartScreen", 5));
		// With the local profile's coins set to the top bet code, every bet is covered.
		GameConnector.getDefault().getUserProfile().currency1 = Const.betCodes[Const.betCodes.length - 1];
		device.settle();
		device.tap("icon_play");
		assertTrue(device.screen(), device.waitFor(I18n.get("create_game"), 20));
		device.settle();
		Actor slider = device.all(com.badlogic.gdx.scenes.scene2d.ui.Slider.class).get(0);
		// One pixel inside the slider's right end lands on its last step.
		Vector2 end = slider.localToStageCoordinates(new Vector2(slider.getWidth() - 1, slider.getHeight() / 2));
		device.tap(end.x, end.y);
		assertTrue(device.screen(), device.screen().contains(I18n.get("bet").replace("%s", " " + Const.betCodes[Const.betCodes.length - 1])));
	}

	@Test
	public void twoPlayersPlayAGameToItsEndAndAnInvitationOpensTheTable() throws Exception {
		GameServer server = GameServer.start();
		device = Players.signIn("Gina" + System.nanoTime() % 10000);
		me = GameConnector.getDefault().getUserProfile().id;
		// A nanoTime-based VK id signs up a new second player on each run.
		other.signIn("game" + System.nanoTime());

		// New game: bet 200 of 100/200/500/1000, two players, interventions and penalties; the friends popup opens and closes
		device.settle();
		device.tap("icon_play");
		assertTrue(device.screen(), device.waitFor(I18n.get("create_game"), 20));
		device.settle();
		Actor slider = device.all(com.badlogic.gdx.scenes.scene2d.ui.Slider.class).get(0);
		// The four steps lie at 0, 1/3, 2/3 and 1 of the width, so a tap at a third lands on the
		// second step: 200.
		Vector2 p = slider.localToStageCoordinates(new Vector2(slider.getWidth() / 3, slider.getHeight() / 2));
		device.tap(p.x, p.y);
		assertTrue(device.screen(), device.screen().contains(I18n.get("bet").replace("%s", " 200")));
		device.tap("players2");
		List<CheckBox> boxes = device.all(CheckBox.class);
		// The last two check boxes are tapped, matching the true interventions and penalties in
		// options().
		device.tap(boxes.get(boxes.size() - 2));
		device.tap(boxes.get(boxes.size() - 1));
		device.tap(I18n.get("dialog_create_game_invite_btn"));
		assertTrue(device.screen(), device.waitFor(I18n.get("popup_invite_list_choose_users_to_invite"), 5));
		device.back();
		device.run(1);
		assertTrue(device.screen(), !device.screen().contains(I18n.get("popup_invite_list_choose_users_to_invite")));

		// The other player waits at a table with the same options; my join fills it and the ready check comes at once.
		System.setProperty("server.seed", SEED);
		try {
			other.send("cmd", "room_choose", "options", options());
			other.await("room_join_ok");
			device.tap("buttonSolidGreen");
			assertTrue(device.screen(), device.waitFor("screen: GameScreen", 10));
			assertTrue("the ready prompt shows although are_you_ready came with room_join_ok\n" + device.screen(),
					device.waitFor(I18n.get("game_ready"), 10));
			device.tap(I18n.get("game_ready"));
			other.send("cmd", "ready");
			// top is set only by a room_status in state 2, and hand() waits for the dealt cards to
			// stop moving before they are counted.
			await("the deal", () -> top != null && hand().size() == 7, 15);
		} finally {
			System.clearProperty("server.seed");
		}
		assertEquals(7, otherHand.size());

		boolean refused = false, drewAndPassed = false, emote = false, wild = false, uno = false, penalty = false;
		while (!ended) {
			// turnPending is cleared at once, so one active message is handled as exactly one
			// turn.
			await("a turn", () -> turnPending || ended, 15);
			if (ended) break;
			turnPending = false;
			if (turnOf != me) {
				otherTurn();
				continue;
			}
			List<UnoCard> hand = hand();
			if (penaltyId == other.id) {
				int before = otherHand.size();
				device.tap(I18n.get("game_penalty"));
				awaitMine("action_penalty");
				await("the penalty's cards", () -> otherHand.size() == before + 2, 5);
				penalty = true;
			}
			// On my first turn only: tap a card that cannot be played (the last such one in the
			// hand), see the hint, and check that the card returned; the emote is sent in the same
			// turn.
			if (!refused) {
				UnoCard bad = null;
				for (UnoCard c : hand) if (!legal(c.card)) bad = c;
				Card badCard = bad.card;
				device.tap(bad);
				assertTrue(device.screen(), device.waitFor(I18n.get("game_hint_wrong_item"), 5));
				assertTrue("the refused card is back in the hand", cardsOf(hand()).contains(badCard));
				refused = true;

				device.tap("icon_smile");
				device.tap("smile7");
				// emote becomes true only if the broadcast game_action carries code 7.
				emote = (Long) awaitMine("game_action").get("code") == 7;
			}
			if (!drewAndPassed || (!penalty && hand.size() <= 2)) {
				drawAndPass(hand.size());
				drewAndPassed = true;
				continue;
			}
			UnoCard pick = null;
			// Pick order: a legal wild card while none has been played yet, then any legal plain
			// card, then any legal card at all.
			for (UnoCard c : hand) if (legal(c.card) && c.isWildCard() && !wild && pick == null) pick = c;
			for (UnoCard c : hand) if (legal(c.card) && !c.isWildCard() && pick == null) pick = c;
			for (UnoCard c : hand) if (legal(c.card) && pick == null) pick = c;
			// With nothing legal, draw one card, take the rightmost as the drawn one, and play it
			// if it is legal, or else pass.
			if (pick == null) {
				draw(hand.size());
				hand = hand();
				pick = hand.get(hand.size() - 1);
				if (!legal(pick.card)) {
					pass();
					continue;
				}
			}
			// Two cards before playing means one after, so UNO is called first.
			if (hand.size() == 2) {
				device.tap(I18n.get("game_uno"));
				uno = awaitMine("action_uno") != null;
			}
			// rest is the hand without the picked card; it decides the wild card's colour.
			List<Card> rest = cardsOf(hand);
			rest.remove(pick.card);
			boolean isWild = pick.isWildCard();
			// from marks heard's size before the tap, so only a later move_item from me counts.
			int from = heard.size();
			device.tap(pick);
			if (isWild) {
				// Half a second for the colour picker to appear before its button is tapped.
				device.run(0.5);
				device.tap("color_picker_" + colorFor(rest));
				wild = true;
			}
			await("my card on the pile", () -> mine(from, "move_item") >= 0, 5);
		}
		assertTrue("refused " + refused + " drew and passed " + drewAndPassed + " emote " + emote + " wild " + wild + " uno " + uno
				+ " penalty " + penalty, refused && drewAndPassed && emote && wild && uno && penalty);

		// I won the other's 200: both see the results, the coins change, back leaves the table with exit
		assertEquals(me, last("room_close").get("targetUid"));
		assertTrue(device.screen(), device.waitFor(I18n.get("game_results"), 5));
		String results = device.screen();
		assertTrue(results, results.contains("\"+200\"") && results.contains("\"-200\"") && results.contains(other.name));
		// The profile checked must come after room_close; 800 is the 1000 coins less the lost bet
		// of 200.
		int closed = heard.indexOf(last("room_close"));
		await("the other's coins after the game", () -> heard.lastIndexOf(last("profile")) > closed
				&& (Long) ((JSONObject) last("profile").get("data")).get("currency1") == 800, 5);
		device.back();
		assertTrue(device.screen(), device.waitFor(I18n.get("create_game"), 10));
		// My balance after the win: 1000 + 200 = 1200.
		assertTrue(device.screen(), device.waitFor("\"1200\"", 5));
		awaitMine("user_exit");

		// Invited by the other player: the push's dialog, accept, the table with the ready prompt; back leaves it
		other.send("cmd", "room_choose", "options", options(), "invites", list(me));
		other.await("room_join_ok");
		List<String> pushes = server.pushesFor(me);
		device.push(Device.pushData(pushes.get(pushes.size() - 1)));
		assertTrue(device.screen(), device.waitFor(I18n.get("dialog_invited_accept"), 10));
		device.tap(I18n.get("dialog_invited_accept"));
		assertTrue(device.screen(), device.waitFor("screen: GameScreen", 10));
		assertTrue(device.screen(), device.waitFor(I18n.get("game_ready"), 10));
		int from = heard.size();
		device.back();
		assertTrue(device.screen(), device.waitFor(I18n.get("create_game"), 10));
		await("my exit from the invited table", () -> mine(from, "user_exit") >= 0, 5);
		other.close();
	}

	// ---------------------------------------------------------------- the device's player

	/** My cards, left to right, once they lie still. */
	private List<UnoCard> hand() {
		// Waits at most 50 × 0.1 s = 5 s for card animations to end.
		for (int i = 0; i < 50 && moving(); i++) device.run(0.1);
		List<UnoCard> hand = new ArrayList<>();
		for (UnoCard c : device.all(UnoCard.class))
			if (c.card != null && c.card.val >= 0 && c.getY() < device.stage().getHeight() * .3f) hand.add(c);
		// Sorted by x, so the last element is the rightmost card.
		hand.sort(Comparator.comparingDouble(Actor::getX));
		return hand;
	}

	private boolean moving() {
		for (UnoCard c : device.all(UnoCard.class)) if (c.hasActions()) return true;
		return false;
	}

	private void drawAndPass(int cards) {
		draw(cards);
		pass();
	}

	private void draw(int cards) {
		device.tap(deck());
		// Waits until the hand has exactly one card more than the count passed in.
		await("a card from the deck", () -> hand().size() == cards + 1, 5);
	}

	private void pass() {
		device.tap(I18n.get("game_pass"));
		awaitMine("skip");
	}

	private CardDeck deck() {
		return device.all(CardDeck.class).get(0);
	}

	// ---------------------------------------------------------------- the other player and the rules it plays by

	private boolean legal(Card c) {
		// Values of 13 and up are playable on anything; any other card needs the colour to match
		// or the pile's value. Example: on a red 5, a blue 5 or any red card is legal.
		return c.val >= 13 || c.color.equals(color) || c.val == top.val;
	}

	/**
	 * Counts plain cards (value below 13) per colour in COLORS order; only a strictly larger count
	 * replaces the best. Ties therefore keep the earlier colour, and a hand with no plain cards
	 * gives red. Example: red 1, blue 2, blue 7 gives blue.
	 */
	private static String colorFor(List<Card> rest) {
		String best = "red";
		int most = 0;
		for (String c : COLORS) {
			int n = 0;
			for (Card card : rest) if (card.val < 13 && c.equals(card.color)) n++;
			if (n > most) {
				most = n;
				best = c;
			}
		}
		return best;
	}

	/** Plain cards first, no action card from the last two, never UNO (so I can catch it), or draw and pass. */
	private void otherTurn() {
		List<Card> pick = new ArrayList<>();
		// With more than two cards, legal plain cards; with two or fewer, only legal cards valued
		// 0 to 9, so the other's last cards are never action cards.
		for (Card c : otherHand) if (legal(c) && (otherHand.size() > 2 ? c.val < 13 : c.val <= 9)) pick.add(c);
		// Falls back to any legal card, wild cards included, only while holding more than two
		// cards.
		if (otherHand.size() > 2 && pick.isEmpty()) for (Card c : otherHand) if (legal(c)) pick.add(c);
		if (pick.isEmpty()) {
			// take_card and skip go out back to back; the drawn card reaches otherHand later
			// through hear.
			other.send("cmd", "take_card", "__", 1L);
			other.send("cmd", "skip");
			return;
		}
		Card c = pick.get(0);
		// Removed here, because hear only moves the top of the pile on the server's echo and never
		// takes cards from otherHand.
		otherHand.remove(c);
		JSONObject data = obj("color", c.color, "val", c.val);
		// newColor is chosen from the hand left after the removal.
		if (c.val >= 13) data.put("newColor", colorFor(otherHand));
		other.send("cmd", "move_item", "type", "card", "data", data);
	}

	private static List<Card> cardsOf(List<UnoCard> hand) {
		List<Card> cards = new ArrayList<>();
		for (UnoCard c : hand) cards.add(c.card);
		return cards;
	}

	private static Card card(Object json) {
		JSONObject j = (JSONObject) json;
		// json-simple gives numbers as Long, hence the cast to Long before narrowing to int.
		return new Card((String) j.get("color"), (int) (long) (Long) j.get("val"));
	}

	/** What the other player hears: the table's state, and each turn's start (after a card played or a pass). */
	private void hear(JSONObject m) {
		// Each message is stored before it is parsed, even one without cmd, so indexes in heard
		// cover everything received.
		heard.add(m);
		String cmd = (String) m.get("cmd");
		if (cmd == null) return;
		switch (cmd) {
			case "room_status": {
				JSONObject d = (JSONObject) m.get("data");
				// Only state 2 is treated as the dealt table; other room_status messages stay in
				// heard only.
				if ((Long) d.get("state") != 2) break;
				top = card(d.get("lastThrowed"));
				color = top.color;
				otherHand.clear();
				for (Object u : (JSONArray) d.get("users"))
					if ((Long) ((JSONObject) u).get("id") == other.id)
						for (Object c : (JSONArray) ((JSONObject) u).get("cards")) otherHand.add(card(c));
				newTurn = true;
				break;
			}
			case "move_item": {
				Object item = m.get("item");
				// dest -1 puts a card on the pile; a move to the other's id adds one card or an
				// array of cards to its hand; moves to anyone else are ignored.
				if ("card".equals(m.get("type")) && (Long) m.get("dest") == -1) {
					top = card(item);
					color = top.color;
					newTurn = true;
				} else if ((Long) m.get("dest") == other.id) {
					if (item instanceof JSONArray) for (Object c : (JSONArray) item) otherHand.add(card(c));
					else otherHand.add(card(item));
				}
				break;
			}
			case "skip":
				newTurn = true;
				break;
			case "active":
				// The penalty target is taken from every active message, even one that starts no
				// new turn.
				penaltyId = (Long) m.get("penaltyId");
				if (newTurn) {
					newTurn = false;
					turnOf = (Long) m.get("uid");
					turnPending = true;
				}
				break;
			case "room_close":
				ended = true;
				break;
		}
	}

	/** The index of the first message heard since index from that names me (uid, src or id), or -1. */
	private int mine(int from, String cmd) {
		for (int i = from; i < heard.size(); i++) {
			JSONObject m = heard.get(i);
			// The field naming the actor differs by message: uid is tried first, then src, then
			// id.
			Object who = m.containsKey("uid") ? m.get("uid") : m.containsKey("src") ? m.get("src") : m.get("id");
			if (cmd.equals(m.get("cmd")) && who != null && (Long) who == me) return i;
		}
		return -1;
	}

	/** Waits for the server's broadcast of what I just did. */
	private JSONObject awaitMine(String cmd) {
		// Searching starts just past the last match for this command, or at 0 the first time.
		int from = lastMine.getOrDefault(cmd, 0);
		await("my " + cmd, () -> mine(from, cmd) >= 0, 5);
		int i = mine(from, cmd);
		lastMine.put(cmd, i + 1);
		return heard.get(i);
	}

	private JSONObject last(String cmd) {
		// Searches from the end, so the newest message with the command is returned, or null.
		for (int i = heard.size() - 1; i >= 0; i--) if (cmd.equals(heard.get(i).get("cmd"))) return heard.get(i);
		return null;
	}

	/** Runs the device while the other player hears the server, until the condition holds. */
	private void await(String what, BooleanSupplier condition, double seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (true) {
			// The queue is filled on the socket thread; draining it here means hear and every
			// field it writes run only on the test thread.
			for (JSONObject m; (m = other.in.poll()) != null; ) hear(m);
			if (condition.getAsBoolean()) return;
			// At the deadline the test fails with what it waited for and the device's screen.
			assertTrue("waiting for " + what + "\n" + device.screen(), System.nanoTime() < end);
			// The device advances 0.1 s between polls.
			device.run(0.1);
		}
	}

	private JSONObject options() {
		return obj("bet", 200L, "users", 2L, "speed", 0L, "penalties", true, "uno_0_7", false, "intervention", true);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject j = new JSONObject();
		// Keys and values alternate; a key given twice keeps its later value.
		for (int i = 0; i < kv.length; i += 2) j.put(kv[i], kv[i + 1]);
		return j;
	}

	private static JSONArray list(Object... items) {
		JSONArray a = new JSONArray();
		Collections.addAll(a, items);
		return a;
	}

	/** The second player: signs in as a VK user at the servers list's HTTP origin and plays over its WebSocket. */
	private class Other {
		/**
		 * Filled by onMessage on the socket thread and drained only by GameTest.await.
		 */
		final LinkedBlockingQueue<JSONObject> in = new LinkedBlockingQueue<>();
		WebSocketClient ws;
		long id;
		String name;

		void signIn(String vkId) throws Exception {
			JSONObject server = RemotePlayer.servers();
			// The HTTP origin and the WebSocket address both come from the servers list; the
			// sign-in uses a fixed access token and device id.
			JSONObject profile = (JSONObject) RemotePlayer.post((String) server.get("http"), "/auth/vk/signin",
					"userId=" + vkId + "&access_token=t&deviceID=test").get("profile");
			id = (Long) profile.get("id");
			name = (String) profile.get("name");
			ws = new WebSocketClient(new URI((String) server.get("ws"))) {
				@Override
				public void onOpen(ServerHandshake handshake) {
				}

				@Override
				public void onMessage(String message) {
					Object m = JSONValue.parse(message);
					// Only JSON objects are queued; any other parse result is dropped.
					if (m instanceof JSONObject) in.add((JSONObject) m);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
				}

				@Override
				public void onError(Exception ex) {
				}
			};
			// connectBlocking returns true only once the connection is open.
			assertTrue(ws.connectBlocking());
			// Authenticates the socket with the token from the HTTP sign-in, then waits for
			// auth_ok.
			send("cmd", "auth", "strategy", "token", "data", obj("token", profile.get("token")));
			await("auth_ok");
		}

		void send(Object... kv) {
			ws.send(obj(kv).toJSONString());
		}

		void await(String cmd) {
			// Only messages heard after this call count, so an earlier message with the same cmd
			// is not matched.
			int from = heard.size();
			GameTest.this.await(cmd, () -> {
				for (int i = from; i < heard.size(); i++) if (cmd.equals(heard.get(i).get("cmd"))) return true;
				return false;
			}, 10);
		}

		void close() {
			ws.close();
		}
	}
}
