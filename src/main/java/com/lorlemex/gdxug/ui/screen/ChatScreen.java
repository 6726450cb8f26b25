/*
 * Runs a chat screen: a header with a back icon and a room selector, a vertical scrolling column
 * of message actors, and a bottom bar for typing text or picking stickers. setConnectorListeners
 * registers handlers and then asks the connector for the shared chat rooms. The rooms reply fills
 * the selector, restores the last saved room and requests its messages. "chat_load" replies then
 * rebuild the list, "chat_msg" replies append to it, and both scroll to the newest entry. The
 * handlers touch widgets built in show(), and currentSelectedChatRoom gates every send until a
 * room is known.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.ChatMessageActor;
import com.mirator.gdx_core.actors.ScreenHeader;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.dialog.PublicProfileDialog;
import com.mirator.gdx_core.dialog.QuestionDialog;
import com.mirator.gdx_core.dialog.SimpleTextDialog;
import com.mirator.gdx_core.dialog.StickersDialog;
import com.mirator.gdx_core.net.websocket.JsonCommandListener;
import com.mirator.gdx_core.net.websocket.ObjectCommandListener;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.ChatMessage;
import com.mirator.gdx_core.util.beans.ChatMessageInvite;
import com.mirator.gdx_core.util.beans.ChatSticker;
import com.mirator.gdx_core.util.beans.ReferalMessage;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChatScreen extends BaseHelperScreen {
    private TextArea messageField;
    /**
     * Always null, so a null room in UI_setupChatRoomsSpinner leaves the selector with a null
     * selection.
     */
    private String noChatSelected = null;
    /**
     * Stays null until a saved room is restored or the user picks one; both send paths refuse to
     * send while it is null.
     */
    private String currentSelectedChatRoom;
    private VerticalGroup contentTable;
    private ScrollPane scrollPane;
    private StickersDialog stickersDialog;
    /**
     * Read once in initStage and compared with message sender ids, so clicks on the user's own
     * messages do nothing.
     */
    private long userId;
    private SelectBox selectBox;

    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                // Back first closes an open dialog, and leaves the screen only when no dialog was
                // closed.
                if (!closeCurrentDialogIfActive()) {
                    if (ChatScreen.this.game != null) {
                        ChatScreen.this.game.hideKeyboard();
                    }
                    moveToScene(new StartScreen());
                }
            }
        };
        userId = BeanStoreManager.getAuthId();
        return stage;
    }

    /**
     * Fills the selector and selects the given room; chatRoom, not the logged shared name, decides
     * the selection.
     */
    private void UI_setupChatRoomsSpinner(String[] items, String chatRoom) {
        String lastSharedChatRoomName = BeanStoreManager.getLastSharedChatRoomName();
        Gdx.app.log(LOG, "chatRoom=" + lastSharedChatRoomName);

        selectBox.setItems(items);
        selectBox.setSelected(chatRoom == null ? noChatSelected : chatRoom);
    }

    private void showChatRoomNotSelectedLabel() {
        SoundManager.play(Sounds.message);
        stage.showDialog(new SimpleTextDialog(I18n.get("chat_room_not_selected"), skin));
    }

    /**
     * Only the first button ("yes") opens the email dialog with "feedback"; the other just closes
     * the question.
     */
    private void onAdminMessageClicked() {
        stage.showDialog(new QuestionDialog(skin, I18n.get("contact_admin"), I18n.get("yes"), I18n.get("no")) {
            @Override
            public void onButton1Clicked() {
                super.onButton1Clicked();
                // contact admin/support
                ChatScreen.this.game.openEmailDialog("feedback");
            }
        });
    }

    @Override
    protected void onLayoutSizeChangedCallback(float width, float height) {
        // In the ScrollPane's y-up coordinates, scrolling to (0,0) shows the bottom, where the
        // newest message sits. The 0.07 s delay lets a layout pass run at the new size before
        // scrolling.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                scrollPane.scrollTo(0, 0, 0, 0);
            }
        }, 0.07f);
    }

    @Override
    public void show() {
        super.show();

        // All spacing scales with screen width: at width 1080, unit is 10.8, sw1 is 21.6 and
        // bottompadding is 54.
        float unit = width / 100;
        float sw1 = unit * 2;
        float bottompadding = sw1 * 2.5f;

        layout.setSize(width, height);
        ScreenHeader header = new ScreenHeader(skin, "white_header", true);
        selectBox = new SelectBox(skin, "strong-black");
        // This listener only logs; switching rooms is done by the listener added when the rooms
        // reply arrives.
        selectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.app.debug(LOG, "langchange: " + selectBox.getSelected());
            }
        });

        Image back = new Image(skin, "icon_back");
        back.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.hideKeyboard();
                // The header back icon goes to NewGameScreen, while the system back action in
                // initStage goes to StartScreen.
                stage.moveToScene(new NewGameScreen());
            }
        });

        header.add(back).left().padTop(sw1).padLeft(sw1).size(SizingHelper.iconSizeSmall - sw1 * 2);
        header.add().growX();
        // The selector is 60% of the screen width and one sw1 shorter than a small icon.
        header.add(selectBox).size(SizingHelper.screenWidth * .60f, SizingHelper.iconSizeSmall - sw1).padTop(sw1).right().bottom().padRight(sw1);
        header.add().growX();

        layout.add(header).width(width).height(SizingHelper.iconSizeSmall).padBottom(1).top().growX().row();
        // list of chat messages
        contentTable = new VerticalGroup();
        // Bottom alignment keeps a short history next to the input bar instead of at the top of
        // the pane.
        contentTable.align(Align.bottom);
        contentTable.setWidth(width - sw1 * 2);
        contentTable.setRound(false);
        contentTable.space(SizingHelper.sw1);
        scrollPane = new ScrollPane(contentTable, skin);

        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);
        // Horizontal scrolling is off and vertical is on, so wide messages cannot push the pane
        // sideways.
        scrollPane.setScrollingDisabled(true, false);
        layout.add(scrollPane).width(width - sw1 * 2).padBottom(bottompadding).growX().growY().row();

        Table sendMessageLayout = new Table(skin);
        sendMessageLayout.background("white");
        Image smile = new Image(skin, "icon_smile");
        sendMessageLayout.add(smile).pad(unit).padLeft(sw1).size(SizingHelper.iconSizeSmall * .75f).center();

        messageField = new TextArea("", skin, "chatTextArea");
        messageField.setFocusTraversal(false);
        messageField.clearSelection();
        messageField.setMessageText(I18n.get("type_here"));
        messageField.getStyle().font.getData().setScale(SizingHelper.fontSizeSmall);
        // With iconSizeSmall at 100, the bar is 170 high, the field gets padding 1.7 and height
        // 166.6.
        float messagePanelHeight = SizingHelper.iconSizeSmall * 1.7f;
        sendMessageLayout.add(messageField).pad(messagePanelHeight / 100f).height(messagePanelHeight * 0.98f).grow();

        ImageButton sendMessage = new ImageButton(skin, "chatSendButton");
        sendMessageLayout.add(sendMessage).right().size(SizingHelper.iconSizeSmall).pad(SizingHelper.sw1).row();
        layout.add(sendMessageLayout).height(messagePanelHeight).bottom().growX();

        sendMessage.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The text is trimmed, so input made only of spaces counts as empty and is not
                // sent.
                String msg = messageField.getText().trim();
                if (currentSelectedChatRoom == null) {
                    showChatRoomNotSelectedLabel();
                    return;
                }
                if (msg.length() > 0) {
                    // Sends to the selector's current value and clears the field only when
                    // sendChatMessage returns true, so text survives a failed send.
                    if (connector.sendChatMessage(msg, (String) selectBox.getSelected())) {
                        messageField.setText("");
                    }
                }
            }

        });

        smile.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                showStickersDialog();
            }
        });

        // Registers the layout size listener that drives onLayoutSizeChangedCallback; dispose
        // removes it again.
        listenToLayoutSizeChanges(messagePanelHeight);
    }

    @Override
    public void dispose() {
        removeLayoutChangeListener();
        super.dispose();
    }

    @Override
    public void setConnectorListeners() {
        connector.setGUICommandListener("chat_load", new JsonCommandListener() {
            @Override
            public void onCommand(JSONObject object) {
                // Clears the list before parsing, so each load replaces the history instead of
                // appending to it.
                contentTable.clear();
                JSONArray arr = (JSONArray) object.get("data");
                Iterator it = arr.iterator();
                while (it.hasNext()) {
                    JSONObject msgJSON = (JSONObject) it.next();
                    __parseMsgJSON(msgJSON);
                }

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        scrollPane.scrollTo(0, 0, 0, 0);
                    }
                }, 0.07f);
            }
        });

        connector.setGUICommandListener("chat_msg", new JsonCommandListener() {
            @Override
            public void onCommand(JSONObject object) {
                // A single message arrives under "data" and is appended through the same parser as
                // a full load.
                JSONObject msg = (JSONObject) object.get("data");
                __parseMsgJSON(msg);

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        scrollPane.scrollTo(0, 0, 0, 0);
                    }
                }, 0.07f);
            }
        });

        connector.setObjectListener("ChatLanguages", new ObjectCommandListener<ArrayList<String>>() {
            @Override
            public void onCommand(ArrayList<String> list) {
                String lastSharedChatRoomName = BeanStoreManager.getLastSharedChatRoomName();
                // With no saved room the user is told to pick one; otherwise that room becomes
                // current and its messages are requested.
                if (lastSharedChatRoomName == null) {
                    showChatRoomNotSelectedLabel();
                } else {
                    currentSelectedChatRoom = lastSharedChatRoomName;
                    reloadMessages(lastSharedChatRoomName);
                }
                String[] chatRooms = list.toArray(new String[list.size()]);
                UI_setupChatRoomsSpinner(chatRooms, lastSharedChatRoomName);
                // This listener is added after the selector is filled, so the programmatic
                // selection made during setup does not trigger a second reload. Later user picks
                // save the room, make it current and request its messages.
                selectBox.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        String chatRoomName = (String) selectBox.getSelected();
                        if (chatRoomName != null) {
                            BeanStoreManager.setSharedChatLanguage(chatRoomName);
                            Gdx.app.log(LOG, "set chatRoomName to " + chatRoomName);
                            currentSelectedChatRoom = chatRoomName;
                            reloadMessages(chatRoomName);
                        }
                    }
                });
            }
        });

        // Starts the chain: the rooms reply sets up the selector, and the message requests follow
        // from it.
        connector.askSharedChatRooms();

    }

    /**
     * Keys are checked in a fixed order, so a message holding both "ref" and "attachment" is shown
     * as a referral; only a message with none of the three keys becomes a plain message.
     */
    private void __parseMsgJSON(JSONObject msgJSON) {
        if (msgJSON.containsKey("ref")) {
            UI_onIncomingMessageReferal(new ReferalMessage(msgJSON));
        } else if (msgJSON.containsKey("attachment")) {
            UI_onIncomingMessageSticker(new ChatSticker(msgJSON));
        } else if (msgJSON.containsKey("gameOptions")) {
            UI_onIncomingMessageGameInvite(new ChatMessageInvite(msgJSON));
        } else {
            UI_onIncomingMessage(new ChatMessage(msgJSON));
        }
    }

    /**
     * Invite messages get no click or reply handling beyond the actor's defaults.
     */
    private void UI_onIncomingMessageGameInvite(ChatMessageInvite chatMessageInvite) {
        addMsgItem(new ChatMessageActor(skin, chatMessageInvite));
    }

    private void UI_onIncomingMessageSticker(ChatSticker chatMessage) {
        addMsgItem(new ChatMessageActor(skin, chatMessage) {
            @Override
            public void onClicked(ChatMessage message) {
                // Ids 0 and 1 are treated as admin and offer a support email; any other sender
                // opens a profile dialog whose friend request uses that sender's id and name.
                if (message.id == userId) return;
                if (message.id == 0 || message.id == 1) {
                    // admin
                    onAdminMessageClicked();
                    return;
                }
                ChatScreen.this.game.hideKeyboard();
                ChatScreen.this.stage.showDialog(new PublicProfileDialog(ChatScreen.this.skin, message.id, true) {
                    @Override
                    public void onFriendRequestSendt() {
                        ChatScreen.this.sendFriendRequest(new BaseUserProfile(message.id, message.name, null), null);
                    }
                });
            }
        });
    }

    /**
     * A referral click opens msg.ref whoever sent it, with no own-message or admin check.
     */
    private void UI_onIncomingMessageReferal(final ReferalMessage msg) {
        addMsgItem(new ChatMessageActor(skin, msg) {
            @Override
            public void onClicked(ChatMessage message) {
                ChatScreen.this.game.openUrl(msg.ref);
            }
        });
    }

    private void UI_onIncomingMessage(ChatMessage chatMessage) {
        addMsgItem(new ChatMessageActor(skin, chatMessage) {
            @Override
            public void onClicked(ChatMessage message) {
                if (message.id == userId) return;
                if (message.id == 0 || message.id == 1) {
                    // admin
                    onAdminMessageClicked();
                    return;
                }
                ChatScreen.this.game.hideKeyboard();
                ChatScreen.this.stage.showDialog(new PublicProfileDialog(ChatScreen.this.skin, message.id, true) {
                    @Override
                    public void onFriendRequestSendt() {
                        ChatScreen.this.sendFriendRequest(new BaseUserProfile(message.id, message.name, null), null);
                    }
                });
            }

            // contains is a substring test, so replying to "Al" is skipped when the text already
            // holds "Alex". Otherwise the name goes at the end: "hi" becomes "hiAl, ".
            @Override
            public void onReply(String name) {
                // address the reply to the sender by name
                if (messageField.getText().contains(name)) return;
                messageField.appendText(name + ", ");
            }
        });
    }

    private void addMsgItem(ChatMessageActor actor) {
        // The oldest child is removed only when more than 50 are present, before adding. At 51
        // children one is removed and one is added, so the list stays at 51 at most.
        if (contentTable.getChildren().size > 50) contentTable.removeActor(contentTable.getChildren().first());
        final long userId = actor.getMessage().id;
        final String userName = actor.getMessage().name;
        contentTable.addActor(actor);
        // Each message actor is set to 95% of the screen width after it is added.
        actor.setWidth(SizingHelper.screenWidth * .95f);
    }

    private void reloadMessages(String chatRoom) {
        // Only sends the request; the message list itself is changed by the connector handlers.
        connector.askChatMessages(chatRoom);
    }

    @Override
    public void removeConnectorListeners() {
        // Passing null unregisters each handler set in setConnectorListeners.
        connector.setObjectListener("ChatLanguages", null);
        connector.setGUICommandListener("chat_load", null);
        connector.setGUICommandListener("chat_msg", null);
        connector.askChatMessages(null);
    }

    private void showStickersDialog() {
        // The dialog is built on first use and then reused, so the same instance and its callback
        // serve every later opening.
        if (stickersDialog == null) {
            stickersDialog = new StickersDialog(skin) {
                @Override
                public void onStickerSelected(String stickerId) {
                    Gdx.app.log(LOG, "sticker selected " + stickerId);
                    if (currentSelectedChatRoom == null) {
                        showChatRoomNotSelectedLabel();
                        return;
                    }
                    // Any typed text goes with the sticker. Unlike a text send, the field is
                    // cleared before sending, whatever the result.
                    String msg = messageField.getText().trim();
                    messageField.setText("");
                    String chatRoom = (String) selectBox.getSelected();
                    connector.sendChatMessageWithSticker(msg, stickerId, chatRoom);
                }
            };
        }
        stage.showDialog(stickersDialog);
    }
}
