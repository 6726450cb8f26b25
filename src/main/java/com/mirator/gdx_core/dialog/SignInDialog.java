/*
 * Shows a short non-modal welcome message with the user's name and closes it after a delay of 1.8
 * set through closeScheduled.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;

public class SignInDialog extends ModalDialog {
    private String LOG = getClass().getSimpleName();

    public SignInDialog(String title, Skin skin) {
        super(title, skin, "dialog_white_round");
        // Not modal, so input still reaches the actors behind the dialog while it is shown.
        setModal(false);


    }

    public void showWelcome(UserProfile userProfile) {
        Table contentTable = getContentTable();
        contentTable.clear();
        // Every "%s" in the translated welcome text is replaced with the profile name.
        TextView textView = new TextView(I18n.get("welcome_string").replace("%s", userProfile.name),
                getSkin(), "default-gray", Align.center, SizingHelper.fontSizeMedium);
        textView.setWrap(true);
        contentTable.add(textView).row();
        closeScheduled(1.8f);

    }

    /**
     * 80% of the screen width, so long names wrap inside the text view.
     */
    @Override
    public float getPrefWidth() {
        return SizingHelper.screenWidth * .8f;
    }
}
