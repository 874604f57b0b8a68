package scene;

import com.badlogic.gdx.graphics.Color;

import aurelienribon.tweenengine.TweenManager;
import app.game.FontHolder;
import app.game.Renderable;
import app.game.SaveUtils;
import game.board.EffectPainter;

/**
 * A pool of score labels.
 */
public class ScoreActor extends TransformActor {

    private FontHolder font;
    private float scale;

    public ScoreActor(FontHolder font, float scale) {
        this.font = font;
        this.scale = scale;
    }

    @Override
    public void resetEffect(Renderable group) {
        addLabel((LabelActor) group);
    }

    @Override
    public LabelActor createEffect() {
        return new LabelActor(font);
    }

    /**
     * Shows a score label centred in the given cell.
     *
     * @param batch     the animator the label is handed to
     * @param string    the text to show
     * @param x1        the cell's x, expected within 0..8
     * @param y1        the cell's y, expected within 0..8
     * @param color     the label colour
     * @param cellWidth the size of a cell
     */
    public void drawScore(TweenManager batch, String string, float x1, float y1, Color color, float cellWidth) {
        // Out-of-range cells are only logged; the label is still drawn.
        if (x1 < 0 || y1 < 0 || x1 > 8 || y1 > 8) {
            SaveUtils.log("SCORE OUT OF RANGE " + x1 + " " + y1);
        }
        // The cast matches createEffect, which builds LabelActors.
        LabelActor winScore = (LabelActor) obtainEffect();
        winScore.setColor(color);
        // Centre of the cell: cell (2,3) with cellWidth 50 gives (125,175).
        winScore.configure(string, x1 * cellWidth + 0.5f * cellWidth, y1 * cellWidth + 0.5f * cellWidth, false);
        EffectPainter.drawFlash(batch, winScore, 40, scale);
        addEffect(winScore);
    }

    public void addLabel(LabelActor soundEffect) {
    }

}
