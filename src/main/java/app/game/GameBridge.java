/*
 * Reports game analytics: level events with a record, milestones, numeric codes, plain events, and
 * level-end outcomes together with the board.
 */
package app.game;

import app.data.GameEvent;
import game.board.GameBoard;

public interface GameBridge {

  void logEvent(String levelName, int event, GameEvent record);

  void logMilestone(String msg);

  void logCode(int code);

  void logEvent(String event);

  void logLevelEnd(boolean restarted,
                  boolean won,
                  String levelName,
                  int levelId,
                  int levelNode, int groupId, GameBoard board);
}
