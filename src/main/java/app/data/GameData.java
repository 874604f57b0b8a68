/*
 * Loads and saves per-level records and a few progress values through one preferences store,
 * caching parsed records in a map so each level's saved string is read at most once per run. init
 * must run before getInstance returns anything; it counts the launch and flushes at once. record
 * and store work as a pair: record finds or creates the entry in memory, and store writes it back
 * and flushes. lastWon lives only in memory.
 */
package app.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;

import game.board.LevelId;

/**
 * Level records keyed by level file ("t001".."t390"), kept in the "gamedata" preferences as
 * "stars,score,completed,failed". A level is unlocked once it has a record; the first always is.
 */
public class GameData {
    private static GameData instance;
    private final Preferences prefs = Gdx.app.getPreferences("gamedata");
    private final HashMap<String, GameEvent> records = new HashMap<String, GameEvent>();
    /**
     * Read before init writes the incremented value and never changed, so it keeps the earlier
     * count for the whole run: a stored 3 gives getLaunchCount 3 while 4 is saved.
     */
    private final int launchCount = prefs.getInteger("launches", 0);
    private boolean statusPending = prefs.getBoolean("statusPending", false);
    /**
     * Null and -1 are the values when nothing was ever saved.
     */
    private String lastLevel = prefs.getString("lastLevel", null);
    private int lastPlayed = prefs.getInteger("lastPlayed", -1);
    /**
     * Not in the preferences, so it is false after every start.
     */
    private boolean lastWon;

    /**
     * Loads the saved data and counts this launch for the next one.
     */
    public static void init() {
        instance = new GameData();
        instance.prefs.putInteger("launches", instance.launchCount + 1);
        instance.prefs.flush();
    }

    public static GameData getInstance() {
        return instance;
    }

    /**
     * Launches before this one.
     */
    public int getLaunchCount() {
        return launchCount;
    }

    public GameEvent getLevelStats(String file) {
        // containsKey is used rather than a null check because a level without a saved string is
        // cached as null, and it is not looked up again.
        if (!records.containsKey(file)) {
            String saved = prefs.getString(file, null);
            GameEvent event = null;
            if (saved != null) {
                // A saved string needs four comma-separated integers; "3,1200,2,1" gives stars 3,
                // score 1200, completed 2 and failed 1.
                String[] v = saved.split(",");
                event = new GameEvent();
                event.stars = Integer.parseInt(v[0]);
                event.score = Integer.parseInt(v[1]);
                event.completed = Integer.parseInt(v[2]);
                event.failed = Integer.parseInt(v[3]);
            }
            records.put(file, event);
        }
        return records.get(file);
    }

    private GameEvent record(String file) {
        GameEvent event = getLevelStats(file);
        // Null means no record yet, so a blank one (stars -1, zeros) replaces the cached null; it
        // reaches the preferences only when store is called.
        if (event == null) {
            event = new GameEvent();
            records.put(file, event);
        }
        return event;
    }

    private void store(String file, GameEvent e) {
        // Every store flushes, so each result is on disk at once.
        prefs.putString(file, e.stars + "," + e.score + "," + e.completed + "," + e.failed);
        prefs.flush();
    }

    public boolean isLevelUnlocked(String file, LevelId id) {
        // The first level is open even with no record.
        return id.index == 0 || getLevelStats(file) != null;
    }

    public void unlockLevel(String file) {
        // Writes the existing record unchanged, or a blank one as "-1,0,0,0", which is enough for
        // isLevelUnlocked to see it.
        store(file, record(file));
    }

    /**
     * Records a failed attempt.
     */
    public void recordFailure(String file, LevelId id) {
        GameEvent e = record(file);
        e.failed++;
        store(file, e);
    }

    /**
     * A success (newRecord) counts a completion and keeps the best score and stars; otherwise the
     * record is only made.
     */
    public void recordResult(String file, LevelId id, LevelId nextId, int score, int stars, boolean newRecord) {
        GameEvent e = record(file);
        if (newRecord) {
            e.completed++;
            // Keeps the best of old and new: saved score 1200 and new 900 stays 1200; stars -1 and
            // new 2 becomes 2.
            e.score = Math.max(e.score, score);
            e.stars = Math.max(e.stars, stars);
        }
        store(file, e);
    }

    public boolean isStatusPending() {
        return statusPending;
    }

    public void setStatusPending(boolean pending, boolean save) {
        statusPending = pending;
        // The value is put into the preferences even without save; it is then written by the next
        // flush of this store, such as a later store or setLastLevel.
        prefs.putBoolean("statusPending", pending);
        if (save) {
            prefs.flush();
        }
    }

    public String getLastLevel() {
        return lastLevel;
    }

    public void setLastLevel(String file) {
        lastLevel = file;
        prefs.putString("lastLevel", file);
        prefs.flush();
    }

    public int getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(int index, boolean save) {
        lastPlayed = index;
        prefs.putInteger("lastPlayed", index);
        if (save) {
            prefs.flush();
        }
    }

    public boolean isLastWon() {
        return lastWon;
    }

    public void setLastWon(boolean won) {
        lastWon = won;
    }
}
