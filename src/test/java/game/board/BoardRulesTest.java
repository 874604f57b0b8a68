/*
 * Checks the board rules without a running game: which special piece each match shape makes, how
 * crossing runs merge and sort, how collect goals count cleared tiles, how score thresholds give
 * stars and wins, and how a board falls and refills after cells clear. Shapes come from the group
 * helper's coordinate pairs, and tiles from tile(type, variant).
 */
package game.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules under the board: which piece a match group makes, how goals count, how stars are given. */
public class BoardRulesTest {
    /**
     * Reads xy as x, y pairs, so it needs an even length.
     */
    private static CoordSet group(int... xy) {
        CoordSet g = new CoordSet();
        for (int i = 0; i < xy.length; i += 2) g.add(new Coord(xy[i], xy[i + 1]));
        return g;
    }

    @Test
    public void matchGroupsTellTheirPieceAndBentRunsMerge() {
        assertEquals("three in a row: no piece", 0, group(0, 0, 1, 0, 2, 0).kind());
        assertEquals("four in a row: column strike", 1, group(0, 0, 1, 0, 2, 0, 3, 0).kind());
        assertEquals("four in a column: row strike", 2, group(0, 0, 0, 1, 0, 2, 0, 3).kind());
        assertEquals("five in a line: colour bomb", 5, group(0, 0, 1, 0, 2, 0, 3, 0, 4, 0).kind());
        CoordSet l = group(0, 0, 1, 0, 2, 0, 0, 1, 0, 2);
        assertEquals("L", 6, l.kind());
        // The L's anchor is its corner (0,0), where the row and column meet.
        assertTrue(l.anchor().x == 0 && l.anchor().y == 0);
        CoordSet t = group(0, 0, 1, 0, 2, 0, 1, 1, 1, 2);
        assertEquals("T", 6, t.kind());
        // The T's anchor is the middle of its bar, x = 1, where the stem joins.
        assertEquals(1, t.anchor().x);
        assertEquals("a bent group with five in line is still a colour bomb", 5, group(0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 2, 1, 2, 2).kind());
        // A straight run has no corner and so no anchor.
        assertNull(group(0, 0, 1, 0, 2, 0, 3, 0).anchor());

        MatchList found = new MatchList();
        found.add(group(5, 5, 6, 5, 7, 5));
        found.add(group(0, 0, 1, 0, 2, 0));
        found.add(group(2, 0, 2, 1, 2, 2));
        found.add(group(4, 4, 4, 5));
        // sort merges the two runs sharing (2,0) into 3 + 3 - 1 = 5 cells and orders the groups by
        // size, 2, 3 then 5; the two-cell group is kept.
        found.sort();
        assertEquals("the runs crossing at (2,0) became one L", 3, found.size);
        assertArrayEquals(new int[] {2, 3, 5}, new int[] {found.get(0).size, found.get(1).size, found.get(2).size});
        assertEquals(6, found.get(2).kind());
    }

    /**
     * initAs takes the variant first, so tile(1, 2) is type 1 with variant 2.
     */
    private static Match tile(int type, int variant) {
        Match m = new Match();
        m.initAs(variant, type);
        return m;
    }

    @Test
    public void goalsCountClearedTilesByColourAndPiece() {
        CollectGoals goals = new CollectGoals();
        goals.setTarget(2, 0); // colour0: type 1
        goals.setTarget(1, 9); // bonus2: a line strike fired
        goals.onMatch(null, tile(1, 0), false);
        goals.onMatch(null, tile(2, 0), false);
        goals.onMatch(null, tile(1, 5), false); // a colour bomb is no colour-0 tile
        // Of the three tiles only tile(1, 0) counted; the type-2 tile and the variant-5 tile did
        // not.
        assertEquals(1, goals.getRemaining(0));
        assertFalse(goals.isAllGoalsMet());
        goals.onMatch(null, tile(1, 2), false); // a row strike of colour 0 counts for both
        assertTrue(goals.isGoalMet(0));
        assertTrue(goals.isGoalMet(9));
        assertTrue(goals.isAllGoalsMet());
        assertEquals(0, goals.getRemaining(0));
        goals.onMatch(null, tile(1, 0), false);
        // Once the target is passed the count reads -1.
        assertEquals("past its target a goal shows no count", -1, goals.getRemaining(0));
    }

    @Test
    public void starsFollowTheThresholdsInOrderAndAScoreLevelIsWonAtTheFirst() {
        CollectGoals goals = new CollectGoals();
        goals.setTarget(3, 2);
        GameTarget target = new GameTarget();
        target.start(25, new int[] {600, 1200, 1800}, goals, 1);
        // 599 is one short of the first threshold, 600.
        target.getStats().setScore(599);
        assertEquals(0, target.getStarCount());
        assertFalse(target.isWon());
        target.getStats().setScore(1200);
        // Reaching 1200 exactly earns the second star, so thresholds are inclusive.
        assertEquals(2, target.getStarCount());
        assertTrue(target.isWon());
        target.getStats().setScore(5000);
        assertEquals(3, target.getStarCount());

        target.start(25, new int[] {600, 1200, 1800}, goals, 5); // score and collect goals
        target.getStats().setScore(700);
        // 700 passes 600, but goal 2 still needs three type-3 tiles, and these goals had no
        // matches in the first part.
        assertFalse("the goals are not met yet", target.isWon());
        for (int i = 0; i < 3; i++) target.getGoals().onMatch(null, tile(3, 0), false);
        assertTrue(target.isWon());
        // 700 lies between 600 and 1200, so one star.
        assertEquals(1, target.getStarCount());
    }

    @Test
    public void clearedCellsAreFilledFromAboveAndTheTopRefills() {
        GameBoard board = new GameBoard();
        board.startNewLevel(); // the default level: 9 by 9, 6 colours
        board.loadLevel(5, false);
        int[][] before = new int[9][9];
        for (int c = 0; c < 9; c++) for (int r = 0; r < 9; r++) before[c][r] = board.getTile(c, r).getType();
        // Row 0 is the top: clearing rows 6 to 8 makes rows 0 to 5 drop three, and rows 0 to 2
        // refill.
        for (int r = 6; r < 9; r++) board.getTile(4, r).resetState(null); // three cleared at the foot of column 4
        board.getTile(7, 2).resetState(null);
        // Calls cascadeTiles until it returns false, however many steps the board needs to settle.
        while (board.cascadeTiles(true, false)) { }
        for (int r = 0; r < 6; r++) assertEquals("column 4 fell three", before[4][r], board.getTile(4, r + 3).getType());
        for (int r = 0; r < 2; r++) assertEquals("column 7 fell one above its hole", before[7][r], board.getTile(7, r + 1).getType());
        for (int r = 3; r < 9; r++) assertEquals("below the hole nothing moves", before[7][r], board.getTile(7, r).getType());
        for (int c = 0; c < 9; c++) for (int r = 0; r < 9; r++) {
            int type = board.getTile(c, r).getType();
            // Six colours give types 1 to 6, for fallen and refilled cells alike.
            assertTrue("refilled", type >= 1 && type <= 6);
            if (c != 4 && c != 7) assertEquals(before[c][r], type);
        }
    }
}
