// Stand-in for the consent SDK's (UMP) internal entry object zzc: consent information that answers as on a device
// with no consent requirement (updates succeed, ads may be requested, no form, privacy options not required).
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;

import consent.ConsentInformation;
import consent.ConsentRequest;

public final class zzc {
    private static final zzc INSTANCE = new zzc();
    private final zzbq forms = new zzbq();
    private final ConsentInformation information = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequest params,
                ConsentInfoUpdateSuccessListener successListener, ConsentInfoUpdateFailureListener failureListener) {
            successListener.onConsentInfoUpdateSuccess();
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public int getConsentStatus() {
            return 1; // NOT_REQUIRED
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }
    };

    public static zzc zza(Context context) {
        return INSTANCE;
    }

    public ConsentInformation zzb() {
        return information;
    }

    public zzbq zzc() {
        return forms;
    }
}
