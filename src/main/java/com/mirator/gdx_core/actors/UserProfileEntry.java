/*
 * Builds a padded row with a user's avatar, shown as a square of the given size, and the user's
 * wrapped name beside it. The avatar reference and the empty image are handed to
 * ImageLoader.display.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

public class UserProfileEntry extends Table {


    private Label userName;
    private Image userImage;

    public UserProfileEntry(Skin skin, BaseUserProfile u, float imageSize, String fontName) {
        super(skin);

        int nameLength = u.name.length();
        // Names over 20 characters get a scale of fontSizeMedium / length * 20, so a 40-character
        // name gets about half the medium scale. u.name must not be null.
        float fontScale = nameLength > 20 ? SizingHelper.fontSizeMedium / nameLength * 20 : SizingHelper.fontSizeMedium;

        float pad = SizingHelper.sw1;

        userName = new TextView(u.name, skin, fontName, fontScale);
        userName.setWrap(true);
        userImage = new Image();
        add(userImage).size(imageSize).padRight(SizingHelper.sw2);
        add(userName).growX().align(Align.left | Align.center);
        ImageLoader.display(u.avatar, userImage);
        pad(pad);
    }

}
