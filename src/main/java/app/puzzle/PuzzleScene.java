/*
 * A game screen that plays back queued responses one at a time and lets the player drag a row tile
 * onto a drop area to play it. onPlayerChanged stores each incoming response in progress.responses
 * under progress.count. Whenever progress.status is not 1, update() moves progress.position on by
 * one and hands the next stored response to applyResponse. applyResponse rebuilds the row, the
 * grid and the side counters, then picks the animation state. update() and onTick() step that
 * state's sprites each frame and set status back to 0 when it ends. States 11, 12 and 13 form the
 * exit path, which ends with a fade and a switch to scene 2.
 */
package app.puzzle;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.config.Config;
import app.progress.ProgressTracker;
import app.render.BaseScene;
import app.render.CanvasRenderer;
import app.render.ScoreTable;
import app.render2.ButtonSprite;
import app.render2.FadeOverlay;
import app.render2.ItemSprite;
import app.render2.ItemSprite2;
import app.render2.OrbitSprite;
import app.render2.StateSprite;
import app.session.Dispatcher;
import app.session.GameListener;
import app.session.Message;
import app.util.Util;

import com.game.core.GameBean;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Screen driven by the int `state`: update() steps the current animation and, once
 * progress.status is no longer 1, plays the next queued response.
 */
public final class PuzzleScene extends BaseScene implements GameListener {

	/**
	 * Shows a count while in state 10: the stock size, or STEP_COUNTS during the reveal.
	 */
	public ItemSprite hud;
	/**
	 * One sprite reused for the played tile, the draw animation and the move animation.
	 */
	public ItemSprite selected;
	public ItemSprite preview;
	/**
	 * Follows the finger during a drag. auxValue keeps the style of the tile it was lifted from.
	 */
	public ItemSprite draggedTile;

	public OrbitSprite effect;
	public ItemSprite2 panel;
	public StateSprite background;
	/**
	 * Fade overlay; update() switches scenes once its style reaches 2.
	 */
	public FadeOverlay timer;
	/**
	 * Drop target for a drag; only its bounds are used.
	 */
	public CanvasRenderer button;

	public PuzzleScene(GameBean bean) {
		super(bean);
	}

	@Override
	public final void onPause() {
	}

	/**
	 * Only messages from sender 1 are handled. Type 2 stops the dispatcher and parks the view in
	 * state 11 until a touch or back press starts the fade.
	 */
	@Override
	public final void onPlayerChanged(Message m, int senderId) {
		int type = m.type;
		if (senderId == 1) {
			if (type == 2) {
				effect.setState(2);
				sender.stop();
				state = 11;
			} else if (type == 4) {
				// queue the received response for playback in update()
				sender.token = m.token;
				// progress.count only ever grows, so the keys are consecutive and update() finds
				// each one through position + 1.
				progress.responses.put(progress.count, m.data);
				progress.count++;
			}
		}
	}

