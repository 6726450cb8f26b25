/*
 * Shows a logo and a loading image on a stage while game resources are initialised, then moves to
 * the next screen. Resource setup is posted to the render thread. Each frame, render checks
 * game.isReady(). The first time it is true, render schedules a switch after 0.3 seconds. The
 * target is the game screen or the start screen when a stored profile has a token, and the
 * register screen when it does not.
 */
package com.mirator.gdx_core.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lorlemex.gdxug.ui.screen.GameScreen;
import com.lorlemex.gdxug.ui.screen.RegisterScreen;
import com.lorlemex.gdxug.ui.screen.StartScreen;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.BaseGameBeanImpl;
import com.mirator.gdx_core.util.beans.game.CurrentGameBean;
import com.mirator.gdx_core.util.beans.user.UserProfile;

public class SplashScreen implements Screen {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    protected String LOG = getClass().getSimpleName();

    MiraTorGame game;
    OwnStage stage;
    public SplashScreen(MiraTorGame game){
        Gdx.app.log(LOG, "constructor...");
        this.game = game;
    }

    @Override
    public void show() {
        Gdx.app.log(LOG, "showing...");
        // The stage is only assigned here, so render depends on show having run first. Pressing
        // back on this stage exits the application.
        stage = new OwnStage(new ScreenViewport()) {
            @Override
            public void onBackPressed() {
                Gdx.app.exit();
            }
        };
        Gdx.input.setInputProcessor(stage);
        // Catching the back key lets the stage's onBackPressed receive it instead of the platform
        // handling it.
        Gdx.input.setCatchBackKey(true);

        //images loading
        Image logoImage = new Image(new TextureRegionDrawable(new TextureRegion(new Texture("images/splash_logo.png"))));
        // The logo is 65% of the screen width, and a further 75% of that above 512 px. For
        // example, width 1080 gives 702 and then 526.5 wide by 263.25 high, while width 400 gives
        // 260 by 130.
        float imgWidth = SizingHelper.screenWidth*0.65f;
        if(SizingHelper.screenWidth > 512)
            imgWidth = imgWidth * 0.75f;
        float imgHeight = imgWidth/2;
        logoImage.setSize(imgWidth, imgHeight);
        logoImage.setPosition(SizingHelper.screenWidth/2,SizingHelper.screenHeight/2, Align.center);

        Image loadingImage = new Image(new TextureRegionDrawable(new TextureRegion(new Texture("images/splash_loading.png"))));
        float load_imgWidth = SizingHelper.screenWidth*0.32f;
        // Keeps a 171:40 aspect ratio. For example, width 1080 gives 345.6 wide and about 80.8
        // high.
        float load_imgHeight = load_imgWidth/171*40;
        loadingImage.setSize(load_imgWidth, load_imgHeight);
        // Centred horizontally, with its bottom edge at 15% of the screen height.
        loadingImage.setPosition(SizingHelper.screenWidth/2,SizingHelper.screenHeight*0.15f, Align.bottom);

        stage.addActor(logoImage);
        stage.addActor(loadingImage);

        //resources init
        new Thread() {
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        game.initResources();
                        // Each flag is cleared after its cleanup, so a logout or sticker reset
                        // happens once per time the flag is set.
                        if(game.flagLogout){
                            BeanStoreManager.clearUserProfile();
                            game.flagLogout = false;
                        }
                        if(game.flagUpdStickers){
                            BeanStoreManager.remove("stickers");
                            game.flagUpdStickers = false;
                        }
                    }
                });
            }
        }.start();

        Gdx.app.log(LOG, "showing method end...");
        // Continuous rendering keeps render running every frame so it can poll isReady.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void render(float delta) {
        if(game.isReady()) {
            // Resetting the flag at once means the screen switch is scheduled only once.
            game.setReady(false);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The delay is a stage action, so it only advances through stage.act calls in
                    // render.
                    stage.addAction(Actions.delay(0.3f, new RunnableAction() {
                        @Override
                        public void run() {
                            UserProfile up = BeanStoreManager.getUserProfile();
                            // A profile with a token goes to the game screen when the current room
                            // type is GAME, otherwise to the start screen. No profile, or no
                            // token, goes to registration.
                            if(up != null && up.token != null){
                                //go to menu or game
                                if(BaseGameBeanImpl.RoomType.GAME.equals(CurrentGameBean.getInstance().roomType))
                                    game.setScreen(new GameScreen());
                                else game.setScreen(new StartScreen());
                            }
                            else //register or log in
                                game.setScreen(new RegisterScreen());
                        }
                    }));
                }
            });

            Gdx.graphics.setContinuousRendering(false);
        }

        Gdx.gl.glClearColor(0.278f, 0.745f, 0.482f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }

}
