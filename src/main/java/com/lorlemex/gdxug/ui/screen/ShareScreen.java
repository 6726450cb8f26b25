/*
 * Builds a share screen in show(): a header, a panel sized to a fifth of the height, and a
 * vertically scrolling column of eight link buttons, with a fast access panel at the bottom. Each
 * button hands its click to a matching share or store method on game. Button height is worked out
 * from the space left after the header, the panel, the fast access panel and a small margin. A
 * back press closes an open dialog or returns to StartScreen.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.LinkButton;
import com.mirator.gdx_core.actors.ScreenHeader;
import com.mirator.gdx_core.actors.ShareFriendPanel;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class ShareScreen extends BaseHelperScreen {

    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                // An open dialog is closed first; only when none was open does the screen go back
                // to StartScreen.
                if (!closeCurrentDialogIfActive()) {
                    moveToScene(new StartScreen());
                }
            }
        };
        return stage;
    }

    @Override
    public void setConnectorListeners() {
        // not used
    }

    @Override
    public void removeConnectorListeners() {
        // not used
    }

    @Override
    public void show() {
        super.show();

        ScreenHeader header = new ScreenHeader(I18n.get("share"), skin, "white", false);
        header.background("white");

        layout.add(header).width(width).padBottom(1f).growX().row();

        // The friend panel gets a fifth of the height, for example 384 of 1920.
        float shareFriendPanelHeight = height / 5;

        ShareFriendPanel panel = new ShareFriendPanel(skin);
        layout.add(panel).height(shareFriendPanelHeight).width(width).row();

        Table table = new Table();

        ScrollPane scroll = new ScrollPane(table, skin);
        scroll.setupFadeScrollBars(0.1f, 0.1f);
        scroll.setFadeScrollBars(true);

        // The scroll pane takes all remaining height, less a bottom margin of one percent of the
        // screen height.
        layout.add(scroll).width(width).padBottom(SizingHelper.screenHeight / 100f).growX().growY().row();
        LinkButton facebook = new LinkButton("Facebook", skin, "icon_facebook");
        // Each button calls the base listener first and then forwards the click to its own share
        // method on game.
        facebook.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.shareFacebook();
            }
        });

        LinkButton twitter = new LinkButton("Twitter", skin, "icon_twitter");
        twitter.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.shareTwitter();
            }
        });

        LinkButton telegram = new LinkButton("Telegram", skin, "icon_telegram");
        telegram.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.shareTelegram();
            }
        });

        LinkButton viber = new LinkButton("Viber", skin, "icon_viber");
        viber.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.shareViber();
            }
        });

        LinkButton vkontakte = new LinkButton(I18n.get("share_vk"), skin, "icon_vkontakte");
        vkontakte.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.shareVk();
            }
        });

        LinkButton ok = new LinkButton(I18n.get("share_odnoklassniki"), skin, "icon_odnoklassniki");
        ok.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.shareOdnoklassniki();
            }
        });

        LinkButton whatsApp = new LinkButton("WhatsApp", skin, "icon_whatsapp");
        whatsApp.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.shareWhatsapp();
            }
        });

        // This last button opens the app's own store page instead of sharing.
        LinkButton marketBtn = new LinkButton(I18n.get("share_playmarket"), skin, "icon_review");
        marketBtn.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.openSelfPageOnPlayMarket();

            }
        });

        // Built before the size calculation so its preferred height can be subtracted; it is only
        // added to the layout at the end, below the scroll pane.
        FastAccessPanel actionsPanel = new FastAccessPanel(skin, null);

        Gdx.app.log(LOG, "accessPanel " + actionsPanel.getPrefHeight());
        // Height left for the buttons divided by 7.14. With height 1920, a fast access panel of
        // 200 and a header of 150: 1920−200−150−384−115.2 = 1070.8, and 1070.8/7.14 ≈ 150 per
        // button. Eight such buttons need about 1200, so the column is taller than that space and
        // the scroll pane holds the excess.
        float buttonHeight = (height - actionsPanel.getPrefHeight() - header.getPrefHeight() - shareFriendPanelHeight - height / 100 * 6) / 7.14f;
        Gdx.app.log(LOG, "buttonsHeight " + buttonHeight);
        // On a screen too small for the subtraction to stay positive, a fixed height of 50 is used
        // instead.
        if (buttonHeight <= 0) {
            buttonHeight = 50;
        }
        // The gap between buttons is 2% of their height, for example 3 for 150-high buttons.
        float spaceBottom = buttonHeight * 0.02f;
        // The order of these rows, not the order of creation above, sets the order shown on
        // screen.
        table.add(facebook).fillX().width(width).height(buttonHeight).spaceBottom(spaceBottom).row();
        table.add(whatsApp).fillX().width(width).height(buttonHeight).spaceBottom(spaceBottom).row();
        table.add(telegram).fillX().width(width).height(buttonHeight).spaceBottom(spaceBottom).row();
        table.add(twitter).fillX().width(width).height(buttonHeight).spaceBottom(spaceBottom).row();
        table.add(vkontakte).fill().width(width).height(buttonHeight).spaceBottom(spaceBottom).row();
        table.add(ok).fill().width(width).height(buttonHeight).spaceBottom(spaceBottom).row();
        table.add(viber).fill().width(width).height(buttonHeight).spaceBottom(spaceBottom).row();
        // The final button also gets bottom padding so the column does not end flush with the
        // scroll edge.
        table.add(marketBtn).fill().width(width).height(buttonHeight).spaceBottom(spaceBottom).padBottom(spaceBottom).row();

        layout.add(actionsPanel);

    }
}
