package com.alvaza.puzzle.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** GameAssets, driven by the screens' own loading steps (menu, map, game), fills every region slot and nine-patch. */
public class AssetsTest extends GameRun {
    private void assertRegions(int start, int end) {
        for (int i = start; i < end; i++) assertNotNull("region slot " + i, game.getAssets().getRegion(i));
    }

    @Test
    public void screensFillEveryRegionAndNinePatch() {
        showing("menu");
        for (int i = 0; i < 12; i++) assertNotNull("nine-patch " + i, game.getAssets().getNinePatch(i));
        assertRegions(78, 114);
        assertRegions(118, 142);
        openMap();
        assertRegions(0, 118);
        tap(level(1));
        showing("game");
        assertRegions(0, 118);
        assertRegions(119, 220);
        // The game screen frees the logo atlas and builds its particles on atlas 3.
        assertNull(game.getAssets().getRegion(118));
        assertNotNull(game.getAssets().getParticleEffect(3));
        // Nine-patches are rebuilt on their atlas when it is unloaded and loaded again.
        game.getAssets().unloadAtlas(4);
        game.getAssets().loadAtlas(4);
        game.getAssets().loadRegions(119, 142, 4);
        game.getAssets().loadNinePatches(0, 12);
        assertSame(game.getAssets().getAtlas(4).getTextures().first(), game.getAssets().getNinePatch(0).getTexture());
    }
}
