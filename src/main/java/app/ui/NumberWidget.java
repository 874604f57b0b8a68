/*
 * Renders an integer as a row of digit images from an atlas, where digit d uses the region at
 * index offset + d. Each digit's width is scaled from its region so that its height equals the
 * requested height, and the widths add up to the preferred width. initNumber must run before
 * setNumber, because setNumber reuses the stored offset and height. drawContent walks the cached
 * digits from left to right.
 */
package app.ui;

import app.assets.AssetProvider;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class NumberWidget extends Widget {
    /**
     * Starting at -1 makes the first setNumber call with any other value build the digits.
     */
    private int value = -1;
    private int[] digitIndices;
    private float[] digitWidths;
    private int digitOffset;
    private float digitHeight;
    private AssetProvider digitAtlas;

    public NumberWidget() {
    }

    public void initNumber(AssetProvider atlas, int num, float height, int offset) {
        this.value = num;
        int len = Integer.toString(num).length();
        this.digitOffset = offset;
        this.digitHeight = height;
        this.digitAtlas = atlas;
        this.digitIndices = new int[len];
        this.digitWidths = new float[len];
        float totalWidth = 0.0F;

        // Fills the arrays from the last slot backwards. For 305 (length 3): slot 2 gets 5, slot 1
        // gets 0, slot 0 gets 3, giving [3, 0, 5]. Zero gives one digit, 0.
        for (int i = len - 1; i >= 0; --i) {
            this.digitIndices[i] = num % 10;
            TextureRegion region = atlas.getRegion(this.digitIndices[i] + offset);
            // Keeps the region's aspect ratio: a 20x40 region at height 60 is 30 wide.
            this.digitWidths[i] = (float) region.getRegionWidth() * height / (float) region.getRegionHeight();
            totalWidth += this.digitWidths[i];
            num /= 10;
        }

        this.setPrefSize(totalWidth, height);
    }

    public void setNumber(AssetProvider atlas, int num) {
        // An unchanged value skips all work, including the atlas reassignment.
        if (this.value != num) {
            this.value = num;
            int len = Integer.toString(num).length();
            this.digitAtlas = atlas;
            // The arrays are reallocated only when the digit count changes. Otherwise they are
            // overwritten in place.
            if (this.digitIndices == null || this.digitIndices.length != len) {
                this.digitIndices = new int[len];
            }

            if (this.digitWidths == null || this.digitWidths.length != len) {
                this.digitWidths = new float[len];
            }

            float totalWidth = 0.0F;

            for (int i = len - 1; i >= 0; --i) {
                this.digitIndices[i] = num % 10;
                TextureRegion reg = atlas.getRegion(this.digitOffset + this.digitIndices[i]);
                this.digitWidths[i] = (float) reg.getRegionWidth() * this.digitHeight / (float) reg.getRegionHeight();
                totalWidth += this.digitWidths[i];
                num /= 10;
            }

            this.setPrefSize(totalWidth, this.digitHeight);
        }
    }

    @Override
    protected void drawContent(Camera cam, SpriteBatch batch, float deltaTime, Rectangle clipRect, float contentX, float contentY) {
        super.drawContent(cam, batch, deltaTime, clipRect, contentX, contentY);
        // Nothing is drawn until initNumber or setNumber has filled the digits and atlas.
        if (this.digitIndices != null && this.digitAtlas != null) {
            float drawX = this.getOffsetLeft() + contentX;
            float drawY = this.getOffsetTop() + contentY;

            for (int i = 0; i < this.digitIndices.length; ++i) {
                TextureRegion reg = this.digitAtlas.getRegion(this.digitOffset + this.digitIndices[i]);
                batch.draw(reg, drawX, drawY, this.digitWidths[i], this.digitHeight);
                drawX += this.digitWidths[i];
            }

        }
    }
}
