/*
 * Navigation bar of four icon buttons (menu, rules, chat, new game), each with a caption
 * underneath. currentMode records which screen is active. A click on the button for another mode
 * switches the screen through the OwnStage's game and checks only that button. The play button
 * pulses in every mode except the new-game mode, and also when the panel is built with a null
 * mode.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.lorlemex.gdxug.ui.screen.ChatScreen;
import com.lorlemex.gdxug.ui.screen.NewGameScreen;
import com.lorlemex.gdxug.ui.screen.RulesScreen;
import com.lorlemex.gdxug.ui.screen.StartScreen;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class FastAccessPanel extends Table {
	/**
	 * The screen the panel treats as current. Clicking the matching button again does nothing.
	 */
	public static enum Mode {
		STARTSCREEN, RULES, NEWGAMESCREEN, CHAT
	}

	private Mode currentMode;
	ImageButton startScreenItem, rulesItem, sharedChatItem, newGameScreenItem;

	public FastAccessPanel(Skin skin, Mode mode) {
		super(skin);
		currentMode = mode;
		background(new TiledDrawable(skin.getRegion("white")));
		float itemHeight = getPrefHeight();
		// Four equal columns fill the preferred width of screenWidth.
		float itemWidth = SizingHelper.screenWidth / 4;

		startScreenItem = new ImageButton(skin.getDrawable("icon_menu"));
		rulesItem = new ImageButton(skin.getDrawable("ap_question"));
		sharedChatItem = new ImageButton(skin.getDrawable("icon_chat"));
		newGameScreenItem = new ImageButton(skin.getDrawable("icon_play"));
		// A null mode leaves all four buttons unchecked and starts the play pulse.
		if (currentMode != null)
			switch (currentMode) {
			case STARTSCREEN:
				activateMain();
				break;
			case CHAT:
				activateChat();
				break;
			case RULES:
				activateRules();
				break;
			case NEWGAMESCREEN:
				activateNewGame();
				stopNewGameItemAnimation();
				break;
			default:
				break;
			}
		else {
			startNewGameItemAnimation();
		}

		startScreenItem.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// equals is called on the constant, so a null currentMode compares as different
				// instead of throwing.
				if (!Mode.STARTSCREEN.equals(currentMode)) {
					getStage().getGame().setScreen(new StartScreen());
					activateMain();
				}
			}
		});
		rulesItem.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (!Mode.RULES.equals(currentMode)) {
					getStage().getGame().setScreen(new RulesScreen());
					activateRules();
				}
			}
		});
		sharedChatItem.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Chat checks its button before moving the stage to the chat scene, and uses
				// moveToScene rather than setScreen as the other three buttons do.
				if (!Mode.CHAT.equals(currentMode)) {
					activateChat();
					getStage().moveToScene(new ChatScreen());
				}
			}
		});
		newGameScreenItem.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (!Mode.NEWGAMESCREEN.equals(currentMode)) {
					getStage().getGame().setScreen(new NewGameScreen());
					activateNewGame();
				}
			}
		});

		padTop(SizingHelper.sw1).padBottom(SizingHelper.sw1);

		TextView main = new TextView(I18n.get("fast_access_panel_menu"), skin, "strong-black", SizingHelper.fontSizeSmall);
		TextView rules = new TextView(I18n.get("fast_access_panel_rules"), skin, "strong-black", SizingHelper.fontSizeSmall);
		TextView chat = new TextView(I18n.get("fast_access_panel_chat"), skin, "strong-black", SizingHelper.fontSizeSmall);
		TextView newGame = new TextView(I18n.get("fast_access_panel_newgame"), skin, "strong-black", SizingHelper.fontSizeSmall);

		// The icon row takes whatever height the captions and sw2 leave. With screenHeight 800 the
		// preferred height is 100, so with sw2 of 10 and a 20px caption the icons get 70.
		itemHeight = getPrefHeight() - SizingHelper.sw2 - main.getHeight();
		add(startScreenItem.center()).width(itemWidth).height(itemHeight);
		add(rulesItem.center()).width(itemWidth).height(itemHeight);
		add(sharedChatItem.center()).width(itemWidth).height(itemHeight);
		add(newGameScreenItem.center()).width(itemWidth).height(itemHeight).row();
		// Captions go on the second row, in the same column order as the icons above them.
		add(main);
		add(rules);
		add(chat);
		add(newGame);
	}

	protected void stopNewGameItemAnimation() {
		newGameScreenItem.clearActions();
	}

	/**
	 * clearActions comes first so repeated calls do not stack endless pulses. Each loop fades to
	 * 0.3 alpha and back twice (0.6s each), then waits 0.8s, 2.0s in all.
	 */
	protected void startNewGameItemAnimation() {
		newGameScreenItem.clearActions();
		newGameScreenItem.addAction(Actions.forever(Actions.sequence(Actions.repeat(2, Actions.sequence(Actions.alpha(0.3f, 0.3f), Actions.alpha(1,
				0.3f))), Actions.delay(0.8f))));
	}

	@Override
	public float getPrefWidth() {
		return SizingHelper.screenWidth;
	}

	@Override
	public float getPrefHeight() {
		// Fixed at an eighth of the screen height; the constructor also uses it to size the icon
		// row.
		return SizingHelper.screenHeight / 8;
	}

	/**
	 * Each activate method checks exactly one button, records its mode, and starts or stops the
	 * play pulse to match.
	 */
	public void activateMain() {
		startScreenItem.setChecked(true);
		rulesItem.setChecked(false);
		sharedChatItem.setChecked(false);
		newGameScreenItem.setChecked(false);
		currentMode = Mode.STARTSCREEN;
		startNewGameItemAnimation();
	}

	public void activateRules() {
		startScreenItem.setChecked(false);
		rulesItem.setChecked(true);
		sharedChatItem.setChecked(false);
		newGameScreenItem.setChecked(false);
		currentMode = Mode.RULES;
		startNewGameItemAnimation();
	}

	public void activateNewGame() {
		startScreenItem.setChecked(false);
		rulesItem.setChecked(false);
		sharedChatItem.setChecked(false);
		newGameScreenItem.setChecked(true);
		currentMode = Mode.NEWGAMESCREEN;
		stopNewGameItemAnimation();
	}

	public void activateChat() {
		startScreenItem.setChecked(false);
		rulesItem.setChecked(false);
		sharedChatItem.setChecked(true);
		newGameScreenItem.setChecked(false);
		currentMode = Mode.CHAT;
		startNewGameItemAnimation();
	}

	@Override
	public OwnStage getStage() {
		return (OwnStage) super.getStage();
	}

}
