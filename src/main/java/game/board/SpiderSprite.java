package game.board;

/**
 * A spider on the board: its cell, the cell it came from on its last move, and the drawn offset
 * (the node position, which tweens move).
 */
public class SpiderSprite extends SceneNode {

    private final Coord cell = new Coord();
    private final Coord previous = new Coord();
    private boolean active;

    /**
     * Places the spider, makes it active and forgets any previous cell.
     */
    public void setCell(int x, int y) {
        cell.set(x, y);
        previous.clear();
        active = true;
    }

    /**
     * The cell the spider moved from (GameBoard passes the source of the move).
     */
    public void setPreviousCell(int x, int y) {
        previous.set(x, y);
    }

    public boolean isMoving() {
        return previous.x >= 0 && !previous.equals(cell);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getCellX() {
        return cell.x;
    }

    public int getCellY() {
        return cell.y;
    }

    public int getPreviousColumn() {
        return previous.x;
    }

    public int getPreviousRow() {
        return previous.y;
    }
}
