/*
 * Application subclass adding no behaviour of its own to the platform default.
 */
package com.alvaza.puzzle.android;

import android.app.Application;

public class GameApplication extends Application {
}
