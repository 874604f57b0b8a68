/*
 * Drives the game inside a Robolectric Android launcher to check the ad banner's place and
 * lifetime, the remove-ads and coin-pack purchases, purchase restore, and the support mail from
 * the pause menu. Each test works through the GameRun helpers and then checks Android views,
 * intents and files, or the game's own state. A purchase is two steps: a tap in the game only
 * opens a pending billing flow, and BillingClient.completePurchase then plays the player paying.
 * The last test makes the app debuggable, and forgetPurchases undoes that along with the owned
 * purchases.
 */
package com.alvaza.puzzle.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.ads.BannerAdView;
import app.data.Economy;
import app.ui.Label;
import app.ui.Widget;

/** Jobs A1-A5: the banner, the remove-ads and coin purchases, restore, the support mail. */
public class PlatformTest extends GameRun {

    /** The billing stand-in keeps owned purchases for the JVM; these tests leave none behind, nor a debuggable app. */
    @After
    public void forgetPurchases() throws ReflectiveOperationException {
        // owned is private and static, so reflection reads it with a null instance; left full, a
        // later queryPurchases would still list this test's purchases.
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
        // Clears only the bit that the last test sets and leaves every other flag as it was.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void bannerShowsInGameAfterConsentAndHidesWhenTheGameIsLeft() {
        showing("menu");
        // Two reflective hops reach the consent helper's consentInfo, which must already be set
        // before any level is played.
        assertNotNull("consent asked at start", field(field(launcher.getAdManager(), "consent"), "consentInfo"));
        assertNull("no banner on the menu", banner());
        playLevel(13);
        // Runs the tasks posted to the main looper, so view changes made on starting the level are
        // applied before the banner is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        BannerAdView banner = banner();
        assertTrue(banner.isShown());
        // BannerAdView.start sets "Ad" only after BannerAdView.initialize has run, so this text
        // shows the ad SDK was initialised first.
        assertEquals("Ad", banner.getText().toString());
        // 100 pixels for 50 dp means the test display has 2 pixels per dp.
        assertEquals("50 dp across the top", 100, banner.getHeight());
        assertEquals(WIDTH, banner.getWidth());
        assertEquals(0, banner.getTop());
        // The game counts the strip in its own units: 150 against the view's 100 pixels, a factor
        // of 1.5.
        assertEquals("the game keeps the banner's strip free", 150f, game.getBannerHeight(), 0.01f);

        pauseMenu();
        tap(icon(122)); // to the map (no move made yet, so no question)
        showing("map");
        // Leaving hides the view rather than removing it, which lets the same object come back
        // below.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0f, game.getBannerHeight(), 0f);
        // Coming back shows the same banner again, not a second one.
        tap(level(13));
        showing("game");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(banner, banner());
        assertTrue(banner.isShown());
    }

