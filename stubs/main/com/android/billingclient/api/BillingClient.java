// Stand-in for Play Billing's BillingClient with its listeners and Purchase (com.android.billingclient:billing,
// Google Maven only), reduced to what com.billingnew.BillingDataSource calls. It connects at once and serves details
// with prices for the products in PRICES. It answers unpaid: launchBillingFlow only opens a pending flow, and a
// purchase completes only when a caller (a test, acting as the player paying) calls completePurchase(sku).
// Owned purchases are kept for the JVM's life, like a Play account's; consuming one removes it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingClient {
  public static final int OK = 0; // BillingResponseCode.OK
  public static final int ITEM_UNAVAILABLE = 4; // BillingResponseCode.ITEM_UNAVAILABLE

  private static final Map<String, String> PRICES = new HashMap<String, String>();
  private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
  private static BillingClient current;

  static {
    PRICES.put("com.alvaza.puzzle.android.remove.ads", "$2.99");
    PRICES.put("com.alvaza.puzzle.android.coins.pack1", "$0.99");
    PRICES.put("com.alvaza.puzzle.android.coins.pack2", "$1.99");
    PRICES.put("com.alvaza.puzzle.android.coins.pack3", "$4.99");
    PRICES.put("com.alvaza.puzzle.android.coins.pack4", "$9.99");
  }

  public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
  }

  public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
  }

  public static final class Purchase {
    private final String product;
    private boolean acknowledged;

    Purchase(String product) {
      this.product = product;
    }

    public String getProduct() {
      return product;
    }

    public boolean isAcknowledged() {
      return acknowledged;
    }
  }

  private final PurchasesUpdatedListener listener;
  private final Set<String> pending = new HashSet<String>();
  private boolean ready;

  public BillingClient(Context context, PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public void startConnection(BillingClientStateListener stateListener) {
    ready = true;
    current = this;
    stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
  }

  public boolean isReady() {
    return ready;
  }

  public void endConnection() {
    ready = false;
    if (current == this) {
      current = null;
    }
  }

  public e_2 queryProductDetails(String product) {
    String price = PRICES.get(product);
    return price == null ? null : new e_2(price);
  }

  public BillingResult launchBillingFlow(Activity activity, String product) {
    if (!ready || !PRICES.containsKey(product)) {
      return new BillingResult(ITEM_UNAVAILABLE, "unknown product " + product);
    }
    pending.add(product);
    return new BillingResult(OK, "");
  }

  public List<Purchase> queryPurchases() {
    return new ArrayList<Purchase>(owned.values());
  }

  public void acknowledgePurchase(Purchase purchase) {
    purchase.acknowledged = true;
  }

  public void consume(Purchase purchase) {
    owned.remove(purchase.product);
  }

  /** The player pays for the pending flow of this product: true when there was one. */
  public static boolean completePurchase(String product) {
    BillingClient client = current;
    if (client == null || !client.pending.remove(product)) {
      return false;
    }
    Purchase purchase = new Purchase(product);
    owned.put(product, purchase);
    client.listener.onPurchasesUpdated(new BillingResult(OK, ""), Collections.singletonList(purchase));
    return true;
  }
}
