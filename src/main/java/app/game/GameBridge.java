package app.game;

import app.data.GameEvent;
import game.board.GameBoard;

/**
 * Outgoing hooks from the game to the host for events, logging, level tracking and level start.
 */
public interface GameBridge {

  void sendEvent(String category, int amount, GameEvent event);

  void logMessage(String msg);

  void setLevel(int level);

  void track(String cls);

  void startLevel(boolean levelSaved,
                  boolean restored,
                  String regionID,
                  int levelId,
                  int levelNode, int groupId, GameBoard board);
}
