/*
 * Draws a multiplayer card table and mirrors the server's events onto it, while the server decides
 * every rule. show() builds the actors once in buildTable() and then seats players and deals hands
 * from the shared gameBean in rebuild(). Later connector events come through
 * setConnectorListeners() into onGameEvent(), and each handler redraws seats, deck, pile or
 * buttons from gameBean. The user's own plays go from throwCard() to sendThrow(), and pendingThrow
 * tracks the card until the reply callback or the cardMove broadcast moves it to the pile. pileTop
 * and echoesToSkip keep the pile from being drawn twice for the same card.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lorlemex.gdxug.UnoGame;
import com.lorlemex.gdxug.net.http.UserRelations;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.UiTools;
import com.mirator.gdx_core.actors.CardAcceptingActor;
import com.mirator.gdx_core.actors.CardDeck;
import com.mirator.gdx_core.actors.GameOptionsActor;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.PlayerPlace;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.ThrowedCards;
import com.mirator.gdx_core.actors.TimerActor;
import com.mirator.gdx_core.actors.UnoCard;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.dialog.ColorPickerDialog;
import com.mirator.gdx_core.dialog.GameActionsDialog;
import com.mirator.gdx_core.dialog.PlayersInvitePopup;
import com.mirator.gdx_core.dialog.UserFeedbackDialog;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.net.websocket.GameConnector.RoomState;
import com.mirator.gdx_core.net.websocket.JsonCommandListener;
import com.mirator.gdx_core.net.websocket.ObjectCommandListener;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.events.CardMove;
import com.mirator.gdx_core.util.beans.events.GameEndEvent;
import com.mirator.gdx_core.util.beans.game.Card;
import com.mirator.gdx_core.util.beans.game.PlayerProfile;
import com.mirator.gdx_core.util.beans.game.TurnHint;
import com.mirator.gdx_core.util.beans.user.GameResultsBean;
import com.mirator.gdx_core.util.handler.UIObjectCallback;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game table. The server runs the rules: this screen shows its events (seats, hands, deck,
 * discard pile, turns, results) and sends the user's moves. Seat 0 is the user, at the bottom.
 */
public class GameScreen extends BaseHelperScreen {

    /**
     * Seat centres as screen fractions, and seat rotations, for 2 to 5 players, in turn order.
     */
    private static final float[][][] SEATS = {
            {{.5f, .06f, 0}, {.5f, .84f, 180}},
            {{.5f, .06f, 0}, {.07f, .62f, -90}, {.93f, .62f, 90}},
            {{.5f, .06f, 0}, {.07f, .55f, -90}, {.5f, .84f, 180}, {.93f, .55f, 90}},
            {{.5f, .06f, 0}, {.07f, .5f, -90}, {.3f, .84f, 180}, {.7f, .84f, 180}, {.93f, .5f, 90}}};
    /**
     * Each name here is registered in setConnectorListeners(), cleared in
     * removeConnectorListeners() and matched by the same string in onGameEvent(). A new event
     * therefore needs an entry here and a case there.
     */
    private static final String[] EVENTS = {"updatePlayerPlaces", "Active", "updateDeck", "userJoined",
            "userExit", "userReady", "areYouReady", "startOk", "cardMove", "turnHint", "gameEnd"};
    /**
     * Server broadcasts of a player's uno, penalty, emote or pass, each with that player's "uid".
     */
    private static final String[] PLAYER_ACTIONS = {"action_uno", "action_penalty", "game_action", "skip"};
    /** TurnHint codes with a text, game_hint_<code>. */
    private static final List<String> HINTS = Arrays.asList(GameConnector.hintTakeFromDeck, GameConnector.errCodeWrongItem,
            GameConnector.errCodeQueue, GameConnector.errCodeActionNotAllowed, GameConnector.errCodeEmptyDeck,
            GameConnector.errCodeUserTakesCardAlready, GameConnector.errCodeNoItem, GameConnector.errCodeNet);

