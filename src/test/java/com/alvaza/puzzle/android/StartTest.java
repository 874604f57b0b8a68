/*
 * Launches the game, checks the loading label and the unfinished menu after one frame, then waits
 * for the menu and prints each label and each clickable widget with its centre.
 */
package com.alvaza.puzzle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import app.ui.Label;
import app.ui.Widget;

/** S1, and the README's start command: launches the game, runs frames until the menu is built, prints what shows. */
public class StartTest extends GameRun {
    @Test
    public void launchShowsLoadingLabelThenBuildsTheMenu() {
        frames(1);
        assertEquals(game.getStrings().getString(20), text((Widget) field(game, "label")));
        assertFalse("the menu loads over several frames", screen().isLoaded());
        showing("menu");
        System.out.println("screen: " + screen().getScreenName());
        // The predicate always returns false, so find visits every widget and matches none; the
        // walk is used only to print.
        find(w -> {
            if (w instanceof Label) {
                System.out.println("  label \"" + text(w) + "\"" + (w.getClickListener() != null ? " (button)" : ""));
            } else if (w.getClickListener() != null) {
                float[] c = centre(w);
                System.out.println("  " + w.getClass().getSimpleName() + " button at " + (int) c[0] + "," + (int) c[1]);
            }
            return false;
        });
        assertNotNull("the Start button", label(game.getStrings().getString(23)));
        assertNotNull("the settings button", icon(123));
    }
}
