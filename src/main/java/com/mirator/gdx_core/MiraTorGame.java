/*
 * Base game class that platform-specific code extends, adding platform hooks (sign-in, sharing,
 * ads, toasts, store pages) to the libGDX Game lifecycle. create() works out all screen-relative
 * sizes once from the screen width and height and stores them in SizingHelper's static fields,
 * which the rest of the UI reads. setScreen keeps one screen live at a time and starts background
 * music when the first screen is set. The shared Skin and TiledDrawable background are held here,
 * and initAsSingleton exposes the instance through getInstance.
 */
package com.mirator.gdx_core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.lorlemex.gdxug.View;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.util.AnalyticsImpl;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;

public abstract class MiraTorGame extends Game implements ApplicationListener {
    protected String LOG = this.getClass().getSimpleName();
    /**
     * Static handle set only by initAsSingleton; getInstance returns null until that has been
     * called.
     */
    protected static MiraTorGame instance;
    protected UserProfile userProfile;
    public TiledDrawable background;
    public Skin skin;
    private View view;
    public PlatformSpec platformSpec;
    public boolean flagLogout = false;
    public boolean flagUpdStickers = false;
    protected boolean ready = false;
    public AnalyticsImpl analytics;

    public abstract void initSigninInterfaces();

    public abstract void onFirstAuthorisation(GameConnector gc);

    public abstract String getSystemLocaleCode();

    public abstract String getString(int resId);

    public abstract String getImageFilePath();

    public abstract void hideKeyboard();

    public abstract float textSizeSmallSwDp();

    public abstract void runGoogleAuth(UIObjectErrCallback<String, UserProfile> callback);

    public abstract void runVkAuth(UIObjectErrCallback<String, UserProfile> callback);

    public abstract void runLocalAuthWithPhotoUpload(String password, String photoPath, UIObjectErrCallback<String, UserProfile> callback);

    public abstract void chooseImageFromCamera(Runnable runnable);

    public abstract void chooseImageFromGallery(Runnable runnable);

    public abstract void openUrl(String url);

    public abstract void showToast(String msg);

    public abstract void setStartScreen();

    public abstract void loadAd(String adId, boolean isTest, Runnable runAfterOnLoad, Runnable error);

    public abstract void showInterstitial();

    public abstract void initResources();

    public abstract void openPageOnPlayMarket(String page);

    public abstract void openSelfPageOnPlayMarket();

    public abstract void openGplusPage();

    public abstract void openVkPage();

    public abstract void openFbPage();

    public abstract void openEmailDialog(String email);

    public abstract boolean hasInternet();

    public abstract boolean checkAppInstalled(String uri);

    public abstract void shareTwitter();

    public abstract void shareFacebook();

    public abstract void shareVk();

    public abstract void shareOdnoklassniki();

    public abstract void shareViber();

    public abstract void shareTelegram();

    public abstract void shareWhatsapp();


    /**
     * Only stores the platform info; the skin, view and background stay null until later setup
     * assigns them.
     */
    public MiraTorGame(PlatformSpec platformSpec){
        this.platformSpec = platformSpec;
    }

    /**
     * Writes the static field through this, so the most recent instance to call this replaces any
     * earlier one.
     */
    public void initAsSingleton(){
        this.instance = this;
    }

    public static MiraTorGame getInstance() {
        return instance;
    }


