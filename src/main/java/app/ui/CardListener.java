package app.ui;

/**
 * Told which of the three cards of DialogFactory.addCardRow was tapped (1 left, 2 centre, 3 right).
 */
public interface CardListener {
    void onCardSelected(int card);
}
