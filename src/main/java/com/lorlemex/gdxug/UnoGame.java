/*
 * Abstract libGDX game core. On create it turns on debug logging, prepares the bean store, builds
 * the shared GameConnector and shows a splash screen. initResources then loads fonts, the UI skin,
 * card and achievement atlases, the background, sounds, the default avatar, the current-game bean
 * and I18n, and marks the game ready. Other code reaches the connector through getConnector, opens
 * a new-game screen with an invited user through inviteUser and records the daily gift. Platform
 * subclasses supply avatar upload.
 */
package com.lorlemex.gdxug;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.lorlemex.gdxug.ui.screen.NewGameScreen;
import com.lorlemex.gdxug.ui.screen.StartScreen;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.PlatformSpec;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.screen.SplashScreen;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.beans.game.CurrentGameBean;
import com.mirator.gdx_core.util.beans.user.UserProfilePublic;

public abstract class UnoGame extends MiraTorGame {

    /**
     * Starts false and is set to true only by onDaylyGiftAcquired; nothing shown clears it.
     */
    private boolean isDaylyGiftAcquired = false;
    public static String fallbackFullScreenAd = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String resultScreenAd = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String billingScreenAd100Coins = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String billingScreenAd1Ruby = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public Skin cardsSkin;
    public Skin achievementsSkin;


    public CurrentGameBean gameBean;

    /**
     * Stays null until create runs, so getConnector returns null before then.
     */
    public GameConnector connector = null;


    public GameConnector getConnector() {
        return connector;
    }

    private static UnoGame ourInstance;

    public UnoGame(PlatformSpec platformSpec) {
        super(platformSpec);
    }

    @Override
    public void create() {
        super.create();
        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        // Prepares the bean store for the libGDX context before the connector is built and before
        // initResources reads ui:background from it.
        BeanStoreManager.getStorageAdapter().initInLibgdxContext();
        Gdx.app.log(LOG, "create() called");
        Gdx.app.log(LOG, "init GameConnector");
        connector = new GameConnector(this);
        setScreen(new SplashScreen(this));

    }

