/*
 * Billing operations that report back through CoinCallback, plus a standing listener and a busy
 * check.
 */
package app.game;

public interface PluginHost {
  void onDestroy();

  boolean isBusy();

  void purchase(int request, CoinCallback callback);

  void queryProducts(CoinCallback callback);

  void restorePurchases(CoinCallback callback);

  void setListener(CoinCallback listener);
}
