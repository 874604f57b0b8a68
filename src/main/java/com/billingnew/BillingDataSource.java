/*
 * Connects to Play Billing when the singleton is built, then loads product details and reconciles
 * existing purchases once setup succeeds. Both purchases found at setup (or by refreshPurchases)
 * and purchases reported later go through processPurchases, which is the only place product states
 * and the new-purchase feed are set. The product state map gets its keys once, in the constructor.
 * Product details stay empty until setup reports success, so getSkuDetails returns null before
 * then.
 */
package com.billingnew;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.e_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import livedata.TrackedLiveData;

/**
 * The game's billing data source over Play Billing: it connects, loads the products' details, keeps
 * one state feed per product and a feed of newly completed consumable purchases. Owned products
 * are acknowledged; auto-consume products are consumed and then posted on getNewPurchases(). One
 * instance per process until release().
 */
public class BillingDataSource implements BillingClient.BillingClientStateListener,
        BillingClient.PurchasesUpdatedListener {
    private static final String TAG = "BillingDataSource";
    private static BillingDataSource instance;

    /**
     * An auto-consume product goes back to UNPURCHASED right after it is consumed, so it can be
     * bought again. Other products stay PURCHASED_AND_ACKNOWLEDGED.
     */
    public enum SkuState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    private final List<String> autoConsumeSkus;
    /**
     * Its keys are every in-app and subscription product named at construction. A purchase of any
     * other product is logged and skipped, and getSkuState returns null for it.
     */
    private final Map<String, MutableLiveData> skuStates = new HashMap<String, MutableLiveData>();
    /**
     * Filled only in onBillingSetupFinished, and only for products whose query returned non-null.
     */
    private final Map<String, e_2> skuDetails = new HashMap<String, e_2>();
    private final TrackedLiveData newPurchases = new TrackedLiveData();
    private final BillingClient billingClient;

    private BillingDataSource(Application application, String[] knownInappSkus,
            String[] knownSubscriptionSkus, String[] autoConsumeSkus) {
        // A null auto-consume list means no product is consumed.
        this.autoConsumeSkus = autoConsumeSkus == null ? Collections.<String>emptyList()
                : Arrays.asList(autoConsumeSkus);
        // Null arrays are skipped. A product named in both arrays keeps a single feed, the one
        // made last.
        for (String[] skus : new String[][] { knownInappSkus, knownSubscriptionSkus }) {
            for (String sku : skus == null ? new String[0] : skus) {
                skuStates.put(sku, new MutableLiveData());
            }
        }
        billingClient = new BillingClient(application, this);
        // The client is started inside the constructor, with this object as both the purchase
        // listener and the connection listener.
        billingClient.startConnection(this);
    }

    public static synchronized BillingDataSource getInstance(Application application,
            String[] knownInappSkus, String[] knownSubscriptionSkus, String[] autoConsumeSkus) {
        // Once an instance exists, the arguments of later calls are ignored until release().
        if (instance == null) {
            instance = new BillingDataSource(application, knownInappSkus, knownSubscriptionSkus,
                    autoConsumeSkus);
        }
        return instance;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // On failure nothing is queried and no purchases are processed. The product feeds keep no
        // value.
        if (result.b() != BillingClient.OK) {
            Log.e(TAG, "billing setup failed: " + result.a());
            return;
        }
        for (String sku : skuStates.keySet()) {
            e_2 details = billingClient.queryProductDetails(sku);
            if (details != null) {
                skuDetails.put(sku, details);
            }
        }
        // Picks up purchases made before this connection, such as ones not yet acknowledged or
        // consumed.
        refreshPurchases();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<BillingClient.Purchase> purchases) {
        // Failed results and a null list change no state.
        if (result.b() == BillingClient.OK && purchases != null) {
            processPurchases(purchases);
        }
    }

    private void processPurchases(List<BillingClient.Purchase> purchases) {
        for (BillingClient.Purchase purchase : purchases) {
            String sku = purchase.getProduct();
            MutableLiveData state = skuStates.get(sku);
            if (state == null) {
                Log.e(TAG, "unknown product " + sku);
            } else if (autoConsumeSkus.contains(sku)) {
                // For a consumable, the state is reset and the product is posted as a one-element
                // list on the new-purchase feed.
                billingClient.consume(purchase);
                state.setValue(SkuState.SKU_STATE_UNPURCHASED);
                newPurchases.setValue(Collections.singletonList(sku));
            } else {
                // Acknowledged only once. Later refreshes just set the state again.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(purchase);
                }
                state.setValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
            }
        }
    }

    public void refreshPurchases() {
        processPurchases(billingClient.queryPurchases());
    }

    public TrackedLiveData getNewPurchases() {
        return newPurchases;
    }

    public MutableLiveData getSkuState(String sku) {
        return skuStates.get(sku);
    }

    public e_2 getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public void launchBillingFlow(Activity activity, String sku) {
        BillingResult result = billingClient.launchBillingFlow(activity, sku);
        if (result.b() != BillingClient.OK) {
            Log.e(TAG, "billing flow not started: " + result.a());
        }
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * Ends the connection; the next getInstance() builds a new source.
     */
    public void release() {
        billingClient.endConnection();
        // Only clears the singleton when it is still this object, so releasing an older instance
        // leaves a newer one in place.
        synchronized (BillingDataSource.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
