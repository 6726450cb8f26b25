/*
 * Shows a leaderboard with a header, two buttons that switch between a reward ranking and a
 * games-count ranking, a scrolling result table and a fast-access panel. Each load method starts
 * an HTTP command whose success callback posts displayList to the render thread. displayList
 * rebuilds contentTable from the returned JSON array, and tapping a row opens that player's public
 * profile. The reward ranking loads when the screen is shown, and back goes to StartScreen only if
 * no dialog was open.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.lorlemex.gdxug.net.http.TopByGamesCountOverall;
import com.lorlemex.gdxug.net.http.TopByRewardOverall;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ScreenHeader;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.dialog.PublicProfileDialog;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RatingScreen extends BaseHelperScreen {

    /**
     * Created in show and rebuilt from scratch by each displayList call.
     */
    private Table contentTable;
    /**
     * Shared width for the table and every row in it.
     */
    private float itemWidth;

    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                // Back first closes an open dialog; only when none was open does it leave the
                // screen.
                if(!closeCurrentDialogIfActive()){
                    moveToScene(new StartScreen());
                }
            }
        };
        return stage;
    }

    @Override
    public void show() {
        super.show();

        // Integer division floors unit to whole pixels, e.g. width 1080 gives 10.
        final float unit = Gdx.graphics.getWidth()/100;
        final float padding_wide = unit * 2;
        float padding_very_wide =  unit * 5;

        //screen header
        ScreenHeader header = new ScreenHeader(I18n.get("leaderboard"),skin,"white_header",false);

        layout.add(header).width(width).padBottom(1f).growX().row();

        //two buttons to switch the leaderboard
        Table content =new Table(skin);
        content.background("link");
        // 2% of the screen height, used for the spacer row above the buttons and for the padding
        // around the button block.
        float gap = height /100*2;
        content.add().height(gap).row();
        GdxTextButton btReward = new GdxTextButton(I18n.get("by_reward"), skin, "buttonSolidBlue", SizingHelper.fontSizeMedium);
        GdxTextButton btGames = new GdxTextButton(I18n.get("by_games"), skin, "buttonSolidGreen",  SizingHelper.fontSizeMedium);
        // Starts as a 5% margin, then becomes each button's share of what is left after three
        // margins: width 1000 gives a margin of 50 and (1000 - 150) / 2 = 425.
        float btnWidth = width/100*5;
        btnWidth = (width - btnWidth*3) / 2f;
        // The outer margins pad the left of one button and the right of the other; the third
        // margin's width is left for the gap between them.
        content.add(btReward).size(btnWidth,SizingHelper.iconSizeSmall).padLeft(width/100*5).left();
        content.add(btGames).size(btnWidth, SizingHelper.iconSizeSmall).padRight(width/100*5).padRight(width/100*5).right().row();
        layout.add(content).padTop(gap).padBottom(gap).row();

        //table with players by scores, filled with the results
        contentTable = new Table(skin);
        itemWidth = width - padding_wide*2;
        contentTable.setWidth(itemWidth);

        ScrollPane scrollPane = new ScrollPane(contentTable, skin);
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);

        layout.add(scrollPane).padBottom(padding_very_wide).
                padLeft(padding_wide).padRight(padding_wide).width(itemWidth).growY().row();

        layout.add(new FastAccessPanel(skin,null)).bottom().row();

        btReward.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                loadRatingByReward();
            }
        });
        btGames.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                loadRatingByGames();
            }
        });

        // The reward ranking is the default view.
        loadRatingByReward();

    }



    @Override
    public void setConnectorListeners() {
        //do nothing here
    }

    @Override
    public void removeConnectorListeners() {
        //do nothing here
    }

    /**
     * Records must carry "name" and "cnt" as strings and "id" as a Long, or the casts throw; an
     * empty array leaves only the header row.
     */
    private void displayList(JSONArray list, String rightLabel) {
        Gdx.app.log(LOG, "displayList " + list);
        contentTable.clear();
        // The width is set again after clear so the rebuilt rows use itemWidth.
        contentTable.setWidth(itemWidth);
        //header
        Table row = new Table(skin);
        row.background("link");
        float fontSize = SizingHelper.fontSizeMedium;

        TextView label = new TextView(I18n.get("ratingscreen_playername"), skin, "strong-white",  SizingHelper.fontSizeMedium);
        row.add(label).left().growX();

        label = new TextView(rightLabel, skin, "strong-white",  SizingHelper.fontSizeMedium);
        row.add(label).right().row();
        contentTable.add(row).width(itemWidth).row();
        for (JSONObject rec : (Iterable<JSONObject>) list) {
            row = new Table(skin);
            row.padTop(SizingHelper.sw1);
            final String userName = (String) rec.get("name");
            label = new TextView(userName, skin, "strong-white",  fontSize);
            label.setWrap(true);
            row.add(label).left().growX();
            label = new TextView((String) rec.get("cnt"), skin, "strong-white",  fontSize);
            row.add(label).right().row();
            // Captured as a final local so the row's click listener can open the matching profile.
            final long uid = (long) rec.get("id");

            row.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The dialog's friend-request hook sends a request built from this row's id
                    // and name only.
                    stage.showDialog(new PublicProfileDialog(skin, uid, true) {
                        @Override
                        public void onFriendRequestSendt() {
                            sendFriendRequest(new BaseUserProfile(uid, userName, null),null);
                        }
                    });
                }
            });
            contentTable.add(row).width(itemWidth).row();
        }

    }

    private void loadRatingByGames() {
        // Requests are never cancelled, so after quick taps the response that arrives last decides
        // which list is shown, because each displayList clears the table.
        new TopByGamesCountOverall(new HttpBaseCommand.HttpAsyncResponse<JSONArray>() {

            @Override
            public void processFinish(final JSONArray output) {
                // Moves the table rebuild onto the render thread, where scene2d actors are
                // changed.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        displayList(output, I18n.get("ratingscreen_gamescount"));
                    }
                });
            }

            @Override
            public void processError(int code) {
                // Shows a 2-second notification; the table keeps whatever it showed before.
                showNotification(I18n.get("failed_to_retrieve_leaderboard"), 2);
            }
        });
    }

    private void loadRatingByReward() {
        new TopByRewardOverall(new HttpBaseCommand.HttpAsyncResponse<JSONArray>() {

            @Override
            public void processFinish(final JSONArray output) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Labels the right-hand column for the games-count ranking.
                        displayList(output, I18n.get("ratingscreen_coinscount"));
                    }
                });
            }

            @Override
            public void processError(int code) {
                showNotification(I18n.get("failed_to_retrieve_leaderboard"), 2);
            }
        });
    }
}
