package com.alvaza.puzzle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.data.Economy;
import app.data.GameData;
import app.ui.GroupWidget;
import app.ui.Widget;
import game.board.CampaignProgress;
import game.board.MoveBase;

public class GameFlowTest extends GameRun {
    private String string(int id) {
        return game.getStrings().getString(id);
    }

    private int state() {
        return (Integer) field(screen(), "state");
    }

    private boolean dialogUp() {
        GroupWidget overlay = (GroupWidget) field(screen(), "overlay");
        return overlay != null && overlay.hasChildren();
    }

    /** Waits for the button with this text and taps it. */
    private void press(String text) {
        fastUntil(text, () -> label(text) != null);
        tap(label(text));
    }

    /** Swaps the first possible move each turn until a dialog comes up. */
    private void playOut() {
        while (!dialogUp()) {
            MoveBase m = (MoveBase) board().collectSwappable().get(0);
            swap(m.origin.x, m.origin.y, m.target.x, m.target.y);
            fastUntil("the turn to end", () -> state() == 2 || dialogUp());
        }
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
        assertNotNull(label(game.getStrings().getString(102).replace("%1", "1")));
        assertNull("no skip on a first failure", label(string(98)));
        tap(label(string(27)));
        fastUntil("a new round", () -> state() == 2 && !dialogUp());
        assertEquals(5, board().getAnimator().getRemaining());
        playOut();
        press(string(31));
        press(string(98));
        showing("map");
        assertEquals(2, GameData.getInstance().getLevelStats("t013").getFailedCount());
        assertTrue("skipping unlocks the next level", CampaignProgress.unlocked[0][13]);
    }

    /** Opens the pause menu with the menu button and waits for it to settle around the button. */
    private void pauseMenu() {
        tap(icon(123));
        fastUntil("pause menu", () -> icon(132) != null);
        elapse(1);
    }

    /** G10: the pause menu's help, music, sound, restart, support mail and leave buttons. */
    @Test
    public void pauseMenuButtons() {
        playLevel(13);
        pauseMenu();
        tap(icon(132));
        fastUntil("goals dialog", () -> label(string(21)) != null && find(w -> w instanceof app.ui.Label && text(w).endsWith(string(26))) != null);
        System.out.println("HELP ok");
        elapse(1);
        tap(game.getWorldWidth() / 2, game.getWorldHeight() / 2);
        fastUntil("goals dialog closed", () -> !dialogUp());
        pauseMenu();
        boolean music = app.data.Platform.getInstance().isMusicOn(), sound = app.data.Platform.getInstance().isSoundOn();
        System.out.println("music " + music + " sound " + sound + " playing " + game.getAssets().getMusic(0).isPlaying() + " " + game.getAssets().getMusic(1));
        tap(find(w -> shows(w, 127) || shows(w, 128)));
        tap(find(w -> shows(w, 125) || shows(w, 126)));
        System.out.println("music " + app.data.Platform.getInstance().isMusicOn() + " sound " + app.data.Platform.getInstance().isSoundOn() + " playing " + game.getAssets().getMusic(0).isPlaying());
        MoveBase m = (MoveBase) board().collectSwappable().get(0);
        tap(icon(133));
        elapse(1);
        System.out.println("mail " + org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity());
        swap(m.origin.x, m.origin.y, m.target.x, m.target.y);
        fastUntil("the turn to end", () -> state() == 2);
        System.out.println("score " + board().getAnimator().getStats().getScore() + " moves " + board().getAnimator().getRemaining());
        pauseMenu();
        tap(icon(135));
        press(string(32));
        fastUntil("restarted", () -> state() == 2 && !dialogUp());
        System.out.println("score " + board().getAnimator().getStats().getScore() + " moves " + board().getAnimator().getRemaining());
        pauseMenu();
        tap(icon(122));
        showing("map");
    }

    String types() {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < board().getDepth(); r++) { for (int c = 0; c < board().getWidth(); c++) sb.append(board().getTile(c, r).getType()); sb.append('/'); }
        return sb.toString();
    }

    String cleared() {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < board().getDepth(); r++) for (int c = 0; c < board().getWidth(); c++) if (board().getTile(c, r).isCleared()) sb.append(c + "," + r + " ");
        return sb.toString();
    }

    void useBooster(int icon, int col, int row) {
        System.out.println("booster " + icon + " before " + types());
        tap(icon(icon));
        press(string(30));
        tap(find(w -> w instanceof app.ui.IconWidget && w.getClickListener() != null));
        fastUntil("message closed", () -> !dialogUp());
        System.out.println("state " + state());
        float[] c = cellCentre(col, row);
        tap(c[0], c[1]);
        System.out.println("state " + state() + " cleared " + cleared());
        fastUntil("turn", () -> state() == 2);
        System.out.println("booster " + icon + " after  " + types() + " counts " + Economy.getInstance().getHammers() + Economy.getInstance().getSwaps() + Economy.getInstance().getShuffles() + " moves " + board().getAnimator().getRemaining());
    }

    @Test
    public void exploreBoosters() {
        playLevel(13);
        useBooster(211, 4, 4);
        useBooster(213, 4, 4);
        useBooster(215, 4, 4);
        tap(icon(209));
        press(string(30));
        fastUntil("turn", () -> state() == 2 && !dialogUp());
        System.out.println("extra " + Economy.getInstance().getExtraMoves() + " moves " + board().getAnimator().getRemaining());
    }

    private void dump(Widget w, String ind) {
        String t = w instanceof app.ui.Label ? " '" + text(w) + "'" : "";
        System.out.println(ind + w.getClass().getSimpleName() + t + " id=" + w.getId() + " cl=" + (field(w, "clickListener") != null) + " at " + java.util.Arrays.toString(centre(w)));
        if (w instanceof GroupWidget) {
            com.badlogic.gdx.utils.Array<?> ch = (com.badlogic.gdx.utils.Array<?>) field(w, "children");
            for (Object c : ch) dump((Widget) c, ind + "  ");
        }
    }
}
