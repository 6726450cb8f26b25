package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import device.Device;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Test
	public void roomsMessagesStickersProfilesAndTheAdmin() throws Exception {
		GameServer server = GameServer.start();
		Device device = Players.signIn("Chat Ada");
		long me = GameConnector.getDefault().getUserProfile().id;
		RemotePlayer bert = new RemotePlayer("Chat Bert");
		// Bert joins the de room before Ada sends, so his socket receives her message.
		bert.send("cmd", "chat_load", "lang", "de");

		// No room chosen yet: the chat says so, and sending is refused with the same message.
		String noRoom = I18n.get("chat_room_not_selected");
		device.settle();
		device.tap("icon_chat");
		assertTrue(device.screen(), device.waitFor("screen: ChatScreen", 10) && device.waitFor(noRoom, 10));
		device.settle();
		device.tap("OK");
		device.settle();
		// The field gets the keyboard focus only through a tap; typed text goes to the focused
		// field.
		device.tap(ReflectionHelpers.<Actor>getField(device.game().getScreen(), "messageField"));
		device.type("Hallo zusammen");
		device.tap("chatSendButton");
		// The refused text stays in the field; the send after choosing a room sends it without
		// retyping.
		assertTrue(device.screen(), device.waitFor(noRoom, 5));
		device.tap("OK");
		device.settle();

		// The rooms are the server's; choosing one loads its messages, opened by the admin's welcome.
		SelectBox<String> rooms = device.all(SelectBox.class).get(0);
		// The list's order is the server's: en, de, pt, ru.
		assertEquals("[en, de, pt, ru]", Arrays.toString(rooms.getItems().toArray()));
		choose(device, rooms, "de");
		assertTrue(device.screen(), device.waitFor("Welcome to the de room!", 10));

		// Sending: the server hands the message to everyone in the room, the sender too.
		device.tap("chatSendButton");
		assertEquals("Hallo zusammen", ((JSONObject) bert.await("chat_msg").get("data")).get("content"));
		// Quotes match a whole label's text in the screen dump, not part of a longer text.
		assertTrue(device.screen(), device.waitFor("\"Hallo zusammen\"", 10));

		// Another player's message arrives while the room is open; its reply icon addresses the answer to them.
		bert.send("cmd", "chat_msg", "lang", "de", "content", "Hi Ada, fancy a game?");
		assertTrue(device.screen(), device.waitFor("Hi Ada, fancy a game?", 10));
		device.tap("icon_reply");
		assertEquals("Chat Bert, ", ((TextArea) ReflectionHelpers.getField(device.game().getScreen(), "messageField")).getText());
		device.settle();
		assertFalse("a reply opens no profile: " + device.screen(), device.screen().contains(I18n.get("popup_profile_send_friend_request")));

		// Tapping it opens the sender's profile: a friend request, then a complaint.
		device.tap("Hi Ada, fancy a game?");
		assertTrue(device.screen(), device.waitFor("\"Chat Bert\"", 10));
		device.tap(I18n.get("popup_profile_send_friend_request"));
		assertTrue(device.screen(), device.waitFor(I18n.get("friend_req_sendt").replace("%s", "Chat Bert"), 10));
		assertTrue(server.pushesFor(bert.id).toString(), server.pushesFor(bert.id).stream().anyMatch(p -> p.startsWith("type=new_friend")));
		device.settle();
		device.tap("Hi Ada, fancy a game?");
		assertTrue(device.screen(), device.waitFor("\"Chat Bert\"", 10));
		device.settle();
		device.tap("button_complaint");
		assertTrue(device.printed().toString(), device.printed().contains("toast: " + I18n.get("complain_sendt")));
		// The complaint reaches the server asynchronously. Frames run until it is recorded or 5 s
		// (5_000_000_000 ns) pass.
		for (long end = System.nanoTime() + 5_000_000_000L; server.complaintsFrom(me).isEmpty() && System.nanoTime() < end; ) device.frame();
		assertEquals("[{\"reason\":1,\"destId\":" + bert.id + ",\"cmd\":\"complaint\"}]", server.complaintsFrom(me).toString());
		device.tap("button_close");
		device.settle();

		// A sticker: the dialog shows the server's two sticker sets with their pictures, the last set when the stored one is
		// past the list; the chosen one goes to the room.
		BeanStoreManager.setLastStickerCategory(5);
		device.tap("icon_smile");
		Object stickers = ReflectionHelpers.getField(device.game().getScreen(), "stickersDialog");
		Table sets = ReflectionHelpers.getField(stickers, "categoriesView"), grid = ReflectionHelpers.getField(stickers, "stickersTable");
		// Pictures load asynchronously. Frames run until both set pictures and six sticker
		// pictures have drawables, or 10 s pass.
		for (long end = System.nanoTime() + 10_000_000_000L; (pictures(sets) < 2 || pictures(grid) < 6) && System.nanoTime() < end; ) device.frame();
		assertEquals(2, pictures(sets));
		assertEquals(6, pictures(grid));
		// This drops Ada's earlier chat_msg, so the await below returns the sticker's message.
		bert.received.clear();
		device.tap(grid.getChildren().first());
		JSONObject sticker = (JSONObject) bert.await("chat_msg").get("data");
		assertEquals(bert.http + "/img/sticker/1_0.png", sticker.get("attachment"));
		assertEquals(me, sticker.get("id"));
		device.settle();

		// The admin's message asks whether to write to the administrator; yes opens the e-mail app.
		device.tap("Welcome to the de room!");
		assertTrue(device.screen(), device.waitFor(I18n.get("contact_admin"), 5));
		device.tap(I18n.get("yes"));
		// Half a second lets the chooser intent be printed; it is expected as the last printed
		// line.
		device.run(0.5);
		String mail = device.printed().get(device.printed().size() - 1);
		assertTrue(mail, mail.startsWith("intent: action=android.intent.action.CHOOSER") && mail.contains("action=android.intent.action.SEND type=message/rfc822")
				&& mail.contains("reports@mail.example") && mail.contains("/feedback"));
		bert.close();
	}

	/** How many of the table's images show a loaded picture. */
	private static int pictures(Table table) {
		int n = 0;
		for (Actor a : table.getChildren()) if (a instanceof Image && ((Image) a).getDrawable() != null) n++;
		return n;
	}

	/** Opens the room list and taps the room's line in it. */
	private static void choose(Device device, SelectBox<String> rooms, String room) {
		device.tap(rooms);
		List<String> list = rooms.getList();
		int index = list.getItems().indexOf(room, false);
		// This expects rows from the list's top edge downwards. With height 160 and item height
		// 40, "de" (index 1) is tapped at y = 160 - 1.5 * 40 = 100.
		Vector2 p = list.localToStageCoordinates(new Vector2(list.getWidth() / 2, list.getHeight() - (index + 0.5f) * list.getItemHeight()));
		device.tap(p.x, p.y);
	}
}
