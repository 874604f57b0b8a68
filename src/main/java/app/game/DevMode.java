package app.game;

/**
 * Developer mode: levels load through the external debug loader and the editor-slot preview is
 * hidden. Off in this build.
 */
public class DevMode {
  private static boolean enabled;

  public static boolean isEnabled() {
    return enabled;
  }
}
