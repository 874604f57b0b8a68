package game.board;

import java.util.Comparator;

/**
 * The groups one match query found. Its groups may come from GameBoard's shared pools until
 * normalize copies them out.
 */
public class MatchList extends com.badlogic.gdx.utils.Array<CoordSet> {

    private static final Comparator<CoordSet> BY_SIZE = new Comparator<CoordSet>() {
        @Override
        public int compare(CoordSet a, CoordSet b) {
            return a.size - b.size;
        }
    };

    /**
     * Merges runs of three or more that share a cell into one group (the L and T shapes), then
     * orders the groups by size, smallest first, so single cells and swap pairs resolve before
     * the runs that share their cells.
     */
    @Override
    public void sort() {
        for (int i = 0; i < size; ++i) {
            CoordSet a = get(i);
            if (a.size < 3) continue;
            for (int j = i + 1; j < size; ++j) {
                CoordSet b = get(j);
                if (b.size < 3 || !overlaps(a, b)) continue;
                for (int k = 0; k < b.size; ++k) {
                    if (!a.contains(b.get(k))) a.add(b.get(k));
                }
                removeIndex(j);
                j = i;
            }
        }
        sort(BY_SIZE);
    }

    private static boolean overlaps(CoordSet a, CoordSet b) {
        for (int k = 0; k < b.size; ++k) {
            if (a.contains(b.get(k))) return true;
        }
        return false;
    }

    /**
     * Replaces every group by a copy with its own Coords, so the next query cannot overwrite it.
     */
    public void normalize() {
        for (int i = 0; i < size; ++i) {
            CoordSet copy = new CoordSet();
            for (int k = 0; k < get(i).size; ++k) {
                copy.add(new Coord(get(i).get(k).x, get(i).get(k).y));
            }
            set(i, copy);
        }
    }
}
