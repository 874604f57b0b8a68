// Stand-in for Play Billing's internal API-failure log message (zzfb); its builder is zzfa.
package com.google.android.gms.internal.play_billing;

public final class zzfb {
  public final zzfj result;
  public final int type;

  zzfb(zzfj result, int type) {
    this.result = result;
    this.type = type;
  }

  public static zzfa zzv() {
    return new zzfa();
  }
}
