/*
 * Maps fixed sound and music indices to asset paths, loads them through the context's asset
 * provider and plays them. During a frame, callers request sounds by raising per-index counters or
 * queue a single one. playQueued then plays every requested index once. If win (8) or lose (9) is
 * requested, that sound alone plays instead: counters are cleared and music stops first. Music
 * slot 0 is the background track and slot 1 the menu track.
 */
package app.game;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import app.data.Platform;

public class SoundManager {
    /**
     * Sizes both soundPaths and playCounts, so any index valid for one is valid for the other.
     */
    private static final int SOUNDS_COUNT = 24;
    private static final int MUSIC_COUNT = 2;
    private GameContext context;
    private String[] soundPaths;
    private String[] musicPaths;
    /**
     * -1 means nothing is queued; only one queued sound is held, and a later queueSound call
     * replaces an earlier one.
     */
    private int queuedSound = -1;
    private int[] playCounts;

    public SoundManager(GameContext ctx) {
        context = ctx;
        soundPaths = new String[SOUNDS_COUNT];
        playCounts = new int[SOUNDS_COUNT];
        soundPaths[0] = "data/sounds/button.ogg";
        soundPaths[1] = "data/sounds/swap_gems.ogg";
        soundPaths[2] = "data/sounds/wrong_swap.ogg";
        soundPaths[3] = "data/sounds/new_gems.ogg";
        soundPaths[4] = "data/sounds/spider_move.ogg";
        soundPaths[5] = "data/sounds/spider_destroyed.ogg";
        soundPaths[6] = "data/sounds/ladybug.ogg";
        soundPaths[7] = "data/sounds/disappearance.ogg";
        soundPaths[8] = "data/sounds/win.ogg";
        soundPaths[9] = "data/sounds/lose.ogg";
        soundPaths[10] = "data/sounds/spider_web_destroyed.ogg";
        soundPaths[11] = "data/sounds/stone_brake.ogg";
        soundPaths[12] = "data/sounds/wood_brake.ogg";
        soundPaths[13] = "data/sounds/spoon.ogg";
        soundPaths[14] = "data/sounds/booster_extra_turn.ogg";
        soundPaths[15] = "data/sounds/line_all_colors.ogg";
        soundPaths[16] = "data/sounds/bonus_ready.ogg";
        soundPaths[17] = "data/sounds/line_1.ogg";
        soundPaths[18] = "data/sounds/line_3.ogg";
        soundPaths[19] = "data/sounds/spider_web.ogg";
        soundPaths[20] = "data/sounds/coins.ogg";
        soundPaths[21] = "data/sounds/pay.ogg";
        soundPaths[22] = "data/sounds/boosters.ogg";
        soundPaths[23] = "data/sounds/ice.ogg";
        musicPaths = new String[MUSIC_COUNT];
        musicPaths[0] = "data/sounds/background.ogg";
        musicPaths[1] = "data/sounds/menu.ogg";
    }

    private void playSound(int soundInd) {
        SaveUtils.log("playSound " + soundInd);
        // A slot that was never loaded gives null and is skipped with no error.
        Sound s = context.getAssets().getSound(soundInd);
        if (s != null) {
            SaveUtils.log("playSoundReal " + soundInd);
            try {
                s.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void queueSound(int id) {
        // Out-of-range ids, negatives included, are ignored.
        if (id >= 0 && id < playCounts.length) {
            queuedSound = id;
        }
    }

    public void requestSound(int id) {
        if (id >= 0 && id < playCounts.length) {
            // Repeated requests only raise the count; playQueued still plays the sound once per
            // call.
            playCounts[id] += 1;
            SaveUtils.log("requestSound " + id);
        }
    }

    public void loadAll(boolean isMenu) {
        for (int i = 0; i < SOUNDS_COUNT; ++i) {
            loadSoundFile(i);
        }
        // Checked before loading, so music is started only when background music was not loaded
        // yet; later loadAll calls do not restart it.
        boolean needPlay = context.getAssets().getMusic(0) == null;
        for (int i = 0; i < MUSIC_COUNT; ++i) {
            loadMusic(i);
        }
        if (needPlay) {
            playMusic(isMenu);
        }
    }

    public void loadMusic(int ind) {
        if (musicPaths[ind] != null) {
            context.getAssets().loadMusic(ind, musicPaths[ind], true);
        }
    }

    public void loadSoundFile(int ind) {
        if (soundPaths[ind] != null) {
            context.getAssets().loadSound(ind, soundPaths[ind]);
        }
    }

    public void playMusic(boolean menu) {
        if (Platform.getInstance().isMusicOn()) {
            try {
                Music bgMusic = context.getAssets().getMusic(0);
                Music menuMusic = context.getAssets().getMusic(1);
                if (menu) {
                    // The other track is stopped first so only one of the two plays at a time.
                    if (bgMusic != null && bgMusic.isPlaying()) bgMusic.stop();
                    if (menuMusic != null) {
                        menuMusic.play();
                    }
                } else {
                    if (menuMusic != null && menuMusic.isPlaying()) menuMusic.stop();
                    if (bgMusic != null) {
                        bgMusic.play();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playQueued() {
        // With sound off, counts and the queued sound are left as they are and nothing plays.
        if (Platform.getInstance().isSoundOn()) {
            int wantToPlay = -1;
            // 8 is checked before 9, so when both are requested only the win sound plays.
            if (playCounts[8] > 0) wantToPlay = 8; else if (playCounts[9] > 0) wantToPlay = 9;
            if (wantToPlay > -1) {
                queuedSound = -1;
                resetCounts();
                stopMusic();
                playSound(wantToPlay);
            } else {
                if (queuedSound >= 0 && queuedSound < playCounts.length) {
                    // The queued sound is added to the counts so it plays with the rest on this
                    // call.
                    playCounts[queuedSound] += 1;
                    queuedSound = -1;
                }
                // The counts are not cleared in this branch; they stay set until resetCounts runs.
                int i = 0;
                while (i < playCounts.length) {
                    if (playCounts[i] > 0) {
                        playSound(i);
                    }
                    i++;
                }
            }
        }
    }

    public void resetCounts() {
        int i = 0;
        while (i < playCounts.length) {
            playCounts[i] = 0;
            i++;
        }
    }

    public void stopMusic() {
        Music bgMusic = context.getAssets().getMusic(0);
        if (bgMusic != null) {
            bgMusic.stop();
        }
        Music menuMusic = context.getAssets().getMusic(1);
        if (menuMusic != null) {
            menuMusic.stop();
        }
    }

    public void updateMusic(boolean menu) {
        if (Platform.getInstance().isMusicOn()) {
            playMusic(menu);
        } else {
            stopMusic();
        }
    }
}
