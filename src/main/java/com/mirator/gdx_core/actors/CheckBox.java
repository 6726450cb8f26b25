/*
 * Wraps the scene2d CheckBox so each constructor sizes the check image cell and turns off
 * programmatic change events. Because of this, setChecked called from code fires no ChangeEvent;
 * only user taps notify listeners.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class CheckBox extends com.badlogic.gdx.scenes.scene2d.ui.CheckBox {
	public CheckBox(Skin skin, float size) {
		super("", skin);
		getImageCell().size(size);
		setProgrammaticChangeEvents(false);
	}

	public CheckBox(Skin skin, String text, String styleName, float size) {
		super(text, skin, styleName);
		getImageCell().size(size);
		setProgrammaticChangeEvents(false);
	}

	public CheckBox(Skin skin, String text, String styleName, float size, float pad) {
		super(text, skin, styleName);
		getImageCell().size(size);
		getImageCell().pad(pad);
		setProgrammaticChangeEvents(false);
	}

	public CheckBox(Skin skin, String styleName, float size) {
		super(null, skin, styleName);
		getImageCell().size(size);
		setProgrammaticChangeEvents(false);
	}

	/**
	 * Separate width and height for check images that are not square.
	 */
	public CheckBox(Skin skin, String styleName, float width, float height) {
		super("", skin, styleName);
		getImageCell().size(width, height);
		setProgrammaticChangeEvents(false);
	}
}
