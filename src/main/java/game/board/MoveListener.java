package game.board;

/**
 * Told of each bonus bomb fired at the end of a level: its cell and tile type.
 */
public interface MoveListener {
	public void notifyMove(int x, int y, int type);
}
