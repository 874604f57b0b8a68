package consent;

/**
 * A consent form.
 */
public interface ConsentForm {

    /**
     * Called when the form is dismissed; the error is null when it closed normally.
     */
    interface DismissedListener {
        void onConsentFormDismissed(ConsentError error);
    }
}
