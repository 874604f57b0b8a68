package game.board;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import app.game.Saveable;

/** The save rule under a paused level: board pieces write and read back whole. */
public class SaveableTest {
    private static <T extends Saveable> T copy(Saveable from, T to) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        from.write(new DataOutputStream(bytes));
        to.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return to;
    }

    @Test
    public void boardPiecesReadBackWhole() throws Exception {
        Match m = new Match();
        m.initAs(2, 5);
        m.setLocked(true);
        m.addCell(3, 4, 0);
        m.addCell(new Coord(3, 5), 7);
        Match back = copy(m, new Match());
        assertEquals(m.getType() + " " + m.getVariant() + " " + m.isLocked() + " " + m.getSpawnIndex(),
                back.getType() + " " + back.getVariant() + " " + back.isLocked() + " " + back.getSpawnIndex());
        assertEquals(m.getCells(), back.getCells());
        assertEquals(new Region(1, 2, 3, 6), copy(new Region(1, 2, 3, 6), new Region()));
    }
}
