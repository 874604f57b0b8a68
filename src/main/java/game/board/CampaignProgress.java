/*
 * Tracks campaign progress: a static table of unlock flags for each page, sized from levelSizes
 * and rebuilt from GameData by loadUnlocks, plus the current and last level and the active and
 * completed flags. Level ids map to file names such as t001 and to save paths. finishLevel records
 * a result, unlocks the next level and reloads the table. setActive(false) clears current, and
 * setCurrent with a non-negative index sets active, so the two stay linked.
 */
package game.board;

import app.data.Economy;
import app.data.GameData;
import app.data.Platform;

public class CampaignProgress {
	public static final int[]	levelSizes	= {390};
	/**
	 * Static and reassigned by every constructor, so all instances share the table built most
	 * recently.
	 */
	public static boolean[][]	unlocked;
	private LevelId				current;
	private boolean				active;
	private LevelId				last;
	private boolean				completed;

	public CampaignProgress() {
		int i;
		setActive(false);
		unlocked = new boolean[levelSizes.length][];
		for (i = 0; i < levelSizes.length; i++) {
			unlocked[i] = new boolean[levelSizes[i]];
		}
		loadUnlocks();
		setLast(null);
	}

	/**
	 * Left-pads with zeros to width, so 7 at width 3 gives 007. A number that is already as wide
	 * or wider is appended unchanged.
	 */
	private static String padNumber(int num, int width) {
		StringBuffer buf = new StringBuffer();
		String s = Integer.toString(num);
		int paddingZeros = width - s.length();
		if (paddingZeros > 0) {
			for (int i = 0; i < paddingZeros; i++) {
				buf.append("0");
			}
		}
		buf.append(s);
		return buf.toString();
	}

	/**
	 * Index 0 gives t001. A null id, or an index at or past the level count, gives null.
	 */
	public static String levelFileName(LevelId lvlId) {
		return lvlId != null && lvlId.index < levelCount(lvlId) ? new StringBuffer(
			"t").append(padNumber(lvlId.index + 1, 3)).toString()
			: null;
	}

	/**
	 * Every id uses the first page's size, 390, whatever its argument.
	 */
	private static int levelCount(LevelId lvlId) {
		return levelSizes[0];
	}

	public static int pageCount(int pageIdx) {
		int size = levelSizes[pageIdx];
		// Rounds up: 390 levels at 20 a page is 19 full pages plus one partial page, so 20.
		return size / 20 + (size % 20 == 0 ? 0 : 1);
	}

	public static LevelId nextLevel(LevelId lvlId) {
		// For the last level, or null, the same id comes back instead of an advanced one.
		return lvlId != null && lvlId.index < levelCount(lvlId) - 1 ? new LevelId(
			lvlId.index + 1) : lvlId;
	}

	public static String levelName(LevelId lvlId) {
		return lvlId != null && lvlId.index < levelCount(lvlId) ? new StringBuffer(
			"").append(padNumber(lvlId.index + 1, 3)).toString()
			: "noname";
	}

	private static void grantHint() {
		if (Platform.getInstance().getHintCount() == 0) {
			Platform.getInstance().addHints(1, true);
		}
	}

	public static void loadUnlocks() {
		GameData rec = GameData.getInstance();
		LevelId lvlId = new LevelId(0);
		for (int i = 0; i < levelSizes.length; i++) {
			for (int j = 0; j < unlocked[i].length; j++) {
				lvlId.index = j;
				unlocked[i][j] = rec.isLevelUnlocked(
					levelFileName(lvlId), lvlId);
			}
		}
	}

	/**
	 * True for the first five levels. Past those, it needs no ad-free status and more than seven
	 * launches.
	 */
	public boolean isBonusAvailable() {
		LevelId lvlId = getCurrent();
		return lvlId != null
			&& (lvlId.index < 5 || !Economy.getInstance().isAdFree()
				&& GameData.getInstance().getLaunchCount() > 7);
	}

	public boolean isTutorial() {
		LevelId lvlId = getCurrent();
		return lvlId != null && lvlId.index < 5;
	}

	public void recordFailure(LevelId lvlId) {
		GameData rec = GameData.getInstance();
		rec.recordFailure(levelFileName(lvlId), lvlId);
	}

	public LevelId getCurrent() {
		return current;
	}

	/**
	 * No campaign level is current: the level is the editor's file (see getSaveFileName).
	 */
	public boolean isEditorLevel() {
		return getCurrent() == null || getCurrent().index < 0;
	}

	public String getSaveFileName() {
		String fileName = "lastLevel.json";
		if (getCurrent() != null && getCurrent().index >= 0) {
			fileName = toSavePath(levelFileName(getCurrent()));
		}
		return fileName;
	}

	public String toSavePath(String fileName) {
		return "data/levels/levelname_" + fileName;
	}

	public LevelId getLast() {
		return last;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCurrent(LevelId lvlIdx) {
		current = lvlIdx;
		if (lvlIdx != null && lvlIdx.index >= 0) {
			setActive(true);
		}
	}

	public void setLast(LevelId lvlId) {
		last = lvlId;
	}

	public void setActive(boolean tf) {
		active = tf;
		if (!tf) {
			setCurrent(null);
		}
	}

	public void setCompleted(boolean tf) {
		completed = tf;
	}

	/**
	 * Records the result with the following index as next, unlocks the file of nextLevel and
	 * writes an empty result for it, then rebuilds the unlocked table. On the last level nextLevel
	 * returns the same id, so that level's own file is the one unlocked. Ad-free players get a
	 * hint from index 10 on, but only if they have none left.
	 */
	public void finishLevel(
		LevelId lvlId,
		int scoreEarned,
		int stars,
		boolean newRecord) {
		if (lvlId == null) {
			return;
		}
		if (lvlId.index >= 10 && Economy.getInstance().isAdFree()) {
			grantHint();
		}
		LevelId nextId = new LevelId(lvlId.index + 1);
		GameData.getInstance().recordResult(levelFileName(lvlId),
			lvlId, nextId, scoreEarned, stars, newRecord);
		if (lvlId.index >= levelCount(lvlId) - 1) {
			setLast(lvlId);
		}
		String newFileName = levelFileName(nextLevel(lvlId));
		if (newFileName != null) {
			GameData.getInstance().unlockLevel(newFileName);
		}
		LevelId nullLastId = new LevelId(0);
		GameData.getInstance().recordResult(newFileName, nullLastId, nullLastId, 0,
			-1, false);
		loadUnlocks();
	}
}
