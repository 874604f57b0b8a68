package game.board;

/**
 * Picks the cell a spider crawls to: a random side neighbour holding a plain playable tile with
 * no web, no spider and no colourless object; null when there is none.
 */
public class SpiderMoveFinder {

    private final Coord[] options = { new Coord(), new Coord(), new Coord(), new Coord() };

    public Coord find(GameBoard board, int x, int y) {
        int count = 0;
        for (int side = 0; side < 4; ++side) {
            int nx = x + (side == 0 ? -1 : side == 1 ? 1 : 0);
            int ny = y + (side == 2 ? -1 : side == 3 ? 1 : 0);
            if (board.isNormalCell(nx, ny, false) && board.hasTileAt(nx, ny)
                    && !board.hasFlags(nx, ny, 8192) && !board.isColorBombAt(nx, ny)) {
                options[count++].set(nx, ny);
            }
        }
        return count == 0 ? null : options[board.randomInRange(0, count - 1)];
    }
}