    @Test
    public void removeAdsPurchaseLeavesNoBannerInGame() {
        showing("menu");
        settings();
        setOnline(false);
        tap(label(string(60)));
        assertNotNull("offline: no purchase", shown(string(61)));
        // completePurchase is false when no flow for this product is pending, so the offline tap
        // opened none.
        assertFalse(BillingClient.completePurchase("com.alvaza.puzzle.android.remove.ads"));
        back();
        dialogsClosed();
        setOnline(true);
        settings();
        tap(label(string(60)));
        assertFalse("unpaid, ads stay", Economy.getInstance().isAdFree());
        // True only because the online tap left this product pending; it then reports the purchase
        // to the game's listener.
        assertTrue(BillingClient.completePurchase("com.alvaza.puzzle.android.remove.ads"));
        dialogsClosed();
        openLevel(13);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner());
        assertEquals(0f, game.getBannerHeight(), 0f);
    }

    @Test
    public void coinPackPurchaseAddsCoinsWithTheCoinSound() {
        openMap();
        assertNotNull(label("100+"));
        tap(label("100+"));
        elapse(1);
        // These are the pack1 and pack4 prices in BillingClient's PRICES table, so the shop shows
        // billing's prices.
        assertNotNull("shop with billing's prices", label("$0.99"));
        assertNotNull(label("$9.99"));
        tap(label("$0.99"));
        frames(3);
        assertNotNull("unpaid: no coins", label("100+"));
        assertTrue(BillingClient.completePurchase("com.alvaza.puzzle.android.coins.pack1"));
        frames(1);
        // Reads the sound manager's play counts by reflection; entry 20 must have played exactly
        // once.
        assertEquals("coin sound", 1, ((int[]) field(game.getSoundManager(), "playCounts"))[20]);
        assertNotNull(label("300+"));
        assertEquals(300, Economy.getInstance().getCoins());
    }

    @Test
    public void restorePurchasesShowsItsResult() {
        showing("menu");
        settings();
        tap(label(string(33)));
        assertNotNull(shown(string(34)));
        back();
        dialogsClosed();
        // Billing's connection lost: the restore fails with its dialog.
        ((BillingClient) field(field(field(launcher, "billingController"), "billingDataSource"), "billingClient"))
                .endConnection();
        settings();
        tap(label(string(33)));
        assertNotNull(shown(string(35)));
    }

    @Test
    public void supportMailFromThePauseMenuWithTheDebugSaveInDebugBuilds() throws InterruptedException, IOException {
        assertTrue("the test app is not debuggable", ads.AdManager.isRelease());
        playLevel(13);
        Intent mail = mailFromPauseMenu();
        assertEquals("Support ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse("release: no debug save", Gdx.files.external("candygemssave.dat").exists());
        assertFalse(Gdx.files.external("t4agscreenshot.png").exists());

        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        close();
        launch();
        assertFalse(ads.AdManager.isRelease());
        showing("game"); // the level in play comes back, with its banner
        settle();
        assertTrue(banner().isShown());
        mail = mailFromPauseMenu();
        assertEquals("GameState state=2", mail.getStringExtra(Intent.EXTRA_TEXT));
        FileHandle save = Gdx.files.external("candygemssave.dat");
        // The save file starts with the screen name "game" in DataOutput's UTF form, which readUTF
        // reads back.
        assertEquals("game", new DataInputStream(save.read()).readUTF());
        FileHandle screenshot = Gdx.files.external("t4agscreenshot.png");
        assertTrue(screenshot.length() > 0);
        assertEquals(Uri.fromFile(screenshot.file()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private Intent mailFromPauseMenu() {
        pauseMenu();
        tap(icon(133)); // support mail
        elapse(1);
        // getNextStartedActivity takes the oldest started intent off Robolectric's list, so each
        // call sees a new one.
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    /** Opens the settings dialog and lets it slide in on the game clock. */
    private void settings() {
        tap(icon(123));
        elapse(1);
    }

    private void dialogsClosed() {
        until("dialogs closed", () -> !dialogUp());
    }

    /**
     * Null when the launcher's layout holds no banner; the loop fails the test if it holds two.
     */
    private BannerAdView banner() {
        FrameLayout layout = (FrameLayout) field(launcher, "layout");
        BannerAdView found = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof BannerAdView) {
                assertNull("one banner only", found);
                found = (BannerAdView) layout.getChildAt(i);
            }
        }
        return found;
    }

    /** A label showing this text, wrapped or not. */
    private Widget shown(String text) {
        // Whitespace runs become one space and the ends are trimmed, so a label reading "a\nb"
        // matches "a b".
        return find(w -> w instanceof Label && text(w).replaceAll("\\s+", " ").trim().equals(text));
    }

    private android.net.NetworkInfo network;

    private void setOnline(boolean online) {
        ConnectivityManager cm = launcher.getSystemService(ConnectivityManager.class);
        // Only going offline saves the network, so setOnline(true) must follow a setOnline(false)
        // or it sets no network.
        if (!online) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }
}
