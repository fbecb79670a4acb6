/*
 * Runs a waiting-room scene that lists connected players, driven by a state field that update,
 * onTouch, requestExit and handleMessage all read and change. On its first update it registers
 * itself as the dispatcher's GameListener, adds the local player under id 1, starts the network
 * and the scheduler thread, and then waits in state 1 for the start button. onPlayerChanged adds
 * or removes remote players in the shared entry map and rebroadcasts the whole map, and the score
 * list reads that same map. Both ways out end when the fade overlay reports style 2: state 1 moves
 * to scene 6, while state 3 stops the scheduler and network and moves to scene 2.
 */
package app.puzzle;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.render.BaseScene;
import app.render2.FadeOverlay;
import app.render2.MoveCounter;
import app.render2.OrbitSprite;
import app.render2.PulseSprite;
import app.render2.ScrollListSprite;
import app.render2.StateSprite;

import com.game.core.GameBean;

import java.util.concurrent.ConcurrentSkipListMap;

import app.config.Config;
import app.session.Dispatcher;
import app.session.GameListener;
import app.session.ListEntry;
import app.session.Message;
import app.session.Scheduler;
import app.util.Util;

public final class GameScene extends BaseScene implements GameListener
{
    public Dispatcher network;
    /**
     * Same map object as network.entries, assigned in initViews, so entries added by
     * onPlayerChanged appear in scoreView without copying; keys stay sorted, with the local player
     * at 1.
     */
    public ConcurrentSkipListMap players;
    public StateSprite background;
    public PulseSprite startButton;
    public FadeOverlay progressBar;
    public ScrollListSprite scoreView;
    public OrbitSprite effect;
    public MoveCounter countLabel;
    /**
     * Counts update calls made in state 2; update uses it to delay the exit fade.
     */
    public int waitTicks;

    /* constructor */
    public GameScene(GameBean bean)
    {
        super(bean);
    }
    
    @Override
    public final void initViews()
    {
        GameBean bean = this.bean;
        this.network = bean.dispatcher;
        this.players = network.entries;
        this.background = new StateSprite(bean, 0);
        
        this.startButton = new PulseSprite(bean);
        this.startButton.setBounds(Config.gameButtonBounds);
        this.startButton.setOffset(Config.gameButtonOffset);
        this.startButton.setState(2);
        
        this.scoreView = new ScrollListSprite(bean);
        this.scoreView.setListBounds(Config.gameListBounds);
        this.scoreView.setState(1);
        
        this.effect = new OrbitSprite(bean);
        this.effect.setOffset(Config.gameEffectOffset);
        
        this.countLabel = new MoveCounter(bean);
        this.countLabel.setValue(bean.score);
        this.countLabel.setState(1);
        
        // update treats style 2 on this overlay as the end of the transition that setState(1)
        // starts.
        this.progressBar = new FadeOverlay(bean, 1);
        this.progressBar.setState(3);
    }

    @Override
    public final void update()
    {
        GameBean bean = this.bean;
        switch (this.state)
        {
        // State 0 runs once, on the first update after initViews, because it sets state to 1 at
        // the end.
        case 0:
            Dispatcher net = this.network;
            String name = bean.playerName;
            int score = bean.score;
            // The listener is set before net.start(), so it is already in place when the
            // dispatcher starts.
            net.listener = this;
            ListEntry entry = new ListEntry();
            entry.id = 1;
            entry.name = name;
            entry.score = score;
            net.entries.put(1, entry);
            net.start();
            
            Scheduler m = bean.scheduler;
            m.prepare();
            // The scheduler runs on a new thread of its own; prepare is called before that thread
            // starts and schedule after it.
            new Thread(m).start();
            m.schedule(m);
            
    		// players aliases network.entries, so this binds the list to the live map;
    		// updateMaxScroll recomputes the scroll range for the single local entry.
    		this.scoreView.entries = this.players;
    		this.scoreView.updateMaxScroll();
            this.state = 1;
            break;
            
        case 1:
            // A start-button touch calls progressBar.setState(1); once the overlay reaches style 2
            // the game moves to scene 6.
            if (this.progressBar.style == 2)
                bean.nextScene = 6;
            break;
            
        case 2:
            // handleMessage(8) enters this state; with waitTicks starting at 0, it counts from 0
            // to 5 over five updates, and the sixth update starts the fade and moves to state 3.
            if (this.waitTicks < 5)
                this.waitTicks++;
            else
            {
                this.progressBar.setState(1);
                this.state = 3;
            }
            break;
            
        case 3:
            // Teardown waits for the fade to finish, then stops the scheduler before the network
            // and moves to scene 2.
            if (this.progressBar.style == 2)
            {
                bean.scheduler.stop();
                this.network.stop();
                bean.nextScene = 2;
            }
            break;
        }
    }

