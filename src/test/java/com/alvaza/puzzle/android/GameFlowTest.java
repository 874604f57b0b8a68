package com.alvaza.puzzle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;
import org.robolectric.Shadows;

import app.data.Economy;
import app.data.GameData;
import app.data.Platform;
import app.ui.GroupWidget;
import app.ui.IconWidget;
import app.ui.Label;
import game.board.CampaignProgress;
import game.board.GameTarget;
import game.board.MoveBase;
import game.board.TutorialController;

/** The game screen's round: win, lose, no moves, boosters, pause menu, tutorial, hint, and a level kept over a pause. */
public class GameFlowTest extends GameRun {
    private int state() {
        return (Integer) field(screen(), "state");
    }

    private GameTarget target() {
        return board().getTarget();
    }

    /** Waits for the button with this text, and for its dialog to stop sliding, then taps it. */
    private void press(String text) {
        fastUntil(text, () -> label(text) != null && still(label(text)));
        tap(label(text));
    }

    private boolean still(app.ui.Widget w) {
        GroupWidget dialog = ((GroupWidget) field(screen(), "overlay")).findParentOf(w);
        return dialog == null || dialog.getX() == 0 && dialog.getY() == 0;
    }

    /** Closes the message over the board with its X. */
    private void closeMessage() {
        tap(find(w -> w instanceof IconWidget && w.getClickListener() != null));
        fastUntil("message closed", () -> !dialogUp());
    }

    /** Opens a level, taps its goals away and waits out the drop-in (a tutorial message may be up). */
    private void enterLevel(int number) {
        openLevel(number);
        tap(game.getWorldWidth() / 2, game.getWorldHeight() / 2);
        fastUntil("drop-in", () -> state() == 2);
        elapse(1);
    }

    /** Drags one swap and waits for the turn to end (or a dialog). */
    private void move(int col0, int row0, int col1, int row1) {
        swap(col0, row0, col1, row1);
        fastUntil("the swap", () -> state() != 2 && state() != 3 || dialogUp());
        fastUntil("the turn to end", () -> state() == 2 || state() == 8 || state() == 13 || dialogUp());
    }

    /** Swaps the first possible move each turn until a dialog comes up. */
    private void playOut() {
        while (!dialogUp()) {
            MoveBase m = (MoveBase) board().collectSwappable().get(0);
            move(m.origin.x, m.origin.y, m.target.x, m.target.y);
        }
    }

    private String tiles() {
        StringBuilder s = new StringBuilder();
        for (int row = 0; row < board().getDepth(); row++) {
            for (int col = 0; col < board().getWidth(); col++) s.append(board().getTile(col, row).getType());
            s.append('/');
        }
        return s.toString();
    }

    /** Level 8 (seeded) is won in these six swaps with 19 moves left. */
    private static final int[][] WIN_ON_8 = {{1, 4, 2, 4}, {1, 3, 2, 3}, {2, 1, 3, 1}, {4, 5, 5, 5}, {4, 2, 4, 3}, {5, 6, 5, 7}};

    private void winLevel8() {
        for (int[] m : WIN_ON_8) {
            if (dialogUp()) closeMessage();
            move(m[0], m[1], m[2], m[3]);
        }
    }

    /** G6: goals met with moves left, each left move turns into score, then the win dialog pays coins; Retry replays, Next goes to the map. */
    @Test
    public void winTurnsLeftMovesIntoScoreAndPaysCoins() {
        enterLevel(8);
        int coins = Economy.getInstance().getCoins();
        winLevel8();
        assertEquals("the leftover-move bonus runs", 13, state());
        int left = target().getRemaining(), score = target().getStats().getScore();
        assertTrue(left > 0);
        fastUntil("moves spent", () -> target().getRemaining() == 0);
        assertTrue("each left move adds 100", target().getStats().getScore() >= score + 100 * left);
        fastUntil("win dialog", () -> label(string(28)) != null);
        assertEquals(3, target().getStarCount());
        assertNotNull(label(game.getStrings().formatString(100, "5")));
        assertEquals(coins + 5, Economy.getInstance().getCoins());
        press(string(27));
        fastUntil("a new round", () -> state() == 2 && !dialogUp());
        assertEquals(25, target().getRemaining());
        assertEquals(0, target().getStats().getScore());
        winLevel8();
        press(string(28));
        showing("map");
        assertEquals(3, GameData.getInstance().getLevelStats("t008").getStars());
    }

    /** G7: out of moves, the booster offer is declined; the lose dialog retries, and after a second failure offers skip. */
    @Test
    public void outOfMovesLosesThenRetryAndSkip() {
        playLevel(13);
        int coins = Economy.getInstance().getCoins();
        playOut();
        assertNotNull(label(string(45)));
        press(string(31));
        fastUntil("lose dialog", () -> label(string(49)) != null);
        assertEquals(coins + 1, Economy.getInstance().getCoins());
        assertNotNull(label(game.getStrings().formatString(102, "1")));
        assertNull("no skip on a first failure", label(string(98)));
        press(string(27));
        fastUntil("a new round", () -> state() == 2 && !dialogUp());
        assertEquals(5, target().getRemaining());
        playOut();
        press(string(31));
        press(string(98));
        showing("map");
        assertEquals(2, GameData.getInstance().getLevelStats("t013").getFailedCount());
        assertTrue("skipping unlocks the next level", CampaignProgress.unlocked[0][13]);
    }

