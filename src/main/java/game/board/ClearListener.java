package game.board;

/**
 * Told of each buried piece that was uncovered: its cell rectangle and the board size.
 */
public interface ClearListener {
	public void onRegionCleared(int x, int y, int width, int height, int columns, int rows);
}
