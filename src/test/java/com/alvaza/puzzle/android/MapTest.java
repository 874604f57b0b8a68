/*
 * Checks the level map: its pages, the state of each level button, paging by swipes, and the coin
 * counter, free gift and win dialogs reached from it. Progress is written straight into the
 * campaign and GameData before Start is tapped, so the map is built from that state. Levels are
 * 1-based in level() and in the saved names such as t021, but 0-based in LevelId. Wins are reached
 * by calling the game screen's private finishRound instead of playing moves.
 */
package com.alvaza.puzzle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.data.Economy;
import app.data.GameData;
import app.ui.PagedScroller;
import app.ui.ScoreRow;
import app.ui.Widget;
import game.board.LevelId;

public class MapTest extends GameRun {
    private boolean onScreen(Widget w) {
        // Only x is tested because pages move sideways: a button on a neighbouring page has its
        // centre left of 0 or beyond the world width.
        float x = centre(w)[0];
        return x > 0 && x < game.getWorldWidth();
    }

    /** The page the map rests on, or -1 while it moves. */
    private int page() {
        // The scroller's first child holds every page and moves by whole world widths: an x of
        // minus two world widths gives page 2, while minus one and a half gives -1.
        Widget pages = (Widget) ((com.badlogic.gdx.utils.Array<?>) field(find(w -> w instanceof PagedScroller), "children")).first();
        float x = -pages.getX() / game.getWorldWidth();
        // Exact float equality, so any offset left over from a swipe reads as moving.
        return x == Math.round(x) ? Math.round(x) : -1;
    }

    @Test
    public void mapShowsPagesStarsLocksBadgesAndLastPlayedAndSwipesPageByPage() {
        showing("menu");
        // Level 1 won with 2 stars, level 21 with 3, as a win records them; level 21 was the last started.
        game.getCampaign().finishLevel(new LevelId(0), 500, 2, true);
        game.getCampaign().finishLevel(new LevelId(20), 900, 3, true);
        GameData.getInstance().setLastLevel("t021");
        tap(label(game.getStrings().getString(23)));
        showing("map");

        assertNotNull("first page", label("20/390"));
        assertNotNull("last page holds the last 10 levels", label("390/390"));
        assertNotNull(level(390));
        assertNull(level(391));
        // 2 stars for level 1 plus 3 for level 21 gives 5.
        assertEquals("stars of levels 1 and 21", 5, icons(96));
        // 390 levels minus the 4 that are unlocked gives 386.
        assertEquals("all but levels 1, 2, 21 and 22 locked", 386, icons(98));
        assertEquals("badges on unplayed bonus levels 11, 20, 31... 380", 38, icons(141));
        // Only unlocked buttons carry a click listener, so tapping a locked one does nothing.
        assertNotNull(level(2).getClickListener());
        assertNull(level(3).getClickListener());

        // It opens on the page of the last started level, marked there.
        assertTrue(onScreen(level(21)));
        assertFalse(onScreen(level(1)));
        assertEquals(1, icons(97));
        float[] marker = centre(icon(97)), cell = centre(level(21));
        // The marker has to lie within 85 world units of level 21's centre on each axis.
        assertTrue(Math.abs(marker[0] - cell[0]) < 85 && Math.abs(marker[1] - cell[1]) < 85);

        assertEquals(1, page());
        // A drag to the right goes back a page and a drag to the left goes on; each drag moves
        // exactly one page.
        drag(200, 1000, 900, 1000);
        until("a page back", () -> page() == 0);
        assertTrue(onScreen(level(1)));
        drag(900, 1000, 100, 1000);
        until("a page on", () -> page() == 1);
        drag(900, 1000, 100, 1000);
        until("another page on", () -> page() == 2);
        // Page 2 shows level 41 but not 61, 20 levels after page 1's level 21.
        assertTrue(onScreen(level(41)));
        assertFalse(onScreen(level(61)));

        back();
        showing("menu");
    }

