/*
 * Shows the player's achievements as a scrolling list, placed between a profile header and a
 * quick-access panel. show() fills the header from the connector's user profile and makes sure the
 * profile has an achievements list. It then adds one row for each id in the UiTools id-to-texture
 * map and dims every achievement the profile does not hold. resume() and onUserProfile only refill
 * the header, so the achievement rows keep the state they had when show() built them.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lorlemex.gdxug.UnoGame;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.UiTools;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.UserProfilePanel;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;

import java.util.ArrayList;

public class AchievementsScreen extends BaseHelperScreen{

    private UserProfilePanel userProfilePanel;

    @Override
    protected OwnStage initStage() {
            stage = new OwnStage(new ScreenViewport(), game) {
                @Override
                public void onBackPressed() {
                    // Back first tries to close an open dialog and leaves the screen for
                    // StartScreen only when no dialog was closed.
                    if (!closeCurrentDialogIfActive()) {
                        moveToScene(new StartScreen());
                    }
                }
            };
        return stage;
    }

    @Override
    public void show() {
        super.show();
        userProfilePanel = new UserProfilePanel(skin, true) {
            @Override
            public void onAddCoinsButtonClicked() {
                // The coin button switches straight to BillingScreen through game.setScreen rather
                // than through moveToScene.
                game.setScreen(new BillingScreen());
            }
        };
        userProfilePanel.fillUserProfile(connector. getUserProfile());
        layout.add(userProfilePanel).height(userProfilePanel.getPrefHeight()).growX().row();
        Table itemsTable = new Table(skin);
        itemsTable.add().growX().row();

        // This must run before the loop, because constructAchievementItem calls contains on this
        // list for every row and would fail on a null list.
        if( connector.getUserProfile().achievements == null)
            connector.getUserProfile().achievements = new ArrayList<>();
        for(Integer achievementId : UiTools.getAchievementIdTextureMap().keySet()){
            // The icon comes from UnoGame's achievementsSkin, looked up by the texture name that
            // UiTools maps to the id, so every id in the map needs a matching drawable in that
            // skin.
            itemsTable.add(constructAchievementItem(achievementId, ((UnoGame)MiraTorGame.getInstance()).achievementsSkin.getDrawable(UiTools.achievementId2Texture(achievementId)))).growX().row();
        }

        ScrollPane scrollPane = new ScrollPane(itemsTable, skin);
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);

        // The pane is sized to the screen width minus two sw2 margins, with an sw5 gap left above
        // the quick-access panel.
        layout.add(scrollPane).width(width - 2 * SizingHelper.sw2).padBottom(SizingHelper.sw5).growX().row();
        FastAccessPanel fastAccessPanel = new FastAccessPanel(skin, null);
        Gdx.app.log(LOG, "height "+height);
        Gdx.app.log(LOG, "profile "+userProfilePanel.getPrefHeight());
        Gdx.app.log(LOG, "accessPanel "+fastAccessPanel.getPrefHeight());
        layout.add(fastAccessPanel);
    }

    private Table constructAchievementItem(Integer achievementId, Drawable drawable) {
        Table result = new Table(skin);
        Image image = new Image(drawable);
        // An achievement missing from the profile's list is shown at 55% opacity; Actions.alpha
        // with no duration applies at once.
        if(! connector.getUserProfile().achievements.contains(achievementId)){
            image.addAction(Actions.alpha(0.55f));
        }

        // The icon cell has a fixed size, and the label cell takes the remaining width and wraps,
        // so long names grow the row's height instead of its width.
        result.add(image).size(SizingHelper.iconSizeBig);
        TextView label = new TextView(UiTools.achievementId2Label(achievementId), skin, "default", Align.left, SizingHelper.fontSizeMedium);
        label.setWrap(true);
        result.add(label).growX().row();
        return result;
    }


    @Override
    public void resume() {
        super.resume();
        // The header is reread from the connector on resume; like onUserProfile, this assumes
        // show() has already created the panel.
        userProfilePanel.fillUserProfile(connector.getUserProfile());
    }

    @Override
    public void setConnectorListeners() {

    }

    @Override
    public void removeConnectorListeners() {

    }

    @Override
    public void onUserProfile(UserProfile userProfile) {
        // Only the header reflects the new profile; the dimming of achievement rows is not
        // recomputed here.
        userProfilePanel.fillUserProfile(userProfile);
    }
}
