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
    public void resetEffect(Renderable effect) {
        addLabel((LabelActor) effect);
    }

    @Override
    public LabelActor createEffect() {
        return new LabelActor(font);
    }

    /**
     * Shows a score label centred in the given cell.
     *
     * @param tweens    the animator the label is handed to
     * @param string    the text to show
     * @param cellX     the cell's x, expected within 0..8
     * @param cellY     the cell's y, expected within 0..8
     * @param color     the label colour
     * @param cellWidth the size of a cell
     */
    public void drawScore(TweenManager tweens, String string, float cellX, float cellY, Color color, float cellWidth) {
        // Out-of-range cells are only logged; the label is still drawn.
        if (cellX < 0 || cellY < 0 || cellX > 8 || cellY > 8) {
            SaveUtils.log("SCORE OUT OF RANGE " + cellX + " " + cellY);
        }
        // The cast matches createEffect, which builds LabelActors.
        LabelActor label = (LabelActor) obtainEffect();
        label.setColor(color);
        // Centre of the cell: cell (2,3) with cellWidth 50 gives (125,175).
        label.configure(string, cellX * cellWidth + 0.5f * cellWidth, cellY * cellWidth + 0.5f * cellWidth, false);
        EffectPainter.floatUp(tweens, label, 40, scale);
        addEffect(label);
    }

    public void addLabel(LabelActor label) {
    }

}
