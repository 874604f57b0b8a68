/*
 * Drives the main menu through the GameRun helpers and checks what it shows, what it plays, what
 * it saves and which activities it starts. Taps aim at widgets found by the asset region their
 * icon draws or by their label text. Settings that must survive are checked by calling close() and
 * then launch() within one test, so the second activity sees only what the first one saved. The
 * private helpers read the music state, the menu background's file name and the open dialog's
 * text, and make the network look down through Robolectric's connectivity shadow.
 */
package com.alvaza.puzzle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

import org.junit.Test;

import app.data.Platform;
import app.ui.Widget;

public class MainMenuTest extends GameRun {
    private boolean menuMusicPlays() {
        return game.getAssets().getMusic(1).isPlaying();
    }

    /**
     * Follows texture region 0 back to the file it was loaded from, so the two menu backgrounds
     * can be told apart by file name; the cast holds only for a texture loaded from a file.
     */
    private String background() {
        Texture t = ((app.assets.GameAssets) game.getAssets()).getTextureRegion(0).getTexture();
        return ((FileTextureData) t.getTextureData()).getFileHandle().name();
    }

    private void offline() {
        // With no active network info, the rate button must show its dialog instead of starting an
        // activity.
        ConnectivityManager cm = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private String dialogText() {
        // Only labels under the current overlay screen match; with no overlay the test is false
        // for every widget, so null comes back.
        Widget w = find(x -> x instanceof app.ui.Label && screen().getOverlayScreen() != null
                && screen().getOverlayScreen().findParentOf(x) != null);
        return w == null ? null : text(w);
    }

    private void closed() {
        until("dialog closed", () -> screen().getOverlayScreen() == null);
    }

    private void openSettings() {
        tap(icon(123));
        // Waits until the dialog's label is found, then lets a second of game time pass before
        // taps aim inside it.
        until("settings dialog", () -> label("Privacy policy") != null);
        elapse(1);
    }

    /** M1: the Play label opens the map. */
    @Test
    public void playOpensTheMap() {
        showing("menu");
        tap(label(string(23)));
        showing("map");
    }

    /** M2, M3: sound and music toggles switch their icons and the music, and are kept after a restart. */
    @Test
    public void soundAndMusicTogglesAreRemembered() throws Exception {
        showing("menu");
        assertTrue(menuMusicPlays());
        tap(icon(125));
        assertNotNull("sound off icon", icon(126));
        assertFalse(Platform.getInstance().isSoundOn());
        tap(icon(127));
        assertNotNull("music off icon", icon(128));
        assertFalse(menuMusicPlays());

        // Ends this activity and starts a fresh one, so the checks below see only the toggles that
        // were saved.
        close();
        launch();
        showing("menu");
        assertNotNull(icon(126));
        assertNotNull(icon(128));
        assertFalse(menuMusicPlays());
        // Toggling back on checks that the restored off state still works, not just that its icon
        // shows.
        tap(icon(128));
        assertTrue(menuMusicPlays());
        tap(icon(126));
        assertTrue(Platform.getInstance().isSoundOn());
    }

    /** M4: the avatar toggle switches the menu background pair and the avatar icon; kept after a restart. */
    @Test
    public void avatarToggleSwitchesBackgroundAndIsRemembered() throws Exception {
        showing("menu");
        assertEquals("bg_menu0.jpg", background());
        tap(icon(136));
        assertNotNull("avatar off icon", icon(137));
        assertEquals("bg_menu1.jpg", background());
        assertFalse(Platform.getInstance().isRaccoonEnabled());
        close();
        launch();
        showing("menu");
        assertNotNull(icon(137));
        assertEquals("bg_menu1.jpg", background());
    }

    /** M5: the rate button (from the second start) opens the store page online and the no-connection dialog offline. */
    @Test
    public void rateButtonOpensStoreOrSaysOffline() throws Exception {
        showing("menu");
        // The restart below counts as the second start, which is when the button first appears.
        assertNull("not on the first start", icon(134));
        close();
        launch();
        showing("menu");
        tap(icon(134));
        // getNextStartedActivity takes the intent it returns off the queue, so the null check
        // after the offline tap sees only what that tap started.
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals("market://details?id=com.alvaza.puzzle.android", store.getDataString());
        offline();
        tap(icon(134));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(string(61), dialogText());
        // Wrapped text set again replaces the label's glyphs instead of drawing over them.
        Widget message = label(string(61));
        ((app.ui.Label) message).setWrappedText(string(60), 600, false);
        // One layout means the second text replaced the first; a second layout would mean the old
        // glyphs are still drawn.
        assertEquals(1, ((BitmapFontCache) field(message, "fontCache")).getLayouts().size);
        back();
        closed();
    }

    /** M6: the settings dialog's privacy entries, and closing it with its X (back: LifecycleTest; remove ads, restore: PlatformTest). */
    @Test
    public void settingsDialogEntries() {
        showing("menu");
        openSettings();
        assertNotNull(label(string(60)));
        assertNotNull(label(string(33)));
        // After each entry the dialog must be gone before the started activity is checked.
        tap(icon(119));
        closed();

        openSettings();
        tap(label("Privacy policy"));
        closed();
        assertEquals("https://privacy.example/policy", shadowOf(launcher).getNextStartedActivity().getDataString());

        openSettings();
        tap(label("Privacy options"));
        closed();
        assertNull("no privacy form is required here", shadowOf(launcher).getNextStartedActivity());
    }
}
