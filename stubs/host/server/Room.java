// Stands in for the game server: one Uno table (seats, ready check, deal, turns, the rules the client leaves to the server, results).
package server;

import static server.GameServer.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import server.GameServer.User;

/** All methods run under the GameServer lock. */
@SuppressWarnings("unchecked")
class Room {
    static final List<String> COLORS = List.of("red", "blue", "yellow", "green");

    static final class Card {
        final String color;
        final long val;

        Card(String color, long val) {
            this.color = color;
            this.val = val;
        }

        JSONObject json() {
            return o("color", color, "val", val);
        }
    }

    final GameServer srv;
    final long id, bet, players, speedAsked;
    final boolean penalties, uno07, intervention, priv;
    final List<User> seats = new ArrayList<>();
    final Set<Long> invited = new HashSet<>(), ready = new HashSet<>(), saidUno = new HashSet<>();
    final Map<Long, List<Card>> hands = new HashMap<>();
    final List<Card> deck = new ArrayList<>(), pile = new ArrayList<>();
    int state = 1, cur, dir = 1, startCount, turnSeq;
    boolean readyCheck, drew;
    String color;
    long catchable, skipped;
    ScheduledFuture<?> timer;

    Room(GameServer srv, long id, long bet, long players, long speedAsked, boolean penalties, boolean uno07,
         boolean intervention, boolean priv) {
        this.srv = srv;
        this.id = id;
        this.bet = bet;
        this.players = players;
        this.speedAsked = speedAsked;
        this.penalties = penalties;
        this.uno07 = uno07;
        this.intervention = intervention;
        this.priv = priv;
    }

    boolean matches(long bet, long players, long speed, boolean pen, boolean uno, boolean inter) {
        return !priv && state == 1 && seats.size() < this.players && this.bet == bet && this.players == players
                && speedAsked == speed && penalties == pen && uno07 == uno && intervention == inter;
    }

    JSONObject options() {
        return o("bet", bet, "speed", GameServer.TURN_MS, "players", players, "penalties", penalties,
                "uno_0_7", uno07, "intervention", intervention);
    }

    JSONArray queue() {
        JSONArray q = new JSONArray();
        for (User p : seats) q.add(p.id);
        return q;
    }

    JSONArray cards(List<Card> cards, boolean real) {
        JSONArray a = new JSONArray();
        for (Card c : cards) a.add(real ? c.json() : o("val", -1L));
        return a;
    }

    Card top() {
        return pile.get(pile.size() - 1);
    }

    JSONObject status(User viewer) {
        JSONArray users = new JSONArray();
        for (User p : seats) {
            JSONObject u = srv.base(p);
            if (state == 2) u.put("cards", cards(hands.get(p.id), p == viewer));
            users.add(u);
        }
        JSONObject d = o("id", id, "state", (long) state, "users", users, "queue", queue());
        if (state == 2) {
            d.put("deck", (long) deck.size());
            d.put("lastThrowed", top().json());
            d.put("current", seats.get(cur).id);
        }
        return o("cmd", "room_status", "data", d);
    }

    long remaining() {
        return timer == null ? GameServer.TURN_MS : Math.max(0, timer.getDelay(TimeUnit.MILLISECONDS));
    }

    JSONObject active(User v) {
        User a = seats.get(cur);
        List<Card> h = hands.get(v.id);
        boolean canUno = h != null && !saidUno.contains(v.id) && (h.size() == 1 || (h.size() == 2 && v == a));
        JSONObject m = o("cmd", "active", "uid", a.id, "tl", remaining(), "canSayUno", canUno,
                "penaltyId", catchable, "direction", dir > 0 ? "clock" : "counter");
        if (skipped != 0) m.put("skip", skipped);
        return m;
    }

    void sendAll(Function<User, JSONObject> msg) {
        for (User p : new ArrayList<>(seats)) srv.send(p, msg.apply(p));
    }

    void cancelTimer() {
        if (timer != null) timer.cancel(false);
        timer = null;
    }

    // ---- seats and readiness

