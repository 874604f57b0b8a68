package app.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.assets.AssetProvider;

/**
 * An icon on one region slot of the assets. The region is looked up at each use, so it follows the
 * slot when its atlas is reloaded.
 */
public class IconRef extends AnimationDrawable {

    public IconRef(final AssetProvider assets, final int regionId) {
        setPrimary(new Drawable() {
            @Override
            public void draw(SpriteBatch batch, float x, float y, float width, float height) {
                batch.draw(assets.getRegion(regionId), x, y, width, height);
            }

            @Override
            public float getWidth() {
                return assets.getRegion(regionId).getRegionWidth();
            }

            @Override
            public float getHeight() {
                return assets.getRegion(regionId).getRegionHeight();
            }
        });
    }
}
