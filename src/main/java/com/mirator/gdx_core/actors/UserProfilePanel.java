/*
 * Builds a header panel with the avatar on the left and, on the right, a nested table holding the
 * user's name above a row of coin count, coin icon and an optional plus button. fillUserProfile
 * copies a UserProfile into these widgets and can be called again to refresh them. Taps on the
 * avatar and the plus button go through ButtonClickListener to onAvatarImageClicked and
 * onAddCoinsButtonClicked, which do nothing here, so a subclass or anonymous override supplies the
 * behaviour.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;

public class UserProfilePanel extends Table{
    private long coins;
    private Image avatarImage = new Image();
    private Label userProfileNameLabel;
    private Label userCoins;
    private Image coinImage;

    public UserProfilePanel(Skin skin, boolean showAddCoinsButton) {
        super(skin);

        // This calls the getPrefHeight override below, which depends only on screen height, so the
        // avatar size is fixed before any content exists; for a screen 1200 high the panel prefers
        // 200 and the avatar is 200 minus sw2.
        final float prefHeight = getPrefHeight();
        final float sw1 = SizingHelper.sw1;
        final float sw2 = SizingHelper.sw2;
        final float itemSize = prefHeight - sw2;
        add(avatarImage).size(itemSize).pad(sw1, 0, sw1, sw1).center();

        userProfileNameLabel = new TextView("", skin, "default-green", Align.left, SizingHelper.fontSizeBig);
        userCoins = new TextView("", skin, "default-green", Align.right, SizingHelper.fontSizeBig);

        userCoins.setWrap(true);
        Table table = new Table();
        table.add(userProfileNameLabel).growX().left().pad(sw1, sw1, 0, 0).row();
        table.add().growY().row();
        // growX on the coin label takes the free width, so the coin icon and the optional plus
        // button sit at the right edge.
        table.add(userCoins).growX().right().align(Align.center | Align.right).padRight(sw1);
        coinImage = new Image(skin, "icon_coin");
        // No row() here, so the plus button, when shown, joins the same row as the coin count and
        // icon.
        table.add(coinImage).size(SizingHelper.iconSizeSmall);
        table.padBottom(sw1);
        avatarImage.addListener(new ButtonClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onAvatarImageClicked();
            }
        });
        if(showAddCoinsButton) {
            ImageButton addCoins = new ImageButton(skin, "buttonPlusRed");
            // This row() closes the coins row; without the button the row is simply left as the
            // last one.
            table.add(addCoins).size(SizingHelper.iconSizeSmall).padRight(sw2).row();
            addCoins.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onAddCoinsButtonClicked();
                }
            });
        }

        add(table).grow();

        pad(sw1);
        background("white_header");
    }

    public void onAddCoinsButtonClicked() {

    };

    public void onAvatarImageClicked() {

    }

    @Override
    public float getPrefHeight() {
        return SizingHelper.screenHeight/6f;
    }

    public void fillUserProfile(UserProfile loggedProfile) {
        // loggedProfile must be non-null; the coin count is kept in the coins field and shown as
        // plain decimal text.
        ImageLoader.display(loggedProfile.avatar, avatarImage);

        userProfileNameLabel.setText(loggedProfile.name);
        coins = loggedProfile.currency1;
        userCoins.setText(coins+"");
    }
}
