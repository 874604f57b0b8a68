/*
 * Draws a scene node in a single draw slot. drawIfVisible ignores every slot except the subclass's
 * getDrawSlot, then reads the node's scale, position, layer, colour, rotation and origin and
 * passes them to drawSprite with the position shifted by the offsets. Placeable callers set the
 * offsets, and subclasses may override the getters.
 */
package scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.assets.AssetProvider;
import app.game.Renderable;
import game.board.SceneNode;

/**
 * Base for actors that draw in a single draw slot, shifted by an offset.
 */
public abstract class BaseActor extends SceneNode implements Renderable, Placeable {

    protected abstract int getDrawSlot();

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    protected abstract void drawSprite(AssetProvider assets, SpriteBatch batch, float x, float y, float layer, float scaleX, float scaleY, Color color, float angle, float originX, float originY, float anim);

    @Override
    public void drawIfVisible(AssetProvider assets, SpriteBatch batch, float animationTime, int drawSlot) {

        // A caller looping over several slots therefore draws each actor once.
        if (drawSlot != getDrawSlot()) return;

        float scaleX = getScaleX();
        float scaleY = getScaleY();
        float x = getX();
        float y = getY();
        float layer = getLayer();
        Color color = getColor();
        // Example: x 10 with offsetX 5 draws at 15; origin and rotation pass through unshifted.
        float drawX = (x + getOffsetX());
        float drawY = (y + getOffsetY());
        float originX = getOriginX();
        float originY = getOriginY();
        drawSprite(assets, batch, drawX, drawY, layer, scaleX, scaleY, color, getRotation(), originX, originY, animationTime);
    }

    @Override
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Both stay 0 until the setters are called.
     */
    private float offsetX, offsetY;

}
