package app.game;

/**
 * A reward described by its name, numeric id and value.
 */
public interface Reward {
  String getName();
  int getId();
  int getValue();
}