    @Test
    public void anUnlockedLevelStartsALockedOneDoesNothing() {
        openMap();
        tap(level(2));
        elapse(1);
        assertEquals("locked", "map", screen().getScreenName());
        tap(level(1));
        showing("game");
        // Index 0 is level 1; the save records the 1-based name t001.
        assertEquals(0, game.getCampaign().getCurrent().index);
        assertEquals("t001", GameData.getInstance().getLastLevel());
    }

    @Test
    public void coinCounterOpensTheShopWithBillingPricesUpTo1000Coins() {
        openMap();
        Widget counter = find(w -> w instanceof ScoreRow);
        assertEquals("100+", text((Widget) field(counter, "leftLabel")));
        tap(counter);
        until("shop", () -> label(game.getStrings().getString(93)) != null);
        // The stand-in's prices, not the list prices ($3.99, $7.99) kept for when billing has not answered.
        assertNotNull(label("$0.99"));
        assertNotNull(label("$4.99"));
        assertNotNull(label("$9.99"));
        assertNotNull(label("3000"));
        back();
        until("shop closed", () -> screen().getOverlayScreen() == null);

        // 100 coins plus 1000 gives 1100, past the 1000-coin limit above which the counter opens
        // no shop.
        Economy.getInstance().addCoins(1000);
        frames(2);
        assertEquals("1100", text((Widget) field(counter, "leftLabel")));
        tap(counter);
        elapse(1);
        assertNull("no shop over 1000 coins", screen().getOverlayScreen());
    }

    @Test
    public void freeGiftAddsFiftyCoinsWhenReadyThenCountsDown() {
        openMap();
        Widget gift = (Widget) field(screen(), "giftButton"), countdown = (Widget) field(screen(), "giftLabel");
        assertEquals("+50", text(countdown));
        assertFalse(gift.disabled);
        tap(gift);
        // The starting 100 coins plus the 50-coin gift.
        assertEquals(150, Economy.getInstance().getCoins());
        assertNotNull(label(game.getStrings().formatString(102, "50")));
        back();
        until("dialog closed", () -> screen().getOverlayScreen() == null);
        // 29:xx is accepted as well, since a second may pass before the text is read.
        assertTrue(text(countdown), text(countdown).matches("30:00|29:[0-5][0-9]"));
        assertTrue(gift.disabled);
        tap(gift);
        elapse(1);
        assertEquals("no gift while it refills", 150, Economy.getInstance().getCoins());
        assertNull(screen().getOverlayScreen());
    }

    /** Plays the level (1-based) to a win from the map, then takes the win dialog's Next. */
    private void winLevel(int n) {
        tap(level(n));
        showing("game");
        // call chooses finishRound by name and argument count and passes these three booleans in
        // order.
        call(screen(), "finishRound", true, true, false);
        until("win dialog", () -> label(game.getStrings().getString(28)) != null);
        elapse(1);
        tap(label(game.getStrings().getString(28)));
        showing("map");
    }

    @Test
    public void aWonLevelBringsTheRatePromptAndTheLastTheAllDoneDialog() {
        showing("menu");
        // LevelId(387) is level 388, so its win unlocks level 389, the last level saved as played.
        game.getCampaign().finishLevel(new LevelId(387), 500, 1, true);
        GameData.getInstance().setLastLevel("t389");
        tap(label(game.getStrings().getString(23)));
        showing("map");
        winLevel(389);
        assertNotNull(label(game.getStrings().getString(69)));
        assertNotNull(label(game.getStrings().getString(37)));
        tap(label(game.getStrings().getString(36)));
        until("prompt closed", () -> screen().getOverlayScreen() == null);

        // Level 390 is the last level, so its win shows the all-done dialog.
        winLevel(390);
        assertNotNull("all levels done", label(game.getStrings().getString(87)));
        assertNull("declined today", label(game.getStrings().getString(69)));
    }
}
