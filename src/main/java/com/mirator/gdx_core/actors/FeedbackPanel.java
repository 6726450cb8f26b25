/*
 * Contact panel: a question icon on the left, and on the right a localized prompt above a tappable
 * email link. Tapping the link asks the game, reached through the OwnStage, to open an email
 * dialog with the "feedback" argument.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class FeedbackPanel extends Table {

	public FeedbackPanel(Skin skin) {
		super(skin);
		background("white_header");

		// getWidth returns an int, so this is integer division; a 1080px screen gives 10, making
		// pad 20 and padD 50.
		float padding = Gdx.graphics.getWidth() / 100;
		float pad = 2 * padding;
		float padD = 5 * padding;
		this.add(new Image(skin.getDrawable("icon_question"))).growY().pad(pad).size(SizingHelper.iconSizeBig).left();
		TextView questionStart = new TextView(I18n.get("contact_us"), skin, "default-gray", SizingHelper.fontSizeBig);
		final TextView questionHelpMail = new TextView("support@mail.example", skin, "default-red-link", SizingHelper.fontSizeBig);

		Table helpTable = new Table();
		questionStart.setAlignment(Align.left);
		questionHelpMail.setAlignment(Align.left);
		questionHelpMail.setWrap(true);
		helpTable.add(questionStart).growX().left().pad(pad, pad, 0, 0).row();
		// The empty cell grows vertically and pushes the email link to the bottom of helpTable.
		helpTable.add().growY().row();
		helpTable.add(questionHelpMail).growX().left().padRight(padding);

		add(helpTable).growX().growY().padTop(padD).padBottom(padD);
		// The cast needs the panel to be on an OwnStage when tapped, because getGame is reached
		// through it.
		questionHelpMail.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				((OwnStage) FeedbackPanel.this.getStage()).getGame().openEmailDialog("feedback");
			}
		});
	}
}
