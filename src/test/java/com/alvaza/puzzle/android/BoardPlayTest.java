package com.alvaza.puzzle.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.ui.Widget;
import game.board.GameBoard;

/** The game screen's board jobs played by touch: level load, swaps, special pieces, blockers, goals and effects. */
public class BoardPlayTest extends GameRun {
    /** The tile types, column by column. */
    private int[][] types() {
        GameBoard b = board();
        int[][] t = new int[b.getWidth()][b.getDepth()];
        for (int c = 0; c < t.length; c++) {
            for (int r = 0; r < t[c].length; r++) t[c][r] = b.getTile(c, r) == null ? -1 : b.getTile(c, r).getType();
        }
        return t;
    }

    /** True when three plain tiles of one colour stand in a line anywhere. */
    private boolean readyMatch() {
        int[][] t = types();
        for (int c = 0; c < t.length; c++) {
            for (int r = 0; r < t[c].length; r++) {
                int k = t[c][r];
                if (k < 1 || k > 6) continue;
                if (c + 2 < t.length && t[c + 1][r] == k && t[c + 2][r] == k) return true;
                if (r + 2 < t[c].length && t[c][r + 1] == k && t[c][r + 2] == k) return true;
            }
        }
        return false;
    }

    private int score() {
        return board().getAnimator().getStats().getScore();
    }

    private String movesShown() {
        return text((Widget) field(screen(), "levelLabel"));
    }

    @Test
    public void levelLoadsItsFileOrTheDefaultWithAFullBoardAndTheHud() {
        openLevel(11);
        assertNotNull("the goals dialog names the level", find(w -> w instanceof app.ui.Label && text(w).startsWith("Level 11")));
        settle();
        assertEquals(9, board().getWidth());
        for (int[] column : types()) for (int type : column) assertTrue("a tile of one of 6 colours", type >= 1 && type <= 6);
        assertFalse("the fill leaves no ready match", readyMatch());
        assertEquals("25", movesShown());
        assertArrayEquals(new int[] {600, 1200, 1800}, board().getAnimator().getThresholds());
        assertEquals("no star lit at 0 points", 0, (int) field(field(screen(), "stateTimerGauge"), "progress"));
        int goals = 0;
        for (Object view : (Object[]) field(screen(), "boosterLabelsArr")) {
            if (view != null) goals++;
        }
        assertEquals("colour 0, colour 2 and the bonus goal", 3, goals);
    }

    @Test
    public void levelWithoutAFileIsTheCodesDefault() {
        playLevel(14);
        assertEquals("100", movesShown());
        assertArrayEquals(new int[] {100, 200, 300}, board().getAnimator().getThresholds());
        assertFalse(readyMatch());
    }

    @Test
    public void matchingSwapClearsScoresAndRefillsWhileOtherSwapsGoBack() {
        playLevel(12); // seeded board: row 5 reads 3 2 1 3 4 1 1 5 2, (4,4) is 1
        int[][] before = types();
        swap(0, 0, 1, 0); // 5 and 2 make no line
        settle();
        assertArrayEquals("swapped back", before, types());
        assertEquals("25", movesShown());

        swap(4, 5, 4, 4); // 1 down into 1 1 1
        settle();
        assertEquals("24", movesShown());
        assertTrue("the match scores", score() > 0);
        int[][] after = types();
        for (int c = 0; c < 9; c++) {
            if (c >= 4 && c <= 6) assertFalse("the matched columns fall and refill", java.util.Arrays.equals(before[c], after[c]));
            else assertArrayEquals("the other columns stay", before[c], after[c]);
            for (int type : after[c]) assertTrue("refilled", type >= 1);
        }
        assertFalse("cascades ran out", readyMatch());
    }
}
