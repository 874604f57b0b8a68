// Stand-in for the consent SDK's (UMP) internal form loader zzbq: there is no form to load, and the privacy
// options form closes at once without error.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.ConsentError;
import consent.ConsentForm;
import consent.UserMessagingPlatform;

public final class zzbq {
    public void zzb(UserMessagingPlatform.ConsentFormLoadSuccessListener success,
            UserMessagingPlatform.ConsentFormLoadFailureListener failure) {
        failure.onConsentFormLoadFailure(new ConsentError());
    }

    public void zze(Activity activity, ConsentForm.DismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
