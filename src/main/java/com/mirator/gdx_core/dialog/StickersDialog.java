/*
 * Modal picker that shows sticker categories as a horizontal row of icons, and the stickers of the
 * selected category as a grid. Category data comes from a static list shared by every instance. If
 * that list is empty, it comes from JSON cached under "stickers" in BeanStoreManager, and failing
 * that, from an HTTP request to the game server, which also refreshes the cache. drawUI rebuilds
 * the icon row and reopens the last used category through showCategory, which fills the grid.
 * Tapping a sticker hides the dialog and calls onStickerSelected. A failed load calls
 * onStickersLoadError. Both hooks do nothing here, and a subclass can override them.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.internal.UserSettings;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class StickersDialog extends ModalDialog {

    /**
     * categoriesView holds one icon for each category that has items. stickersTable holds the grid
     * for the active category.
     */
    Table categoriesView, stickersTable;
    /**
     * Because this list is static, once it is filled, later dialogs draw from it without reading
     * the cache or the network.
     */
    private static ArrayList<StickerCategory> categories = new ArrayList<StickerCategory>();
    /**
     * -1 means no category is shown yet, so the first showCategory call never returns early.
     */
    int activeCategory = -1;
    UserSettings userSettings;

    /**
     * Spins while a load runs. drawUI and the error path stop it with clearActions.
     */
    Actor buttonRefresh;

    public StickersDialog(Skin skin) {
        super(null, skin, "dialog_white_round");
        Table titleTable = getTitleTable();
        titleTable.clear();
        titleTable.add().growX();
        titleTable.add(createTitle(I18n.get("stickers")));

        // The top padding is one thirtieth of the preferred width.
        float stickersPadTop = getPrefWidth() / 30;

        Image buttonClose = new Image(skin.getDrawable("button_close"));

        buttonClose.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                getStage().closeCurrentDialogIfActive();
            }
        });

        buttonRefresh = new Image(skin.getDrawable("icon_refresh"));
        buttonRefresh.setSize(SizingHelper.iconSizeSmallest, SizingHelper.iconSizeSmallest);
        buttonRefresh.setOrigin(Align.center);

        buttonRefresh.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                tryLoadStickersMetadata();
            }
        });

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Unlike the other dialogs, this check uses the actual size rather than the
                // preferred size. Both branches return false, so this listener never claims the
                // touch.
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    getStage().closeCurrentDialogIfActive();
                    return false;
                }
                return false;
            }
        });

        // The refresh icon sits between two growing empty cells. The first of those cells comes
        // before the title, and the second sits before the close button.
        titleTable.add(buttonRefresh).padLeft(SizingHelper.iconSizeSmallest).size(SizingHelper.iconSizeSmallest);
        titleTable.setTransform(true);

        titleTable.add().growX();
        titleTable.add(buttonClose).size(SizingHelper.iconSizeSmallest).row();


        Table contentTable = getContentTable();
        contentTable.pad(SizingHelper.sw1);

        contentTable.setSkin(skin);
        contentTable.padTop(stickersPadTop);
        contentTable.padLeft(SizingHelper.sw2);
        contentTable.padRight(SizingHelper.sw2);

        Table chevronTailTable = new Table(skin);
        categoriesView = new Table(skin);
        categoriesView.setHeight(SizingHelper.iconSizeSmall);
        ScrollPane categoriesSp = new ScrollPane(categoriesView);
        // The icon row scrolls only horizontally.
        categoriesSp.setScrollingDisabled(false, true);
        categoriesView.background("link_gray");

        chevronTailTable.add(new Image(skin, "icon_chevron_right"));
        chevronTailTable.add(categoriesSp).growX().row();

        contentTable.add(chevronTailTable).height(SizingHelper.iconSizeSmall).growX().row();


        stickersTable = new Table(skin);
        ScrollPane stickersSp = new ScrollPane(stickersTable);
        stickersSp.setScrollingDisabled(false, false);
        contentTable.add(stickersSp).grow().row();


        // Sources are tried in this order: the in-memory list, then the cached JSON text, then the
        // network.
        if (categories != null && categories.size() > 0) {
            drawUI();
        } else {
            String cache = BeanStoreManager.getString("stickers");
            if (cache == null) {
                tryLoadStickersMetadata();
            } else {
                // JSONValue.parse returns null on text it cannot parse, and that case falls back
                // to the network. Otherwise the cached text is treated as the category array that
                // the loader wrote.
                Object fromCache = JSONValue.parse(cache);
                if (fromCache == null) {
                    tryLoadStickersMetadata();
                } else {
                    parseCategories((JSONArray) fromCache);
                    drawUI();
                }
            }
        }

    }

    /**
     * The shared list is emptied first, so a refresh replaces the entries instead of appending
     * duplicates. Every array element must be a JSON object.
     */
    private void parseCategories(JSONArray json) {
        if (categories.size() > 0) categories.clear();
        for (Object category : json)
            categories.add(new StickerCategory((JSONObject) category));
    }

    private void tryLoadStickersMetadata() {
        // Turns the icon 360 degrees every 1.5 seconds with no end, until clearActions runs.
        buttonRefresh.addAction(Actions.forever(Actions.rotateBy(360, 1.5f, Interpolation.circleOut)));
        HttpBaseCommand.rawJsonRequest(GameConnector.getDefault().getServerHttpOrigin() + "/assets/stickers/v2.json", new HttpBaseCommand.HttpAsyncResponse<JSONObject>() {
            @Override
            public void processFinish(JSONObject jo) {
                // json-simple parses whole numbers as Long, so the value is unboxed as long and
                // then narrowed to int.
                int stickers_v = (int) ((long) jo.get("v"));
                BeanStoreManager.setIntValue("stickers_v", stickers_v);

                JSONArray data = (JSONArray) jo.get("data");

                // Caching the raw array lets the next dialog build its list without a request.
                BeanStoreManager.putString("stickers", data.toJSONString());

                Gdx.app.log(LOG, "stickers config loaded items=" + data.size());

                // Scene2d actors, and the shared list they are drawn from, are only changed on the
                // render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        parseCategories(data);
                        drawUI();
                    }
                });
            }

            @Override
            public void processError(int http_err) {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        buttonRefresh.clearActions();
                        onStickersLoadError(http_err);
                    }
                });
            }
        }, "GET");
    }


    /**
     * Selecting the category already shown does nothing. drawUI resets activeCategory to force a
     * redraw.
     */
    private void showCategory(int idx) {
        if (activeCategory == idx) return;
        activeCategory = idx;

        for (Actor a : categoriesView.getChildren()) {
            // Every icon is dimmed to 35% alpha. Only the icon for the chosen category is then
            // restored to full alpha.
            a.setColor(1, 1, 1, 0.35f);
        }
        // Categories with no items get no icon, so the icon is found by the category index it
        // carries.
        for (Actor a : categoriesView.getChildren()) {
            // The user object is a boxed Integer, and equals compares it with idx autoboxed, not
            // by reference.
            if (a.getUserObject().equals(idx)) a.setColor(1, 1, 1, 1f);
        }

        stickersTable.clearChildren();

        float stickerSize = SizingHelper.iconSizeSmall * 1.2f,
                stickerPadding = SizingHelper.sw1,
                w = stickerSize + stickerPadding;
        // Cells that fit across the inner width, minus one. For example, with width 900, sw2 20,
        // stickerSize 60 and sw1 10: w = 70, (900 - 40) / 70 = 12.28, which truncates to 12 and
        // gives cols = 11.
        int cols = (int) ((getPrefWidth() - SizingHelper.sw2 * 2) / w) - 1;

        StickerCategory category = categories.get(idx);

        for (int i = 0; i < category.itemUrls.size(); i++) {

            Image stickerImg = new Image();
            final String url = category.itemUrls.get(i);
            // The URL is final so the click listener below can capture it.
            ImageLoader.displaySimple(url, stickerImg, null);

            stickerImg.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    hide();
                    onStickerSelected(url);
                }
            });

            // Every cols-th sticker ends its row. With cols = 11, i = 10 closes the first row, and
            // i = 21 closes the second.
            if ((i + 1) % cols == 0) {
                stickersTable.add(stickerImg).padLeft(stickerPadding).size(stickerSize).row();
            } else {
                stickersTable.add(stickerImg).size(stickerSize);
            }
        }

        // Closes the last partial row, then adds an empty cell that grows to fill the leftover
        // height, keeping the rows at the top.
        stickersTable.row();
        stickersTable.add().growY().row();

    }

    private void drawUI() {
        // Stops the refresh spinner, whether drawing from memory, from the cache or after a load.
        buttonRefresh.clearActions();

        categoriesView.clearChildren();

        for (int i = 0; i < categories.size(); i++) {
            StickerCategory category = categories.get(i);

            // Empty categories get no icon, so icon order and category index can differ.
            if (category.itemUrls.size() > 0) {
                String firstSticker = category.itemUrls.get(0);

                Image stickerImg = new Image();
                final int idx = i;
                // The category index is stored on the icon, which is how showCategory finds the
                // icon to highlight.
                stickerImg.setUserObject(idx);
                stickerImg.addListener(new ButtonClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Remembering the choice makes the next drawUI open this category.
                        BeanStoreManager.setLastStickerCategory(idx);
                        showCategory(idx);
                    }
                });
                // Fit scaling keeps each sticker's aspect ratio inside the square cell.
                stickerImg.setScaling(Scaling.fit);
                categoriesView.add(stickerImg).size(SizingHelper.iconSizeSmall).padLeft(SizingHelper.sw1);
                ImageLoader.displaySimple(firstSticker, stickerImg, null);
            }
        }

        if (categories.size() > 0) {
            // The stored index may come from a longer, older list; it is kept in range, and the
            // category is drawn anew on a refresh.
            activeCategory = -1;
            showCategory(Math.min(BeanStoreManager.getLastStickerCategory(), categories.size() - 1));
        }

    }

    /**
     * Called after hide with the URL of the tapped sticker. It does nothing here.
     */
    public void onStickerSelected(String url) {

    }

    /**
     * Called on the render thread with the HTTP error code, after the spinner stops.
     */
    public void onStickersLoadError(int http_err) {

    }

    @Override
    public float getPrefWidth() {
        return SizingHelper.screenWidth * 0.9f;
    }

    @Override
    public float getPrefHeight() {
        return SizingHelper.screenHeight * 0.8f;
    }


    /**
     * One category built from a JSON object with the fields currency, price and label, and an
     * items array of URL strings. The first URL doubles as the category icon. currency and price
     * are not read in this file.
     */
    public class StickerCategory {
        public int currency, price;
        public String label;
        public ArrayList<String> itemUrls;

        public StickerCategory(JSONObject category) {
            // Numbers go through long for the same reason as the version field, because
            // json-simple yields Long.
            currency = (int) ((long) category.get("currency"));
            price = (int) ((long) category.get("price"));
            label = (String) category.get("label");
            itemUrls = new ArrayList<String>();
            for (Object url : (JSONArray) category.get("items"))
                itemUrls.add((String) url);
        }


    }
}