	@Override
	public final void onTouch(float rawX, float rawY, MotionEvent e) {
		int x = (int) rawX;
		int y = (int) rawY;
		int[] dragOffset = Config.DRAG_OFFSET;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// In state 11, any touch-down starts the fade, the same as requestExit.
			if (state == 11) {
				timer.setState(1);
				state = 13;
			} else if (state == 4) {
				// Tiles are drawn in ascending key order, so scanning in descending order finds
				// the tile drawn on top first.
				Collection<ItemSprite> tilesInUse = (Collection<ItemSprite>) tiles
						.descendingMap().values();
				for (ItemSprite t : tilesInUse) {
					if (t.contains(x, y)) {
						if (t.style != 2) {
							// Keep the tile's style so a drop outside the target can put it back.
							draggedTile.auxValue = t.style;
							t.setState(0);
							draggedTile.colorIndex = t.colorIndex;
							// The sprite sits DRAG_OFFSET up and to the left of the finger; for
							// example, a finger at (200, 300) with an offset of {20, 40} puts it
							// at (180, 260).
							draggedTile.offsetX = x - dragOffset[0];
							draggedTile.offsetY = y - dragOffset[1];
							draggedTile.setState(1);
							// MOVE and UP act only while this is 1, so a press that missed every
							// tile does nothing.
							dragging = 1;
							break;
						}
					}
				}
			}
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if ((state == 4) && dragging == 1) {
				draggedTile.offsetX = x - dragOffset[0];
				draggedTile.offsetY = y - dragOffset[1];
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if ((state == 4) && dragging == 1) {
				// A drop on the target shows the tile at seat 0, sends a type 5 message and waits
				// in state 9. update() has no branch for 9, so the view stays there until the next
				// response changes the state.
				if (button.contains(x, y)) {
					int color = draggedTile.colorIndex;
					setSelection(color, 0);
					Message m = Util.message(5);
					m.cardIndex = color;
					m.sessionId = bean.sessionId;
					m.playerId = bean.playerId;
					m.sendMode = 1;
					sender.send(m);
					state = 9;
				} else {
					// dropped elsewhere: restore the tile it was taken from
					Collection<ItemSprite> is = (Collection<ItemSprite>) tiles.values();
					// Matching is on colorIndex alone, so if two tiles share a colour, the first
					// one in key order gets the saved style.
					for (ItemSprite t : is) {
						int color = t.colorIndex;
						if (color == draggedTile.colorIndex) {
							t.setState(draggedTile.auxValue);
							break;
						}
					}
				}
				// Both drop paths clear the drag.
				draggedTile.setState(0);
				dragging = 0;
			}
		}

	}

	@Override
	public final void requestExit() {
		// An exit request from onPlayerChanged starts the fade on the next back press as well as on
		// the next touch.
		if (state == 11) {
			timer.setState(1);
			state = 13;
		} else if (state != 12 && state != 13) {
			bean.handler.sendEmptyMessage(8);
		}
	}

	@Override
	public final void handleMessage(int what) {
		// Tells the other side the player is leaving (message type 2). update() then waits in
		// state 12 before it starts the fade.
		if (what == 8) {
			effect.setState(1);
			Message m = Util.message(2);
			m.sendMode = 1;
			sender.send(m);
			state = 12;
		}

	}

	public Dispatcher sender;
	public ProgressTracker progress;

	/**
	 * Must run before update, draw or a touch, because it creates every sprite and map they read.
	 * Registering as listener routes incoming messages to onPlayerChanged.
	 */
	@Override
	public final void initViews() {
		GameBean gameBean = bean;

		sender = gameBean.dispatcher;
		sender.listener = this;

		background = new StateSprite(gameBean, 0);
		background.setState(1);

		hud = new ItemSprite(gameBean);
		hud.setOffset(Config.HUD_OFFSET);

		// grid and tiles start empty, so draw works before the first response arrives.
		grid = new ConcurrentSkipListMap();
		slots = new ConcurrentSkipListMap();

		// Keys 0 to 3 double as indexes into PLAYER_OFFSETS and response.rotatedCards in applyResponse.
		for (int i = 0; i < 4; i++) {
			ItemSprite cell = new ItemSprite(gameBean);
			slots.put(i, cell);

		}

		leftCells = new ConcurrentSkipListMap();

		for (int i = 0; i < 3; i++) {
			// Left and right cells are created as ItemSprite; applyResponse and draw cast them
			// back to it.
			CanvasRenderer cell = new ItemSprite(gameBean);
			cell.setOffset(Config.LEFT_CELL_OFFSETS[i]);
			cell.setState(3);
			leftCells.put(i, cell);
		}

		rightCells = new ConcurrentSkipListMap();
		for (int i = 0; i < 3; i++) {
			CanvasRenderer cell = new ItemSprite(gameBean);
			cell.setOffset(Config.RIGHT_CELL_OFFSETS[i]);
			rightCells.put(i, cell);
		}

		tiles = new ConcurrentSkipListMap();
		rowCells = new ConcurrentSkipListMap();

		for (int i = 0; i < 3; i++) {
			// Row cells must be ButtonSprite, because applyResponse casts them to set the label
			// and the pressed flag.
			CanvasRenderer cell = new ButtonSprite(gameBean);
			cell.setOffset(Config.ROW_BUTTON_OFFSETS[i]);
			rowCells.put(i, cell);

		}

		selected = new ItemSprite(gameBean);

		preview = new ItemSprite(gameBean);

		draggedTile = new ItemSprite(gameBean);

		button = new CanvasRenderer(gameBean);
		button.setBounds(Config.BUTTON_BOUNDS);

		panel = new ItemSprite2(gameBean);
		panel.setOffset(Config.PANEL_OFFSET);

		effect = new OrbitSprite(gameBean);
		effect.setOffset(Config.EFFECT_OFFSET);

		progress = gameBean.progress;

		timer = new FadeOverlay(gameBean, 1);
		timer.setState(3);
	}

