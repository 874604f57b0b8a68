package ads;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.puzzle.android.AndroidLauncher;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.File;
import java.util.Locale;

import app.ads.BannerAdView;
import app.game.BannerPlacementRule;
import app.game.EventSink;
import app.game.GameBridge;
import app.game.GameHost;
import app.game.PluginHost;

/**
 * The game's host on Android: the billing plugin and analytics hooks, the top banner behind the
 * consent gate, network state, store page, keep-screen-on, mail, image saving and the settings
 * dialog's privacy entries. The game calls from the GL thread, so whatever touches views or starts
 * activities is posted to the UI thread.
 */
public class AdManager implements GameHost {
    private static final String TAG = "AdManager";
    /** Height of a standard banner in dp. */
    private static final int BANNER_HEIGHT_DP = 50;
    private static boolean release = true;
    private final AndroidLauncher launcher;
    private final PluginHost billing;
    private final EventSink eventSink;
    private final GameBridge bridge;
    private final BannerPlacementRule bannerRule;
    private final AdConsentManager consent;
    private FrameLayout container;
    private BannerAdView banner;
    private volatile float bannerHeight;
    private String language;

    public AdManager(AndroidLauncher launcher, PluginHost billing, EventSink eventSink,
            GameBridge bridge, BannerPlacementRule bannerRule) {
        this.launcher = launcher;
        this.billing = billing;
        this.eventSink = eventSink;
        this.bridge = bridge;
        this.bannerRule = bannerRule;
        release = (launcher.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        consent = new AdConsentManager(launcher);
        consent.init();
    }

    /**
     * Initialises the ads SDK; AdConsentManager calls it once consent allows ads.
     */
    public static void initAds(AndroidLauncher launcher) {
        BannerAdView.initialize(launcher.getApplicationContext());
    }

    /**
     * False for a debuggable build, which also writes the debug save and screenshot.
     */
    public static boolean isRelease() {
        return release;
    }

    /**
     * The layout that holds the game view; the banner goes on top of it.
     */
    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    @Override
    public GameBridge getAnalytics() {
        return bridge;
    }

    @Override
    public PluginHost getBilling() {
        return billing;
    }

    @Override
    public EventSink getEventSink() {
        return eventSink;
    }

    @Override
    public AdConsentGate getConsentInfo() {
        return consent;
    }

    @Override
    public BannerPlacementRule getBannerRule() {
        return bannerRule;
    }

    @Override
    public void setLanguage(String abbreviation) {
        language = abbreviation;
    }

    /**
     * The device locale as "ll_CC" (e.g. "de_AT"), unless setLanguage chose one.
     */
    @Override
    public String getLocaleName() {
        return language != null ? language : Locale.getDefault().toString();
    }

    @Override
    public String getText(int id) {
        switch (id) {
            case 86:
                return "Privacy policy";
            case 63:
                return "Privacy options";
        }
        return null;
    }

    @Override
    public boolean isOnline() {
        return launcher.isNetworkConnected();
    }

    /**
     * Feature 0 is the store page behind the menu's rate button, which StoreLinks can always open
     * (in the browser when there is no store app); no other feature is reported.
     */
    @Override
    public boolean hasFeature(int feature) {
        return feature == 0;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void openStorePage() {
        launcher.runOnUiThread(launcher::openStorePage);
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        return consent.isPrivacyOptionsRequired();
    }

    @Override
    public void openPrivacyOptions() {
        launcher.runOnUiThread(consent::load);
    }

    @Override
    public void setActive(final boolean active) {
        launcher.runOnUiThread(() -> launcher.setKeepScreenOn(active, true));
    }

    /**
     * Shows the banner at the top of the screen; it loads once the consent gate allows it.
     */
    @Override
    public void show(int placement) {
        launcher.runOnUiThread(() -> {
            if (banner == null) {
                banner = new BannerAdView(launcher);
                int height = Math.round(BANNER_HEIGHT_DP * launcher.getResources().getDisplayMetrics().density);
                container.addView(banner, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            }
            banner.setVisibility(View.VISIBLE);
            bannerHeight = banner.getLayoutParams().height;
            if (consent.requestShow(banner)) {
                banner.start();
            }
        });
    }

    @Override
    public void hide() {
        launcher.runOnUiThread(() -> {
            bannerHeight = 0;
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * No interstitial placement exists in this build.
     */
    @Override
    public void showInterstitial() {
    }

    /**
     * Height of the shown banner in screen pixels, 0 when none shows.
     */
    @Override
    public float getBannerPixelHeight() {
        return bannerHeight;
    }

    public void onPause() {
        pauseBanner();
    }

    public void pauseBanner() {
        if (banner != null) {
            banner.pause();
        }
    }

    public void resumeBanner() {
        if (banner != null) {
            banner.resume();
        }
    }

    public void destroyBanners() {
        if (banner != null) {
            container.removeView(banner);
            banner = null;
        }
    }

    @Override
    public void saveImage(FileHandle fileHandle, Pixmap pixmap) {
        PixmapIO.writePNG(fileHandle, pixmap);
    }

    /**
     * Opens a mail app; any argument may be null, and the attachment is a file path.
     */
    @Override
    public void sendEmail(String emailAddress, String subject, String body, String attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (emailAddress != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
        }
        startActivity(Intent.createChooser(intent, subject));
    }

    private void startActivity(final Intent intent) {
        launcher.runOnUiThread(() -> {
            try {
                launcher.startActivity(intent);
            } catch (RuntimeException e) {
                // No app for the intent, or (debug builds) a file attachment the system refuses.
                Log.e(TAG, "cannot start " + intent, e);
            }
        });
    }
}
