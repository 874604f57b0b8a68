/*
 * Base class for a pooled set of drawable effects. A subclass supplies createEffect for pool
 * misses, resetEffect for every obtain, and update for every frame. Callers take an effect from
 * obtainEffect and pass it to addEffect to make it active; render then updates and draws each
 * active one. removeFinished and freeAll move effects from the active list back into the pool.
 */
package app.game;

import app.assets.AssetProvider;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

public abstract class EffectPool implements Disposable {
    private final Array effects = new Array();
    private final Pool pool = new Pool() {
        // The pool calls this only when it has no freed object to reuse.
        @Override
        protected Renderable newObject() {
            return EffectPool.this.createEffect();
        }
    };

    public void addEffect(Renderable effect) {
        effects.add(effect);
    }

    public abstract void update(Renderable effect);

    public abstract Renderable createEffect();

    public void render(AssetProvider assets, SpriteBatch batch, float elapsedTime, int zIndex) {
        // The list is walked from last to first, so effects added later are updated and drawn
        // first.
        for (int i = effects.size-1; i >= 0; i--) {
            Renderable effect = (Renderable)effects.get(i);
            update(effect);
            effect.drawIfVisible(assets, batch, elapsedTime, zIndex);
        }
    }

    @Override
    public void dispose() {
        freeAll();
        effects.clear();
        // Freeing first puts every active effect into the pool, and clear then drops all the
        // objects the pool holds.
        pool.clear();
    }

    public void freeAll() {
        for (int i = effects.size-1; i >= 0; i--) {
            Renderable effect = (Renderable)effects.get(i);
            // Removing while walking backwards leaves the indices still to be visited unchanged.
            effects.removeIndex(i);
            pool.free(effect);
        }
    }

    public Renderable obtainEffect() {
        // obtain returns a freed effect when one exists and otherwise a new one, so resetEffect
        // runs on both kinds.
        Renderable e = (Renderable)pool.obtain();
        resetEffect(e);
        return e;
    }

    public abstract void resetEffect(Renderable effect);

    public void removeFinished() {
        // Reverse order keeps removeIndex from shifting entries that have not yet been checked.
        for (int i = effects.size-1; i >= 0; i--) {
            Renderable effect = (Renderable)effects.get(i);
            if (effect.isVisible()) {
                effects.removeIndex(i);
                pool.free(effect);
            }
        }
    }
}
