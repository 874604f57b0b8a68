package com.alvaza.puzzle.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        return board().getTarget().getStats().getScore();
    }

    private String movesShown() {
        return text((Widget) field(screen(), "movesLabel"));
    }

    @Test
    public void levelLoadsItsFileWithAFullBoardAndTheHud() {
        openLevel(11);
        assertNotNull("the goals dialog names the level", find(w -> w instanceof app.ui.Label && text(w).startsWith("Level 11")));
        settle();
        assertEquals(9, board().getWidth());
        for (int[] column : types()) for (int type : column) assertTrue("a tile of one of 6 colours", type >= 1 && type <= 6);
        assertFalse("the fill leaves no ready match", readyMatch());
        assertEquals("25", movesShown());
        assertArrayEquals(new int[] {75, 125, 200}, board().getTarget().getThresholds());
        assertEquals("no star lit at 0 points", 0, (int) field(field(screen(), "scoreGauge"), "progress"));
        int goals = 0;
        for (Object view : (Object[]) field(screen(), "goalViews")) {
            if (view != null) goals++;
        }
        assertEquals("colour 0, colour 2 and the bonus goal", 3, goals);
    }

    @Test
    public void levelWithoutAFileIsTheCodesDefault() {
        playLevel(14);
        assertEquals("100", movesShown());
        assertArrayEquals(new int[] {100, 200, 300}, board().getTarget().getThresholds());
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

    /** Where a piece of this variant (5 colour bomb, 6 L/T piece, 1 and 2 line strikes) stands, or null. */
    private int[] piece(int variant) {
        GameBoard b = board();
        for (int c = 0; c < b.getWidth(); c++) {
            for (int r = 0; r < b.getDepth(); r++) if (b.getTile(c, r).getVariant() == variant) return new int[] {c, r};
        }
        return null;
    }

    @Test
    public void fiveInALineMakesAColourBombThatClearsTheColourItIsSwappedWith() {
        playLevel(4); // seeded tutorial: row 7 reads 3 5 5 2 5 5, (3,6) holds a 5
        swap(3, 6, 3, 7);
        settle();
        assertArrayEquals("the bomb stands where the line was made", new int[] {3, 7}, piece(5));
        int made = score();
        swap(3, 7, 4, 7); // with a 5 beside it
        settle();
        assertNull(piece(5));
        assertTrue("every 5 on the board cleared: " + score(), score() - made > 5 * made);
    }

    @Test
    public void pairedPiecesStrikeTogether() {
        playLevel(15); // seeded: row and column strikes side by side at (3,4) (4,4), colour bomb over an L piece at (6,6) (6,7)
        int[][] before = types();
        swap(3, 4, 4, 4);
        settle();
        int[][] after = types();
        for (int c = 0; c < 9; c++) {
            int[] below = java.util.Arrays.copyOfRange(before[c], 5, 9), now = java.util.Arrays.copyOfRange(after[c], 5, 9);
            if (c == 4) assertFalse("the column strike clears below the pair too", java.util.Arrays.equals(below, now));
            else assertArrayEquals("the row strike leaves the cells below row 4", below, now);
            assertFalse("row 4 cleared, so each column fell", java.util.Arrays.equals(before[c], after[c]));
        }
        assertNull(piece(1));
        assertNull(piece(2));
        int lines = score();
        swap(6, 6, 6, 7);
        settle();
        assertNull(piece(5));
        assertNull(piece(6));
        int[][] last = types();
        for (int c = 0; c < 9; c += 2) assertFalse("bomb over L piece strikes every other column from 6", java.util.Arrays.equals(after[c], last[c]));
        assertArrayEquals("column 7 is left", after[7], last[7]);
        assertTrue(score() > 2 * lines);
    }

    /** The level's cell flags (blockers and spiders), column by column, less the "cell in play" bit. */
    private int[][] cellFlags() {
        int[][] f = (int[][]) field(field(board(), "state"), "board"), copy = new int[9][9];
        for (int c = 0; c < 9; c++) for (int r = 0; r < 9; r++) copy[c][r] = f[c][r] & ~1;
        return copy;
    }

    private java.util.Set<String> cellsWith(int flag) {
        java.util.Set<String> cells = new java.util.TreeSet<>();
        int[][] f = cellFlags();
        for (int c = 0; c < 9; c++) for (int r = 0; r < 9; r++) if ((f[c][r] & flag) != 0) cells.add(c + "," + r);
        return cells;
    }

    @Test
    public void aMatchOverWebsClearsThemAndSpidersMoveEachTurn() {
        playLevel(8); // seeded: webs (8) on (3,4) (4,4) (5,4), spiders (0x2000) on (2,2) (6,6); row 4 reads 2 2 4 1 1
        assertEquals(java.util.Set.of("3,4", "4,4", "5,4"), cellsWith(8));
        assertEquals(java.util.Set.of("2,2", "6,6"), cellsWith(0x2000));
        swap(2, 4, 2, 5); // a 1 into (2,4): 1 1 1 over the first two webs
        settle();
        assertEquals("the matched webs are gone; each spider moved on and left a web behind",
                java.util.Set.of("2,2", "5,4", "6,6"), cellsWith(8));
        assertEquals("moved as the seed draws", java.util.Set.of("2,1", "6,5"), cellsWith(0x2000));
    }

    @Test
    public void woodLosesALayerToEachMatchOverIt() {
        playLevel(6); // seeded: wood (2) over rows 5-6, double wood (4) under (3..5,7..8); row 5 reads 5 3 2 5 1 1 2, (6,4) is 1
        swap(6, 4, 6, 5); // 1 1 1 over the wood
        settle();
        java.util.Set<String> wood = cellsWith(2);
        assertFalse("one-layer wood under the match is gone", wood.contains("4,5") || wood.contains("5,5") || wood.contains("6,5"));
        assertTrue(wood.containsAll(java.util.Set.of("3,5", "4,6")));
        swap(6, 7, 6, 8); // 2 2 2 along row 7
        settle();
        assertEquals("the double wood under it lost one layer", java.util.Set.of("3,7", "3,8", "4,8", "5,8"), cellsWith(4));
        assertTrue(cellsWith(2).containsAll(java.util.Set.of("4,7", "5,7")));
    }

    @Test
    public void stoneBreaksUnderMatchesBesideIt() {
        playLevel(7); // seeded: stone (16) at (2,3) (6,3), double stone (0x100000) at (4,4); the tutorial opens with (0,1)-(0,2)
        swap(0, 1, 0, 2);
        settle();
        swap(1, 2, 1, 3); // a line beside (2,3)
        settle();
        assertEquals(java.util.Set.of("6,3"), cellsWith(16));
        swap(2, 3, 3, 3); // lines beside (4,4), and in the cascade beside (6,3)
        settle();
        assertEquals("the double stone cracked", java.util.Set.of("4,4"), cellsWith(16));
        assertTrue(cellsWith(0x100000).isEmpty());
    }

    @Test
    public void iceMeltsUnderAMatchAndUncoveredLadybugsAreFound() {
        playLevel(9); // seeded as level 6, with ice (0x200000) over rows 4-5; its ladybugs are placed at random
        assertEquals("3 ladybugs to find", java.util.List.of(3), goalsShown());
        swap(6, 4, 6, 5); // 1 1 1 over (4,5) (5,5) (6,5)
        settle();
        java.util.Set<String> ice = cellsWith(0x200000), thick = cellsWith(0x400000);
        assertFalse("the ice under the match melted", ice.contains("4,5") || ice.contains("5,5") || ice.contains("6,5"));
        int hidden = 0;
        for (Object piece : (Object[]) field(field(board(), "state"), "pieces")) {
            if (piece == null) continue;
            hidden++;
            boolean covered = false;
            for (int c = (int) field(piece, "x"); c < (int) field(piece, "x") + (int) field(piece, "width"); c++)
                for (int r = (int) field(piece, "y"); r < (int) field(piece, "y") + (int) field(piece, "height"); r++) covered |= ice.contains(c + "," + r) || thick.contains(c + "," + r);
            assertTrue("a ladybug still counted lies under ice", covered);
        }
        assertEquals("those left uncovered were found", java.util.List.of(hidden), goalsShown());
    }

    @Test
    public void aTileOverItsBasketFillsTheBasketGoal() {
        java.util.Random drawn = com.badlogic.gdx.math.MathUtils.random;
        com.badlogic.gdx.math.MathUtils.random = new java.util.Random() {
            @Override
            public int nextInt(int bound) {
                return 0; // which top cell drops the object is drawn here: fixed, so the seeded fill is too
            }
        };
        try {
            playLevel(10); // seeded: baskets for 1, 2, 3 and the object under row 7 at columns 1, 3, 5, 7; (2,7) holds a 2
            assertEquals("the object, then three of 1, 2 and 3 into baskets", java.util.List.of(2, 3, 3, 3), goalsShown());
            swap(2, 7, 3, 7); // the 2 over the basket for 2s, while the tile it passes makes a line
            settle();
            assertEquals("one 2 in its basket", java.util.List.of(2, 3, 2, 3), goalsShown());
        } finally {
            com.badlogic.gdx.math.MathUtils.random = drawn;
        }
    }

    @Test
    public void threeBonusBoostersMakeABombThatIsCollected() {
        playLevel(12); // seeded: boosters (9) at (2,4) (6,4); the refills bring two more down column 3
        Object bonus = ((Object[]) field(screen(), "goalViews"))[12];
        swap(0, 3, 0, 4);
        settle();
        swap(3, 3, 3, 4);
        settle();
        assertFalse("one bomb to collect", (boolean) field(field(bonus, "countWidget"), "disabled"));
        swap(3, 2, 4, 2); // 9 9 9 down column 3: promoted to a 10, which fires at once
        fastUntil("the bonus goal ticked", () -> (boolean) field(field(bonus, "countWidget"), "disabled"));
    }

    private java.util.List<Object> goalsShown() {
        java.util.List<Object> values = new java.util.ArrayList<>();
        for (Object view : (Object[]) field(screen(), "goalViews")) if (view != null) values.add(field(field(view, "countWidget"), "value"));
        return values;
    }

    @Test
    public void clearedTilesCountTowardsTheirColourGoal() {
        playLevel(11); // seeded: column 2 starts 1 4 1, with a 1 at (1,1)
        Object colour0 = ((Object[]) field(screen(), "goalViews"))[0];
        assertEquals("20 tiles of colour 0 to collect", 20, field(field(colour0, "countWidget"), "value"));
        swap(1, 1, 2, 1); // 1 1 1 down column 2
        settle();
        assertEquals("three collected", 17, field(field(colour0, "countWidget"), "value"));
        assertEquals("3 points are no star of 75", 0, field(field(screen(), "scoreGauge"), "progress"));
    }

    /** The score popups on the board now, by their text. */
    private java.util.List<String> popups() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        scene.LayerSet layers = (scene.LayerSet) field(screen(), "effectLayer");
        for (Object label : (com.badlogic.gdx.utils.Array<?>) field(layers.getTextLayer(), "effects")) texts.add(field(field(label, "label"), "text").toString());
        return texts;
    }

    /** How many clear effects (bursts, beams, fades) play on the board now. */
    private int effectsPlaying() {
        return ((com.badlogic.gdx.utils.Array<?>) field(((scene.LayerSet) field(screen(), "effectLayer")).getBoardEffects(), "effects")).size;
    }

    @Test
    public void clearsShowTheirScoreAndEffectOnTheBoard() {
        playLevel(12); // seeded: (0,4) 5 and (1,4) 2 swapped make 2 2 2 down column 0 and 5 5 5 down column 1
        swap(0, 4, 1, 4);
        int[] most = {0};
        fastUntil("the board waits again", () -> {
            most[0] = Math.max(most[0], effectsPlaying());
            return (int) field(screen(), "state") == 2;
        });
        assertEquals("a popup of 3 points over each group", java.util.List.of("3", "3"), popups());
        assertEquals(6, score());
        assertEquals("a burst for each of the 6 cleared tiles", 6, most[0]);
        assertEquals(0, effectsPlaying());
        fastUntil("the popups float away", () -> popups().isEmpty());
    }
}
