/*
 * Drives the card values editor through taps in 1280 by 752 design coordinates. Each test starts
 * the activity, opens the editor from the menu, then checks the card values, the move counter and
 * the editor's state after a cancel, an exhausted budget, a reset and the special player name.
 */
package app.puzzle;

import static com.game.core.GameActivityTest.idle;
import static com.game.core.GameActivityTest.tap;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.game.core.GameActivity;
import com.game.core.GameActivityTest;

import app.config.Config;
import app.render2.ItemSprite;

/** The card values editor's branches: cancel, no moves left, reset, the named player's budget. */
@RunWith(RobolectricTestRunner.class)
public class MatchSceneTest {

    private static MatchScene open(GameActivity activity) {
        // Tapping at 640, 530 on the menu, then idling a second, lets the activity's steps switch
        // to the editor scene.
        tap(activity, 640, 530);
        idle(1000);
        return (MatchScene) activity.scene;
    }

    private static int value(MatchScene values, int card) {
        return ((ItemSprite) values.cards.get(card)).count;
    }

    @Test
    public void cancelRestoresTheValuesAndTheMoves() {
        GameActivity activity = GameActivityTest.start(50621);
        MatchScene values = open(activity);
        // Choosing card 1 and tapping at 140, 75 changes its value and spends a move; cancel
        // undoes both, leaving value 2 and 20 moves.
        tap(activity, 160, 150);
        tap(activity, 140, 75);
        tap(activity, 940, 700);             // cancel
        assertEquals(2, value(values, 1));
        assertEquals(20, values.moveCounter.value);
        assertEquals(1, values.state);
    }

    @Test
    public void withNoMovesLeftNothingChanges() {
        GameActivity activity = GameActivityTest.start(50622);
        // One move allows one change: of the two value taps, only the first counts, leaving value
        // 3 and a counter of 0.
        activity.bean.moveCount = 1;
        MatchScene values = open(activity);
        tap(activity, 160, 150);
        tap(activity, 140, 75);
        tap(activity, 140, 75);
        assertEquals(3, value(values, 1));
        assertEquals(0, values.moveCounter.value);
        tap(activity, 720, 700);             // save
        // After saving with no moves left, a tap no longer chooses a card, so the state stays 1.
        tap(activity, 160, 150);             // no card can be chosen
        assertEquals(1, values.state);
    }

    @Test
    public void resetSetsTheDefaultsToBeSaved() {
        GameActivity activity = GameActivityTest.start(50623);
        // The bean's value is changed before opening, so the reset has something to undo.
        activity.bean.cardValues[0] = 9;
        MatchScene values = open(activity);
        tap(activity, 160, 150);
        tap(activity, 720, 700);             // save, which shows reset
        tap(activity, 1160, 700);            // reset
        assertEquals(Config.defaultCardValues[0], value(values, 0));
        // Reset changes only the shown values; the bean keeps 9 until the save at 720, 700 writes
        // the defaults.
        assertEquals(9, activity.bean.cardValues[0]);
        tap(activity, 720, 700);
        assertEquals(Config.defaultCardValues[0], activity.bean.cardValues[0]);
    }

    @Test
    public void pikachuGetsTheLargeBudget() {
        GameActivity activity = GameActivityTest.start(50624);
        // The name is set before opening, and the extra 200 ms idle lets the editor show the
        // 9999-move budget.
        activity.bean.playerName = "Pikachu";
        MatchScene values = open(activity);
        idle(200);
        assertEquals(9999, values.moveCounter.value);
    }
}