	@Override
	public final void update() {
		int id = state;

		// State 0 applies the current response again every frame until its mode moves the state
		// elsewhere.
		if (id == 0) {
			applyResponse(progress.current());
		} else if (id == 2) {
			// reveal the row one tile per tick

			if (step < 7) {

				hud.setCount(Config.STEP_COUNTS[step]);
				hud.setState(10);

				for (int i = 0; i < 3; i++) {
					((ItemSprite) leftCells.get(i)).setCount(step);
					((ItemSprite) leftCells.get(i)).setState(3);
				}

				int[] handCodes = progress.current().handCodes;
				Vector<Integer> colors = new Vector<Integer>();
				for (int i = 0; i < step; i++) {
					colors.add(handCodes[i]);
				}
				layoutRow(Util.toIntArray(colors));

				step++;

			} else {
				// State 1 has no branch and simply idles. Setting status to 0 lets the queue check
				// below apply the next response.
				state = 1;
				progress.status = 0;
			}
		} else if (id == 3) {
			// tick is reset to 0 in applyResponse, so the slots move for ten frames in onTick and
			// the eleventh frame finishes.
			if (tick != 10) {

				tick += 1;
			} else {

				for (ItemSprite c : (Collection<ItemSprite>) slots.values()) {
					c.setState(0);
				}
				layoutGrid(progress.current().piles);

				state = 1;
				progress.status = 0;
			}
		} else if (id == 6) {
			// counter starts at 0, so the selection stays visible for five frames and is hidden on
			// the sixth.
			if (counter == 5) {
				selected.setState(0);
				state = 1;
				progress.status = 0;
			}
			counter++;

		} else if (id == 7) {
			// phase starts at 0, so selected and preview move for ten frames before the eleventh
			// ends state 7.
			if (phase == 10) {
				state = 1;
				progress.status = 0;
			}
			phase++;
		} else if (id == 8) {
			// Frame 0 places the tile at the draw start, frame 1 aims it at the seat, frames 2 to
			// 6 move it, and frame 7 ends the state.
			if (frame == 7) {
				state = 1;
				progress.status = 0;
			} else if (frame == 0) {
				selected.setOffset(Config.DRAW_START_OFFSET);
				selected.setState(13);
			} else if (frame == 1) {
				selected.setTarget(Config.PLAYER_OFFSETS[progress.current().position]);
				selected.setState(1);
			}
			frame++;
		} else if (id == 5) {
			// blink the result panel while it is shown
			if (panel.style == 1) {
				int blinkValue = Config.BLINK_VALUES[3];
				// Toggles flags between 0 and BLINK_VALUES[3] on every frame while the panel's
				// style is 1.
				panel.flags = (panel.flags == blinkValue) ? 0 : blinkValue;
			}
		} else if (id == 12) {
			// delay is never reset, so it counts only the first stay in state 12: five waiting
			// frames, then the fade on the sixth.
			if (delay < 5) {
				delay++;
			} else {
				timer.setState(1);
				state = 13;
			}
		} else if (id == 13) {
			// Both lines repeat on every frame while the fade style stays 2.
			if (timer.style == 2) {
				sender.stop();
				bean.nextScene = 2;
			}

		}

		// play the next queued response once the current one has finished
		// Status 1 means an animation is still running; each one sets it back to 0 when done.
		if (progress.status != 1) {

			// At most one queued response is applied per frame. States 4 and 5 never set status to
			// 1, so the queue keeps moving while they are shown.
			if (progress.responses.get(progress.position + 1) != null) {

				progress.position++;
				applyResponse(progress.current());
			}
		}

	}

