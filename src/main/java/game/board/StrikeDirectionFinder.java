package game.board;

/**
 * For a variant 6 piece fired on its own: a side neighbour choosing the direction. A neighbour in
 * the same column (a column strike) when the column holds at least as many tiles as the row,
 * else one in the same row.
 */
public class StrikeDirectionFinder {

    private final Coord result = new Coord();

    public Coord find(GameBoard board, int x, int y) {
        int inColumn = 0;
        int inRow = 0;
        for (int cy = 0; cy < board.getDepth(); ++cy) {
            if (board.hasTileAt(x, cy)) inColumn++;
        }
        for (int cx = 0; cx < board.getWidth(); ++cx) {
            if (board.hasTileAt(cx, y)) inRow++;
        }
        if (inColumn >= inRow) {
            result.set(x, y + 1);
        } else {
            result.set(x + 1, y);
        }
        return result;
    }
}
