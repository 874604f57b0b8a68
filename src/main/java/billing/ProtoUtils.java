/*
 * Builds two objects of the Play Billing library's internal types: one from an error id, an event
 * id and a BillingResult, and one holding a count.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzfa;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzfe;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfh;
import com.google.android.gms.internal.play_billing.zzfj;

public abstract class ProtoUtils {

  /**
   * Fills a zzfh with result.b(), result.a() and errorId, attaches it to a zzfa with eventId, and
   * returns the zzfb that zzc produces.
   */
  public static zzfb buildResponse(int errorId, int eventId, BillingResult result) {
    zzfa event = zzfb.zzv();
    zzfh data = zzfj.zzv();
    data.zzj(result.b());
    data.zzi(result.a());
    data.zzk(errorId);
    event.zzi(data);
    event.zzk(eventId);
    return (zzfb) event.zzc();
  }

  /**
   * Puts count into a zzfe and returns the zzff that zzc produces.
   */
  public static zzff buildCount(int count) {
    zzfe data = zzff.zzv();
    data.zzj(count);
    return (zzff) data.zzc();
  }
}
