/*
 * Shows a centred message on a translucent bar that spans the screen width along the top edge and
 * is one small-icon height tall. updateLabel swaps the text while replaying a fade out and fade
 * in, and getLabel returns the current text.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.util.SizingHelper;

public class Notification extends Table {
    Label label;

    public Notification(Skin skin, String notification) {
        super(skin);

        this.background("lightgray");

        label = new Label(notification, skin, "strong-black");
        label.setFontScale(SizingHelper.fontSizeMedium);
        label.setAlignment(Align.center);
        add(label).growX().height(SizingHelper.iconSizeSmall).center().row();
        // y is the screen height minus the bar height, so the bar's top meets the screen's top
        // edge. With 1920 and 96 that gives y = 1824.
        setPosition(0, SizingHelper.screenHeight-SizingHelper.iconSizeSmall);
        setSize(SizingHelper.screenWidth, SizingHelper.iconSizeSmall);
        addAction(Actions.alpha(0.9f));
        label.setTouchable(Touchable.disabled);
    }

    public String getLabel() {
        return label.getText().toString();
    }

    public void updateLabel(String notification){
        // Clearing first drops a fade that is still running, so rapid updates restart the
        // animation instead of stacking sequences.
        clearActions();
        addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.fadeIn(0.3f)));
        label.setText(notification);
    }
}
