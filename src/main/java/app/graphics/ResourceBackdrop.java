package app.graphics;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.assets.AssetProvider;

/**
 * A widget background on a frame: a given one, or a region slot drawn as a nine-patch with the
 * split its atlas gives it.
 */
public class ResourceBackdrop implements Backdrop {
    private final Drawable frame;

    public ResourceBackdrop(FrameDrawable frame) {
        this.frame = frame;
    }

    public ResourceBackdrop(AssetProvider assets, int regionId) {
        TextureAtlas.AtlasRegion region = assets.getRegion(regionId);
        int[] split = region.findValue("split");
        this.frame = new FrameDrawable(split == null ? new NinePatch(region)
                : new NinePatch(region, split[0], split[1], split[2], split[3]));
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        frame.draw(batch, x, y, width, height);
    }

    @Override
    public float getWidth() {
        return frame.getWidth();
    }

    @Override
    public float getHeight() {
        return frame.getHeight();
    }
}
