/*
 * Rate-app prompt with a caption, a scrolling message, and two stacked buttons: rate and cancel.
 * Each way of closing it hides the dialog, reports RESULT_CLOSED and writes an outcome code under
 * "ratedialog" in BeanStoreManager. The rate button also asks the game to open the store page. The
 * static helpers read the stored code back without needing an instance, so a caller can check the
 * earlier outcome before showing the prompt.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class UserFeedbackDialog extends ModalDialog {
	/**
	 * Outcome codes stored under "ratedialog". 0 is none of these codes, and wasNeverShown treats
	 * it as never answered. FEEDBACK is not written anywhere in this file.
	 */
	public static final int MARKET_OPENED = 1;
	public static final int FEEDBACK = 2;
	public static final int CANCELLED = 3;

	public UserFeedbackDialog(Skin skin) {
		super(I18n.get("rate_app_dialog_caption"), skin, "dialog_white_round");

		float w = getPrefWidth();

		Table contentTable = getContentTable();
		contentTable.setSkin(skin);

		TextView tv = new TextView(I18n.get("rate_app_dialog_message"), skin, "strong-black", SizingHelper.fontSizeMedium);
		tv.setWrap(true);

		ScrollPane scrollPane = new ScrollPane(tv, getSkin());
		scrollPane.setupFadeScrollBars(0.1f, 0.1f);
		scrollPane.setFadeScrollBars(true);

		contentTable.add(scrollPane).padBottom(SizingHelper.sw1).growX().row();


		contentTable.background("link_gray");

		GdxTextButton buttonGoToMarket = new GdxTextButton(I18n.get("rate_app_dialog_rate"), skin,
				"buttonSolidGreen", SizingHelper.fontSizeMedium);
		buttonGoToMarket.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				hide();
				result(RESULT_CLOSED);
				getStage().getGame().openSelfPageOnPlayMarket();
				// The outcome is recorded after the store page is requested.
				BeanStoreManager.setIntValue("ratedialog", MARKET_OPENED);
			}
		});

		GdxTextButton buttonCancel = new GdxTextButton(I18n.get("rate_app_dialog_cancel"), skin,
				"buttonSolidBlue", SizingHelper.fontSizeMedium);
		buttonCancel.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				hide();
				result(RESULT_CLOSED);
				// An explicit cancel records CANCELLED, so wasCancelled returns true afterwards.
				BeanStoreManager.setIntValue("ratedialog", CANCELLED);
			}
		});

		float buttonHeight = (w - SizingHelper.sw2 * 2) / 2 * 0.35f;

		Table buttonTable = getButtonTable();
		// Each button gets its own full-width row, with rate above cancel. The height uses the
		// same formula as the other dialogs: for example, w = 800 and sw2 = 25 gives (800 - 50) /
		// 2 * 0.35 = 131.25.
		buttonTable.add(buttonGoToMarket)
				.height(buttonHeight)
				.padLeft(SizingHelper.sw2)
				.padRight(SizingHelper.sw2)
				.growX()
				.row();
		buttonTable.add(buttonCancel)
				.height(buttonHeight)
				.padLeft(SizingHelper.sw2)
				.padRight(SizingHelper.sw2)
				.growX();

		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A touch outside the preferred bounds counts as a cancel and stores CANCELLED,
				// just like the cancel button.
				if (x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
					hide();
					result(RESULT_CLOSED);
					BeanStoreManager.setIntValue("ratedialog", CANCELLED);
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Only the width is overridden, so the outside-touch test uses the preferred height the parent
	 * class reports.
	 */
	@Override
	public float getPrefWidth() {
		return SizingHelper.screenWidth * 0.8f;
	}


	/**
	 * True only while the stored code is 0. Each close path writes a nonzero code, so after any
	 * close this stays false.
	 */
	public static boolean wasNeverShown() {
		return BeanStoreManager.getIntValue("ratedialog") == 0;
	}

	/**
	 * False after the rate button, and true after cancel or an outside touch.
	 */
	public static boolean wasCancelled() {
		return BeanStoreManager.getIntValue("ratedialog") == CANCELLED;
	}
}
