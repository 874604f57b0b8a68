package app.graphics;

/**
 * A drawable used as a widget background.
 */
public interface Backdrop extends Drawable {
}
