/*
 * Draws a gauge: an empty frame stretched over the inner area, a fill frame chosen by progress
 * over it, and three icons that each switch from an unlit to a lit frame once progress reaches
 * their threshold. setFillFrames has to run before progress is mapped from a value, since it sets
 * maxLevel and the three thresholds that updateProgressFromValue interpolates between.
 */
package app.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import app.graphics.Drawable;

public class LevelGauge extends Widget {
    /**
     * Six frames, two per icon: index i*2 is drawn below the icon's threshold, i*2+1 at or above
     * it.
     */
    private Drawable icons[];
    private Drawable fillFrames[];
    private int progress;
    /**
     * x,y pairs for the three icon centres in a 257-unit square, scaled to the inner area at draw
     * time.
     */
    private float iconPositions[] = {
            137, 235,
            205, 204,
            237, 143
    }, referenceSize = 257;
    /**
     * Progress levels at which the three icons light; all 0 until setFillFrames fills them.
     */
    private int thresholds[];
    private int maxLevel;

    public LevelGauge() {
        setProgress(0);
        thresholds = new int[3];
        progress = 0;
    }

    public void setFillFrames(Drawable[] fillFrames) {
        if (fillFrames == null || fillFrames.length <= 0) {
            return;
        }
        // With 13 frames, maxLevel is 12 and the thresholds become 6, 9 and 12. Null or empty
        // arrays are ignored.
        maxLevel = fillFrames.length - 1;
        thresholds[2] = maxLevel;
        thresholds[1] = maxLevel - 3;
        thresholds[0] = thresholds[1] - 3;
        this.fillFrames = fillFrames;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    // Maps the value linearly from its range onto the matching threshold span.
    public void updateProgressFromValue(int value, int ranges[]) {
        // ranges holds ascending upper bounds, one per threshold, and the first bound above value
        // picks the band. With thresholds 6, 9, 12 and ranges 100, 200, 300, value 150 falls in
        // band 1, so step = 6 + (50 * 3) / 100 = 7 by integer division. A value at or above every
        // bound keeps step at maxLevel, and a zero-width band uses its threshold directly.
        int rangeLower, lower, upper, range, step = maxLevel;
        for (int i = 0; i < ranges.length; i++) {
            upper = ranges[i];
            if (value < upper) {
                rangeLower = 0;
                if (i > 0) {
                    rangeLower = ranges[i - 1];
                }
                range = upper - rangeLower;
                step = thresholds[i];
                lower = 0;
                if (i > 0) {
                    lower = thresholds[i - 1];
                }
                if (range > 0) {
                    step = lower + (value - rangeLower) * (step - lower) / range;
                }
                break;
            }
        }
        // Clamped to the index of the last fill frame.
        setProgress(step > maxLevel ? maxLevel : step);
    }

    public void setIconFrames(Drawable iconFrames[]) {
        icons = iconFrames;
    }

    @Override
    protected void drawContent(Camera camera, SpriteBatch batch, float deltaTime, Rectangle clip, float x, float y) {
        super.drawContent(camera, batch, deltaTime, clip, x, y);
        float width = getWidth() - getOffsetLeft() - getOffsetRight(),
                height = getHeight() - getOffsetBottom() - getOffsetTop();
        if (fillFrames != null && fillFrames.length > 0) {
            fillFrames[0].draw(batch, getOffsetLeft() + x, getOffsetTop() + y, width, height);
            // Progress 0 shows only the empty frame.
            if (progress > 0 && progress < fillFrames.length) {
                // Each frame is scaled by the ratio of the inner area to frame 0, and the fill
                // sits against the far corner of the area, inset on both axes by 8 frame-0 pixels
                // scaled by the width ratio.
                float fillX = (8 * width / fillFrames[0].getWidth()), w, h;
                w = fillFrames[progress].getWidth() * width / fillFrames[0].getWidth();
                h = fillFrames[progress].getHeight() * height / fillFrames[0].getHeight();
                fillFrames[progress].draw(batch, getOffsetLeft() + width - w - fillX + x, getOffsetTop() + height - h - fillX +
                        y, w, h);
            }
        }
        for (int i = 0; i < 3; i++) {
            // Subtracting 48 centres each 96-square icon on its scaled position.
            icons[i * 2 + (progress >= thresholds[i] ? 1 : 0)].draw(batch, getOffsetLeft() + iconPositions[i * 2] *
                    width / referenceSize - 48 + x,
                    getOffsetTop() + iconPositions[i * 2 + 1] * height / referenceSize - 48 + y, 96, 96);
        }
    }
}