    void join(User u) {
        seats.add(u);
        u.room = this;
        srv.send(u, o("cmd", "room_join_ok", "type", "game", "id", id, "state", (long) state, "options", options()));
        srv.send(u, status(u));
        for (User p : seats)
            if (p != u) srv.send(p, o("cmd", "user_joined", "profile", srv.base(u), "queue", queue()));
        if (seats.size() == players) startReadyCheck();
    }

    /** A seat holder asks for the room again (reconnect or invitation to its own room). */
    void rejoin(User u) {
        srv.send(u, o("cmd", "room_join_ok", "type", "game", "id", id, "state", (long) state, "options", options()));
        srv.send(u, status(u));
        if (state == 2) srv.send(u, active(u));
        else if (readyCheck && !ready.contains(u.id)) srv.send(u, o("cmd", "are_you_ready", "tm", remaining()));
    }

    void startReadyCheck() {
        cancelTimer();
        readyCheck = true;
        ready.clear();
        timer = srv.later(GameServer.READY_MS, this::readyTimeout);
        sendAll(p -> o("cmd", "are_you_ready", "tm", GameServer.READY_MS));
    }

    void readyTimeout() {
        if (!readyCheck) return;
        for (User p : new ArrayList<>(seats))
            if (!ready.contains(p.id)) {
                leave(p);
                srv.send(p, o("cmd", "join_error", "code", "waiting_ready_timeout"));
            }
    }

    void ready(User u) {
        if (!readyCheck || !ready.add(u.id)) return;
        sendAll(p -> o("cmd", "user_ready", "id", u.id));
        if (ready.size() == seats.size()) start();
    }

    void leave(User u) {
        int i = seats.indexOf(u);
        if (i < 0) return;
        seats.remove(i);
        u.room = null;
        ready.remove(u.id);
        saidUno.remove(u.id);
        List<Card> h = hands.remove(u.id);
        if (h != null) deck.addAll(0, h);
        if (catchable == u.id) catchable = 0;
        sendAll(p -> o("cmd", "user_exit", "id", u.id));
        if (seats.isEmpty()) {
            cancelTimer();
            srv.rooms.remove(id);
            return;
        }
        if (state == 2) {
            u.gamesAll++;
            u.winRow = 0;
            if (seats.size() == 1) {
                finish(seats.get(0));
                return;
            }
            if (i < cur) cur--;
            else if (i == cur) {
                cur = dir > 0 ? i % seats.size() : Math.floorMod(i - 1, seats.size());
                sendAll(this::status);
                startTurn();
                return;
            }
            sendAll(this::status);
            sendAll(this::active);
        } else {
            if (readyCheck) {
                readyCheck = false;
                ready.clear();
                cancelTimer();
            }
            sendAll(this::status);
        }
    }

    // ---- the game

    void start() {
        cancelTimer();
        readyCheck = false;
        List<User> poor = new ArrayList<>();
        for (User p : seats) if (p.coins < bet) poor.add(p);
        if (!poor.isEmpty()) {
            for (User p : poor) {
                leave(p);
                srv.send(p, o("cmd", "join_error", "code", "no_coins"));
            }
            return;
        }
        deck.clear();
        pile.clear();
        hands.clear();
        saidUno.clear();
        for (String c : COLORS) {
            deck.add(new Card(c, 0));
            for (int v = 1; v <= 12; v++) {
                deck.add(new Card(c, v));
                deck.add(new Card(c, v));
            }
        }
        for (int i = 0; i < 4; i++) {
            deck.add(new Card("black", 13));
            deck.add(new Card("black", 14));
        }
        // server.seed is read per game: a test that sets it gets its deal whatever the server did before
        Long seed = Long.getLong("server.seed");
        Collections.shuffle(deck, seed != null ? new Random(seed) : srv.rnd);
        for (User p : seats) {
            List<Card> h = new ArrayList<>(deck.subList(deck.size() - 7, deck.size()));
            deck.subList(deck.size() - 7, deck.size()).clear();
            hands.put(p.id, h);
        }
        Card first;
        while ((first = deck.remove(deck.size() - 1)).val > 9) deck.add(0, first);
        pile.add(first);
        color = first.color;
        state = 2;
        cur = 0;
        dir = 1;
        catchable = 0;
        skipped = 0;
        startCount = seats.size();
        for (User p : seats) {
            p.coins -= bet;
            srv.sendCoins(p);
        }
        sendAll(p -> o("cmd", "start_ok", "ad", false));
        sendAll(this::status);
        startTurn();
    }

