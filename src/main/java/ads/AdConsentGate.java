package ads;

import app.ads.BannerAdView;

/**
 * Wraps the SDK's consent flow.
 * <p>
 * It manages consent form display and the conditions for initializing ads.
 */
public interface AdConsentGate {
    void init();

    void load();

    /**
     * In AdConsentManager, false means the banner is started later.
     */
    boolean requestShow(BannerAdView bannerAdView);

    boolean isPrivacyOptionsRequired();
}
