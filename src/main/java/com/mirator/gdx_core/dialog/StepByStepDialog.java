/*
 * Shows a list of text pages one at a time in a modal dialog, with a back button and a next button
 * that move an index through the pages. The constructor stores the pages and labels, then builds
 * the layout in init. The two button listeners share currentTextIdx, buttonNext and
 * contentTextView. Pressing back on the first page, pressing next past the last page, or touching
 * outside the preferred bounds closes the dialog through closeThisDialog. Showing the dialog plays
 * a message sound before the normal show runs.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.SizingHelper;

public class StepByStepDialog extends ModalDialog {

	GdxTextButton buttonNext, buttonBack;
	/**
	 * Index of the page on screen. It stays within 0..texts.length-1, except in the next handler,
	 * where it briefly steps one past the end just before the dialog closes.
	 */
	int currentTextIdx = 0;
	String[] texts;
	/**
	 * The next button shows nextButtonLabel1 while more pages follow and nextButtonLabel2 on the
	 * last page.
	 */
	String backButtonLabel, nextButtonLabel1, nextButtonLabel2;
	private TextView contentTextView;

	public StepByStepDialog(Skin skin, String[] texts, String backButtonLabel, String nextButtonLabel1, String nextButtonLabel2) {
		super(null, skin, "dialog_white_round");
		this.texts = texts;
		this.backButtonLabel = backButtonLabel;
		this.nextButtonLabel1 = nextButtonLabel1;
		this.nextButtonLabel2 = nextButtonLabel2;

		// init reads the fields assigned above, so it must run after them. It also reads texts[0],
		// so texts needs at least one entry.
		init();
	}

	private void init() {

		// w is used only to size the buttons further down.
		float w = getPrefWidth();
		getTitleTable().clear();

		Table contentTable = getContentTable();

		Skin skin = getSkin();
		contentTable.setSkin(skin);

		contentTextView = new TextView(texts[currentTextIdx], skin, "strong-black", SizingHelper.fontSizeMedium);
		contentTextView.setWrap(true);

		ScrollPane scrollPane = new ScrollPane(contentTextView, getSkin());
		scrollPane.setupFadeScrollBars(0.1f, 0.1f);
		scrollPane.setFadeScrollBars(true);

		contentTable.add(scrollPane).padBottom(SizingHelper.sw1).growX().row();


		contentTable.background("link_gray");

		buttonBack = new GdxTextButton(backButtonLabel, skin,
				"default-green", SizingHelper.fontSizeMedium);

		buttonBack.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				if (currentTextIdx == 0) {
					closeThisDialog();
				} else {
					buttonNext.setText(nextButtonLabel1);
					// The index is lowered before it is read, so the previous page appears. Since
					// the dialog is no longer on the last page, the next button goes back to its
					// first label.
					contentTextView.setText(texts[--currentTextIdx]);
					// Asks for a point far above the content, which makes the pane scroll back to
					// the top for the new page.
					scrollPane.scrollTo(0, SizingHelper.screenHeight * 2, 0, 0);
				}
			}
		});

		// With a single page, the first page is also the last, so the button starts with the
		// closing label.
		buttonNext = new GdxTextButton(texts.length > 1 ? nextButtonLabel1 : nextButtonLabel2, skin,
				"default-green", SizingHelper.fontSizeMedium);
		buttonNext.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// Worked example with three pages: next from index 1 gives 2, which equals
				// length-1, so the label switches. Next again gives 3, which is past the end, so
				// the dialog closes without reading texts[3].
				currentTextIdx++;

				if (currentTextIdx >= texts.length) {
					closeThisDialog();
					return;
				} else if (currentTextIdx == texts.length - 1) {
					buttonNext.setText(nextButtonLabel2);
				}
				
				contentTextView.setText(texts[currentTextIdx]);
				scrollPane.scrollTo(0, SizingHelper.screenHeight * 2, 0, 0);
			}

		});

		// Half of the inner width, minus the side padding, scaled by 0.35. For example, with w =
		// 850 and sw2 = 25, the height is (850 - 50) / 2 * 0.35 = 140.
		float buttonHeight = (w - SizingHelper.sw2 * 2) / 2 * 0.35f;

		getButtonTable()
				.add(buttonBack)
				.height(buttonHeight)
				.padLeft(SizingHelper.sw2)
				.padRight(SizingHelper.sw2);

		getButtonTable()
				.add(buttonNext)
				.height(buttonHeight)
				.padLeft(SizingHelper.sw2)
				.padRight(SizingHelper.sw2)
				.row();

		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// x and y are local to the dialog and are checked against the preferred size.
				// Returning true claims the touch that closed the dialog.
				if (x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
					closeThisDialog();
					return true;
				}
				return false;
			}
		});

	}

	private void closeThisDialog() {
		// hide runs before result(RESULT_CLOSED), so the dialog is already going away when the result handler
		// sees it.
		hide();
		result(RESULT_CLOSED);
	}


	@Override
	public Dialog show(Stage stage, Action action) {
		// The sound plays before the parent show starts.
		SoundManager.play(Sounds.message);
		return super.show(stage, action);
	}

	@Override
	public float getPrefWidth() {
		// 85% of the screen width. init also reads this value for the button height.
		return SizingHelper.screenWidth * 0.85f;
	}

	@Override
	public float getPrefHeight() {
		return SizingHelper.screenHeight * 0.75f;
	}
}
