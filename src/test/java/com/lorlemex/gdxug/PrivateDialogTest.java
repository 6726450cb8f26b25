/*
 * Checks private messages between the signed-in device and a remote friend. Friendship is made
 * from both sides first, and the friend writes before the device opens anything. The device then
 * opens the conversation from the friends list, sends a reply that the server must store and push
 * to the friend, and finally receives the friend's answer as a delivered push.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
public class PrivateDialogTest {
	@Test
	public void conversationWithAFriend() throws Exception {
		GameServer server = GameServer.start();
		Device device = Players.signIn("Dialog Ida");
		long me = GameConnector.getDefault().getUserProfile().id;
		RemotePlayer jon = new RemotePlayer("Dialog Jon");
		// The remote player sends the friend request, and the next line confirms it with the
		// device user's token, so each side lists the other.
		jon.addFriend(me);
		RemotePlayer.addFriend(GameConnector.getDefault().getUserProfile().token, jon.id);
		// Written before the device opens the dialog, so the history shown later must come from
		// the server.
		jon.write(me, "Hi Ida, are you there?");

		// A friend's mail button opens the conversation with what was written so far.
		device.settle();
		device.tap(I18n.get("friends"));
		assertTrue(device.screen(), device.waitFor("screen: FriendsScreen", 10));
		device.settle();
		// Refreshing makes the friends list fetch the new friend, whose row carries the mail
		// button waited for next.
		device.tap("icon_refresh");
		assertTrue(device.screen(), device.waitFor("(mail)", 10));
		device.settle();
		device.tap("mail");
		assertTrue(device.screen(), device.waitFor("screen: PrivateDialogScreen", 10));
		assertTrue(device.screen(), device.waitFor("Hi Ida, are you there?", 10));
		// The sender's name is shown as its own label with a trailing colon.
		assertTrue(device.screen(), device.screen().contains("\"Dialog Jon:\""));

		// Sending: the message shows at once, the server keeps it and would push it to the friend.
		device.settle();
		Actor field = ReflectionHelpers.getField(device.game().getScreen(), "messageField");
		// The tap goes to the middle of the message field, in stage coordinates.
		Vector2 middle = field.localToStageCoordinates(new Vector2(field.getWidth() / 2, field.getHeight() / 2));
		device.tap(middle.x, middle.y);
		device.type("Yes, hello Jon");
		device.tap("chatSendButton");
		// Checked without waiting: the sent text must appear before any server round trip.
		assertTrue(device.screen(), device.screen().contains("\"Yes, hello Jon\""));
		// pushTo waits up to 10 s for the push the server logged for the friend with this content.
		assertEquals("p_conv", RemotePlayer.pushTo(server, jon.id, "content", "Yes, hello Jon").get("type"));
		// Reply id 2 keeps this answer apart from reply 1, which write uses for the same request.
		jon.send("cmd", "c_cr", "u", me, "__", 2);
		JSONArray kept = (JSONArray) ((JSONObject) jon.await("2").get("d")).get("m");
		// The last entry of the returned list is taken as the newest message, the one just sent.
		assertEquals("Yes, hello Jon", ((JSONObject) kept.get(kept.size() - 1)).get("content"));

		// The friend answers while the conversation is open: the server's push reaches the device as GCM would hand it over.
		jon.write(me, "Fancy a game later?");
		// The push the server logged for the device user is handed to the device as it would
		// arrive.
		device.push(RemotePlayer.pushTo(server, me, "content", "Fancy a game later?"));
		assertTrue(device.screen(), device.waitFor("Fancy a game later?", 10));
		// Closes the remote player's WebSocket.
		jon.close();
	}
}