    void startTurn() {
        drew = false;
        cancelTimer();
        int seq = ++turnSeq;
        User a = seats.get(cur);
        timer = srv.later(GameServer.TURN_MS, () -> {
            if (state == 2 && seq == turnSeq && seats.contains(a)) pass(a);
        });
        sendAll(this::active);
    }

    int next(int i) {
        return Math.floorMod(i + dir, seats.size());
    }

    void advance(boolean skipNext, int drawNext) {
        skipped = 0;
        cur = next(cur);
        if (skipNext) {
            User s = seats.get(cur);
            skipped = s.id;
            if (drawNext > 0) give(s, drawNext);
            cur = next(cur);
        }
        startTurn();
    }

    /** Puts the pile (all but its top card) back into the deck when fewer than n cards are left. */
    void ensureDeck(int n) {
        if (deck.size() >= n || pile.size() < 2) return;
        Card t = pile.remove(pile.size() - 1);
        for (Card c : pile) deck.add(c.val >= 13 ? new Card("black", c.val) : c);
        pile.clear();
        pile.add(t);
        Collections.shuffle(deck, srv.rnd);
        sendAll(p -> o("cmd", "move_item", "type", "deck_refresh", "src", 0L, "dest", 0L, "count", (long) deck.size()));
    }

    /** Several cards from the deck to one player (+2, +4, penalty). */
    void give(User u, int n) {
        ensureDeck(n);
        List<Card> got = new ArrayList<>();
        while (got.size() < n && !deck.isEmpty()) got.add(deck.remove(deck.size() - 1));
        if (got.isEmpty()) return;
        hands.get(u.id).addAll(got);
        saidUno.remove(u.id);
        if (catchable == u.id) catchable = 0;
        sendAll(p -> o("cmd", "move_item", "type", "card_array", "src", 0L, "dest", u.id, "item", cards(got, p == u)));
    }

    boolean drawOne(User u) {
        ensureDeck(1);
        if (deck.isEmpty()) return false;
        Card c = deck.remove(deck.size() - 1);
        hands.get(u.id).add(c);
        saidUno.remove(u.id);
        sendAll(p -> o("cmd", "move_item", "type", "card", "src", 0L, "dest", u.id, "item", p == u ? c.json() : o("val", -1L)));
        return true;
    }

    boolean legal(Card c) {
        return c.val >= 13 || c.color.equals(color) || c.val == top().val;
    }

    void throwCard(User u, JSONObject m) {
        JSONObject d = (JSONObject) m.get("data");
        String reqColor = d == null ? null : (String) d.get("color");
        String newColor = d == null ? null : (String) d.get("newColor");
        long val = d == null ? -1 : GameServer.num(d.get("val"));
        List<Card> hand = hands.get(u.id);
        Card card = null;
        String err = null, chosen = null;
        if (state != 2 || hand == null) err = "not_allowed";
        else if (seats.get(cur) != u) err = "queue";
        else {
            for (Card c : hand)
                if (c.val == val && (val >= 13 || c.color.equals(reqColor))) {
                    card = c;
                    break;
                }
            if (card == null) err = "no_item";
            else if (!legal(card)) err = "wrong_item";
            else if (val >= 13) {
                chosen = COLORS.contains(newColor) ? newColor : COLORS.contains(reqColor) ? reqColor : null;
                if (chosen == null) err = "not_allowed";
            }
        }
        if (err != null) {
            if (m.get("__") == null) return;
            JSONObject r = o("result", false, "code", err);
            if ("wrong_item".equals(err)) {
                List<Card> ok = new ArrayList<>();
                for (Card c : hand) if (legal(c)) ok.add(c);
                if (ok.isEmpty()) r.put("code", "take_deck");
                else r.put("hint", cards(ok, true));
            }
            srv.reply(u, m, r);
            return;
        }
        hand.remove(card);
        Card t = val >= 13 ? new Card(chosen, val) : card;
        pile.add(t);
        color = t.color;
        JSONObject move = o("cmd", "move_item", "type", "card", "src", u.id, "dest", -1L, "item", t.json());
        boolean req = m.get("__") != null;
        if (req) srv.reply(u, m, o("result", true, "item", t.json()));
        for (User p : new ArrayList<>(seats)) if (!req || p != u) srv.send(p, move);
        if (catchable != u.id) catchable = 0;
        if (penalties && hand.size() == 1 && !saidUno.contains(u.id)) catchable = u.id;
        if (hand.isEmpty()) {
            finish(u);
            return;
        }
        switch ((int) t.val) {
            case 10: advance(true, 0); break;
            case 11: dir = -dir; advance(seats.size() == 2, 0); break;
            case 12: advance(true, 2); break;
            case 14: advance(true, 4); break;
            default: advance(false, 0);
        }
    }

