/*
 * Receives a billing result together with an untyped list of product details.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface ProductDetailsCallback {

  void onProductDetails(BillingResult result, List productDetails);
}
