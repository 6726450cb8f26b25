/*
 * Shows another player's public profile in a modal dialog and lets the viewer act on that player.
 * The constructor lays out empty widgets through initContent. For any uid other than the signed-in
 * user's, it also adds a friend-request button plus either an invite button or an equal-sized
 * blank cell. show registers a "user_profile" command listener on the shared GameConnector and
 * then asks for the profile; the reply goes to setupProfile, which fills the widgets and adjusts
 * the friend button from the stored relation. hide removes that listener again, so showing and
 * hiding belong together.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.lorlemex.gdxug.UnoGame;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.lorlemex.gdxug.net.http.UserRelations;
import com.mirator.gdx_core.Const;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.UiTools;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.net.websocket.JsonCommandListener;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.game.GameOptions;
import com.mirator.gdx_core.util.beans.internal.UserSettings;
import com.mirator.gdx_core.util.beans.user.UserProfilePublic;
import com.mirator.gdx_core.util.beans.user.UserRelation;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class PublicProfileDialog extends ModalDialog {

    private TextView nameTextView;
    Image avatarImage;
    private TextView gamesAllTextView;
    private TextView gamesProfitTextView;

    private Table achievementsTable;
    private Cell achievementsCell;
    private TextView achievementsLabel;
    private TextView coinsTextView;
    /**
     * Id of the profile owner; compared with the signed-in user's id to decide which action icons
     * and buttons exist, and sent with the profile request, the complaint and the removal.
     */
    private long uid;
    /**
     * Created only when uid differs from the signed-in user's id; setupProfile may relabel it,
     * hide it or strip its listeners depending on the friend relation.
     */
    private GdxTextButton  toFriends;
    /**
     * Shared size of the button-row cells, set in the constructor from the preferred width.
     */
    float buttonWidth;
    float buttonHeight;
    public PublicProfileDialog(Skin skin, long uid, boolean showInvite) {
        super(null, skin, "dialog_white_round");

        this.uid = uid;

        initContent(skin);

        // Viewing one's own profile leaves the button row empty, since befriending or inviting
        // oneself has no meaning.
        if (uid != GameConnector.getDefault().getUserProfile().id) {
            toFriends = new GdxTextButton(I18n.get("popup_profile_send_friend_request"), skin,"buttonSolidBlue", SizingHelper.fontSizeMedium);
            toFriends.addListener(new ButtonClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.app.log(PublicProfileDialog.this.LOG, "button Friend Request");

                    // If the dialog is no longer on a stage the click does nothing, and the
                    // onFriendRequestSendt hook is not called either.
                    OwnStage stage = getStage();
                    if (stage != null) {
                        stage.closeCurrentDialogIfActive();
                        // Nothing is sent from here; onFriendRequestSendt is an empty hook that an
                        // overriding subclass fills in.
                        onFriendRequestSendt();
                    }
                }
            });
            // Example: a screen 1000 wide gives a preferred width of 850, so with sw2 at 10 the
            // width is 425 * 0.85 - 10 = 351.25 and the height 0.45 of that, about 158.
            buttonWidth = getPrefWidth() / 2 * .85f - SizingHelper.sw2;
            buttonHeight = buttonWidth * .45f;
            getButtonTable().add(toFriends)
                    .size(buttonWidth, buttonHeight)

                    .padRight(SizingHelper.sw2);

            if (showInvite) {
                GdxTextButton inviteButton = new GdxTextButton(I18n.get("public_profile_dialog_invite"), skin, "buttonSolidGreen", SizingHelper.fontSizeMedium);
                inviteButton.addListener(new ButtonClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        onInvitation(uid);
                    }
                });

                // The invite button runs the blinking action from UiTools for as long as it is
                // shown.
                inviteButton.addAction(UiTools.blinkingAnimation());
                getButtonTable().add(inviteButton)
                        .size(buttonWidth, buttonHeight)
                        .row();
            } else {

                // A blank cell of the same size keeps the friend button in the same place whether
                // or not the invite button is present.
                getButtonTable().add()
                        .size(buttonWidth, buttonHeight)

                        .row();
            }


        }

    }


    /**
     * Builds the title row, then the name, the avatar with coin and game stats, and a scrollable
     * achievements area; all texts start empty until setupProfile fills them.
     */
    private void initContent(Skin skin) {

        Table titleTable = getTitleTable();
        // The dialog was created with a null title, and clearing the table removes its default
        // title content before the icons are added.
        titleTable.clear();

        defaults().expand(false, false);

        Image closeImage = new Image(skin.getDrawable("button_close"));
        closeImage.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // A failure while closing, such as getStage returning null after the dialog is
                // gone, is printed rather than thrown.
                try {
                    getStage().closeCurrentDialogIfActive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.addListener(new InputListener() {
                             @Override
                             public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                 // Coordinates are local to the dialog, so anything outside
                                 // 0..width and 0..height is a tap beside it and closes it; false
                                 // is returned in both branches, so the touch is never claimed.
                                 if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                                     getStage().closeCurrentDialogIfActive();
                                     return false;
                                 }

                                 return false;
                             }
                         }

        );

        // One thirtieth of the preferred width, e.g. 850 / 30 ≈ 28.3 above the title row.
        float titlePad = getPrefWidth() / 30;

        long id = GameConnector.getDefault().getUserProfile().id;
        if (uid != id) {
            Image complaintImage = new Image(skin.getDrawable("button_complaint"));
            complaintImage.addListener(new ButtonClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.app.log(PublicProfileDialog.this.LOG, "button Complain Request");
                    onComplaint(PublicProfileDialog.this.uid);
                }
            });


            titleTable.add(complaintImage).size(SizingHelper.iconSizeSmall);

            // The remove icon appears only when UserRelations holds a relation with this user,
            // whether confirmed or pending.
            if (UserRelations.getById(uid) != null) {
                Image removeImage = new Image(skin.getDrawable("button_remove"));
                removeImage.addListener(new ButtonClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        Gdx.app.log(PublicProfileDialog.this.LOG, "button delete friend Request");
                        // The removal request goes out before the dialog closes, so its callback
                        // can arrive after the dialog is gone.
                        removeFriendshipRequest();
                        getStage().closeCurrentDialogIfActive();
                    }
                });

                titleTable.add(removeImage).padLeft(SizingHelper.sw2).size(SizingHelper.iconSizeSmall * .8f);
            }
        }

        // This growing empty cell pushes the close icon to the right edge, with any complaint and
        // remove icons on the left.
        titleTable.add().growX();
        titleTable.add(closeImage).size(SizingHelper.iconSizeSmallest).row();

        titleTable.padTop(titlePad);
        Table contentTable = getContentTable();
        contentTable.setSkin(skin);
        contentTable.background("link_gray");
        contentTable.padTop(SizingHelper.sw1);

        contentTable.defaults().expand(false, false);

        nameTextView = new TextView("", skin, "default-gray-link", Align.center, SizingHelper.fontSizeBig);
        nameTextView.setWrap(true);
        contentTable.add(nameTextView).row();

        Table infoTable = new Table(skin);

        // The avatar is a square one third of the dialog's preferred width; the stats column takes
        // the remaining width.
        float avatarWidth = getPrefWidth() / 3;
        avatarImage = new Image();
        infoTable.add(avatarImage).size(avatarWidth).left();
        Table statsTable = new Table(skin);
        // Half an icon size, used as the gap between each stat icon and its text and as the left
        // padding of the stats column.
        float iconPad = SizingHelper.iconSizeSmallest / 2;
        statsTable.add(new Image(skin.getDrawable("icon_coin"))).size(SizingHelper.iconSizeSmallest);
        coinsTextView = new TextView("", skin, "default-gray", SizingHelper.fontSizeSmall);
        statsTable.add(coinsTextView).left().growX().padLeft(iconPad).row();

        statsTable.add(new Image(skin.getDrawable("icon_cup_silver"))).size(SizingHelper.iconSizeSmallest);
        gamesAllTextView = new TextView("", skin, "default-gray", SizingHelper.fontSizeSmall);
        statsTable.add(gamesAllTextView).left().growX().padLeft(iconPad).row();

        statsTable.add(new Image(skin.getDrawable("icon_cup_gold"))).size(SizingHelper.iconSizeSmallest);
        gamesProfitTextView = new TextView("", skin, "default-gray", SizingHelper.fontSizeSmall);
        statsTable.add(gamesProfitTextView).left().growX().padLeft(iconPad).row();

        statsTable.padLeft(iconPad);

        infoTable.add(statsTable).growX().row();
        achievementsTable = new Table(skin);
        ScrollPane achievementsScroll = new ScrollPane(achievementsTable, skin);
        achievementsScroll.setupFadeScrollBars(0.1f, 0.1f);
        achievementsScroll.setFadeScrollBars(true);

        contentTable.add(infoTable).growX().row();

        achievementsLabel = new TextView(I18n.get("achievements"), skin, "default-gray", SizingHelper.fontSizeSmall);
        contentTable.add(achievementsLabel).padTop(SizingHelper.sw1).row();
        // The cell is kept in a field; its fixed height fits three rows of small achievement
        // icons, and more rows scroll.
        achievementsCell = contentTable.add(achievementsScroll).growX().height(SizingHelper.iconSizeSmall * 3);
        achievementsCell.row();


    }

    /**
     * Asks the server through UserRelations to drop the relation with uid; on success it calls the
     * onFriendshipCancelled hook, and on error it only logs the error code.
     */
    private void removeFriendshipRequest() {
        Gdx.app.log(LOG, "removing friend " + uid);
        UserRelations.remove(uid, new HttpBaseCommand.HttpAsyncResponse<ArrayList>() {
            @Override
            public void processFinish(ArrayList output) {

                onFriendshipCancelled();
            }

            @Override
            public void processError(int errorCode) {
                Gdx.app.log(PublicProfileDialog.this.LOG, "error " + errorCode);
            }
        });

    }

    /**
     * Sends a complaint about uid with the fixed value 1 as its second argument and confirms it
     * with a toast without waiting for any reply.
     */
    public void onComplaint(long uid) {
        GameConnector.getDefault().sendComplaint(uid, 1);
        getStage().getGame().showToast(I18n.get("complain_sendt"));
    }

    /**
     * Opens a GameInviteDialog on the same stage; when its settings are confirmed, a game is
     * created with the bet code chosen by settings.bet from Const.betCodes and uid as the only
     * invited player.
     */
    public void onInvitation(long uid) {

        new GameInviteDialog(getSkin()) {
            @Override
            public void onGameCreate(UserSettings settings) {
                boolean send = GameConnector.getDefault().sendGameCreate(
                        new GameOptions(settings, Const.betCodes[settings.bet], new long[]{uid}));
                // The current dialog closes only when sendGameCreate returns true; on false it
                // stays open so the user can try again.
                if (send) {
                    getStage().closeCurrentDialogIfActive();
                }
            }
        }.show(getStage());

    }

    /**
     * Empty hook, called after the friend-request button has closed the dialog.
     */
    public void onFriendRequestSendt() {

    }
    /**
     * Empty hook, called once the server confirms the relation was removed.
     */
    public void onFriendshipCancelled(){

    }

    /**
     * Fills the widgets from one profile reply; it runs on each "user_profile" command received
     * while the dialog is shown.
     */
    private void setupProfile(UserProfilePublic upp) {
        Gdx.app.log(LOG, "setup " + upp.toString());
        nameTextView.setText(upp.name);

        ImageLoader.display(upp.avatar, avatarImage);


        // The numeric fields are turned into text by string concatenation.
        coinsTextView.setText("" + upp.currency1);
        gamesProfitTextView.setText("" + upp.games_profit);
        gamesAllTextView.setText("" + upp.games_all);

        // Old icons are removed first, so a repeated reply does not duplicate them.
        achievementsTable.clear();

        int size = upp.achievements.size();
        // The count is appended to the label's current text, e.g. a space and 7 after the
        // translated heading.
        achievementsLabel.setText(achievementsLabel.getText() + " " + size);
        if (size > 0) {
            int count = 1;
            for (Integer integer : upp.achievements) {
                // The icon comes from the game's achievements skin under the drawable name UiTools
                // derives from the id; the cast requires the running game to be an UnoGame.
                Image achieveImage = new Image(((UnoGame) MiraTorGame.getInstance()).achievementsSkin.getDrawable(UiTools.achievementId2Texture(integer)));
                achieveImage.addListener(new ButtonClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Tapping an icon shows the achievement's label as a toast.
                        getStage().getGame().showToast(UiTools.achievementId2Label(integer));

                    }
                });
                achievementsTable.add(achieveImage).size(SizingHelper.iconSizeSmall);
                // count starts at 1, so a row ends after every fifth icon: 7 achievements give a
                // row of 5 and a row of 2.
                if (count % 5 == 0) achievementsTable.row();
                count++;
            }
        }


        // With no stored relation the button keeps its send-request label and listener.
        UserRelation byId = UserRelations.getById(upp.id);
        if (byId != null) {
            // A confirmed friendship relabels the button and removes its listeners, so tapping it
            // does nothing.
            if (byId.state) {
                toFriends.setText(I18n.get("popup_profile_friends_already"));
                toFriends.clearListeners();
            } else {
                // For a pending request this user started, the button is hidden; for one started
                // by the other side it offers confirmation and keeps its click handler.
                if (byId.initiator == BeanStoreManager.getAuthId()) {
                    toFriends.setVisible(false);
                } else {
                    toFriends.setText(I18n.get("popup_profile_confirm_friendship"));
                }
            }
        }
    }


    @Override
    public Dialog show(Stage stage) {


        GameConnector connector = GameConnector.getDefault();
        // The listener is registered before the request is sent, so the reply has somewhere to go.
        connector.setGUICommandListener("user_profile", new JsonCommandListener() {
            @Override
            public void onCommand(JSONObject json) {
                // The reply's "data" object is parsed into a UserProfilePublic before the widgets
                // are updated.
                JSONObject data = (JSONObject) json.get("data");
                UserProfilePublic upp = new UserProfilePublic(data);
                setupProfile(upp);


            }
        });
        connector.askPublicUserProfile(uid);

        return super.show(stage);

    }

    @Override
    public void hide() {
        super.hide();
        // Clearing the listener after hiding keeps later "user_profile" replies from updating a
        // dialog that is no longer shown.
        GameConnector.getDefault().setGUICommandListener("user_profile", null);
    }


    /**
     * 85% of the screen width; the constructor derives the avatar, padding and button sizes from
     * it.
     */
    @Override
    public float getPrefWidth() {

        return SizingHelper.screenWidth * .85f;
    }
}
