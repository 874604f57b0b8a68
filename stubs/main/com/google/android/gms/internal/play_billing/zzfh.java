// Stand-in for the builder (zzfh) of Play Billing's internal billing-result log message zzfj.
package com.google.android.gms.internal.play_billing;

public final class zzfh {
  private int responseCode;
  private String debugMessage;
  private int reason;

  public void zzj(int responseCode) {
    this.responseCode = responseCode;
  }

  public void zzi(String debugMessage) {
    this.debugMessage = debugMessage;
  }

  public void zzk(int reason) {
    this.reason = reason;
  }

  zzfj build() {
    return new zzfj(responseCode, debugMessage, reason);
  }
}
