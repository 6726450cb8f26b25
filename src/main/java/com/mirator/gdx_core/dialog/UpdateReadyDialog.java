/*
 * Modal that tells the user an update is ready and offers two buttons: update and cancel. Each of
 * the two buttons, and a touch outside the preferred bounds, hides the dialog and reports
 * RESULT_CLOSED. The update button then also asks the game, reached through the stage, to open the
 * app's store page. The title row is cleared, so the dialog shows only the message and the
 * buttons.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class UpdateReadyDialog extends ModalDialog {

	public UpdateReadyDialog(Skin skin) {
		super(null, skin, "dialog_white_round");

		float w = getPrefWidth();

		getTitleTable().clear();

		Table contentTable = getContentTable();
		contentTable.setSkin(skin);

		TextView tv = new TextView(I18n.get("update_ready"), skin, "strong-black", SizingHelper.fontSizeMedium);
		tv.setWrap(true);
		// The message wraps and is centred.
		tv.setAlignment(Align.center);

		ScrollPane scrollPane = new ScrollPane(tv, getSkin());
		scrollPane.setupFadeScrollBars(0.1f, 0.1f);
		scrollPane.setFadeScrollBars(true);

		// The text is fixed at 90% of the preferred width, so wrapping is measured against that
		// width.
		contentTable.add(tv).width(w * 0.9f).padBottom(SizingHelper.sw1).row();
		contentTable.background("link_gray");

		GdxTextButton buttonGoToMarket = new GdxTextButton(I18n.get("update"), skin,
				"default-green", SizingHelper.fontSizeMedium);
		buttonGoToMarket.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				hide();
				result(RESULT_CLOSED);
				// This runs after hide and result, reaching the game through the stage the dialog
				// is on.
				getStage().getGame().openSelfPageOnPlayMarket();
			}
		});

		GdxTextButton buttonCancel = new GdxTextButton(I18n.get("cancel"), skin,
				"default-gray", SizingHelper.fontSizeMedium);
		buttonCancel.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				hide();
				result(RESULT_CLOSED);
			}
		});


		// Same formula as the other dialogs. For example, with w = 800 and sw2 = 25, the height is
		// (800 - 50) / 2 * 0.35 = 131.25.
		float buttonHeight = (w - SizingHelper.sw2 * 2) / 2 * 0.35f;

		Table buttonTable = getButtonTable();
		// Both buttons share one row, with cancel on the left and update on the right. row is
		// called only after the second button.
		buttonTable
				.add(buttonCancel)
				.height(buttonHeight)
				.padLeft(SizingHelper.sw2)
				.padRight(SizingHelper.sw2);

		buttonTable
				.add(buttonGoToMarket)
				.height(buttonHeight)
				.padLeft(SizingHelper.sw2)
				.padRight(SizingHelper.sw2)
				.row();

		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Local coordinates outside the preferred size count as a cancel. Returning true
				// claims the touch.
				if (x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
					hide();
					result(RESULT_CLOSED);
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public float getPrefWidth() {
		// 80% wide and 50% tall. The outside-touch test reads these values.
		return SizingHelper.screenWidth * 0.8f;
	}

	@Override
	public float getPrefHeight() {
		return SizingHelper.screenHeight * 0.5f;
	}
}
