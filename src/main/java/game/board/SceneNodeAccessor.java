/*
 * Adapts SceneNode to the tween engine, where each tween type number selects which node fields are
 * read into or written from the engine's value array. readValues reports how many values it filled
 * and returns -1 for an unknown type. writeValues applies the matching setter and ignores unknown
 * types.
 */
package game.board;

import com.badlogic.gdx.graphics.Color;
import aurelienribon.tweenengine.TweenAccessor;

public class SceneNodeAccessor implements TweenAccessor<Object>
{
    @Override
    public int getValues(Object target, int type, float[] values)
    {
        // Targets must be SceneNode instances; any other object fails the cast with a
        // ClassCastException.
        SceneNode node = (SceneNode)target;
        return readValues(node, type, values);
    }

    @Override
    public void setValues(Object target, int type, float[] values)
    {
        SceneNode node = (SceneNode)target;
        writeValues(node, type, values);
    }

    public int readValues(SceneNode node, int type, float[] values)
    {
        switch (type)
        {
            case 1: // position
            {
                values[0] = node.getX();
                values[1] = node.getY();
                return 2;
            }
            case 2: // center position
            {
                // Reports the center rather than the corner; e.g. x = 10 with width 4 gives 12.
                values[0] = node.getX() + node.getWidth() / 2.0f;
                values[1] = node.getY() + node.getHeight() / 2.0f;
                return 2;
            }
            case 3: // scale
            {
                values[0] = node.getScaleX();
                values[1] = node.getScaleY();
                return 2;
            }
            case 4: // rotation
            {
                values[0] = node.getRotation();
                return 1;
            }
            case 5: // alpha
            {
                values[0] = node.getColor().a;
                return 1;
            }
            case 6: // layer
            {
                values[0] = node.getLayer();
                return 1;
            }
            case 7: // color
            {
                values[0] = node.getColor().r;
                values[1] = node.getColor().g;
                values[2] = node.getColor().b;
                values[3] = node.getColor().a;
                return 3;
            }
            case 8: // origin
            {
                values[0] = node.getOriginX();
                values[1] = node.getOriginY();
                return 2;
            }
        }

        return -1;
    }

    public void writeValues(SceneNode node, int type, float[] values)
    {
        switch (type)
        {
            case 2:
            {
                // Inverse of the center read: center 12 with width 4 places the corner at x = 10.
                float x = values[0] - node.getWidth() / 2;
                float y = values[1] - node.getHeight() / 2;
                node.setPosition(x, y);
            } break;
            case 1:
            {
                node.setPosition(values[0], values[1]);
            } break;
            case 3:
            {
                node.setScale(values[0], values[1]);
            } break;
            case 4:
            {
                node.setRotation(values[0]);
            } break;
            case 5:
            {
                Color c = node.getColor();
                // Only alpha changes; RGB is kept, and the node's Color is modified in place.
                c.set(c.r, c.g, c.b, values[0]);
            } break;
            case 6:
            {
                // Truncates toward zero, so an interpolated 2.7 becomes layer 2.
                node.setLayer((int)values[0]);
            } break;
            case 7:
            {
                Color c = node.getColor();
                // Replaces RGB and keeps the current alpha; since c is the node's own Color, the
                // following setColor copies it onto itself.
                c.set(values[0], values[1], values[2], c.a);
                node.setColor(c);
            } break;
            case 8:
            {
                node.setOriginX(values[0]);
                node.setOriginY(values[1]);
            } break;
        }
    }
}