	@Override
	public final void onTick(long elapsed) {
		int id = state;
		// Only the sprites the current state animates are moved. The ring and the fade advance in
		// every state.
		if (id == 3) {
			for (ItemSprite slot : (Collection<ItemSprite>) slots.values()) {
				slot.updatePosition();
			}
		} else if (id == 4) {
			for (ItemSprite tile : (Collection<ItemSprite>) tiles.values()) {
				tile.updatePosition();
			}

		} else if (id == 7) {
			selected.updatePosition();
			preview.updatePosition();
		} else if (id == 8) {
			selected.updatePosition();
		}

		effect.advance();
		timer.updateAlpha(elapsed);
	}

	// ROW_LAYOUT: x, y, row width, y of checked tiles, maximum spacing
	public final void layoutRow(int source[]) {
		ConcurrentSkipListMap<Integer, ItemSprite> cs = new ConcurrentSkipListMap();
		int space = 0;
		if (source.length > 1) {
			space = (Config.ROW_LAYOUT[2] / (source.length - 1));
		} else {
			space = Config.ROW_LAYOUT[2] / 2;
		}
		int initial = 0;
		if (space > Config.ROW_LAYOUT[4]) {
			space = Config.ROW_LAYOUT[4];
			initial = (Config.ROW_LAYOUT[2] - (space * (source.length - 1))) / 2;
		}

		for (int i = 0; i < source.length; i++) {
			int c = source[i];
			ItemSprite tile = new ItemSprite(bean);
			// Negative codes skip the centring shift and stay at the row's left edge.
			if (c < 0) {
				tile.offsetX = (space * i) + Config.ROW_LAYOUT[0];
				tile.offsetY = Config.ROW_LAYOUT[1];
			} else {
				tile.offsetX = (space * i) + (Config.ROW_LAYOUT[0] + initial);
				tile.offsetY = Config.ROW_LAYOUT[1];
			}
			tile.setBounds(Config.TILE_BOUNDS);
			if (c >= 0) {
				tile.colorIndex = c;
				tile.setState(1);
			} else {
				if (c == -53) {
					tile.setState(8);
				} else if (c == -54) {
					tile.setState(9);
				} else {
					// Other negative codes encode a face as -1 - c; for example, -5 gives colour
					// 4, shown in state 2.
					int v = -1 - c;
					tile.colorIndex = v;
					tile.setState(2);
				}
			}
			cs.put(i, tile);
		}
		// The whole map is swapped for the new one, and the old tile sprites are dropped.
		tiles = cs;
	}

	/**
	 * Pile i is placed at GRID_ORIGINS[i] and fanned downward over 120 px. Four tiles get a
	 * spacing of 40, at y offsets 0, 40, 80 and 120. An empty pile adds nothing, and source may
	 * not have more piles than GRID_ORIGINS has origins.
	 */
	public final void layoutGrid(int source[][]) {
		ConcurrentSkipListMap<Integer, ItemSprite> cs = new ConcurrentSkipListMap();

		for (int i = 0; i < source.length; i++) {
			int size = source[i].length;
			int space = 0;
			if (size == 1) {
				space = 60;
			} else if (size > 1) {
				space = 120 / (size - 1);
			}

			for (int i2 = 0; i2 < source[i].length; i2++) {
				int c = source[i][i2];
				ItemSprite tile = new ItemSprite(bean);
				int[] origin = Config.GRID_ORIGINS[i];
				tile.offsetX = origin[0];
				tile.offsetY = (space * i2) + origin[1];
				tile.colorIndex = c;
				tile.setState(1);
				cs.put(Util.nextKey(cs), tile);
			}
		}

		grid = cs;

	}

	/**
	 * A negative colour uses the same encoding as layoutRow: -(c + 1), so -1 becomes 0 and is
	 * shown in state 2. Unlike layoutRow, -53 and -54 are not treated specially here.
	 */
	public final void setSelection(int color, int position) {
		if (color >= 0) {
			selected.colorIndex = color;
			selected.setState(1);
		} else {
			selected.colorIndex = -(color + 1);
			selected.setState(2);
		}
		// position must be a valid index into PLAYER_OFFSETS.
		selected.setOffset(Config.PLAYER_OFFSETS[position]);

	}

