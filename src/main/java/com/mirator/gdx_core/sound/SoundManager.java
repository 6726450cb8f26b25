/*
 * Plays registered sound effects and one looping background track. The sound and music switches
 * are kept in static flags and written to BeanStoreManager as inverted "disabled" values; init
 * reads them back. Starting a track stops and disposes the previous one, so at most one Music
 * instance is held.
 */
package com.mirator.gdx_core.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.mirator.gdx_core.util.BeanStoreManager;

import java.util.HashMap;
import java.util.Random;

public class SoundManager {
    protected static String LOG = "SoundManager";
    /**
     * Keyed by Sounds. Adding the same key again replaces the earlier Sound without disposing it.
     */
    static HashMap<Sounds, Sound> soundHashMap = new HashMap<>();
    private static Music menuMusic;
    private static boolean musicEnabled;
    private static boolean soundsEnabled;
    protected static Random random = new Random();
    static String[] backgroundMusic = new String[]{"gamemusic.ogg", "mainmusic.ogg", "vdaymusic.ogg", "japanfallmusic.ogg", "timekingdommus.ogg", "winter.ogg"};
    /**
     * Name of the most recently chosen track. It is compared with the next random pick so a
     * playing track is not restarted.
     */
    static String oldTrackName;

    public static void soundEnabled(boolean enabled){
        SoundManager.soundsEnabled = enabled;
        // Stored inverted, so storage holds true when sound is off.
        BeanStoreManager.setSoundDisabled(!enabled);
        Gdx.app.debug("SoundManager", "soundEnabled " + enabled);
    }
    public static void musicEnabled(boolean enabled){
        SoundManager.musicEnabled = enabled;
        BeanStoreManager.setMusicDisabled(!enabled);
        Gdx.app.debug("SoundManager", "musicEnabled " + enabled);
        // Turning music on picks a random track; turning it off stops and frees the current one.
        if(enabled)startPlayingRandomBackgroundTrack(); else stopPlayingBackgroundTrack();
    }
    public static boolean isSoundsEnabled(){
        return soundsEnabled;
    }

    public static void add(Sounds type, Sound sound){
        soundHashMap.put(type, sound);
    }
    public static void play(Sounds type){
        if(!soundsEnabled)return;
        Sound sound = soundHashMap.get(type);
        if(sound != null) {
            float vol = 0.6f;
            // The volume of 0.6 applies to this play instance, identified by the returned id.
            long id = sound.play();
            sound.setVolume(id, vol);
        }

    }
    /**
     * Reads BeanStoreManager, so its storage adapter must already be set.
     */
    public static void init(){
        musicEnabled = !BeanStoreManager.isMusicDisabled();
        soundsEnabled = !BeanStoreManager.isSoundDisabled();
        Gdx.app.log("SoundManager", "initInLibgdxContext: music="+musicEnabled+", sounds="+soundsEnabled);
    }
    /**
     * Disposes every registered sound and any current background track.
     */
    public static void dispose(){
        for (Sound s : soundHashMap.values()){
            s.dispose();
        }
        if (menuMusic != null) menuMusic.dispose();
        menuMusic = null;
    }

    public static boolean isMusicEnabled(){
        return musicEnabled;
    }
    public static void startPlayingRandomBackgroundTrack(){
        if(!isMusicEnabled()){
            Gdx.app.log(LOG, "Playing Background Track disabled");
            return;
        }
        String trackName = getRandomMusicTrackName();
        // With six tracks, a pick has a 1 in 6 chance of matching the current track. In that case
        // the playing music is kept as is.
        if(trackName != null && trackName.equals(oldTrackName) && menuMusic != null)return;
        oldTrackName = trackName;
        stopPlayingBackgroundTrack();

        // Loaded from the internal "sounds/" folder, then looped at volume 0.27.
        menuMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/"+trackName));
        menuMusic.setLooping(true);
        menuMusic.setVolume(0.27f);
        menuMusic.play();
    }

    public static void stopPlayingBackgroundTrack(){
        if (menuMusic != null){
            menuMusic.stop();
            menuMusic.dispose();
            menuMusic = null;
        }
    }

    public static String getRandomMusicTrackName(){
        // nextInt(6) returns 0 to 5 with equal chance.
        int rnd = random.nextInt(backgroundMusic.length);
        return backgroundMusic[rnd];
    }
}
