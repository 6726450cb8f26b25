/*
 * Manages one game session over a websocket. It picks a server from saved or freshly fetched
 * address lists, connects, authorizes, keeps the link alive and reconnects. Each incoming JSON
 * command updates the shared CurrentGameBean or the cached UserProfile and raises a named event
 * through handleObjectCommandGdxThread. Outgoing requests are JSONObjects keyed by "cmd" and go
 * through send, some with an AsyncResponse that handles the reply. Connection control runs
 * connect, onConnected, auth, onauth_ok and onDisconnected, and the server lists live in the
 * static WsUrls and HttpUrls, mirrored in BeanStoreManager. Room handlers find players in
 * gameBean.profiles by id, so they rely on room_join_ok, room_status or user_joined having filled
 * it.
 */
package com.mirator.gdx_core.net.websocket;

import com.badlogic.gdx.Gdx;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.lorlemex.gdxug.net.http.ServersList;
import com.lorlemex.gdxug.net.http.UserRelations;
import com.lorlemex.gdxug.ui.screen.GameScreen;
import com.lorlemex.gdxug.ui.screen.NewGameScreen;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.net.AsyncResponse;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.JSON;
import com.mirator.gdx_core.util.JSONReflection;
import com.mirator.gdx_core.util.TimerWrapper;
import com.mirator.gdx_core.util.beans.BaseGameBeanImpl;
import com.mirator.gdx_core.util.beans.ChatMessage;
import com.mirator.gdx_core.util.beans.ConversationMessage;
import com.mirator.gdx_core.util.beans.PrivateDialog;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.events.CardMove;
import com.mirator.gdx_core.util.beans.events.GameEndEvent;
import com.mirator.gdx_core.util.beans.game.Card;
import com.mirator.gdx_core.util.beans.game.CurrentGameBean;
import com.mirator.gdx_core.util.beans.game.GameOptions;
import com.mirator.gdx_core.util.beans.game.PlayerProfile;
import com.mirator.gdx_core.util.beans.game.TurnHint;
import com.mirator.gdx_core.util.beans.user.GameResultsBean;
import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectCallback;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Extends WebsocketConnector. The inherited fields lastMsgTimestamp, isAuth, state and LOG are
 * read and written throughout, and every incoming frame first passes through
 * handleCommandWithProtocol below.
 */
public class GameConnector extends WebsocketConnector {

	public static final String cmd_chat_msg = "chat_msg";
	public static final String cmd_chat_load = "chat_load";

	/**
	 * Base delay in milliseconds for the reconnect timer. onExceptionOnConnectionThread triples it
	 * to 4500 ms for unreachable networks, and onConnected sets it back.
	 */
	protected static final long normalReconnectDelay = 1500;
	public static final String wrongItem = "wrong_item";
	public static final String hintTakeFromDeck = "take_deck";
	public static final String EVENT_DAYLY_GIFT_OK = "daylyGiftOk";
	public static final String EVENT_DAYLY_GIFT_ERROR = "daylyGiftError";
	public static final String ERR_NOT_ENOUGH_CURRENCY = "EBNEC";
	public static final String ERR_CANNOT_APPLY_TO_SELF = "err_self";

	public static final String errCodeActionNotAllowed = "not_allowed";
	public static final String errCodeEmptyDeck = "deck_empty";
	public static final String errCodeNet = "net";
	public static final String errCodeNoItem = "no_item";
	public static final String errCodeQueue = "queue";
	public static final String errCodeUserTakesCardAlready = "takes_already";
	public static final String errCodeWrongItem = "wrong_item";

	/**
	 * Created in onauth_ok and cancelled by freeAliveTimer. It runs AliveTask every 5000 ms only
	 * while a session is authorized.
	 */
	protected Timer aliveTimer;

	private MiraTorGame game;
	private String deviceID;
	protected UserProfile userProfile;
	private long userId;
	private boolean wasSomedayAuth = false;
	/**
	 * These lists are static, so every instance shares them. They are saved under "net:WsUrls" and
	 * "net:HttpUrls" and reloaded from there in obtainServersLists when null. connectToNextWsUrl
	 * and gotoNextHttpServerOrigin remove failed entries from them.
	 */
	static ArrayList<String> WsUrls;
	static ArrayList<String> HttpUrls;

	private long gameStartTimestamp = 0;
	/**
	 * The delay that setupReconnectTimer reads at the moment it schedules. Changing it later does
	 * not affect a reconnect that is already pending.
	 */
	private long reconnectDelay = normalReconnectDelay;
	private CurrentGameBean gameBean = CurrentGameBean.getInstance();

	private long uidToInvite = 0L;
	private BaseUserProfile[] usersWaitingInvite;
	/**
	 * The first instance passed to initAsSingleton. getDefault returns it.
	 */
	protected static GameConnector defaultConnector;
	private String currentGameServerId = null;
	private int gameConnectTryesCounter = 0;
	private String currentWsAddress = null;
	private String currentHttpAddress = null;
	public String reconnectUrl = null;

	int twice_loginReconnectTryes = 0;

	private boolean jwtAuthEnabled = false;
	

	/**
	 * sends ptoken only when authorized
	 */
	private boolean shouldSendPushToken = false;

	/**
	 * Holds at most one pending reconnect, because setupReconnectTimer schedules only when the
	 * timer is not running.
	 */
	private TimerWrapper reconnectTimer = new TimerWrapper();
	


	/**
	 * reconnect address
	 */
	private String reconnectAddress = null;

	/**
	 * Set while a ServersList request is outstanding. It blocks obtainServersLists and connect()
	 * from starting a second fetch or a connect in the meantime.
	 */
	private boolean serversListAcquiringInProgress = false;

	private boolean pushtokenWasSendt = false;

	/**
	 * Counts ServersList requests. processError shows the check-connection dialog on exactly the
	 * 10th attempt, and gotoNextHttpServerOrigin stops refetching once the count reaches 10.
	 */
	private int serversListAcquiringTryesCount = 0;

	private int actualVersion;

	private int buildVersion;

	TimerWrapper barrelsDropOutTimerWrapper = new TimerWrapper();


	/**
	 * Cache filled by onchat_langs. askSharedChatRooms returns it directly when it is non-empty.
	 */
	private List<String> sharedChatLanguages;

	/**
	 * Cleared by AliveTask before it closes an idle socket. onDisconnected then reports
	 * DISCONNECTED_TIMEOUT and does not reconnect. connect() sets it again.
	 */
	private boolean needReconnect = true;

	/**
	 * Decides whether connectToGame moves to the game's own server. onauth_ok may overwrite it.
	 */
	private boolean shouldReconnectOnGameInvites = true;

	private boolean shouldDisplayBillingItems = false;

	protected GameConnector() {

	}

	public GameConnector(MiraTorGame game) {
		initAsSingleton(game);
	}



	/**
	 * Only the first call stores game, build version and device id and registers the singleton. A
	 * later GameConnector built with a game keeps those fields unset, and getDefault keeps
	 * returning the first instance.
	 */
	public void initAsSingleton(MiraTorGame game) {
		if (defaultConnector == null) {
			this.game = game;
			defaultConnector = this;
			this.buildVersion = game.platformSpec.versionCode();
			deviceID = game.platformSpec.deviceId();
			Gdx.app.log(LOG, "initAsSingleton");
		}
	}

	/**
	 * Loads the profile from BeanStoreManager on first use and caches it in userProfile. If the
	 * store has none, it returns null and the cache stays empty, so the next call tries again.
	 */
	public UserProfile getUserProfile() {
		if (userProfile != null)
			return userProfile;

		UserProfile profile = BeanStoreManager.getUserProfile();
		userProfile = profile;
		return profile;
	}

