package game.board;

/**
 * For a colour bomb fired on its own: a cell holding the most common plain colour on the board,
 * other than the bomb's own cell; null when there is none.
 */
public class TargetFinder {

    private final Coord result = new Coord();

    public Coord find(GameBoard board, int x, int y) {
        int[] counts = new int[7];
        int best = 0;
        for (int cx = 0; cx < board.getWidth(); ++cx) {
            for (int cy = 0; cy < board.getDepth(); ++cy) {
                Match m = board.getTile(cx, cy);
                if ((cx == x && cy == y) || !board.isMarked(cx, cy) || m == null || !m.isBasic())
                    continue;
                if (++counts[m.getType()] > counts[best]) {
                    best = m.getType();
                    result.set(cx, cy);
                }
            }
        }
        return best == 0 ? null : result;
    }
}
