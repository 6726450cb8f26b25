/*
 * Abstract base for libGDX screens that react to commands delivered through the shared
 * GameConnector. The constructor builds the stage from the subclass's initStage(), adds a
 * full-screen background Table and routes input to that stage. show() and resume() register a
 * fixed set of command listeners by key, plus the subclass's own through setConnectorListeners().
 * hide() and pause() remove both sets, so a screen that is hidden or paused gets no commands.
 * Connection-state changes drive a notification on the stage. While the connection is DISCONNECTED
 * or NO_INET, a repeating Timer task hides that notification once the connector reports CONNECTED
 * or READY.
 */
package com.mirator.gdx_core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.lorlemex.gdxug.ui.screen.RegisterScreen;
import com.mirator.gdx_core.dialog.InvitedToGameDialog;
import com.mirator.gdx_core.dialog.OnPrivateMessageDialog;
import com.mirator.gdx_core.dialog.SimpleTextDialog;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.net.websocket.ObjectCommandListener;
import com.mirator.gdx_core.net.websocket.ProtocolState;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.beans.ConversationMessage;
import com.mirator.gdx_core.util.beans.ConversationMessageEvent;
import com.mirator.gdx_core.util.beans.events.FriendsRequest;
import com.mirator.gdx_core.util.beans.events.Gift;
import com.mirator.gdx_core.util.beans.game.CurrentGameBean;
import com.mirator.gdx_core.util.beans.game.IamInvited;
import com.mirator.gdx_core.util.beans.user.UserProfile;

public abstract class BaseCommandExecutableScreen implements Screen {

    /**
     * Holds the runtime subclass's simple name, so log tags and the analytics screen event both
     * name the concrete screen.
     */
    protected String LOG = getClass().getSimpleName();
    protected GameConnector connector = GameConnector.getDefault();
    /**
     * This value is replaced in the constructor by getGame(), which decides which instance the
     * screen actually uses.
     */
    protected MiraTorGame game = MiraTorGame.getInstance();

    /**
     * Created lazily by setupNetworkStateRefreshTimer and set back to null once polling ends or on
     * dispose. Null means no polling is active.
     */
    protected Timer networkStateRefreshTimer;
    /**
     * Captured once at construction; resize() does not update width or height.
     */
    protected final int width;
    protected final int height;
    protected Skin skin;
    protected OwnStage stage;
    protected Table layout;

    public BaseCommandExecutableScreen() {
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();
        Gdx.app.log(LOG, "constructor");

        // getGame() and initStage() are called from this superclass constructor, before the
        // subclass's field initializers run, so implementations must not rely on the subclass's
        // own fields.
        this.game = getGame();

        skin = game.skin;

        // The stage must exist before the layout, because the layout is added to it as the root
        // background actor.
        stage = initStage();

        layout = new Table(skin);
        layout.setFillParent(true);
        layout.background(game.background);
        stage.addActor(layout);
        // Input goes to this stage as soon as the screen is constructed, not when it is shown.
        Gdx.input.setInputProcessor(stage);
        // Catches the Android back key, so it reaches the stage's input handling instead of going
        // to the system.
        Gdx.input.setCatchBackKey(true);

        game.analytics.sendScreenChangeEvent(LOG);
    }

