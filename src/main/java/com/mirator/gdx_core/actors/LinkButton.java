/*
 * A table row drawn on the skin's link background, holding a small icon, a left-aligned big-font
 * label that takes up the spare width, and a chevron at the right.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.util.SizingHelper;

public class LinkButton extends Table {
    public LinkButton(CharSequence text, Skin skin, String icon){
        super(skin);

        background("link");
        Image left = new Image(skin.getDrawable(icon));

        // The paddings are percentages of screen width: 7% before the icon, 5% before the label
        // and 5% after the chevron. On a 1000 px wide screen that is 70, 50 and 50 px.
        add(left).size(SizingHelper.iconSizeSmallest).left().padLeft(SizingHelper.screenWidth/100f*7);
        Label label = new Label(text, skin, "default");
        label.setFontScale(SizingHelper.fontSizeBig);
        label.setAlignment(Align.left);
        add(label).padLeft(SizingHelper.screenWidth/100f*5).left().growX();
        Image right = new Image(skin.getDrawable("icon_chevron"));
        add(right).size(SizingHelper.iconSizeSmall*0.75f).right().padRight(SizingHelper.screenWidth/100f*5).row();
    }
}
