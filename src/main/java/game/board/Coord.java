/*
 * Holds a mutable integer grid position that starts at (-1, -1) when unset and compares and hashes
 * by its x and y values. It saves itself as a leading zero followed by x and y, and read consumes
 * them in that same order.
 */
package game.board;

import app.game.SaveUtils;
import app.game.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Coord implements Saveable
{
    public int x;
    public int y;

    public Coord()
    {
        clear();
    }

    public Coord(int x, int y)
    {
        set(x, y);
    }

    public void reset()
    {
        clear();
    }

    public void clear()
    {
        set(-1, -1);
    }

    public void set(int inX, int inY)
    {
        x = inX;
        y = inY;
    }

    public void print()
    {
        SaveUtils.log("Coord " + x + " " + y);
    }

    /**
     * Equality and the hash use x and y only.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof Coord)
        {
            Coord o = (Coord)other;
            return (x == o.x && y == o.y);
        }
        else
        {
            // Objects that are not Coord fall back to Object's identity comparison.
            return super.equals(other);
        }
    }

    @Override
    public int hashCode()
    {
        // Example: (2, 3) hashes to 31 * 2 + 3 = 65.
        return 31 * x + y;
    }


    @Override
    public void write(DataOutputStream stream) throws IOException
    {
        // The leading zero goes ahead of the fields; read discards it, so the two methods must
        // keep the same layout.
        stream.writeInt(0);
        stream.writeInt(x);
        stream.writeInt(y);
    }


    @Override
    public void read(DataInputStream stream) throws IOException
    {
        reset();
        stream.readInt();
        x = stream.readInt();
        y = stream.readInt();
    }
}