	public final void applyResponse(SeatData response) {
		// Once the view is leaving (host gone, exit delay or fade), responses still redraw but never
		// change the state.
		if (state != 11 && state != 12 && state != 13) {
			state = response.mode;
		}

		// Every response first clears the transient sprites, then rebuilds the row, the hud and
		// the grid from scratch.
		preview.setState(0);
		selected.setState(0);
		draggedTile.setState(0);

		panel.setState(0);

		layoutRow(response.handCodes);

		int stockSize = response.size;
		if (stockSize > 0) {
			hud.setCount(stockSize);
		}
		// A stock size of 0 hides the hud and leaves its old count in place.
		hud.setState(stockSize > 0 ? 10 : 0);

		layoutGrid(response.piles);

		// States 2, 3, 6, 7 and 8 set status to 1, which holds the queue until update() finishes
		// their animation.
		if (state == 2) {
			// The grid and the row start hidden, so the reveal in update() builds the row from
			// empty.
			Collection<ItemSprite> is = (Collection<ItemSprite>) grid.values();
			for (ItemSprite i : is) {
				i.setState(0);
			}
			progress.status = 1;
			Collection<ItemSprite> cs = (Collection<ItemSprite>) tiles.values();
			for (ItemSprite c : cs) {
				c.setState(0);
			}
			step = 0;

		} else if (state == 3) {
			Collection<ItemSprite> is = (Collection<ItemSprite>) grid.values();
			for (ItemSprite i : is) {
				i.setState(0);
			}
			int[] source = response.rotatedCards;
			// Each of the four slots takes rotatedCards[k], so that array needs at least four
			// entries. The slot matching response.position is marked with state 6. All slots start
			// at SLOT_START_OFFSET and onTick moves them toward their seats.
			for (Map.Entry e : (Set<Map.Entry>) slots.entrySet()) {
				int k = (Integer) e.getKey();
				ItemSprite c = (ItemSprite) e.getValue();
				c.colorIndex = source[k];
				if (k == response.position) {
					c.setState(6);
				} else {
					c.setState(1);
				}
				c.setOffset(Config.SLOT_START_OFFSET);
				c.setTarget(Config.PLAYER_OFFSETS[k]);
			}

			progress.status = 1;

			tick = 0;
		} else if (state == 6) {

			setSelection(response.current, response.position);

			counter = 0;

			progress.status = 1;
		} else if (state == 7) {
			int t = response.current;
			StepData move = response.stepData;

			selected.colorIndex = t;
			selected.setCount(move.fromValue);
			selected.setOffset(Config.PLAYER_OFFSETS[response.position]);
			selected.setState(11);

			ItemSprite p = preview;
			p.colorIndex = move.toX;
			p.setCount(move.targetValue);
			p.offsetX = move.x;
			p.offsetY = move.y;
			p.setState(11);

			progress.status = 1;
			phase = 0;
		} else if (state == 8) {
			selected.colorIndex = response.current;
			selected.setOffset(Config.DRAW_OFFSET);
			selected.setState(12);
			if (response.size == 0) {
				hud.setState(0);
			} else {
				hud.setCount(response.size);
				hud.setState(10);
			}

			progress.status = 1;
			frame = 0;

		} else if (state == 4) {

			// mark the tiles whose value matches one of the given values
			int[] pileTops = response.pileTops;
			for (ItemSprite t : (Collection<ItemSprite>) tiles.values()) {
				int colorIndex = t.colorIndex;

				if (t.style != 2) {
					// For example, colorIndex 27 gives 1; a pile top of 1 makes the tile state 6,
					// otherwise it becomes state 7. Both states lift the tile to the y of checked
					// tiles.
					int cardNumber = colorIndex % 13;
					boolean playable = false;

					for (int i = 0; i < pileTops.length; i++) {
						if ((cardNumber == pileTops[i])) {
							playable = true;
							t.setState(6);
							t.offsetY = Config.ROW_LAYOUT[3];
							break;
						}
					}

					if (!playable) {
						t.setState(7);
						t.offsetY = Config.ROW_LAYOUT[3];
					}
				}

			}
		} else if (state == 5) {

			panel.setTurnData(response.turnData);
			panel.setState(1);
		} else if (state == 10) {
			TurnData result = response.turnData;
			int choice = response.slot;
			GameBean gameBean = bean;
			// A choice of -1 skips the statistics but still shows the panel.
			if (choice != -1) {
				// record the chosen entry in the statistics tracker
				ProgressTracker stats = gameBean.stats;
				stats.position++;
				if (result.winners[choice]) {
					stats.count++;
				}
				int[] values = result.totals;
				stats.status = stats.status + values[choice];
				// Moves the chosen total to index 0. For example, choice 2 with totals {5, 8, 3}
				// records {3, 8, 5}.
				int[] swapped = values.clone();
				swapped[0] = values[choice];
				swapped[choice] = values[0];
				stats.record(swapped);
			}
			panel.setTurnData(response.turnData);
			panel.setState(1);
			// Rewriting the mode to 5 means a later re-apply of this response goes straight to
			// state 5 without counting the statistics or score again.
			response.mode = 5;
			gameBean.score += response.turnData.highlight;
			state = 5;
		}

		// opponents may hold at most three entries, because the row, left and right maps only have
		// keys 0 to 2.
		LevelSpec[] levels = response.opponents;
		for (int i = 0; i < levels.length; i++) {
			LevelSpec level = levels[i];

			((ButtonSprite) rowCells.get(i)).label = level.label;
			((ButtonSprite) rowCells.get(i)).background = new ScoreTable(level.score);
			((ButtonSprite) rowCells.get(i)).pressed = level.pressed;
			((ButtonSprite) rowCells.get(i)).setState(level.state);
			((ItemSprite) rightCells.get(i)).setCount(level.rightCount);

			// A right cell is shown in state 4 only when its count is positive; otherwise it is
			// hidden.
			int quantity = ((ItemSprite) rightCells.get(i)).count;
			((ItemSprite) rightCells.get(i)).setState(quantity > 0 ? 4 : 0);
			((ItemSprite) leftCells.get(i)).setCount(level.leftCount);

		}

	}

