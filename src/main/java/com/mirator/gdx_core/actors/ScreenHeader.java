/*
 * Builds screen title bars: a centred dark-gray caption on a background drawable, which is
 * white_header by default or one given by name.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.util.SizingHelper;

public class ScreenHeader extends Table {
    public ScreenHeader(CharSequence title, Skin skin){
        super(skin);

        Label label = new Label(title, skin, "screen_caption");
        label.setFontScale(SizingHelper.fontSizeOriginal);
        label.setAlignment(Align.center);
        label.setColor(Color.DARK_GRAY);
        // The padding is a third of a unit on each side, not a fraction of the screen size.
        add(label).growX().pad(1f/3f).row();
        background("white_header");
    }

    public ScreenHeader(CharSequence title, Skin skin, String background, boolean center){
        super(skin);

        Label label = new Label(title, skin, "screen_caption");
        label.setFontScale(SizingHelper.fontSizeOriginal);
        label.setAlignment(Align.center);
        label.setColor(Color.DARK_GRAY);
        // With center set, the row stays open, so more cells added later go on the same line as
        // the caption. Otherwise row() ends the row.
        if (center)add(label).growX().pad(1f/3f).center();
        else add(label).growX().pad(1f/3f).row();

        background(background);
    }

    /**
     * Sets only the background and leaves the table empty for the caller to fill. The center flag
     * is not read.
     */
    public ScreenHeader(Skin skin, String background, boolean center){
        super(skin);
        background(background);
    }

}
