/*
 * Builds a screen that lists the user's friend relations, with a search box for finding other
 * users, and both lists share one scrollable table. The relations list is fetched through
 * UserRelations.list and is rebuilt from scratch on each load. User search works in pages: the
 * query and the id of the last user shown are kept so the "load next" button can ask for the
 * following page and append it. Every network callback hands its work to runOnUiThread before it
 * touches actors. A floating spinner and an empty-list label, both added straight to the stage,
 * are shown and hidden as loads start and finish.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.lorlemex.gdxug.net.http.UserRelations;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.UiTools;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.SearchView;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.UserProfileEntry;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.dialog.PublicProfileDialog;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.user.UserRelation;
import com.mirator.gdx_core.util.handler.UIObjectCallback;

import java.util.ArrayList;


/**
 * Both user rows and profile dialogs are built on the fly, so every list reload throws away the
 * previous rows and their listeners.
 */
public class FriendsScreen extends BaseHelperScreen {

    /**
     * Centered over the list and shown only when the last relations load or first search page came
     * back empty.
     */
    private TextView emptyListLabel;
    /**
     * The current user's own id, which showRelationStatus needs to word each relation's status
     * from this user's side.
     */
    private long userId;
    /**
     * Spins for as long as a refresh request is running, and its actions are cleared when the
     * request ends.
     */
    private Actor buttonRefresh;

    @Override
    protected OwnStage initStage() {

        stage = new OwnStage(new ScreenViewport(), game
        ) {
            @Override
            public void onBackPressed() {
                // The back key first closes any open dialog, and only when none was open does it
                // leave for the start screen.
                if (!closeCurrentDialogIfActive())
                    moveToScene(new StartScreen());
            }
        };
        return stage;
    }