    @Override
    public final void draw(Canvas canvas)
    {
        // Drawn back to front, so the overlay painted last covers everything during fades.
        this.background.drawMode(canvas);
        this.scoreView.drawList(canvas);
        this.startButton.drawState(canvas);
        this.countLabel.drawLabel(canvas);
        this.effect.drawRing(canvas);
        this.progressBar.drawOverlay(canvas);
    }

    @Override
    public final void onTouch(float x, float y, MotionEvent event)
    {
    	int ex = (int)x;
    	int ey = (int)y;
    	switch (this.state)
    	{
    	case 0:
    		break;
            
    	case 1:
    		// Only the start-button check is limited to ACTION_DOWN; the score list below receives
    		// every action code, down, move or up alike.
    		if (event.getAction() == MotionEvent.ACTION_DOWN)
                if (this.startButton.contains(ex, ey))
                {
                    this.startButton.setActive(true);
                    this.progressBar.setState(1);
                }
    	    this.scoreView.handleTouch(ex, ey, event.getAction());
    	    break;
            
    	case 2:
    	    break;
    	    
    	case 3:
    	    break;
    	}
    }

    @Override
    public final void requestExit()
    {
        // Once the exit has begun in state 2 or 3, further requests are ignored; otherwise code 8
        // is posted, the code that handleMessage acts on.
        if (this.state == 2 || this.state == 3)
            return;
        this.bean.handler.sendEmptyMessage(8);
    }
    
    @Override
    public final void onTick(long curTime)
    {
        this.effect.advance();
        this.progressBar.updateAlpha(curTime);
    }

    @Override
    public final void handleMessage(int what)
    {
        // Starts the exit: switches the effect, sends a type 2 message to the network, posts code
        // 3 to the scheduler's handler, and then leaves the delay to update's state 2.
        if (what == 8)
        {
            this.effect.setState(1);
            this.network.send(Util.message(2));
            this.bean.scheduler.getHandler().sendEmptyMessage(3);
            this.state = 2;
        }
    }

    @Override
    public final void onPause()
    {
    	this.bean.handler.sendEmptyMessage(6);
    }

    @Override
    public final void onPlayerChanged(Message message, int actor)
    {
        int type = message.type;
        // Type 1 adds or replaces the actor's entry, since put overwrites an existing key, and
        // then broadcasts the whole map in a type 3 message.
        if (type == 1)
        {
            Dispatcher net = this.network;
            String name = message.name;
            int score = message.score;
            ListEntry entry = new ListEntry();
            entry.id = actor;
            entry.score = score;
            entry.name = name;
            net.entries.put(actor, entry);
            // The same map object is assigned again; the real work is updateMaxScroll, which
            // accounts for the added row.
            this.scoreView.entries = this.players;
    		this.scoreView.updateMaxScroll();
            Message msg = Util.message(3);
            msg.entries = this.network.entries;
            this.network.send(msg);
        }

        // This is checked after the type 1 block, so only type 2 uses it; a leave for an unknown
        // actor sends nothing.
        boolean found = this.network.entries.get(actor) != null;
        if (found && type == 2)
        {
            Dispatcher net = this.network;
            // The actor is removed from all three per-player maps so no state is left for it, and
            // the reduced list is then rebroadcast.
            net.entries.remove(actor);
            net.stateMap.remove(actor);
            net.dataMap.remove(actor);
            Message msg = Util.message(3);
            msg.entries = this.network.entries;
            this.network.send(msg);
        }
    }
}
