package game.board;

import app.game.SaveUtils;
import app.game.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Level goal state. mode is a bit set: 1 needs a score, 2 needs the ready flag, 4 needs all
 * collect goals met.
 */
public class GameTarget implements Saveable {
	private int mode;
	private int remaining;
	private int maxMoves;
	private int extra;
	private int multiplier;
	private int bonus;
	private int hitCount;
	private int missCount;
	private int[] thresholds = new int[3];
	private boolean ready;
	private ScoreTracker stats = new ScoreTracker();
	private CollectGoals goals = new CollectGoals();
	
	private boolean hasOption(int option) {
		return (option & this.getMode()) != 0;
	}
	
	public boolean isTimed() {
		return hasOption(2);
	}

	public boolean isChallenge() {
		return hasOption(4);
	}
	/**
	 * Every set bit must pass, and mode 0 always returns true. Mode 5 needs score >=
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
		// Challenge mode also needs every collect goal met.
		if (clearedOk && hasOption(4)) {
			clearedOk = goals.isAllGoalsMet();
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
     * maxMoves holds the starting value of remaining, so 20 + 5 bonus - 10 remaining gives 15.
     */
    public int getMovesUsed() {
        return maxMoves + getBonus() - getRemaining();
    }

    public void applyEvent(StepListener listener, Match match, boolean significant) {
        goals.onMatch(listener, match, significant);
    }

	public void exchange(Match first, Match second) {
		goals.onCellsChanged(first, second);
	}

	public void reset() {
		setRemaining(maxMoves);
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
		if (getRemaining() >  5) multiplier = 1+(getRemaining() / 5);
	}
	
	/**
	 * Field order must match read exactly; new fields go at the end with a higher version.
	 */
	@Override
	public void write(DataOutputStream out) throws IOException {
		// Save format versions:
		//   0: original
		//   1: added extra immediately after bonus
		//   2: added hitCount and missCount immediately after extra
		out.writeInt(2);
		out.writeInt(getMode());
		out.writeInt(getRemaining());
		SaveUtils.writeInts(thresholds, out);
		out.writeBoolean(isReady());
		
		goals.write(out);
		stats.write(out);
		out.writeInt(getMaxMoves());
		out.writeInt(getBonus());
		out.writeInt(getExtra());
		out.writeInt(getHitCount());
		out.writeInt(getMissCount());

		SaveUtils.log("GameTarget mode=" + getMode());
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		// clear() runs first so fields absent from older versions keep reset values: 0 for extra,
		// hitCount and missCount.
		clear();
		int savedVersion = in.readInt();
		
		setMode(in.readInt());
		setRemaining(in.readInt());
		SaveUtils.readInts(thresholds, in);
		setReady(in.readBoolean());
		
		goals.read(in);
		stats.read(in);
		
		maxMoves = in.readInt();
		bonus = in.readInt();
		
		if (savedVersion >= 1) {
			extra = in.readInt();
		}
		
		if (savedVersion >= 2) {
			hitCount = in.readInt();
			missCount = in.readInt();
		}

		SaveUtils.log("GameTarget restored mode=" + getMode());
	}

	
	/**
	 * targetScores may hold at most 3 entries or the copy throws; shorter arrays leave later
	 * thresholds unchanged.
	 */
	public void start(int maxMoves,
			int[] targetScores,
			CollectGoals levelGoals, int mode) {
		for (int i = 0; i < targetScores.length; i++) {
			if (i < targetScores.length) {
				thresholds[i] = targetScores[i];
			}
		}
		goals.copyFrom(levelGoals);
		this.maxMoves = maxMoves;
		setBonus(0);
		setExtra(0);
		setHitCount(0);
		setMissCount(0);
		setRemaining(maxMoves);
		this.getStats().resetAll();
		setMode(mode);
		setReady(false);
	}

	public boolean isDone() {
		return getRemaining() <= 0;
	}

	public void incrementHits() { hitCount++; }

	public void incrementMisses() { missCount++; }
	
	/**
	 * Raises remaining and bonus by 5 together, so getMovesUsed is unchanged.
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
	
	public CollectGoals getGoals() {
		return goals;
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

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public int getExtra() {
		return extra;
	}

	public int getMaxMoves() {
		return maxMoves;
	}

	public int getHitCount() { return hitCount; }

	public int getMissCount() { return missCount; }

	public int getMultiplier() { return multiplier; }
	
	public int getRemaining() {
		return remaining;
	}

	public int getGoalRemaining(int goalIndex) {
		if (goals != null) {
			return goals.getRemaining(goalIndex);
		} else {
			return -1;
		}
	}

	/**
	 * Exact match: mode 3 has the score bit set but is not simple.
	 */
	public boolean isSimple() {
		return mode == 1;
	}

	public boolean isReady() {
		return ready;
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