    @Override
    public void render (float delta) {
        // Clears to opaque white before the stage acts and draws.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void show() {
        Gdx.app.log(LOG, "show called");


        setCommonListeners();
        setConnectorListeners();

        // Switches to non-continuous rendering, where frames are drawn on input or on request.
        // requestRendering() makes sure one frame is drawn after the switch.
        if (Gdx.graphics.isContinuousRendering()){
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
        }

        // Listeners are already registered here, so commands raised while connecting find their
        // handlers.
        connector.connect();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void hide() {
        Gdx.app.log(LOG, "hide");

        removeConnectorListeners();

        removeCommonListeners();
    }

    @Override
    public void pause() {
        Gdx.app.log(LOG, "pause");

        removeConnectorListeners();
        removeCommonListeners();
    }

    @Override
    public void resume() {
        setCommonListeners();
        setConnectorListeners();
        Gdx.app.log(LOG, "resume");
    }

    @Override
    public void dispose() {
        Gdx.app.log(LOG, "dispose");
        // Stops the timer and drops its tasks, so a pending polling task cannot run against a
        // disposed screen.
        if (networkStateRefreshTimer != null) {
            networkStateRefreshTimer.stop();
            networkStateRefreshTimer.clear();
            networkStateRefreshTimer = null;
        }
        // After dispose the stage, skin and game are null, so the screen must not be shown or
        // rendered again.
        stage.dispose();
        stage = null;
        skin = null;
        game = null;
    }

    private void setCommonListeners(){
        // removeCommonListeners clears exactly these keys by passing null. Any key added here
        // needs a matching line there.
        connector.setObjectListener("userProfile", new ObjectCommandListener<UserProfile>() {
            @Override
            public void onCommand(UserProfile object) {
                // A null profile is the signal that the profile was cleared.
                if (object == null){
                    onUserProfileCleared();
                }else{
                    onUserProfile(object);
                }
            }

        });

        connector.setObjectListener("screenChange", new ObjectCommandListener<Class>() {

            @Override
            public void onCommand(Class object) {
                try {
                    // The payload is a screen class that is instantiated through its public
                    // no-argument constructor. If instantiation fails, the stack trace is printed
                    // and the current screen stays.
                    game.setScreen((Screen)object.newInstance());
                }  catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        connector.setObjectListener("connectionState", new ObjectCommandListener<ProtocolState>() {
            @Override
            public void onCommand(ProtocolState object) {
                protocolStateChanged(object);
            }
        });

        // The payload is ignored; only the arrival of the command matters.
        connector.setObjectListener("updateReady", new ObjectCommandListener<Object>() {
            @Override
            public void onCommand(Object object) {
                onUpdateReady();
            }
        });

        connector.setObjectListener("infoDialog", new ObjectCommandListener<String>() {
            @Override
            public void onCommand(String object) {
                onInfoDialog(object);
            }
        });

        connector.setObjectListener(Const.event_PushNotification_IncomingMsg, new ObjectCommandListener<ConversationMessageEvent>() {
            @Override
            public void onCommand(ConversationMessageEvent object) {
                SoundManager.play(Sounds.got_it);
                onPrivateMessage(object);
            }
        });

        connector.setObjectListener(Const.event_Logout, new ObjectCommandListener<Object>() {
            @Override
            public void onCommand(Object object) {
                // The stored profile is cleared before onLogout closes the connection and switches
                // to the register screen.
                BeanStoreManager.clearUserProfile();
                SoundManager.play(Sounds.got_it);
                onLogout();
            }
        });

        connector.setObjectListener(Const.event_PushNotification_Gift, new ObjectCommandListener<Gift>() {
            @Override
            public void onCommand(Gift object) {
                showGiftAcquiredFromPushNotification(object);
            }
        });

        connector.setObjectListener(Const.event_PushNotification_invitedToGame, new ObjectCommandListener<IamInvited>() {
            @Override
            public void onCommand(final IamInvited iamInvited) {
                showInvitedDialog(iamInvited);
            }

        });

        connector.setObjectListener(Const.event_PushNotification_Friendship, new ObjectCommandListener<FriendsRequest>() {
            @Override
            public void onCommand(final FriendsRequest request) {
                showNewFriendRequestFromPushNotification(request);
            }

        });

        // Initial check when listeners are set: if not connected, it shows the waiting text and
        // starts connecting; otherwise it hides any notification.
        if (!connector.isConnected()){
            showNotification(I18n.get("waiting_for_connection"));
            connector.connect();
        } else {
            hideNotification();
        }

        // Applies the current state at once, so the notification is right even if no
        // connectionState command follows. For example, with state DISCONNECTED the waiting text
        // is replaced by the connection-lost text and polling starts.
        protocolStateChanged(connector.state);
    }

    private void onLogout() {
        Gdx.app.debug(LOG, "onLogout called");
        // The connection is closed before the register screen replaces this one.
        connector.close();
        game.setScreen(new RegisterScreen());
    }

    protected void onPrivateMessage(final ConversationMessageEvent object) {
        // The dialog shows the notification body and the message content from the event's data.
        stage.showDialog(new OnPrivateMessageDialog(skin, object.notificationBody, object.data.content));
    }

    // Polls the connection state and hides the notification once connected
    private void setupNetworkStateRefreshTimer(){
        // Reuses an existing Timer; polling that reached a connected state set the field to null,
        // so a later disconnect creates a new one.
        if (networkStateRefreshTimer == null){
            networkStateRefreshTimer = new Timer();
        }
        // One polling task at a time: a task scheduled earlier is replaced.
        networkStateRefreshTimer.clear();
        networkStateRefreshTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.log(LOG, "networkStateRefreshTimer " + connector.state);
                // Once the state is CONNECTED or READY, polling ends: the notification is hidden
                // and the timer is stopped, cleared and released.
                if (connector.state == ProtocolState.CONNECTED || connector.state == ProtocolState.READY){
                    hideNotification();
                    networkStateRefreshTimer.stop();
                    networkStateRefreshTimer.clear();
                    networkStateRefreshTimer = null;
                }
            }
        }, 1000.0f, 1000.0f);
        networkStateRefreshTimer.start();
    }

    public void protocolStateChanged(ProtocolState state){
        Gdx.app.log(LOG, "protocolStateChanged ProtocolState " + state);
        // DISCONNECTED and NO_INET show a message and start polling. NO_SERVERSLIST only shows a
        // message. CONNECTED and READY hide it. Any other state leaves the notification as it is.
        switch (state) {
            case DISCONNECTED:
                showNotification(I18n.get("gameserver_connection_lost"));

                setupNetworkStateRefreshTimer();
            break;
            case NO_INET:
                showNotification(I18n.get("waiting_for_connection"));
                setupNetworkStateRefreshTimer();
            break;
            case NO_SERVERSLIST:
                showNotification(I18n.get("getting_servers_list"));
            break;
            case CONNECTED:
                Gdx.app.log(LOG, "hide network dialog if connected");
                hideNotification();
            break;
            case READY:
                hideNotification();
            break;
        }
    }

    private void removeCommonListeners(){
        // The null check keeps removal harmless when connector is null.
        if (connector != null){
            connector.setObjectListener("userProfile", null);
            connector.setObjectListener("screenChange", null);
            connector.setObjectListener("connectionState", null);
            connector.setObjectListener("updateReady", null);
            connector.setObjectListener("infoDialog", null);
            connector.setObjectListener(Const.event_Logout, null);
            connector.setObjectListener(Const.event_PushNotification_IncomingMsg, null);
            connector.setObjectListener(Const.event_PushNotification_Gift, null);
            connector.setObjectListener(Const.event_PushNotification_invitedToGame, null);
            connector.setObjectListener(Const.event_PushNotification_Friendship, null);
        }
    }

    public void toast(String toast) {
        // After dispose, game is null and toasts are dropped.
        if (game != null){
            game.showToast(toast);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        // The runnable runs on the render thread before a later frame, not immediately.
        Gdx.app.postRunnable(runnable);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onConversationMessage(ConversationMessage message){

    }

    public void onInfoDialog(String msg){
        SoundManager.play(Sounds.got_it);
        stage.showDialog(new SimpleTextDialog(msg, skin));
    }

    /**
     * By default a gift only plays the sound; subclasses override this to show it.
     */
    protected void showGiftAcquiredFromPushNotification(Gift object) {
        SoundManager.play(Sounds.got_it);
    }

    protected void showNewFriendRequestFromPushNotification(FriendsRequest object){
        SoundManager.play(Sounds.got_it);
        // The friend-request text is shown as a notification that the stage hides after the given
        // 2.5.
        showNotification(object.text, 2.5f);
    }

    protected void showInvitedDialog(final IamInvited event) {
        Gdx.app.log(LOG, "showInvitedDialog in game " + CurrentGameBean.getInstance().isInGame());

        // Outside a game, the invitation becomes a dialog built on the render thread; inside a
        // game, only its message is toasted.
        if (!CurrentGameBean.getInstance().isInGame()){
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    SoundManager.play(Sounds.got_it);
                    final InvitedToGameDialog invitedToGameDialog = new InvitedToGameDialog(skin) {
                        @Override
                        public void onAccepted() {
                            // Accepting connects to the room and URL carried by the invitation;
                            // declining does nothing.
                            connector.connectToGame(event.connUrl, event.room);
                        }

                        @Override
                        public void onDeclined() {
                        }
                    };
                    invitedToGameDialog.setBean(event);
                    stage.showDialog(invitedToGameDialog);
                }
            });
        } else {
            toast(event.message);
        }
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onUpdateReady() {

    }

    public void onUserProfile(UserProfile object){

    }

    protected void onUserProfileCleared(){

    }

    /**
     * Subclasses supply the game instance and the stage; both are called during construction.
     */
    protected abstract MiraTorGame getGame();
    protected abstract OwnStage initStage();

    /**
     * Called from show and resume, and from hide and pause, alongside the common listeners.
     */
    public abstract void setConnectorListeners();
    public abstract void removeConnectorListeners();

    /**
     * Notification helpers delegate to the stage, so they need a stage that has not been disposed.
     */
    protected void showNotification(String message){
        stage.showNotification(message);
    }

    protected void showNotification(String message, float hideAfter){
        stage.showNotification(message, hideAfter);
    }

    protected void hideNotification(){
        stage.hideNotification();
    }
}
