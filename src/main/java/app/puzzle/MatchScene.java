/*
 * Shows 52 card sprites in a 13 by 4 grid and lets the player spend a limited move budget raising
 * or lowering one card's count at a time. The state field drives two modes: state 1 selects a
 * card, and state 2 edits it with the two markers and then saves or cancels. Saved values live in
 * bean.cardValues, which cardValues points to, and in bean.moveCount. Sprite counts and the
 * counter are a working copy until save writes them back or cancel reloads them. requestExit
 * starts the overlay fade, and update switches to scene 2 when the overlay reports style 2.
 */
package app.puzzle;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.render.BaseScene;
import app.render2.FadeOverlay;
import app.render2.ItemSprite;
import app.render2.MoveCounter;
import app.render2.PulseSprite;
import app.render2.StateSprite;

import com.game.core.GameBean;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import app.config.Config;

public final class MatchScene extends BaseScene
{
    /**
     * Keyed by grid index 0 to 51; each sprite's colorIndex equals its key, which is how
     * selectedIndex is later used to look the sprite up again.
     */
    public ConcurrentSkipListMap cards;
    /**
     * Key of the card being edited in state 2, read by the marker taps.
     */
    public int selectedIndex;
    /**
     * Same array as bean.cardValues, so a save writes straight into the bean; it must hold at
     * least 52 values.
     */
    public int[] cardValues;
    public StateSprite background;
    public PulseSprite leftMarker;
    public PulseSprite rightMarker;
    public PulseSprite resetButton;
    public PulseSprite cancelButton;
    public PulseSprite saveButton;
    public MoveCounter moveCounter;
    public FadeOverlay progressBar;

    /* constructor */
    public MatchScene(GameBean bean)
    {
        super(bean);
    }

    @Override
    public final void initViews()
    {
        GameBean bean = this.bean;
        this.background = new StateSprite(bean, 0);
        this.background.setState(1);
        
        this.cards = new ConcurrentSkipListMap();
        this.cardValues = bean.cardValues;
        
		// Index i maps to column i % 13 and row i / 13; for i = 27 that is column 1, row 2, so the
		// card sits at baseX + stepX and baseY + 2 * stepY. Config.cardGrid holds baseX, baseY,
		// stepX and stepY in that order.
		for (int i = 0, n = 52; i < n; i++)
		{
            ItemSprite card = new ItemSprite(bean);
            int stepX = Config.cardGrid[2];
            int baseX = Config.cardGrid[0];
            int cellX = i % 13;
            card.offsetX = baseX + stepX * cellX;
            int stepY = Config.cardGrid[3];
            int baseY = Config.cardGrid[1];
            int cellY = i / 13;
            card.offsetY = baseY + stepY * cellY;
            card.colorIndex = i;
            // Sprites start with the saved values, which makes them the working copy that cancel
            // restores.
            card.setCount(this.cardValues[i]);
            card.setBounds(Config.cardBounds);
            card.setState(14);
            this.cards.put(i, card);
		}
		
		this.leftMarker = new PulseSprite(bean);
		this.leftMarker.setBounds(Config.markerBounds);
		this.rightMarker = new PulseSprite(bean);
		this.rightMarker.setBounds(Config.markerBounds);
		this.resetButton = new PulseSprite(bean);
		this.resetButton.setBounds(Config.matchButtonBounds);
        this.cancelButton = new PulseSprite(bean);
        this.cancelButton.setBounds(Config.matchButtonBounds);
        this.saveButton = new PulseSprite(bean);
        this.saveButton.setBounds(Config.matchButtonBounds);
        this.resetButton.setOffset(Config.resetButtonOffset);
        this.cancelButton.setOffset(Config.cancelButtonOffset);
        this.saveButton.setOffset(Config.saveButtonOffset);
        // Save and cancel start at state 0 and get styles 14 and 15 only from enterMatchMode;
        // onTouch checks those styles before acting on a hit.
        this.cancelButton.setState(0);
        this.saveButton.setState(0);
        
        this.moveCounter = new MoveCounter(bean);
        this.moveCounter.setOffset(Config.moveCounterOffset);
        this.moveCounter.setState(5);
        
        this.progressBar = new FadeOverlay(bean, 1);
        this.progressBar.setState(3);
    }

    @Override
    public final void onTick(long time)
    {
        this.progressBar.updateAlpha(time);
    }
    
