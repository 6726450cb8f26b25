/*
 * Builds a modal popup that lets the user tick friends to invite, up to a limit, and report the
 * chosen ids. The constructor lays out the title, a scrolling list container and Cancel/Done
 * buttons. setData then fills the list with one row per friend, or, when the list is empty,
 * replaces the content with share icons. Every row click toggles that friend's id in the shared
 * usersInvitedIds set, and Done turns that set into a long[] for onDone. A tap outside the popup's
 * bounds calls onDone(null), so overriding onDone is how callers receive the result.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.lorlemex.gdxug.UnoGame;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.user.UserInvite;

import java.util.ArrayList;
import java.util.HashSet;

public class PlayersInvitePopup extends ModalDialog {

    /**
     * Uses the runtime class's simple name, so an anonymous subclass that overrides onDone logs
     * under its own name.
     */
    private String LOG = getClass().getSimpleName();
    /**
     * Ids currently ticked; row listeners add and remove ids here, and the Done listener reads it,
     * so it is the single source of the selection.
     */
    HashSet<Long> usersInvitedIds = new HashSet<Long>();
    private VerticalGroup friendsTable;
    /**
     * Upper limit on the selection, set by setData; it stays 0 until setData runs, so any ticked
     * friend then counts as over the limit.
     */
    private int countOfInvitations;

    public PlayersInvitePopup(String title, final Skin skin) {
        super(title, skin, "dialog_white_round");

        final Table titleTable = getTitleTable();
        titleTable.clear();
        titleTable.add(new TextView(title, skin, "dialog_caption", SizingHelper.fontSizeBig)).center().pad(SizingHelper.sw1).row();

        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Coordinates are local to the dialog, so a point outside 0..prefWidth by
                // 0..prefHeight is a tap beside the popup; it closes the popup and reports null to
                // mean nothing was chosen, and returning true consumes the event.
                if (x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
                    PlayersInvitePopup.this.hide();
                    onDone(null);
                    return true;
                }
                return false;
            }
        });

        Table contentTable = getContentTable();

        friendsTable = new VerticalGroup();
        ScrollPane scrollPane = new ScrollPane(friendsTable, getSkin());
        // The group itself ignores hits and only its rows receive touches, so taps land on the
        // per-friend row listeners.
        friendsTable.setTouchable(Touchable.childrenOnly);
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);
        contentTable.add(scrollPane).pad(SizingHelper.sw1).growX();

        GdxTextButton doneBtn = new GdxTextButton(I18n.get("done"), getSkin(),
                "buttonSolidBlue", SizingHelper.fontSizeMedium);
        GdxTextButton cancelBtn = new GdxTextButton(I18n.get("cancel"), getSkin(),
                "buttonSolidRed", SizingHelper.fontSizeMedium);

        cancelBtn.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                PlayersInvitePopup.this.hide();
                Gdx.app.log(LOG, "buttonHide");
            }
        });
        doneBtn.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Going over the limit is allowed while ticking, but Done refuses it: with a limit
                // of 3 and 4 ticked, a toast shows the limit and onDone is not called until one is
                // unticked.
                if(usersInvitedIds.size() > countOfInvitations){
                    UnoGame.getInstance().showToast(I18n.get("you_can_invite_only_cnt_users_max")
                            .replace("%s", countOfInvitations+""));
                } else {
                    // Copies the set into a primitive array in HashSet iteration order, which need
                    // not match the order of the friend list.
                    long[] ids = new long[usersInvitedIds.size()];
                    int i = 0;
                    for (long itt : usersInvitedIds)
                        ids[i++] = itt;
                    onDone(ids);
                }
                Gdx.app.log(LOG, "buttonDone " + usersInvitedIds.size());
            }
        });

        Table buttonTable = getButtonTable();
        buttonTable.clear();

        buttonTable.padTop(SizingHelper.sw1);
        // btnWidth is half the popup width minus padding and only sets the button height (30% of
        // it); the actual button width is btnSep.
        float btnWidth = (getPrefWidth() - SizingHelper.sw2)/2;
        float btnHeight =  btnWidth * 0.3f;
        // Each button is 37.5% of the popup width: with a preferred width of 950, both buttons are
        // about 356 wide.
        float btnSep = getPrefWidth()*0.75f/2;
        buttonTable.add(cancelBtn).size(btnSep, btnHeight).left();
        buttonTable.add(doneBtn).size(btnSep, btnHeight).right().row();


    }

    private ArrayList<UserInvite> transform(ArrayList<BaseUserProfile> in) {
        ArrayList<UserInvite> out = new ArrayList<>();
        for(BaseUserProfile o: in){
            out.add(new UserInvite(o, false));
        }
        return out;
    }
    private ArrayList<UserInvite> transform(ArrayList<BaseUserProfile> in, long[] invitedIds) {
        ArrayList<UserInvite> out = new ArrayList<>();
        for(BaseUserProfile o: in){
            out.add(new UserInvite(o, contains(invitedIds, o.id)));
        }
        return out;
    }

    private boolean contains(long[] all, long one) {
        for (long l:all){
            if(l == one) return true;
        }
        return false;
        }

    /**
     * Must be called after construction and before the popup is shown, because it sets the limit
     * and creates every row; it adds rows and ids without clearing earlier ones.
     */
    public void setData(Stage stage, final long[] invitedIds, final int countOfInvitations, final ArrayList<BaseUserProfile> listFriends, ArrayList<BaseUserProfile> invited) {
        final Skin skin = getSkin();
        this.countOfInvitations = countOfInvitations;
        Gdx.app.log(LOG, "show friends " + listFriends.size());
        friendsTable.left();
        final float height = SizingHelper.iconSizeSmallest;
        if (listFriends.size() > 0) {
             for (final BaseUserProfile friend : listFriends) {
                Table table = new Table(skin);
                final ImageButton button = new ImageButton(skin, "add_remove");
                // Disabled so the button does not toggle itself on a tap, leaving the row's
                // listener as the only thing that changes its checked state.
                button.setDisabled(true);

                table.add(button).size(height).padRight(SizingHelper.sw2);
                // scaling
                float nameSize;
                // Names over 20 characters shrink the font in proportion to their length, so a
                // 40-character name gets roughly half the medium size.
                int nameLength = friend.name.length();
                if (nameLength > 20)
                    nameSize = SizingHelper.fontSizeMedium / nameLength * 20;
                else
                    nameSize = SizingHelper.fontSizeMedium;

                TextView playerName = new TextView(friend.name, skin, "strong-black", nameSize);
                playerName.setWrap(true);

                Image image = new Image();
                table.add(image).size(SizingHelper.iconSizeBig).padRight(SizingHelper.sw2);
                table.add(playerName).growX().align(Align.center | Align.left).row();
                ImageLoader.display(friend.avatar, image);

                table.pad(SizingHelper.sw1);
                final ButtonClickListener listenerCB =  new ButtonClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // The button's checked state and the set are kept in step: ticking adds
                        // the id and checks the button, and unticking does the reverse.
                        if (!button.isChecked()) {
                            usersInvitedIds.add(friend.id);
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                            usersInvitedIds.remove(friend.id);
                        }
                        // Re-checked after every toggle, so the toast repeats on each click while
                        // the selection stays over the limit.
                        if (usersInvitedIds.size() > countOfInvitations) {
                            UnoGame.getInstance().showToast(I18n.get("you_can_invite_only_cnt_users_max")
                                    .replace("%s", countOfInvitations + ""));
                        }
                        Gdx.app.log(LOG, "selection " + usersInvitedIds.size());
                    }
                };
                // Pre-ticks friends whose ids appear in invitedIds and seeds the set with them;
                // ids not matching any listed friend are never added.
                if(invitedIds!=null) {
                    for (long invitedId : invitedIds) {
                        if (invitedId == friend.id) {
                            button.setChecked(true);
                            usersInvitedIds.add(invitedId);
                            break;
                        }
                    }
                }
                table.addListener(listenerCB);
                friendsTable.addActor(table);
            }
        } else {
            // no friends: show links to share the game
            Table tableB = getContentTable();
            // The whole content table is cleared, which removes the scroll pane with the friend
            // list, before the empty-state label and share prompt are added.
            tableB.clear();
            tableB.add(new TextView(I18n.get("listview_empty_label"), getSkin(), "screen_caption", Align.center)).row();
            tableB.add(new TextView(I18n.get("share_link_with_friends"), getSkin(), "default-gray",
                    Align.center, SizingHelper.fontSizeSmall)).growY().bottom().row();
            // Six share icons in a 2-by-3 grid, each calling the matching share method on the
            // MiraTorGame singleton.
            Table socialsTable = new Table(getSkin());
            Image facebook = new Image(skin, "icon_facebook");
            Image whatsapp = new Image(skin, "icon_whatsapp");
            Image telegram = new Image(skin, "icon_telegram");
            Image viber = new Image(skin, "icon_viber");
            Image vk = new Image(skin, "icon_vkontakte");
            Image twitter = new Image(skin, "icon_twitter");
            final MiraTorGame game = MiraTorGame.getInstance();
            twitter.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    game.shareTwitter();
                }
            });
            facebook.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    game.shareFacebook();
                }
            });
            whatsapp.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    game.shareWhatsapp();
                }
            });
            telegram.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    game.shareTelegram();
                }
            });
            viber.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    game.shareViber();
                }
            });
            vk.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    game.shareVk();
                }
            });
            float iconSize = SizingHelper.iconSizeBig;
            float pad = SizingHelper.sw1;
            socialsTable.add(facebook).size(iconSize).pad(pad);
            socialsTable.add(whatsapp).size(iconSize).pad(pad);
            socialsTable.add(telegram).size(iconSize).pad(pad).row();
            socialsTable.add(viber).size(iconSize).pad(pad);
            socialsTable.add(vk).size(iconSize).pad(pad);
            socialsTable.add(twitter).size(iconSize).pad(pad).row();
            // The fade-out of zero duration hides the icons at once, then they wait one second and
            // fade in over 0.7 seconds.
            socialsTable.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.delay(1f),
                    Actions.fadeIn(0.7f)));
            tableB.add(socialsTable).bottom().growY().center().row();


        }

    }

    @Override
    public float getPrefWidth() {
        // These sizes also drive the outside-tap test and the button sizing in the constructor.
        return SizingHelper.screenWidth * .95f;
    }

    @Override
    public float getPrefHeight() {
        return SizingHelper.screenHeight * .7f;
    }

    /**
     * The default only hides the popup; callers override it to receive the ticked ids, or null
     * after an outside tap.
     */
    public void onDone( long[] ids) {
        hide();
    }
}
