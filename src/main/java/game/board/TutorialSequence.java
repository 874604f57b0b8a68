/*
 * Holds an ordered list of integer states with a cursor. current returns the state at the cursor,
 * or 0 once the cursor runs past the end, and advance moves the cursor and then reports the new
 * current state. Saving writes a leading zero, the cursor, the count and each value, and read
 * clears the list and restores them in that order.
 */
package game.board;

import app.game.SaveUtils;
import app.game.Saveable;
import com.badlogic.gdx.utils.Array;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TutorialSequence implements Saveable
{
    private Array values;
    private int index;

    public TutorialSequence(int[] states)
    {
        values = new Array<Integer>();
        index = 0;

        if (states != null)
        {
            for (int i = 0; i < states.length; ++i)
            {
                addValue(states[i]);
            }
        }
    }

    public void addValue(int v)
    {
        values.add(v);
    }

    public int getStepCount()
    {
        return values.size;
    }

    public int getValue(int i)
    {
        return (Integer)values.get(i);
    }

    public int current()
    {
        if (index < values.size)
        {
            return (Integer)values.get(index);
        }

        // 0 doubles as the end marker, which is why TutorialController.hasNextStep treats values
        // of 0 or less as finished.
        return 0;
    }

    public int advance()
    {
        index++;
        return current();
    }

    public void reset()
    {
        values.clear();
        index = 0;
    }

    @Override
    public void write(DataOutputStream stream) throws IOException
    {
        // Example: states {3, 9} at index 1 are saved as 0, 1, 2, 3, 9.
        stream.writeInt(0);

        stream.writeInt(index);

        int count = values.size;

        SaveUtils.log("TutorialSequence.store " + count);
        stream.writeInt(count);

        for (int i = 0; i < count; ++i)
        {
            stream.writeInt( (Integer)values.get(i));
        }
    }

    @Override
    public void read(DataInputStream stream) throws IOException
    {
        reset();
        stream.readInt();

        index = stream.readInt();

        int count = stream.readInt();
        SaveUtils.log("TutorialSequence.restore " + count);

        if (count > 0)
        {
            for (int i = 0; i < count; ++i)
            {
                values.add(stream.readInt());
            }
        }
    }
}
