package app.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Something a widget can draw stretched into a box, with a natural size in pixels.
 */
public interface Drawable {
    void draw(SpriteBatch batch, float x, float y, float width, float height);

    float getWidth();

    float getHeight();
}
