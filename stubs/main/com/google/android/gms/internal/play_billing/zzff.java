// Stand-in for Play Billing's internal count log message (zzff); its builder is zzfe.
package com.google.android.gms.internal.play_billing;

public final class zzff {
  public final int count;

  zzff(int count) {
    this.count = count;
  }

  public static zzfe zzv() {
    return new zzfe();
  }
}
