/*
 * Builds a screen where the player earns coins through a daily gift, an optional rewarded ad and
 * visits to two social pages, all in a scrolling table under a coin counter. show() builds the
 * widgets and asks the server for billing data, and the get_billing reply replaces the default
 * reward amounts and refreshes the labels. A social visit is remembered in promoteVisited when its
 * button opens a page and is reported to the server on the next resume(). Coin gains are found by
 * comparing each incoming profile with oldCoins, which every reward path resets after the coin
 * overlay finishes. removeConnectorListeners clears every listener that setConnectorListeners
 * registers, using the same keys.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lorlemex.gdxug.UnoGame;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.CoinsGroup;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.net.websocket.JsonCommandListener;
import com.mirator.gdx_core.net.websocket.ObjectCommandListener;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;

import org.json.simple.JSONObject;

public class BillingScreen extends BaseHelperScreen {
    /**
     * Created in show(); resume() and the server listeners call it, so show() must run before
     * them.
     */
    private CoinsGroup coinsGroup;

    /**
     * Last balance shown on the counter; onUserProfile subtracts it from each new balance to find
     * how many coins arrived.
     */
    long oldCoins;
    /**
     * Defaults from the constructor, overwritten by the values in each get_billing reply.
     */
    long rewardAds, rewardDaylyGift, rewardSocial, rewardInstall;

    ImageButton visitVkButton;
    ImageButton visitFbButton;
    TextView watchAdRewardTextView, visitFbRewardTextView, visitVkRewardTextView, visitGPlusRewardTextView,
            daylyGiftRewardTextView;
    TextView installLotoAppRewardTextView;

    GdxTextButton watchAdButton, daylyGiftButton;

    private final String cmd__get_billing = "get_billing";

    /**
     * Holds "vk" or "fb" after a page opens whose reward flag is not stored yet; resume() reports
     * it and resets it to null.
     */
    String promoteVisited = null;

    /**
     * Set only when the server answers "ok" to the partner install report, which stops the report
     * from being resent on later resumes.
     */
    private static final String KEY_PARTNER_LOTO_REWARD_ACQUIRED = "billing:partner_com.lorlemex.loto_acquired";

    public BillingScreen() {
        rewardDaylyGift = 1000;
        rewardAds = 100;
        rewardSocial = 300;
        rewardInstall = 10000;
    }

    @Override
    protected OwnStage initStage() {
        if (stage == null) {
            stage = new OwnStage(new ScreenViewport(), game) {
                public void onBackPressed() {
                    // Back first closes an open dialog; the screen changes to StartScreen only
                    // when no dialog was open.
                    if (!closeCurrentDialogIfActive()) {
                        moveToScene(new StartScreen());
                    }
                }
            };
        }
        return stage;
    }

    @Override
    public void show() {
        super.show();

        coinsGroup = new CoinsGroup(skin);
        UserProfile userProfile = connector.getUserProfile();
        coinsGroup.setValue(userProfile.currency1, false);
        // Baseline for onUserProfile, so the balance already owned is not shown as a gain.
        oldCoins = userProfile.currency1;
        layout.add(coinsGroup).growX().right().row();

        Table scrollTable = new Table(skin);
        scrollTable.add(constructBillingItemsForAdvertisement()).fillX().row();

        // social buttons
        Label visitUsLabel = new Label(I18n.get("visit_us"), skin, "default");
        visitUsLabel.setAlignment(Align.center);
        scrollTable.add(visitUsLabel).padTop(SizingHelper.screenHeight * 0.07f).row();
        Table socialTable = new Table();
        scrollTable.add(socialTable).row();
        visitVkButton = new ImageButton(skin.getDrawable("button_vk"));

        visitVkButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Only a network without a stored reward flag is queued; later clicks still open
                // the page but queue nothing.
                if (!BeanStoreManager.getBoolean("billing:social_vk")) {
                    promoteVisited = "vk";
                }
                // The queued visit is reported in resume(), when the app returns to the
                // foreground.
                game.openVkPage();
            }
        });
        // Example: on a screen 1080 wide each button is 180 wide, the VK button gets 108 of left
        // padding and the Facebook button 75.6 on each side.
        float socialButtonWidth = SizingHelper.screenWidth / 6.0f;
        socialTable.add(visitVkButton).width(socialButtonWidth).padLeft(SizingHelper.screenWidth * 0.1f);

        visitFbButton = new ImageButton(skin.getDrawable("button_facebook"));
        visitFbButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!BeanStoreManager.getBoolean("billing:social_fb")) {
                    promoteVisited = "fb";
                }
                game.openFbPage();
            }
        });
        socialTable.add(visitFbButton).width(socialButtonWidth).padLeft(SizingHelper.screenWidth * 0.07f).padRight(SizingHelper.screenWidth * 0.07f);

        // The ad rows and the social buttons scroll together inside one pane.
        ScrollPane socialScrollPane = new ScrollPane(scrollTable, skin);
        socialScrollPane.setupFadeScrollBars(0.1f, 0.1f);
        socialScrollPane.setFadeScrollBars(true);
        layout.add(socialScrollPane).width(SizingHelper.screenWidth * 0.98f).grow().fill().row();
        FastAccessPanel fastAccessPanel = new FastAccessPanel(skin, null);
        layout.add(fastAccessPanel);

        // The reply is handled by the get_billing listener, which updates the reward labels.
        connector.askBilling();
    }

    @Override
    public void resume() {
        super.resume();

        // Refreshes the counter for changes made while the app was in the background.
        coinsGroup.setValue(connector.getUserProfile().currency1, false);
        Gdx.app.log(LOG, "onresume called");
        if (promoteVisited != null) {
            // The flag is written before the server replies; the social_promote listener writes it
            // again on success.
            BeanStoreManager.setBooleanValue("billing:social_" + promoteVisited, true);
            showOverlayWithProgress(I18n.get("please_wait"));
            connector.send(GameConnector.toJson("cmd", "social_promote", "data", promoteVisited));
            // Cleared so a later resume with no new visit sends nothing.
            promoteVisited = null;
        } else if (game.checkAppInstalled("com.lorlemex.loto")
                && !BeanStoreManager.getBoolean(KEY_PARTNER_LOTO_REWARD_ACQUIRED)) {
            connector.sendPartnerAppInstalled("com.lorlemex.loto");
        }
        connector.askBilling();
    }

    protected Table constructBillingItemsForAdvertisement() {
        Table billingTable = new Table();

        // Example: on a screen 1920 high the gift button gets 38.4 of padding above and below.
        float billingButtonHeight = SizingHelper.screenHeight * 0.02f;
        float billingButtonWidth = SizingHelper.screenWidth * 0.5f;

        // daily gift
        daylyGiftRewardTextView = new TextView("+" + rewardDaylyGift, skin, "default", Align.right, SizingHelper.fontSizeBig);
        billingTable.add(daylyGiftRewardTextView);
        // Each row has four cells: amount, coin icon, an empty growing spacer, then the button.
        billingTable.add(__createCoinImage()).size(SizingHelper.iconSizeSmallest).padRight(SizingHelper.sw1).growX().left();
        billingTable.add().growX();
        daylyGiftButton = new GdxTextButton(I18n.get("get_gift"), skin, "buttonSolidGreen");
        daylyGiftButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // When the local flag is unset the button is dimmed to 0.65 alpha and a request is
                // sent; clearActions first stops an earlier action from changing the alpha
                // afterwards.
                if (!((UnoGame) game).isDaylyGiftAcquired()) {
                    daylyGiftButton.clearActions();
                    daylyGiftButton.addAction(Actions.alpha(0.65f));
                    connector.sendDaylyGift();
                } else {
                    showNotification(I18n.get("wait_one_day"), 2);
                }
            }
        });
        billingTable.add(daylyGiftButton).width(billingButtonWidth).padBottom(billingButtonHeight).padTop(billingButtonHeight).row();

        // When the connector turns this off, the ad row is never built and both ad fields stay
        // null, which updateRewards checks.
        if (connector.isShouldDisplayBillingItems()) {
            watchAdRewardTextView = new TextView("+" + rewardAds, skin, "default", Align.right, SizingHelper.fontSizeBig);
            billingTable.add(watchAdRewardTextView);
            billingTable.add(__createCoinImage()).size(SizingHelper.iconSizeSmallest).padRight(SizingHelper.sw1).growX().left();
            billingTable.add().growX();
            watchAdButton = new GdxTextButton(I18n.get("watch_ad"), skin, "buttonSolidGreen");
            watchAdButton.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The overlay stays until a callback runs: on success the ad is reported as
                    // seen with 1, and on failure the overlay dialog is closed and a notice is
                    // shown.
                    showOverlayWithProgress(I18n.get("wait_until_ad_loaded"));
                    game.loadAd(UnoGame.billingScreenAd100Coins, true, new Runnable() {
                        @Override
                        public void run() {
                            connector.sendAdSeenCommand(1);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            stage.closeCurrentDialogIfActive();
                            SoundManager.play(Sounds.message);
                            showNotification(I18n.get("ad_failed_to_load"), 2);
                        }
                    });

                    // Here the parent click handler runs after the ad load starts, not before as
                    // in the other buttons.
                    super.clicked(event, x, y);
                }
            });
            billingTable.add(watchAdButton).width(billingButtonWidth).padBottom(billingButtonHeight).row();
        }

        return billingTable;
    }


    public void setConnectorListeners() {
        Gdx.app.log(LOG, "setConnectorListeners");
        // Marks the gift as taken in the game, then moves the counter and oldCoins to the new
        // balance once the overlay ends, so onUserProfile does not count those coins again.
        connector.setObjectListener(GameConnector.EVENT_DAYLY_GIFT_OK, new ObjectCommandListener<Long>() {
            @Override
            public void onCommand(final Long amount) {
                ((UnoGame) game).onDaylyGiftAcquired();
                showOverlayWithCoins(amount, new RunnableAction() {
                    @Override
                    public void run() {
                        coinsGroup.setValue(connector.getUserProfile().currency1, false);
                        oldCoins = connector.getUserProfile().currency1;
                        stage.closeCurrentDialogIfActive();
                    }
                });
            }
        });
        connector.setObjectListener(GameConnector.EVENT_DAYLY_GIFT_ERROR, new ObjectCommandListener<String>() {
            @Override
            public void onCommand(String object) {
                // "WAIT1DAY" also marks the gift as taken, so the next click shows the wait notice
                // without contacting the server.
                if ("net".equals(object)) {
                    showNotification(I18n.get("an_error_occured_try_again_later"), 2);
                } else if ("WAIT1DAY".equals(object)) {
                    ((UnoGame) game).onDaylyGiftAcquired();
                    showNotification(I18n.get("wait_one_day"), 2);
                }
                // Runs for every error value, including ones not matched above.
                stage.closeCurrentDialogIfActive();
            }
        });

        connector.setGUICommandListener("bad_seen", new JsonCommandListener() {
            @Override
            public void onCommand(JSONObject jsonObject) {
                // Only a "fail" status is handled; any other status is ignored here.
                if ("fail".equals(jsonObject.get("status"))) {
                    showNotification(I18n.get("an_error_occured_try_again_later"), 2);
                    stage.closeCurrentDialogIfActive();
                }
            }
        });
        connector.setGUICommandListener("partner_app_installed", new JsonCommandListener() {
            @Override
            public void onCommand(JSONObject jsonObject) {
                if ("ok".equals(jsonObject.get("status"))) {
                    BeanStoreManager.setBooleanValue(KEY_PARTNER_LOTO_REWARD_ACQUIRED, true);
                }
            }
        });
        connector.setGUICommandListener("social_promote", new JsonCommandListener() {
            @Override
            public void onCommand(JSONObject jsonObject) {
                if ("fail".equals(jsonObject.get("status"))) {
                    showNotification(I18n.get("an_error_occured_try_again_later"), 2);
                    stage.closeCurrentDialogIfActive();
                } else {
                    // The key is built from the network name sent back in "data", for example "fb"
                    // gives "billing:social_fb".
                    BeanStoreManager.setBooleanValue("billing:social_" + jsonObject.get("data"), true);
                }
            }
        });
        connector.setGUICommandListener(cmd__get_billing, new JsonCommandListener() {
            @Override
            public void onCommand(JSONObject jsonObject) {
                // Each reward entry must be an object holding a numeric "value", which json-simple
                // parses as Long; a missing entry causes a NullPointerException.
                JSONObject rewards = (JSONObject) jsonObject.get("data");
                rewardAds = (Long) ((JSONObject) rewards.get("viewAds")).get("value");
                rewardDaylyGift = (Long) ((JSONObject) rewards.get("daylyGift")).get("value");
                rewardSocial = (Long) ((JSONObject) rewards.get("visitSocial")).get("value");
                rewardInstall = (Long) ((JSONObject) rewards.get("partnerInstall")).get("value");
                // Only the gift and ad amounts are shown on screen.
                updateRewards();
            }
        });
    }

    private void updateRewards() {
        daylyGiftRewardTextView.setText("+" + rewardDaylyGift);
        // the ad row exists only when billing items are displayed
        if (watchAdRewardTextView != null) {
            watchAdRewardTextView.setText("+" + rewardAds);
        }
    }

    @Override
    public void removeConnectorListeners() {
        Gdx.app.log(LOG, "removeConnectorListeners");
        // Uses the same keys as setConnectorListeners; passing null removes each listener.
        connector.setObjectListener(GameConnector.EVENT_DAYLY_GIFT_OK, null);
        connector.setObjectListener(GameConnector.EVENT_DAYLY_GIFT_ERROR, null);
        connector.setGUICommandListener(cmd__get_billing, null);
        connector.setGUICommandListener("bad_seen", null);
        connector.setGUICommandListener("partner_app_installed", null);
        connector.setGUICommandListener("social_promote", null);

    }

    @Override
    public void onUserProfile(final UserProfile event) {
        // Example: oldCoins 500 and a new balance of 600 show an overlay for 100; a gain of zero
        // or less changes neither the counter nor oldCoins.
        long receivedCoinsAmount = event.currency1 - oldCoins;
        if (receivedCoinsAmount > 0) {
            showOverlayWithCoins(receivedCoinsAmount, new RunnableAction() {
                @Override
                public void run() {
                    coinsGroup.setValue(event.currency1, false);
                    oldCoins = event.currency1;
                    stage.closeCurrentDialogIfActive();
                }
            });
        }
    }

    /**
     * A new Image is made for each call because one actor can sit in only one table cell.
     */
    protected Image __createCoinImage() {
        return new Image(skin, "icon_coin");
    }


}
