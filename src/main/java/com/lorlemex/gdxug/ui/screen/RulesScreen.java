/*
 * Shows the game rules in one column in layout: a header row with a back icon and caption, a
 * feedback panel a fifth of the screen high, and the localized rules text wrapped inside a scroll
 * pane. The back icon returns to StartScreen. The back action first closes an open dialog if there
 * is one, and only otherwise returns to StartScreen.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.FeedbackPanel;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class RulesScreen extends BaseHelperScreen {


    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                if (!closeCurrentDialogIfActive()) {
                    moveToScene(new StartScreen());
                }
            }
        };
        return stage;
    }

    @Override
    public void show() {
        super.show();
        // getWidth() returns an int, so the division truncates before the float conversion: a
        // width of 1080 gives onePercent 10, smallPadding 20 and bigPadding 50.
        float onePercent = Gdx.graphics.getWidth()/100;
        float smallPadding = onePercent * 2;
        float bigPadding = onePercent * 5;
        Table topTable = new Table(skin);
        Image backIcon = new Image(skin, "icon_back");
        backIcon.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                stage.moveToScene(new StartScreen());
            }
        });
        Cell cell = topTable.add(backIcon).left().pad(smallPadding);
        // The cell's pad adds smallPadding on each side, so subtracting twice that keeps the
        // padded cell at iconSizeSmall.
        cell.size(SizingHelper.iconSizeSmall - 2 * smallPadding);
        Label label = new Label(I18n.get("rulesscreen_header"), skin, "screen_caption");
        label.setFontScale(1);
        label.setAlignment(Align.center);
        label.setColor(Color.DARK_GRAY);
        topTable.add(label).growX().pad(1f / 3f).row();
        topTable.background("white");
        layout.add(topTable).width(width).padBottom(1).growX().row();

        FeedbackPanel feedbackPanel = new FeedbackPanel(skin);
        layout.add(feedbackPanel).height(height / 5).width(width).row();

        TextView textView = new TextView(I18n.get("text_rules"), skin, "strong-white", SizingHelper.fontSizeSmall);
        textView.setWrap(true);

        Table rulesTable =new Table(skin);
        // The fixed width, smallPadding short of the screen at each side, gives the wrapped text a
        // line length to break at.
        rulesTable.add(textView).width(width- 2 * smallPadding).padTop(smallPadding).row();
        ScrollPane scrollPane = new ScrollPane(rulesTable, skin);
        // Scroll bars fade over 0.1 s after a 0.1 s delay once scrolling stops.
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);
        layout.add(scrollPane).width(width - 2 * smallPadding).padBottom(bigPadding).growX().row();
    }

    @Override
    public void setConnectorListeners() {
    }

    @Override
    public void removeConnectorListeners() {
    }
}
