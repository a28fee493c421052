/*
 * Immutable value of one card: the constructor stores suit, rank and points as given and does not
 * check that they agree.
 */
package app.game;

/** One playing card of the blackjack tables: suit symbol, rank label and its base points (an ace is stored as 1). */
public final class Card {
    public final String suit;
    public final String rank;
    public final int value;

    public Card(String suit, String rank, int value) {
        this.suit = suit;
        this.rank = rank;
        this.value = value;
    }
}
