// Stand-in for the builder (zzfa) of Play Billing's internal API-failure log message zzfb.
package com.google.android.gms.internal.play_billing;

public final class zzfa {
  private zzfj result;
  private int type;

  public void zzi(zzfh result) {
    this.result = result.build();
  }

  public void zzk(int type) {
    this.type = type;
  }

  public Object zzc() {
    return new zzfb(result, type);
  }
}
