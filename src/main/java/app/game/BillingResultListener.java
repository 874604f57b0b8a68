/*
 * Relays a billing result code to a screen. A few codes open a dialog by id; then the screen plays
 * an effect for the code and, when the flag is set and the code is 3 to 6, is told of the
 * purchase. Every screen call is skipped when the screen is null.
 */
package app.game;

import app.ui.dialog.BaseScreen;

public class BillingResultListener implements CoinCallback {
  private BaseScreen screen;
  private boolean flag;

  public BillingResultListener(BaseScreen screen, boolean flag) {
    this.screen = screen;
    this.flag = flag;
  }

  private void notifyScreen(int code) {
    BaseScreen screen = this.screen;
    if (screen != null) {
      screen.showDialogById(code, -1);
    }
  }

  @Override
  public void onResult(int code, Object result) {
    // Starts true and is cleared below unless both the flag and the code allow it; the same value
    // goes to playSoundEffect.
    boolean purchased = true;

    // Codes other than -5, 1, -2 and -1 open no dialog but still reach the sound and purchase step
    // below.
    switch (code) {
      case -5: {
        notifyScreen(85);
        break;
      }
      case 1: {
        notifyScreen(34);
        break;
      }
      case -2: {
        notifyScreen(35);
        break;
      }
      case -1: {
        notifyScreen(61);
        break;
      }
    }
    System.out.println("IABResultCallback.onResult= " + code
    + " coins " + code + " state " + (this.screen != null));

    if (this.screen != null) {
      BaseScreen state = this.screen;
      // Only codes 3..6 count as a completed purchase, and only when enabled
      if (!this.flag || code != 3 && code != 4 && code != 5 && code != 6) {
        purchased = false;
      }
      state.playSoundEffect(code, purchased);
      if (purchased) {
        this.screen.onPurchase(code);
      }
    }
  }
}
