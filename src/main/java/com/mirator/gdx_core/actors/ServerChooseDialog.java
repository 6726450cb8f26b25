/*
 * A modal dialog that lists a fixed set of WebSocket server URLs as tappable labels inside a
 * scroll pane with fading scroll bars. Tapping a label passes its text to result() and hides the
 * dialog. A touch outside the dialog's bounds also hides it. The button row is emptied, so the
 * list is the only way to choose. The preferred size is 90% of the screen width and 80% of its
 * height.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.SizingHelper;

public class ServerChooseDialog extends ModalDialog {

    /**
     * Holds the runtime class's simple name, so a subclass logs under its own name.
     */
    private String LOG = getClass().getSimpleName();

    public ServerChooseDialog(String webSocketUrl, Skin skin) {
        super(webSocketUrl, skin, "white");
        Table c = getContentTable();

        // The padding around each label is 5% of the preferred width; on a 1000-wide screen that
        // is 0.05 * 900 = 45.
        float pad = getPrefWidth() * 0.05f;
        String[] servers = new String[]{
                "ws://192.168.43.110:3000/", "ws://192.168.0.100:3000/", "ws://192.168.0.111:3000/", "ws://192.168.42.137:3000/", "ws://192.168.2.113:3000/",
                "ws://203.0.113.1:7001/",
                "ws://203.0.113.2:7001", "ws://203.0.113.3:7001", "ws://192.168.1.159:3000", "ws://192.168.56.1:3000"
        };

        Table table = new Table(skin);
        for (String s : servers) {
            TextView l = new TextView(s, skin, "strong-black", SizingHelper.fontSizeMedium);
            l.setWrap(true);
            l.addListener(new ButtonClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The listener actor is the label this listener was added to, so its text is
                    // exactly the chosen URL.
                    result(((TextView)event.getListenerActor()).getText().toString());
                    hide();
                }
            });
            table.add(l).pad(pad).growX().row();
        }

        ScrollPane pane = new ScrollPane(table, getSkin());
        pane.setupFadeScrollBars(0.1f, 0.1f);
        pane.setFadeScrollBars(true);
        c.add(pane).padBottom(SizingHelper.sw1).growX().row();
        this.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log(LOG, "touchDown");
                // x and y are in the dialog's local coordinates, so a value below 0 or beyond its
                // width or height lies outside it; for example, x = -5 hides the dialog.
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    hide();
                }
                // Returning false leaves the event unhandled and does not subscribe this listener
                // to the matching touch up.
                return false;
            }
        });
        this.getButtonTable().clear();
    }

    @Override
    public float getPrefWidth() {
        return SizingHelper.screenWidth * 0.9f;
    }

    @Override
    public float getPrefHeight() {
        return SizingHelper.screenHeight * 0.8f;
    }

}
