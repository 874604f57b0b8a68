package app.game;

/**
 * A reward described by its price text, numeric id and value.
 */
public interface Reward {
  String getPrice();
  int getId();
  int getValue();
}
