/*
 * Draws a fixed w by h wallpaper tile whose preview and overlays are added with addActor, so they
 * sit at absolute positions and are not laid out as table cells. An unbought item with a positive
 * price shows a coin icon and price label in the bottom-left corner. A bought item shows a dim
 * overlay and an OK icon, and setBuyed switches an unbought tile to that state once.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.util.SizingHelper;

public class WallpaperAsset extends Table {

    Image preview;
    boolean isBuyed = false;
    float w, h;

    Actor currency;
    Actor coinIcon;
    Actor drop;
    Actor iconBuyed;
    float iconBuyedSize;

    public WallpaperAsset(Skin skin, boolean buyed, long price, Drawable drawable, float w, float h, float iconBuyedSize) {
        super(skin);
        this.w = w;
        this.h = h;
        this.iconBuyedSize  = iconBuyedSize;

        // isBuyed is the state setBuyed checks, so a tile built as bought is never given a second
        // overlay.
        isBuyed = buyed;

        preview = new Image();
        preview.setSize(w, h);

        setSize(w, h);
        addActor(preview);

        if(buyed){
            addDrop();
        } else {
            // With a price of zero or less and not bought, the tile shows only the preview, with
            // no price and no bought mark.
            if(price>0) {
                coinIcon = new Image(skin, "icon_coin");
                coinIcon.setSize(SizingHelper.iconSizeSmallest, SizingHelper.iconSizeSmallest);
                coinIcon.setPosition(SizingHelper.iconSizeSmallest / 2f, SizingHelper.sw1);
                addActor(coinIcon);

                currency = new TextView(price + "", skin, "default", Align.left, SizingHelper.fontSizeBig);
                currency.setPosition(SizingHelper.iconSizeSmallest, SizingHelper.sw1);
                addActor(currency);

            }
        }
    }

    public void setPreviewTexture(Texture texture) {
        preview.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
    }

    public void loadPreview(String path, Drawable drawable) {
        // The drawable is passed to ImageLoader along with the target image, while the path is
        // loaded into the same preview actor.
        ImageLoader.displaySimple(path, preview, drawable);
    }

    public void setBuyed() {
        if (isBuyed) return;
        isBuyed = true;
        // coinIcon and currency are created together, so a null coinIcon means the price overlay
        // was never added.
        if(coinIcon!=null) {
            coinIcon.remove();
            currency.remove();
        }
        addDrop();

    }

    /**
     * Children are drawn in the order they are added, so the dim overlay and OK icon cover the
     * preview and anything added before them.
     */
    private void addDrop() {
        drop = new Image(getSkin(), "dialogDim");
        drop.setSize(w, h);
        addActor(drop);

        iconBuyed = new Image(getSkin(), "button_ok");
        iconBuyed.setSize(iconBuyedSize, iconBuyedSize);
        iconBuyed.setPosition(SizingHelper.iconSizeSmallest / 2f, SizingHelper.sw1);
        addActor(iconBuyed);
    }
}
