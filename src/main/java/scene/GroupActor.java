package scene;

import aurelienribon.tweenengine.TweenManager;
import app.game.Renderable;
import game.board.EffectPainter;

/**
 * A pool of counter sprites.
 */
public class GroupActor extends TransformActor {

    @Override
    public void resetEffect(Renderable group) {
        // The pool only holds CounterActors, as createEffect builds them.
        addCounter((CounterActor) group);
    }

    @Override
    public CounterActor createEffect() {
        return new CounterActor();
    }

    /**
     *
     * @param batch        the animator the sprite is handed to
     * @param regionIndex  the index of the region to draw
     * @param x1           the x
     * @param y1           the y
     * @param width2       the width
     * @param height2      the height
     * @param x2           the second x
     * @param y2           the second y
     */
    public void drawGroup(TweenManager batch, int regionIndex, float x1, float y1, float width2, float height2, float x2, float y2) {
        // The sprite is configured (which hides it) before it goes to drawSpinOrbit, and is
        // registered with addEffect last.
        CounterActor internal = (CounterActor) obtainEffect();
        CounterActor actor = internal;
        actor.configure(regionIndex, 0, 0);
        EffectPainter.drawSpinOrbit(batch, actor, x1, y1, x2, y2, width2, height2, 1);
        addEffect(internal);
    }

    // Hook for subclasses; called from resetEffect.

    public void addCounter(CounterActor counter) {
    }

}
