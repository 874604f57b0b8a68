/*
 * Keeps a fixed copy of candidate coordinates and an order array of indices into that copy.
 * reduceTo rebuilds the order and randomly trims it to a given size, and hasActiveCoord searches
 * only that trimmed prefix. hasCoord searches every stored coordinate regardless of trimming.
 * Until reduceTo runs, count is zero and no coordinate is active.
 */
package game.board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class CoordPool
{
    private Coord[] coords;
    private int[] order;
    private int count;

    public CoordPool(Array<Coord> validCoords)
    {
        coords = new Coord[validCoords.size];
        order = new int[validCoords.size];
        // Copies only the first size entries of the backing items array, which may be longer than
        // size.
        System.arraycopy(validCoords.items, 0, coords, 0, validCoords.size);
    }

    public void reduceTo(int maxTiles)
    {
        for (int i = order.length - 1; i >= 0; --i)
        {
            order[i] = i;
        }

        count = order.length;

        // Drop random entries until only maxTiles remain active
        while (maxTiles < count)
        {
            int range = count-1;

            int j = MathUtils.random(0, range);

            // Removal shifts later indices left, so survivors keep their original order; e.g.
            // order [0,1,2,3] with j = 1 becomes [0,2,3] and count becomes 3.
            if (j < count - 1)
            {
                for (int k = j; k < count - 1; ++k)
                {
                    order[k] = order[k+1];
                }
            }
            count--;
        }
    }

    public boolean hasCoord(int x, int y)
    {
        for (int i = 0; i < coords.length; ++i)
        {
            Coord c = coords[i];

            if (c == null) continue;

            if (c.x == x && c.y == y)
            {
                return true;
            }
        }

        return false;
    }

    public boolean hasActiveCoord(int x, int y)
    {
        for (int i = 0; i < count; ++i)
        {
            int slot = order[i];

            if (slot < 0 || slot >= coords.length) continue;

            Coord c = coords[slot];
            if (c == null) continue;

            if (c.x == x && c.y == y)
            {
                return true;
            }
        }

        return false;
    }
}