    void take(User u, JSONObject m) {
        String err = null;
        if (state != 2) err = "not_allowed";
        else if (seats.get(cur) != u) err = "queue";
        else if (drew) err = "takes_already";
        else {
            ensureDeck(1);
            if (deck.isEmpty()) err = "deck_empty";
        }
        if (err != null) {
            srv.reply(u, m, o("result", false, "code", err));
            return;
        }
        srv.reply(u, m, o("result", true));
        drawOne(u);
        drew = true;
        if (catchable != u.id) catchable = 0;
        sendAll(this::active);
    }

    /** Passing the turn; without a card drawn this turn, one is drawn first (also on turn timeout). */
    void pass(User u) {
        if (state != 2 || seats.get(cur) != u) return;
        if (!drew) drawOne(u);
        if (catchable != u.id) catchable = 0;
        sendAll(p -> o("cmd", "skip", "uid", u.id));
        advance(false, 0);
    }

    void uno(User u) {
        List<Card> h = hands.get(u.id);
        if (state != 2 || h == null || h.size() > 2) return;
        saidUno.add(u.id);
        if (catchable == u.id) catchable = 0;
        sendAll(p -> o("cmd", "action_uno", "uid", u.id));
        sendAll(this::active);
    }

    void penalty(User u) {
        if (state != 2 || catchable == 0 || catchable == u.id) return;
        for (User p : seats)
            if (p.id == catchable) {
                give(p, 2);
                break;
            }
        catchable = 0;
        sendAll(p -> o("cmd", "action_penalty", "uid", u.id));
        sendAll(this::active);
    }

    void finish(User winner) {
        cancelTimer();
        long pot = bet * startCount;
        winner.coins += pot;
        JSONArray results = new JSONArray();
        for (User p : seats) {
            long delta = p == winner ? pot - bet : -bet;
            p.gamesAll++;
            if (p == winner) {
                p.gamesProfit++;
                p.winRow++;
                p.bestWin = Math.max(p.bestWin, delta);
            } else p.winRow = 0;
            JSONObject r = srv.pub(p);
            r.put("delta1", delta);
            results.add(r);
        }
        state = 1;
        hands.clear();
        deck.clear();
        pile.clear();
        saidUno.clear();
        catchable = 0;
        skipped = 0;
        sendAll(p -> o("cmd", "room_close", "data", results, "targetUid", winner.id));
        for (User p : seats) {
            srv.achieve(p);
            srv.send(p, o("cmd", "profile", "data", o("currency1", p.coins, "games_all", p.gamesAll, "games_profit", p.gamesProfit)));
        }
        // The room stays; when it is still full a new ready check follows once the results were shown.
        timer = srv.later(3000, () -> {
            if (state == 1 && !readyCheck && seats.size() == players) startReadyCheck();
        });
    }

    void invite(User from, long to) {
        invited.add(to);
        srv.pushInvite(this, from, to);
    }
}
