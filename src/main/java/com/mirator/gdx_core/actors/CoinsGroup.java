/*
 * Shows a coin balance as a right-aligned, wrapping label next to a coin icon. setValue either
 * swaps the number at once or fades the whole group out, swaps it, and fades back in.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.util.SizingHelper;

public class CoinsGroup extends Table {
	private Label userCoins;
	private Image coinImage;
	private long coins;
	public CoinsGroup(Skin skin) {
		super(skin);
		float pad = SizingHelper.sw1;
		userCoins = new TextView("", skin, "default", Align.right, SizingHelper.fontSizeBig);
		userCoins.setWrap(true);
		add(userCoins).growX().right().align(Align.center | Align.right).padRight(pad);
		coinImage = new Image(skin, "icon_coin");
		this.add(coinImage).size(SizingHelper.iconSizeSmall).row();
		this.pad(pad);
	}

	/**
	 * With bounce, both the field and the text keep the old value until the 0.25s fade-out ends.
	 * The runnable then sets them, and the 0.25s fade-in follows, so the full change takes 0.5s.
	 */
	public void setValue(final long currency, boolean bounce) {
		if (bounce) {
			this.addAction(Actions.sequence(Actions.fadeOut(0.25f), new RunnableAction() {
				@Override
				public void run() {
					coins = currency;
					userCoins.setText(coins + "");
				}
			}, Actions.fadeIn(0.25f)));
		} else {
			this.coins = currency;
			userCoins.setText(coins + "");
		}
	}
}
