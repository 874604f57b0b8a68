// Stand-in for the consent SDK's (UMP) internal zzcn: zzb() = running on an emulator/debug device, zza() = this
// device's hashed id. The stand-in device is no emulator and has a fixed id.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public final class zzcn {
    public static boolean zzb() {
        return false;
    }

    public static String zza(Context context) {
        return "0";
    }
}