    /** G8: a swap that leaves no move shows the no-more-moves banner, then the board is shuffled into one with moves. */
    @Test
    public void noMovesLeftShowsTheBannerAndReshuffles() {
        enterLevel(7); // seeded: after these three swaps no swap is left
        closeMessage();
        move(0, 1, 0, 2);
        closeMessage();
        move(3, 1, 3, 2);
        assertFalse(board().collectSwappable().size == 0);
        move(0, 5, 1, 5);
        assertEquals(8, state());
        assertEquals(0, board().collectSwappable().size);
        fastUntil("banner", () -> label(string(40)) != null);
        int moves = target().getRemaining();
        fastUntil("reshuffled", () -> state() == 2 && !dialogUp());
        assertTrue(board().collectSwappable().size > 0);
        assertEquals("a reshuffle costs no move", moves, target().getRemaining());
    }

    /** Picks a board booster, confirms it, closes its prompt and taps a tile; returns the score it made. */
    private int useBooster(int icon, int col, int row) {
        int score = target().getStats().getScore();
        tap(icon(icon));
        press(string(30));
        closeMessage();
        float[] c = cellCentre(col, row);
        tap(c[0], c[1]);
        fastUntil("the tile cleared", () -> state() == 2);
        return target().getStats().getScore() - score;
    }

    /** G9: spoon, knife and spatula each clear from a tapped tile without using a move; extra moves add five. */
    @Test
    public void boostersWorkOnTappedTiles() {
        playLevel(13);
        Economy eco = Economy.getInstance();
        tap(icon(211));
        press(string(30));
        assertEquals(10, state());
        assertNotNull(label(string(8) + " " + string(10)));
        closeMessage();
        tap(game.getWorldWidth() / 2, 60);
        assertEquals("a tap off the board keeps the spoon", 3, eco.getSpoons());
        tap(icon(211));
        assertEquals("tapping the booster again cancels", 2, state());
        assertEquals(3, eco.getSpoons());
        String before = tiles();
        useBooster(211, 4, 4);
        assertFalse("the spoon's tile is gone", before.equals(tiles()));
        assertEquals(2, eco.getSpoons());
        assertTrue("the knife clears a row", useBooster(213, 4, 4) >= 9);
        assertTrue("the spatula clears a column", useBooster(215, 4, 4) >= 9);
        assertEquals(2, eco.getKnives());
        assertEquals(2, eco.getSpatulas());
        assertEquals("boosters use no move", 5, target().getRemaining());
        tap(icon(209));
        press(string(30));
        fastUntil("moves added", () -> target().getRemaining() == 10);
        assertEquals(2, eco.getExtraMoves());
        assertEquals("10", text((Label) field(screen(), "movesLabel")));
    }

    /** G9: with none left, a booster is bought for coins; with too few coins the shop opens instead. */
    @Test
    public void boosterBoughtWithCoinsOrShopWhenShort() {
        Gdx.app.getPreferences("economy").putInteger("booster1", 0).putInteger("coins", 70).flush();
        Economy.init();
        playLevel(13);
        tap(icon(211));
        fastUntil("the spoon's price", () -> label(string(94)) != null);
        assertNotNull(label(string(92) + " 70"));
        press(Integer.toString(Economy.getSpoonPrice()));
        assertEquals(30, Economy.getInstance().getCoins());
        assertEquals(1, Economy.getInstance().getSpoons());
        assertNotNull(label(string(91) + " 1"));
        tap(label(Integer.toString(Economy.getSpoonPrice())));
        fastUntil("the shop", () -> label(string(93)) != null);
        assertEquals(30, Economy.getInstance().getCoins());
        assertEquals(1, Economy.getInstance().getSpoons());
    }

    /** G10: the pause menu's help, music, sound, support mail, restart and leave buttons. */
    @Test
    public void pauseMenuButtons() {
        playLevel(13);
        pauseMenu();
        tap(icon(132));
        fastUntil("goals dialog", () -> find(w -> w instanceof Label && text(w).endsWith(string(26))) != null);
        elapse(1);
        tap(game.getWorldWidth() / 2, game.getWorldHeight() / 2);
        fastUntil("goals dialog closed", () -> !dialogUp());
        pauseMenu();
        back();
        fastUntil("back closes the menu", () -> !dialogUp());
        assertEquals("game", screen().getScreenName());
        pauseMenu();
        assertTrue(game.getAssets().getMusic(0).isPlaying());
        tap(find(w -> shows(w, 127)));
        tap(find(w -> shows(w, 125)));
        assertFalse(Platform.getInstance().isMusicOn());
        assertFalse(game.getAssets().getMusic(0).isPlaying());
        assertFalse(Platform.getInstance().isSoundOn());
        tap(icon(133));
        elapse(1);
        assertEquals("android.intent.action.CHOOSER", Shadows.shadowOf(launcher).getNextStartedActivity().getAction());
        MoveBase m = (MoveBase) board().collectSwappable().get(0);
        move(m.origin.x, m.origin.y, m.target.x, m.target.y);
        pauseMenu();
        tap(icon(135));
        press(string(32));
        fastUntil("restarted", () -> state() == 2 && !dialogUp());
        assertEquals(5, target().getRemaining());
        assertEquals(0, target().getStats().getScore());
        assertEquals("a restart counts a failure", 1, GameData.getInstance().getLevelStats("t013").getFailedCount());
        pauseMenu();
        tap(icon(122));
        showing("map");
        assertEquals("leaving before a move counts nothing", 1, GameData.getInstance().getLevelStats("t013").getFailedCount());
    }

