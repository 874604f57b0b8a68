/*
 * Describes a grid rectangle by corner x, y plus width and height, and defaults to an invalid (-1,
 * -1, 0, 0) until set. It compares by all four fields and maps its area to a small shape code. It
 * saves as a leading zero, then x, y, width and height, and read takes them back in that order.
 */
package game.board;

import app.game.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Region implements Saveable
{
    public int x;
    public int y;
    public int width;
    public int height;

    public Region()
    {
        clear();
    }

    public Region(int inX, int inY, int inW, int inH)
    {
        set(inX, inY, inW, inH);
    }

    public Region(Region o)
    {
        set(o.x, o.y, o.width, o.height);
    }

    public boolean isValid()
    {
        // A cleared region fails this test because its width and height are zero.
        return (width > 0 && height > 0);
    }

    public void reset()
    {
        clear();
    }

    public void clear()
    {
        set(-1, -1, 0, 0);
    }

    public void set(int inX, int inY, int inW, int inH)
    {
        x = inX;
        y = inY;
        width = inW;
        height = inH;
    }

    public int getShape()
    {
        // Only the area matters, so 1x2 and 2x1 both give 1, 2x4 gives 2, 3x6 gives 3, and any
        // other area, such as 3x3, gives 0.
        int area = width * height;

        switch(area)
        {
            case 2:
                return 1;
            case 8:
                return 2;
            case 18:
                return 3;

            default:
                return 0;
        }
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof Region)
        {
            Region o = (Region)other;
            return (x == o.x && y == o.y && width == o.width && height == o.height);
        }
        else
        {
            return super.equals(other);
        }
    }

    @Override
    public void write(DataOutputStream stream) throws IOException
    {
        stream.writeInt(0);

        stream.writeInt(x);
        stream.writeInt(y);
        stream.writeInt(width);
        stream.writeInt(height);
    }

    @Override
    public void read(DataInputStream stream) throws IOException
    {
        reset();

        // Discards the leading zero written by write.
        stream.readInt();

        x = stream.readInt();
        y = stream.readInt();
        width = stream.readInt();
        height = stream.readInt();
    }
}
