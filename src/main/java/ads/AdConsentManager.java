/*
 * Gates banner display behind a consent flow, sharing one ConsentListener and a set of flags
 * between requestShow, load, a main-thread timeout and the listener callbacks. init stamps the
 * request time, fetches consent information and asks for an update. requestShow either lets the
 * banner show at once or parks it, then waits for the update or calls load to bring up a form. The
 * update result, a form dismissal or the timeout then ends the flow in onConsentFlowDone, which
 * initializes ads if allowed and starts the parked banner.
 */
package ads;

import android.os.Handler;
import android.os.Looper;

import app.ads.BannerAdView;
import com.alvaza.puzzle.android.AndroidLauncher;
import consent.ConsentError;
import consent.ConsentForm;
import consent.ConsentInformation;
import consent.ConsentRequest;
import consent.UserMessagingPlatform;

public class AdConsentManager implements AdConsentGate {
    public AndroidLauncher launcher;
    /**
     * Window, measured from requestTimeMillis, during which load waits for the consent update
     * instead of opening a form.
     */
    private final int timeoutMillis = 60000;
    public ConsentInformation consentInfo;
    private ConsentListener listener;
    private boolean updateCompleted = false;
    private boolean showRequested = false;
    private boolean formFailed = false;
    private boolean loadingForm = false;
    private long requestTimeMillis;
    private BannerAdView pendingBanner;
    private boolean adsInitialized = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires when the window ends; load then proceeds because the window check no longer blocks it,
     * and clearing loadingForm lets a later requestShow retry.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!launcher.paused && pendingBanner.isShown()) {
                load();
            } else {
                loadingForm = false;
            }
        }
    };

    public AdConsentManager(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * init, onConsentFlowDone and the dismissal callback can each reach this, so the flag keeps
     * AdManager.initAds to one call per manager.
     */
    private void initAds() {
        if (adsInitialized) {
            return;
        }
        adsInitialized = true;
        AdManager.initAds(launcher);
    }

    private void onConsentFlowDone() {
        if (consentInfo.canRequestAds()) {
            initAds();
        }
        loadingForm = false;
        // The show request is served here, and the pending banner is cleared before start(), so
        // each is started only once.
        showRequested = false;
        BannerAdView banner = pendingBanner;
        if (banner != null) {
            pendingBanner = null;
            banner.start();
        }
    }

    /**
     * Posts for the rest of the window, clamped at zero: a request at 15000 ms past
     * requestTimeMillis waits 45000 ms, and one at 70000 ms runs at once.
     */
    private void scheduleTimeout() {
        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, Math.max(0L, timeoutMillis - Math.max(0L, System.currentTimeMillis() - requestTimeMillis)));
    }

    private void cancelTimeout() {
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public boolean requestShow(BannerAdView adView) {
        // A form error or existing permission lets the banner show immediately with no flow.
        if (formFailed || (consentInfo != null && consentInfo.canRequestAds())) {
            return true;
        }
        // The latest banner replaces any parked one, even while a form is already loading.
        pendingBanner = adView;
        if (loadingForm) return false;
        loadingForm = true;
        showRequested = true;
        // init resets requestTimeMillis to now, so a first call here always schedules a full 60000
        // ms wait.
        if (consentInfo == null) {
            init();
        }
        if (!updateCompleted && requestTimeMillis + timeoutMillis > System.currentTimeMillis()) {
            scheduleTimeout();
        } else {
            load();
        }
        return false;
    }

    @Override
    public void load() {
        // Until the update arrives or the window ends, this is a no-op; the timeout calls it
        // again.
        if (!updateCompleted && requestTimeMillis + timeoutMillis > System.currentTimeMillis())
            return;
        // Consent status 2 selects loadConsentForm; every other status, or no consent information,
        // selects showConsentForm.
        if (consentInfo != null && consentInfo.getConsentStatus() == 2) {
            UserMessagingPlatform.loadConsentForm(launcher, listener);
        } else {
            UserMessagingPlatform.showConsentForm(launcher, listener);
        }
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        if (consentInfo == null) {
            return false;
        }
        return consentInfo.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    @Override
    public void init() {
        requestTimeMillis = System.currentTimeMillis();
        listener = new ConsentListener();
        consentInfo = UserMessagingPlatform.getConsentInformation(launcher.getApplicationContext());
        ConsentRequest params = new ConsentRequest.Builder()
                .build();
        consentInfo.requestConsentInfoUpdate(launcher, params, listener, listener);
        if (consentInfo.canRequestAds()) {
            initAds();
        }
    }

    private class ConsentListener
            implements ConsentInformation.ConsentInfoUpdateSuccessListener,
            ConsentInformation.ConsentInfoUpdateFailureListener,
            ConsentForm.DismissedListener {

        @Override
        public void onConsentInfoUpdateSuccess() {
            cancelTimeout();
            updateCompleted = true;
            formFailed = false;
            loadingForm = false;
            // When the banner is not shown, loadingForm stays false and showRequested stays true,
            // so the next requestShow can start the form.
            if (showRequested && consentInfo.isConsentFormAvailable()
                    && consentInfo.getConsentStatus() == 2) {

                if (pendingBanner.isShown()) {
                    loadingForm = true;
                    load();
                }
            } else {
                onConsentFlowDone();
            }
        }

        @Override
        public void onConsentInfoUpdateFailure(ConsentError error) {
            // A failed update ends the flow like a finished one, so the parked banner still
            // starts.
            cancelTimeout();
            updateCompleted = true;
            formFailed = false;
            loadingForm = false;
            onConsentFlowDone();
        }

        @Override
        public void onConsentFormDismissed(ConsentError error) {
            // Setting formFailed makes every later requestShow return true without another form.
            if (error != null) {
                formFailed = true;
            }
            if (consentInfo.canRequestAds()) {
                initAds();
            }
            onConsentFlowDone();
        }
    }


}