    @Override
    public void initResources() {
        skin = new Skin();
        int processors = Runtime.getRuntime().availableProcessors();
        System.out.println("start init charset. Processors=" + processors);
        // Builds the glyph set passed to both fonts: printable ASCII 32–126 (95 chars),
        // U+00A1–U+02AF (527), U+0386–U+04FE covering Greek and Cyrillic (377), U+2C60–U+2C7E (31)
        // and the en dash U+2013, giving 1031 characters in all.
        StringBuilder charset = new StringBuilder();
        for (int c = 32; c < 127; c++) {
            charset.append((char) c);
        }
        for (int c = 0xA1; c < 0x2b0; c++) {
            charset.append((char) c);
        }
        for (int c = 0x386; c < 0x4ff; c++) {
            charset.append((char) c);
        }
        for (int c = 11360; c < 11391; c++) {
            charset.append((char) c);
        }
        charset.append((char) 8211);
        System.out.println("end init charset");

        System.out.println("start adding fonts");
        // Both fonts get the same charset string; the Lobster face is registered under the name
        // default-font.
        addFont("fonts/Lobster.ttf", "default-font", charset.toString());
        addFont("fonts/Arial.ttf", "arial", charset.toString());
        System.out.println("end adding fonts");

        System.out.println("end adding fonts");
        // Screens at most 480 pixels wide get the small atlas, so a 480-wide display loads
        // small.atlas and a 720-wide one loads big.atlas. The regions must be added before
        // uiskin.json is loaded so the skin can resolve them.
        if (Gdx.graphics.getWidth() <= 480) {
            skin.addRegions(new TextureAtlas(Gdx.files.internal("data/small.atlas")));
        } else {
            skin.addRegions(new TextureAtlas(Gdx.files.internal("data/big.atlas")));
        }
        System.out.println("all atlas files");
        skin.load(Gdx.files.internal("data/uiskin.json"));
        SoundManager.init();

        cardsSkin = new Skin();
        cardsSkin.addRegions(new TextureAtlas(Gdx.files.internal("data/cards.pack")));
        achievementsSkin = new Skin();
        achievementsSkin.addRegions(new TextureAtlas(Gdx.files.internal("data/achievements.pack")));

        String backgroundFromAsset = BeanStoreManager.getString("ui:background");
        Gdx.app.log(LOG,"backgroundFromAsset="+backgroundFromAsset);
        // A missing or empty ui:background value and a failed load of the named asset both fall
        // back to the default background.
        if(backgroundFromAsset==null || backgroundFromAsset.isEmpty() ){
            setBackgroundFromDefault();
        }else {
            if (!loadBackgroundFromAssetInMemory(backgroundFromAsset)){
                setBackgroundFromDefault();
            }
        }

        Gdx.app.log(LOG, "loading Sounds ");

        SoundManager.add(Sounds.button, Gdx.audio.newSound(Gdx.files.internal("sounds/button.wav")));

        SoundManager.add(Sounds.check, Gdx.audio.newSound(Gdx.files.internal("sounds/check.ogg")));

        SoundManager.add(Sounds.got_it, Gdx.audio.newSound(Gdx.files.internal("sounds/got_it.wav")));
        SoundManager.add(Sounds.win, Gdx.audio.newSound(Gdx.files.internal("sounds/win.ogg")));
        SoundManager.add(Sounds.notification_bubble, Gdx.audio.newSound(Gdx.files.internal("sounds/bubble_notification.ogg")));
        SoundManager.add(Sounds.notification, Gdx.audio.newSound(Gdx.files.internal("sounds/notification.wav")));
        SoundManager.add(Sounds.coins, Gdx.audio.newSound(Gdx.files.internal("sounds/spend_coins.ogg")));
        SoundManager.add(Sounds.card_take, Gdx.audio.newSound(Gdx.files.internal("sounds/take_cards.ogg")));
        SoundManager.add(Sounds.card_taked, Gdx.audio.newSound(Gdx.files.internal("sounds/cards_taked_at_start.ogg")));
        SoundManager.add(Sounds.card_throw, Gdx.audio.newSound(Gdx.files.internal("sounds/throw_card.ogg")));
        SoundManager.add(Sounds.time_to_act, Gdx.audio.newSound(Gdx.files.internal("sounds/time_to_act.ogg")));
        SoundManager.add(Sounds.coins_long, Gdx.audio.newSound(Gdx.files.internal("sounds/coins_clang.ogg")));
        SoundManager.add(Sounds.message, Gdx.audio.newSound(Gdx.files.internal("sounds/message.ogg")));
        SoundManager.add(Sounds.getstar, Gdx.audio.newSound(Gdx.files.internal("sounds/getstar.ogg")));
        SoundManager.add(Sounds.initialshowtask, Gdx.audio.newSound(Gdx.files.internal("sounds/initialshowtask.ogg")));
        SoundManager.add(Sounds.shuffle, Gdx.audio.newSound(Gdx.files.internal("sounds/shuffle.ogg")));

        // Depends on the skin above being loaded, because avatar_not_loaded is looked up in it.
        ImageLoader.setDefaultImage(skin.getDrawable("avatar_not_loaded"));

        gameBean = CurrentGameBean.getInstance();

        I18n.init(getSystemLocaleCode());

        // Set last, after every resource above is loaded and I18n is initialised.
        ready = true;
    }

    @Override
    public void resume() {
        super.resume();
        Gdx.app.log(LOG, "resume");
    }



    @Override
    public void setStartScreen() {
        setScreen(new StartScreen());
    }


    /**
     * postRunnable makes the screen change run on the render thread, whichever thread calls this
     * method. The user becomes a one-element invite array.
     */
    public void inviteUser(final UserProfilePublic userProfile) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                long[] usersInvited = new long[]{userProfile.id};
                // Uses an exact class match. If a NewGameScreen is already showing, it only gets
                // the new invite list. Any other screen, including a subclass of NewGameScreen, is
                // replaced by a fresh NewGameScreen.
                if (NewGameScreen.class.equals(screen.getClass())) {
                    ((NewGameScreen) screen).setUsersInvited(usersInvited);
                } else {
                    setScreen(new NewGameScreen(usersInvited));
                }
            }
        });
    }

    public void onDaylyGiftAcquired() {
        isDaylyGiftAcquired = true;
    }

    public boolean isDaylyGiftAcquired() {
        return isDaylyGiftAcquired;
    }

    /**
     * Implemented per platform; the result or failure is reported through uploadListener, not
     * through a return value.
     */
    public abstract void uploadAvatar(String pathToImage, HttpBaseCommand.HttpAsyncResponse<String> uploadListener);
}
