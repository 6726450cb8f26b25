/*
 * Runs a wallpaper shop: a coin balance, a title, a vertically scrolling grid of wallpaper tiles
 * and a quick-access panel. show() builds the empty frame and asks AssetsManager for the list,
 * which arrives later through the listener registered in setConnectorListeners and is drawn by
 * drawWallpapersForPurchase. A tile tap either applies a bought wallpaper, starts its download, or
 * asks for confirmation and calls performBuy. A successful buy shows a progress overlay, waits
 * five seconds, applies the background and marks the tile as bought. currentPendingWallpaperAsset
 * carries the confirmed tile from the dialog to that later callback, and onUserProfile keeps the
 * coin display current.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.mirator.gdx_core.AssetsManager;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.CoinsGroup;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.WallpaperAsset;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.dialog.QuestionDialog;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;

import java.util.ArrayList;

public class AssetsScreen extends BaseHelperScreen{
    /**
     * Holds the grid of tiles; it is cleared and refilled each time an asset list is drawn.
     */
    Table contentTable;
    /**
     * Shown in tiles until their preview loads; it is set in show(), so tiles are built only after
     * show() has run.
     */
    Drawable placeholder;
    long oldCoins;
    private CoinsGroup coinsGroup;
    private AssetsManager assetsManager = AssetsManager.getDefault();
    /**
     * The tile whose purchase was confirmed; it is set when the buy starts and cleared once
     * onAssetBuyed marks it as bought.
     */
    private WallpaperAsset currentPendingWallpaperAsset;

    @Override
    protected OwnStage initStage() {
            // An existing stage is reused, so repeated calls keep the same stage and its back
            // handling.
            if(stage == null)
            stage = new OwnStage(new ScreenViewport(), game){
                @Override
                public void onBackPressed() {
                    if(!closeCurrentDialogIfActive())
                       moveToScene(new StartScreen());
                }
            };
        return stage;
    }

    @Override
    public void show() {
        super.show();

        coinsGroup = new CoinsGroup(skin);
        UserProfile userProfile = connector.getUserProfile();
        coinsGroup.setValue(userProfile.currency1, false);
        oldCoins = userProfile.currency1;
        layout.add(coinsGroup).growX().right().row();


        contentTable = new Table(skin);

        // A title gap of 3% of the screen height goes above the title and half of it below; a 2000
        // px tall screen gives 60 px above and 30 px below.
        float offsetCorrectionByHeight = height * 0.03f;
        layout.add(new TextView(I18n.get("billing_screen_backgrounds"), skin, "default", Align.center, 1)).fillX().center().padTop(offsetCorrectionByHeight).padBottom(offsetCorrectionByHeight/2).row();

        ScrollPane scrollPane = new ScrollPane(contentTable, skin);
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);
        // Only vertical scrolling is allowed; the grid is a fixed three tiles wide.
        scrollPane.setScrollingDisabled(true, false);
        layout.add(scrollPane).width(width * 0.98f).grow().fill().row();

        FastAccessPanel fastAccessPanel = new FastAccessPanel(skin, null);
        layout.add(fastAccessPanel);

        placeholder = skin.getDrawable("dialogDim");

        // The reply comes back asynchronously through onAssetsListLoaded, which needs contentTable
        // and placeholder, so this call has to stay after both are set.
        assetsManager.loadAssetsListToBuy();
    }

    private void addDefaultBackground(float size, float pad) {
        // The built-in wallpaper is always offered as bought with price 0, and its preview is read
        // from a bundled file rather than downloaded.
        final WallpaperAsset backgroundAsset = new WallpaperAsset(skin, true, 0l, placeholder, size, size, pad);

        backgroundAsset.setPreviewTexture(new Texture(Gdx.files.internal("images/background-0.png")));
        backgroundAsset.addListener(new ButtonClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Tapping the default tile resets the game background and applies it to the layout
                // right away, with no purchase step.
                game.setBackgroundFromDefault();
                layout.background(game.background);
            }
        });
        contentTable.add(backgroundAsset).size(size).padRight(SizingHelper.sw1).padBottom(SizingHelper.sw1);
    }

    private void drawWallpapersForPurchase(final ArrayList<AssetsManager.Asset> assets){
        // The rebuild runs as the middle step of the sequence, after a 0.55 s fade-in and before a
        // 0.45 s fade-out, so the old tiles stay until the fade-in ends.
        SequenceAction sequenceAction = Actions.sequence(Actions.fadeIn(0.55f), new RunnableAction() {
            public void run () {
                contentTable.clear();
                // the default background takes the first cell, so rows of three start counting at 2
                int count = 2;
                // Tiles are a third of the screen width and get a quarter of that as padding, so a
                // 1080 px wide screen gives 360 px tiles with 90 px padding.
                float size = SizingHelper.screenWidth/3;
                float pad = size/4;
                addDefaultBackground(size, pad);
                for (final AssetsManager.Asset asset : assets) {
                    // asset.buyed only sets how the tile looks at build time; the click handler
                    // checks ownership again through assetsManager.
                    final WallpaperAsset backgroundAsset = new WallpaperAsset(skin, asset.buyed, asset.price, placeholder, size, size, pad);
                    backgroundAsset.loadPreview(asset.preview, placeholder);
                    backgroundAsset.addListener(new ButtonClickListener() {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);

                            // Ownership is checked at click time, so a wallpaper bought earlier in
                            // this session counts as owned even if its tile was built before the
                            // purchase.
                            if (assetsManager.isAssetBuyed(asset.id)) {
                                // A bought wallpaper that is not yet in memory is downloaded
                                // instead of applied, and a toast tells the player to wait.
                                if(game.loadBackgroundFromAssetInMemory(""+asset.id)) {
                                    layout.background(game.background);
                                } else {
                                    assetsManager.tryDownloadAsset(asset);
                                    toast(I18n.get("downloading_asset"));
                                }
                            } else {
                                stage.showDialog(new QuestionDialog(skin, I18n.get("question_buy"), I18n.get("no"), I18n.get("yes")) {
                                    @Override
                                    public void onButton2Clicked() {
                                        // The buy request goes out first and the tile is recorded
                                        // right after; the result arrives later through
                                        // onAssetBuyed or onAssetBuyFailed.
                                        performBuy(asset);
                                        currentPendingWallpaperAsset = backgroundAsset;
                                    }
                                });
                            }
                         }
                    });
                    contentTable.add(backgroundAsset).size(size).padRight(SizingHelper.sw1).padBottom(SizingHelper.sw1);
                    // With count starting at 2, the first asset sits beside the default tile and
                    // the row breaks after the second (count 3), then after counts 6, 9 and so on,
                    // giving rows of three tiles.
                    if(count % 3 == 0){
                        contentTable.row();
                    }
                    count ++;
                }
            }
        }, Actions.fadeOut(0.45f));

        contentTable.addAction(sequenceAction);
    }

    private void performBuy(AssetsManager.Asset asset) {
        Gdx.app.log(LOG, "buying "+ asset.id);
        // The progress overlay stays up until onAssetBuyed's delayed step or onAssetBuyFailed
        // closes the active dialog.
        showOverlayWithProgress(I18n.get("please_wait"));
        // The current screen width and height are passed along with the asset id.
        assetsManager.buy(asset.id ,width, height);
    }

    @Override
    public void resume() {
        super.resume();

    }

    @Override
    public void setConnectorListeners() {
        Gdx.app.log(LOG, "setConnectorListeners");
        // The callbacks reach this screen until removeConnectorListeners unsubscribes it.
        assetsManager.subscribeToGameConnector(new AssetsManager.AssetsInterface() {
            @Override
            public void onAssetsListLoaded(ArrayList<AssetsManager.Asset> assets) {
                Gdx.app.log(LOG, "loaded assets: "+assets.size());
                drawWallpapersForPurchase(assets);
            }

            @Override
            public void onAssetsLoadFailed(String error) {
                toast("error while loading assets");
            }

            @Override
            public void onAssetBuyed(final AssetsManager.Asset asset) {
                Gdx.app.log(LOG, "buyed "+asset.id);

                // Because an overlay is usually still open from performBuy,
                // __replaceOverlayAndShow swaps its content for the downloading message instead of
                // opening a second dialog.
                showOverlayWithProgress(I18n.get("downloading_asset"));

                // After a fixed five-second delay the wallpaper is loaded from memory; the boolean
                // that loadBackgroundFromAssetInMemory returns is not checked here, so the layout
                // gets whatever game.background then holds.
                layout.addAction(Actions.sequence(Actions.delay(5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                game.loadBackgroundFromAssetInMemory(""+asset.id);
                                layout.background(game.background);
                                // This closes the downloading overlay once the background has been
                                // applied.
                                stage.closeCurrentDialogIfActive();
                                // The tile was recorded when the buy was confirmed; it is marked
                                // as bought here and the field is cleared so a later callback
                                // cannot mark it again.
                                if(currentPendingWallpaperAsset != null) {
                                    currentPendingWallpaperAsset.setBuyed();
                                    currentPendingWallpaperAsset = null;
                                }

                                                                            }
                        })));
            }

            @Override
            public void onAssetBuyFailed(String error) {
                // The progress overlay is closed first, then the error string picks the toast:
                // "no_money" and "no_item" have their own messages and any other value gets a
                // generic retry message.
                stage.closeCurrentDialogIfActive();
                switch (error){
                    case "no_money":
                        toast(I18n.get("not_enough_coins"));

                        break;
                    case "no_item":
                        toast(I18n.get("no_item"));
                        break;
                    default:
                        toast(I18n.get("an_error_occured_try_again_later"));
                }



            }
        });
    }

    @Override
    public void removeConnectorListeners() {
        assetsManager.unsubscribe();
        Gdx.app.log(LOG, "removeConnectorListeners");
    }

    @Override
    public void onUserProfile(UserProfile newProfile) {

        // Passing true lets the balance change show as an update, unlike show(), which sets the
        // first value with false.
        coinsGroup.setValue(newProfile.currency1, true);


    }


}
