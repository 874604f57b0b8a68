/*
 * Receives a Play Billing result, or an error signal that comes without one.
 */
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingCallback {

  void onBillingResult(BillingResult result);

  void onError();
}
