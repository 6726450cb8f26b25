package com.lorlemex.gdxug;

import static org.junit.Assert.assertTrue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import device.Device;
import server.GameServer;

/**
 * A second player for tests whose jobs need one but no second screen: signs in at the game server's Google sign-in
 * endpoint and speaks the server's protocol (WebSocket and HTTP) directly.
 */
final class RemotePlayer extends WebSocketClient {
	final long id;
	final String name, token, http;
	final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

	RemotePlayer(String name) throws Exception {
		// super() must come first, so the lobby's server list is fetched twice.
		super(new URI((String) servers().get("ws")));
		this.name = name;
		http = (String) servers().get("http");
		JSONObject profile = signUp(name);
		id = (Long) profile.get("id");
		token = (String) profile.get("token");
		// connectBlocking returns false when the connection fails.
		assertTrue(connectBlocking());
		// Auth comes first; the constructor returns only after auth_ok, or fails after 10 s
		// without it.
		send("cmd", "auth", "data", Map.of("token", token));
		await("auth_ok");
	}

	/** Signs a Google user of this name in at the server's HTTP origin (a new user the first time) and returns the profile. */
	static JSONObject signUp(String name) throws Exception {
		// A three-part token where only the middle part, base64url claims without padding, carries
		// data; sub "remote:" + name makes the same name sign in as the same user.
		String claims = Base64.getUrlEncoder().withoutPadding().encodeToString(
				JSONValue.toJSONString(Map.of("sub", "remote:" + name, "name", name)).getBytes(StandardCharsets.UTF_8));
		return (JSONObject) post((String) servers().get("http"), "/auth/google-oauth2/signin", "t=x." + claims + ".x").get("profile");
	}

	/** The first game server the lobby lists: its "ws" and "http" addresses. */
	static JSONObject servers() throws Exception {
		try (InputStream in = new URL("https://game-lobby.example/public/servers/").openStream()) {
			// Only the first server in "response" is used.
			return (JSONObject) ((JSONArray) ((JSONObject) parse(in)).get("response")).get(0);
		}
	}

	private static Object parse(InputStream in) throws Exception {
		return JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A form POST to the server's HTTP origin. */
	JSONObject post(String path, String form) throws Exception {
		return post(http, path, form);
	}

	static JSONObject post(String origin, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(origin + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return (JSONObject) parse(in);
		}
	}

	void send(Object... kv) {
		Map<Object, Object> m = new LinkedHashMap<>();
		// Pairs of key and value; an odd trailing key is dropped. LinkedHashMap keeps the order in
		// the JSON.
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		send(JSONValue.toJSONString(m));
	}

	/** The next message with this command (or this reply id), skipping others; fails after 10 s. */
	JSONObject await(String cmd) throws InterruptedException {
		// Messages skipped on the way are lost to later awaits; the 10 s limit restarts with each
		// message, so steady traffic can keep it waiting longer.
		for (JSONObject m; (m = received.poll(10, TimeUnit.SECONDS)) != null; ) {
			// String.valueOf because "__" arrives parsed as a number.
			if (cmd.equals(m.get("cmd")) || cmd.equals(String.valueOf(m.get("__")))) return m;
		}
		throw new AssertionError(name + " heard no " + cmd);
	}

	/** Sends a friend request to the user, or confirms theirs, as the profile's friend button does. */
	void addFriend(long uid) throws Exception {
		addFriend(token, uid);
	}

	/** The friend button's request for the user signed in with this token. */
	static void addFriend(String token, long uid) throws Exception {
		post((String) servers().get("http"), "/api/friends/add", "token=" + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&id=" + uid);
	}

	/** Opens the private dialog with the user and writes into it. */
	void write(long uid, String text) throws Exception {
		// Reply id 1 names this request's answer, which carries the dialog id.
		send("cmd", "c_cr", "u", uid, "__", 1);
		long dialog = (Long) ((JSONObject) await("1").get("d")).get("id");
		send("cmd", "c_wr", "i", dialog, "c", text);
	}

	/** Opens a two-player table and invites the user to it. */
	void invite(long uid) throws InterruptedException {
		send("cmd", "room_choose", "invites", List.of(uid), "options",
				Map.of("bet", 100, "users", 2, "speed", 1, "penalties", false, "uno_0_7", false, "intervention", false));
		await("room_join_ok");
	}

	/** The push the server logged for the user with this key's value, once it has (at most 10 s). */
	static Map<String, String> pushTo(GameServer server, long uid, String key, String value) throws InterruptedException {
		// Scans the log every 50 ms for 10 s and returns the first matching push in log order.
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
			for (String logged : server.pushesFor(uid)) {
				Map<String, String> push = Device.pushData(logged);
				if (value.equals(push.get(key))) return push;
			}
		}
		throw new AssertionError("no push to " + uid + " with " + key + "=" + value + ": " + server.pushesFor(uid));
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onMessage(String message) {
		Object m = JSONValue.parse(message);
		// Anything that is not a JSON object is dropped.
		if (m instanceof JSONObject) received.add((JSONObject) m);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception e) {
		e.printStackTrace();
	}
}
