/*
 * Draws a two-piece ladder from a top and a bottom drawable that overlap by 25 units. The pieces
 * are either stacked vertically or, in the top layout, placed side by side. The widget also
 * reports scaled anchor positions for levels 0 to 5, taken from fixed coordinate tables. setup
 * must run first: it stores the drawables, scale and layout flag and derives the preferred size,
 * and both drawing and the getters read those fields. The bottom piece is drawn before the top
 * one, so the top covers the overlap.
 */
package app.ui;

import app.graphics.Drawable;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public class LadderWidget extends Widget {
    private Drawable topDrawable;
    private Drawable bottomDrawable;
    private float topWidth;
    private float bottomWidth;
    private float topHeight;
    private float bottomHeight;
    private float scale;
    private boolean isTopLayout;
    private float[] xStarts = new float[]{75.0F, 152.0F, 231.0F, 306.0F, 382.0F};
    // (x, y) pairs, one per level
    private float[] leftCoords = new float[]{0.0F, 34.0F, 77.0F, 29.0F, 154.0F, 51.0F, 231.0F, 34.0F, 308.0F, 27.0F, 384.0F, 41.0F};
    /**
     * Same (x, y) pair layout as leftCoords, six pairs, read by the getters only in the top
     * layout.
     */
    private float[] rightCoords = new float[]{46.0F, 6.0F, 2.0F, 87.0F, 30.0F, 169.0F, 46.0F, 251.0F, 2.0F, 333.0F, 30.0F, 415.0F};
    private final float minSize = 25.0F;
    private final float maxSize = 73.0F;

    public LadderWidget() {
    }

    /**
     * Levels above 5 return 0. Example, stacked at scale 2, level 1: leftCoords[2] is 77, plus
     * 36.5 gives 113.5, times 2 gives 227. In the top layout the x is also pushed right by
     * topWidth - 25.
     */
    public float getLeftX(int level) {
        if (level > 5) {
            return 0.0F;
        } else {
            float start = this.isTopLayout ? this.rightCoords[level * 2] + 36.5F + (this.topWidth - 25.0F) : this.leftCoords[level * 2] + 36.5F;
            return start * this.scale;
        }
    }

    /**
     * Example, top layout, level 0: rightCoords[1] is 6, plus 36.5 gives 42.5, times scale. When
     * stacked, topHeight - 25 is added first.
     */
    public float getTopY(int level) {
        if (level > 5) {
            return 0.0F;
        } else {
            float y = this.isTopLayout ? this.rightCoords[level * 2 + 1] : this.leftCoords[level * 2 + 1] + (this.topHeight - 25.0F);
            y += 36.5F;
            return y * this.scale;
        }
    }

    public float getUnitWidth() {
        // The same 36.5 offset that both position getters add, scaled.
        return this.scale * 36.5F;
    }

    /**
     * Both drawables must be non-null. The fields hold the drawn size of each piece. In the top
     * layout the pieces sit side by side: topHeight holds the top drawable's width and topWidth
     * its height. Otherwise the pieces are stacked: topWidth holds the top drawable's width and
     * topHeight its height. Either way the pieces overlap by 25 units. For example, a top 100 high
     * and a bottom 200 high, stacked at scale 1, give a height of 275.
     */
    public void setup(Drawable top, Drawable bottom, float scale, boolean isTopLayout) {
        this.topDrawable = top;
        this.bottomDrawable = bottom;
        this.scale = scale;
        this.isTopLayout = isTopLayout;
        if (isTopLayout) {
            this.topHeight = top.getWidth();
            this.topWidth = top.getHeight();
            this.bottomWidth = bottom.getHeight();
            this.setPrefSize((this.topWidth + this.bottomWidth - 25.0F) * scale, this.topHeight * scale);
        } else {
            this.topWidth = top.getWidth();
            this.topHeight = top.getHeight();
            this.bottomHeight = bottom.getHeight();
            this.setPrefSize(this.topWidth * scale, (this.topHeight + this.bottomHeight - 25.0F) * scale);
        }

    }

    @Override
    protected void drawContent(Camera cam, SpriteBatch batch, float deltaTime, Rectangle clipRect, float contentX, float contentY) {
        super.drawContent(cam, batch, deltaTime, clipRect, contentX, contentY);
        // The inner size removes the offsets on both sides of each axis.
        float innerWidth = this.getWidth() - this.getOffsetLeft() - this.getOffsetRight();
        float innerHeight = this.getHeight() - this.getOffsetBottom() - this.getOffsetTop();
        if (this.bottomDrawable != null) {
            float drawX;
            float drawY;
            float drawWidth;
            float drawHeight;
            if (this.isTopLayout) {
                // The bottom piece starts where the top piece ends, less the 25 overlap. With
                // topWidth 100 at scale 1, drawX is offsetLeft + 75 + contentX.
                drawX = this.getOffsetLeft() + (this.topWidth - 25.0F) * this.scale + contentX;
                drawY = this.getOffsetTop() + contentY;
                drawWidth = this.bottomWidth * this.scale;
                // Side by side, the bottom piece fills the inner height. Stacked, it fills the
                // inner width instead.
                drawHeight = innerHeight;
            } else {
                drawX = this.getOffsetLeft() + contentX;
                drawY = this.getOffsetTop() + (this.topHeight - 25.0F) * this.scale + contentY;
                drawWidth = innerWidth;
                drawHeight = this.bottomHeight * this.scale;
            }

            this.bottomDrawable.draw(batch, drawX, drawY, drawWidth, drawHeight);
        }

        if (this.topDrawable != null) {
            float drawX = this.getOffsetLeft() + contentX;
            float drawY = this.getOffsetTop() + contentY;
            float drawWidth = innerWidth;
            float drawHeight = innerHeight;
            // The top piece takes its own scaled extent along the layout axis and fills the inner
            // size across it.
            if (this.isTopLayout) {
                drawWidth = this.topWidth * this.scale;
            } else {
                drawHeight = this.topHeight * this.scale;
            }

            this.topDrawable.draw(batch, drawX, drawY, drawWidth, drawHeight);
        }

    }
}
