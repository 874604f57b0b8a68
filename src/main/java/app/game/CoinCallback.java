/*
 * Status callback; the implementers shown treat statuses 3 to 6 as a purchase.
 */
package app.game;

public interface CoinCallback {
  void onResult(int status, Object result);
}
