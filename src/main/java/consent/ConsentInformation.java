package consent;

import android.app.Activity;

/**
 * Manages the state of the end user's consent.
 */
public interface ConsentInformation {

    /**
     * Privacy options form requirement status.
     */
    enum PrivacyOptionsRequirementStatus {
        /**
         * AdConsentManager.isPrivacyOptionsRequired treats only REQUIRED as true. UNKNOWN and
         * NOT_REQUIRED both read as not required, and so does a missing ConsentInformation.
         */
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    /**
     * Error callback for a request for updated consent information.
     */
    interface ConsentInfoUpdateFailureListener {
        /**
         * Called when a request for updated consent information has failed.
         *
         * @param consentError {@link ConsentError} from the update.
         */
        void onConsentInfoUpdateFailure(ConsentError consentError);
    }

    /**
     * Success callback for a request for updated consent information.
     */
    interface ConsentInfoUpdateSuccessListener {
        /**
         * Called when a request for updated consent information has succeeded.
         */
        void onConsentInfoUpdateSuccess();
    }

    /**
     * Requests updated consent information for the current user.
     *
     * @param activity        Activity for the request.
     * @param params          Consent request parameters for this request.
     * @param successListener Success callback for the request.
     * @param failureListener Failure callback for the request.
     */
    void requestConsentInfoUpdate(
            Activity activity,
            ConsentRequest params,
            ConsentInfoUpdateSuccessListener successListener,
            ConsentInfoUpdateFailureListener failureListener
    );

    /**
     * Value from {@link PrivacyOptionsRequirementStatus}
     */
    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    /**
     * Returns the consent status code of the latest request.
     *
     * @return the latest request's consent status.
     */
    int getConsentStatus();

    /**
     * Returns {@code true} if a form is available for the most recent request.
     */
    boolean isConsentFormAvailable();

    /**
     * Indicates whether the app can request ads.
     *
     * @return True if ads can be requested.
     */
    boolean canRequestAds();
}
