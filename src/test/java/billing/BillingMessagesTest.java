/*
 * Checks that buildResponse places its arguments in the event and its result, and that both
 * builders reject a missing value with IllegalArgumentException.
 */
package billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzfb;

public class BillingMessagesTest {
  @Test
  public void responsePacksResultAndIds() {
    // Traced: arguments 5 and 7 with code 3 become reason 5, type 7 and response code 3.
    zzfb event = ProtoUtils.buildResponse(5, 7, new BillingResult(3, "busy"));
    assertEquals(7, event.type);
    assertEquals(3, event.result.responseCode);
    assertEquals("busy", event.result.debugMessage);
    assertEquals(5, event.result.reason);
    assertEquals(4, ProtoUtils.buildCount(4).count);
  }

  @Test
  public void buildersRequireTheirValue() {
    assertEquals("inapp", ProductParams.builder().setProductType("inapp").build().getProductType());
    assertEquals("t", PurchaseInfo.builder().setToken("t").build().getToken());
    try {
      ProductParams.builder().setProductType(null).build();
      // Reached only if build accepts null; AssertionError escapes the catch and fails the test.
      throw new AssertionError();
    } catch (IllegalArgumentException e) {
      assertEquals("Product type must be set", e.getMessage());
    }
    try {
      // The builder is built without any setToken call, so the token is never set.
      PurchaseInfo.builder().build();
      throw new AssertionError();
    } catch (IllegalArgumentException e) {
      assertEquals("Purchase token must be set", e.getMessage());
    }
  }
}
