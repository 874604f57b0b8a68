/*
 * Wraps a NinePatch as a Drawable: corners keep their size while edges and centre stretch to the
 * box, and the natural size is the patch's total width and height.
 */
package app.graphics;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A nine-patch frame stretched to the box it is drawn in.
 */
public class FrameDrawable implements Drawable {
    private final NinePatch patch;

    public FrameDrawable(NinePatch patch) {
        this.patch = patch;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        patch.draw(batch, x, y, width, height);
    }

    @Override
    public float getWidth() {
        // Total width is the left and right fixed parts plus the middle.
        return patch.getTotalWidth();
    }

    @Override
    public float getHeight() {
        return patch.getTotalHeight();
    }
}
