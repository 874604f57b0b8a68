package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zzbg;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzc;
import com.google.android.gms.internal.consent_sdk.zzct;

/**
 * Entry point for consent information and consent forms.
 */
public abstract class UserMessagingPlatform {

    /**
     * Returns the {@link ConsentInformation} associated with the {@link Context}.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        // Every call looks the information up again through zzc.zza(context). AdConsentManager
        // passes the application context here.
        return zzc.zza(context).zzb();
    }

    /**
     * Reports a dismissal without error at once when ads can already be requested;
     * otherwise hands the form to the SDK and reports its dismissal to the listener.
     */
    public static void loadConsentForm(final Activity activity, final ConsentForm.DismissedListener dismissedListener) {
        // When ads can already be requested, no form is loaded and the listener gets null. In
        // AdConsentManager a null error leaves formFailed unchanged.
        if (zzc.zza(activity).zzb().canRequestAds()) {
            dismissedListener.onConsentFormDismissed(null);
            return;
        }
        zzbq form = zzc.zza(activity).zzc();
        zzct.zza();
        // The same listener serves two callbacks: once wrapped with the activity in zzbg, and once
        // as a method reference.
        form.zzb(new zzbg(activity, dismissedListener), dismissedListener::onConsentFormDismissed);
    }

    /**
     * Hands the activity and the dismissal listener to the SDK's form handler.
     */
    public static void showConsentForm(Activity activity, ConsentForm.DismissedListener dismissedListener) {
        // Unlike loadConsentForm, this does not check canRequestAds first.
        zzc.zza(activity).zzc().zze(activity, dismissedListener);
    }

    /**
     * Callback that fires when a consent form failed to load.
     */
    public interface ConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(ConsentError loadError);
    }

    /**
     * Callback that fires when a consent form successfully loads.
     */
    public interface ConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }
}
