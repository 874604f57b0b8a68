package game.board;

/**
 * Board grid queried by cell x and y; width, height and depth give its extents, with per-cell,
 * token and theme accessors.
 */
public interface TileMap {
	public abstract Level getTheme();

	public abstract int getWidth();

	public abstract Match[][] getCellGrid();

	public abstract int[][] getTileIds();

	public abstract int[][] getLayout();

	public abstract Match getCell(int tileX, int tileY);

	public abstract boolean isSolid(int cellX, int cellY);

	public abstract boolean isOpen(int scanX, int scanY);

	public abstract boolean isBlocked(int tileX, int tileY);

	public abstract boolean isMarked(int tileX, int tileY);

	public abstract boolean setFlag(int tileX, int tileY, boolean isProtected);

	public abstract int getValueAt(int tileX, int tileY);

	public abstract boolean isLocked(int tileX, int tileY);
	
	public abstract int getHeight();
	
	public abstract int getDepth();
	
	public abstract SpiderSprite[] getTokens();
	
	public abstract boolean isRevealed(int absX, int absY);
	
	public abstract boolean canPlace(int fromX, int fromY, int dir);
}
