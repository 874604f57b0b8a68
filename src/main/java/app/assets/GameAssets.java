/*
 * Keeps loaded assets in fixed arrays indexed by the same numbers as the AssetPaths tables. Each
 * slot is loaded lazily and only while it is still null, so repeated load calls leave a filled
 * slot unchanged. Atlases are the root: regions and nine-patches are looked up in them, so the
 * matching atlas must be loaded first, and unloadAtlas nulls those derived slots before disposing
 * the atlas. Most regions, the background region and particle effects are flipped vertically for a
 * y-down camera.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import app.game.FontHolder;
import app.game.SaveUtils;
import app.data.Platform;
import app.ui.dialog.BaseScreen;

public class GameAssets implements AssetProvider, Disposable {

    /**
     * One slot per ATLAS_NAMES entry; these own the textures that the region and nine-patch slots
     * point into.
     */
    private TextureAtlas[] atlases = new TextureAtlas[8];
    /**
     * Slot i holds REGION_NAMES[i], looked up in the atlas whose regionStart/regionEnd range
     * contains i.
     */
    private TextureAtlas.AtlasRegion[] regions = new TextureAtlas.AtlasRegion[220];
    /**
     * Slots 0-4 come from atlas 4 and slots 5-11 from atlas 2, matching NINE_PATCH_NAMES.
     */
    private NinePatch[] ninePatches = new NinePatch[12];
    /**
     * Single slot: slot 0 holds a flipped view of the background texture.
     */
    private TextureRegion[] textureRegions = new TextureRegion[1];

    /**
     * Single slot: slot 0 holds the background texture, which reloadTexture swaps.
     */
    private Texture[] textures = new Texture[1];
    private FontHolder[] fonts = new FontHolder[2];
    private Sound[] sounds = new Sound[24];
    private Music[] musics = new Music[2];
    /**
     * Cached per atlas index by getParticleEffect, one effect per atlas.
     */
    private ParticleEffect[] particleEffects = new ParticleEffect[8];

    /**
     * Only drops references, for slots whose objects are not Disposable or do not own their
     * images; a null array is ignored.
     */
    private void clearAll(Object[] slots) {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                slots[i] = null;
            }
        }
    }

    /**
     * Disposes each non-null entry and then nulls it, so a second call finds nothing to dispose.
     */
    private void disposeAll(Disposable[] slots) {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {

                if (slots[i] != null) {
                    slots[i].dispose();
                }
                slots[i] = null;
            }
        }
    }


    // first index in the regions array that belongs to the given atlas
    private int regionStart(int atlasIndex) {
        // Atlas 3 has no region range and returns -1, like any unknown index.
        switch (atlasIndex) {
            case 0:
                return 0;
            case 1:
                return 78;
            case 2:
                return 86;
            case 4:
                return 119;
            case 5:
                return 142;
            case 6:
                return 114;
            case 7:
                return 118;
            default:
                return -1;
        }
    }


    // index after the last region that belongs to the given atlas
    private int regionEnd(int atlasIndex) {
        // Paired with regionStart as a half-open range. For example, atlas 1 gives 78 to 86, which
        // is slots 78-85, and atlas 7 gives 118 to 119, the single logo slot.
        switch (atlasIndex) {
            case 0:
                return 78;
            case 1:
                return 86;
            case 2:
                return 114;
            case 4:
                return 142;
            case 5:
                return 220;
            case 6:
                return 118;
            case 7:
                return 119;
            default:
                return -1;
        }
    }

    @Override
    public void loadNinePatches(int start, int end) {
        for (int i = start; i < end; i++) {
            loadNinePatch(i);
        }
    }

    @Override
    public void loadRegions(int start, int end, int atlasIndex) {
        for (int i = start; i < end; i++) {
            loadRegion(i, atlasIndex);
        }
    }

    @Override
    public void unloadAtlas(int index) {
        // Region and nine-patch slots are nulled along with their atlas, so none keeps pointing
        // into the disposed atlas. A later load refills them, since only null slots load.
        int start = regionStart(index);
        int end = regionEnd(index);
        // Both bounds are -1 for atlas 3 or an unknown index, so no region slot is touched in that
        // case.
        if (start >= 0 && end >= 0) {
            for (int i = start; i < end; i++) {
                regions[i] = null;
            }
        }
        for (int i = 0; i < ninePatches.length; i++) {
            // Patches 0-4 belong to atlas 4 and patches 5-11 to atlas 2. Unloading atlas 2 nulls
            // slots 5 to 11, and unloading any atlas other than 2 or 4 nulls none.
            if ((i >= 5 ? 2 : 4) == index) {
                ninePatches[i] = null;
            }
        }
        if (atlases[index] != null) {
            atlases[index].dispose();
        }
        // With the slot null, the next loadAtlas reads the file again.
        atlases[index] = null;

    }

    /**
     * Derived slots are only cleared, because disposing the atlases and textures afterwards frees
     * the images they point into. Fonts, sounds, music and particle effects are disposed directly.
     */
    @Override
    public void dispose() {
        clearAll(regions);
        clearAll(ninePatches);
        clearAll(textureRegions);
        disposeAll(atlases);
        disposeAll(textures);
        disposeAll(fonts);
        disposeAll(sounds);
        disposeAll(musics);
        disposeAll(particleEffects);
    }

    @Override
    public void reloadTexture(int index, boolean menu) {

        // Only index 0, the background, is handled; any other index does nothing.
        if (index == 0) {
            {
                // The first call loads the current background and leaves the texture region slot
                // untouched.
                if (textures[index] == null) {
                    textures[index] = new Texture(BaseScreen.getBackgroundPath(BaseScreen.getBackgroundIndex()));
                } else {
                    // slotFor maps the menu flag and the current index to the background to show
                    // next; a negative result returns with the old texture kept.
                    int newBgIndex = BaseScreen.slotFor(menu, BaseScreen.getBackgroundIndex());
                    if (newBgIndex < 0) {
                        return;
                    }
                    // The new texture is created before the old one is disposed, so the slot never
                    // holds a disposed texture.
                    Texture newBg = new Texture(BaseScreen.getBackgroundPath(newBgIndex));
                    Texture tmp = textures[index];
                    textures[index] = newBg;
                    tmp.dispose();
                    // The old region still wraps the disposed texture, and loadTextureRegion fills
                    // only null slots, so the slot must be cleared before it is rebuilt.
                    clearTextureRegion(0);
                    loadTextureRegion(0, 0);
                    // The new index is recorded only after the swap has completed.
                    Platform.getInstance().setBackgroundIndex(newBgIndex);
                }
            }
        }
    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(int index) {
        return regions[index];
    }

    @Override
    public void loadFont(int index) {
        // Example: index 0 reads data/fonts/base.png and data/fonts/base.fnt; a slot that is
        // already loaded is kept.
        if (fonts[index] == null) fonts[index] = new FontHolder("data/fonts/" + AssetPaths.FONT_NAMES[index] + ".png", "data/fonts/" + AssetPaths.FONT_NAMES[index] + ".fnt");
    }

    @Override
    public FontHolder getFont(int index) {
        return fonts[index];
    }

    @Override
    public void loadSound(int index, String name) {
        // name is used as the internal file path as given. A filled slot is kept, so a second call
        // with another path does not replace it.
        if (sounds[index] == null) {
            sounds[index] = Gdx.audio.newSound(Gdx.files.internal(name));
            SaveUtils.log("loadSound " + index + " name=" + name);
        }
    }

    @Override
    public Sound getSound(int index) {
        return sounds[index];
    }

    /**
     * the first five nine patches come from the buttons atlas, the rest from the ui atlas
     */
    @Override
    public void loadNinePatch(int index) {
        if (ninePatches[index] == null) {
            String name = AssetPaths.NINE_PATCH_NAMES[index];
            int atlasIndex;
            if (index >= 5) {
                atlasIndex = 2;
            } else {
                atlasIndex = 4;
            }
            // Needs atlas 2 or 4 loaded first; unloadAtlas clears these slots again along with
            // their atlas.
            ninePatches[index] = atlases[atlasIndex].createPatch(name);
        }
    }


    /**
     * Returns null until loadTextureRegion has run for the index, and again after
     * clearTextureRegion.
     */
    public TextureRegion getTextureRegion(int index) {
        return textureRegions[index];
    }


    @Override
    public void loadTextureRegion(int index, int textureIndex) {
        if (textureRegions[index] == null) {
            textureRegions[index] = new TextureRegion(textures[textureIndex]);
            // Flipped vertically to match the flipped atlas regions on a y-down camera.
            textureRegions[index].flip(false, true);
        }
    }

    @Override
    public Music getMusic(int index) {
        return musics[index];
    }

    @Override
    public void loadAtlas(int index) {
        // Example: index 4 reads data/buttons.txt, and TextureAtlas loads the texture pages it
        // lists.
        if (atlases[index] == null) {
            StringBuffer buffer = new StringBuffer("data/").append(AssetPaths.ATLAS_NAMES[index])
                    .append(".txt");
            atlases[index] = new TextureAtlas(buffer.toString());
        }
    }

    @Override
    public NinePatch getNinePatch(int index) {
        return ninePatches[index];
    }

    @Override
    public TextureAtlas getAtlas(int index) {
        return atlases[index];
    }

    @Override
    public ParticleEffect getParticleEffect(int atlasIndex) {
        // Example: atlas index 3 loads data/particle.p and takes its images from atlases[3]. The
        // single cached instance is returned to every caller, so callers share its state.
        if (particleEffects[atlasIndex] == null) {
            ParticleEffect effect = new ParticleEffect();
            effect.load(Gdx.files.internal("data/" + AssetPaths.ATLAS_NAMES[atlasIndex] + ".p"), atlases[atlasIndex]);
            // y-down camera, like the flipped regions
            effect.flipY();
            particleEffects[atlasIndex] = effect;
        }
        return particleEffects[atlasIndex];
    }

    @Override
    public void loadMusic(final int index, final String file, final boolean loop) {
        if (musics[index] == null) {
            try {
                musics[index] = Gdx.audio.newMusic(Gdx.files.internal(file));
                musics[index].setLooping(loop);
                // Half volume is set once here, when the music is loaded.
                musics[index].setVolume(0.5f);
            } catch (Exception e) {
                musics[index] = null;
            }

        }
    }

    public void loadRegion(int regionIndex, int atlasIndex) {
        // Atlas indices 0, 1, 2 and 4 to 7 use the table name for regionIndex; any other index
        // passes null.
        loadAtlasRegion(regionIndex, (atlasIndex == 0
                        || atlasIndex == 1
                        || atlasIndex == 4
                        || atlasIndex == 2
                        || atlasIndex == 5
                        || atlasIndex == 6
                        || atlasIndex == 7
                ) ? AssetPaths.REGION_NAMES[regionIndex] : null
                , atlasIndex);
    }

    /**
     * load texture region from texture atlas
     *
     * @param regionIndex index in regions array
     * @param regionName  region name from texture atlas
     * @param atlasIndex  texture atlas index
     */

    public void loadAtlasRegion(int regionIndex, String regionName, int atlasIndex) {
        // Needs the atlas loaded. A filled slot is not looked up or flipped again, which keeps a
        // region from being flipped twice.
        if (regions[regionIndex] == null) {
            regions[regionIndex] = atlases[atlasIndex].findRegion(regionName);
            if (regions[regionIndex] == null) {
                // The slot stays null after a failed lookup, so a later call retries it.
                SaveUtils.log("loadAtlasRegion Error for " + regionName);
                return;
            }
            // flip acts on the region object returned by the atlas. Slot 138 is left as stored,
            // while every other region is turned for the y-down camera.
            if (regionIndex != 138) {
                regions[regionIndex].flip(false, true);
            } else {
                regions[regionIndex].flip(false, false);
            }
        }
    }

    public void loadTexture(int index, String name) {
        // Loads only an empty slot; reloadTexture is the path that replaces slot 0 once it is
        // filled.
        if (textures[index] == null) textures[index] = new Texture(name);
    }

    public void clearTextureRegion(int index) {
        // Emptying the slot lets loadTextureRegion rebuild it, which it skips while the slot is
        // filled.
        textureRegions[index] = null;
    }
}
