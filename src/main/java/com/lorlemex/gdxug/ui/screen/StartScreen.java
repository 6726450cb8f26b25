/*
 * Builds the main menu: a user profile panel on top, a centred row of shop, daily gift and sound
 * buttons, a column of six link buttons that switch screens or open a store page, and a
 * fast-access panel at the bottom. The stage is kept between shows and only cleared, and show()
 * lays everything into the inherited layout table. Tapping the gift sends a request through the
 * connector. The listeners that setConnectorListeners registers handle the success and error
 * replies, update the game's gift flag and refresh the profile panel. Back closes an open dialog
 * first; otherwise it takes two presses to exit.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lorlemex.gdxug.UnoGame;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.LinkButton;
import com.mirator.gdx_core.actors.UserProfilePanel;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.dialog.PublicProfileDialog;
import com.mirator.gdx_core.dialog.StepByStepDialog;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.net.websocket.ObjectCommandListener;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;

public class StartScreen extends BaseHelperScreen {

	/**
	 * Created anew in every show(); resume(), onUserProfile() and the gift success callback all
	 * dereference it, so they depend on show() having run.
	 */
	private UserProfilePanel userProfilePanel;

	/**
	 * Set by the first back press that finds no dialog open, and never reset in this class, so any
	 * later back press with no dialog open exits.
	 */
	private boolean canExit = false;

	@Override
	protected OwnStage initStage() {
		// The first call creates the stage with the back-press handler. Later calls only clear its
		// actors so that show() does not stack a second copy of the UI.
		if (stage == null) {
			stage = new OwnStage(new ScreenViewport(), game) {
				@Override
				public void onBackPressed() {
					// A back press that closes a dialog is used up by that dialog and does not
					// move toward exiting.
					if (!closeCurrentDialogIfActive()) {
						if (canExit) {
							Gdx.app.exit();
						} else {
							toast(I18n.get("press_again_to_exit"));
							canExit = true;
						}
					}
				}
			};
		} else {
			stage.clear();
		}
		return stage;
	}

	@Override
	public void show() {
		super.show();

		// The anonymous subclass routes the add-coins button to the billing screen and the avatar
		// to a profile dialog for the current user's id.
		userProfilePanel = new UserProfilePanel(skin, true) {
			@Override
			public void onAddCoinsButtonClicked() {
				game.setScreen(new BillingScreen());
			}

			@Override
			public void onAvatarImageClicked() {
				stage.showDialog(new PublicProfileDialog(skin, connector.getUserProfile().id, false));
			}
		};
		userProfilePanel.fillUserProfile(connector.getUserProfile());
		layout.add(userProfilePanel).height(userProfilePanel.getPrefHeight()).growX().row();

		Table specialButtonsTable = new Table(skin);
		float padBetw = SizingHelper.sw5;
		// Equal outer padding that centres the three icons. For example, with width 720, icon 100
		// and gap 20: (720 - 300 - 40) / 2 = 190, and 190+100+20+100+20+100+190 fills 720 exactly.
		float paddings = (width - SizingHelper.iconSizeBig * 3 - padBetw * 2) / 2;

		ImageButton shopButton = new ImageButton(skin, "purchase");
		shopButton.setChecked(SoundManager.isSoundsEnabled());
		shopButton.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				game.setScreen(new AssetsScreen());
			}
		});
		specialButtonsTable.add(shopButton.center()).size(SizingHelper.iconSizeBig).padLeft(paddings).padRight(padBetw);

		final ImageButton giftButton = new ImageButton(skin, "gift");
		giftButton.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (!((UnoGame)game).isDaylyGiftAcquired()) {
					// The forever fade started below must be cleared first, or it would keep
					// overriding the fixed 0.75 alpha.
					giftButton.clearActions();
					giftButton.addAction(Actions.alpha(0.75f));
					giftButton.setDisabled(true);
					connector.sendDaylyGift();
				} else {
					showNotification(I18n.get("wait_one_day"), 2);
				}
			}
		});
		// A claimed gift shows the button disabled and dimmed.
		if (((UnoGame)game).isDaylyGiftAcquired()) {
			giftButton.setDisabled(true);
			giftButton.clearActions();
			giftButton.addAction(Actions.alpha(0.75f));
		} else {
			// An unclaimed gift pulses with a 0.6 s fade-in and a 0.6 s fade-out, looping every
			// 1.2 s.
			giftButton.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(0.6f), Actions.fadeOut(0.6f))));
		}
		specialButtonsTable.add(giftButton.center()).size(SizingHelper.iconSizeBig);

		final ImageButton music = new ImageButton(skin, "soundButton");
		music.setChecked(SoundManager.isSoundsEnabled());
		music.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The button's own listener toggles the checked state before this later-added
				// listener runs, so isChecked() already holds the new on/off choice.
				SoundManager.soundEnabled(music.isChecked());
			}
		});
		specialButtonsTable.add(music.center()).size(SizingHelper.iconSizeBig).padRight(paddings).padLeft(padBetw).row();
		layout.add(specialButtonsTable).padTop(10).growX().row();

		LinkButton achievementsButton = new LinkButton(I18n.get("achievements"), skin, "icon_achievements");
		achievementsButton.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				game.setScreen(new AchievementsScreen());
			}
		});

		LinkButton friendsButton = new LinkButton(I18n.get("friends"), skin, "icon_friends");
		friendsButton.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				game.setScreen(new FriendsScreen());
			}
		});

		LinkButton leaderboardButton = new LinkButton(I18n.get("leaderboard"), skin, "icon_cup_gold");
		leaderboardButton.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				game.setScreen(new RatingScreen());
			}
		});

		LinkButton settingsButton = new LinkButton(I18n.get("button_settings"), skin, "icon_settings");
		settingsButton.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				game.setScreen(new SettingsScreen());
			}
		});

		LinkButton shareButton = new LinkButton(I18n.get("share"), skin, "icon_share");
		shareButton.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				game.setScreen(new ShareScreen());
			}
		});

		LinkButton otherAppsButton = new LinkButton(I18n.get("button_other_apps"), skin, "more_apps");
		otherAppsButton.addListener(new ButtonClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				game.openUrl("https://play.google.com/store/apps/developer?id=MiraTor");
			}
		});

		Table buttonsTable = new Table();
		FastAccessPanel fastAccessController = new FastAccessPanel(skin, FastAccessPanel.Mode.STARTSCREEN);
		// Six percent of the screen height, used as the gap above the link column; at height 1280
		// it is 76.8.
		float buttonsT = (height / 100) * 6;
		// The height left after the panels is spread over a divisor of 0.14 * 51 = 7.14. For
		// example, 1280 - 100 - 200 - 120 - 76.8 = 783.2, and 783.2 / 7.14 ≈ 109.7 per button.
		float buttonHeight = (height - fastAccessController.getPrefHeight() - userProfilePanel.getPrefHeight()
				- specialButtonsTable.getPrefHeight() - buttonsT) / (0.14f * 51);
		// When the panels already use the whole height, the result is zero or negative, so a fixed
		// 50 is used instead.
		if (buttonHeight <= 0) buttonHeight = 50;
		float spaceBet = buttonHeight * 0.02f;
		buttonsTable.add(achievementsButton).fillX().width(width).height(buttonHeight).spaceBottom(spaceBet).row();
		buttonsTable.add(friendsButton).fillX().width(width).height(buttonHeight).spaceBottom(spaceBet).row();
		buttonsTable.add(leaderboardButton).fill().width(width).height(buttonHeight).spaceBottom(spaceBet).row();
		buttonsTable.add(settingsButton).fill().width(width).height(buttonHeight).spaceBottom(spaceBet).row();
		buttonsTable.add(shareButton).fill().width(width).height(buttonHeight).spaceBottom(spaceBet).row();
		buttonsTable.add(otherAppsButton).fill().width(width).height(buttonHeight).spaceBottom(spaceBet).padBottom(spaceBet).row();
		// growY combined with bottom alignment pushes the link column down against the fast-access
		// panel and leaves the free space above it.
		layout.add(buttonsTable).align(Align.bottom).padTop(buttonsT).growY().row();
		layout.add(fastAccessController);
		fastAccessController.activateMain();

		/* intro dialog */
		if (BeanStoreManager.getIntValue("common:first_launch") < 1) {
			StepByStepDialog dialog = new StepByStepDialog(skin, new String[]{I18n.get("paged_intro_1"),I18n.get("paged_intro_2"),
					I18n.get("paged_intro_3"),I18n.get("paged_intro_4")}, I18n.get("skip"),I18n.get("next"), I18n.get("play"));
			dialog.show(stage);
			BeanStoreManager.setIntValue("common:first_launch",1);
		}

	}

	@Override
	public void resume() {
		super.resume();
		// Refills the panel from the connector's current profile, because it may have changed
		// while the app was paused.
		userProfilePanel.fillUserProfile(connector.getUserProfile());
	}

	@Override
	public void setConnectorListeners() {
		Gdx.app.log(LOG,"setConnectorListeners");
		// Success reply: the Long is passed to the coins overlay, and the panel refreshes in the
		// overlay's completion action. Marking the gift as acquired makes later taps show the wait
		// message instead of sending again.
		connector.setObjectListener(GameConnector.EVENT_DAYLY_GIFT_OK,new ObjectCommandListener<Long>() {
			@Override
			public void onCommand(Long response) {
				showOverlayWithCoins(response, new RunnableAction() {
					@Override
					public void run() {
						userProfilePanel.fillUserProfile(connector.getUserProfile());
					}
				});
				((UnoGame)game).onDaylyGiftAcquired();
			}
		});
		// "WAIT1DAY" also marks the gift as acquired, so local state matches the server's refusal.
		// Any other string shows no message. Every reply closes the current dialog.
		connector.setObjectListener(GameConnector.EVENT_DAYLY_GIFT_ERROR,new ObjectCommandListener<String>() {
			@Override
			public void onCommand(String response) {
				if ("net".equals(response)) {
					showNotification(I18n.get("an_error_occured_try_again_later"),2);
				} else if ("WAIT1DAY".equals(response)) {
					((UnoGame)game).onDaylyGiftAcquired();
					showNotification(I18n.get("wait_one_day"),2);
				}
				stage.closeCurrentDialogIfActive();
			}
		});

	}

	@Override
	public void removeConnectorListeners() {
		Gdx.app.log(LOG,"removeConnectorListeners");
		// Passing null detaches both handlers so that gift replies no longer reach this screen.
		// This must mirror the events registered in setConnectorListeners.
		connector.setObjectListener(GameConnector.EVENT_DAYLY_GIFT_OK,null);
		connector.setObjectListener(GameConnector.EVENT_DAYLY_GIFT_ERROR,null);
	}

	@Override
	public void onUserProfile(UserProfile profile) {
		// A profile pushed from the connector replaces the panel's contents directly.
		userProfilePanel.fillUserProfile(profile);
	}

}
