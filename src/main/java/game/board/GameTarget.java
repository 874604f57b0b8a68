package game.board;

import app.game.SaveUtils;
import app.game.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Level goal state. storeType is a bit set: 1 needs a score, 2 needs the ready flag, 4 needs all
 * collect goals met.
 */
public class GameTarget implements Saveable {
	private int storeType;
	private int remaining;
	private int levelId;
	private int extra;
	private int multiplier;
	private int bonus;
	private int hitCount;
	private int missCount;
	private int[] thresholds = new int[3];
	private boolean ready;
	private ScoreTracker stats = new ScoreTracker();
	private CollectGoals board = new CollectGoals();
	
	private boolean hasOption(int option) {
		return (option & this.getStoreType()) != 0;
	}
	
	public boolean isTimed() {
		return hasOption(2);
	}

	public boolean isChallenge() {
		return hasOption(4);
	}
	/**
	 * Every set bit must pass, and storeType 0 always returns true. Mode 5 needs score >=
	 * thresholds[0] and all goals met.
	 */
	public boolean isWon() {
		boolean clearedOk = true;
		if (hasOption(1)) {
			if (stats.getScore() < getThresholds()[0]) {
				clearedOk = false;
			}
		}
		if (clearedOk && hasOption(2)) {
			clearedOk = isReady();
		}
		// 挑战模式还需满足收集目标
		if (clearedOk && hasOption(4)) {
			clearedOk = board.isAllGoalsMet();
		}
		return clearedOk;
	}

	/**
	 * Counts thresholds met in order and stops at the first miss; {100, 200, 300} with score 250
	 * gives 2.
	 */
	public int getStarCount() {
		int objectiveCount = 0;
		int totalScore = stats.getScore();
		for (int i = 0; i < thresholds.length && totalScore >= thresholds[i]; i++) {
			objectiveCount++;
		}
		return objectiveCount;
	}

    /**
     * levelId holds the starting value of remaining, so 20 + 5 bonus - 10 remaining gives 15.
     */
    public int getScore() {
        return levelId + getBonus() - getRemaining();
    }

    public void applyEvent(StepListener stepReporter, Match gridInput, boolean useProbMatrix) {
        board.onMatch(stepReporter, gridInput, useProbMatrix);
    }

	public void exchange(Match gridMap, Match matchCounters) {
		board.onCellsChanged(gridMap, matchCounters);
	}

	public void reset() {
		setRemaining(levelId);
		this.getStats().resetAll();
		setReady(false);
		setBonus(0);
		setExtra(0);
		setHitCount(0);
		setMissCount(0);
	}

	public void setReady(boolean isReady) {
		ready = isReady;
	}

	public void setHitCount(int count) { hitCount = count; }
	public void setMissCount(int count) { missCount = count; }

	/**
	 * Integer division: remaining 6 gives 2, 12 gives 3; 5 or less stays 1.
	 */
	public void updateMultiplier() {
		multiplier = 1;
		if (getRemaining() >  5) multiplier = 1+(int)(getRemaining() / 5);
	}
	
	/**
	 * Field order must match readFrom exactly; new fields go at the end with a higher version.
	 */
	@Override
	public void write(DataOutputStream prfOut) throws IOException {
		// Save format versions:
		//   0: original
		//   1: added extra immediately after bonus
		//   2: added hitCount and missCount immediately after extra
		prfOut.writeInt(2);
		prfOut.writeInt(getStoreType());
		prfOut.writeInt(getRemaining());
		SaveUtils.writeInts(thresholds, prfOut);
		prfOut.writeBoolean(isReady());
		
		board.write(prfOut);
		stats.write(prfOut);
		prfOut.writeInt(getLevelId());
		prfOut.writeInt(getBonus());
		prfOut.writeInt(getExtra());
		prfOut.writeInt(getHitCount());
		prfOut.writeInt(getMissCount());

		SaveUtils.log("GameTarget storeType=" + getStoreType());
	}

	@Override
	public void read(DataInputStream pirIn) throws IOException {
		// clear() runs first so fields absent from older versions keep reset values: 0 for extra,
		// hitCount and missCount.
		clear();
		int savedVersion = pirIn.readInt();
		
		setStoreType(pirIn.readInt());
		setRemaining(pirIn.readInt());
		SaveUtils.readInts(thresholds, pirIn);
		setReady(pirIn.readBoolean());
		
		board.read(pirIn);
		stats.read(pirIn);
		
		levelId = pirIn.readInt();
		bonus = pirIn.readInt();
		
		if (savedVersion >= 1) {
			extra = pirIn.readInt();
		}
		
		if (savedVersion >= 2) {
			hitCount = pirIn.readInt();
			missCount = pirIn.readInt();
		}

		SaveUtils.log("GameTarget restoreType=" + getStoreType());
	}

	
	/**
	 * objectiveValues may hold at most 3 entries or the copy throws; shorter arrays leave later
	 * thresholds unchanged.
	 */
	public void start(int objectiveThreshold,
			int[] objectiveValues,
			CollectGoals collectTargets, int mode) {
		for (int i = 0; i < objectiveValues.length; i++) {
			if (i < objectiveValues.length) {
				thresholds[i] = objectiveValues[i];
			}
		}
		board.copyFrom(collectTargets);
		levelId = objectiveThreshold;
		setBonus(0);
		setExtra(0);
		setHitCount(0);
		setMissCount(0);
		setRemaining(objectiveThreshold);
		this.getStats().resetAll();
		setStoreType(mode);
		setReady(false);
	}

	public boolean isDone() {
		return getRemaining() <= 0;
	}

	public void incrementHits() { hitCount++; }

	public void incrementMisses() { missCount++; }
	
	/**
	 * Raises remaining and bonus by 5 together, so getScore is unchanged.
	 */
	public void extendTarget() {
		remaining += 5;
		setBonus(getBonus()+5);
	}
	public void decrementRemaining() {
		remaining--;
	}

	public void clear() {
		reset();
	}
	
	public CollectGoals getBoard() {
		return board;
	}

	public int getBonus() {
		return bonus;
	}

	public void setBonus(int move) {
		bonus = move;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public void setRemaining(int newRemaining) {
		remaining = newRemaining;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public int getStoreType() {
		return storeType;
	}

	public int getExtra() {
		return extra;
	}

	public int getLevelId() {
		return levelId;
	}

	public int getHitCount() { return hitCount; }

	public int getMissCount() { return missCount; }

	public int getMultiplier() { return multiplier; }
	
	public int getRemaining() {
		return remaining;
	}

	public int getCell(int COL_BLACK) {
		if (board != null) {
			return board.getRemaining(COL_BLACK);
		} else {
			return -1;
		}
	}

	/**
	 * Exact match: storeType 3 has the score bit set but is not simple.
	 */
	public boolean isSimple() {
		boolean isSimple = storeType == 1;
		return isSimple;
	}

	public boolean isReady() {
		boolean isReady = ready;
		return isReady;
	}

	public ScoreTracker getStats() {
		return stats;
	}

	/**
	 * Returns the live array; writes to it change this target's thresholds.
	 */
	public int[] getThresholds() {
		return thresholds;
	}
	
}
