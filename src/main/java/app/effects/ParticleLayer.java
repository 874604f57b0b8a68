package app.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Particle bursts made from one effect template, tinted by effect kind (red, green, blue, yellow,
 * purple, orange; other kinds take the template's tint). Board bursts (spawn) draw in two passes: the
 * last emitter in front of the tiles, any earlier ones behind. Dialog bursts (fire) draw in
 * drawShots.
 */
public class ParticleLayer implements ShotHandler, Disposable {
    private static final Color[] TINTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.PURPLE, Color.ORANGE};

    private final ParticleEffect template;
    private final ParticleEffectPool pool;
    private final Array<Shot> boardShots = new Array<Shot>();
    private final Array<Shot> dialogShots = new Array<Shot>();

    private static class Shot {
        ParticleEffectPool.PooledEffect effect;
        float delay;
    }

    public ParticleLayer(ParticleEffect template) {
        this.template = template;
        pool = new ParticleEffectPool(template, 8, 64);
    }

    /**
     * Starts a board burst for a tile of the given type after delay seconds.
     */
    public void spawn(float x, float y, int type, float delay) {
        boardShots.add(obtain(x, y, type, delay));
    }

    private Shot obtain(float x, float y, int type, float delay) {
        Shot shot = new Shot();
        shot.effect = pool.obtain();
        shot.effect.setPosition(x, y);
        shot.delay = delay;
        // A pooled effect keeps the tint of its last use, so every burst sets its own.
        Array<ParticleEmitter> emitters = shot.effect.getEmitters();
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.GradientColorValue tint = emitters.get(i).getTint();
            if (type >= 0 && type < TINTS.length) {
                Color c = TINTS[type];
                tint.setTimeline(new float[]{0});
                tint.setColors(new float[]{c.r, c.g, c.b});
            } else {
                tint.load(template.getEmitters().get(i).getTint());
            }
        }
        return shot;
    }

    /**
     * The back pass (front false) advances the board bursts and draws all but their last emitter;
     * the front pass draws the last one.
     */
    public void draw(SpriteBatch batch, float delta, boolean front, boolean unused) {
        if (!front) {
            advance(boardShots, delta);
        }
        for (Shot shot : boardShots) {
            if (shot.delay > 0) continue;
            Array<ParticleEmitter> emitters = shot.effect.getEmitters();
            int from = front ? emitters.size - 1 : 0, to = front ? emitters.size : emitters.size - 1;
            for (int i = from; i < to; i++) {
                emitters.get(i).draw(batch);
            }
        }
    }

    private void advance(Array<Shot> shots, float delta) {
        for (int i = shots.size - 1; i >= 0; i--) {
            Shot shot = shots.get(i);
            if (shot.delay > 0) {
                shot.delay -= delta;
                continue;
            }
            shot.effect.update(delta);
            if (shot.effect.isComplete()) {
                shot.effect.free();
                shots.removeIndex(i);
            }
        }
    }

    /**
     * Draws the dialog bursts and returns how many bursts of n shots are still running.
     */
    @Override
    public int drawShots(SpriteBatch batch, float delta, int n) {
        advance(dialogShots, delta);
        for (Shot shot : dialogShots) {
            if (shot.delay <= 0) shot.effect.draw(batch);
        }
        return n > 1 ? (dialogShots.size + n - 1) / n : dialogShots.size;
    }

    /**
     * Starts a dialog burst of n shots at x, y, each in the next tile colour.
     */
    @Override
    public void fire(float x, float y, int n, float delay) {
        for (int i = 0; i < Math.max(1, n); i++) {
            dialogShots.add(obtain(x, y, i % TINTS.length, delay));
        }
    }

    @Override
    public void dispose() {
        for (Shot shot : boardShots) shot.effect.free();
        for (Shot shot : dialogShots) shot.effect.free();
        boardShots.clear();
        dialogShots.clear();
        pool.clear();
    }
}