    @Override
    public void show() {
        super.show();

        userId = connector.getUserProfile().id;

        // Integer division, so a 1080-pixel-wide screen gives sw1 = 10, padding = 20 and
        // bigPadding = 50, while a 1079-pixel one also gives 10.
        int sw1 = Gdx.graphics.getWidth() / 100;
        float padding = sw1 * 2f;
        float bigPadding = sw1 * 5f;

        buttonRefresh = new Image(skin.getDrawable("icon_refresh"));
        buttonRefresh.setSize(SizingHelper.iconSizeSmallest, SizingHelper.iconSizeSmallest);
        buttonRefresh.setOrigin(Align.center);
        buttonRefresh.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                reloadFriendsList();
            }
        });

        Table header = new Table(skin);
        Label caption = new Label(I18n.get("friends"), skin, "screen_caption");
        caption.setFontScale(1f);
        caption.setAlignment(Align.center);
        caption.setColor(Color.DARK_GRAY);
        header.add(caption).growX().pad(1f / 3f);
        header.background("white");


        // With the cell's padding added above and below, the icon plus its padding take up exactly
        // iconSizeSmall of header height. This size replaces the one set when the image was
        // created.
        float refreshSize = SizingHelper.iconSizeSmall - 2 * padding;
        buttonRefresh.setSize(refreshSize, refreshSize);
        buttonRefresh.setOrigin(Align.center);
        header.add(buttonRefresh).right().pad(padding).padRight(padding * 1.5f).size(refreshSize).row();

        header.setTransform(true);

        layout.add(header).width(width).padBottom(1).growX().row();


        // The spinner is added to the stage rather than the layout, so it floats centered over the
        // list. Each two-second cycle turns it 120° and then 150°, which gives an uneven spin.
        final float rSize = SizingHelper.iconSizeBiggest;
        progressView = new Image(skin, "progress_round");
        progressView.setOrigin(Align.center);
        progressView.setSize(rSize, rSize);
        progressView.setPosition(width / 2, height / 2, Align.center);
        stage.addActor(progressView);
        progressView.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.rotateBy(120, 1),
                                Actions.rotateBy(150, 1)
                        )
                )
        );


        loadNextSearchResultsButton = new GdxTextButton(I18n.get("load_next"), skin, "buttonSolidGreen");
        loadNextSearchResultsButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                progressView.setVisible(true);
                // Removing an actor from a Table leaves its empty cell behind, so the cell's
                // height and padding are zeroed first and the cell takes no room.
                searchResults.getCell(loadNextSearchResultsButton).height(0).pad(0);
                loadNextSearchResultsButton.remove();
                // Reuses the saved query and the last shown user id so the server returns the next
                // page. The results are appended without clearing the table, unlike the first
                // search.
                connector.performUsersSearch(lastSearchQuery, lastSearchedUserId, new UIObjectCallback<ArrayList<BaseUserProfile>>() {
                    @Override
                    public boolean handleMessage(final ArrayList<BaseUserProfile> msg) {
                        Gdx.app.log(LOG, "continueUsersSearch " + msg.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showSearchResults(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return false;
                    }
                });
            }
        });
        loadNextSearchResultsButton.addAction(UiTools.blinkingAnimation());

        SearchView searchView = new SearchView(skin, "icon_search", "icon_search_clear") {
            @Override
            public void onInputCompleted(String text) {
                super.onInputCompleted(text);
                // An empty submission runs no search, but it still moves the focus below.
                if (text.length() > 0) {
                    // Resetting the cursor to 0 asks for the first page of a new query.
                    lastSearchedUserId = 0;
                    lastSearchQuery = text;
                    connector.performUsersSearch(text, lastSearchedUserId, new UIObjectCallback<ArrayList<BaseUserProfile>>() {
                        @Override
                        public boolean handleMessage(final ArrayList<BaseUserProfile> msg) {
                            Gdx.app.log(LOG, "performUsersSearch " + msg.size());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressView.setVisible(false);
                                    // Only the first page decides the empty label; later pages
                                    // leave it as it is.
                                    emptyListLabel.setVisible(msg.size() == 0);
                                    searchResults.clear();
                                    try {
                                        showSearchResults(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return false;
                        }
                    });
                }
                // Moves keyboard focus off the search field and onto the layout.
                stage.setKeyboardFocus(layout);
            }

            @Override
            public void onSearchClear() {
                super.onSearchClear();
                stage.setKeyboardFocus(layout);
                // Clearing the search swaps the table's contents back to the relations list.
                showCachedUserRelationsList();
            }
        };

        layout.add(searchView).width(width).height(SizingHelper.iconSizeSmall).growX().row();
        emptyListLabel = new TextView(I18n.get("listview_empty_label"), skin, "default", SizingHelper.fontSizeMedium);
        // Placed in the middle of the stage. It stays visible until a load result hides it.
        emptyListLabel.setPosition((width - emptyListLabel.getWidth()) / 2, (height - emptyListLabel.getHeight()) / 2);
        stage.addActor(emptyListLabel);

        // Holds either relation rows or search results at any one time, and each loader clears or
        // appends to it.
        searchResults = new Table(skin);


        ScrollPane scrollPane = new ScrollPane(searchResults, skin);
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);
        layout.add(scrollPane)
                .width(width - 2 * padding)
                .padBottom(bigPadding)
                .padTop(SizingHelper.sw2)
                .growX()
                .growY()
                .row();
        // Has to run after emptyListLabel and searchResults exist, because the result handler
        // writes to both.
        showCachedUserRelationsList();

        TextView infoTop = new TextView(I18n.get("text_rules"), skin, "strong-white", SizingHelper.fontSizeSmall);
        infoTop.setWrap(true);

        FastAccessPanel fastAccessPanel = new FastAccessPanel(skin, null);
        layout.add(fastAccessPanel);
    }


    @Override
    public void setConnectorListeners() {
    }

    @Override
    public void removeConnectorListeners() {
    }

    /**
     * Unlike the first load, this passes true to UserRelations.list and spins the refresh icon
     * forever. Both the success and error paths clear that spin on the UI thread.
     */
    private void reloadFriendsList() {
        buttonRefresh.addAction(Actions.forever(Actions.rotateBy(360, 1.5f, Interpolation.circleOut)));
        UserRelations.list(true, new HttpBaseCommand.HttpAsyncResponse<ArrayList<UserRelation>>() {
            @Override
            public void processFinish(final ArrayList<UserRelation> output) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUserRelations(output);
                        progressView.setVisible(false);
                        buttonRefresh.clearActions();
                    }
                });
            }

            @Override
            public void processError(int code) {
                Gdx.app.log(LOG, "error " + code);
                // The failure is shown to the user as a two-second notification with the same text
                // the first load uses.
                showNotification(I18n.get("failed_to_retrieve_friendslist"), 2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisible(false);
                        buttonRefresh.clearActions();
                    }
                });
            }
        });

    }

    /**
     * Shows the spinner, asks UserRelations.list with false, and replaces the table with whatever
     * comes back. On error it notifies the user and only hides the spinner, so the old rows stay.
     */
    private void showCachedUserRelationsList() {
        progressView.setVisible(true);
        UserRelations.list(false, new HttpBaseCommand.HttpAsyncResponse<ArrayList<UserRelation>>() {
            @Override
            public void processFinish(final ArrayList<UserRelation> output) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUserRelations(output);
                        progressView.setVisible(false);
                    }
                });
            }

            @Override
            public void processError(int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.log(LOG, "error " + code);
                        showNotification(I18n.get("failed_to_retrieve_friendslist"), 2);
                        progressView.setVisible(false);
                    }
                });
            }
        });
    }

    /**
     * Appends one entry per profile to searchResults. The caller decides whether the table is
     * cleared first.
     */
    private void showSearchResults(ArrayList<BaseUserProfile> output) {
        // Takes the button out of the table while new rows are added, so it always ends up below
        // the newest page.
        loadNextSearchResultsButton.remove();

        {

            for (final BaseUserProfile bean : output) {
                final long uid = bean.id;
                final UserProfileEntry userEntry = new UserProfileEntry(skin, bean, SizingHelper.iconSizeBig, "strong-white");
                userEntry.addListener(new ButtonClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Profile dialogs opened from search results pass false, while those
                        // opened from the relations list pass true.
                        stage.showDialog(new PublicProfileDialog(skin, uid, false) {
                            @Override
                            public void onFriendRequestSendt() {
                                // There is no status label to update for a search entry, so no
                                // callback is given.
                                sendFriendRequest(bean, null);
                            }

                            @Override
                            public void onFriendshipCancelled() {
                                // Ending a friendship reloads the relations list, which replaces
                                // any search results on screen.
                                showCachedUserRelationsList();
                            }
                        });
                    }
                });
                searchResults.add(userEntry).growX().padBottom(SizingHelper.sw2).row();
            }
            // The id of the last profile becomes the cursor for the next page. For example, a page
            // ending with id 345 makes the next request start from 345. An empty page resets the
            // cursor to 0 and does not put the load button back.
            if (output.size() > 0) {
                lastSearchedUserId = output.get(output.size() - 1).id;
                searchResults.add(loadNextSearchResultsButton).width(width * 0.67f).center().height(SizingHelper.screenHeight / 10f).pad(width / 40).row();
            } else
                lastSearchedUserId = 0;
        }
        progressView.setVisible(false);
    }

    /**
     * Clears the table and builds one row per relation: an avatar, then a name and status column
     * that opens the profile when tapped, then either a message button or an empty cell.
     */
    private void showUserRelations(ArrayList<UserRelation> output) {
        progressView.setVisible(false);
        emptyListLabel.setVisible(output.size() == 0);
        searchResults.clear();
        for (final UserRelation userRelation : output) {
            final long uid = userRelation.id;
            final Table userEntry = new Table(skin);

            final Image avatar = new Image();
            avatar.setSize(SizingHelper.iconSizeBig, SizingHelper.iconSizeBig);
            // The avatar loads through ImageLoader, so the row may show before its picture
            // arrives.
            ImageLoader.display(userRelation.avatar, avatar);
            userEntry.add(avatar).size(SizingHelper.iconSizeBig).padRight(SizingHelper.sw2).padBottom(SizingHelper.sw1);

            Table userInfo = new Table(skin);
            TextView title = new TextView(userRelation.name, skin, "strong-white", SizingHelper.fontSizeMedium);
            title.setWrap(true);
            userInfo.add(title).growX().row();

            // The status is kept in a final local so the dialog callback below can rewrite this
            // row's text in place.
            final TextView status = new TextView(UiTools.getRelationStatus(userRelation, userId), skin, "strong-white", SizingHelper.fontSizeSmallest);
            userInfo.add(status).left();

            userInfo.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    SoundManager.play(Sounds.button);

                    stage.showDialog(new PublicProfileDialog(skin, uid, true) {
                        @Override
                        public void onFriendRequestSendt() {
                            // When the request succeeds, only this row's status text changes,
                            // without reloading the list.
                            sendFriendRequest(userRelation, new UIObjectCallback() {
                                @Override
                                public boolean handleMessage(Object msg) {
                                    status.setText(I18n.get("popup_profile_friends_already"));
                                    return false;
                                }
                            });
                        }

                        @Override
                        public void onFriendshipCancelled() {
                            showCachedUserRelationsList();
                        }
                    });
                }
            });
            userEntry.add(userInfo).growX();
            // Only relations whose state flag is true get a button that opens a private
            // conversation with that user.
            if (userRelation.state) {
                ImageButton imageButton = new ImageButton(skin, "mail");
                userEntry.add(imageButton).right().size(SizingHelper.iconSizeSmall * 0.7f).pad(SizingHelper.iconSizeBig * 0.15f).row();
                imageButton.addListener(new ButtonClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.play(Sounds.button);
                        super.clicked(event, x, y);
                        Gdx.app.log(LOG, "privateDialog with " + userRelation.id);
                        // Cancels the event so the tap does not also go to the row's other
                        // listeners.
                        event.cancel();
                        PrivateDialogScreen privateDialogScreen = new PrivateDialogScreen(userRelation);
                        game.setScreen(privateDialogScreen);
                    }
                });
            } else {
                // The empty cell fills the column the mail button would use and ends the row, so
                // all rows keep the same number of columns.
                userEntry.add().row();
            }
            searchResults.add(userEntry).growX().row();
        }
    }


    private Table searchResults;
    private GdxTextButton loadNextSearchResultsButton;
    /**
     * Paging cursor for search: 0 means start from the first page.
     */
    private long lastSearchedUserId = 0;
    /**
     * Set on each non-empty search and reused by the load-next button.
     */
    private String lastSearchQuery = null;
    private Actor progressView;

}
