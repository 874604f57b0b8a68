package com.alvaza.puzzle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.ui.Widget;

public class StartTest extends GameRun {
    @Test
    public void launchShowsLoadingLabelThenBuildsTheMenu() {
        frames(1);
        assertEquals(game.getStrings().getString(20), text((Widget) field(game, "label")));
        assertFalse("the menu loads over several frames", screen().isBusy());
        showing("menu");
        assertNotNull(label(game.getStrings().getString(23)));
        assertNotNull("settings button", icon(123));
    }
}
