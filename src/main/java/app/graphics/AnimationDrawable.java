/*
 * Picks which of two drawables to draw from a checked flag that onCheckedChanged sets, so a
 * widget's check events switch its look. Either drawable may be null: with no primary, drawing
 * does nothing unless checked with a secondary, and the size is 0.
 */
package app.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.ui.CheckListener;

/**
 * Shows its primary drawable, or the secondary one while checked (pressed) when it has one. The
 * natural size is the primary's.
 */
public class AnimationDrawable implements Backdrop, CheckListener {
    private Drawable primary;
    private Drawable secondary;
    private boolean checked;

    public void setPrimary(Drawable primary) {
        this.primary = primary;
    }

    public void setSecondary(Drawable secondary) {
        this.secondary = secondary;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        // Without a secondary the primary shows in both states.
        Drawable look = checked && secondary != null ? secondary : primary;
        if (look != null) {
            look.draw(batch, x, y, width, height);
        }
    }

    @Override
    public float getWidth() {
        // Only the primary sets the size, so pressing never changes the box.
        return primary != null ? primary.getWidth() : 0;
    }

    @Override
    public float getHeight() {
        return primary != null ? primary.getHeight() : 0;
    }
}
