/*
 * Drives the app as a user would: it starts a GameActivity under Robolectric, advances its main
 * looper on a simulated clock and sends touches to its view. Native graphics are used so that
 * drawing makes real pixels. The static helpers start, idle, touch and tap are shared with the
 * network tests. start writes the port into the "settings" preferences before the activity is
 * built, and touch scales points of the fixed 1280 × 752 layout by the bean's scale. The tests go
 * through the menu, the card values screen, the lobby and a full dealt, played and scored round.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.puzzle.CardTable;
import app.puzzle.GameScene;
import app.puzzle.MatchScene;
import app.puzzle.MenuScene;
import app.render2.ItemSprite;
import app.session.ListEntry;

/** The jobs, run as a user runs them: the activity, its loop and touches on its view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

    public static GameActivity start(int port) {
        // commit writes the port at once, so it is in place before setup runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("port", port).commit();
        // setup runs the activity through creation, start and resume before the test touches it.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    public static void idle(long millis) {
        // idleFor moves the simulated clock forward and runs every main-looper task that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A touch at a point of the 1280 × 752 screen, in the view's pixels. */
    public static void touch(GameActivity activity, int action, int x, int y) {
        // Layout points are scaled into view pixels: with a scaleX of 1.5, x = 640 becomes 960.
        // Down time, event time and meta state are all 0.
        activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                x * activity.bean.scale.scaleX, y * activity.bean.scale.scaleY, 0));
    }

    /**
     * Down and up at one point with no move in between.
     */
    public static void tap(GameActivity activity, int x, int y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void startsOnTheMenuStepsDrawsAndFinishesOnBack() {
        GameActivity activity = start(50601);
        assertTrue(activity.scene instanceof MenuScene);
        // A scale other than 1 shows the layout was fitted to the test screen rather than used as
        // is.
        assertNotEquals(1f, activity.bean.scale.scaleX);

        Bitmap frame = Bitmap.createBitmap(activity.view.getWidth(), activity.view.getHeight(), Bitmap.Config.ARGB_8888);
        activity.view.draw(new Canvas(frame));
        // A non-zero pixel near the top centre shows the draw painted something.
        assertNotEquals(0, frame.getPixel(frame.getWidth() / 2, 5));

        tap(activity, 640, 530);
        idle(1000);
        assertTrue(activity.scene instanceof MatchScene);
        activity.onBackPressed();
        idle(1000);
        assertTrue(activity.scene instanceof MenuScene);
        activity.onBackPressed();
        // A back press on the menu finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardValuesCostAMoveEachAndSaveToTheBean() {
        GameActivity activity = start(50602);
        tap(activity, 640, 530);
        idle(1000);
        MatchScene values = (MatchScene) activity.scene;
        idle(200);
        // The values screen starts with 20 moves.
        assertEquals(20, values.moveCounter.value);

        tap(activity, 160, 150);            // the card 2 of the first row
        tap(activity, 140, 75);             // its +1 marker
        tap(activity, 140, 75);
        tap(activity, 210, 75);             // its -1 marker
        // Card 2 goes +1, +1, −1 to 3, and each of the three taps costs a move, so 20 becomes 17;
        // the bean still holds 2 until saved.
        assertEquals(3, ((ItemSprite) values.cards.get(1)).count);
        assertEquals(17, values.moveCounter.value);
        assertEquals(2, activity.bean.cardValues[1]);

        tap(activity, 720, 700);            // save
        // Saving copies both the card value and the move count into the bean.
        assertEquals(3, activity.bean.cardValues[1]);
        assertEquals(17, activity.bean.moveCount);
    }

    @Test
    public void aTableOpensFromTheLobbyAndBackReturnsToTheMenu() {
        GameActivity activity = start(50603);
        // Set before the lobby opens, so the lobby's count label must show 7.
        activity.bean.score = 7;
        tap(activity, 640, 250);
        idle(1000);
        GameScene lobby = (GameScene) activity.scene;
        // Entry 1 of the score view carries the name "Player".
        assertEquals("Player", ((ListEntry) lobby.scoreView.entries.get(1)).name);
        assertEquals(7, lobby.countLabel.value);

        tap(activity, 1100, 660);
        idle(1500);
        assertTrue(activity.scene instanceof CardTable);
        activity.onBackPressed();
        idle(2000);
        assertTrue(activity.scene instanceof MenuScene);
        // Leaving the table clears every dispatcher entry.
        assertTrue(activity.bean.dispatcher.entries.isEmpty());
    }

    @Test
    public void aRoundIsDealtPlayedScoredAndDealtAgain() {
        GameActivity activity = start(50604);
        tap(activity, 640, 250);
        idle(1000);
        tap(activity, 1100, 660);
        idle(1000);
        CardTable table = (CardTable) activity.scene;
        // No limit here: the loop advances 100 ms at a time until state 3.
        while (table.state != 3) {
            idle(100);
        }
        // dealt: six cards a seat, a rank card on each pile, 24 in the stock
        assertEquals(24, table.deck.cards.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(6, table.deck.tableau[i].size());
            assertEquals(1, table.deck.piles[i].size());
        }

        boolean returned = false;
        // At most 2000 ticks of 100 ms; the round is over at state 6.
        for (int ticks = 0; table.state != 6 && ticks < 2000; ticks++) {
            if (table.state == 1) {
                ItemSprite card = (ItemSprite) table.handViews.firstEntry().getValue();
                int style = card.style;
                touch(activity, MotionEvent.ACTION_DOWN, card.offsetX + 44, card.offsetY + 62);
                if (!returned) {
                    // dropped away from the piles, the card goes back into the hand
                    touch(activity, MotionEvent.ACTION_UP, 100, 740);
                    // The returned card keeps its style.
                    assertEquals(style, card.style);
                    returned = true;
                    // continue skips the idle, so the next pass presses the card again while it is
                    // still state 1.
                    continue;
                }
                // This drag sends a move before the release, unlike playHostsCard.
                touch(activity, MotionEvent.ACTION_MOVE, 640, 300);
                touch(activity, MotionEvent.ACTION_UP, 640, 300);
                // Straight after the drop the table is in state 7.
                assertEquals(7, table.state);
            }
            idle(100);
        }
        assertEquals(6, table.state);
        // The stock has been used up by the end of the round.
        assertEquals(0, table.deck.cards.size());
        assertEquals(1, activity.bean.stats.position);
        int score = table.scores.winners[0] ? 3 : 1;
        assertEquals(score, activity.bean.score);
        // totals are the card values of each seat's captured cards
        for (int seat = 0; seat < 4; seat++) {
            int total = 0;
            // Each captured card counts at the bean's value for it, so edits made on the values
            // screen change the totals.
            for (int card : table.scores.piles[seat]) {
                total += activity.bean.cardValues[card];
            }
            assertEquals(total, table.scores.totals[seat]);
        }

        tap(activity, 640, 670);            // OK
        idle(300);
        // After OK the table is back in state 2, dealing again.
        assertEquals(2, table.state);
        activity.onBackPressed();
        idle(2000);
        assertTrue(activity.scene instanceof MenuScene);
    }
}
