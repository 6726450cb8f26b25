/*
 * Shows a one-to-one chat with another user: a header with a back icon and the other user's name,
 * a scrolling message list, and a footer with a text area and a send button. On show it asks the
 * connector for the private dialog, and the success callback stores it and calls drawMessages to
 * fill the list or show the empty label. Messages the user sends and incoming events for the same
 * conversation are appended through addMsgItem, which limits the list length and hides the empty
 * label. privateDialog is the shared state here: sending and event handling for this conversation
 * wait until it is set. Layout size changes reset the viewport height and scroll back to the
 * newest message.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.ChatMessageActor;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.ConversationMessage;
import com.mirator.gdx_core.util.beans.ConversationMessageEvent;
import com.mirator.gdx_core.util.beans.PrivateDialog;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.user.UserRelation;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrivateDialogScreen extends BaseHelperScreen {

    /**
     * Holds one ChatMessageActor per message, oldest first; bottom alignment keeps a short list
     * just above the footer.
     */
    VerticalGroup contentTable;
    TextArea messageField;
    TextView emptyListLabel;
    private ScrollPane scrollPane;
    /**
     * Stays null until the server callback stores the dialog; the send button and onPrivateMessage
     * do nothing for this conversation until then.
     */
    private PrivateDialog privateDialog = null;
    /**
     * The other participant: its id is requested, and its name appears in the header and on
     * incoming messages.
     */
    BaseUserProfile another = null;

    /**
     * Current user's id, compared with message.uid in drawMessages to decide which messages lose
     * the sender name.
     */
    protected long userId;
    public PrivateDialogScreen(UserRelation another) {
        this.another= another;
    }

    /**
     * Shows a progress overlay, then asks the connector for the dialog with the given user; both
     * callbacks close that overlay.
     */
    private void askPrivateDialogFromServerWithUser(long uid) {
        Gdx.app.debug(LOG,"askPrivateDialogFromServerWithUser "+uid);
        showOverlayWithProgress(I18n.get("please_wait"));
        connector.createPrivateDialogWith(uid, new UIObjectErrCallback<String, PrivateDialog>() {
            @Override
            public boolean onError(String err){
                Gdx.app.error(LOG,"createPrivateDialogWith error "+err);
                // On failure privateDialog stays null, so the send button keeps ignoring taps on
                // this screen.
                stage.closeCurrentDialogIfActive();
                showNotification(I18n.get("error_loading_conv"), 2.5f);
                return false;
            }

            @Override
            public boolean onSuccess(PrivateDialog dialog) {
                // Assigned on the UI thread, after show() has drawn the empty list, so the loaded
                // dialog is drawn once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        privateDialog=dialog;
                        hideNotification();
                        stage.closeCurrentDialogIfActive();
                        drawMessages();
                    }
                });
                return false;
            }
        });
    }

    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                if (!closeCurrentDialogIfActive()) {
                    if(PrivateDialogScreen.this.game!=null){
                        PrivateDialogScreen.this.game.hideKeyboard();
                    }
                    moveToScene(new FriendsScreen());
                }
            }
        };
        return stage;
    }

    @Override
    public void show() {
        super.show();

        // The request starts before the views exist. The drawMessages call below finds
        // privateDialog still null and shows the empty label; the success callback draws the
        // messages later.
        askPrivateDialogFromServerWithUser(another.id);
        // Must be set before drawMessages draws any loaded dialog, since it decides which messages
        // are the user's own.
        userId=connector.getUserProfile().id;
        // getWidth() is an int, so the division floors: width 1080 gives unit 10, padding_wide 20
        // and padding_very_wide 50.
        float unit = Gdx.graphics.getWidth() / 100;
        final float padding_wide = unit * 2;
        float padding_very_wide =  unit * 5;

        Table headerContent = new Table(skin);
        Image back = new Image(skin,"icon_back");
        back.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.hideKeyboard();
                stage.moveToScene(new FriendsScreen());
            }
        });
        // Icon size minus both paddings, so the padded cell is exactly iconSizeSmall wide.
        headerContent.add(back).size(SizingHelper.iconSizeSmall-padding_wide*2).pad(padding_wide).left();

        Label name = new Label(another.name, skin, "screen_caption");
        name.setFontScale(1f);
        name.setAlignment(Align.center);
        name.setColor(Color.DARK_GRAY);
        headerContent.add(name).growX().pad(1f / 3f).row();

        //add header first
        headerContent.background("white");
        layout.add(headerContent).width(width).padBottom(1f).growX().row();

        contentTable = new VerticalGroup();
        contentTable.align(Align.bottom);
        // Screen width minus padding on both sides, e.g. 1080 - 40 = 1040.
        contentTable.setWidth(width - padding_wide * 2);
        contentTable.setRound(false);
        contentTable.space(SizingHelper.sw1);
        scrollPane = new ScrollPane(contentTable, skin);
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);
        scrollPane.setScrollingDisabled(true,false);

        layout.add(scrollPane).width(width - padding_wide * 2)
                .padBottom(padding_very_wide).growX().growY().row();

        emptyListLabel = new TextView(I18n.get("messages_empty"), skin, "default",
                SizingHelper.fontSizeMedium);
        emptyListLabel.setAlignment(Align.center);
        // Centred on the screen and added straight to the stage, so it floats over the list
        // instead of taking a layout row.
        emptyListLabel.setPosition((width - emptyListLabel.getWidth()) / 2f,
                (height - emptyListLabel.getHeight()) / 2f);

        // Needs emptyListLabel, contentTable and scrollPane, so it has to come after all three are
        // built.
        drawMessages();

        stage.addActor(emptyListLabel);

        Table layoutFooter = new Table(skin);
        //footer with the input field and the send button
        layoutFooter.background("white");
        messageField = new TextArea("", skin, "chatTextArea");
        messageField.clearSelection();
        messageField.setFocusTraversal(false);
        messageField.getStyle().font.getData().setScale(SizingHelper.fontSizeSmall);

        String hint = I18n.get("type_here");
        messageField.setMessageText(hint);
        // Used for the footer height and passed to listenToLayoutSizeChanges.
        float EDITOR_HEIGHT = SizingHelper.iconSizeSmall * 1.7f;
        layoutFooter.add(messageField).pad(EDITOR_HEIGHT/100f).height(EDITOR_HEIGHT*0.98f).grow();

        ImageButton send = new ImageButton(skin, "chatSendButton");
        layoutFooter.add(send).right().size(SizingHelper.iconSizeSmall).pad(SizingHelper.sw1).row();
        layout.add(layoutFooter).height(EDITOR_HEIGHT).bottom().growX();

        send.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Whitespace-only text is ignored, and so is any text before the dialog has
                // loaded.
                String msg = messageField.getText().trim();
                if (msg.length() > 0 && privateDialog!=null) {
                    // Longer text is cut, e.g. a 300-character message is sent and shown as its
                    // first 255 characters.
                    if (msg.length() > 255) {
                        msg = msg.substring(0, 255);
                    }
                    // On success the field is cleared and the message is echoed locally with the
                    // user's own name and the current time; on failure the text stays in the field
                    // and only a reconnect is started, so the user has to tap send again.
                    if(connector.sendPrivateDialogMessage(msg, privateDialog.id)){
                        messageField.setText("");
                        ChatMessageActor item = new ChatMessageActor(skin, userId,
                                BeanStoreManager.getUserProfile().name, msg, formatDateNow());
                        addMsgItem(item);
                        // Lays out first so the pane knows the new content height before scrolling
                        // to the bottom.
                        scrollPane.layout();
                        scrollPane.scrollTo(0, 0, 0, 0);
                    }else{
                        connector.connect();
                    }

                }
            }
        });

        listenToLayoutSizeChanges(EDITOR_HEIGHT);

    }

    @Override
    public void setConnectorListeners() {
        //do nothing here
    }

    @Override
    public void removeConnectorListeners() {
        //do nothing here
    }

    @Override
    public void dispose() {
        // Removes the layout listener before the base class disposes the screen.
        removeLayoutChangeListener();
        super.dispose();
    }

    /**
     * Add messages into view only once. Any new message received will be inserted by #onPrivateMessage event
     */
    private void drawMessages() {
        if (privateDialog != null && privateDialog.messages.size() > 0) {
            emptyListLabel.setVisible(false);
            String from;
            for (ConversationMessage message : privateDialog.messages) {
                ChatMessageActor item;
                // A null sender name marks the user's own messages; everyone else is labelled with
                // the other user's name.
                from = message.uid == userId?null: another.name;
                // Loaded history messages get no timestamp.
                item = new ChatMessageActor(skin, message.uid, from,
                        message.content, null);
                addMsgItem(item);
            }
            scrollPane.layout();
            scrollPane.scrollTo(0, 0, 0, 0);
        } else {
            // Reached both while the dialog is still loading and when it has no messages.
            emptyListLabel.setVisible(true);
        }
    }

    private String formatDateNow() {
        // Formats in the default locale, unlike the fixed pattern used for incoming messages.
        return new Date().toLocaleString();
    }

    private void addMsgItem(ChatMessageActor msg) {
        emptyListLabel.setVisible(false);
        // keep at most about 50 messages, dropping the oldest one
        if (contentTable.getChildren().size > 50) {
            // The check runs before the add, so with 51 children the oldest is removed and the new
            // one is added, leaving 51.
            contentTable.removeActor(contentTable.getChildren().first());
        }
        contentTable.addActor(msg);
        // Every item is stretched to 95% of the screen width after it joins the group.
        msg.setWidth(SizingHelper.screenWidth * .95f);
    }

    @Override
    protected void onLayoutSizeChangedCallback(float width, float height) {
        //keep the latest messages in view after the resize
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                scrollPane.scrollTo(0, 0, 0, 0);
            }
        }, 0.07f);
        Gdx.app.debug(LOG, "onLayoutSizeChangedCallback " + width + " x " + height);
        // Matches the stage's world height to the new layout height.
        stage.getViewport().setWorldHeight(height);
    }



    @Override
    protected void onPrivateMessage(final ConversationMessageEvent event) {
        // Only events for this dialog are drawn here; all others, including every event before the
        // dialog loads, go to the base class.
        if(privateDialog!=null && event.convId==privateDialog.id){
            final ConversationMessage message= event.data;
            // Labels every matching event with the other user's name; dt is taken as seconds and
            // multiplied by 1000L in long arithmetic, e.g. dt 1 becomes 1000 ms.
            ChatMessageActor item = new ChatMessageActor(skin,message.uid,
                    another.name, message.content, new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(message.dt * 1000L)));
            addMsgItem(item);
            scrollPane.scrollTo(0, 0, 0, 0);
        }else{
            super.onPrivateMessage(event);
        }

    }

}
