/*
 * Shows a flag image for the locale current at construction and, when clicked, opens a language
 * choice dialog on its stage. A String result from the dialog is passed first to setLocale and
 * then to the optional callback. Whatever the result, the stage's closeCurrentDialogIfActive is
 * called. The button has to sit on an OwnStage, because getStage casts to that type.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.dialog.LangChooseDialog;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.handler.UIObjectCallback;

public class LanguageButton extends Image {
    Skin skin;

    public LanguageButton(final Skin skin, final UIObjectCallback<String> langChangeCallback){
        this.skin = skin;
        // The flag is picked once, from the locale in effect now; the click path below does not
        // call setDrawable again.
        setDrawable(getLanguageDrawable(I18n.getCurrentLocale()));

        addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                final OwnStage stage = getStage();
                stage.showDialog(new LangChooseDialog(I18n.get("select_lang"), skin) {
                    @Override
                    public void result(final Object value) {
                        System.out.println("result " + value);
                        // Results that are not a String leave the locale untouched. The callback
                        // gets the same code that was just passed to setLocale.
                        if (value instanceof String) {
                            String result = (String) value;
                            setLocale(result);
                            if (langChangeCallback != null) {
                                langChangeCallback.handleMessage(result);
                            }
                        }
                        stage.closeCurrentDialogIfActive();
                    }
                });
            }
        });
    }

    public void setLocale(String locale) {
        I18n.setCurrentLocale(locale);
    }

    @Override
    public OwnStage getStage() {
        return (OwnStage) super.getStage();
    }

    /**
     * Maps a locale code to a skin drawable named lang_ plus the code. Codes other than ru, de and
     * pt, for example fr, fall back to lang_en. A null locale throws, because switch on a null
     * String does.
     */
    private Drawable getLanguageDrawable(String locale) {
        switch (locale) {
            case "ru":
                return skin.getDrawable("lang_ru");
            case "de":
                return skin.getDrawable("lang_de");
            case "pt":
                return skin.getDrawable("lang_pt");
            default:
                return skin.getDrawable("lang_en");
        }
    }
}