    /** Rule: leaving after a move asks first and counts a failure, so the first lost round already offers skip; its map button goes to the map. */
    @Test
    public void leavingAfterAMoveCountsAsAFailure() {
        playLevel(13);
        MoveBase m = (MoveBase) board().collectSwappable().get(0);
        move(m.origin.x, m.origin.y, m.target.x, m.target.y);
        pauseMenu();
        tap(icon(122));
        press(string(32));
        showing("map");
        assertEquals(1, GameData.getInstance().getLevelStats("t013").getFailedCount());
        tap(level(13));
        showing("game");
        tap(game.getWorldWidth() / 2, game.getWorldHeight() / 2);
        settle();
        playOut();
        press(string(31));
        fastUntil("lose dialog", () -> label(string(49)) != null);
        assertNotNull(label(string(98)));
        press(string(36));
        showing("map");
        assertFalse("the map button skips nothing", CampaignProgress.unlocked[0][13]);
    }

    /** G11: the first level's tutorial shows its message and highlights, and takes only the shown swap. */
    @Test
    public void tutorialAllowsOnlyTheShownSwap() {
        enterLevel(1);
        assertNotNull(label(string(0)));
        TutorialController tutorial = (TutorialController) field(screen(), "hintController");
        MoveBase shown = (MoveBase) ((com.badlogic.gdx.utils.Array<?>) field(tutorial, "steps")).get(0);
        assertTrue(tutorial.hasHighlight(shown.origin.x, shown.origin.y) && tutorial.hasHighlight(shown.target.x, shown.target.y));
        closeMessage();
        MoveBase other = null;
        for (Object o : board().collectSwappable()) {
            MoveBase m = (MoveBase) o;
            if (!tutorial.matchesMove(m.origin.x, m.origin.y, m.target.x, m.target.y)) other = m;
        }
        String before = tiles();
        swap(other.origin.x, other.origin.y, other.target.x, other.target.y);
        elapse(1);
        assertEquals("another swap is refused", before, tiles());
        assertEquals(15, target().getRemaining());
        move(shown.origin.x, shown.origin.y, shown.target.x, shown.target.y);
        assertEquals(14, target().getRemaining());
        assertNull("the tutorial ends with its step", field(screen(), "hintController"));
    }

    /** G12: after eight idle seconds the tiles of a possible move pulse. */
    @Test
    public void idleHintPulsesAPossibleMove() {
        playLevel(13);
        elapse(7);
        assertEquals(0, pulsing());
        fastUntil("a hint", () -> pulsing() >= 3);
    }

    private int pulsing() {
        int n = 0;
        for (int col = 0; col < board().getWidth(); col++)
            for (int row = 0; row < board().getDepth(); row++) if (board().getTile(col, row).getScaleX() > 1.01f) n++;
        return n;
    }

    /** S2: pausing a level mid-round saves the screen and its state; resuming restores and deletes the save; so does a restart. */
    @Test
    public void levelInProgressSurvivesPauseAndRestart() throws Exception {
        playLevel(13);
        MoveBase m = (MoveBase) board().collectSwappable().get(0);
        move(m.origin.x, m.origin.y, m.target.x, m.target.y);
        String board = tiles();
        int score = target().getStats().getScore();
        FileHandle save = Gdx.files.local("candygamesave.dat");
        controller.pause();
        waitWithoutFrames("the save written", save::exists); // libGDX's own thread runs the app's pause
        try (java.io.DataInputStream in = new java.io.DataInputStream(save.read())) {
            assertEquals("game", in.readUTF());
        }
        controller.resume();
        until("the save applied and deleted", () -> !save.exists());
        fastUntil("play again", () -> state() == 2);
        assertEquals(board, tiles());
        assertEquals(4, target().getRemaining());
        assertEquals(score, target().getStats().getScore());
        close();
        launch();
        showing("game");
        tap(game.getWorldWidth() / 2, game.getWorldHeight() / 2);
        fastUntil("play again", () -> state() == 2);
        assertEquals(board, tiles());
        assertEquals(4, target().getRemaining());
        assertEquals(score, target().getStats().getScore());
        assertEquals("4", text((Label) field(screen(), "movesLabel")));
        assertEquals(12, game.getCampaign().getCurrent().index);

        // A save naming no screen of the game starts on the menu.
        close();
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(save.write(false))) {
            out.writeUTF("shop");
        }
        launch();
        showing("menu");
    }
}
