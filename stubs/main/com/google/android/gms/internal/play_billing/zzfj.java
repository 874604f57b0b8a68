// Stand-in for Play Billing's internal billing-result log message (zzfj); its builder is zzfh.
package com.google.android.gms.internal.play_billing;

public final class zzfj {
  public final int responseCode;
  public final String debugMessage;
  public final int reason;

  zzfj(int responseCode, String debugMessage, int reason) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage;
    this.reason = reason;
  }

  public static zzfh zzv() {
    return new zzfh();
  }
}
