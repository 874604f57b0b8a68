/*
 * Index-addressed contract for an asset store. Each load method fills one numbered slot, either
 * from disk or from an atlas that is already loaded, and each get method returns what that slot
 * holds. In GameAssets an atlas must be loaded before any region, nine-patch or particle effect is
 * taken from it, and unloadAtlas releases the atlas together with what was taken from it.
 */
package app.assets;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.game.FontHolder;

public abstract interface AssetProvider {
    public abstract void loadNinePatches(int start, int end);

    /**
     * start is inclusive and end is exclusive, so loadRegions(78, 86, 1) loads the eight
     * blocks-atlas slots.
     */
    public abstract void loadRegions(int start, int end, int atlasIndex);

    public abstract void unloadAtlas(int index);

    public abstract void reloadTexture(int index, boolean menu);

    public abstract TextureAtlas.AtlasRegion getRegion(int i);

    public abstract void loadFont(int i);

    public abstract FontHolder getFont(int index);

    public abstract void loadSound(int i, String path);

    public abstract Sound getSound(int i);

    public abstract void loadNinePatch(int index);

    public abstract void loadTextureRegion(int index, int textureIndex);

    public abstract Music getMusic(int i);

    public abstract void loadAtlas(int i);

    public abstract NinePatch getNinePatch(int i);

    public abstract TextureAtlas getAtlas(int index);

    /**
     * The particle effect data/<atlas name>.p, with its images from that atlas, which must be
     * loaded.
     */
    public abstract ParticleEffect getParticleEffect(int atlasIndex);

    public abstract void loadMusic(int i, String path, boolean loop);

}
