package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.mirator.gdx_core.OwnStage;

/**
 * The game table.
 */
public class GameScreen extends BaseHelperScreen {

    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game);
        return stage;
    }

    @Override
    public void setConnectorListeners() {
    }

    @Override
    public void removeConnectorListeners() {
    }
}
