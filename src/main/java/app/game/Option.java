package app.game;

/**
 * A store item: its reward code (6 to 9 for the coin packs), its price text and its coin amount.
 */
public class Option implements Reward {
  private final int id;
  private final String price;
  private final int value;

  public Option(int id, String price, int value) {
    this.id = id;
    this.price = price;
    this.value = value;
  }

  public String getPrice() {
    return price;
  }

  public int getId() {
    return id;
  }

  public int getValue() {
    return value;
  }
}
