package app.game;

import app.data.GameEvent;
import game.board.GameBoard;

/**
 * Outgoing hooks from the game to the host for events, logging, level tracking and level start.
 */
public interface GameBridge {

  void logEvent(String category, int amount, GameEvent event);

  void logMilestone(String msg);

  void logCode(int code);

  void logEvent(String event);

  void logLevelEnd(boolean levelSaved,
                  boolean restored,
                  String regionID,
                  int levelId,
                  int levelNode, int groupId, GameBoard board);
}
