package com.alvaza.puzzle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.game.TextBundle;
import app.ui.Widget;

public class LifecycleTest extends GameRun {
    /** The text bundle is one per process: each launch here starts as a fresh process would, and none is left behind. */
    @Before
    @Override
    public void launch() {
        forgetTexts();
        super.launch();
    }

    @After
    public void forgetTexts() {
        try {
            Field bundle = TextBundle.class.getDeclaredField("instance");
            bundle.setAccessible(true);
            bundle.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** S5: texts come from the file of the device language (here German). */
    @Test
    @Config(qualifiers = "de-w360dp-h640dp-xhdpi")
    public void textsFollowTheDeviceLanguage() throws Exception {
        frames(1);
        assertEquals("Laden...", text((Widget) field(game, "label")));
        showing("menu");
        assertNotNull(label("Spielen"));
    }

    private boolean keptOn() {
        return (launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** S3: a touch keeps the screen on; two minutes without one let it sleep. */
    @Test
    public void screenStaysAwakeWhileTouched() throws Exception {
        showing("menu");
        assertTrue(keptOn());
        Field last = game.getClass().getDeclaredField("lastTouchTime");
        last.setAccessible(true);
        last.setLong(game, System.currentTimeMillis() - 121000);
        frames(1);
        assertFalse("asleep after two idle minutes", keptOn());
        tap(500, 500);
        assertTrue(keptOn());
    }

    /** S4: back closes an open dialog first; back on the bare menu quits; destroying releases billing and the banner. */
    @Test
    public void backOnTheMenuQuitsAndTeardownReleases() throws Exception {
        playLevel(13);
        android.view.View banner = (android.view.View) field(launcher.getAdManager(), "banner");
        assertNotNull("banner in game", banner);
        back();
        showing("map");
        back();
        showing("menu");
        tap(icon(123));
        elapse(1);
        back();
        until("dialog closed", () -> screen().getOverlayScreen() == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(launcher.isFinishing());
        back();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        Object billing = field(launcher.getAdManager().getBilling(), "billingDataSource");
        AndroidLauncher quit = launcher;
        close();
        assertNull("banner released", field(quit.getAdManager(), "banner"));
        assertNull(banner.getParent());
        assertFalse("billing released", (Boolean) billing.getClass().getMethod("isReady").invoke(billing));
    }
}
