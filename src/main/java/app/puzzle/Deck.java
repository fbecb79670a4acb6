package app.puzzle;

import java.util.Random;
import java.util.Vector;

/**
 * The cards of a round: the stock, each seat's hand (tableau; a captured card is stored as
 * -(id + 1)), the four piles on the table and the seats' rank cards. values are the points of
 * each card id.
 */
public final class Deck {

    public static final int[] deckOrder = new int[52];

    static {
        for (int i = 0; i < 52; i++) {
            deckOrder[i] = i;
        }
    }

    public final Random random;
    public Vector cards;
    public Vector<Integer>[] tableau;
    public Vector[] piles;
    public int[] ranks;
    public StepData step;
    public int turn;
    public int current;
    public int target;
    public int[] values;

    public Deck(Random random) {
        this.random = random;
    }

    // Lays the card on the shortest pile, the first of them on a tie.
    public void takeCard(int card) {
        Vector shortest = this.piles[0];
        for (Vector pile : this.piles) {
            if (pile.size() < shortest.size()) {
                shortest = pile;
            }
        }
        shortest.add(card);
    }

    // The top pile card of the card's rank, or -1.
    public int findTarget(int card) {
        for (Vector pile : this.piles) {
            if (!pile.isEmpty() && (Integer) pile.lastElement() % 13 == card % 13) {
                return (Integer) pile.lastElement();
            }
        }
        return -1;
    }

    public void transfer(int card, int seat) {
        this.tableau[seat].add(-(card + 1));
    }

    // The rank of each pile's top card, -1 for an empty pile.
    public int[] topRanks() {
        int[] ranks = new int[this.piles.length];
        for (int i = 0; i < ranks.length; i++) {
            ranks[i] = this.piles[i].isEmpty() ? -1 : (Integer) this.piles[i].lastElement() % 13;
        }
        return ranks;
    }
}
