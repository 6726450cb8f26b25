/*
 * Shows a game's bet as right-aligned white text next to a small coin icon. setBean fills the bet
 * label and also writes localized intervention and penalty texts from the same GameOptions.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.game.GameOptions;

public class GameOptionsActor extends Table {

	TextView interventions;
	TextView penalties;
	TextView bet;

	public GameOptionsActor(Skin skin) {
		super(skin);
		interventions = new TextView("", skin, "strong-black", SizingHelper.fontSizeSmall);
		penalties = new TextView("", skin, "strong-black", SizingHelper.fontSizeSmall);
		bet = new TextView("", skin, "strong-white", Align.right, SizingHelper.fontSizeOriginal);
		// An empty growing cell pushes the bet and the coin to the right edge.
		add().growX();
		add(bet).padRight(SizingHelper.sw1);
		// The coin is three quarters of the small icon size.
		add(new Image(skin, "icon_coin")).size(SizingHelper.iconSizeSmall * 0.75f).row();
		invalidate();
	}

	public void setBean(GameOptions options) {
		bet.setText(options.bet + "");
		interventions.setText(I18n.get("interventions") + " " + options.intervention);
		penalties.setText(I18n.get("penalties") + " " + options.penalties);
	}

}
