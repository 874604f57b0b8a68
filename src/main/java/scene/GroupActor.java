package scene;

import aurelienribon.tweenengine.TweenManager;
import app.game.Renderable;
import game.board.EffectPainter;

/**
 * A pool of counter sprites.
 */
public class GroupActor extends TransformActor {

    @Override
    public void resetEffect(Renderable effect) {
        // The pool only holds CounterActors, as createEffect builds them.
        addCounter((CounterActor) effect);
    }

    @Override
    public CounterActor createEffect() {
        return new CounterActor();
    }

    /**
     *
     * @param tweens       the animator the sprite is handed to
     * @param regionIndex  the index of the region to draw
     * @param startX       the start x
     * @param startY       the start y
     * @param scaleX       the x scale
     * @param scaleY       the y scale
     * @param targetX      the x it moves to
     * @param targetY      the y it moves to
     */
    public void drawGroup(TweenManager tweens, int regionIndex, float startX, float startY, float scaleX, float scaleY, float targetX, float targetY) {
        // The sprite is configured (which hides it) before it goes to drawSpinOrbit, and is
        // registered with addEffect last.
        CounterActor actor = (CounterActor) obtainEffect();
        actor.configure(regionIndex, 0, 0);
        EffectPainter.drawSpinOrbit(tweens, actor, startX, startY, targetX, targetY, scaleX, scaleY, 1);
        addEffect(actor);
    }

    // Hook for subclasses; called from resetEffect.

    public void addCounter(CounterActor counter) {
    }

}
