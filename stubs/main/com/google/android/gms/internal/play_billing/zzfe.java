// Stand-in for the builder (zzfe) of Play Billing's internal count log message zzff.
package com.google.android.gms.internal.play_billing;

public final class zzfe {
  private int count;

  public void zzj(int count) {
    this.count = count;
  }

  public Object zzc() {
    return new zzff(count);
  }
}
