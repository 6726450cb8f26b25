/*
 * A modal language picker that shows one flag image in a row for each of four language codes.
 * Tapping a flag passes that code to result and hides the dialog. A tap outside only hides it,
 * with no result. The default button table is emptied and bottom padding is added.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.SizingHelper;

public class LangChooseDialog extends ModalDialog {

    public LangChooseDialog(String title, Skin skin) {
        // No style name is given here; the background is set right after instead.
        super(title, skin, null);
        background("lightgray");
        Table contentTable = getContentTable();

        float dialogWidth = getPrefWidth();
        float iconSize = SizingHelper.iconSizeBig;

        Gdx.app.log(LOG, "window width " + dialogWidth + " item size " + iconSize);

        Gdx.app.log(LOG, "item size " + iconSize);

        float sizeSmall = iconSize * 0.05f;

        contentTable.pad(sizeSmall);
        for (final String item : new String[] {"en", "pt", "ru", "de"}) {
            // Each flag is read from the skin region named "lang_" plus the code, so every code
            // needs a matching region.
            Image image = new Image(skin.getRegion("lang_" + item));
            contentTable.add(image).size(iconSize).center().padRight(sizeSmall);

            image.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The language code string itself is the result value, reported before the
                    // dialog hides.
                    result(item);
                    hide();
                }
            });
        }

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    // An outside tap closes the dialog without calling result, so no language is
                    // chosen.
                    hide();
                }

                return false;
            }
        });

        Table buttonTable = getButtonTable();
        buttonTable.clear();

        padBottom(SizingHelper.screenHeight / 20f);
    }
}