    /**
     * Field initializers run after the superclass constructor, so game must already be set by then
     * for this cast to work.
     */
    private final Skin cardsSkin = ((UnoGame) game).cardsSkin;
    /**
     * One seat per position in gameBean.queue, and index 0 is the user. A userId of 0 marks a free
     * seat for freeSeats(), rebuild() and the userExit event.
     */
    private PlayerPlace[] places;
    private CardDeck deck;
    private ThrowedCards throwed;
    private Table readyTable, resultsTable;
    private TimerActor readyTimer;
    private GdxTextButton inviteButton, unoButton, penaltyButton, passButton;
    /**
     * Set in show() before rebuild(), because isMyTurn() and the uid checks in onCardMove()
     * compare against it.
     */
    private long myId;
    /**
     * The deck count last drawn. onDeckUpdate() plays the shuffle sound only when gameBean.deck
     * exceeds it, e.g. 4 then 60, but not 60 then 59.
     */
    private int deckShown;
    /**
     * The card this screen last put on the pile. onGameEnd() nulls it, so the next game's lastCard
     * always differs and is drawn.
     */
    private Card pileTop;
    /** My card sent to the server, reply not in yet. */
    private UnoCard pendingThrow;
    /** My throws already on the pile whose cardMove echo is still to come. */
    private final ArrayList<Card> echoesToSkip = new ArrayList<>();

