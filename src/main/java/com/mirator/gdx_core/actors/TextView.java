/*
 * A Label that adds constructors which set a font scale and a text alignment right after the skin
 * style named fontName is applied.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class TextView extends Label {
    public TextView(CharSequence text, Skin skin) {
        super(text, skin);
    }

    public TextView(CharSequence text, Skin skin, String fontName) {
        super(text, skin, fontName);
    }

    /**
     * The overloads differ only in the type of their last argument: a float picks font scale and
     * an int picks alignment. So with a String text, passing 1 instead of 1f selects the alignment
     * constructor with the value 1.
     */
    public TextView(CharSequence text, Skin skin, String fontName, float fontScale) {
        super(text, skin, fontName);
        setFontScale(fontScale);
    }

    public TextView(CharSequence text, Skin skin, String fontName, Color color) {
        super(text, skin, fontName, color);
    }

    public TextView(CharSequence text, Skin skin, String fontName, String colorName) {
        super(text, skin, fontName, colorName);
    }

    public TextView(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    /**
     * @param alignment Align
     */
    public TextView(String text, Skin skin, String fontName, int alignment) {
        super(text, skin, fontName);
        setAlignment(alignment);
    }

    /**
     * @param alignment Align
     */
    public TextView(String text, Skin skin, String fontName, int alignment, float fontScale) {
        super(text, skin, fontName);
        setFontScale(fontScale);
        setAlignment(alignment);
    }

    /**
     * @param horizontalAlign Align
     * @param verticalAlign   Align
     */
    public TextView(String text, Skin skin, String fontName, int horizontalAlign, int verticalAlign, float fontScale) {
        super(text, skin, fontName);
        setFontScale(fontScale);
        setAlignment(horizontalAlign, verticalAlign);
    }
}
