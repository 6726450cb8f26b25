/*
 * Builds a header panel with a large share icon on the left and a wrapped, left-aligned, localized
 * caption filling the rest of the width.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class ShareFriendPanel extends Table {


    public ShareFriendPanel(Skin skin) {
        super(skin);
        background("white_header");
        float pad = SizingHelper.sw2;
        add(new Image(skin.getDrawable("icon_share_big")))
                .growY().pad(pad).size(SizingHelper.iconSizeBiggest).left();
        TextView l = new TextView(I18n.get("share_with_friends"), skin, "screen_caption", Align.left, SizingHelper.fontSizeBig);
        Table labelWrapper = new Table();
        l.setWrap(true);
        labelWrapper.add(l).growX().left().pad(pad, pad, 0, 0).row();
        // The empty growing cell under the caption takes up the spare height, which keeps the
        // caption at the top of its wrapper.
        labelWrapper.add().growY().row();
        add(labelWrapper).grow().padTop(pad).padBottom(pad);
    }
}
