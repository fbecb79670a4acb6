/*
 * Exercises the card table's rules directly on scene objects: the deck's piles and captures, who
 * starts a deal, seating beyond four players, one play per turn, round-end scoring, hand and pile
 * layout, and the lobby's joins and leaves. A card id has rank id % 13 and suit id / 13, and a
 * captured card is stored as -(id + 1).
 */
package app.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.game.core.GameActivity;
import com.game.core.GameActivityTest;

import app.render2.ItemSprite;
import app.session.ListEntry;
import app.session.Message;
import app.util.Util;

/** The rules the table's jobs rest on: the deck, the deal, the scoring, the layout, the lobby. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {

    private static Vector<Integer> cards(Integer... ids) {
        return new Vector<>(Arrays.asList(ids));
    }

    /**
     * Registers player 1 with the dispatcher before building the table, and the deal test checks
     * that this player takes seat 0.
     */
    private static CardTable table(GameActivity activity) {
        activity.bean.dispatcher.entries.put(1, new ListEntry());
        ((ListEntry) activity.bean.dispatcher.entries.get(1)).id = 1;
        CardTable table = new CardTable(activity.bean);
        table.initViews();
        return table;
    }

    @Test
    public void theDeckLaysCapturesAndEncodesCapturedCards() {
        Deck deck = new Deck(new Random(1));
        deck.piles = new Vector[] {cards(0, 14), cards(5), cards(), cards(7)};
        deck.tableau = new Vector[] {cards(), cards(), cards(), cards()};

        // Top ranks come from each pile's last card: 14 % 13 is 1, 5 and 7 stay as they are, and
        // an empty pile gives -1.
        assertArrayEquals(new int[] {1, 5, -1, 7}, deck.topRanks());
        // 27 % 13 is 1, the same rank as card 14, so 14's id is returned.
        assertEquals(14, deck.findTarget(27));   // rank 1 on top of pile 0
        assertEquals(-1, deck.findTarget(13));   // rank 0 lies under a top
        // Card 13 has no target, so it is laid on a pile rather than capturing.
        deck.takeCard(13);
        assertEquals(cards(13), deck.piles[2]);  // the shortest pile
        // Capturing card 14 into seat 3's tableau stores it as -(14 + 1) = -15.
        deck.transfer(14, 3);
        assertEquals(cards(-15), deck.tableau[3]);
    }

    @Test
    public void theLowestRankStartsAndAHigherSuitWinsATie() {
        CardTable table = table(GameActivityTest.start(50611));
        // Setting the state back to 0 before each update starts a fresh deal, twenty times over.
        for (int deal = 0; deal < 20; deal++) {
            table.state = 0;
            table.update();
            int[] ranks = table.deck.ranks;
            int first = table.deck.turn;
            for (int seat = 0; seat < 4; seat++) {
                // Ids 2 and 15 share rank 2 with suits 0 and 1; if both hold the lowest rank, the
                // starter must be 15, because no seat may have that rank with a higher suit.
                int rank = ranks[seat] % 13;
                int lowest = ranks[first] % 13;
                assertTrue(rank > lowest || rank == lowest && ranks[seat] / 13 <= ranks[first] / 13);
            }
            assertEquals(1, table.slots[0].id);
            assertEquals(2, table.slots[1].state);
        }
    }

    @Test
    public void aFifthPlayerWatchesUnseated() {
        GameActivity activity = GameActivityTest.start(50615);
        CardTable table = table(activity);
        // Players 2 to 5 join, making five players for four seats.
        for (int id = 2; id <= 5; id++) {
            ListEntry entry = new ListEntry();
            entry.id = id;
            entry.name = "P" + id;
            activity.bean.dispatcher.entries.put(id, entry);
        }
        table.update();
        int seated = 0;
        for (int id = 1; id <= 5; id++) {
            // seatIndex gives -1 for a player without a seat; exactly four of the five are seated,
            // and player 1 keeps seat 0.
            seated += table.seatIndex(id) == -1 ? 0 : 1;
        }
        assertEquals(4, seated);
        assertEquals(1, table.slots[0].id);
    }

    @Test
    public void aJoinedSeatPlaysOnceATurn() {
        GameActivity activity = GameActivityTest.start(50616);
        CardTable table = table(activity);
        table.update();
        ListEntry entry = new ListEntry();
        entry.id = 2;
        activity.bean.dispatcher.entries.put(2, entry);
        // Player 2 sits in seat 1 in state 1 with cards 3 and 9, and it is seat 1's turn while the
        // table is in state 5.
        table.slots[1].id = 2;
        table.slots[1].state = 1;
        table.deck.tableau[1] = cards(3, 9);
        table.deck.turn = 1;
        table.state = 5;
        Message play = Util.message(5);
        play.cardIndex = 3;
        table.onPlayerChanged(play, 2);
        // The second play in the same turn is ignored: card 9 stays in hand and 3 remains the
        // current card.
        play.cardIndex = 9;
        table.onPlayerChanged(play, 2);
        assertEquals(cards(9), table.deck.tableau[1]);
        assertEquals(3, table.deck.current);
    }

    @Test
    public void anEmptyStockEndsTheRoundWithTotalsWinnersAndPoints() {
        GameActivity activity = GameActivityTest.start(50612);
        CardTable table = table(activity);
        table.update();
        Deck deck = table.deck;
        // With the stock emptied, the next turn ends the round.
        deck.cards.clear();
        // seat 0: cards 0 and 13 (1 + 1), seat 1: card 4 (5), seat 2: cards 1 and 2 (2 + 3)
        deck.tableau = new Vector[] {cards(-1, -14), cards(-5), cards(-2, -3), cards()};
        activity.bean.cardValues[0] = 3;

        table.advanceTurn(1);

        assertEquals(6, table.state);
        // Totals 5 and 5 tie for the highest, so seats 1 and 2 both win.
        assertArrayEquals(new int[] {4, 5, 5, 0}, table.scores.totals);
        assertArrayEquals(new boolean[] {false, true, true, false}, table.scores.winners);
        // Captured cards come back decoded: -1 and -14 give ids 0 and 13.
        assertArrayEquals(new int[] {0, 13}, table.scores.piles[0]);
        // The round adds 1 to the bean's score and leaves exactly one record in the stats.
        assertEquals(1, activity.bean.score);
        assertEquals(1, activity.bean.stats.position);
        assertEquals(0, activity.bean.stats.count);
        assertEquals(4, activity.bean.stats.status);
        assertEquals(1, activity.bean.stats.records.size());
        assertEquals(1, table.scoreBoard.style);
    }

    @Test
    public void handsSpreadCappedAndCentredAndPilesStackDown() {
        CardTable table = table(GameActivityTest.start(50613));
        // The captured card -8 is laid out as card 7, with colour index 7 and style 2.
        table.layoutHand(cards(3, 9, -8));
        ItemSprite first = (ItemSprite) table.handViews.get(0);
        ItemSprite second = (ItemSprite) table.handViews.get(1);
        ItemSprite captured = (ItemSprite) table.handViews.get(2);
        // width 880 over 2 steps is 440, capped at 100 and centred: (880 - 200) / 2 = 340
        assertEquals(200 + 340, first.offsetX);
        assertEquals(100, second.offsetX - first.offsetX);
        // The captured card sits at 400 rather than following the hand's 100-unit spacing.
        assertEquals(200 + 200, captured.offsetX);
        assertEquals(7, captured.colorIndex);
        assertEquals(2, captured.style);

        table.layoutPiles(new Vector[] {cards(1), cards(2, 3, 4), cards(), cards()});
        // Views are made in pile order, so index 2 is pile 1's second card, stacked 60 below its
        // top at 200; four cards give four views.
        assertEquals(200, ((ItemSprite) table.tableauViews.get(0)).offsetY);
        assertEquals(200 + 60, ((ItemSprite) table.tableauViews.get(2)).offsetY);
        assertEquals(4, table.tableauViews.size());
    }

    @Test
    public void theLobbyListsAJoinOnceAndDropsItOnLeave() {
        GameActivity activity = GameActivityTest.start(50614);
        GameScene lobby = new GameScene(activity.bean);
        lobby.initViews();
        lobby.update();
        Message join = Util.message(1);
        join.name = "Ann";
        join.score = 4;

        lobby.onPlayerChanged(join, 2);
        // The same join sent twice lists Ann once, leaving the lobby with 2 entries.
        lobby.onPlayerChanged(join, 2);
        assertEquals(2, lobby.players.size());
        assertEquals("Ann", ((ListEntry) lobby.scoreView.entries.get(2)).name);
        lobby.onPlayerChanged(Util.message(2), 2);
        // A repeated leave changes nothing, and 1 entry remains.
        lobby.onPlayerChanged(Util.message(2), 2);
        assertFalse(lobby.players.containsKey(2));
        assertEquals(1, lobby.players.size());
        // Ends the scheduler's accept loop and closes the dispatcher's server.
        activity.bean.scheduler.stop();
        activity.bean.dispatcher.stop();
    }
}
