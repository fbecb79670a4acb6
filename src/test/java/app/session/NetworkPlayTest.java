/*
 * Plays networked games over loopback, either between two GameActivities started on the same port
 * (one hosts, the other joins) or between a host and a bare Dispatcher connected to 127.0.0.1. The
 * helpers drive each activity through taps and drags on its view. Network work runs off the main
 * looper, so waitFor keeps advancing the looper and sleeping in real time until a condition holds.
 * Each test uses its own port. Tests cover a full round seen from the joined player, a join during
 * the deal, an out-of-turn play, a dropped connection, a refused join and the host leaving.
 */
package app.session;

import static com.game.core.GameActivityTest.idle;
import static com.game.core.GameActivityTest.start;
import static com.game.core.GameActivityTest.tap;
import static com.game.core.GameActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.game.core.GameActivity;

import app.puzzle.CardTable;
import app.puzzle.GameScene;
import app.puzzle.MenuScene;
import app.puzzle.PuzzleScene;
import app.render2.ItemSprite;
import app.util.Util;

/** Host and joined players over loopback, each with its own Dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPlayTest {

    /** A joined player without a scene: records what the host sends. */
    static class Recorder implements GameListener {
        /**
         * Filled from onPlayerChanged in arrival order, so tests can index the host's replies.
         */
        final List<Message> messages = new ArrayList<>();

        @Override
        public void handleMessage(int what) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onPlayerChanged(Message message, int playerId) {
            // Every message this recorder receives must be addressed to player id 1.
            assertEquals(1, playerId);
            messages.add(message);
        }
    }

    /**
     * Runs at most 4000 rounds of 20 ms simulated and 2 ms real time, so giving up takes about 80
     * simulated and 8 real seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 4000 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(2);
        }
        // Evaluated again so that a condition that never came true fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the host's lobby and waits until it listens. */
    static GameScene openLobby(GameActivity host) throws InterruptedException {
        tap(host, 640, 250);
        idle(1000);
        // Waits until the dispatcher's server exists and is bound, so a join can't arrive before
        // the host listens.
        waitFor(() -> host.bean.dispatcher.server != null && host.bean.dispatcher.server.isBound());
        return (GameScene) host.scene;
    }

    /** The player joins the host's lobby and the host starts the table: the player's view. */
    static PuzzleScene joinTheTable(GameActivity host, GameActivity joined) throws InterruptedException {
        openLobby(host);
        tap(joined, 640, 390);
        // Two entries are the host and the joined player.
        waitFor(() -> host.bean.dispatcher.entries.size() == 2);
        tap(host, 1100, 660);
        waitFor(() -> joined.scene instanceof PuzzleScene);
        return (PuzzleScene) joined.scene;
    }

    /** The host drags the first card of its hand onto the piles. */
    static void playHostsCard(GameActivity host, CardTable table) {
        // firstEntry takes the card with the lowest key in the hand.
        ItemSprite card = (ItemSprite) table.handViews.firstEntry().getValue();
        // Presses at 44, 62 past the card's offset, so the press falls on the card itself.
        touch(host, MotionEvent.ACTION_DOWN, card.offsetX + 44, card.offsetY + 62);
        touch(host, MotionEvent.ACTION_UP, 640, 300);
    }

    /** On the joined player's turn, drags a playable card onto the table. */
    static boolean playOnTurn(GameActivity joined, PuzzleScene view) {
        // Does nothing unless the view is in state 4, which the description above calls the joined
        // player's turn.
        if (view.state == 4) {
            for (Object tile : view.tiles.values()) {
                ItemSprite card = (ItemSprite) tile;
                // Styles 0 and 2 are skipped, so only cards of another style are dragged.
                if (card.style != 2 && card.style != 0) {
                    touch(joined, MotionEvent.ACTION_DOWN, card.offsetX + 44, card.offsetY + 62);
                    touch(joined, MotionEvent.ACTION_UP, 640, 300);
                    // Plays at most one card a call; true lets the caller record that a play
                    // happened.
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aJoinedPlayerPlaysTheHostsTableFromItsOwnView() throws Exception {
        GameActivity host = start(50631);
        // Same port as the host, so this activity reaches the host's server.
        GameActivity joined = start(50631);
        joined.bean.playerName = "Ann";
        GameScene lobby = openLobby(host);

        tap(joined, 640, 390);
        waitFor(() -> lobby.players.size() == 2);
        // Key 2 in the lobby's player list is the joined player, carrying the name set on its
        // bean.
        assertEquals("Ann", ((ListEntry) lobby.players.get(2)).name);

        tap(host, 1100, 660);
        waitFor(() -> joined.scene instanceof PuzzleScene);
        CardTable table = (CardTable) host.scene;
        PuzzleScene view = (PuzzleScene) joined.scene;
        // Seat 0 belongs to id 1.
        assertEquals(1, table.slots[0].id);

        boolean joinedPlayed = false;
        // Runs up to 6000 rounds until state 6; in state 1 the host plays, and the joined player
        // plays whenever its view allows.
        for (int i = 0; i < 6000 && table.state != 6; i++) {
            if (table.state == 1) {
                playHostsCard(host, table);
            }
            // |= keeps the flag true once any play has happened.
            joinedPlayed |= playOnTurn(joined, view);
            idle(50);
            Thread.sleep(1);
        }
        assertTrue(joinedPlayed);
        assertEquals(6, table.state);
        // The result has to reach the joined player's own bean and view, not just the host's
        // table.
        waitFor(() -> joined.bean.stats.position == 1 && view.state == 5);
        // seatIndex maps player id 2 to its seat on the host's table.
        int seat = table.seatIndex(2);
        // The joined player scores 3 when its seat is among the winners and 1 otherwise.
        assertEquals(table.scores.winners[seat] ? 3 : 1, joined.bean.score);
        assertEquals(table.scores.totals[seat], joined.bean.stats.status);

        joined.onBackPressed();
        waitFor(() -> joined.scene instanceof MenuScene);
        // After the player backs out, the host marks its slot with state 2 and drops its
        // dispatcher entry.
        waitFor(() -> table.slots[seat].state == 2 && !host.bean.dispatcher.entries.containsKey(2));
        host.onBackPressed();
        waitFor(() -> host.scene instanceof MenuScene);
    }

    @Test
    public void aPlayerJoinsDuringTheDealAndAnOutOfTurnPlayIsRefused() throws Exception {
        GameActivity host = start(50632);
        openLobby(host);
        tap(host, 1100, 660);
        // Waits for state 2, which the comment below calls the deal.
        waitFor(() -> host.scene instanceof CardTable && ((CardTable) host.scene).state == 2);
        CardTable table = (CardTable) host.scene;

        // A Dispatcher with no activity behind it; the Recorder sees whatever the host sends it.
        Dispatcher player = new Dispatcher("127.0.0.1", 50632);
        Recorder seen = new Recorder();
        player.listener = seen;
        player.join();
        // A message of type 1 that carries a name acts as the join.
        Message join = Util.message(1);
        join.name = "Bo";
        player.send(join);
        // the clock stands still, so the deal is still running when the join arrives
        for (int i = 0; i < 2000 && seen.messages.isEmpty(); i++) {
            // The 5 ms real sleep gives the network threads time to deliver while the main looper
            // runs only what is already due.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(2, table.state);
        assertEquals(4, seen.messages.get(0).type);
        assertEquals(-1, seen.messages.get(0).data.slot);

        // seat 0's turn: a play of its card from another player is refused and its view sent again
        waitFor(() -> table.state == 1);
        // The first card in seat 0's tableau belongs to the seat whose turn it is, not to this
        // player.
        int card = table.deck.tableau[0].get(0);
        // The size before the play, so the host's answer will sit at this index.
        int views = seen.messages.size();
        // Type 5 carries the card index of a play.
        Message play = Util.message(5);
        play.cardIndex = card;
        player.send(play);
        waitFor(() -> seen.messages.size() > views);
        assertEquals(1, seen.messages.get(views).data.mode);
        assertEquals(1, table.state);
        // Both the state and the card are unchanged, so the play had no effect.
        assertTrue(table.deck.tableau[0].contains(card));
        // There was no back press, so the host's scheduler and dispatcher are stopped here
        // directly.
        host.bean.scheduler.stop();
        host.bean.dispatcher.stop();
    }

    @Test
    public void aDroppedConnectionReachesTheHostAsALeave() throws Exception {
        GameActivity host = start(50633);
        GameScene lobby = openLobby(host);
        Dispatcher player = new Dispatcher("127.0.0.1", 50633);
        player.listener = new Recorder();
        player.join();
        Message join = Util.message(1);
        join.name = "Cy";
        player.send(join);
        waitFor(() -> lobby.players.containsKey(2));

        // The test sends no leave; the host has to notice the closed connection on its own.
        player.stop();
        waitFor(() -> !lobby.players.containsKey(2));
        host.bean.scheduler.stop();
        host.bean.dispatcher.stop();
    }

    @Test
    public void aRefusedJoinEndsTheWaitAndTheHostLeavingEndsTheView() throws Exception {
        GameActivity joined = start(50634);
        // Only the joined activity exists on this port for now, so its join tap finds no host.
        MenuScene menu = (MenuScene) joined.scene;
        tap(joined, 640, 390);
        // Right after the tap the menu is in state 2, waiting for an answer.
        assertEquals(2, menu.state);
        // The refusal returns the menu to state 0 and its effect to style 0.
        waitFor(() -> menu.state == 0 && menu.effect.style == 0);

        // Started on the same port only now, so the second join succeeds.
        GameActivity host = start(50634);
        PuzzleScene view = joinTheTable(host, joined);
        host.onBackPressed();
        // State 11 is what the view shows once the host has gone.
        waitFor(() -> view.state == 11);
        // This tap takes the ended view back to the menu.
        tap(joined, 640, 376);
        waitFor(() -> joined.scene instanceof MenuScene);
        waitFor(() -> host.scene instanceof MenuScene);
    }

    @Test
    public void anUpdateQueuedWithTheHostsLeaveStillEndsTheView() throws Exception {
        GameActivity host = start(50635);
        GameActivity joined = start(50635);
        PuzzleScene view = joinTheTable(host, joined);
        CardTable table = (CardTable) host.scene;
        // the view has caught up and it is the host's turn
        for (int i = 0; i < 6000 && !(table.state == 1 && view.state == 1
                && view.progress.count == view.progress.position + 1); i++) {
            playOnTurn(joined, view);
            idle(50);
            Thread.sleep(1);
        }
        playHostsCard(host, table);
        host.onBackPressed();
        // the clock stands still, so the update and the leave both arrive before the view's next step
        for (int i = 0; i < 2000 && view.state != 11; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Count is two ahead of position: the host's play and its leave were both queued, and the
        // view still reached state 11.
        assertEquals(view.progress.position + 2, view.progress.count);
        idle(200);
        tap(joined, 640, 376);
        waitFor(() -> joined.scene instanceof MenuScene);
    }
}
