// Stand-in for the consent SDK's (UMP) internal zzct (a thread check before loading a form); nothing to check here.
package com.google.android.gms.internal.consent_sdk;

public final class zzct {
    public static void zza() {
    }
}
