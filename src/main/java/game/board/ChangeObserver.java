package game.board;

/**
 * Optional observer passed to Level.clearFlags; no member is called on it.
 */
public interface ChangeObserver {
}
