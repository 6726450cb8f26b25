/*
 * Offers four colour tiles in a 2 by 2 grid plus a cancel button. Tapping a tile hides the dialog
 * and passes the colour name to the callback set by setCallback, then clears both the callback and
 * the stored card. Cancel or a touch outside the dialog hides it and passes null instead. Without
 * a callback set, every choice only hides the dialog.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.UnoCard;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.handler.UIObjectCallback;

public class ColorPickerDialog extends ModalDialog{


    UIObjectCallback<String> callback;
    public UnoCard card;


    public ColorPickerDialog(String title, Skin skin) {
        super(title, skin, "dialog_white_round");
        Table contentTable = getContentTable();
        contentTable.clear();
        float windowWidth = getPrefWidth();
        // Takes away 10% of the width on each side and halves the rest; a 600 wide window gives
        // tiles 240 square.
        float itemSize = (windowWidth-0.1f*windowWidth*2)/2;
        float gap = windowWidth/30;
        final String[] colors = {"red", "blue", "yellow", "green"};

        int counter=1;
        for (String color : colors) {
            Image image = new Image(skin.getRegion("color_picker_" + color));
           // The loop variable color is effectively final, so each listener captures its own
           // colour name.
           image.addListener(new ButtonClickListener(){
               @Override
               public void clicked(InputEvent event, float x, float y) {
                   super.clicked(event, x, y);
                   if(callback!=null) {
                       callback.handleMessage(color);
                       // Clearing the callback after the first delivery means a second tap before
                       // the dialog is gone sends nothing.
                       callback = null;
                       card = null;
                   }
                   hide();
               }
           });
            Cell<Image> cell = contentTable.add(image).size(itemSize);
            // counter runs 1 to 4, and the row ends after the 2nd and 4th tile, which gives two
            // rows of two.
            if(counter%2!=1) cell.row();
            counter++;
        }


        GdxTextButton buttonCancel = new GdxTextButton(I18n.get("cancel"), getSkin(), "default-gray", SizingHelper.fontSizeMedium);
        buttonCancel.addListener(new ButtonClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.app.log(LOG, "buttonCancel");
                hide();
                if(callback!=null) {
                    callback.handleMessage(null);
                }
            }
        });

        float buttonWidth = windowWidth / 2;
        Table buttonTable = getButtonTable();
        // The cancel button is half the window wide and 35% of that tall, for example 300 by 105
        // for a 600 wide window.
        buttonTable.add(buttonCancel).size(buttonWidth, buttonWidth * 0.35f).center().row();
        buttonTable.padTop(gap);


        Gdx.app.log(LOG, "window width " + windowWidth + " item size " + itemSize);
        Gdx.app.log(LOG, "item size " + itemSize);

        addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if ( x < 0 ||x > getWidth()
                        || y < 0 || y > getHeight() )
                {
                    hide();
                    if(callback!=null) {
                        callback.handleMessage(null);
                    }
                }

                // Returning false leaves the touch unclaimed, so the dialog handles it only once,
                // on touchDown.
                return false;
            }
        });
    }




    @Override
    public float getPrefWidth() {
        // The width depends on screen size: up to 320 pixels it is 90%, up to 480 it is 85%, and
        // above that 80%, so a 1080 pixel screen gives 864.
        float screenWidth = Gdx.graphics.getWidth();
        if(screenWidth<=320) return screenWidth*0.9f;
        if(screenWidth<=480) return screenWidth*0.85f;
        return screenWidth*0.8f;
    }

    public void setCard(UnoCard card) {
        this.card = card;
    }

    public void setCallback(UIObjectCallback<String> callback) {
        this.callback = callback;
    }
}
