/*
 * Widget that draws a single Drawable. It is built through static factories that apply alignment,
 * origin, a uniform offset and an optional click listener before the icon is set. Setting an icon
 * copies the drawable's size into the preferred size and then recomputes the position. When the
 * icon also implements CheckListener, every pressed-state change is forwarded to it.
 */
package app.ui;

import app.graphics.AnimationDrawable;
import app.graphics.Drawable;
import app.graphics.RegionDrawable;
import app.ui.dialog.GameState;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class IconWidget extends Widget {
    protected Drawable icon;

    protected IconWidget() {
    }

    /**
     * Works on any Widget. It sets alignment, then origin, then the uniform offset, then the
     * listener.
     */
    protected static void configure(Widget widget, float originX, float originY, int align, float padding, Widget.ClickListener clickListener) {
        widget.setAlignment(align);
        widget.setOrigin(originX, originY);
        widget.setUniformOffset(padding);
        widget.setClickListener(clickListener);
    }

    /**
     * Builds an icon with no click listener.
     */
    public static IconWidget ofDrawable(Drawable drawable, float originX, float originY, int align, float padding) {
        IconWidget widget = createBase(originX, originY, align, padding, null);
        widget.setIcon(drawable);
        return widget;
    }

    /**
     * Wraps the region in a new RegionDrawable on every call.
     */
    public static IconWidget ofRegion(TextureRegion region, float originX, float originY, int align, float padding) {
        Drawable drawable = new RegionDrawable(region);
        return ofDrawable(drawable, originX, originY, align, padding);
    }

    private static IconWidget createBase(float originX, float originY, int align, float padding, Widget.ClickListener clickListener) {
        IconWidget widget = new IconWidget();
        configure(widget, originX, originY, align, padding, clickListener);
        return widget;
    }

    public static IconWidget ofAnimation(AnimationDrawable animationDrawable, float originX, float originY, int align, float padding, Widget.ClickListener clickListener) {
        IconWidget widget = createBase(originX, originY, align, padding, clickListener);
        widget.setIcon(animationDrawable);
        return widget;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (this.getIcon() instanceof CheckListener) {
            ((CheckListener) this.getIcon()).onCheckedChanged(pressed);
        }

    }

    @Override
    protected float getDragThreshold() {
        // Dragging starts only after moving half the menu button size.
        return GameState.getMenuButtonSize() / 2.0F;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Clearing the icon keeps the last preferred size but still reruns updatePosition.
        this.setIcon(null);
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
        if (drawable != null) {
            // A null drawable leaves the preferred size unchanged.
            this.setPrefSize(drawable.getWidth(), drawable.getHeight());
        }

        this.updatePosition();
    }

    @Override
    protected void drawContent(Camera cam, SpriteBatch batch, float deltaTime, Rectangle clipRect, float contentX, float contentY) {
        super.drawContent(cam, batch, deltaTime, clipRect, contentX, contentY);
        Drawable icon = this.icon;
        if (icon != null) {
            // Scaled about the widget centre, as the hit test is.
            float sx = this.getScaleX(), sy = this.getScaleY(), w = this.getWidth(), h = this.getHeight();
            // Example: w 100, offsetLeft 10, sx 2 gives x = contentX + 50 + (10 - 50) * 2 =
            // contentX - 30, drawn at twice the preferred width. At scale 1 this reduces to
            // contentX + offsetLeft.
            icon.draw(batch, contentX + w / 2 + (this.getOffsetLeft() - w / 2) * sx, contentY + h / 2 + (this.getOffsetTop() - h / 2) * sy, this.getPrefWidth() * sx, this.getPrefHeight() * sy);
        }

    }
}