    @Override
    public final void update()
    {
        GameBean bean = this.bean;
        switch (this.state)
        {
        // Runs once to load the move budget into the counter, then moves to the select state.
        case 0:
            // this player name starts with a large move budget
            MoveCounter label;
            int value;
            if (!bean.playerName.equals("皮卡丘") && !bean.playerName.equals("Pikachu"))
            {
                label = this.moveCounter;
                value = bean.moveCount;
            }
            else
            {
                label = this.moveCounter;
                value = 9999;
            }
            // Save copies the counter into bean.moveCount, so the 9999 budget is stored back once
            // the player saves.
            label.setValue(value);
            this.state = 1;
            break;

        case 1:
            break;

        case 2:
            break;

        case 3:
            // Exit waits for the fade started in requestExit to reach style 2.
            if (this.progressBar.style == 2)
            {
                bean.nextScene = 2;
            }
            break;
        }
    }

    @Override
    public final void draw(Canvas canvas)
    {
        this.background.drawMode(canvas);
        
        // Cards are drawn in key order, row by row, before the markers, buttons and overlay, so
        // those stay on top.
        Iterator iter = this.cards.values().iterator();
        while (iter.hasNext())
        {
            ItemSprite sprite = (ItemSprite)iter.next();
            sprite.drawItem(canvas);
        }
        
        this.leftMarker.drawState(canvas);
        this.rightMarker.drawState(canvas);
        this.resetButton.drawState(canvas);
        this.cancelButton.drawState(canvas);
        this.saveButton.drawState(canvas);
        this.moveCounter.drawLabel(canvas);
        this.progressBar.drawOverlay(canvas);
    }