	/**
	 * Replaces the cache, persists it and raises "userProfile". onauth_ok, onprofile and callers
	 * all go through here so that memory, storage and UI stay in step.
	 */
	public void updateUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
		BeanStoreManager.putUserProfile(userProfile);
		handleObjectCommandGdxThread("userProfile", this.userProfile);
	}

	public static GameConnector getDefault() {
		return defaultConnector;
	}

	public String getCurrentWsUri() {
		return currentWsAddress;
	}

	/**
	 * Resets lastMsgTimestamp before connecting so AliveTask does not measure its 180000 ms idle
	 * limit from an old message. A null address means no server is known yet, so the server lists
	 * are fetched and connecting continues from their callback.
	 */
	@Override
	protected boolean connect(String addr) {
		lastMsgTimestamp = System.currentTimeMillis();

		if (addr == null) {
			obtainServersLists();
			return false;
		}
		return super.connect(addr);
	}

	/**
	 * connects to the current web socket address
	 */
	public boolean connect() {
		// Refuses to connect while a server list fetch is running, because that fetch's callback
		// will connect to the newly chosen address itself.
		Gdx.app.log(LOG, "connect serversListAcquiringInProgress=" + serversListAcquiringInProgress + " isConnected=" + isConnected());
		if (serversListAcquiringInProgress)
			return false;
		
		// Re-enables reconnecting after AliveTask turned it off.
		needReconnect = true;
		
		return connect(currentWsAddress);
	}
	
	/**
	 * Drops the failing address and picks another one at random. For example, with three URLs and
	 * the current one failing, one of the remaining two is chosen and saved as "net:currentWs".
	 * When none are left, the server list is fetched again.
	 */
	private void connectToNextWsUrl() {
		WsUrls.remove(currentWsAddress);
		int size = WsUrls.size();
		if (size > 0) {
			currentWsAddress = WsUrls.get(new Random().nextInt(size));
			putString("net:currentWs", currentWsAddress);
			close();
			connect(currentWsAddress);
		} else {
			obtainServersLists();
		}
	}

	/**
	 * Authorization starts only if a stored auth token exists. Otherwise the socket stays
	 * connected but unauthorized until auth is called.
	 */
	@Override
	protected void onConnected() {
		super.onConnected();
		onNetworkStateChanged(ProtocolState.CONNECTED);
		reconnectDelay = normalReconnectDelay;

		String authToken = BeanStoreManager.getAuthToken();
		if (authToken != null)
			auth(authToken);

	}

	/**
	 * Cancels and forgets the keep-alive timer. Calling it when no timer exists does nothing.
	 */
	private void freeAliveTimer() {
		if (aliveTimer != null) {
			aliveTimer.cancel();
		}
		aliveTimer = null;
	}

	/**
	 * Keep-alive check that runs on the aliveTimer thread every 5 seconds after auth.
	 */
	protected class AliveTask extends TimerTask {

		@Override
		public void run() {

			final GameConnector gameConnector = GameConnector.this;

			// If no message has arrived for 180000 ms (3 minutes), it closes without reconnecting.
			// Otherwise it sends a ping so the connection shows traffic.
			if (lastMsgTimestamp < System.currentTimeMillis() - 180000) {
				// closing socket
				needReconnect = false;
				Gdx.app.log(LOG, "AliveTask closing socket");
				gameConnector.close();
			} else
				gameConnector.sendPing();
		}

	}

	/**
	 * Picks a recovery path from needReconnect, isAuth and reconnectAddress. isAuth is cleared
	 * only at the end, because the branches below test the value it had during the lost session.
	 */
	@Override
	protected void onDisconnected() {
		super.onDisconnected();
		freeAliveTimer();
		Gdx.app.log(LOG, "onDisconnected " + this.isAuth + " " + reconnectAddress);
		// needReconnect is false only after AliveTask closed an idle socket, and that case is
		// reported as DISCONNECTED_TIMEOUT.
		if (needReconnect) {
			
			onNetworkStateChanged(ProtocolState.DISCONNECTED);
			
			// If the session never authorized, this server is treated as failing and the next URL
			// is tried, unless the device has no internet, in which case only "onDisconnected" is
			// raised.
			if (!isAuth) {
				// if Internet disabled
				if (!this.game.hasInternet()) {
					handleObjectCommandGdxThread("onDisconnected", null);
				} else {
					connectToNextWsUrl();
				}
				
			} else {
				// A reconnectAddress set by manualReconnect that differs from the current address
				// switches servers at once. The same address, or none, waits reconnectDelay first.
				if (reconnectAddress != null) {
					if(currentWsAddress.equals(reconnectAddress)) {
						setupReconnectTimer();
					} else {
						currentWsAddress = reconnectAddress;
						connect();
					}
				} else 
					setupReconnectTimer();
			}
		} else {
			onNetworkStateChanged(ProtocolState.DISCONNECTED_TIMEOUT);
		}
	
		isAuth = false;

	}

	

	public void sendChatComplaint(long uid, Integer time) {
		JSONObject json = new JSONObject();
		json.put("cmd", "chat_complaint");
		json.put("user", uid);
		json.put("time", time);
		send(json);
	}

	public void sendPartnerAppInstalled(String partnerId) {
		send(toJson("cmd", "partner_app_installed", "data", partnerId));
	}

	public boolean sendPrivateDialogMessage(String content, long dialogId) {
		return send(toJson("cmd", "c_wr", "i", dialogId, "c", content));

	}

	
	

	/**
	 * Sends "c_cr" for the user uid. The reply's "d" object is accepted only when its "a" equals
	 * uid, and its optional "m" array becomes the dialog's messages. A reply without "d" reports
	 * the error code in "err".
	 */
	public void createPrivateDialogWith(final long uid, final UIObjectErrCallback<String, PrivateDialog> callback) {
		JSONObject json = new JSONObject();
		json.put("cmd", "c_cr");
		json.put("u", uid);
		send(json, new AsyncResponse() {

			@Override
			public void processFinish(JSONObject json) {
				Gdx.app.log(LOG, "createPrivateDialogWith callback: " + json.toJSONString());
				if (json.containsKey("d")) {
					JSONObject jsonDialog = (JSONObject) json.get("d");
					// A dialog for a different user is rejected with "uid_mismatch" rather than
					// handed to the caller.
					if (jsonDialog.containsKey("a") && (long) jsonDialog.get("a") == uid) {
						PrivateDialog dialog = new PrivateDialog(uid, (Long) jsonDialog.get("id"));
						if (jsonDialog.containsKey("m")) {
							Object msgs = jsonDialog.get("m");
							if (msgs != null) {
								for (Object object : (JSONArray) msgs) {
									JSONObject jsonMsg = (JSONObject) object;
									ConversationMessage message = new ConversationMessage(jsonMsg);
									dialog.messages.add(message);
								}
							}
						}

						callback.onSuccess(dialog);
					} else
						callback.onError("uid_mismatch");

				} else {
					callback.onError((String) json.get("err"));
				}
			}
		});
	}

	public void changeLanguage(String language) {
		send(toJson("cmd", "lang", "l", language));
	}

	/**
	 * The event is raised only on a real change, and before state is updated, so repeated reports
	 * of the same state stay silent.
	 */
	private void onNetworkStateChanged(ProtocolState networkState) {
		if (!networkState.equals(state)) {
			handleObjectCommandGdxThread("connectionState", networkState);
			state = networkState;
		}
	}

	/**
	 * Chooses a recovery path for connection-thread errors: another server, an immediate return,
	 * or a delayed reconnect.
	 */
	@Override
	protected void onExceptionOnConnectionThread(Exception e) {
		super.onExceptionOnConnectionThread(e);
		e.printStackTrace();

		// A timeout before the socket connected counts as a dead server, so the next URL is tried
		// at once. After connecting, a timeout is ignored.
		if (e instanceof SocketTimeoutException) {
			Gdx.app.log(LOG, "isConnected " + isConnected());
			if (!isConnected()) {
				connectToNextWsUrl();
				handleToastCommand(I18n.get("waiting_for_connection"));
			}
			return;
		}
		// For unreachable network or host errors the retry delay is tripled, and the handling
		// continues below. For ETIMEDOUT while authorized the socket is kept as it is.
		if (e instanceof ConnectException) {
			if (e.getMessage().contains("ENETUNREACH") || e.getMessage().contains("EHOSTUNREACH")) {
				reconnectDelay = normalReconnectDelay * 3;
				Gdx.app.log(LOG, "ConnectException " + e.getMessage());
			} else if (isAuth() && e.getMessage().contains("ETIMEDOUT")) {
				Gdx.app.log(LOG, "socket is alive. Not need to reconnect");
				return;
			}

		}

		// A socket that is still open is closed first, with the keep-alive timer stopped, and both
		// paths then schedule a reconnect after reconnectDelay.
		if (!isConnected()) {
			Gdx.app.log(LOG, "reconnecting after close: " + currentWsAddress);
			setupReconnectTimer();
		} else {
			freeAliveTimer();
			Gdx.app.log(LOG, "onExceptionOnConnectionThread");
			close();
			setupReconnectTimer();
			handleToastCommand(I18n.get("waiting_for_connection"));
		}
	}

	/**
	 * Schedules connect() after reconnectDelay only when no reconnect is already pending, so a
	 * burst of errors produces a single attempt.
	 */
	private void setupReconnectTimer() {
		if (!reconnectTimer.isRunning()) {
			reconnectTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					connect();
				}
			}, reconnectDelay);
		}
	}


	/**
	 * Works out both current addresses from memory or storage. When one is missing it fetches
	 * fresh lists over HTTP, otherwise it connects directly.
	 */
	protected void obtainServersLists() {
		if (serversListAcquiringInProgress)
			return;

		Gdx.app.log(LOG, "obtaining servers list");
		if (WsUrls == null)
			WsUrls = getStringArray("net:WsUrls");
		if (HttpUrls == null)
			HttpUrls = getStringArray("net:HttpUrls");

		Gdx.app.debug(LOG, "auth token present: " + (BeanStoreManager.getAuthToken() != null));

		// Outside a game (game id 0) a random saved URL is chosen. During a game the last saved
		// "net:currentWs" is kept, so the client returns to the server that hosts that game.
		if (currentWsAddress == null) {
			Gdx.app.log(LOG, "gameBean.getCurrentGameId() " + gameBean.getCurrentGameId() + " " + (WsUrls.size() > 0));
			if (gameBean.getCurrentGameId() == 0 && WsUrls.size() > 0) {
				currentWsAddress = WsUrls.get(new Random().nextInt(WsUrls.size()));
			} else {
				currentWsAddress = getString("net:currentWs");
			}
		}
		// Only the chosen address stays in WsUrls. A fetched list is appended after it.
		WsUrls.clear();
		if (currentWsAddress != null) WsUrls.add(currentWsAddress);

		if (currentHttpAddress == null) {
			currentHttpAddress = getString("net:currentHttp");
		}
		// Any missing list or address triggers a fetch, and the flag set here blocks concurrent
		// fetches and connects until a callback clears it.
		if (WsUrls.size() == 0 || HttpUrls.size() == 0 || currentHttpAddress == null || currentWsAddress == null) {
			handleToastCommand(I18n.get("getting_servers_list"));
			serversListAcquiringInProgress = true;
			serversListAcquiringTryesCount++;
			new ServersList(new HttpBaseCommand.HttpAsyncResponse<JSONArray>() {
				@Override
				public void processFinish(JSONArray json) {
					// Each entry contributes its "ws" and "http" URLs, with one trailing slash
					// removed, so "host/" becomes "host". Both lists are saved, a random entry of
					// each becomes current, the raw array is replayed as a "facade_list" command,
					// and the connection starts.
					serversListAcquiringInProgress = false;
					Gdx.app.log(LOG, json.toJSONString());
					Iterator<JSONObject> iterator = json.iterator();
					JSONObject server;
					String wsUri, httpUri;

					while (iterator.hasNext()) {
						server = iterator.next();
						wsUri = (String) server.get("ws");
						httpUri = (String) server.get("http");
						// remove / from end
						HttpUrls.add(httpUri.endsWith("/") ? httpUri.substring(0, httpUri.length() - 1) : httpUri);
						WsUrls.add(wsUri);
					}
					putStringArray("net:WsUrls", WsUrls);
					putStringArray("net:HttpUrls", HttpUrls);
					currentWsAddress = WsUrls.get(new Random().nextInt(WsUrls.size()));
					currentHttpAddress = HttpUrls.get(new Random().nextInt(HttpUrls.size()));
					putString("net:currentWs", currentWsAddress);
					putString("net:currentHttp", currentHttpAddress);
					handleCommandWithProtocol(
							"facade_list",
							GameConnector.toJson("data", json)
							);
					connect(currentWsAddress);
				}

				@Override
				public void processError(int code) {
					serversListAcquiringInProgress = false;
					handleCommandWithProtocol("facade_list", toJson("error", code));
					// The check-connection dialog appears when the device is offline or on exactly
					// the 10th failed fetch. Other failures only report the error code through
					// "facade_list".
					if (!game.hasInternet() || serversListAcquiringTryesCount == 10) {
						handleObjectCommandGdxThread("infoDialog", I18n.get("check_inet_connection"));
					}
				}
			});
		} else {
			// No fetch is needed, so the flag is cleared and the known address is used.
			serversListAcquiringInProgress = false;
			connect(currentWsAddress);
		}
	}

	public String getString(String key) {
		return BeanStoreManager.getString(key);
	}

	public void putString(String key, String value) {
		BeanStoreManager.putString(key, value);
	}

	private void putStringArray(String key, ArrayList<String> wsUrls) {
		BeanStoreManager.putStringArray(key, wsUrls);
	}

	private ArrayList<String> getStringArray(String key) {
		return BeanStoreManager.getStringArray(key);
	}

	public void handleToastCommand(final String text) {
		Gdx.app.log(LOG, "handleToastCommand <" + text + ">");
		game.showToast(text);
	}

	/**
	 * The game id is stored before anything else so that reconnect paths can still join it. With
	 * reconnecting enabled and the game on another server, manualReconnect switches servers. When
	 * a shared-room room_join_ok later arrives with this id still set, onroom_join_ok sends the
	 * join.
	 */
	public void connectToGame(String wsServerUri, long gameId) {
		Gdx.app.log(LOG, "connecting to game " + wsServerUri + " " + currentWsAddress + " " + wsServerUri.equals(currentWsAddress));
		gameBean.setCurrentGameId(gameId);
		this.currentGameServerId = wsServerUri;
		
		if (shouldReconnectOnGameInvites) {
			if (wsServerUri.equals(currentWsAddress)) {
				sendRoomJoinCommand(gameId);
			} else
				manualReconnect(wsServerUri);
		} else {
			sendRoomJoinCommand(gameId);
		}
	}

	public void sendRoomJoinCommand(long roomId) {
		JSONObject json = new JSONObject();
		json.put("cmd", "room_join");
		json.put("id", roomId);
		send(json);
	}

	public void sendAvatarUpdateCommand(String filename) {
		JSONObject json = new JSONObject();
		json.put("cmd", "avatar_upd");
		json.put("data", filename);
		send(json);
	}

	public void askChatMessages(String lang) {
		JSONObject loadRequest = new JSONObject();
		loadRequest.put("cmd", cmd_chat_load);
		loadRequest.put("lang", lang);
		send(loadRequest);
	}

	public boolean sendChatMessage(String message, String lang) {
		JSONObject json = new JSONObject();
		json.put("cmd", cmd_chat_msg);
		json.put("content", message);
		json.put("lang", lang);
		json.put("v", buildVersion);
		return send(json);
	}
	
	public void sendChatMessageWithSticker(String message, String sticker, String lang) {
		JSONObject json = new JSONObject();
		json.put("cmd", cmd_chat_msg);
		json.put("content", message);
		json.put("attachment", sticker);
		json.put("lang", lang);
		json.put("v", buildVersion);		
		send(json);
	}

	public void askPublicUserProfile(long uid) {
		JSONObject json = new JSONObject();
		json.put("cmd", "user_profile");
		json.put("id", uid);
		send(json);
	}

	public boolean sendComplaint(long destId, int reason) {
		JSONObject json = new JSONObject();
		json.put("cmd", "complaint");
		json.put("destId", destId);
		json.put("reason", reason);
		return send(json);
	}

	/**
	 * A cached language list is served locally. Only an empty or missing cache asks the server
	 * with "chat_langs".
	 */
	public void askSharedChatRooms() {
		if (sharedChatLanguages != null && sharedChatLanguages.size() != 0) {
			handleObjectCommandGdxThread("ChatLanguages", sharedChatLanguages);
		} else {
			JSONObject json = new JSONObject();
			json.put("cmd", "chat_langs");
			send(json);
		}
	}

	public boolean sendDaylyGift() {
		JSONObject json = new JSONObject();
		json.put("cmd", "bdayly_gift");
		return send(json);
	}

	public void sendGift(long uid, long count, int type) {
		JSONObject json = new JSONObject();
		json.put("cmd", "send_gift");
		json.put("id", uid);
		json.put("count", count);
		json.put("type", type);
		send(json);
	}
	

	/**
	 * Applies a server-pushed list through setNewServersLists. It expects "data" to hold "ws" and
	 * "http" arrays.
	 */
	public void onfacade_list(JSONObject json) {
		JSONObject obj = (JSONObject) json.get("data");
		JSONArray http = (JSONArray) obj.get("http");
		setNewServersLists(JSON.fromJSONArray((JSONArray) obj.get("ws")), JSON.fromJSONArray(http));

	}

	public void onget_ptoken(JSONObject json) {
		String token = BeanStoreManager.getGCMToken();
		Gdx.app.debug(LOG, "onget_ptoken " + token);
		trySendPushToken(token);
	}

	/**
	 * Before authorization the token is only marked as pending, and onroom_join_ok sends it later.
	 * After authorization it is sent once per distinct value: "gcm_token_sendt" remembers the last
	 * token sent, so the same token is not sent twice.
	 */
	public void trySendPushToken(String token) {
		Gdx.app.log(LOG, "sending push token authorized=" + isAuth);
		if (!isAuth) {
			shouldSendPushToken = true;
			return;
		}
		if (token != null && !token.equals(BeanStoreManager.getString("gcm_token_sendt"))) {
			send(toJson("cmd", "ptoken", "token", token, "type", 0));
			Gdx.app.log(LOG, "pushtoken was sendt");
			BeanStoreManager.putString("gcm_token_sendt", token);
			shouldSendPushToken = false;
		}
	}

	/**
	 * Searches the rotated queue from the end and returns the player's index, where 0 is the
	 * current user. It returns -1 when the id is not in the queue.
	 */
	private int getPosOfPlayerRelativeToMe(long uid) {
		for (int i = gameBean.queue.size() - 1; i >= 0; i--) {
			if (gameBean.queue.get(i) == uid)
				return i;
		}

		return -1;
	}

	/**
	 * Replaces the queue with the server's new order, rotated, and places the newcomer at its
	 * index with an empty hand. Existing profiles keep their old places.
	 */
	public void onuser_joined(JSONObject json) {
		BaseUserProfile profile = new BaseUserProfile((JSONObject) json.get("profile"));
		JSONArray queue = (JSONArray) json.get("queue");
		gameBean.queue = getQueueStartingWithMe(queue);
		Gdx.app.log(LOG, "queue " + gameBean.queue.toString());
		int pos = getPosOfPlayerRelativeToMe(profile.id);
		Gdx.app.log(LOG, "placing user " + profile.id + " on " + pos);
		PlayerProfile playerProfile = new PlayerProfile(profile, pos, new ArrayList<Card>());
		gameBean.profiles.put(playerProfile.id, playerProfile);

		Gdx.app.log(LOG, "\tplayers after joining");
		for (PlayerProfile pr : gameBean.profiles.values()) {
			Gdx.app.log(LOG, " " + pr.id + " on " + pr.place);
		}
		Gdx.app.log(LOG, "\tend players after joining");
		handleObjectCommandGdxThread("userJoined", playerProfile);
	}

	public void onuser_exit(JSONObject json) {
		handleObjectCommandGdxThread("userExit", (Long) json.get("id"));
	}

	/**
	 * The ready user must already be in gameBean.profiles.
	 */
	public void onuser_ready(JSONObject json) {
		long id = (Long) json.get("id");
		gameBean.profiles.get(id).ready = true;
		handleObjectCommandGdxThread("userReady", id);
	}

	/**
	 * "tm" is optional, and when it is missing the remaining time is 0.
	 */
	public void onare_you_ready(JSONObject json) {
		gameBean.isReadyCmdReceived = true;
		int timeLeft = json.containsKey("tm") ? (int) ((long) json.get("tm")) : 0;
		gameBean.readyTimeElapsed = timeLeft;
		handleObjectCommandGdxThread("areYouReady", timeLeft);
	}

	/**
	 * Clears the local game id and the room data before sending "exit", so later reconnects do not
	 * rejoin this room.
	 */
	public void sendRoomExitCommand() {
		JSONObject json = new JSONObject();
		json.put("cmd", "exit");
		Gdx.app.log(LOG, "sendGameExitCommand() ");
		gameBean.setCurrentGameId(0);
		gameBean.clear();
		send(json);
	}

	public void sendGameAction(int action) {
		JSONObject json = new JSONObject();
		json.put("cmd", "game_action");
		json.put("code", action);
		send(json);
	}

	public void sendUnoCommand() {

		JSONObject json = new JSONObject();
		json.put("cmd", "action_uno");
		send(json);
	}

	public void sendTurnSkip() {
		JSONObject json = new JSONObject();
		json.put("cmd", "skip");
		send(json);
	}

	public void sendPenaltyCommand() {

		JSONObject json = new JSONObject();
		json.put("cmd", "action_penalty");
		send(json);
	}

	public void sendReadyToPlayCommand() {

		JSONObject json = new JSONObject();
		json.put("cmd", "ready");
		send(json);
	}

	/**
	 * Rebuilds the whole room from a snapshot. The queue is rotated first, because player places
	 * are derived from it. Hands are read only once the game has started. Deck, active player and
	 * last card are read only in STATE_STARTED.
	 */
	public void onroom_status(JSONObject json) {
		JSONObject room = (JSONObject) json.get("data");
		gameBean.setCurrentGameId((long) room.get("id"));
		gameBean.setRoomType(BaseGameBeanImpl.RoomType.GAME);
		gameBean.state = (int) ((long) room.get("state"));
		JSONArray users = (JSONArray) room.get("users");

		JSONArray queue = (JSONArray) room.get("queue");

		// The queue is rotated before the loop below, because every profile's place is looked up
		// in it.
		gameBean.queue = getQueueStartingWithMe(queue);

		Gdx.app.log(LOG, "queue " + gameBean.queue.toString());
		// Profiles are rebuilt from scratch. Before the game starts each hand stays null.
		gameBean.profiles.clear();
		for (Object user_ : users) {
			Gdx.app.log(LOG, "room_status " + (user_ == null) + " " + user_);
			JSONObject user = (JSONObject) user_;
			BaseUserProfile profile = new BaseUserProfile(
					user
					);
			PlayerProfile playerProfile = new PlayerProfile(
					profile,
					getPosOfPlayerRelativeToMe(profile.id),
					null);
			if (gameBean.state == RoomState.STATE_STARTED) {
				playerProfile.hand = JSONReflection.arraylistOfObjectsFromJson(Card.class,
						user.get("cards"));
			}
			gameBean.profiles.put(playerProfile.id, playerProfile);
		}

		Gdx.app.log(LOG, "queue " + Arrays.toString(gameBean.queue.toArray()));

		handleObjectCommandGdxThread("updatePlayerPlaces", null);

		if (gameBean.state == RoomState.STATE_STARTED) {
			gameBean.deck = (long) room.get("deck");
			if (room.containsKey("current")) {
				// The current player's timer starts at the full options.speed, not at a remaining
				// time from the server.
				gameBean.profiles.get(((long) room.get("current")))
				.activeTimeLeft = (int) gameBean.options.speed;
				handleObjectCommandGdxThread("Active", null);
			}

			gameBean.lastCard = JSONReflection.objectFromJson(Card.class, room.get("lastThrowed"));
			handleObjectCommandGdxThread("updateDeck", null);
		}
	}

	/**
	 * Sends a card as "move_item" with color, value and an optional chosen color. No reply
	 * handling is attached.
	 */
	public boolean sendCardThrow(Card card, String newColor) {
		JSONObject json = new JSONObject();
		json.put("cmd", "move_item");
		json.put("type", "card");
		JSONObject item = new JSONObject();
		item.put("color", card.color);
		if (newColor != null) {
			item.put("newColor", newColor);
		}
		item.put("val", card.val);
		json.put("data", item);

		return send(json);
	}

	/**
	 * Sends "take_card". Only a reply with "result" false is handled: it raises "turnHint" with
	 * the code and, if "hint" is present, the cards it lists.
	 */
	public void sendCardTake() {
		JSONObject json = new JSONObject();
		json.put("cmd", "take_card");
		send(json, new AsyncResponse() {

			@Override
			public void processFinish(JSONObject json) {
				Gdx.app.log(LOG, "sendCardTake callback: " + json.toJSONString());
				if (!(boolean) json.get("result")) {

					Object hintJson = json.get("hint");
					String code = (String) json.get("code");
					if (hintJson != null) {
						JSONArray hintArr = (JSONArray) hintJson;
						Card[] hint = new Card[hintArr.size()];
						for (int i = 0; i < hintArr.size(); i++)
							hint[i] = JSONReflection.objectFromJson(Card.class, hintArr.get(i));

						handleObjectCommandGdxThread("turnHint", new TurnHint(hint, code));
					} else {
						handleObjectCommandGdxThread("turnHint", new TurnHint(null, code));
					}
				}
			}
		});
	}

	/**
	 * Sends the same "move_item" payload as the other overload. On success it notifies the
	 * callback with null, removes the card from the current user's hand and sets lastCard from the
	 * reply's "item". On failure it passes a TurnHint with the reply's code and any hinted cards.
	 */
	public boolean sendCardThrow(final Card card, final String newColor,
			final UIObjectCallback<TurnHint> callback) {
		JSONObject json = new JSONObject();
		json.put("cmd", "move_item");
		json.put("type", "card");
		JSONObject item = new JSONObject();
		item.put("color", card.color);
		if (newColor != null) {
			item.put("newColor", newColor);
		}
		item.put("val", card.val);
		json.put("data", item);

		return send(json, new AsyncResponse() {

			@Override
			public void processFinish(JSONObject json) {
				Gdx.app.log(LOG, "send CardThrow response " + json + " " + card.color + " "
						+ card.val);
				if ((boolean) json.get("result") == true) {
					callback.handleMessage(null);
					gameBean.profiles.get(userId).hand
					.remove(card);
					gameBean.lastCard = JSONReflection.objectFromJson(Card.class,
							json.get("item"));
				} else {
					// After a rejected throw, cards with value 13 or 14 get the color "black"
					// back, which undoes any color put on the card object.
					if (card.val == 13 || card.val == 14)
						card.color = "black";
					Object hintJson = json.get("hint");
					if (hintJson != null) {
						JSONArray hintArr = (JSONArray) hintJson;
						Card[] hint = new Card[hintArr.size()];
						for (int i = 0; i < hintArr.size(); i++)
							hint[i] = JSONReflection.objectFromJson(Card.class, hintArr.get(i));

						callback.handleMessage(new TurnHint(hint, (String) json.get("code")));
					} else {
						callback.handleMessage(new TurnHint(null, (String) json.get("code")));
					}
				}
			}
		});
	}


	/**
	 * Copies the queue and rotates it until the current user is first, keeping the turn order. For
	 * example, queue [5, 7, 9] with userId 9 becomes [7, 9, 5] and then [9, 5, 7]. The rotation
	 * expects userId to be in the queue.
	 */
	private ArrayList<Long> getQueueStartingWithMe(JSONArray queue) {
		long count = gameBean.options.players;

		ArrayList<Long> array = new ArrayList<>(queue.size());
		for (Long uid : (Iterable<Long>) queue) {
			array.add(uid);
		}

		// rotate the queue so that the current user comes first
		while (array.get(0) != userId) {
			array.add(array.remove(0));
		}

		return array;
	}

	public void onneed_update(JSONObject json) {
		handleObjectCommandGdxThread("updateDialog", null);
	}

	/**
	 * A "shared" room is the lobby joined after auth, and any other type is a game room.
	 */
	public void onroom_join_ok(JSONObject json) {
		long state = (int) ((long) json.get("state"));
		Object type = json.get("type");

		Gdx.app.log(LOG, "room_join_ok state = " + state + " " + (state == RoomState.STATE_STARTED));
		gameBean.isReadyCmdReceived = false;
		if (type != null && "shared".equals((String) type)) {
			long currentGameId = gameBean.getCurrentGameId();
			// A nonzero game id means a game was interrupted or a server switch happened, so it is
			// rejoined here. Only the lobby-only case marks the session authorized and sends a
			// deferred push token.
			if (currentGameId > 0) {
				sendRoomJoinCommand(currentGameId);
			} else {
				if (shouldSendPushToken) {
					trySendPushToken(BeanStoreManager.getGCMToken());
				}
				isAuth = true;
			}
			gameBean.setRoomType(BaseGameBeanImpl.RoomType.SHARED);

			Gdx.app.log(LOG, "room_join_ok shared");
		} else {
			Gdx.app.log(LOG, "room_join_ok game");
			// Profiles are cleared here and refilled by room_status and user_joined, after which
			// the game screen opens.
			gameBean.profiles.clear();
			gameBean.state = (int) state;
			gameBean.setRoomType(BaseGameBeanImpl.RoomType.GAME);
			long id = (long) json.get("id");
			gameBean.setCurrentGameId(id);
			gameBean.options = JSONReflection.objectFromJson(GameOptions.class,
					(JSONObject) json.get("options"));
			Gdx.app.log(LOG, "options " + (gameBean.options != null));
			handleObjectCommandGdxThread("screenChange", GameScreen.class);
		}
	}

	public void onrt_message(JSONObject json) {
		try {
			handleToastCommand((String) json.get("text"));
		} catch (Exception e) {
		}
	}

	/**
	 * Sets gameStartTimestamp to the current time minus "dt". For example, a dt of 4000 places the
	 * start 4 seconds before this message arrived.
	 */
	public void ontsync(JSONObject json) {
		long diff = (long) json.get("dt");
		gameStartTimestamp = System.currentTimeMillis() - diff;
	}

	/**
	 * Runs on every successful auth, first and reconnect alike. It restarts the keep-alive timer
	 * with a 5000 ms delay and 5000 ms period, clears the reconnect bookkeeping, rebuilds the
	 * profile, and records the working address as "net:currentWs".
	 */
	public void onauth_ok(JSONObject json) {
		freeAliveTimer();
		aliveTimer = new Timer();
		aliveTimer.schedule(new AliveTask(), 5000, 5000);

		isAuth = true;
		reconnectAddress = null;
		twice_loginReconnectTryes = 0;
		JSONObject profileJSON = (JSONObject) json.get("profile");
		userProfile = new UserProfile(profileJSON);
		userProfile.achievements = JSON.intsFromJSONArray((JSONArray) profileJSON
				.get("achievements"));
		userId = userProfile.id;
		putString("net:currentWs", currentWsAddress);
		if (json.get("va") != null) {
			actualVersion = (int) ((long) json.get("va"));
		}
		
		// The flag is applied only when the "noReconnectOnGameInvites" key is present, as the
		// opposite of that key's value.
		if (json.containsKey("noReconnectOnGameInvites")) {
			shouldReconnectOnGameInvites = !(boolean) json.get("noReconnectOnGameInvites");
		}
		
		if (json.containsKey("rewardForAds")) {
			shouldDisplayBillingItems = (boolean) json.get("rewardForAds");
		}
		

		onNetworkStateChanged(ProtocolState.READY);
		// Work done once per process: the first-authorization hook, the relations refresh, and the
		// update prompt when the server's "va" is above this build, such as 120 against 118.
		if (!wasSomedayAuth) {
			wasSomedayAuth = true;
			game.onFirstAuthorisation(this);

			UserRelations.refreshList();

			if (actualVersion > buildVersion) {
				handleObjectCommandGdxThread("updateReady", null);
			}
		}

		// Requests a fresh server list on each auth, which onfacade_list applies.
		JSONObject facade_list = new JSONObject();
		facade_list.put("cmd", "facade_list");
		send(facade_list);
		updateUserProfile(userProfile);
	}

	
	public void requestConversations() {
		send(
				toJson("cmd", "conv_list")
				);
	}
	
	/**
	 * A cid of 0 leaves out "cid", so the server looks up the conversation with uid alone.
	 */
	public void requestConversationData(long cid, long uid) {
		send(
				cid == 0 ?
						toJson("cmd", "conv_read", "uid2", uid)
						:
						toJson("cmd", "conv_read", "cid", cid, "uid2", uid)
				);
	}
	
	public void trySendMessage(long cid, String text) {
		send(
				toJson("cmd", "conv_write", "cid", cid, "content", text)
				);
	}

	

	/**
	 * Has an empty body: calling it sends nothing and changes no state.
	 */
	public void clearConversation(long cid) {
	}
	

	

	/**
	 * Writes each key of "data" into the cached profile by reflection, then persists it and raises
	 * "userProfile". It needs userProfile to be set already.
	 */
	public void onprofile(JSONObject json) {
		isAuth = true;
		JSONObject data = (JSONObject) json.get("data");
		for (Object key : data.keySet()) {
			JSONReflection.set(userProfile, (String) key, data.get(key));
		}
		updateUserProfile(userProfile);

	}

	/**
	 * Applies one server card move to the bean and raises "cardMove". A dest of -1 is a throw onto
	 * the pile, and a src of 0 is a draw from the deck.
	 */
	public void onmove_item(JSONObject json) {
		String type = (String) json.get("type");
		long src = (long) json.get("src");
		long dest = (long) json.get("dest");

		Card card;
		switch (type) {
		case "card":
			card = JSONReflection.objectFromJson(Card.class, json.get("item"));
			if (dest == -1) {
				gameBean.lastCard = card;
				PlayerProfile profile = gameBean.profiles.get(src);
				// The current user's hand loses the first card whose color and value match. Any
				// other player's hand just loses the entry at index 0.
				if (userId == src) {
					for (int i = 0; i < profile.hand.size(); i++) {
						Card c = profile.hand.get(i);
						if (c.color.equals(card.color)
								&& c.val == card.val) {
							profile.hand.remove(c);
							break;
						}
					}
				} else {
					profile.hand.remove(0);
				}
			} else if (src == 0) {
				// Each single card drawn from the deck lowers the deck count by one.
				gameBean.deck--;
				gameBean.profiles.get(dest).hand.add(card);
			}

			handleObjectCommandGdxThread("cardMove", new CardMove(card, src, dest));
			break;
		case "card_array":
			ArrayList<Card> cards = JSONReflection.arraylistOfObjectsFromJson(Card.class,
					json.get("item"));
			// The deck count drops by the number of cards in the batch, and a "cardMove" event is
			// raised for each card before it is added to the hand.
			gameBean.deck -= cards.size();
			PlayerProfile profile = gameBean.profiles.get(dest);
			for (Card c : cards) {
				handleObjectCommandGdxThread("cardMove", new CardMove(c, src, dest));
				profile.hand.add(c);
			}
			break;
		case "deck_refresh":
			// Sets the deck count directly to the server's "count" value.
			gameBean.deck = (long) json.get("count");
			handleObjectCommandGdxThread("updateDeck", null);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds game results for players that are still in profiles, copying their name and avatar.
	 * It then resets hands, the pile, the deck, the timers and the state to waiting, so the room
	 * can start another round.
	 */
	public void onroom_close(JSONObject json) {
		ArrayList<GameResultsBean> results = new ArrayList<>();
		JSONArray data = (JSONArray) json.get("data");
		for (Iterator<PlayerProfile> iterator = gameBean.profiles.values().iterator(); iterator
				.hasNext();) {
			PlayerProfile next = iterator.next();
			Gdx.app.log(LOG, "profile in gameBean: id=" + next.id);

		}
		// Results for ids with no profile here are dropped.
		for (int i = 0; i < data.size(); i++) {
			GameResultsBean bean = JSONReflection.objectFromJson(GameResultsBean.class, data.get(i));
			BaseUserProfile profile = gameBean.profiles.get(bean.id);
			if (profile != null) {
				bean.name = profile.name;
				bean.avatar = profile.avatar;
				results.add(bean);
			}
		}

		for (Iterator<PlayerProfile> iterator = gameBean.profiles.values().iterator(); iterator
				.hasNext();) {
			PlayerProfile next = iterator.next();
			next.hand.clear();
		}

		gameBean.lastCard = null;
		gameBean.deck = 0;
		gameBean.state = RoomState.STATE_WAITING;
		for (Iterator<PlayerProfile> iterator = gameBean.profiles.values().iterator(); iterator
				.hasNext();) {
			PlayerProfile next = iterator.next();

			next.activeTimeLeft = 0;
		}

		Object reasonO = json.get("reason");
		// "targetUid" is required, while "reason" is optional and null when missing.
		long targetUid = (Long) json.get("targetUid");
		String reason = null;
		if (reasonO != null)
			reason = (String) reasonO;
		handleObjectCommandGdxThread("gameEnd", new GameEndEvent(results, reason, targetUid));
	}

	/**
	 * Without a JWT the stored profile is cleared. With a JWT only the JWT is dropped, so the next
	 * auth cannot send auth_t with it.
	 */
	public void onauth_error(JSONObject json) {
		isAuth = false;
		if (BeanStoreManager.getJWTToken() == null) {
			BeanStoreManager.clearUserProfile();
		} else {
			BeanStoreManager.setJWTToken(null);
			
		}
	}

	/**
	 * Saves wsUrl as the address to return to. A connected socket is only closed here, and
	 * onDisconnected switches to reconnectAddress when the session was authorized. Otherwise it
	 * connects to wsUrl directly.
	 */
	public void manualReconnect(String wsUrl) {
		Gdx.app.log(LOG, "manualReconnect " + wsUrl);
		reconnectAddress = wsUrl;
		putString("net:currentWs", reconnectAddress);
		if(isConnected())
			close();
		else
		connect(reconnectAddress);
	}

	/**
	 * When offline this only connects, and onConnected calls auth again with the stored token. An
	 * already authorized session sends nothing.
	 */
	public void auth(String token) {
		Gdx.app.log(LOG, "auth serversListAcquiringInProgress=" + serversListAcquiringInProgress + " isConnected=" + isConnected());
		if(!isConnected()) {
			connect();
			return;
		}
		if (!isAuth) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("v",
					buildVersion);
			{
				JSONObject data = new JSONObject();
				jsonObject.put("data", data);
				data.put("deviceID", deviceID);
				data.put("lang", BeanStoreManager.getLanguage());
				Calendar calendar = Calendar.getInstance();
				// The local time is formatted with milliseconds and a numeric zone offset.
				jsonObject.put("dt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ") .format(calendar.getTime()));
				String jwtToken = BeanStoreManager.getJWTToken();
				// auth_t carries the JWT at the top level. Otherwise the plain "auth" command puts
				// the given token inside "data" along with the device and language.
				if (jwtAuthEnabled && jwtToken != null) {
					jsonObject.put("cmd", "auth_t");
					jsonObject.put("token", jwtToken);
				} else {
					jsonObject.put("cmd", "auth");
					jsonObject.put("strategy", "token");
					data.put("token", token);
				}
			}
			Gdx.app.log(LOG, "auth " + jsonObject.get("cmd"));
			send(jsonObject);
		}
	}

	public void sendNameUpdateCommand(String name) {
		JSONObject json = new JSONObject();
		json.put("cmd", "profile_upd");
		json.put("name", name);
		send(json);
	}

	public void sendInviteToGame(BaseUserProfile profile) {
		JSONObject json = new JSONObject();
		json.put("cmd", "invite");
		json.put("user", profile.id);
		json.put("userName", profile.name);
		json.put("userAvatar", profile.avatar);
		send(json);
	}

	public void sendGetCards() {
		JSONObject json = new JSONObject();
		json.put("cmd", "get_status");
		send(json);
	}

	public void sendFriendRequestConfirm(long id) {
		JSONObject json = new JSONObject();
		json.put("data", id);
		json.put("cmd", "friend_confirm");
		send(json);
	}

	/**
	 * Sends "room_choose". The player count goes out under the key "users", and "invites" is added
	 * only when invited ids are set.
	 */
	public boolean sendGameCreate(GameOptions options) {
		JSONObject json = new JSONObject();
		json.put("cmd", "room_choose");
		JSONObject settings = new JSONObject();
		settings.put("speed", options.speed);
		settings.put("bet", options.bet);
		settings.put("users", options.players);
		settings.put("intervention", options.intervention);
		settings.put("penalties", options.penalties);
		settings.put("uno_0_7",
				options.uno_0_7);
		if (options.invited != null)
			json.put("invites", JSONReflection.longArray2JSONArray(options.invited));
		json.put("options", settings);
		return send(json);

	}

	public void sendUsingFeatureCommand(int purchase) {
		JSONObject json = new JSONObject();
		json.put("cmd", "use_feature");
		json.put("type", purchase);
		send(json);
	}

	public void askBilling() {
		send(
				toJson("cmd", "get_billing")
				);
	}
	
	public boolean sendAdSeenCommand(int tag) {
		Gdx.app.log(LOG, "sendAdSeenCommand " + tag);
		JSONObject json = new JSONObject();
		json.put("type", tag);
		json.put("cmd", "bad_seen");
		return send(json);
	}

	/**
	 * Removes one trailing slash from each HTTP URL in place, saves both lists, replaces the
	 * static lists with the given objects, and takes the first entry of each as current. Unlike
	 * the random choice used elsewhere, this choice is fixed. Empty lists leave the current
	 * addresses unchanged.
	 */
	public void setNewServersLists(ArrayList<String> wsUrls, ArrayList<String> httpUrls) {

		for (int i = 0; i < httpUrls.size(); i++) {
			String url = httpUrls.get(i);
			if (url.endsWith("/")) {
				httpUrls.set(i, url.substring(0, url.length() - 1));
			}
		}
		putStringArray("net:WsUrls", wsUrls);
		putStringArray("net:HttpUrls", httpUrls);

		WsUrls = wsUrls;
		HttpUrls = httpUrls;
		if (httpUrls.size() > 0)
			currentHttpAddress = httpUrls.get(0);

		if (wsUrls.size() > 0)
			currentWsAddress = wsUrls.get(0);
	}

	/**
	 * Handles the commands listed below and then passes every frame to the superclass as well. The
	 * one exception is "auth_needed", which closes the socket and returns before the superclass
	 * sees it.
	 */
	@Override
	protected void handleCommandWithProtocol(JSONObject json) {
		Gdx.app.debug(LOG, "new message received: " + json.toJSONString());

		Object objCommand = json.get("cmd");
		if (objCommand == null)
			return;
		String command = (String) objCommand;

		switch (command) {
		case "auth_ok":
			onauth_ok(json);
			break;
		case "facade_list":
			onfacade_list(json);
			break;
		case "get_ptoken":
			onget_ptoken(json);
			break;
		case "profile":
			onprofile(json);
			break;
		// Stores the JWT the server sends, which auth_t uses on the next auth when JWT auth is
		// enabled.
		case "st_upd":
			String token = (String) json.get("data");
			BeanStoreManager.setJWTToken(token);
			break;
		case "profile_upd":
			onprofile_upd(json);
			break;
		case "bdayly_gift":
			onbdayly_gift(json);
			break;
		case "auth_needed":
			close();
			return;
		case "room_join_ok":
			onroom_join_ok(json);
			break;
		case "join_error":
			onroom_join_error(json);
			break;
		case "user_joined":
			onuser_joined(json);
			break;
		case "user_exit":
			onuser_exit(json);
			break;
		case "user_ready":
			onuser_ready(json);
			break;
		case "are_you_ready":
			onare_you_ready(json);
			break;
		case "start_ok":
			onstart_ok(json);
			break;
		case "room_status":
			onroom_status(json);
			break;
		case "room_close":
			onroom_close(json);
			break;
		case "move_item":
			onmove_item(json);
			break;
		case "active":
			onactive(json);
			break;
		case "auth_error":
			onauth_error(json);
			break;
		case "chat_langs":
			onchat_langs(json);
			break;
		default:
			break;
		}

		super.handleCommandWithProtocol(json);
	}

	/**
	 * Caches the server's language list for askSharedChatRooms and raises "ChatLanguages".
	 */
	private void onchat_langs(JSONObject json) {
		JSONArray sharedChatLanguages_ = (JSONArray) json.get("data");
		sharedChatLanguages = JSONReflection.stringsArray2StringList(sharedChatLanguages_);
		Gdx.app.log(LOG, "SharedChat languages " + sharedChatLanguages.size());
		handleObjectCommandGdxThread("ChatLanguages", sharedChatLanguages);
		
	}

	public void onconfig(JSONObject json) {
	}

	private void onconv_list(JSONObject json) {
	}

	/**
	 * check the result of username update
	 */
	private void onprofile_upd(JSONObject json) {
		Object status = json.get("status");

		if ("fail".equals(status)) {
			handleToastCommand(I18n.get("error_during_name_update"));
		}

	}

	/**
	 * "ad" is optional and defaults to false. It decides whether an ad is shown after the game
	 * ends.
	 */
	private void onstart_ok(JSONObject json) {
		Object object = json.get("ad");
		boolean showAd = object != null && (boolean) object;
		gameBean.showAdAfterGameEnd = showAd;
		gameBean.state = RoomState.STATE_STARTED;
		handleObjectCommandGdxThread("startOk", null);
	}

	/**
	 * Makes exactly one player active. Every timer is zeroed, then the player in "uid" gets "tl".
	 * skipId becomes 0 when "skip" is missing, and penaltyId may be null.
	 */
	private void onactive(JSONObject json) {
		gameBean.direction = (String) json.get("direction");

		Object oskip = json.get("skip");
		long skip = oskip != null ? (long) oskip : 0;

		Iterator<PlayerProfile> iterator = gameBean.profiles.values().iterator();
		while (iterator.hasNext()) {
			PlayerProfile profile = iterator.next();
			profile.activeTimeLeft = 0;
		}

		gameBean.profiles.get(
				(long) json.get("uid")).activeTimeLeft = (int) ((long) json.get("tl"));
		gameBean.canSayUno = (boolean) json.get("canSayUno");
		gameBean.penaltyId = (Long) json.get("penaltyId");
		if (json.containsKey("skip"))
			gameBean.skipId = (Long) json.get("skip");
		else
			gameBean.skipId = 0;
		handleObjectCommandGdxThread("Active", null);
	}

	/**
	 * On "ok" the new balance replaces currency1, and the event carries the difference, for
	 * example 500 - 300 = 200. Success and failure both mark the gift as attempted.
	 */
	private void onbdayly_gift(JSONObject json) {
		if ("ok".equals((String) json.get("status"))) {
			long newAmount = (long) json.get("value");

			long delta = newAmount - userProfile.currency1;
			userProfile.currency1 = newAmount;

			BeanStoreManager.putUserProfile(userProfile);

			handleObjectCommandGdxThread(EVENT_DAYLY_GIFT_OK, delta);
			CurrentGameBean.getInstance().daylyGiftAcquiringTryed = true;
		} else {
			CurrentGameBean.getInstance().daylyGiftAcquiringTryed = true;
			handleObjectCommandGdxThread(EVENT_DAYLY_GIFT_ERROR, (String) json.get("code"));
		}

	}

	/**
	 * Adds only achievement ids the stored profile lacks. It raises "Achievement" with just those,
	 * and only if there is at least one.
	 */
	private void onachievements(JSONObject json) {
		ArrayList<Integer> items = JSON.intsFromJSONArray((JSONArray) json
				.get("items"));
		UserProfile userProfile = BeanStoreManager.getUserProfile();
		ArrayList<Integer> itemsRece = new ArrayList<Integer>();
		for (Integer i : items) {
			if (!userProfile.achievements.contains(i)) {
				userProfile.achievements.add(i);
				itemsRece.add(i);
			}
		}

		if (itemsRece.size() > 0) {
			handleObjectCommandGdxThread("Achievement", itemsRece);
		}
	}

	private void onroom_join_error(JSONObject json) {
		final String code = (String) json.get("code");
		switch (code) {
		// For twice_login, the game id is cleared and the join is retried after 2000 ms with the
		// saved id. The early return skips the toast and the screen change below.
		case "twice_login":
			final long gameId = gameBean.getCurrentGameId();
			gameBean.setCurrentGameId(0);
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					sendRoomJoinCommand(gameId);
				}
			}, 2000);
			return;
		case "no_coins":
			handleToastCommand(I18n.get("not_enough_coins"));
			break;
		case "no_places":
			handleToastCommand(I18n.get("no_places"));
			break;
		case "waiting_ready_timeout":
			handleToastCommand(I18n.get("ready_timeout"));
			break;
		case "no_room":
			handleToastCommand(I18n.get("game_not_found_or_ended"));
			break;
		default:
			handleToastCommand(I18n.get("err_room_join"));
			break;
		}
		// Other errors drop the pending game and leave the game screen for the new-game screen.
		gameBean.setCurrentGameId(0);
		if (game.getScreen() instanceof GameScreen) {
			handleObjectCommandGdxThread("screenChange",
					NewGameScreen.class);
		}
	}

	/**
	 * A lastId above 0 is sent for paging. The reply's "data" array becomes the profile list
	 * passed to the callback.
	 */
	public void performUsersSearch(String text, long lastId,
			final UIObjectCallback<ArrayList<BaseUserProfile>> callback) {
		JSONObject json = new JSONObject();
		json.put("cmd", "search_user");
		if (lastId > 0)
			json.put("lastId", lastId);
		json.put("data", text);
		send(json, new AsyncResponse() {

			@Override
			public void processFinish(JSONObject json) {
				JSONArray users = (JSONArray) json.get("data");
				ArrayList<BaseUserProfile> arrayListOfObjectsFromJson = JSONReflection
						.arraylistOfObjectsFromJson(BaseUserProfile.class, users);
				callback.handleMessage(arrayListOfObjectsFromJson);
			}
		});

	}

	/**
	 * Loads the chat history for lang and converts each element of the reply's "data" into a
	 * ChatMessage for callback.onSuccess.
	 */
	public void askChatMessages(String lang,
			final UIObjectErrCallback<String, ArrayList<ChatMessage>> callback) {
		JSONObject loadRequest = new JSONObject();
		loadRequest.put("cmd", cmd_chat_load);
		loadRequest.put("lang", lang);
		send(loadRequest, new AsyncResponse() {
			@Override
			public void processFinish(JSONObject json) {
				Gdx.app.log(LOG, json.toJSONString());
				JSONArray messages = (JSONArray) json.get("data");
				ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
				for (int i = 0; i < messages.size(); i++) {
					JSONObject jChatMessage = (JSONObject) messages.get(i);
					chatMessages.add(new ChatMessage(jChatMessage));
				}
				callback.onSuccess(chatMessages);
			}
		});
	}

	public String getServerHttpOrigin() {
		return currentHttpAddress;
	}

	/**
	 * Drops the failing HTTP origin and picks another at random. When none are left, the lists are
	 * refetched until 10 fetches have been made, after which "infoDialog" is raised instead.
	 * Exceptions are printed and swallowed.
	 */
	public void gotoNextHttpServerOrigin() {
		try {
			HttpUrls.remove(currentHttpAddress);
			if (HttpUrls.size() == 0) {
				if (serversListAcquiringTryesCount < 10)
					obtainServersLists();
				else {
					handleObjectCommandGdxThread("infoDialog", I18n.get("cannot_get_servers_list"));
					return;
				}
			} else {
				currentHttpAddress = HttpUrls.get(new Random().nextInt(HttpUrls.size()));
				putString("net:currentHttp", currentHttpAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isShouldDisplayBillingItems() {
		return shouldDisplayBillingItems;
	}
	
	public boolean wasSomedayAuth() {
		return wasSomedayAuth;
	}

	/**
	 * Room state codes compared against gameBean.state.
	 */
	public static class RoomState {
		/**
		 * onroom_status and onstart_ok set started, and onroom_close returns the room to waiting.
		 */
		public static int STATE_WAITING = 1;
		public static int STATE_STARTED = 2;
	}

}
