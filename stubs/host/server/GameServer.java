// Stands in for the game server (WebSocket, servers list, game HTTP origin, crash reports) and, over HTTPS on port 443, for the sign-in host auth.example and the servers list's host.
package server;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Game server on loopback, state in memory. Ports: 80 (crash reports), 443 (TLS, sign-in, servers list),
 * WS_PORT (WebSocket) and HTTP_PORT (game HTTP origin). Every request is handled under this object's lock.
 */
@SuppressWarnings("unchecked")
public class GameServer {
    static final String HOST = "127.0.0.1";
    static final int WS_PORT = Integer.getInteger("server.wsPort", 7001);
    static final int HTTP_PORT = Integer.getInteger("server.httpPort", 7002);
    static final String WS_URL = "ws://" + HOST + ":" + WS_PORT + "/";
    static final String ORIGIN = "http://" + HOST + ":" + HTTP_PORT;
    static final long TURN_MS = Long.getLong("server.turnMs", 30000);
    static final long READY_MS = Long.getLong("server.readyMs", 30000);
    static final boolean VERBOSE = Boolean.getBoolean("server.verbose");
    static final long START_COINS = 1000, GIFT = 500, AD_REWARD = 100, SOCIAL_REWARD = 1000, PARTNER_REWARD = 2000;
    static final List<String> CHAT_LANGS = List.of("en", "de", "pt", "ru");
    static final long[][] WALLPAPERS = {{1, 300}, {2, 800}, {3, 1500}, {4, 5000}};
    static final String[] STICKER_SETS = {"Smiles", "Cards"};

    static class User {
        long id, coins = START_COINS, gamesAll, gamesProfit, winRow, bestWin;
        String name, avatar, token, lang, ptoken;
        LocalDate giftDay;
        final Set<Integer> achievements = new TreeSet<>();
        final Set<String> rewards = new HashSet<>();
        final Set<Long> owned = new TreeSet<>();
        Session session;
        Room room;
    }

    static class Session {
        final WebSocket conn;
        User user;
        String chatLang;

        Session(WebSocket conn) {
            this.conn = conn;
        }
    }

    static class Relation {
        long a, b, initiator;
        boolean state;
    }

    static class Dialog {
        long id, a, b;
        final List<JSONObject> msgs = new ArrayList<>();
    }

    private static GameServer running;

    final Random rnd = Long.getLong("server.seed") != null ? new Random(Long.getLong("server.seed")) : new Random();
    final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(daemon("server-timer"));
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> byToken = new HashMap<>(), byIdentity = new HashMap<>();
    final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final Map<String, List<JSONObject>> chats = new HashMap<>();
    final List<Relation> relations = new ArrayList<>();
    final Map<Long, Dialog> dialogs = new LinkedHashMap<>();
    final List<byte[]> uploads = new ArrayList<>();
    final Map<Long, List<String>> pushes = new LinkedHashMap<>();
    final List<String> complaints = new ArrayList<>();
    final List<String> crashes = new ArrayList<>();
    long nextUserId = 100, nextRoomId = 1, nextDialogId = 1;
    /** The server's admin (the client takes chat messages from ids 0 and 1 as the admin's); not a player. */
    final User admin = new User();

    {
        admin.id = 1;
        admin.name = "Admin";
    }

    // ------------------------------------------------------------------ start

    /** Starts everything once per class loader and returns when all ports listen. */
    public static synchronized GameServer start() {
        if (running != null) return running;
        GameServer s = new GameServer();
        try {
            s.listen();
        } catch (Exception e) {
            throw new RuntimeException("game server failed to start", e);
        }
        running = s;
        return s;
    }

    public static void main(String[] args) {
        start();
        System.out.println("server ready");
    }

    /** Pushes this server would have sent to one user, each as "key=value ..." (values URL-encoded). */
    public synchronized List<String> pushesFor(long uid) {
        return new ArrayList<>(pushes.getOrDefault(uid, List.of()));
    }

    /** The push token a user's client sent (ptoken), null when none. */
    public synchronized String pushTokenOf(long uid) {
        User u = users.get(uid);
        return u == null ? null : u.ptoken;
    }

