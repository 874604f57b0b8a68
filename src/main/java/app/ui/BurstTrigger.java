/*
 * A widget that, on each draw, lets its shot handler draw the live shots and then may fire a new
 * burst from a random point inside its bounds. A burst fires only when a handler is set, drawShots
 * reports fewer than burstCount, and bursts remain. The handler, shots per burst and remaining
 * count are set from outside; the constructor sets burstCount 1 and remaining 4.
 */
package app.ui;

import app.effects.ShotHandler;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class BurstTrigger extends Widget {
    private ShotHandler shotHandler;
    private int shotsPerBurst;
    private int burstCount;
    /**
     * Bursts still allowed. Zero stops firing, and a negative value never runs out.
     */
    private int remaining;
    private Random random = new Random();

    public BurstTrigger() {
        this.setBurstCount(1);
        this.setRemaining(4);
    }

    /**
     * Adds a nextFloat in [0, 1) times the width, so the result lies in [x, x + width); x 40,
     * width 770 and a draw of 0.5 give 425.
     */
    public float jitteredX() {
        float jitteredX = this.getX();
        if (this.random != null) {
            jitteredX += this.random.nextFloat() * this.getWidth();
        }
        return jitteredX;
    }

    public float jitteredY() {
        float jitteredY = this.getY();
        if (this.random != null) {
            jitteredY += this.random.nextFloat() * this.getHeight();
        }
        return jitteredY;
    }

    public int getBurstCount() {
        return this.burstCount;
    }


    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setShotsPerBurst(int n) {
        this.shotsPerBurst = n;
    }

    public void setBurstCount(int burstCount) {
        this.burstCount = burstCount;
    }

    public void setShotHandler(ShotHandler shotHandler) {
        this.shotHandler = shotHandler;
    }

    @Override
    protected void drawContent(Camera camera, SpriteBatch spriteBatch, float deltaTime, Rectangle rectangle, float offsetX, float offsetY) {
        // drawShots is evaluated before the remaining check, so existing shots keep being drawn
        // every frame even after the bursts have run out.
        super.drawContent(camera, spriteBatch, deltaTime, rectangle, offsetX, offsetY);
        // a negative remaining count fires without limit
        if (this.shotHandler != null && this.shotHandler.drawShots(spriteBatch, deltaTime, this.shotsPerBurst) < this.getBurstCount() && (this.remaining < 0 || this.remaining > 0)) {
            // Only positive counts go down, so 1 becomes 0 and blocks later bursts.
            if (this.remaining > 0) {
                --this.remaining;
            }
            // The random point is shifted by the draw offsets so the burst lands where the widget
            // is drawn.
            this.shotHandler.fire(this.jitteredX() + offsetX, this.jitteredY() + offsetY, this.shotsPerBurst, 0.0F);
        }
    }
}
