/*
 * Connects BillingDataSource to the game's PluginHost interface. The constructor registers two
 * observers: one reads each newly purchased SKU, credits the matching reward code to Economy and
 * tells the current listener, and the other credits the remove-ads reward once that SKU reaches
 * the purchased-and-acknowledged state. queryProducts gathers coin pack details into Option
 * objects, purchase turns a reward code back into a SKU and starts the billing flow on the UI
 * thread, and onDestroy detaches both observers and releases the data source. restorePurchases,
 * queryProducts and purchase answer -2 through a non-null callback when billing is not ready.
 */
package com.alvaza.puzzle.android;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.e_2;
import com.billingnew.BillingDataSource;

import java.util.ArrayList;
import java.util.List;

import app.game.CoinCallback;
import app.game.Option;
import app.game.PluginHost;

import app.data.Economy;

public class BillingController implements PluginHost {
    private static final String tag = "Gems:" + BillingController.class.getSimpleName();
    final AndroidLauncher launcher;
    /**
     * Every coin SKU plus the remove-ads SKU; passed with coinSkus to
     * BillingDataSource.getInstance in AndroidLauncher.onCreate.
     */
    static final String[] allSkus = new String[] { "com.alvaza.puzzle.android.remove.ads",
        "com.alvaza.puzzle.android.coins.pack1", "com.alvaza.puzzle.android.coins.pack2",
        "com.alvaza.puzzle.android.coins.pack3", "com.alvaza.puzzle.android.coins.pack4" };
    /**
     * The subset whose details queryProductDetails turns into purchasable options.
     */
    static final String[] coinSkus = new String[] { "com.alvaza.puzzle.android.coins.pack1",
        "com.alvaza.puzzle.android.coins.pack2", "com.alvaza.puzzle.android.coins.pack3",
        "com.alvaza.puzzle.android.coins.pack4" };
    final BillingDataSource billingDataSource;
    /**
     * Set by setListener and cleared in onDestroy; the purchase observer checks it for null before
     * each report.
     */
    private CoinCallback listener;
    private Observer adsObserver;
    private Observer purchasesObserver;

