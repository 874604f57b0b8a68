/*
 * Mutable level index, where any negative index counts as not valid.
 */
package game.board;

public class LevelId {
	public int index;

	public LevelId(int idx) {
		index = idx;
	}

	public int getIndex() {
		return index;
	}

	public boolean isValid() {
		return index >= 0;
	}
}
