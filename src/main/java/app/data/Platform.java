/*
 * Holds sound, music, background, prompt and hint settings in memory, loaded once from the
 * preferences and written back together by save. Setters with a save flag let a caller change
 * several values and persist them in one write, while the setters without it save at once. init
 * must run before getInstance returns anything.
 */
package app.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Settings and prompts, kept in the "platform" preferences. The avatar is on with the even
 * backgrounds (0 and 2) and off with the odd ones.
 */
public class Platform {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long PROMPT_DELAY = 24 * 60 * 60 * 1000L;
    private static Platform instance;
    private final Preferences prefs = Gdx.app.getPreferences("platform");
    private boolean soundOn = prefs.getBoolean("sound", true);
    private boolean musicOn = prefs.getBoolean("music", true);
    private int backgroundIndex = prefs.getInteger("background", 0);
    private int idet = prefs.getInteger("idet", 0);
    private int promptState = prefs.getInteger("promptState", 0);
    private long promptTime = prefs.getLong("promptTime", 0);
    private int hints = prefs.getInteger("hints", 0);

    public static void init() {
        instance = new Platform();
    }

    public static Platform getInstance() {
        return instance;
    }

    /**
     * Writes all seven fields and flushes, so any saving setter also persists values changed
     * earlier with save false.
     */
    private void save() {
        prefs.putBoolean("sound", soundOn);
        prefs.putBoolean("music", musicOn);
        prefs.putInteger("background", backgroundIndex);
        prefs.putInteger("idet", idet);
        prefs.putInteger("promptState", promptState);
        prefs.putLong("promptTime", promptTime);
        prefs.putInteger("hints", hints);
        prefs.flush();
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
        save();
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public void setMusicOn(boolean on) {
        musicOn = on;
        save();
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    public void setBackgroundIndex(int index) {
        backgroundIndex = index;
        save();
    }

    public boolean isRaccoonEnabled() {
        // Index 3 gives false; a negative odd index gives -1 here, so it is also false.
        return backgroundIndex % 2 == 0;
    }

    public int getIdet() {
        return idet;
    }

    public void setIdet(int idet, boolean save) {
        this.idet = idet;
        if (save) {
            save();
        }
    }

    /**
     * The number of host features behind the idet code: 4 is both, 2 and 3 are one, 1 is none.
     */
    public int getFeatureCount() {
        // Any value outside 2 to 4, including the default 0, counts as none.
        return idet == 4 ? 2 : idet == 2 || idet == 3 ? 1 : 0;
    }

    /**
     * Off for good once rated (state 2), and for a day after a decline.
     */
    public boolean isPromptEnabled() {
        // With the default promptTime 0 the prompt is on from the first run unless the state is 2;
        // declined at T, it stays off until T plus 86,400,000 ms.
        return promptState != 2 && System.currentTimeMillis() - promptTime >= PROMPT_DELAY;
    }

    public void setPromptState(int state, boolean save) {
        promptState = state;
        if (save) {
            save();
        }
    }

    /**
     * Expected in milliseconds of System.currentTimeMillis, since isPromptEnabled subtracts it
     * from that clock.
     */
    public void setPromptTime(long time, boolean save) {
        promptTime = time;
        if (save) {
            save();
        }
    }

    public int getHintCount() {
        return hints;
    }

    public void addHints(int count, boolean save) {
        // Adds to the stored total; a negative count lowers it.
        hints += count;
        if (save) {
            save();
        }
    }
}
