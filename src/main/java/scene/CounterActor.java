package scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.assets.AssetProvider;

/**
 * Draws a single atlas region centred on its position.
 */
public class CounterActor extends BaseActor {

    private int regionIndex;
    private float configuredWidth;
    private float configuredHeight;

    @Override
    protected int getDrawSlot() {
        return 1;
    }

    @Override
    protected void drawSprite(AssetProvider assets, SpriteBatch batch, float x, float y, float layer, float scaleX, float scaleY, Color color, float rotation, float originX, float originY, float anim) {
        // A regionIndex of 0 or below draws nothing, as does a missing asset provider or region.
        if (assets != null && regionIndex > 0) {
            TextureAtlas.AtlasRegion region = assets.getRegion(regionIndex);
            if (region != null) {
                // originX and originY are used as the draw size, with the region centred on its
                // position. A 40×20 region at (100,100) is drawn from (80,90) and rotated about
                // its centre.
                float halfWidth = originX / 2f;
                // Wider than tall uses SpriteBatch's clockwise overload for rotated regions.
                if (originX > originY) {
                    float halfHeight = originY / 2f;
                    batch.draw(region, x - halfWidth, y - halfHeight, halfWidth, halfHeight, originX, originY, scaleX, scaleY, rotation, true);
                } else {
                    float halfHeight = originY / 2f;
                    batch.draw(region, x - halfWidth, y - halfHeight, halfWidth, halfHeight, originX, originY, scaleX, scaleY, rotation);
                }
            }
        }

    }

    /**
     * @param regionIndex the index of the region to use
     * @param width       the stored width
     * @param height      the stored height
     */
    public void configure(int regionIndex, float width, float height) {
        configuredWidth = width;
        configuredHeight = height;

        this.regionIndex = regionIndex;
        setVisible(false);
    }
}
