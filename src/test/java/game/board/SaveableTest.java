/*
 * Round-trips board pieces through their Saveable write and read over in-memory streams, and a
 * level through libGDX's Json, checking nothing is lost.
 */
package game.board;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import com.badlogic.gdx.utils.Json;

import app.game.Saveable;

/** The save rule under a paused level: board pieces write and read back whole. */
public class SaveableTest {
    /**
     * Writes from into a byte array, then reads those bytes into the fresh object to, which is
     * returned for comparison.
     */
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
        // Cells go in through both addCell forms, so both must reach the written data.
        m.addCell(new Coord(3, 5), 7);
        Match back = copy(m, new Match());
        // The four fields are joined into one string so a failure shows all of them at once.
        assertEquals(m.getType() + " " + m.getVariant() + " " + m.isLocked() + " " + m.getSpawnIndex(),
                back.getType() + " " + back.getVariant() + " " + back.isLocked() + " " + back.getSpawnIndex());
        assertEquals(m.getCells(), back.getCells());
        assertEquals(new Region(1, 2, 3, 6), copy(new Region(1, 2, 3, 6), new Region()));
    }

    /** A level written as JSON, as level files are, reads back with its seed and tutorial. */
    @Test
    public void levelJsonKeepsSeedAndTutorial() {
        Level level = new Level();
        level.setRandomSeed(42);
        level.setTutorial(new TutorialSequence(new int[] {3, 5}));
        Json json = new Json();
        Level back = json.fromJson(Level.class, json.toJson(level));
        assertEquals(42, back.getRandomSeed());
        assertEquals(2, back.getTutorial().getStepCount());
        // current gives the first step, 3; advance moves on and returns 5.
        assertEquals(3, back.getTutorial().current());
        assertEquals(5, back.getTutorial().advance());
    }
}