    public BillingController(AndroidLauncher launcher, BillingDataSource billingDataSource) {
        this.launcher = launcher;
        this.billingDataSource = billingDataSource;

        // Each pack maps to the same reward code as getRewardForSku (pack1 gives 6, pack4 gives
        // 9), and the listener gets a separate code from 3 to 6. Without an Economy instance a SKU
        // is skipped with no report, while later SKUs in the list are still handled.
        purchasesObserver =
            new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> list) {
                    for (String s : list) {
                        if (s.equals("com.alvaza.puzzle.android.coins.pack1")) {
                            if (Economy.getInstance() == null)
                                continue;
                            Economy.getInstance().onPurchased(6);
                            if (listener != null) {
                                listener.onResult(
                                    3, null);
                            }
                        } else if (s.equals("com.alvaza.puzzle.android.coins.pack2")) {
                            if (Economy.getInstance() == null)
                                continue;
                            Economy.getInstance().onPurchased(
                                7);
                            if (listener != null) {
                                listener.onResult(
                                    4, null);
                            }
                        } else if (s.equals("com.alvaza.puzzle.android.coins.pack3")) {
                            if (Economy.getInstance() == null)
                                continue;
                            Economy.getInstance().onPurchased(
                                8);
                            if (listener != null) {
                                listener.onResult(
                                    5, null);
                            }
                        } else if (s.equals("com.alvaza.puzzle.android.coins.pack4")) {
                            if (Economy.getInstance() == null)
                                continue;
                            Economy.getInstance().onPurchased(
                                9);
                            if (listener != null) {
                                listener.onResult(
                                    6, null);
                            }
                        }
                    }
                }
            };
        // observeForever keeps the observer attached, independent of any lifecycle, until it is
        // removed, which onDestroy does.
        billingDataSource.getNewPurchases().observeForever(
            purchasesObserver);

        adsObserver =
            new Observer<BillingDataSource.SkuState>() {
                @Override
                public void onChanged(BillingDataSource.SkuState skuState) {
                    // Other states of the remove-ads SKU are ignored.
                    if (skuState == BillingDataSource.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED) {
                        if (Economy.getInstance() == null)
                            return;
                        Economy.getInstance().onPurchased(4);
                    }
                }
            };
        billingDataSource.getSkuState("com.alvaza.puzzle.android.remove.ads")
            .observeForever(
                adsObserver);
    }

    /**
     * Inverse of getSkuForReward; any other SKU yields -1, which queryProductDetails treats as no
     * reward.
     */
    private int getRewardForSku(String sku) {
        if ("com.alvaza.puzzle.android.coins.pack1".equals(sku))
            return 6;
        else if ("com.alvaza.puzzle.android.coins.pack2".equals(sku))
            return 7;
        else if ("com.alvaza.puzzle.android.coins.pack3".equals(sku))
            return 8;
        else if ("com.alvaza.puzzle.android.coins.pack4".equals(sku))
            return 9;
        else if ("com.alvaza.puzzle.android.remove.ads".equals(sku))
            return 4;
        return -1;
    }

    /**
     * Unknown codes leave sku null, and purchase passes that null on to launchBillingFlow.
     */
    private String getSkuForReward(int reward) {
        String sku = null;
        switch (reward) {
            case 6:
                sku = "com.alvaza.puzzle.android.coins.pack1";
                break;
            case 7:
                sku = "com.alvaza.puzzle.android.coins.pack2";
                break;
            case 8:
                sku = "com.alvaza.puzzle.android.coins.pack3";
                break;
            case 9:
                sku = "com.alvaza.puzzle.android.coins.pack4";
                break;
            case 4:
                sku = "com.alvaza.puzzle.android.remove.ads";
                break;
        }
        return sku;
    }

    /**
     * Returns true only when res is non-null and at least one coin SKU has details, a non-null
     * string from them and a positive reward; res then receives 1 and the list. Any exception, a
     * null res or an empty list yields false with no callback, leaving queryProducts to answer.
     */
    private boolean queryProductDetails(CoinCallback res) {
        try {
            if (res != null) {
                ArrayList<Option> options = new ArrayList<Option>();
                for (String sku : coinSkus) {
                    e_2 skuDetails = billingDataSource.getSkuDetails(sku);

                    // Missing details leave price null, so that SKU is left out of the list.
                    String price = skuDetails != null ? skuDetails.a().a() : null;
                    int reward = getRewardForSku(sku);
                    if (price != null && (reward > 0)) {
                        options.add(new Option(reward, price, Economy.getAmount(reward)));
                    }
                }
                if (options.size() > 0) {
                    res.onResult(1,
                        options);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public void restorePurchases(CoinCallback res) {
        if (!isBillingReady()) {
            if (res == null)
                return;
            res.onResult(-2,
                null);
            return;
        }
        // The 1 is reported as soon as refreshPurchases returns.
        billingDataSource.refreshPurchases();
        if (res == null)
            return;
        res.onResult(1,
            null);
    }

    @Override
    public void setListener(CoinCallback billingResultObserver) {
        this.listener = billingResultObserver;
    }

    @Override
    public void queryProducts(CoinCallback res) {
        if (!isBillingReady()) {
            if (res != null)
                res.onResult(-2,
                    null);
            return;
        }
        // A false result means queryProductDetails did not call res, so this is the only failure
        // answer it gets.
        if (!queryProductDetails(res)) {
            if (res != null)
                res.onResult(-2,
                    null);
            Log.e(tag, "error get details item");
        }
    }

    @Override
    public boolean isBusy() {
        // Always false, so callers never see a purchase in progress.
        return false;
    }

    @Override
    public void purchase(final int reward, CoinCallback res) {
        if (!isBillingReady()) {
            if (res != null)
                res.onResult(-2,
                    null);
            return;
        }
        // With no launcher the call returns without calling res.
        if (launcher == null)
            return;
        final String sku = getSkuForReward(reward);
        // launchBillingFlow runs on the UI thread with the launcher activity, and any exception it
        // throws is swallowed, so res is not called on this path.
        launcher.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        billingDataSource.launchBillingFlow(launcher, sku);
                    } catch (Throwable e)
                    {
                        // Continue running
                    }
                }
            });
    }

    public boolean isBillingReady() {
        return billingDataSource != null && billingDataSource.isReady();
    }

    @Override
    public void onDestroy() {
        setListener(null);
        if (billingDataSource == null)
            return;
        // Each observer is removed from the same source it was registered on in the constructor,
        // before release.
        if (adsObserver != null && billingDataSource.getSkuState("com.alvaza.puzzle.android.remove.ads") != null)
            billingDataSource.getSkuState("com.alvaza.puzzle.android.remove.ads")
                .removeObserver(adsObserver);
        if (purchasesObserver != null && billingDataSource.getNewPurchases() != null)
            billingDataSource.getNewPurchases().removeObserver(purchasesObserver);

        if (billingDataSource != null) {
            billingDataSource.release();
        }
    }
}
