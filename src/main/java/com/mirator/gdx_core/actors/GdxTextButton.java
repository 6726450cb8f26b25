/*
 * TextButton whose constructors use the game's shared skin when none is given, and the big font
 * scale when no scale is given. Two constructors take width and height as fractions of the screen
 * and set the size in pixels.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lorlemex.gdxug.UnoGame;
import com.mirator.gdx_core.util.SizingHelper;

public class GdxTextButton extends TextButton {
	/**
	 * Read once, when the class is first initialized, as the screen size in pixels; later resizes
	 * are not picked up.
	 */
	private static float widthScaling = Gdx.graphics.getWidth();
	private static float heightScaling = Gdx.graphics.getHeight();

	public GdxTextButton(String text, float width, float height) {
		super(text, UnoGame.getInstance().skin);
		// The size is a fraction of the screen: 0.5 by 0.1 on a 1080x1920 screen gives 540 by 192
		// pixels.
		this.setSize(width * widthScaling, height * heightScaling);
		getLabel().setFontScale(SizingHelper.fontSizeBig);
	}

	public GdxTextButton(String text) {
		super(text, UnoGame.getInstance().skin);
		getLabel().setFontScale(SizingHelper.fontSizeBig);
	}

	public GdxTextButton(String text, Skin skin, String styleName) {
		super(text, skin, styleName);
		getLabel().setFontScale(SizingHelper.fontSizeBig);
	}

	/**
	 * The caller's scale replaces the big-font default.
	 */
	public GdxTextButton(String text, Skin skin, String styleName, float fontScale) {
		super(text, skin, styleName);
		getLabel().setFontScale(fontScale);
	}

	public GdxTextButton(String text, String styleName, float width, float height) {
		super(text, UnoGame.getInstance().skin, styleName);
		this.setSize(width * widthScaling, height * heightScaling);
		getLabel().setFontScale(SizingHelper.fontSizeBig);
	}

	public GdxTextButton(String text, Skin skin) {
		super(text, skin);
		getLabel().setFontScale(SizingHelper.fontSizeBig);
	}

	public GdxTextButton(String text, Skin skin, float fontScale) {
		super(text, skin);
		getLabel().setFontScale(fontScale);
	}
}