    /**
     * Builds a bitmap font from an internal font file with only the given glyphs, sized to the
     * screen width, and registers it in the skin under key. skin must already be set. The
     * generator is disposed right after generateFont because the BitmapFont keeps its own
     * textures. Sizes come from getFontSizeForScaling and are truncated by the int cast: 320 px
     * gives 21 (21.33), 480 gives 26 (26.67), 720 gives 48.
     */
    protected void addFont(String filePath, String key, String characters) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(filePath));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = (int)getFontSizeForScaling(Gdx.graphics.getWidth());
        parameter.characters = characters;
        parameter.shadowColor = com.badlogic.gdx.graphics.Color.GRAY;
        parameter.genMipMaps = true;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        BitmapFont font = generator.generateFont(parameter);
        font.setColor(Color.WHITE);
        generator.dispose();
        skin.add(key, font);
    }

    /**
     * Divides the width by a step value: 15 up to 320 px, 18 up to 480 px, and the initial 15
     * above that.
     */
    private float getFontSizeForScaling(float screenWidth){
        float fontSizeRelative = 15f;
        if(screenWidth <= 320f){
            fontSizeRelative = 15;
        }else if(screenWidth <= 480f){
            fontSizeRelative = 18;
        }
        return screenWidth / fontSizeRelative;
    }

    /**
     * Fills SizingHelper from the current screen size, so any resize after this point does not
     * change those values.
     */
    @Override
    public void create() {
        Gdx.app.log(LOG, "path: " + Gdx.files.internal("test").path());
        float w = Gdx.graphics.getWidth();
        Gdx.app.log(LOG, "screen " + w + "x" + Gdx.graphics.getHeight() +", density: " +Gdx.graphics.getDensity());
        float baseTextSizeBig = 15f;
        float fontSizeSmall = 25;
        float fontSizeBig = 18;
        float fontSizeMedium = 20;
        // Only widths above 320 and up to 480 switch to the second set of divisors; both narrower
        // and wider screens keep the first set.
        if(w > 320f && w <= 480f){
            baseTextSizeBig = 18f;
            fontSizeSmall = 26;
            fontSizeBig = 20;
            fontSizeMedium = 23;
        }
        // These are ratios, not pixel sizes. At 480 px wide: small 18/26 ≈ 0.692, smallest ≈
        // 0.519, medium 18/23 ≈ 0.783, big 18/20 = 0.9. On the other branch: small 0.6, medium
        // 0.75, big ≈ 0.833.
        float basicFontSize = baseTextSizeBig / fontSizeSmall;
        SizingHelper.fontSizeSmallest = basicFontSize * 0.75f;
        SizingHelper.fontSizeSmall = basicFontSize;
        SizingHelper.fontSizeMedium = baseTextSizeBig / fontSizeMedium;
        SizingHelper.fontSizeBig = baseTextSizeBig / fontSizeBig;
        // At 480 px wide: 480 / 18 ≈ 26.67, then / 20 gives letterSizeBig ≈ 1.33. At 720 px: 720 /
        // 15 / 18 ≈ 2.67.
        float basicLetterSize = w / baseTextSizeBig;
        SizingHelper.letterSizeBig = basicLetterSize / fontSizeBig;
        Gdx.app.log(LOG, "fontSizeSmall "+fontSizeSmall+" "+SizingHelper.fontSizeSmall);
        Gdx.app.log(LOG, "fontSizeMedium  "+fontSizeMedium+" "+SizingHelper.fontSizeMedium);
        Gdx.app.log(LOG, "fontSizeBig  "+fontSizeBig+" "+SizingHelper.fontSizeBig);
        SizingHelper.screenWidth = w;
        SizingHelper.screenHeight = Gdx.graphics.getHeight();
        // Icon sizes scale from one ninth-ish of the width. At 720 px: small ≈ 79.1, smallest ≈
        // 39.6, big ≈ 110.8, biggest ≈ 158.2.
        SizingHelper.iconSizeSmall = w / 9.1f;
        SizingHelper.iconSizeSmallest = SizingHelper.iconSizeSmall / 2.0f;
        SizingHelper.iconSizeBig = SizingHelper.iconSizeSmall * 1.4f;
        SizingHelper.iconSizeBiggest = SizingHelper.iconSizeSmall * 2.0f;
        SizingHelper.accessPanelHeight = SizingHelper.screenHeight / 8f;
        // sw1 is one percent of the screen width, for example 7.2 at 720 px.
        float sw1 = w / 100f;
        SizingHelper.sw1 = sw1;
        SizingHelper.sw2 = 2f * sw1;
        SizingHelper.sw5 = 5f * sw1;
        // A 1280 px tall screen gives cards of 256 × 163.84.
        SizingHelper.cardHeight = SizingHelper.screenHeight / 5f;
        SizingHelper.cardWidth = SizingHelper.cardHeight * 0.64f;
        Gdx.app.setLogLevel(Application.LOG_INFO);
        Gdx.input.setCatchBackKey(true);

        Gdx.app.log(LOG, "create");
        Gdx.app.log(LOG, "density " + Gdx.graphics.getDensity());
        Gdx.app.log(LOG, "screen " + Gdx.graphics.getHeight() + " " + Gdx.graphics.getWidth());
        // With continuous rendering off, frames are drawn only on input or requestRendering, so
        // this call forces the first frame.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

    }

    @Override
    public void setScreen(Screen screen) {
        // If a screen is already set, screen must be non-null because its class is compared. A
        // request for a screen of the same class is dropped without showing or disposing the new
        // object. Otherwise the old screen is disposed here, before the base class hides it and
        // shows the new one. Music starts only when no screen was set before.
        Screen screensBeforeNew = getScreen();
        if (screensBeforeNew != null) {
            if (screensBeforeNew.getClass().equals(screen.getClass())) { // check if same
                return;
            } else {
                screensBeforeNew.dispose();
            }
        } else {
            // first screen
            SoundManager.startPlayingRandomBackgroundTrack();
        }

        super.setScreen(screen);
    }
    /**
     * Unlike setScreen, this replaces a screen even of the same class. A current screen must
     * exist, since getScreen() is dereferenced.
     */
    public void reloadScreen(Screen screen) {
        getScreen().dispose();
        super.setScreen(screen);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

    }

    @Override
    public void dispose() {
        super.dispose();
        Gdx.app.log(LOG, "dispose");
        // After the base dispose, which in libGDX hides the current screen, the screen is also
        // disposed and cleared so it is not used again.
        if(screen != null) {
            screen.dispose();
            screen = null;
        }
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * The part of the stored screen height not covered by the view is taken as the keyboard
     * height. The view must have been set through setApplicationBundle first.
     */
    public float getKeyboardHeight(){
        return SizingHelper.screenHeight - view.getHeight();
    }

    public void setApplicationBundle(View view){
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * Theme ids outside 0..5 fall back to 0, so the asset path is always images/background-0.png
     * to -5.png.
     */
    public void setBackgroundFromDefault() {
        int backgroundId = BeanStoreManager.getThemeId();
        if (backgroundId < 0 || backgroundId > 5) {
            backgroundId = 0;
        }
        TextureRegion bgTr = new TextureRegion(new Texture(Gdx.files.internal("images/background-"+backgroundId+".png")));
        // The old texture is released only after the new one has loaded, so the background is
        // never left pointing at a disposed texture.
        if (background != null) background.getRegion().getTexture().dispose();
        background = new TiledDrawable(bgTr);
        // Clearing the stored name means a later start uses the theme background rather than a
        // custom one.
        BeanStoreManager.remove("ui:background");
    }
    /**
     * Loads a CIM pixmap from local storage at "background" + bgAssetName and makes it the
     * background. It returns true and remembers the name under ui:background. If reading fails
     * with a GdxRuntimeException, it returns false and leaves the current background and stored
     * name unchanged.
     */
    public boolean  loadBackgroundFromAssetInMemory(String bgAssetName) {
        try {
            Pixmap bgPixmap = PixmapIO.readCIM(Gdx.files.local("background"+bgAssetName));
            TextureRegion bgTr = new TextureRegion(new Texture(bgPixmap));
            // The Texture keeps its own copy of the pixel data, so the pixmap can be freed right
            // away.
            bgPixmap.dispose();
            if (background != null) background.getRegion().getTexture().dispose();
            background = new TiledDrawable(bgTr);
            BeanStoreManager.putString("ui:background", bgAssetName);
            return true;
        } catch (GdxRuntimeException e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Plain flag with no logic here; other code sets it through setReady.
     */
    public boolean isReady() {
        return ready;
    }
    public void setReady(boolean ready) {
        this.ready = ready;
    }

}