    @Override
    public final void onTouch(float x, float y, MotionEvent event)
    {
    	int ex = (int)x;
    	int ey = (int)y;
        // Only ACTION_DOWN is handled; states 0 and 3 match no case, so taps there are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	Integer key;
        	ItemSprite sprite;
        	Map.Entry entry;

            switch (this.state)
            {
            case 1:
                // The reset button resets every sprite to Config.defaultCardValues, leaving
                // cardValues and the counter unchanged, and still enters match mode below.
                if (this.resetButton.style == 16 && this.resetButton.contains(ex, ey))
                {
                    Iterator iter = this.cards.entrySet().iterator();
                    
                    entry = null;
                    while (iter.hasNext())
                    {
                        entry = (Map.Entry)iter.next();
                        key = (Integer)entry.getKey();
                        sprite = (ItemSprite)entry.getValue();
                        sprite.setCount(Config.defaultCardValues[key]);
                    }
                }
                else
                {
                    // With no moves left, a tap on a card neither selects it nor leaves the select
                    // state.
                    int total = this.moveCounter.value;
                    boolean moves = (total > 0);
                    if (!moves)
                        break;
                    
                    Iterator iter = this.cards.values().iterator();
                    
                    boolean found = false;
                    sprite = null;
                    // Takes the first card in key order whose bounds contain the tap; if grid
                    // cells overlap, the lower index wins.
                    while (iter.hasNext())
                    {
                        sprite = (ItemSprite)iter.next();
                        if (sprite.contains(ex, ey))
                        {
                            found = true;
                            break;
                        }
                    }
                    
                    if (!found)
                        break;
                    
                    // The markers are placed relative to the chosen card by fixed Config offsets
                    // and given styles 12 and 13, the styles that the edit-mode checks require.
                    this.selectedIndex = sprite.colorIndex;
                    this.leftMarker.offsetX = sprite.offsetX + Config.leftMarkerOffset[0];
                    this.leftMarker.offsetY = sprite.offsetY + Config.leftMarkerOffset[1];
                    this.leftMarker.setState(12);
                    this.rightMarker.offsetX = sprite.offsetX + Config.rightMarkerOffset[0];
                    this.rightMarker.offsetY = sprite.offsetY + Config.rightMarkerOffset[1];
                    this.rightMarker.setState(13);
                }
                
                // Reached after a reset or a successful selection; a miss or a zero budget has
                // already broken out above.
                this.enterMatchMode();
                break;
                
            case 2:
                GameBean bean = this.bean;
                // Save and cancel are tested first, so they win over markers or cards under the
                // same point.
                if (this.saveButton.style == 14 && this.saveButton.contains(ex, ey))
                {
                    Iterator iter = this.cards.entrySet().iterator();
                    
                    entry = null;
                    while (iter.hasNext())
                    {
                        entry = (Map.Entry)iter.next();
                        key = (Integer)entry.getKey();
                        sprite = (ItemSprite)entry.getValue();
                        // Commits the working copy: all 52 counts go into the shared array and the
                        // remaining budget into bean.moveCount.
                        this.cardValues[key] = sprite.count;
                    }
                    
                    bean.moveCount = this.moveCounter.value;
                    this.enterSelectMode();
                }
                else if (this.cancelButton.style == 15 && this.cancelButton.contains(ex, ey))
                {
                    Iterator iter = this.cards.entrySet().iterator();
                    
                    entry = null;
                    while (iter.hasNext())
                    {
                        entry = (Map.Entry)iter.next();
                        key = (Integer)entry.getKey();
                        sprite = (ItemSprite)entry.getValue();
                        // Discards edits by reloading every sprite from the saved array and the
                        // counter from bean.moveCount, which also gives back the moves spent.
                        sprite.setCount(this.cardValues[key]);
                    }
                    
                    this.moveCounter.setValue(bean.moveCount);
                    this.enterSelectMode();
                }
                else if (this.leftMarker.style == 12 && this.leftMarker.contains(ex, ey))
                {
                    int total = this.moveCounter.value;
                    boolean moves = (total > 0);
                    if (!moves)
                        break;
                    
                    sprite = (ItemSprite)this.cards.get(this.selectedIndex);
                    // Each tap adds 1 and costs one move; with a budget of 3, two left taps raise
                    // the count by 2 and leave 1.
                    sprite.setCount(((ItemSprite)this.cards.get(this.selectedIndex)).count + 1);
                    
                    this.decrementMoves();
                }
                else if (this.rightMarker.style == 13 && this.rightMarker.contains(ex, ey))
                {
                    int total = this.moveCounter.value;
                    boolean moves = (total > 0);
                    if (!moves)
                        break;
                    
                    sprite = (ItemSprite)this.cards.get(this.selectedIndex);
                    // Lowers the count by 1, with no lower bound in this code, and costs one move
                    // like the left marker.
                    sprite.setCount(((ItemSprite)this.cards.get(this.selectedIndex)).count - 1);
                    
                    this.decrementMoves();
                }
                else
                {
                    // A tap elsewhere can pick another card without leaving edit mode, so edits to
                    // the previous card stay pending until save or cancel.
                    int total = this.moveCounter.value;
                    boolean moves = (total > 0);
                    if (!moves)
                        break;
                    
                    Iterator iter = this.cards.values().iterator();
                    
                    boolean found = false;
                    sprite = null;
                    while (iter.hasNext())
                    {
                        sprite = (ItemSprite)iter.next();
                        if (sprite.contains(ex, ey))
                        {
                            found = true;
                            break;
                        }
                    }
                    
                    if (found)
                    {
                        this.selectedIndex = sprite.colorIndex;
                        this.leftMarker.offsetX = sprite.offsetX + Config.leftMarkerOffset[0];
                        this.leftMarker.offsetY = sprite.offsetY + Config.leftMarkerOffset[1];
                        this.leftMarker.setState(12);
                        this.rightMarker.offsetX = sprite.offsetX + Config.rightMarkerOffset[0];
                        this.rightMarker.offsetY = sprite.offsetY + Config.rightMarkerOffset[1];
                        this.rightMarker.setState(13);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void requestExit()
    {
        // Keeps a repeated exit request from restarting the fade.
        if (this.state != 3)
        {
            this.progressBar.setState(1);
            this.state = 3;
        }
    }
    
    /**
     * Edit mode: hides reset and shows save and cancel in the styles that onTouch expects.
     */
    public final void enterMatchMode()
    {
        this.resetButton.setState(0);
        this.saveButton.setState(14);
        this.cancelButton.setState(15);
        this.state = 2;
    }
    
    /**
     * Select mode: hides the markers, save and cancel, and shows reset in style 16, the style its
     * touch check needs.
     */
    public final void enterSelectMode()
    {
        this.leftMarker.setState(0);
        this.rightMarker.setState(0);
        this.resetButton.setState(16);
        this.saveButton.setState(0);
        this.cancelButton.setState(0);
        this.state = 1;
    }
    
    public final void decrementMoves()
    {
        MoveCounter counter = this.moveCounter;
        int remaining = counter.value - 1;
        counter.setValue(remaining);
        
        // Only the step to exactly 0 hides the markers; every caller first requires a positive
        // budget, so the counter does not go below 0 here.
        if (remaining == 0)
        {
            this.leftMarker.setState(0);
            this.rightMarker.setState(0);
        }
    }
}
