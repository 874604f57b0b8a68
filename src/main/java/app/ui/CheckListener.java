/*
 * Callback that IconWidget calls with the new pressed flag each time its setPressed runs.
 */
package app.ui;

public interface CheckListener {
    void onCheckedChanged(boolean checked);
}
