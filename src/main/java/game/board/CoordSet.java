package game.board;

import com.badlogic.gdx.utils.Array;

/**
 * One match group: the cells it covers. kind() is the variant piece the group makes: 0 for
 * three, 1 (column strike) for four in a row, 2 (row strike) for four in a column, 5 (colour
 * bomb) for five or more in a line, 6 for a bent (L or T) shape, whose crossing cell is anchor().
 */
public class CoordSet extends Array<Coord> {

    /**
     * Compares by value, so a new Coord with the same x and y is found.
     */
    public boolean contains(Coord c) {
        return contains(c, false);
    }

    public boolean hasCoord(int x, int y) {
        for (int i = 0; i < size; ++i) {
            Coord c = get(i);
            if (c.x == x && c.y == y)
                return true;
        }
        return false;
    }

    public int kind() {
        if (size < 4)
            return 0;
        if (anchor() != null)
            return longestLine() >= 5 ? 5 : 6;
        if (size >= 5)
            return 5;
        return get(0).y == get(1).y ? 1 : 2;
    }

    /**
     * The cell with neighbours in the group along both axes, or null for a straight line.
     */
    public Coord anchor() {
        for (int i = 0; i < size; ++i) {
            Coord c = get(i);
            if ((hasCoord(c.x - 1, c.y) || hasCoord(c.x + 1, c.y))
                    && (hasCoord(c.x, c.y - 1) || hasCoord(c.x, c.y + 1)))
                return c;
        }
        return null;
    }

    private int longestLine() {
        int best = 0;
        for (int i = 0; i < size; ++i) {
            int sameX = 0, sameY = 0;
            for (int j = 0; j < size; ++j) {
                if (get(j).x == get(i).x) sameX++;
                if (get(j).y == get(i).y) sameY++;
            }
            best = Math.max(best, Math.max(sameX, sameY));
        }
        return best;
    }
}