    /**
     * Builds the stage with BACK handling: an open dialog is closed first, and only with no dialog
     * does BACK leave the room.
     */
    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                if (!closeCurrentDialogIfActive())
                    exitGame();
            }
        };
        return stage;
    }

    @Override
    public void show() {
        super.show();
        // Must come before rebuild(), whose refreshButtons() call reads myId through isMyTurn().
        myId = connector.getUserProfile().id;
        buildTable();
        rebuild();
        // When the room is already running, the deck and active-turn events have already gone by,
        // so the screen draws them now from the bean.
        if (gameBean.state == RoomState.STATE_STARTED) {
            onDeckUpdate();
            onActive();
        } else if (gameBean.isReadyCmdReceived) {
            // are_you_ready came with room_join_ok, before this screen listened: the connector kept it
            showReady(gameBean.readyTimeElapsed);
        }
        // Asks the server for the cards only after the local state is drawn.
        connector.sendGetCards();
    }

    @Override
    public void resume() {
        super.resume();
        // events are dropped while paused
        connector.sendGetCards();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // the turn timer bars have no actions, so they would not ask for frames themselves
        if (gameBean.state == RoomState.STATE_STARTED) Gdx.graphics.requestRendering();
    }

    /**
     * Lays out the table. The top bar, ready row and action row go into the inherited layout
     * table. The deck, pile, seats and results panel sit directly on the stage, at positions
     * computed as fractions of the screen size.
     */
    private void buildTable() {
        float w = SizingHelper.screenWidth, h = SizingHelper.screenHeight, pad = SizingHelper.sw2;
        float cw = SizingHelper.cardWidth, ch = SizingHelper.cardHeight;

        Table top = new Table(skin);
        addButton(top, "game_exit", "buttonSolidRed");
        inviteButton = addButton(top, "dialog_create_game_invite_btn", "buttonSolidBlue");
        GameOptionsActor options = new GameOptionsActor(skin);
        options.setBean(gameBean.options);
        top.add(options).growX();
        layout.add(top).growX().pad(pad).row();
        // This empty cell takes all spare height, which pushes the ready and action rows down to
        // the bottom.
        layout.add().growY().row();

        readyTable = new Table(skin);
        addButton(readyTable, "game_ready", "buttonSolidGreen");
        readyTimer = new TimerActor(skin, "default", SizingHelper.fontSizeBig);
        readyTable.add(readyTimer);
        readyTable.setVisible(false);
        layout.add(readyTable).padBottom(pad).row();

        Table actions = new Table(skin);
        unoButton = addButton(actions, "game_uno", "buttonSolidRed");
        penaltyButton = addButton(actions, "game_penalty", "buttonSolidBlue");
        passButton = addButton(actions, "game_pass", "buttonSolidGreen");
        actions.add(listen(new Image(skin, "icon_smile"), "emotes")).size(SizingHelper.iconSizeSmall);
        // The bottom padding of 1.35 card heights leaves room under the action row for the user's
        // hand at seat 0.
        layout.add(actions).padBottom(ch * 1.35f).row();

        // ThrowedCards must sit directly on the stage: it places its cards in stage coordinates
        throwed = new ThrowedCards(skin);
        stage.addActor(throwed);
        throwed.setSize(ch, ch);
        // Centres the pile at 64% of the width and 55% of the height. For example, with w = 1000
        // and ch = 150, its left edge is 640 - 75 = 565.
        throwed.setPosition(w * .64f - ch / 2, h * .55f - ch / 2);
        deck = new CardDeck(skin, cardsSkin, cw, ch);
        deck.pack();
        // The deck is centred at 33% of the width at the same height, to the left of the pile.
        // Drawn cards start from its position.
        deck.setPosition(w * .33f - cw / 2, h * .55f - ch / 2);
        stage.addActor(listen(deck, "deck"));

        // The player count picks the seat layout: 2 players use SEATS[0] and 5 use SEATS[3]. A
        // count outside 2 to 5 throws ArrayIndexOutOfBoundsException.
        float[][] seats = SEATS[(int) gameBean.options.players - 2];
        float placeSize = SizingHelper.iconSizeSmall;
        places = new PlayerPlace[seats.length];
        for (int i = 0; i < seats.length; i++) {
            places[i] = new PlayerPlace(skin);
            // setPlaceAttributes puts the seat's timer on the stage, so the seat goes there first
            stage.addActor(places[i]);
            places[i].setTouchable(Touchable.disabled);
            // The user's cards use full scaling and opponents' cards half of it.
            places[i].setCardsScaling(i == 0 ? CardAcceptingActor.cardScaling : CardAcceptingActor.cardScaling / 2);
            // Turns the seat centre fraction into a lower-left corner. For example, {.5, .06} on a
            // 1000 x 2000 screen with placeSize 80 gives (460, 40). The third value of the seat is
            // its rotation.
            places[i].setPlaceAttributes(new PlayerPlace.PlaceAttribute(seats[i][0] * w - placeSize / 2,
                    seats[i][1] * h - placeSize / 2, placeSize, placeSize, seats[i][2], i == 0 ? .35f : .2f, Align.bottom));
        }

        resultsTable = new Table(skin);
        resultsTable.background("dialog_white_round");
        resultsTable.pad(SizingHelper.sw5);
        resultsTable.setVisible(false);
        // Hidden until onGameEnd() fills it. A tap anywhere on it hides it again through the
        // "results" click.
        stage.addActor(listen(resultsTable, "results"));
    }

    /**
     * The i18n key is also the click name that onClick() switches on, so each key doubles as a
     * command name.
     */
    private GdxTextButton addButton(Table table, String key, String style) {
        GdxTextButton button = new GdxTextButton(I18n.get(key), skin, style, SizingHelper.fontSizeMedium);
        table.add(listen(button, key)).height(SizingHelper.screenHeight / 14f).padRight(SizingHelper.sw2);
        return button;
    }

    /**
     * Routes a click on any actor to onClick(name) and returns the same actor, so it can be added
     * inline.
     */
    private <T extends Actor> T listen(T actor, final String name) {
        actor.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick(name);
            }
        });
        return actor;
    }

    private void onClick(String name) {
        switch (name) {
            case "game_exit": exitGame(); break;
            case "dialog_create_game_invite_btn": openInvitePopup(); break;
            // Hides the ready row at once, without waiting for the userReady echo. hideReady()
            // also clears isReadyCmdReceived, so a later show() will not bring the row back.
            case "game_ready": connector.sendReadyToPlayCommand(); hideReady(); break;
            case "game_uno": connector.sendUnoCommand(); break;
            case "game_penalty": connector.sendPenaltyCommand(); break;
            case "game_pass": connector.sendTurnSkip(); break;
            case "deck": connector.sendCardTake(); break;
            case "results": resultsTable.setVisible(false); break;
            case "emotes":
                stage.showDialog(new GameActionsDialog(skin) {
                    @Override
                    protected void result(Object code) {
                        // the dialog hides itself; the stage must forget it, or BACK only closes it again
                        stage.closeCurrentDialogIfActive();
                        // ENTER/ESC give false and closeScheduled -1
                        if (code instanceof Integer && (Integer) code > 0) connector.sendGameAction((Integer) code);
                    }
                });
                break;
        }
    }

    /**
     * Used by both the exit button and BACK: it tells the server first, then leaves for
     * NewGameScreen.
     */
    private void exitGame() {
        connector.sendRoomExitCommand();
        game.setScreen(new NewGameScreen());
    }

    /**
     * Seats every player and deals their hands again from the game bean (room_status).
     */
    private void rebuild() {
        // a GameScreen built by a later screenChange (reconnect) took the input in its constructor
        Gdx.input.setInputProcessor(stage);
        // The hands are about to be dealt again, so a throw still waiting and any queued echoes
        // are dropped. Otherwise they could match cards of the new deal.
        pendingThrow = null;
        echoesToSkip.clear();
        boolean waiting = gameBean.state != RoomState.STATE_STARTED;
        // Every seat is emptied and marked free, and seat() marks again the ones that have a
        // profile.
        for (PlayerPlace place : places) {
            place.clearCards();
            place.userId = 0;
        }
        for (PlayerProfile p : gameBean.profiles.values()) {
            PlayerPlace place = seat(p);
            if (place == null) continue;
            // The ready marker is shown only while the room is waiting, so it is cleared for
            // everyone once the game has started.
            place.animateReady(waiting && p.ready);
            if (p.hand == null) continue;
            for (Card c : p.hand) {
                UnoCard card = UnoCard.create(cardsSkin, c);
                // Every dealt card starts at the deck, so deal() moves it from there to its seat.
                card.setPosition(deck.getX(), deck.getY());
                deal(place, card);
            }
        }
        // Seats that no profile claimed are shown as left.
        for (PlayerPlace place : places)
            if (place.userId == 0) place.onUserExits();
        if (!waiting) hideReady();
        refreshButtons();
    }

    /**
     * A player's seat index is their index in gameBean.queue. A player missing from the queue, or
     * beyond the seat count, gets null and is skipped by rebuild().
     */
    private PlayerPlace seat(PlayerProfile p) {
        // from the latest queue: user_joined rotates it but leaves the older profiles' place
        int i = gameBean.queue.indexOf(p.id);
        if (i < 0 || i >= places.length) return null;
        // updateProfileData throws on a null avatar and keeps the old id for an equal avatar
        if (p.avatar != null) places[i].updateProfileData(p);
        places[i].userId = p.id;
        return places[i];
    }

    /**
     * Finds a seat by linear search on userId, or returns null. A uid of 0 would match the first
     * free seat.
     */
    private PlayerPlace placeOf(long uid) {
        for (PlayerPlace place : places)
            if (place.userId == uid) return place;
        return null;
    }

    /**
     * Counts the seats with a user; for example, 4 seats with 3 taken gives 1. This sets the
     * invite button's visibility and the invite popup's limit.
     */
    private int freeSeats() {
        int free = places.length;
        for (PlayerPlace place : places)
            if (place.userId != 0) free--;
        return free;
    }

    /**
     * The user's turn is when their profile has active time left. No profile means it is not their
     * turn.
     */
    private boolean isMyTurn() {
        PlayerProfile me = gameBean.profiles.get(myId);
        return me != null && me.activeTimeLeft > 0;
    }

    /**
     * Invite is shown only before the start and while a seat is free. Uno, penalty and pass are
     * shown only after the start, each under its own gameBean flag or turn check.
     */
    private void refreshButtons() {
        boolean started = gameBean.state == RoomState.STATE_STARTED;
        inviteButton.setVisible(!started && freeSeats() > 0);
        unoButton.setVisible(started && gameBean.canSayUno);
        penaltyButton.setVisible(started && gameBean.penaltyId != 0);
        passButton.setVisible(started && isMyTurn());
    }

    /**
     * Shows the ready row and counts its timer down from the milliseconds left.
     */
    private void showReady(int timeLeftMs) {
        readyTable.setVisible(true);
        readyTimer.start(timeLeftMs);
    }

    private void hideReady() {
        // answered, or the check is over
        gameBean.isReadyCmdReceived = false;
        readyTimer.stop();
        readyTable.setVisible(false);
    }

    /**
     * The caller puts the card where it comes from; the seat lays it out in stage coordinates.
     */
    private void deal(PlayerPlace place, UnoCard card) {
        // The card goes on the stage before the seat lays it out. Only the user's cards get
        // MyCardListener, so only they can be dragged or tapped.
        stage.addActor(card);
        if (place == places[0]) place.addCard(card, new MyCardListener());
        else place.addCard(card);
    }

    /**
     * Records the card as pileTop, so a later onDeckUpdate() with the same lastCard does not
     * redraw the pile.
     */
    private void toPile(PlayerPlace place, UnoCard card) {
        place.removeCard(card);
        throwed.addCardAnimated(card);
        pileTop = card.card;
    }

    /**
     * Sets each seat's turn timer from its profile, turns the pile's direction marker, and
     * animates a skipped player.
     */
    private void onActive() {
        for (PlayerProfile p : gameBean.profiles.values()) {
            PlayerPlace place = placeOf(p.id);
            if (place != null) place.setActive(p.activeTimeLeft);
        }
        throwed.changeDirection(gameBean.direction);
        // The skipId != 0 check matters, since placeOf(0) would return a free seat.
        PlayerPlace skipped = gameBean.skipId != 0 ? placeOf(gameBean.skipId) : null;
        if (skipped != null) skipped.animateSkip();
        if (isMyTurn()) SoundManager.play(Sounds.time_to_act);
        refreshButtons();
    }

    private void onDeckUpdate() {
        if (gameBean.deck > deckShown) SoundManager.play(Sounds.shuffle);
        deckShown = (int) gameBean.deck;
        deck.setCount(deckShown);
        // Redraws the pile without animation only when the server's top card differs from the one
        // this screen placed. This happens on show() or after a game end; cards thrown with
        // animation already set pileTop.
        if (gameBean.lastCard != null && !gameBean.lastCard.equals(pileTop)) {
            throwed.removeCardsNoAnimate();
            throwed.addCardWithoutAnimation(UnoCard.create(cardsSkin, gameBean.lastCard));
            pileTop = gameBean.lastCard;
        }
    }

    /**
     * Handles a card move in one of three cases: a draw from the deck (a target other than -1),
     * the user's own throw, or an opponent's throw.
     */
    private void onCardMove(CardMove move) {
        Card c = move.cardToMove;
        if (move.targetUserId != -1) {
            PlayerPlace place = placeOf(move.targetUserId);
            if (place == null) return;
            SoundManager.play(Sounds.card_take);
            // onCardGone() hands back the card actor taken from the deck, and deal() moves it to
            // the target seat.
            deal(place, deck.onCardGone(c));
            // Keeps deckShown in step with the count the draw left in gameBean.
            deckShown = (int) gameBean.deck;
        } else if (move.sourceUserId == myId) {
            // the echo of my own throw, unless the server played for me
            if (echoesToSkip.remove(c)) return;
            // Prefers the pending card, which the drag already lifted from the hand. For a play
            // the server made for the user, it looks the card up in the hand. If neither is found,
            // the move is ignored.
            UnoCard card = pendingThrow != null && pendingThrow.card.equals(c) ? pendingThrow : places[0].getCard(c);
            if (card == null) return;
            if (card == pendingThrow) pendingThrow = null;
            toPile(places[0], card);
        } else {
            PlayerPlace place = placeOf(move.sourceUserId);
            if (place == null) return;
            UnoCard card;
            // Takes an actor from a random spot in the opponent's hand and gives it the played
            // card's value. With an empty hand, a new actor is made at the seat.
            if (place.getCardsCount() > 0) {
                card = place.getCardFromRandomPosition(c);
                card.card = c;
            } else {
                card = UnoCard.create(cardsSkin, c);
                card.setPosition(place.getX(), place.getY());
            }
            toPile(place, card);
        }
    }

    /**
     * Allows only one throw waiting for a reply. Any other card is put back into the hand. A wild
     * card first opens the colour picker, and only a picked colour sends it.
     */
    private void throwCard(final UnoCard card) {
        if (pendingThrow != null) {
            places[0].redrawHand();
            return;
        }
        if (!card.isWildCard()) {
            sendThrow(card, null);
            return;
        }
        ColorPickerDialog picker = new ColorPickerDialog(I18n.get("game_choose_color"), skin);
        picker.setCard(card);
        picker.setCallback(new UIObjectCallback<String>() {
            @Override
            public boolean handleMessage(String color) {
                stage.closeCurrentDialogIfActive();
                // A null colour means the picker was cancelled, so the card goes back into the
                // hand.
                if (color == null) {
                    places[0].redrawHand();
                } else {
                    // the connector sets it back to black if the server refuses the card
                    card.card.color = color;
                    sendThrow(card, color);
                }
                return true;
            }
        });
        stage.showDialog(picker);
    }

    /**
     * A null hint is taken as acceptance: the card goes to the pile now, and its value is queued
     * so onCardMove() drops the matching broadcast. A non-null hint puts the card back in the hand
     * and shows the hint.
     */
    private void sendThrow(final UnoCard card, final String newColor) {
        pendingThrow = card;
        boolean sent = connector.sendCardThrow(card.card, newColor, new UIObjectCallback<TurnHint>() {
            @Override
            public boolean handleMessage(TurnHint hint) {
                // A reply that comes after the stage is gone changes nothing.
                if (stage == null) return true;
                if (hint != null) {
                    if (pendingThrow == card) pendingThrow = null;
                    places[0].redrawHand();
                    onTurnHint(hint);
                } else if (pendingThrow == card) {
                    pendingThrow = null;
                    echoesToSkip.add(card.card);
                    toPile(places[0], card);
                    if (newColor != null) card.changeCardColorAnimation(cardsSkin, newColor);
                }
                return true;
            }
        });
        // When the command could not be sent, no reply will come, so the card goes back into the
        // hand at once.
        if (!sent) {
            pendingThrow = null;
            places[0].redrawHand();
        }
    }

    /**
     * The three checks are independent. Only the codes in HINTS show a text, under the key
     * "game_hint_" plus the code.
     */
    private void onTurnHint(TurnHint hint) {
        if (GameConnector.hintTakeFromDeck.equals(hint.code)) deck.highlightAnimation();
        if (hint.cards != null) places[0].showCardsHints(hint.cards);
        if (HINTS.contains(hint.code)) showNotification(I18n.get("game_hint_" + hint.code), 2f);
    }

    /**
     * Clears every hand, the pile, the deck count and the throw tracking, then fills and centres
     * the results panel. It also plays the end sound, shows any requested ad, and may ask for
     * feedback.
     */
    private void onGameEnd(GameEndEvent event) {
        for (PlayerPlace place : places) {
            place.UI_removeCardsAnimated();
            place.setActive(0);
        }
        throwed.UI_removeCards();
        pileTop = null;
        pendingThrow = null;
        echoesToSkip.clear();
        deckShown = 0;
        deck.setCount(0);
        refreshButtons();

        long myDelta = 0;
        resultsTable.clear();
        resultsTable.add(new TextView(I18n.get("game_results"), skin, "dialog_caption", SizingHelper.fontSizeBig)).colspan(3).row();
        for (GameResultsBean result : event.gameResultsBeans) {
            if (result.id == myId) myDelta = result.delta1;
            // Builds the signed coin change; for example, delta1 -250 becomes "-" plus
            // formatNumber(250), and 0 gets no sign.
            String delta = (result.delta1 < 0 ? "-" : result.delta1 > 0 ? "+" : "") + UiTools.formatNumber(Math.abs(result.delta1));
            resultsTable.add(new TextView(result.name, skin, "strong-black", SizingHelper.fontSizeMedium)).left().padRight(SizingHelper.sw5);
            resultsTable.add(new TextView(delta, skin, "strong-black", SizingHelper.fontSizeMedium)).right();
            resultsTable.add(new Image(skin, "icon_coin")).size(SizingHelper.iconSizeSmallest).padLeft(SizingHelper.sw1).row();
        }
        resultsTable.pack();
        resultsTable.setPosition((SizingHelper.screenWidth - resultsTable.getWidth()) / 2, (SizingHelper.screenHeight - resultsTable.getHeight()) / 2);
        resultsTable.setVisible(true);
        resultsTable.toFront();
        // The win sound plays only when the user gained coins.
        SoundManager.play(myDelta > 0 ? Sounds.win : Sounds.coins);

        // the server asks for the ad at start_ok; it was loaded then
        if (gameBean.showAdAfterGameEnd) {
            gameBean.showAdAfterGameEnd = false;
            game.showInterstitial();
        }
        // Counts the games. If feedback was never shown, it is asked for from the third game on.
        // If it was cancelled, it is asked for at every tenth game (10, 20, ...). Otherwise it is
        // not asked for again.
        int games = ++gameBean.gamesInSerie;
        if (UserFeedbackDialog.wasNeverShown() ? games >= 3 : UserFeedbackDialog.wasCancelled() && games % 10 == 0)
            stage.showDialog(new UserFeedbackDialog(skin));
    }

    /**
     * Lists the friends from UserRelations with the number of free seats. The chosen ids are
     * matched back to those friends, and one invite is sent for each match.
     */
    private void openInvitePopup() {
        final ArrayList<BaseUserProfile> friends = UserRelations.getFriendsList();
        PlayersInvitePopup popup = new PlayersInvitePopup(I18n.get("popup_invite_list_choose_users_to_invite"), skin) {
            @Override
            public void onDone(long[] ids) {
                super.onDone(ids);
                if (ids == null) return;
                for (BaseUserProfile friend : friends)
                    for (long id : ids)
                        if (friend.id == id) connector.sendInviteToGame(friend);
            }
        };
        popup.setData(stage, null, freeSeats(), friends, null);
        stage.showDialog(popup);
    }

    /**
     * Registers one object listener per entry in EVENTS, each forwarding its own name to
     * onGameEvent(). One JSON listener is shared by every player action and picks the animation
     * from the "cmd" field.
     */
    @Override
    public void setConnectorListeners() {
        for (final String event : EVENTS)
            connector.setObjectListener(event, new ObjectCommandListener<Object>() {
                @Override
                public void onCommand(Object payload) {
                    onGameEvent(event, payload);
                }
            });
        JsonCommandListener playerAction = new JsonCommandListener() {
            @Override
            public void onCommand(JSONObject json) {
                // json-simple parses JSON integers as Long, hence the casts of "uid" and "code".
                PlayerPlace place = placeOf((Long) json.get("uid"));
                if (place == null) return;
                String cmd = (String) json.get("cmd");
                if ("action_uno".equals(cmd)) place.animateUno();
                else if ("action_penalty".equals(cmd)) place.animatePenaltyAction();
                else if ("skip".equals(cmd)) place.animateSkip();
                else place.animatePlayerAction(((Long) json.get("code")).intValue());
            }
        };
        for (String cmd : PLAYER_ACTIONS) connector.setGUICommandListener(cmd, playerAction);
    }

    /**
     * The payload type depends on the event: CardMove, TurnHint, GameEndEvent, a Long uid for
     * userExit and userReady, or Integer milliseconds for areYouReady.
     */
    private void onGameEvent(String event, Object payload) {
        PlayerPlace place;
        switch (event) {
            case "updatePlayerPlaces": rebuild(); break;
            case "Active": onActive(); break;
            case "updateDeck": onDeckUpdate(); break;
            case "cardMove": onCardMove((CardMove) payload); break;
            case "turnHint": onTurnHint((TurnHint) payload); break;
            case "gameEnd": onGameEnd((GameEndEvent) payload); break;
            case "userJoined":
                SoundManager.play(Sounds.notification);
                rebuild();
                break;
            case "userExit":
                place = placeOf((Long) payload);
                if (place == null) break;
                place.onUserExits();
                // The seat is freed, so refreshButtons() can show the invite button again.
                place.userId = 0;
                refreshButtons();
                break;
            case "userReady":
                place = placeOf((Long) payload);
                if (place != null) place.animateReady(true);
                // Unboxed and compared with myId, so the user's own confirmation also closes the
                // ready row.
                if ((Long) payload == myId) hideReady();
                break;
            case "areYouReady":
                // time left in ms
                showReady((Integer) payload);
                break;
            case "startOk":
                hideReady();
                resultsTable.setVisible(false);
                // Clears the ready marker on every seat once play begins.
                for (PlayerPlace p : places) p.animateReady(false);
                SoundManager.play(Sounds.card_taked);
                // shown at the game end (gameEnd)
                if (gameBean.showAdAfterGameEnd) game.loadAd(UnoGame.resultScreenAd, false, null, null);
                refreshButtons();
                break;
        }
    }

    /**
     * Runs from hide() after dispose() too, so it touches nothing but the connector.
     */
    @Override
    public void removeConnectorListeners() {
        // Uses the same name lists as setConnectorListeners(), so every listener registered there
        // is cleared with null.
        for (String event : EVENTS) connector.setObjectListener(event, null);
        for (String cmd : PLAYER_ACTIONS) connector.setGUICommandListener(cmd, null);
    }

    /**
     * Drag one of my cards onto the discard pile, or tap it, to play it.
     */
    private class MyCardListener extends DragListener {
        @Override
        public void dragStart(InputEvent event, float x, float y, int pointer) {
            // Stops the card's running animations and straightens it, so it follows the finger
            // level and above the other cards.
            Actor card = event.getListenerActor();
            card.clearActions();
            card.setRotation(0);
            card.toFront();
        }

        @Override
        public void drag(InputEvent event, float x, float y, int pointer) {
            Actor card = event.getListenerActor();
            // Keeps the card centred under the pointer in stage coordinates.
            card.setPosition(event.getStageX() - card.getWidth() / 2, event.getStageY() - card.getHeight() / 2);
        }

        @Override
        public void dragStop(InputEvent event, float x, float y, int pointer) {
            // Measures the drop point from the pile's lower-left corner. For a pile at x 565 with
            // width 150, a drop at x 600 gives px = 35, which is inside. A drop outside puts the
            // card back into the hand.
            float px = event.getStageX() - throwed.getX(), py = event.getStageY() - throwed.getY();
            if (px >= 0 && py >= 0 && px <= throwed.getWidth() && py <= throwed.getHeight())
                throwCard((UnoCard) event.getListenerActor());
            else
                places[0].redrawHand();
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // isDragging() is read before super.touchUp(), because the DragListener ends the drag
            // there. A release that ends a drag is therefore not also taken as a tap.
            boolean tap = !isDragging();
            super.touchUp(event, x, y, pointer, button);
            if (tap) throwCard((UnoCard) event.getListenerActor());
        }
    }
}
