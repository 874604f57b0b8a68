// Stand-in for the consent SDK's (UMP) internal zzbg: on a loaded form, shows it; here the form closes at once.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.ConsentForm;
import consent.UserMessagingPlatform;

public final class zzbg implements UserMessagingPlatform.ConsentFormLoadSuccessListener {
    private final ConsentForm.DismissedListener listener;

    public zzbg(Activity activity, ConsentForm.DismissedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        listener.onConsentFormDismissed(null);
    }
}
