/*
 * Exposes the board both as whole arrays, namely tiles, the cell grid and run start rows, and as
 * per-cell queries. isSolid takes cell coordinates, while the other tests take tile coordinates.
 * getLevel links back to a Level. The interface declares no bounds checks, so handling coordinates
 * outside the grid is left to each implementation.
 */
package game.board;

/**
 * Board grid queried by cell x and y; width, height and depth give its extents, with per-cell,
 * spider and feature-mask accessors.
 */
public interface TileMap {
	public abstract Level getLevel();

	public abstract int getWidth();

	public abstract Match[][] getTiles();

	public abstract int[][] getCellGrid();

	public abstract int[][] getRunStartRows();

	public abstract Match getTile(int tileX, int tileY);

	public abstract boolean isSolid(int cellX, int cellY);

	public abstract boolean isOpen(int tileX, int tileY);

	public abstract boolean isColorBombAt(int tileX, int tileY);

	public abstract boolean isMarked(int tileX, int tileY);

	public abstract boolean isNormalCell(int tileX, int tileY, boolean needsTile);

	public abstract int getNeighborMask(int tileX, int tileY);

	public abstract boolean isBoosterAt(int tileX, int tileY);
	
	public abstract int getHeight();
	
	public abstract int getDepth();
	
	public abstract SpiderSprite[] getSpiders();
	
	public abstract boolean hasTileAt(int tileX, int tileY);
	
	public abstract boolean hasFlags(int tileX, int tileY, int mask);

	public abstract int getFeatureMask();
}
