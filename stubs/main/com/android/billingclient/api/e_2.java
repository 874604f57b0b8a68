// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing, R8-renamed e_2):
// a() = getOneTimePurchaseOfferDetails(), whose a() = getFormattedPrice().
package com.android.billingclient.api;

public final class e_2 {
  private final Offer offer;

  public e_2(String formattedPrice) {
    offer = new Offer(formattedPrice);
  }

  public Offer a() {
    return offer;
  }

  public static final class Offer {
    private final String formattedPrice;

    Offer(String formattedPrice) {
      this.formattedPrice = formattedPrice;
    }

    public String a() {
      return formattedPrice;
    }
  }
}
