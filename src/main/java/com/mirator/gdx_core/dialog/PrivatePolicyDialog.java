/*
 * Shows a modal privacy-policy prompt with a scrollable header and body text above Decline and
 * Accept buttons. Each way out hides the dialog and passes RESULT_ACCEPTED or RESULT_DECLINED to
 * result, and a tap outside the dialog is also treated as a decline.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class PrivatePolicyDialog extends ModalDialog {

    public PrivatePolicyDialog(Skin skin){
        super(null, skin, "dialog_white_round");

        // Text and scroll area are 80% of the screen width, which fits inside the 90% preferred
        // width set below.
        float w = SizingHelper.screenWidth * 0.8f;

        getTitleTable().clear();
        Table root = getContentTable();
        TextView txtHeader = new TextView(I18n.get("private_policy_header"), skin, "strong-black",  SizingHelper.fontSizeMedium);
        txtHeader.setWrap(true);
        txtHeader.setAlignment(Align.center);
        TextView txtPriv = new TextView(I18n.get("private_policy_content"), skin, "strong-black",  SizingHelper.fontSizeMedium);
        txtPriv.setWrap(true);
        txtPriv.setAlignment(Align.center);
        Table tableScroll = new Table(skin);
        tableScroll.add(txtHeader).width(w).padBottom(SizingHelper.sw1).row();
        tableScroll.add(txtPriv).width(w).row();
        ScrollPane scrollPane = new ScrollPane(tableScroll, getSkin());
        scrollPane.setupFadeScrollBars(.1f, .1f);
        scrollPane.setFadeScrollBars(true);
        scrollPane.setWidth(w);
        root.add(scrollPane).width(w);
        root.background("link_gray");

        GdxTextButton acceptBtn = new GdxTextButton(I18n.get("dialog_invited_accept"), skin,
                "default-green", SizingHelper.fontSizeMedium);
        // hide runs before result, so the dialog starts closing even if the code handling the
        // result fails.
        acceptBtn.addListener( new ButtonClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                result(RESULT_ACCEPTED);
            }
        });
        GdxTextButton declineBtn = new GdxTextButton(I18n.get("dialog_invited_decline"), skin,
                "default-green", SizingHelper.fontSizeMedium);
        declineBtn.addListener( new ButtonClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                result(RESULT_DECLINED);
            }
        });
        // Button height comes from the text width: with a screen width of 1000, w is 800 and h is
        // 800/2*0.35 = 140.
        float h = w/2*0.35f;

        Table btn = getButtonTable();
        btn.add(declineBtn).height(h).padLeft(SizingHelper.sw2).padRight(SizingHelper.sw2);
        btn.add(acceptBtn).height(h).padLeft(SizingHelper.sw2).padRight(SizingHelper.sw2).row();
        this.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {


                // Local coordinates outside the preferred size mean the tap landed beside the
                // dialog; the height check uses the inherited preferred height, because only the
                // width is overridden here.
                if(x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
                    hide();
                    result(RESULT_DECLINED);
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    public float getPrefWidth() {
        return SizingHelper.screenWidth * 0.9f;
    }
    /**
     * These are the only two values this dialog passes to result.
     */
    public static final int RESULT_ACCEPTED = -2;
    public static final int RESULT_DECLINED = -3;
}
