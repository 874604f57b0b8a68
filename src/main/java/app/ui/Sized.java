/*
 * Contract for objects that report a preferred width and height.
 */
package app.ui;

public interface Sized {
    float getPreferredWidth();

    float getPreferredHeight();
}
