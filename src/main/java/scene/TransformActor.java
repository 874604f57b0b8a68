package scene;

import app.game.EffectPool;
import app.game.Renderable;

/**
 * An effect pool that passes its position to its effects as their offset.
 */
public abstract class TransformActor extends EffectPool {

    private float y;
    private float x;

    @Override
    public void update(Renderable effect) {
        // Every effect updated here must implement Placeable, or the cast throws
        // ClassCastException.
        applyTo((Placeable) effect);
    }

    public void applyTo(Placeable rhs) {
        rhs.setOffsetX(getX());
        rhs.setOffsetY(getY());
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

}
