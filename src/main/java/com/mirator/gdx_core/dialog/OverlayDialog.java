/*
 * A full-screen modal dialog in the "overlay" style that shows one actor as its whole content.
 * replaceContent swaps that actor for another.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.util.SizingHelper;

public class OverlayDialog extends ModalDialog {

    public OverlayDialog(Skin skin, Actor screenActor) {
        super(null, skin, "overlay", null);

        // The content table is cleared first, so the given actor is the only child.
        getContentTable().clear();
        getContentTable().add(screenActor);
    }

    public void replaceContent(Actor actor) {
        Table contentTable = getContentTable();
        // Clearing first means there is only ever one content actor.
        contentTable.clear();
        contentTable.add(actor);
    }

    @Override
    public float getPrefWidth() {
        // Its size always matches the screen, so the overlay covers all of it.
        return SizingHelper.screenWidth;
    }

    @Override
    public float getPrefHeight() {
        return SizingHelper.screenHeight;
    }
}