	@Override
	public final void draw(Canvas g) {
		// Painted back to front: board, rows and piles, then the moving sprites, then the panel,
		// the ring and the fade overlay last so that it covers everything.
		background.drawMode(g);
		hud.drawItem(g);

		Collection<ButtonSprite> cs = (Collection<ButtonSprite>) rowCells.values();
		for (ButtonSprite b : cs) {
			b.drawButton(g);
		}

		for (ItemSprite item : (Collection<ItemSprite>) grid.values()) {
			item.drawItem(g);
		}

		for (ItemSprite item : (Collection<ItemSprite>) leftCells.values()) {
			item.drawItem(g);
		}

		for (ItemSprite item : (Collection<ItemSprite>) rightCells.values()) {
			item.drawItem(g);
		}

		for (ItemSprite item : (Collection<ItemSprite>) tiles.values()) {
			item.drawItem(g);
		}

		for (ItemSprite slot : (Collection<ItemSprite>) slots.values()) {
			slot.drawItem(g);
		}

		selected.drawItem(g);
		draggedTile.drawItem(g);
		preview.drawItem(g);

		panel.drawItem(g);
		effect.drawRing(g);
		timer.drawOverlay(g);
	}

	/**
	 * Frame counters for states 6, 12, 7 and 8, in that order; step and tick serve states 2 and 3.
	 */
	public int counter;
	public int delay;
	public int phase;
	public int frame;

	public int step;
	public int tick;

	/**
	 * Each map is keyed by an Integer index, and draw iterates them in ascending key order.
	 */
	public ConcurrentSkipListMap leftCells;
	public ConcurrentSkipListMap rightCells;
	public ConcurrentSkipListMap rowCells;
	public ConcurrentSkipListMap tiles;
	public ConcurrentSkipListMap slots;
	public ConcurrentSkipListMap grid;

	/**
	 * 1 while a tile is held, 0 otherwise.
	 */
	public int dragging;

}
