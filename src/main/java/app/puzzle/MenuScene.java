/*
 * Runs the menu screen: a touch picks a button, and then either a fade to another scene or a join
 * handshake with a host follows. Picking open or values records the target scene and starts the
 * overlay fading, and update switches scenes once the overlay's style reaches 2. Picking join
 * makes this scene the dispatcher's listener, connects, sends a type 1 message with the player's
 * name and score, and waits in state 2. While waiting, only messages from id 1, the host, count: a
 * type 2 drops back to state 0, and a type 4 stores its token and seat, queues its data and moves
 * on to scene 4.
 */
package app.puzzle;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.config.Config;
import app.progress.ProgressTracker;
import app.render.BaseScene;
import app.render2.FadeOverlay;
import app.render2.OrbitSprite;
import app.render2.PulseSprite;
import app.render2.StateSprite;
import app.session.Dispatcher;
import app.session.GameListener;
import app.session.Message;
import app.util.Util;

import com.game.core.GameBean;

/**
 * Scene 2, the menu: open a table (the lobby, scene 3), join a table, or edit the card values
 * (scene 5). State 0 waits for a button, state 1 fades out to the chosen scene, state 2 waits for
 * the host while joining and starts the joined player's table (scene 4) with its first update.
 */
public final class MenuScene extends BaseScene implements GameListener
{
    public StateSprite background;
    public PulseSprite openButton;
    public PulseSprite joinButton;
    public PulseSprite valuesButton;
    public OrbitSprite effect;
    public FadeOverlay progressBar;
    /**
     * The scene number that leaveFor picked, read by update once the fade ends.
     */
    public int target;

    public MenuScene(GameBean bean)
    {
        super(bean);
    }

    @Override
    public final void initViews()
    {
        GameBean bean = this.bean;
        this.background = new StateSprite(bean, 0);
        this.background.setState(2);
        this.openButton = this.button(1, Config.menuButtonOffsets[0]);
        this.joinButton = this.button(3, Config.menuButtonOffsets[1]);
        this.valuesButton = this.button(4, Config.menuButtonOffsets[2]);
        this.effect = new OrbitSprite(bean);
        this.effect.setOffset(Config.infoOffset);
        this.progressBar = new FadeOverlay(bean, 1);
        this.progressBar.setState(3);
    }

    private PulseSprite button(int style, int[] offset)
    {
        PulseSprite button = new PulseSprite(this.bean);
        button.setBounds(Config.menuButtonBounds);
        button.setOffset(offset);
        button.setState(style);
        return button;
    }

    @Override
    public final void update()
    {
        // Only the fade started by leaveFor ends here; a join (state 2) leaves the menu through
        // onPlayerChanged instead.
        if (this.state == 1 && this.progressBar.style == 2)
            this.bean.nextScene = this.target;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        this.background.drawMode(canvas);
        this.openButton.drawState(canvas);
        this.joinButton.drawState(canvas);
        this.valuesButton.drawState(canvas);
        this.effect.drawRing(canvas);
        this.progressBar.drawOverlay(canvas);
    }

    @Override
    public final void onTouch(float x, float y, MotionEvent event)
    {
        int ex = (int)x;
        int ey = (int)y;
        // Ignores touches while fading or joining, and every action but the press, so one tap
        // cannot pick two buttons or send a second join.
        if (this.state != 0 || event.getAction() != MotionEvent.ACTION_DOWN)
            return;
        if (this.openButton.contains(ex, ey))
            this.leaveFor(this.openButton, 3);
        else if (this.valuesButton.contains(ex, ey))
            this.leaveFor(this.valuesButton, 5);
        else if (this.joinButton.contains(ex, ey))
        {
            // Joining: the host's updates are queued from the first one on, as PuzzleScene plays
            // them.
            this.joinButton.setActive(true);
            // A fresh tracker, so count starts at 0 and the host's first update is queued at
            // position 0.
            this.bean.progress = new ProgressTracker();
            Dispatcher net = this.bean.dispatcher;
            // Set before join, so a refused connection, reported as a type 2 from id 1, reaches
            // this scene's wait.
            net.listener = this;
            net.join();
            Message join = Util.message(1);
            join.name = this.bean.playerName;
            join.score = this.bean.score;
            net.send(join);
            this.effect.setState(3);
            // State 2 locks the buttons until the host answers.
            this.state = 2;
        }
    }

    private void leaveFor(PulseSprite button, int scene)
    {
        button.setActive(true);
        this.target = scene;
        this.progressBar.setState(1);
        // State 1 locks the buttons until update switches scenes.
        this.state = 1;
    }

    // Back on the menu ends a pending join; the start then closes the game.
    @Override
    public final void requestExit()
    {
        this.bean.dispatcher.stop();
    }

    @Override
    public final void onTick(long elapsed)
    {
        this.effect.advance();
        this.progressBar.updateAlpha(elapsed);
    }

    @Override
    public final void handleMessage(int what)
    {
    }

    @Override
    public final void onPause()
    {
    }

    @Override
    public final void onPlayerChanged(Message message, int playerId)
    {
        // A joined player's only connection is the host, at id 1.
        if (this.state != 2 || playerId != 1)
            return;
        if (message.type == 2)
        {
            // The host refused or left: the wait ends.
            this.bean.dispatcher.stop();
            this.effect.setState(0);
            this.state = 0;
        }
        else if (message.type == 4)
        {
            Dispatcher net = this.bean.dispatcher;
            // The dispatcher stamps this token on every later message it sends.
            net.token = message.token;
            this.bean.sessionId = message.token;
            this.bean.playerId = message.seat;
            ProgressTracker progress = this.bean.progress;
            // With the fresh tracker, this is position 0, and count becomes 1.
            progress.responses.put(progress.count, message.data);
            progress.count++;
            this.bean.nextScene = 4;
        }
    }
}
