/*
 * Wraps a texture region as a Drawable, scaling it to whatever box the caller passes even when
 * that changes its aspect ratio; its natural size is the region's pixel size.
 */
package app.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A texture region stretched to the box it is drawn in.
 */
public class RegionDrawable implements Drawable {
    private final TextureRegion region;

    public RegionDrawable(TextureRegion region) {
        this.region = region;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        batch.draw(region, x, y, width, height);
    }

    @Override
    public float getWidth() {
        // The region's own width within its texture, not the texture's width.
        return region.getRegionWidth();
    }

    @Override
    public float getHeight() {
        return region.getRegionHeight();
    }
}