    /** The crash reports received, each as its body. */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashes);
    }

    /** The language a user chose last (auth's lang or the lang command), null when none. */
    public synchronized String langOf(long uid) {
        User u = users.get(uid);
        return u == null ? null : u.lang;
    }

    /** Closes the user's WebSocket as a lost connection does; false when the user has none. */
    public synchronized boolean drop(long uid) {
        User u = users.get(uid);
        if (u == null || u.session == null) return false;
        u.session.conn.closeConnection(1006, "connection lost");
        return true;
    }

    /** Complaints a user sent, each as its command's JSON. */
    public synchronized List<String> complaintsFrom(long uid) {
        List<String> list = new ArrayList<>();
        for (String c : complaints) if (c.startsWith(uid + " ")) list.add(c.substring(c.indexOf(' ') + 1));
        return list;
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private void listen() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(daemon("server-http"));
        InetSocketAddress lo80 = new InetSocketAddress(HOST, 80), lo443 = new InetSocketAddress(HOST, 443);
        HttpServer h80 = HttpServer.create(lo80, 0), hGame = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        HttpsServer h443 = HttpsServer.create(lo443, 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = System.getProperty("server.keystorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "stubs/host/server/auth-example.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        h443.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer h : new HttpServer[]{h80, h443, hGame}) {
            h.createContext("/", this::http);
            h.setExecutor(pool);
            h.start();
        }

        CountDownLatch started = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        WebSocketServer ws = new WebSocketServer(new InetSocketAddress(HOST, WS_PORT)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                sessions.put(conn, new Session(conn));
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                Session s = sessions.remove(conn);
                if (s != null) closed(s);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                Session s = sessions.get(conn);
                if (s != null) message(s, message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    failure[0] = ex;
                    started.countDown();
                } else ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.setReuseAddr(true);
        // The client pings; its faked clock in tests must not make this side drop connections.
        ws.setConnectionLostTimeout(0);
        ws.start();
        if (!started.await(10, TimeUnit.SECONDS) || failure[0] != null)
            throw failure[0] != null ? failure[0] : new IllegalStateException("websocket server did not start");
        // Text keepalive: the client closes a socket that brought no text frame for 180 s.
        timers.scheduleAtFixedRate(() -> {
            for (Session s : sessions.values())
                if (s.conn.isOpen()) try {
                    s.conn.send("pong");
                } catch (Exception ignored) {
                }
        }, 60, 60, TimeUnit.SECONDS);
    }

    ScheduledFuture<?> later(long ms, Runnable r) {
        return timers.schedule(() -> {
            synchronized (this) {
                try {
                    r.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) j.put(kv[i], kv[i + 1]);
        return j;
    }

    static long num(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : v instanceof String && ((String) v).matches("-?\\d+") ? Long.parseLong((String) v) : 0;
    }

    static boolean bool(Object v) {
        return Boolean.TRUE.equals(v);
    }

    void send(User u, JSONObject m) {
        if (u != null && u.session != null) send(u.session, m);
    }

    void send(Session s, JSONObject m) {
        if (!s.conn.isOpen()) return;
        String text = m.toJSONString();
        if (VERBOSE) System.out.println("WS " + (s.user == null ? "-" : s.user.id) + " <- " + text);
        try {
            s.conn.send(text);
        } catch (Exception e) {
            System.out.println("WS send failed: " + e);
        }
    }

    /** A reply to a (req) message: same "__", no "__t". */
    void reply(User u, JSONObject req, JSONObject r) {
        if (req.get("__") == null) return;
        r.put("__", req.get("__"));
        send(u, r);
    }

    JSONObject base(User u) {
        return o("id", u.id, "name", u.name, "avatar", u.avatar);
    }

    JSONObject pub(User u) {
        JSONObject j = base(u);
        JSONArray ach = new JSONArray();
        ach.addAll(u.achievements);
        j.putAll(o("currency1", u.coins, "games_all", u.gamesAll, "games_profit", u.gamesProfit,
                "online", u.session != null && u.session.conn.isOpen(), "friendshipDisabled", false, "achievements", ach));
        return j;
    }

    JSONObject full(User u) {
        JSONObject j = pub(u);
        j.putAll(o("token", u.token, "currency2", 0L, "st_id", 0L, "premium", false));
        return j;
    }

    void push(long uid, Object... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), StandardCharsets.UTF_8));
        }
        // Nothing reaches a device here: the push is only kept in memory under the receiver's id
        // and printed, while the server this stands in for sends it to the user's push token.
        pushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(sb.toString());
        System.out.println("PUSH " + uid + " " + sb);
    }

    void pushInvite(Room r, User from, long to) {
        if (!users.containsKey(to)) return;
        push(to, "type", "game_invite", "id", r.id, "bet", r.bet, "speed", TURN_MS, "players", r.players,
                "penalties", r.penalties, "uno_0_7", r.uno07, "intervention", r.intervention, "srcId", from.id,
                "srcName", from.name, "srcAvatar", from.avatar, "url", WS_URL,
                "gcm.notification.body", from.name + " invites you to a game");
    }

    void sendCoins(User u) {
        achieve(u);
        send(u, o("cmd", "profile", "data", o("currency1", u.coins)));
    }

    /** Achievement ids as UiTools names them, from the user's numbers. */
    void achieve(User u) {
        long[] pts = {1000, 10_000, 100_000, 1_000_000, 10_000_000, 100_000_000, 1_000_000_000};
        for (int i = 0; i < pts.length; i++) if (u.bestWin >= pts[i]) u.achievements.add(11 + i);
        long friends = relations.stream().filter(r -> r.state && (r.a == u.id || r.b == u.id)).count();
        if (friends >= 1) u.achievements.add(20);
        if (friends >= 5) u.achievements.add(21);
        long[] acc = {100_000, 100_000_000, 10_000_000_000L};
        for (int i = 0; i < acc.length; i++) if (u.coins >= acc[i]) u.achievements.add(30 + i);
        int[] row = {3, 5, 10, 25};
        for (int i = 0; i < row.length; i++) if (u.winRow >= row[i]) u.achievements.add(40 + i);
        int[] wins = {50, 250, 500, 1000};
        for (int i = 0; i < wins.length; i++) if (u.gamesProfit >= wins[i]) u.achievements.add(50 + i);
    }

    User newUser(String identity, String name, String avatar) {
        User u = new User();
        u.id = nextUserId++;
        u.name = name != null ? name : "Player " + u.id;
        u.avatar = avatar != null ? avatar : ORIGIN + "/img/avatar/" + u.id + ".png";
        byte[] t = new byte[16];
        rnd.nextBytes(t);
        StringBuilder sb = new StringBuilder();
        for (byte b : t) sb.append(String.format("%02x", b));
        u.token = sb.toString();
        users.put(u.id, u);
        byToken.put(u.token, u);
        byIdentity.put(identity, u);
        return u;
    }

    /** A chat room's messages; a room opens with the admin's welcome. */
    List<JSONObject> chat(String lang) {
        return chats.computeIfAbsent(lang, k -> new ArrayList<>(List.of(o("id", admin.id, "name", admin.name,
                "content", "Welcome to the " + k + " room! Tap my message to write to the support."))));
    }

    Relation relation(long x, long y) {
        for (Relation r : relations) if ((r.a == x && r.b == y) || (r.a == y && r.b == x)) return r;
        return null;
    }

    // ------------------------------------------------------------------ WebSocket

    synchronized void closed(Session s) {
        User u = s.user;
        if (u == null || u.session != s) return;
        u.session = null;
        if (u.room != null && u.room.state == 1) u.room.leave(u);
    }

    synchronized void message(Session s, String text) {
        if (VERBOSE) System.out.println("WS " + (s.user == null ? "-" : s.user.id) + " -> " + text);
        Object parsed = JSONValue.parse(text);
        if (!(parsed instanceof JSONObject)) return;
        JSONObject m = (JSONObject) parsed;
        String cmd = String.valueOf(m.get("cmd"));
        try {
            if (cmd.equals("auth")) auth(s, m);
            else if (s.user != null) command(s, s.user, cmd, m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void auth(Session s, JSONObject m) {
        JSONObject data = (JSONObject) m.get("data");
        User u = data == null ? null : byToken.get(String.valueOf(data.get("token")));
        if (u == null) {
            send(s, o("cmd", "auth_error"));
            return;
        }
        if (s.user != null && s.user != u && s.user.session == s) s.user.session = null;
        s.user = u;
        u.session = s;
        if (data.get("lang") != null) u.lang = (String) data.get("lang");
        send(s, o("cmd", "auth_ok", "profile", full(u), "va", Long.getLong("server.va", 73), "rewardForAds", true)); // read per auth: a test may raise it
        send(s, o("cmd", "room_join_ok", "type", "shared", "state", 1L));
        if (u.ptoken == null) send(s, o("cmd", "get_ptoken"));
    }

    void command(Session s, User u, String cmd, JSONObject m) {
        Room room = u.room;
        switch (cmd) {
            case "facade_list": {
                JSONArray ws = new JSONArray(), http = new JSONArray();
                ws.add(WS_URL);
                http.add(ORIGIN);
                send(s, o("cmd", "facade_list", "data", o("ws", ws, "http", http)));
                break;
            }
            case "ptoken":
                u.ptoken = (String) m.get("token");
                System.out.println("PTOKEN " + u.id + " " + u.ptoken);
                break;
            case "room_choose":
                roomChoose(u, m);
                break;
            case "room_join":
                roomJoin(u, num(m.get("id")));
                break;
            case "exit":
                if (room != null) room.leave(u);
                break;
            case "ready":
                if (room != null) room.ready(u);
                break;
            case "move_item":
                if (room != null) room.throwCard(u, m);
                else reply(u, m, o("result", false, "code", "not_allowed"));
                break;
            case "take_card":
                if (room != null) room.take(u, m);
                else reply(u, m, o("result", false, "code", "not_allowed"));
                break;
            case "skip":
                if (room != null) room.pass(u);
                break;
            case "action_uno":
                if (room != null) room.uno(u);
                break;
            case "action_penalty":
                if (room != null) room.penalty(u);
                break;
            case "game_action":
                if (room != null) room.sendAll(p -> o("cmd", "game_action", "uid", u.id, "code", num(m.get("code"))));
                break;
            case "get_status":
                if (room != null) {
                    send(u, room.status(u));
                    if (room.state == 2) send(u, room.active(u));
                }
                break;
            case "invite":
                if (room != null && room.state == 1) room.invite(u, num(m.get("user")));
                break;
            case "chat_langs": {
                JSONArray langs = new JSONArray();
                langs.addAll(CHAT_LANGS);
                send(s, o("cmd", "chat_langs", "data", langs));
                break;
            }
            case "chat_load": {
                s.chatLang = (String) m.get("lang");
                if (s.chatLang == null) break;
                JSONArray data = new JSONArray();
                data.addAll(chat(s.chatLang));
                JSONObject r = o("cmd", "chat_load", "data", data);
                if (m.get("__") != null) reply(u, m, r);
                else send(s, r);
                break;
            }
            case "chat_msg": {
                String lang = m.get("lang") != null ? (String) m.get("lang") : s.chatLang;
                String content = (String) m.get("content");
                if (lang == null || content == null) break;
                JSONObject msg = o("id", u.id, "name", u.name, "content", content);
                if (m.get("attachment") != null) msg.put("attachment", m.get("attachment"));
                List<JSONObject> room1 = chat(lang);
                room1.add(msg);
                if (room1.size() > 50) room1.remove(0);
                for (Session o2 : sessions.values())
                    if (o2 == s || (o2.user != null && lang.equals(o2.chatLang))) send(o2, o("cmd", "chat_msg", "data", msg));
                break;
            }
            case "chat_complaint":
            case "complaint": {
                String c = u.id + " " + m.toJSONString();
                complaints.add(c);
                System.out.println("COMPLAINT " + c);
                break;
            }
            case "user_profile": {
                User x = users.get(num(m.get("id")));
                if (x != null) send(s, o("cmd", "user_profile", "data", pub(x)));
                break;
            }
            case "search_user": {
                String q = String.valueOf(m.get("data")).toLowerCase();
                long lastId = num(m.get("lastId"));
                JSONArray data = new JSONArray();
                for (User x : users.values())
                    if (x != u && x.id > lastId && x.name.toLowerCase().contains(q) && data.size() < 20) data.add(base(x));
                reply(u, m, o("data", data));
                break;
            }
            case "c_cr": {
                long other = num(m.get("u"));
                if (!users.containsKey(other) || other == u.id) {
                    reply(u, m, o("err", other == u.id ? "err_self" : "no_user"));
                    break;
                }
                Dialog d = null;
                for (Dialog x : dialogs.values())
                    if ((x.a == u.id && x.b == other) || (x.a == other && x.b == u.id)) d = x;
                if (d == null) {
                    d = new Dialog();
                    d.id = nextDialogId++;
                    d.a = u.id;
                    d.b = other;
                    dialogs.put(d.id, d);
                }
                JSONArray msgs = new JSONArray();
                msgs.addAll(d.msgs);
                reply(u, m, o("d", o("id", d.id, "a", other, "m", msgs)));
                break;
            }
            case "c_wr": {
                Dialog d = dialogs.get(num(m.get("i")));
                String c = (String) m.get("c");
                if (d == null || c == null || (d.a != u.id && d.b != u.id)) break;
                long dt = Instant.now().getEpochSecond();
                d.msgs.add(o("uid", u.id, "name", u.name, "content", c, "dt", dt));
                push(d.a == u.id ? d.b : d.a, "type", "p_conv", "cid", d.id, "uid", u.id, "content", c, "dt", dt,
                        "gcm.notification.title", u.name, "gcm.notification.body", c);
                break;
            }
            case "lang":
                u.lang = (String) m.get("l");
                break;
            case "profile_upd": {
                String name = m.get("name") == null ? "" : ((String) m.get("name")).trim();
                if (name.isEmpty() || name.length() > 32) {
                    send(s, o("cmd", "profile_upd", "status", "fail"));
                    break;
                }
                u.name = name;
                send(s, o("cmd", "profile_upd", "status", "ok"));
                send(s, o("cmd", "profile", "data", o("name", name)));
                break;
            }
            case "avatar_upd":
                if (m.get("data") instanceof String) {
                    u.avatar = (String) m.get("data");
                    send(s, o("cmd", "profile", "data", o("avatar", u.avatar)));
                }
                break;
            case "bdayly_gift":
                if (LocalDate.now().equals(u.giftDay)) {
                    send(s, o("cmd", "bdayly_gift", "status", "fail", "code", "WAIT1DAY"));
                } else {
                    u.giftDay = LocalDate.now();
                    u.coins += GIFT;
                    achieve(u);
                    send(s, o("cmd", "bdayly_gift", "status", "ok", "value", u.coins));
                }
                break;
            case "get_billing":
                send(s, o("cmd", "get_billing", "data", o("viewAds", o("value", AD_REWARD), "daylyGift", o("value", GIFT),
                        "visitSocial", o("value", SOCIAL_REWARD), "partnerInstall", o("value", PARTNER_REWARD))));
                break;
            case "bad_seen":
                u.coins += AD_REWARD;
                send(s, o("cmd", "bad_seen", "status", "ok"));
                sendCoins(u);
                break;
            case "social_promote": {
                Object net = m.get("data");
                if (("vk".equals(net) || "fb".equals(net)) && u.rewards.add("social:" + net)) {
                    u.coins += SOCIAL_REWARD;
                    send(s, o("cmd", "social_promote", "status", "ok", "data", net));
                    sendCoins(u);
                } else send(s, o("cmd", "social_promote", "status", "fail", "data", net));
                break;
            }
            case "partner_app_installed": {
                Object app = m.get("data");
                if (app instanceof String && u.rewards.add("partner:" + app)) {
                    u.coins += PARTNER_REWARD;
                    send(s, o("cmd", "partner_app_installed", "status", "ok"));
                    sendCoins(u);
                } else send(s, o("cmd", "partner_app_installed", "status", "fail"));
                break;
            }
            case "get_items_to_buy": {
                JSONArray bg = new JSONArray();
                for (long[] w : WALLPAPERS)
                    bg.add(o("id", w[0], "type", "background", "lifetime", 0L, "price", o("currency", 1L, "value", w[1]),
                            "preview", "/img/bg/" + w[0] + "/preview.png", "full", "/img/bg/" + w[0] + "/full.png"));
                send(s, o("cmd", "get_items_to_buy", "data", o("background", bg)));
                break;
            }
            case "get_items_purchased": {
                JSONArray ids = new JSONArray();
                ids.addAll(u.owned);
                send(s, o("cmd", "get_items_purchased", "data", ids));
                break;
            }
            case "buy_item": {
                long item = num(m.get("item"));
                long[] w = Arrays.stream(WALLPAPERS).filter(x -> x[0] == item).findFirst().orElse(null);
                String err = w == null ? "no_item" : u.owned.contains(item) ? "BAPRC" : u.coins < w[1] ? "no_money" : null;
                if (err != null) {
                    send(s, o("cmd", "buy_item", "data", item, "err", err));
                    break;
                }
                u.coins -= w[1];
                u.owned.add(item);
                send(s, o("cmd", "buy_item", "data", item));
                sendCoins(u);
                break;
            }
            default:
                if (VERBOSE) System.out.println("WS unhandled " + cmd);
        }
    }

    void roomChoose(User u, JSONObject m) {
        JSONObject opt = m.get("options") instanceof JSONObject ? (JSONObject) m.get("options") : new JSONObject();
        long bet = num(opt.get("bet")), players = Math.max(2, Math.min(5, num(opt.get("users")))), speed = num(opt.get("speed"));
        boolean pen = bool(opt.get("penalties")), uno = bool(opt.get("uno_0_7")), inter = bool(opt.get("intervention"));
        if (bet > u.coins) {
            send(u, o("cmd", "join_error", "code", "no_coins"));
            return;
        }
        if (u.room != null) u.room.leave(u);
        JSONArray invites = m.get("invites") instanceof JSONArray ? (JSONArray) m.get("invites") : new JSONArray();
        Room r = null;
        if (invites.isEmpty())
            for (Room x : rooms.values()) if (x.matches(bet, players, speed, pen, uno, inter)) r = x;
        if (r == null) {
            r = new Room(this, nextRoomId++, bet, players, speed, pen, uno, inter, !invites.isEmpty());
            rooms.put(r.id, r);
        }
        r.join(u);
        for (Object to : invites) r.invite(u, num(to));
    }

    void roomJoin(User u, long id) {
        Room r = rooms.get(id);
        String err = null;
        if (r == null) err = "no_room";
        else if (r.seats.contains(u)) {
            r.rejoin(u);
            return;
        } else if (r.state == 2 || r.seats.size() >= r.players) err = "no_places";
        else if (r.priv && !r.invited.contains(u.id)) err = "not_invited";
        else if (r.bet > u.coins) err = "no_coins";
        if (err != null) {
            send(u, o("cmd", "join_error", "code", err));
            return;
        }
        if (u.room != null) u.room.leave(u);
        r.join(u);
    }

    // ------------------------------------------------------------------ HTTP

    static class Resp {
        final int code;
        final String type;
        final byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Resp json(JSONObject j) {
            return new Resp(200, "application/json; charset=utf-8", j.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    void http(HttpExchange ex) {
        Resp resp;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
            if (ct != null && ct.startsWith("multipart/") && b.find()) multipart(body, b.group(1), p, files);
            else form(new String(body, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            // The servers list is served over TLS only: its request carries the player's token.
            if (path.startsWith("/public/servers") && !(ex instanceof HttpsExchange)) path = "/tls-only" + path;
            if (VERBOSE) System.out.println("HTTP " + ex.getRequestMethod() + " " + path + " " + p.keySet() + " files=" + files.keySet());
            synchronized (this) {
                resp = route(path, p, files, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.json(o("err", String.valueOf(e)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.code, resp.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static int indexOf(byte[] a, byte[] x, int from) {
        outer:
        for (int i = from; i <= a.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (a[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start), head = indexOf(body, crlf2, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) files.put(name.group(1), content);
                else p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    Resp route(String path, Map<String, String> p, Map<String, byte[]> files, byte[] body) throws Exception {
        User me = byToken.get(p.get("token"));
        switch (path) {
            case "/public/servers/":
            case "/public/servers": {
                JSONArray list = new JSONArray();
                list.add(o("ws", WS_URL, "http", ORIGIN));
                return Resp.json(o("response", list));
            }
            case "/crash/android":
                crashes.add(new String(body, StandardCharsets.UTF_8));
                System.out.println("CRASH report received, " + body.length + " bytes");
                return Resp.json(o("status", "ok"));
            case "/api/top/reward":
            case "/api/top/games": {
                boolean games = path.endsWith("games");
                JSONArray list = new JSONArray();
                users.values().stream()
                        .sorted(Comparator.comparingLong((User x) -> games ? x.gamesAll : x.coins).reversed())
                        .limit(50)
                        .forEach(x -> list.add(o("id", x.id, "name", x.name, "cnt", String.valueOf(games ? x.gamesAll : x.coins))));
                return Resp.json(o("response", list));
            }
            case "/api/userrelations/get":
                return Resp.json(o("response", relationsOf(me)));
            case "/api/userrelations/remove":
                if (me != null) relations.remove(relation(me.id, num(p.get("target"))));
                return Resp.json(o("response", relationsOf(me)));
            case "/api/friends/add":
                return Resp.json(o("response", jsonArray(o("code", friendAdd(me, users.get(num(p.get("id"))))))));
            case "/assets/stickers/v2.json": {
                JSONArray data = new JSONArray();
                for (int c = 0; c < STICKER_SETS.length; c++) {
                    JSONArray items = new JSONArray();
                    for (int i = 0; i < 6; i++) items.add(ORIGIN + "/img/sticker/" + c + "_" + i + ".png");
                    data.add(o("currency", 1L, "price", 0L, "label", STICKER_SETS[c], "items", items));
                }
                return Resp.json(o("v", 1L, "data", data));
            }
            case "/api/upload": {
                byte[] f = files.get("file");
                if (me == null || f == null) return Resp.json(o("err", me == null ? "auth" : "no_file"));
                return Resp.json(o("response", jsonArray(o("url", store(f)))));
            }
            case "/auth/local_v2/signin": {
                String name = p.getOrDefault("name", "").trim();
                byte[] f = files.get("file");
                if (name.isEmpty()) return Resp.json(o("status", "fail", "code", "name_empty"));
                if (f == null) return Resp.json(o("status", "fail", "code", "no_file"));
                String identity = "local:" + p.get("deviceID") + ":" + name;
                User u = byIdentity.get(identity);
                if (u == null) u = newUser(identity, name, store(f));
                else u.avatar = store(f);
                return Resp.json(o("status", "ok", "profile", full(u)));
            }
            case "/auth/google-oauth2/signin": {
                String t = p.get("t");
                if (t == null || t.isEmpty()) return Resp.json(o("status", "fail", "code", "no_token"));
                JSONObject claims = jwtClaims(t);
                Object sub = claims.get("sub") != null ? claims.get("sub") : claims.get("email") != null ? claims.get("email") : t;
                User u = byIdentity.get("google:" + sub);
                if (u == null) u = newUser("google:" + sub, (String) claims.get("name"), (String) claims.get("picture"));
                return Resp.json(o("status", "ok", "profile", full(u)));
            }
            case "/auth/vk/signin": {
                String uid = p.get("userId");
                if (uid == null || uid.isEmpty() || p.get("access_token") == null)
                    return Resp.json(o("status", "fail", "code", "no_vk_user"));
                User u = byIdentity.get("vk:" + uid);
                if (u == null) u = newUser("vk:" + uid, "VK " + uid, null);
                return Resp.json(o("status", "ok", "profile", full(u)));
            }
        }
        return image(path, p);
    }

    static JSONArray jsonArray(Object... items) {
        JSONArray a = new JSONArray();
        a.addAll(Arrays.asList(items));
        return a;
    }

    String store(byte[] image) {
        uploads.add(image);
        return ORIGIN + "/img/up/" + (uploads.size() - 1);
    }

    static JSONObject jwtClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) try {
            Object c = JSONValue.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (c instanceof JSONObject) return (JSONObject) c;
        } catch (IllegalArgumentException ignored) {
        }
        return new JSONObject();
    }

    JSONArray relationsOf(User me) {
        JSONArray list = new JSONArray();
        if (me == null) return list;
        for (Relation r : relations) {
            User other = r.a == me.id ? users.get(r.b) : r.b == me.id ? users.get(r.a) : null;
            if (other == null) continue;
            JSONObject j = base(other);
            j.put("initiator", r.initiator);
            j.put("state", r.state);
            list.add(j);
        }
        return list;
    }

    /** 2: request sent, 3: already sent or already friends, 1: the other side's request confirmed, 0: no such user. */
    long friendAdd(User me, User other) {
        if (me == null || other == null || me == other) return 0;
        Relation r = relation(me.id, other.id);
        if (r == null) {
            r = new Relation();
            r.a = me.id;
            r.b = other.id;
            r.initiator = me.id;
            relations.add(r);
            push(other.id, "type", "new_friend", "name", me.name, "gcm.notification.body", me.name + " wants to be your friend");
            return 2;
        }
        if (r.state || r.initiator == me.id) return 3;
        r.state = true;
        achieve(me);
        achieve(other);
        push(other.id, "type", "new_friend", "name", me.name, "gcm.notification.body", me.name + " accepted your friend request");
        return 1;
    }

    Resp image(String path, Map<String, String> p) throws Exception {
        Matcher m;
        if ((m = Pattern.compile("/img/up/(\\d+)").matcher(path)).matches() && Integer.parseInt(m.group(1)) < uploads.size()) {
            byte[] img = uploads.get(Integer.parseInt(m.group(1)));
            boolean isPng = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            return new Resp(200, isPng ? "image/png" : "image/jpeg", img);
        }
        if ((m = Pattern.compile("/img/avatar/(\\d+)\\.png").matcher(path)).matches()) {
            long id = Long.parseLong(m.group(1));
            Color c = Color.getHSBColor((id * 0.37f) % 1f, 0.6f, 0.9f);
            return png(96, 96, c, c.darker(), true);
        }
        if ((m = Pattern.compile("/img/sticker/(\\d+)_(\\d+)\\.png").matcher(path)).matches()) {
            Color c = Color.getHSBColor(Integer.parseInt(m.group(1)) * 0.5f + Integer.parseInt(m.group(2)) / 6f, 0.8f, 1f);
            return png(128, 128, c, c.darker(), true);
        }
        if ((m = Pattern.compile("/img/bg/(\\d+)/(preview|full)\\.png").matcher(path)).matches()) {
            int id = Integer.parseInt(m.group(1));
            boolean full = m.group(2).equals("full");
            // The client sends its screen size as floats ("?w=480.0&h=800.0").
            int w = full ? (int) Math.max(1, Math.min(4096, Double.parseDouble(p.getOrDefault("w", "720")))) : 120;
            int h = full ? (int) Math.max(1, Math.min(4096, Double.parseDouble(p.getOrDefault("h", "1280")))) : 200;
            Color c = Color.getHSBColor(id * 0.23f, 0.7f, 0.8f);
            return png(w, h, c, c.darker().darker(), false);
        }
        return new Resp(404, "application/json", o("err", "not_found").toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static Resp png(int w, int h, Color a, Color b, boolean round) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, a, 0, h, b));
        if (round) g.fillOval(0, 0, w, h);
        else g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }
}
