/*
 * Defines a tweenable visual node that holds position, layer, size, scale, rotation, origin,
 * visibility and a color it owns. SceneNodeAccessor reads and writes these fields through the
 * getters and setters, while tween events arrive through onEvent. Starting a tween triggers
 * onReset for subclasses, and completing one makes the node visible. A node therefore stays hidden
 * until one of its tweens finishes, unless setVisible is called directly.
 */
package game.board;

import com.badlogic.gdx.graphics.Color;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Base for drawable nodes whose fields are driven by tweens through SceneNodeAccessor and by
 * tween events through onEvent. Position, size and origin start at 0.
 */
public abstract class SceneNode implements TweenCallback
{
    private float x;
    private float y;
    private int layer;

    private float width;
    private float height;
    private float scaleX;
    private float scaleY;

    private float rotation;
    private float originX;
    private float originY;

    private boolean visible;

    /**
     * Each node owns a separate Color copied from white, so changing it does not alter
     * Color.WHITE.
     */
    private Color color = new Color(Color.WHITE);

    /**
     * New nodes start hidden with unit scale and no rotation; a tween's COMPLETE event is what
     * makes them visible.
     */
    public SceneNode()
    {
        setScale(1, 1);
        setRotation(0);
        setVisible(false);
    }

    public void setScaleX(float sx)
    {
        this.scaleX = sx;
    }

    public void setScaleY(float sy)
    {
        this.scaleY = sy;
    }

    /**
     * Copies every drawable field from the other node except originX and originY, which keep their
     * current values; color is copied channel by channel.
     */
    public void copyFrom(SceneNode node)
    {
        setX(node.getX());
        setY(node.getY());
        setLayer(node.getLayer());
        setNodeWidth(node.getWidth());
        setNodeHeight(node.getHeight());
        setScale(node.getScaleX(), node.getScaleY());
        setRotation(node.getRotation());
        setColor(node.getColor());
        setVisible(node.isVisible());
    }

    public void setNodeWidth(float v)
    {
        this.width = v;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public void setLayer(int layer)
    {
        this.layer = layer;
    }

    @Override
    public void onEvent(int msg, BaseTween<?> msgData)
    {
        // COMPLETE shows the node and START runs onReset; every other event is ignored.
        if (msg == TweenCallback.COMPLETE)
        {
            setVisible(true);
        }
        else if (msg == TweenCallback.START)
        {
            onReset();
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    public float getOriginY()
    {
        return originY;
    }

    public float getOriginX()
    {
        return originX;
    }

    public float getHeight()
    {
        return height;
    }

    public float getRotation()
    {
        return rotation;
    }

    /**
     * Returns the node's own Color instance, not a copy; SceneNodeAccessor changes alpha and RGB
     * in place through it.
     */
    public Color getColor()
    {
        return color;
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public float getWidth()
    {
        return width;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public int getLayer()
    {
        return layer;
    }

    /**
     * Hook for subclasses, called when a tween starts; the base does nothing.
     */
    protected void onReset()
    {

    }

    public void setVisible(boolean v)
    {
        this.visible = v;
    }

    public void setOriginY(float v)
    {
        this.originY = v;
    }

    public void setOriginX(float v)
    {
        this.originX = v;
    }

    public void setNodeHeight(float v)
    {
        this.height = v;
    }

    public void setPosition(float x, float y)
    {
        setX(x);
        setY(y);
    }

    public void setRotation(float v)
    {
        this.rotation = v;
    }

    /**
     * Copies the four channels into this node's Color instead of keeping the argument, so later
     * edits to the caller's Color do not reach the node; a null argument is ignored.
     */
    public void setColor(Color color)
    {
        if (color != null)
        {
            this.color.a = color.a;
            this.color.r = color.r;
            this.color.g = color.g;
            this.color.b = color.b;
        }
    }

    public void setScale(float sx, float sy)
    {
        setScaleX(sx);
        setScaleY(sy);
    }
}
