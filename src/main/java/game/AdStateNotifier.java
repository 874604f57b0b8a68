package game;

/**
 * Hook the launcher calls when the game reports a level end (AndroidLauncher.logLevelEnd). Nothing
 * in the game listens for it, so it changes nothing.
 */
public final class AdStateNotifier {
    private AdStateNotifier() {
    }

    public static void notifyChanged() {
    }
}
