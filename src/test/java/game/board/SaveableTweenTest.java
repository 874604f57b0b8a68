package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import app.game.Saveable;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

public class SaveableTweenTest {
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

    @Test
    public void managerMovesANodeThroughTheAccessor() {
        Tween.registerAccessor(SceneNode.class, new SceneNodeAccessor());
        TweenManager manager = new TweenManager();
        Match node = new Match();
        EffectPainter.drawArrowLeft(manager, node, 100, null);
        manager.update(0.25f);
        assertTrue(node.getX() > 0 && node.getX() < 100);
        manager.update(0.5f);
        assertEquals(0, node.getX(), 0.001f);
    }
}
