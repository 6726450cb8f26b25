/*
 * A rounded search bar made of a borderless text field and a small icon on its right that works as
 * both a search button and a clear button. The icon's current drawable is the only state it keeps.
 * Typing or tapping search switches the icon to clear, and tapping clear switches it back.
 * Subclasses react through onInputCompleted, which runs on Enter or a search tap, and
 * onSearchClear, which runs after the field is emptied.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.mirator.gdx_core.util.SizingHelper;

public class SearchView extends Table {

    TextField searchView;
    Image icon;
    Drawable search, clear;

    public SearchView(final Skin skin, String searchIcon, String clearIcon) {
        super(skin);

        searchView = new TextField("", skin);
        searchView.clearSelection();
        // The style is copied before its background is replaced, so the skin's shared text field
        // style, and every other field that uses it, keeps its own background.
        searchView.setStyle(new TextField.TextFieldStyle(searchView.getStyle()));
        searchView.getStyle().background = skin.getDrawable("transparent");
        background("button_round_transparent");
        add(searchView).growX();

        icon = new Image();
        search = skin.getDrawable(searchIcon);
        clear = skin.getDrawable(clearIcon);
        icon.setDrawable(search);
        add(icon).size(SizingHelper.iconSizeSmall*.7f, SizingHelper.iconSizeSmall*.7f).row();

        icon.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Which action a tap performs depends on whether the shown drawable is clear; no
                // separate flag is kept.
                if (icon.getDrawable().equals(clear)) {
                    icon.setDrawable(search);
                    searchView.getOnscreenKeyboard().show(false);
                    searchView.setText("");
                    onSearchClear();
                } else {

                    icon.setDrawable(clear);
                    // Keyboard focus is set through the stage, so this view must be on a stage
                    // when the icon is tapped.
                    getStage().setKeyboardFocus(searchView);
                    searchView.getOnscreenKeyboard().show(true);
                    onInputCompleted(searchView.getText());
                }
                return super.touchDown(event, x, y, pointer, button);
            }

        });

        searchView.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                // Every key, Enter included, turns the icon into clear; only Enter also reports
                // the text.
                if (key == '\n')
                    onInputCompleted(textField.getText());
                Gdx.app.debug("SearchView", "typed " + key);
                icon.setDrawable(clear);
            }
        });
    }

    /**
     * This is an empty hook for subclasses, and the text is already empty when it runs.
     */
    public void onSearchClear(){
    }

    public void onInputCompleted(String text) {
        Gdx.app.debug("SearchView", "onInputCompleted " + text);
    }
}
