/*
 * Runs a four-seat card game round by round. update shuffles a 52-card deck, deals four six-card
 * hands plus four rank cards, and then drives a phase machine held in state. Each turn runs
 * through a play, a check against the table piles, a draw from the pile and a second check, until
 * advanceTurn finds the draw pile empty and scores the captured cards. Seat 0 is the local player,
 * who drags a hand card onto the discard button; other seats send type 5 messages through the
 * dispatcher or are played at random by the table. After most steps sendUpdates pushes a snapshot
 * to every registered player, with turn, rank cards and opponents given relative to that player's
 * seat.
 */
package app.puzzle;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.config.Config;
import app.render.BaseScene;
import app.render.CanvasRenderer;
import app.render.ScoreTable;
import app.render2.ButtonSprite;
import app.render2.FadeOverlay;
import app.render2.ItemSprite;
import app.render2.ItemSprite2;
import app.render2.OrbitSprite;
import app.render2.PulseSprite;
import app.render2.StateSprite;
import app.session.Dispatcher;
import app.session.GameListener;
import app.session.ListEntry;
import app.session.Message;
import app.progress.ProgressTracker;
import app.util.Util;

import com.game.core.GameBean;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Implements GameListener so that, once initViews registers it, the dispatcher delivers player
 * joins, leaves and plays to onPlayerChanged.
 */
public final class CardTable extends BaseScene implements GameListener {

	/**
	 * Phases of update; each tick handles only the current phase.
	 */
	private static final int PHASE_IDLE     = 0;
	/**
	 * CHOICE waits on seat 0's drag, WAIT on a remote seat's type 5 message, and AUTO picks a card
	 * for a table-played seat; CHECK, PAUSE, DRAW and PAUSE_B resolve a play; RETURN and DONE lead
	 * out of the scene.
	 */
	private static final int PHASE_CHOICE   = 1;
	private static final int PHASE_DEAL     = 2;
	private static final int PHASE_DISPLAY  = 3;
	private static final int PHASE_AUTO     = 4;
	private static final int PHASE_WAIT     = 5;
	private static final int PHASE_END      = 6;
	private static final int PHASE_CHECK    = 7;
	private static final int PHASE_PAUSE    = 8;
	private static final int PHASE_DRAW     = 9;
	private static final int PHASE_PAUSE_B  = 10;
	private static final int PHASE_RETURN   = 11;
	private static final int PHASE_DONE     = 12;

	/**
	 * Holds the draw pile (cards), the hands indexed by seat (tableau), the table piles, the four
	 * rank cards, and the turn, current and target cards of the play in progress.
	 */
	public Deck deck;
	public Dispatcher dispatcher;
	/**
	 * The same map object as dispatcher.entries, keyed by player id, so joins and leaves recorded
	 * there are seen here.
	 */
	public ConcurrentSkipListMap players;

	/**
	 * One LevelSpec per seat 0..3. id is the player id (0 when empty) and state is 1 for a seat
	 * driven by its player, 2 for one played by the table. pressed marks the seat to move, and
	 * leftCount and rightCount count uncaptured and captured cards.
	 */
	public LevelSpec[] slots;

	public PulseSprite okButton;
	public FadeOverlay animator;
	public StateSprite drawPile;
	public ItemSprite countView;
	/**
	 * Floating copy of the hand card being dragged; its auxValue keeps the picked sprite's former
	 * style.
	 */
	public ItemSprite dragCard;
	/**
	 * Shows the card just played or drawn while it moves and is matched.
	 */
	public ItemSprite playedCard;
	/**
	 * Shows the pile card matched by playedCard, placed at that pile card's position.
	 */
	public ItemSprite targetCard;
	public CanvasRenderer discardButton;
	public OrbitSprite infoView;
	public ItemSprite2 scoreBoard;
	/**
	 * End-of-round results; makeScoreData shares all its arrays except faces with every per-seat
	 * copy.
	 */
	public TurnData scores;

	/**
	 * Four sprites keyed by seat that show the rank cards during DISPLAY.
	 */
	public ConcurrentSkipListMap foundationViews;
	/**
	 * Sprites for the table pile cards, rebuilt whole by layoutPiles.
	 */
	public ConcurrentSkipListMap tableauViews;
	/**
	 * Sprites for seat 0's hand, keyed by hand position and rebuilt whole by layoutHand.
	 */
	public ConcurrentSkipListMap handViews;
	/**
	 * Counter, marker and indicator maps are keyed 0..2 for seats 1..3, as refreshIndicators reads
	 * them.
	 */
	public ConcurrentSkipListMap counterViews;
	public ConcurrentSkipListMap markerViews;
	public ConcurrentSkipListMap indicatorViews;

	/**
	 * Counts DEAL updates from 0 to 7; values 0..6 reveal that many of seat 0's cards.
	 */
	public int dealRound;
	/**
	 * 1 while a seat 0 card is being dragged, 0 otherwise.
	 */
	public int dragging;
	/**
	 * Update counters for the timed phases: waitTicks for CHECK, pauseTicks for both pauses,
	 * stepCount for DRAW, and below them delayTicks for RETURN and phaseTicks for DISPLAY.
	 */
	public int waitTicks;
	public int pauseTicks;
	public int stepCount;

	public int delayTicks;
	public int phaseTicks;

	// --- Constructor & Lifecycle ---

	public CardTable(GameBean bean) {
		super(bean);
	}

	/**
	 * Builds every sprite once and hooks the scene to the dispatcher; update and draw dereference
	 * these fields, so this must have run first. The deck takes the bean's random source, which
	 * update then uses for shuffling, seating and the table's picks.
	 */
	@Override
	public final void initViews() {
		this.dispatcher = this.bean.dispatcher;
		this.players = this.dispatcher.entries;
		// Routes the dispatcher's player events to onPlayerChanged.
		this.dispatcher.listener = this;

		this.drawPile = new StateSprite(this.bean, 0);
		this.drawPile.setState(1);
		this.countView = new ItemSprite(this.bean);
		this.countView.setOffset(Config.countOffset);
		this.deck = new Deck(this.bean.random);
		this.deck.values = this.bean.cardValues;

		this.tableauViews = new ConcurrentSkipListMap();
		this.dragCard = new ItemSprite(this.bean);
		this.discardButton = new CanvasRenderer(this.bean);
		this.discardButton.setBounds(Config.discardBounds);
		this.playedCard = new ItemSprite(this.bean);
		this.targetCard = new ItemSprite(this.bean);

		this.foundationViews = new ConcurrentSkipListMap<Integer, ItemSprite>();
		// One rank-card sprite per seat, keys 0..3 matching the deck.ranks indexes.
		for (int i = 0; i < 4; i++) {
			ItemSprite sprite = new ItemSprite(this.bean);
			this.foundationViews.put(i, sprite);
		}

		this.indicatorViews = new ConcurrentSkipListMap();
		// Indicator, counter and marker sprites come in threes, one per opponent seat 1..3.
		for (int i = 0; i < 3; i++) {
			ButtonSprite btn = new ButtonSprite(this.bean);
			btn.setOffset(Config.buttonOffsets[i]);
			this.indicatorViews.put(i, btn);
		}

		this.counterViews = new ConcurrentSkipListMap();
		for (int i = 0; i < 3; i++) {
			ItemSprite counter = new ItemSprite(this.bean);
			counter.setOffset(Config.counterOffsets[i]);
			counter.setState(3);
			this.counterViews.put(i, counter);
		}

		this.markerViews = new ConcurrentSkipListMap();
		for (int i = 0; i < 3; i++) {
			ItemSprite marker = new ItemSprite(this.bean);
			marker.setOffset(Config.markerOffsets[i]);
			this.markerViews.put(i, marker);
		}

		this.handViews = new ConcurrentSkipListMap();
		// Four seats; the IDLE step of update fills them from the shuffled turn order.
		this.slots = new LevelSpec[4];
		for (int i = 0; i < this.slots.length; i++) {
			this.slots[i] = new LevelSpec();
		}

		this.scoreBoard = new ItemSprite2(this.bean);
		this.scoreBoard.setOffset(Config.scoreBoardOffset);
		this.scores = new TurnData();
		this.okButton = new PulseSprite(this.bean);
		this.okButton.setOffset(Config.okOffset);
		this.okButton.setBounds(Config.okBounds);
		this.infoView = new OrbitSprite(this.bean);
		this.infoView.setOffset(Config.infoOffset);
		this.animator = new FadeOverlay(this.bean, 1);
		this.animator.setState(3);
	}

	/**
	 * Posts signal 8, the value handleMessage turns into the exit sequence, unless the scene is
	 * already returning or done, so a repeated request does not restart it.
	 */
	@Override
	public final void requestExit() {
		if (this.state != PHASE_RETURN && this.state != PHASE_DONE) {
			this.bean.handler.sendEmptyMessage(8);
		}
	}

	@Override
	public final void onPause() {
	}

	// --- Touch Handling ---

	@Override
	public final void onTouch(float rawX, float rawY, MotionEvent event) {
		// Seat 0 plays by drag and drop: a press in CHOICE lifts a hand card, moves follow the
		// finger, and a release over the discard button plays it. A press on OK in END goes back
		// to IDLE, which deals a new round.
		int x = (int) rawX;
		int y = (int) rawY;
		int action = event.getAction();
		int[] dragOffset = Config.dragOffset;

		if (action == MotionEvent.ACTION_DOWN) {
			if (this.state == PHASE_CHOICE) {
				// Hit-tests from the highest key down because draw paints hand sprites in
				// ascending key order, so where cards overlap the one found first is the one
				// visible on top.
				Collection collection = this.handViews.descendingMap().values();
				Iterator iterator = collection.iterator();
				while (iterator.hasNext()) {
					ItemSprite sprite = (ItemSprite) iterator.next();
					boolean inside = sprite.contains(x, y);
					// Style 2 cards are skipped; layoutHand puts captured cards (negative ids)
					// into state 2. The sprite's style is kept in dragCard.auxValue so that a drop
					// away from the discard button can restore it.
					if (inside && sprite.style != 2) {
						this.dragCard.auxValue = sprite.style;
						sprite.setState(0);
						this.dragCard.colorIndex = sprite.colorIndex;
						// dragOffset keeps the touch point at a fixed spot inside the card rather
						// than at its corner.
						this.dragCard.offsetX = x - dragOffset[0];
						this.dragCard.offsetY = y - dragOffset[1];
						this.dragCard.setState(1);
						this.dragging = 1;
						return;
					}
				}
			} else if (this.state == PHASE_END) {
				boolean okPressed = this.okButton.contains(x, y);
				if (okPressed) {
					this.state = PHASE_IDLE;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (this.state == PHASE_CHOICE && this.dragging == 1) {
				this.dragCard.offsetX = x - dragOffset[0];
				this.dragCard.offsetY = y - dragOffset[1];
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.state == PHASE_CHOICE && this.dragging == 1) {
				boolean overDiscard = this.discardButton.contains(x, y);
				if (overDiscard) {
					// playCard removes the card from the hand of deck.turn, which is seat 0 while
					// in CHOICE, and moves the table on to CHECK.
					this.playCard(this.dragCard.colorIndex);
				} else {
					// Dropped elsewhere: the hand sprite with the dragged card's index gets its
					// earlier style back, undoing the hide done on press.
					Iterator iterator = this.handViews.values().iterator();
					while (iterator.hasNext()) {
						ItemSprite sprite = (ItemSprite) iterator.next();
						int colorIndex = sprite.colorIndex;
						int dragColor = this.dragCard.colorIndex;
						if (colorIndex != dragColor) {
							continue;
						}
						int offset = this.dragCard.auxValue;
						sprite.setState(offset);
						break;
					}
				}
				// Runs on both outcomes so the floating card never stays on screen.
				this.dragCard.setState(0);
				this.dragging = 0;
			}
		}
	}

	// --- Player Messages ---

	@Override
	public final void handleMessage(int signalType) {
		// Signal 8 starts the exit: a type 2 message goes out through the dispatcher, signal 3
		// goes to the scheduler's handler, and update takes over in RETURN.
		if (signalType == 8) {
			this.infoView.setState(1);
			this.dispatcher.send(Util.message(2));
			this.bean.scheduler.getHandler().sendEmptyMessage(3);
			this.state = PHASE_RETURN;
		}
	}

	/**
	 * Handles one message from a player id. For a known player, type 2 empties the seat and type 5
	 * is a card play; type 1 and a rejected play end in sendSeatUpdate so that player gets a fresh
	 * snapshot, and other types are ignored. For an unknown id only type 1 counts: it registers
	 * the player, who gets a snapshot unless the table is IDLE.
	 */
	@Override
	public final void onPlayerChanged(Message message, int playerId) {
		int messageType = message.type;
		Object entry = this.dispatcher.entries.get(playerId);
		boolean isActive = entry != null;
		if (isActive) {
			switch (messageType) {
			case 1:
				break;
			case 2:
				// The seat keeps its hand; only its owner changes, so the table plays on for it.
				int seatIndex = this.seatIndex(playerId);
				if (seatIndex != -1) {
					LevelSpec spec = this.slots[seatIndex];
					spec.id = 0;
					spec.score = -1;
					spec.label = Config.emptyLabel;
					spec.state = 2;
				}
				// A leaving player's seat becomes an empty seat played by the table (state 2). If
				// the table was waiting on that seat, play goes on in AUTO. A seatIndex of -1
				// never equals turn.
				boolean isCurrent = seatIndex == this.deck.turn && this.state == PHASE_WAIT;
				if (isCurrent) {
					this.state = PHASE_AUTO;
				}
				// entries is the same map as players, so refreshSeats from now on also treats the
				// seat as empty.
				dispatcher.entries.remove(Integer.valueOf(playerId));
				dispatcher.stateMap.remove(Integer.valueOf(playerId));
				dispatcher.dataMap.remove(Integer.valueOf(playerId));
				this.refreshIndicators();
				return;
			case 5:
				seatIndex = this.seatIndex(playerId);
				int cardId = message.cardIndex;
				Deck currentDeck = this.deck;
				boolean isValid = false;
				// A play counts only from the seat whose turn it is, while the table waits on it,
				// and only for a card still in its hand. Negative ids are captured cards and are
				// rejected. An invalid play falls through to sendSeatUpdate, which resends the
				// sender's view.
				if (seatIndex == currentDeck.turn && seatIndex != -1 && cardId >= 0 && this.state == PHASE_WAIT) {
					// The card need not match a pile top; any uncaptured card still in the hand
					// may be played, as with seat 0's drag.
					Vector<Integer> hand = currentDeck.tableau[seatIndex];
					for (int i = 0; i < hand.size(); i++) {
						if (hand.get(i) != cardId) {
							continue;
						}
						isValid = true;
						break;
					}
				}
				if (isValid) {
					this.playCard(cardId);
					this.state = PHASE_CHECK;
					return;
				}
				break;
			default:
				return;
			}
		} else {
			if (messageType != 1) {
				return;
			}
			ListEntry newEntry = new ListEntry();
			newEntry.id = playerId;
			newEntry.score = message.score;
			newEntry.name = message.name;
			// A joiner is not given a seat here; seats are handed out only in the IDLE deal, from
			// the first four entries.
			dispatcher.entries.put(playerId, newEntry);
			if (this.state == PHASE_IDLE) {
				return;
			}
		}
		this.sendSeatUpdate(playerId);
	}

	/**
	 * Moves only the sprites animating in the current phase; the info ring and the fade overlay
	 * advance on every tick, with deltaTime driving the fade.
	 */
	@Override
	public final void onTick(long deltaTime) {
		if (this.state == PHASE_DISPLAY) {
			Collection collection = this.foundationViews.values();
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				ItemSprite sprite = (ItemSprite) iterator.next();
				sprite.updatePosition();
			}
		} else if (this.state == PHASE_CHOICE) {
			Collection collection = this.handViews.values();
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				ItemSprite sprite = (ItemSprite) iterator.next();
				sprite.updatePosition();
			}
		} else if (this.state == PHASE_PAUSE || this.state == PHASE_PAUSE_B) {
			this.playedCard.updatePosition();
			this.targetCard.updatePosition();
		} else if (this.state == PHASE_DRAW) {
			this.playedCard.updatePosition();
		}
		this.infoView.advance();
		this.animator.updateAlpha(deltaTime);
	}

	/**
	 * Paints back to front: draw pile and count, opponent indicators, table piles, counters and
	 * markers, seat 0's hand, rank cards, then the played, target and dragged cards, the score
	 * board, OK button, info ring and finally the fade overlay over everything.
	 */
	@Override
	public final void draw(Canvas canvas) {
		this.drawPile.drawMode(canvas);
		this.countView.drawItem(canvas);
		for (ButtonSprite btn : (Collection<ButtonSprite>) this.indicatorViews.values()) {
			btn.drawButton(canvas);
		}
		for (ItemSprite sprite : (Collection<ItemSprite>) this.tableauViews.values()) {
			sprite.drawItem(canvas);
		}
		for (ItemSprite counter : (Collection<ItemSprite>) this.counterViews.values()) {
			counter.drawItem(canvas);
		}
		for (ItemSprite marker : (Collection<ItemSprite>) this.markerViews.values()) {
			marker.drawItem(canvas);
		}
		for (ItemSprite sprite : (Collection<ItemSprite>) this.handViews.values()) {
			sprite.drawItem(canvas);
		}
		for (ItemSprite sprite : (Collection<ItemSprite>) this.foundationViews.values()) {
			sprite.drawItem(canvas);
		}
		this.playedCard.drawItem(canvas);
		this.targetCard.drawItem(canvas);
		this.dragCard.drawItem(canvas);
		this.scoreBoard.drawItem(canvas);
		this.okButton.drawState(canvas);
		this.infoView.drawRing(canvas);
		this.animator.drawOverlay(canvas);
	}

	/**
	 * Advances the phase machine one step per call; timed phases count calls rather than time, so
	 * their length follows how often update runs.
	 */
	@Override
	public final void update() {
		// IDLE builds a fresh round: new deck state, shuffle, deal, seating, then DEAL.
		if (this.state == PHASE_IDLE) {
			this.deck.cards = new Vector();
			this.deck.tableau = new Vector[4];
			for (int i = 0; i < this.deck.tableau.length; i++) {
				this.deck.tableau[i] = new Vector();
			}
			this.deck.piles = new Vector[4];
			for (int i = 0; i < this.deck.piles.length; i++) {
				this.deck.piles[i] = new Vector();
			}
			this.deck.ranks = new int[4];
			this.deck.step = new StepData();
			int[] deckOrder = Deck.deckOrder;
			// Fills the pile in Deck.deckOrder order; card ids are read further down as rank id %
			// 13 and suit id / 13.
			for (int i = 0; i < 52; i++) {
				int card = deckOrder[i];
				this.deck.cards.add(card);
			}
			Deck deck = this.deck;
			int size = deck.cards.size();
			// Swaps each position with a random position anywhere in the pile.
			for (int i = 0; i < size; i++) {
				int index = deck.random.nextInt(size);
				int swapCard = (Integer) deck.cards.get(i);
				Vector swapList = deck.cards;
				swapList.set(i, (Integer) swapList.get(index));
				deck.cards.set(index, swapCard);
			}
			for (int i = 0; i < deck.tableau.length; i++) {
				deck.tableau[i].clear();
			}
			// Six rounds of one top card per seat give each hand 6 cards; after the rank cards are
			// taken, 24 remain in the pile.
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < deck.tableau.length; j++) {
					int card = (Integer) deck.cards.get(0);
					deck.tableau[j].add(card);
					deck.cards.remove(0);
				}
			}
			// Four more top cards become the rank cards that decide the opening seat.
			for (int i = 0; i < deck.ranks.length; i++) {
				int card = (Integer) deck.cards.get(0);
				deck.ranks[i] = card;
				deck.cards.remove(0);
			}
			// The lowest rank (the higher suit on a tie) takes the first turn
			int minPower = deck.ranks[0];
			deck.turn = 0;
			// Example: ranks {15, 28, 2, 40}. 28 ties 15 on rank 2 and takes the turn with suit 2
			// over 1, 2 loses its tie with suit 0, and 40 has rank 1, so turn ends at 3.
			for (int i = 1; i < deck.ranks.length; i++) {
				int card = deck.ranks[i];
				if (card % 13 < minPower % 13) {
					deck.turn = i;
					minPower = card;
					continue;
				}
				if (card % 13 == minPower % 13 && card / 13 > minPower / 13) {
					deck.turn = i;
					minPower = card;
				}
			}
			// The rank cards go to deck.takeCard, the call also used for an unmatched card before
			// the piles are laid out again.
			for (int i = 0; i < deck.ranks.length; i++) {
				int rankCard = deck.ranks[i];
				deck.takeCard(rankCard);
			}
			// Collects the seat ids of the first four registered players; any more watch
			// unseated. Unfilled entries stay 0, which the slot setup below treats as an empty
			// seat.
			int[] turnOrder = new int[4];
			Collection collection = this.players.values();
			Iterator iterator = collection.iterator();
			int count = 0;
			int swapTmp;
			while (iterator.hasNext() && count < turnOrder.length) {
				ListEntry entry = (ListEntry) iterator.next();
				swapTmp = entry.id;
				turnOrder[count] = swapTmp;
				count++;
			}
			// Swaps each entry with a random one, empty entries (0) included, so empty seats land
			// at random positions.
			for (int i = 0; i < 4; i++) {
				int rand = deck.random.nextInt(4);
				swapTmp = turnOrder[i];
				turnOrder[i] = turnOrder[rand];
				turnOrder[rand] = swapTmp;
			}
			// Seat 0 always goes to the player with id 1
			int currentPlayer = turnOrder[0];
			turnOrder[0] = 1;
			for (int i = 1; i < 4; i++) {
				if (turnOrder[i] != 1) {
					continue;
				}
				turnOrder[i] = currentPlayer;
				break;
			}
			for (int i = 0; i < this.slots.length; i++) {
				int seatId = turnOrder[i];
				ListEntry playerInfo = (ListEntry) this.players.get(seatId);
				String playerName;
				int delay;
				// Seats without a registered player show the empty label and are played by the
				// table (state 2). State 1 seats wait for their player's messages.
				if (playerInfo == null) {
					playerName = Config.emptyLabel;
					delay = 2;
				} else {
					playerName = playerInfo.name;
					delay = 1;
				}
				LevelSpec slot = this.slots[i];
				slot.rightCount = 0;
				slot.label = playerName;
				slot.id = seatId;
				slot.leftCount = 0;
				slot.state = delay;
				slot.pressed = false;
			}
			// Type 2 snapshots announce the new deal to every registered player.
			this.refreshIndicators();
			this.sendUpdates(2);
			this.scoreBoard.setState(0);
			this.okButton.setState(0);
			this.dealRound = 0;
			this.state = PHASE_DEAL;
		} else {
			int[][] playerLayout = Config.seatTargets;
			if (this.state == PHASE_DEAL) {
				// DEAL takes eight updates: rounds 0..6 reveal seat 0's hand one card more each
				// time along with the counts, and the eighth sorts all hands and shows the rank
				// cards.
				if (this.dealRound < 7) {
					this.countView.setCount(Config.dealCounts[this.dealRound]);
					this.countView.setState(10);
					for (int i = 0; i < 3; i++) {
						ItemSprite counter = (ItemSprite) this.counterViews.get(i);
						counter.setCount(this.dealRound);
						counter.setState(3);
					}
					Vector<Integer> hand = this.deck.tableau[0];
					Vector<Integer> partialHand = new Vector();
					for (int i = 0; i < this.dealRound; i++) {
						partialHand.add(hand.get(i));
					}
					this.layoutHand(partialHand);
					this.dealRound++;
				} else {
					for (int i = 0; i < this.deck.tableau.length; i++) {
						// Sorts each hand by card id; no hand holds a captured (negative) id yet
						// at this point.
						Collections.sort(this.deck.tableau[i]);
					}
					this.layoutHand(this.deck.tableau[0]);
					Collection collection = this.foundationViews.entrySet();
					Iterator iterator = collection.iterator();
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						int index = (Integer) entry.getKey();
						ItemSprite sprite = (ItemSprite) entry.getValue();
						// Each rank sprite flies from foundationOffset to its seat's target; only
						// the opening seat's sprite gets state 6.
						sprite.colorIndex = this.deck.ranks[index];
						if (index == this.deck.turn) {
							sprite.setState(6);
						} else {
							sprite.setState(1);
						}
						sprite.setOffset(Config.foundationOffset);
						sprite.setTarget(playerLayout[index]);
					}
					this.countView.setCount(this.deck.cards.size());
					this.refreshSeats();
					this.sendUpdates(3);
					this.phaseTicks = 0;
					this.state = PHASE_DISPLAY;
				}
			} else if (this.state == PHASE_DISPLAY) {
				// Holds the rank cards for 10 updates, then clears them, lays out the piles and
				// starts the opening seat's turn.
				if (this.phaseTicks != 10) {
					this.phaseTicks++;
				} else {
					Collection collection = this.foundationViews.values();
					Iterator iterator = collection.iterator();
					while (iterator.hasNext()) {
						ItemSprite sprite = (ItemSprite) iterator.next();
						sprite.setState(0);
					}
					this.layoutPiles(this.deck.piles);
					this.advanceTurn(this.deck.turn);
				}
			} else if (this.state == PHASE_CHECK) {
				// Counts 5 updates after playCard reset waitTicks to 0, then looks for a pile card
				// that matches the played card.
				if (this.waitTicks != 5) {
					this.waitTicks++;
				} else {
					int currentCard = this.deck.current;
					int targetPile = this.deck.findTarget(currentCard);
					this.deck.target = targetPile;
					// A match starts the capture animation; no match leaves the card on the table.
					// Either way a card is drawn next, and the pile still holds one because play
					// phases start only from advanceTurn, which ends the round on an empty pile.
					if (targetPile != -1) {
						this.movePlayedCard(currentCard, targetPile);
						this.state = PHASE_PAUSE;
					} else {
						this.deck.takeCard(this.deck.current);
						this.layoutPiles(this.deck.piles);
						this.dealNextCard();
						this.state = PHASE_DRAW;
					}
				}
			} else if (this.state == PHASE_PAUSE) {
				if (this.pauseTicks != 10) {
					this.pauseTicks++;
				} else {
					this.targetCard.setState(0);
					// The matched pile card and then the played card are passed to deck.transfer
					// with the seat to move; the DRAW step then handles the drawn card for that
					// same seat.
					this.deck.transfer(this.deck.target, this.deck.turn);
					this.deck.transfer(this.deck.current, this.deck.turn);
					this.layoutHand(this.deck.tableau[0]);
					this.refreshSeats();
					this.refreshIndicators();
					this.dealNextCard();
					this.state = PHASE_DRAW;
				}
			} else if (this.state == PHASE_DRAW) {
				// DRAW shows the drawn card for 7 updates: at step 0 it sits at playOffset, at
				// step 1 it is sent toward the mover's seat, and on the 8th update it is checked
				// against the piles like a played card.
				if (this.stepCount != 7) {
					if (this.stepCount == 0) {
						this.playedCard.setOffset(Config.playOffset);
						this.playedCard.setState(13);
					} else if (this.stepCount == 1) {
						int turn = this.deck.turn;
						this.playedCard.setTarget(playerLayout[turn]);
						this.playedCard.setState(1);
					}
					this.stepCount++;
				} else {
					int currentCard = this.deck.current;
					int targetPile = this.deck.findTarget(currentCard);
					this.deck.target = targetPile;
					if (targetPile != -1) {
						this.movePlayedCard(currentCard, targetPile);
						this.state = PHASE_PAUSE_B;
					} else {
						this.playedCard.setState(0);
						this.deck.takeCard(this.deck.current);
						this.layoutPiles(this.deck.piles);
						// The turn passes on only once the drawn card is resolved, wrapping from 3
						// back to 0.
						this.deck.turn++;
						if (this.deck.turn > 3) {
							this.deck.turn = 0;
						}
						this.advanceTurn(this.deck.turn);
					}
				}
			} else if (this.state == PHASE_PAUSE_B) {
				if (this.pauseTicks != 10) {
					this.pauseTicks++;
				} else {
					this.playedCard.setState(0);
					this.targetCard.setState(0);
					this.deck.transfer(this.deck.target, this.deck.turn);
					this.deck.transfer(this.deck.current, this.deck.turn);
					this.layoutHand(this.deck.tableau[0]);
					this.deck.turn++;
					if (this.deck.turn > 3) {
						this.deck.turn = 0;
					}
					this.advanceTurn(this.deck.turn);
				}
			} else if (this.state == PHASE_AUTO) {
				// AUTO plays for a table seat by picking at random among its uncaptured
				// (non-negative) cards.
				int turn = this.deck.turn;
				Vector<Integer> available = new Vector();
				for (int i = 0; i < this.deck.tableau[turn].size(); i++) {
					int tmpCard = (Integer) this.deck.tableau[turn].get(i);
					if (tmpCard >= 0) {
						available.add(tmpCard);
					}
				}
				int pickIndex = this.deck.random.nextInt(available.size());
				int chosenCard = available.get(pickIndex);
				this.deck.current = chosenCard;
				this.playCard(this.deck.current);
				this.state = PHASE_CHECK;
			} else if (this.state == PHASE_END) {
				// While the score board shows, its flags alternate between 0 and
				// Config.toggleValues[3] on each update.
				if (this.scoreBoard.style == 1) {
					int flags = this.scoreBoard.flags;
					int blinkValue = Config.toggleValues[3];
					if (flags == blinkValue) {
						flags = 0;
					} else {
						flags = blinkValue;
					}
					this.scoreBoard.flags = flags;
				}
			} else if (this.state == PHASE_RETURN) {
				// Waits six updates from delayTicks = 0 before starting the fade.
				if (this.delayTicks < 5) {
					this.delayTicks++;
				} else {
					this.animator.setState(1);
					this.state = PHASE_DONE;
				}
			} else if (this.state == PHASE_DONE) {
				// Leaves only after the fade overlay reaches style 2, then stops the scheduler and
				// dispatcher and selects scene 2.
				if (this.animator.style == 2) {
					this.bean.scheduler.stop();
					this.dispatcher.stop();
					this.bean.nextScene = 2;
				}
			}
		}
	}

	// --- Deck & Layout ---

	public final void dealNextCard() {
		// Pops the top of the draw pile into deck.current and shows it at drawOffset; the pile
		// count hides once it reaches zero. Callers then set DRAW, which relies on the stepCount
		// reset done here.
		this.deck.current = (Integer) this.deck.cards.get(0);
		this.deck.cards.remove(0);
		int cardId = this.deck.current;
		this.playedCard.colorIndex = cardId;
		this.playedCard.setOffset(Config.drawOffset);
		this.playedCard.setState(12);
		int remaining = this.deck.cards.size();
		if (remaining == 0) {
			this.countView.setState(0);
		} else {
			this.countView.setCount(remaining);
			this.countView.setState(10);
		}
		// Type 9 snapshots tell every player about the drawn card.
		this.sendUpdates(9);
		this.stepCount = 0;
	}

	/**
	 * Replaces all hand sprites with a row of the given cards starting at handLayout[0]. Spacing
	 * spreads handLayout[2] over size - 1 gaps, is capped at handLayout[4], and a capped row is
	 * centered. Example: width 600, cap 100 and 5 cards give 150, capped to 100, so offset is (600
	 * - 400) / 2 = 100 and the cards sit 100, 200 … 500 past handLayout[0].
	 */
	public final void layoutHand(Vector cards) {
		ConcurrentSkipListMap<Integer, ItemSprite> newHandViews = new ConcurrentSkipListMap();
		int size = cards.size();
		int[] handLayout = Config.handLayout;
		int spacing = size > 1 ? handLayout[2] / (cards.size() - 1) : handLayout[2] / 2;
		int maxSpacing = handLayout[4];
		int offset = 0;
		if (spacing > maxSpacing) {
			spacing = maxSpacing;
			offset = (handLayout[2] - (cards.size() - 1) * spacing) / 2;
		}
		for (int i = 0; i < cards.size(); i++) {
			int cardId = (Integer) cards.get(i);
			ItemSprite sprite = new ItemSprite(this.bean);
			// Captured cards skip the centering offset.
			if (cardId < 0) {
				sprite.offsetX = handLayout[0] + i * spacing;
				sprite.offsetY = handLayout[1];
			} else {
				sprite.offsetX = handLayout[0] + offset + i * spacing;
				sprite.offsetY = handLayout[1];
			}
			sprite.setBounds(Config.handBounds);
			if (cardId >= 0) {
				sprite.colorIndex = cardId;
				sprite.setState(1);
			} else {
				// A captured id decodes back to its card, -1 - (-(c + 1)) = c, and gets state 2,
				// which onTouch and advanceTurn skip.
				sprite.colorIndex = -1 - cardId;
				sprite.setState(2);
			}
			newHandViews.put(i, sprite);
		}
		this.handViews = newHandViews;
	}

	/**
	 * Sets up the capture animation. The pile sprite showing targetCard gives the position for the
	 * targetCard sprite, and deck.step stores that position and both cards' values for the
	 * snapshots. The matched card then leaves its pile and the piles are laid out again.
	 */
	public final void movePlayedCard(int sourceCard, int targetCard) {
		StepData stepData = this.deck.step;
		Collection collection = this.tableauViews.values();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			ItemSprite sprite = (ItemSprite) iterator.next();
			if (sprite.style == 1 && sprite.colorIndex == targetCard) {
				stepData.x = sprite.offsetX;
				stepData.y = sprite.offsetY;
				break;
			}
		}
		this.targetCard.colorIndex = targetCard;
		stepData.toX = targetCard;
		this.targetCard.offsetX = stepData.x;
		this.targetCard.offsetY = stepData.y;
		stepData.targetValue = this.deck.values[targetCard];
		this.targetCard.setCount(stepData.targetValue);
		this.targetCard.setState(11);
		stepData.fromValue = this.deck.values[sourceCard];
		this.playedCard.setCount(stepData.fromValue);
		this.playedCard.setState(11);
		// Only the first occurrence in each pile is removed.
		for (int i = 0; i < this.deck.piles.length; i++) {
			for (int j = 0; j < this.deck.piles[i].size(); j++) {
				int cardVal = (Integer) this.deck.piles[i].get(j);
				if (cardVal == targetCard) {
					this.deck.piles[i].remove(j);
					break;
				}
			}
		}
		this.layoutPiles(this.deck.piles);
		this.sendUpdates(8);
		// Resets the counter that PAUSE and PAUSE_B count up to 10.
		this.pauseTicks = 0;
	}

	/**
	 * Copies seats 1..3 from slots into the indicator, counter and marker sprites, key i showing
	 * seat i + 1; a seat's marker is hidden while it has no captured cards.
	 */
	public final void refreshIndicators() {
		Collection collection = this.indicatorViews.entrySet();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			int index = (Integer) entry.getKey();
			ButtonSprite btn = (ButtonSprite) entry.getValue();
			LevelSpec spec = this.slots[index + 1];
			btn.pressed = spec.pressed;
			btn.label = spec.label;
			btn.background = new ScoreTable(spec.score);
			btn.setState(spec.state);
			ItemSprite counter = (ItemSprite) this.counterViews.get(index);
			counter.setCount(spec.leftCount);
			ItemSprite marker = (ItemSprite) this.markerViews.get(index);
			marker.setCount(spec.rightCount);
			if (spec.rightCount == 0) {
				marker.setState(0);
			} else {
				marker.setState(4);
			}
		}
	}

	/**
	 * Rebuilds one sprite per pile card, pile i at Config.pileOffsets[i], stacked downward over a
	 * 120-unit span: a single card sits at the origin, three cards at 0, 60 and 120.
	 */
	public final void layoutPiles(Vector[] piles) {
		ConcurrentSkipListMap<Integer, ItemSprite> newPileViews = new ConcurrentSkipListMap();
		for (int i = 0; i < piles.length; i++) {
			int pileSize = piles[i].size();
			int spacing = 0;
			if (pileSize == 1) {
				spacing = 60;
			} else if (pileSize > 1) {
				spacing = 120 / (pileSize - 1);
			}
			for (int j = 0; j < pileSize; j++) {
				ItemSprite sprite = new ItemSprite(this.bean);
				int[][] pileOffsets = Config.pileOffsets;
				sprite.offsetX = pileOffsets[i][0];
				sprite.offsetY = pileOffsets[i][1] + j * spacing;
				sprite.colorIndex = (Integer) piles[i].get(j);
				sprite.setState(1);
				int insertIndex = Util.nextKey(newPileViews);
				newPileViews.put(insertIndex, sprite);
			}
		}
		this.tableauViews = newPileViews;
	}

	/**
	 * Plays cardId for the seat in deck.turn: takes it out of that hand, lays out seat 0's hand
	 * again, puts playedCard at the seat's target and sends type 7 snapshots. It sets CHECK and
	 * resets waitTicks itself, so all three callers reach the check the same way.
	 */
	public final void playCard(int cardId) {
		int currentTurn = this.deck.turn;
		for (int i = 0; i < this.deck.tableau[currentTurn].size(); i++) {
			int cardVal = (Integer) this.deck.tableau[currentTurn].get(i);
			if (cardVal == cardId) {
				this.deck.tableau[currentTurn].remove(i);
				break;
			}
		}
		this.layoutHand(this.deck.tableau[0]);
		this.deck.current = cardId;
		this.playedCard.colorIndex = cardId;
		int[][] seatTargets = Config.seatTargets;
		this.playedCard.setOffset(seatTargets[this.deck.turn]);
		this.playedCard.setState(1);
		this.refreshSeats();
		this.refreshIndicators();
		this.sendUpdates(7);
		this.waitTicks = 0;
		this.state = PHASE_CHECK;
	}

	/**
	 * Starts the turn of seatIndex, or ends the round when the draw pile is empty. Seat 0 gets its
	 * hand marked and CHOICE; other seats go to AUTO or WAIT by their slot state. Seat flags and
	 * indicators are refreshed on every path.
	 */
	public final void advanceTurn(int seatIndex) {
		boolean deckEmpty = this.deck.cards.size() == 0;
		int card;
		if (deckEmpty) {
			Vector<Integer>[] tableau = this.deck.tableau;
			TurnData scoreData = this.scores;
			int[][] piles = scoreData.piles;
			int[] totals = scoreData.totals;
			boolean[] winners = scoreData.winners;
			String[] names = scoreData.names;
			int[] faces = scoreData.faces;
			for (int i = 0; i < totals.length; i++) {
				totals[i] = 0;
			}
			for (int i = 0; i < winners.length; i++) {
				winners[i] = false;
			}
			// Negative entries in a hand are captured cards, stored as -(card + 1)
			for (int i = 0; i < tableau.length; i++) {
				piles[i] = new int[tableau[i].size()];
				for (int j = 0; j < tableau[i].size(); j++) {
					card = -(tableau[i].get(j) + 1);
					piles[i][j] = card;
					int value = this.deck.values[card];
					totals[i] += value;
				}
			}
			// Every seat with the top total wins, so ties give several winners. Example: totals
			// 12, 15, 15, 8 make seats 1 and 2 winners; seat 0 did not win, so highlight is 1.
			int best = totals[0];
			for (int i = 0; i < totals.length; i++) {
				if (best < totals[i]) {
					best = totals[i];
				}
			}
			for (int i = 0; i < totals.length; i++) {
				if (totals[i] == best) {
					winners[i] = true;
				}
			}
			for (int i = 0; i < names.length; i++) {
				names[i] = this.slots[i].label;
			}
			for (int i = 0; i < faces.length; i++) {
				if (this.slots[i].state == 2) {
					faces[i] = 131;
				} else {
					faces[i] = 125;
				}
			}
			if (winners[0]) {
				this.scores.highlight = 3;
			} else {
				this.scores.highlight = 1;
			}
			// The bean's score gains 3 for a seat 0 win and 1 otherwise.
			this.bean.score += this.scores.highlight;
			faces = this.scores.faces;
			// faces[0] ends as 126 on the local board; makeScoreData rebuilds faces for each
			// receiver.
			faces[0] = 125;
			faces[0] = 126;
			this.scoreBoard.setTurnData(this.scores);
			// Stats: one more round, one more win if seat 0 won, seat 0's total added, and a copy
			// of all totals recorded.
			ProgressTracker progress = this.bean.stats;
			progress.position += 1;
			if (this.scores.winners[0]) {
				progress.count += 1;
			}
			progress.status += this.scores.totals[0];
			progress.record(this.scores.totals.clone());
			this.scoreBoard.setState(1);
			this.okButton.setState(11);
			this.sendUpdates(6);
			this.state = PHASE_END;
		} else if (seatIndex == 0) {
			// Marks each uncaptured hand card playable (state 6) when its rank id % 13 equals any
			// pile's top rank, else state 7; both are raised to handLayout[3]. State 7 cards can
			// still be dragged and played.
			int[] topRanks = this.deck.topRanks();
			Collection collection = this.handViews.values();
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				ItemSprite sprite = (ItemSprite) iterator.next();
				int cardId = sprite.colorIndex;
				if (sprite.style != 2) {
					int cardRank = cardId % 13;
					boolean isPlayable = false;
					for (int i = 0; i < topRanks.length; i++) {
						if (cardRank != topRanks[i]) {
							continue;
						}
						isPlayable = true;
						break;
					}
					int[] handLayout;
					if (isPlayable) {
						sprite.setState(6);
						handLayout = Config.handLayout;
						sprite.offsetY = handLayout[3];
					} else {
						sprite.setState(7);
						handLayout = Config.handLayout;
						sprite.offsetY = handLayout[3];
					}
				}
			}
			this.sendUpdates(1);
			this.state = PHASE_CHOICE;
		} else {
			// State 2 seats are played by the table and state 1 seats wait for a type 5 message.
			// Any other value leaves the phase unchanged.
			int seatState = this.slots[seatIndex].state;
			if (seatState == 2) {
				this.sendUpdates(1);
				this.state = PHASE_AUTO;
			} else if (seatState == 1) {
				this.sendUpdates(1);
				this.state = PHASE_WAIT;
			}
		}
		this.refreshSeats();
		this.refreshIndicators();
	}

	/**
	 * Recomputes each seat's turn flag and card counts from deck.tableau, and re-syncs its id,
	 * label, score and state from players. A seat whose id is no longer registered turns into an
	 * empty, table-played seat.
	 */
	public final void refreshSeats() {
		int turn = this.deck.turn;
		for (int i = 0; i < this.slots.length; i++) {
			LevelSpec spec = this.slots[i];
			// The seat to move is flagged pressed. leftCount holds uncaptured cards and rightCount
			// holds captured ones.
			if (i == turn) {
				spec.pressed = true;
			} else {
				spec.pressed = false;
			}
			Vector<Integer> hand = this.deck.tableau[i];
			int count = 0;
			for (int j = 0; j < hand.size(); j++) {
				int cardId = hand.get(j);
				if (cardId >= 0) {
					count++;
				}
			}
			spec.leftCount = count;
			Vector<Integer> pile = this.deck.tableau[i];
			int column = 0;
			for (int j = 0; j < pile.size(); j++) {
				int cardId = pile.get(j);
				if (cardId < 0) {
					column++;
				}
			}
			spec.rightCount = column;
			int seatId = spec.id;
			ListEntry seatEntry = (ListEntry) this.players.get(seatId);
			if (seatEntry == null) {
				LevelSpec row = this.slots[i];
				row.id = 0;
				row.score = -1;
				row.label = Config.emptyLabel;
				row.state = 2;
			} else {
				String label = seatEntry.name;
				int size = seatEntry.score;
				LevelSpec row = this.slots[i];
				row.id = seatId;
				row.score = size;
				row.label = label;
				row.state = 1;
			}
		}
	}

	/**
	 * Sends one type 4 message per registered player, each carrying a SeatData snapshot built for
	 * that receiver. position is the turn counted from the receiver's seat: turn 1 seen from seat
	 * 3 steps 1, 0, 3, 2 and gives 2. For msgType 1, mode is 5 at END, 4 for the seat to move and
	 * 1 otherwise; msgTypes 2, 3, 7, 8, 9 and 6 give modes 2, 3, 6, 7, 8 and 10.
	 */
	public final void sendUpdates(int msgType) {
		Collection collection = this.players.values();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			ListEntry seatEntry = (ListEntry) iterator.next();
			int seatId = seatEntry.id;
			SeatData seatData = new SeatData();
			Vector<Integer>[] piles = this.deck.piles;
			seatData.piles = new int[piles.length][];
			for (int i = 0; i < seatData.piles.length; i++) {
				seatData.piles[i] = Util.toIntArray(piles[i]);
			}
			seatData.pileTops = this.deck.topRanks();
			seatData.handCodes = this.getSeatCodes(seatId);
			seatData.opponents = this.getOpponents(seatId);
			int turn = this.deck.turn;
			int slotIndex = this.seatIndex(seatId);
			for (int i = 0; i < slotIndex; i++) {
				turn--;
				if (turn < 0) {
					turn = 3;
				}
			}
			seatData.position = turn;
			seatData.current = this.deck.current;
			seatData.rotatedCards = this.getRotatedCards(seatId);
			seatData.size = this.deck.cards.size();
			seatData.turnData = this.makeScoreData(seatId);
			// stepData is the deck's own object, assigned directly, so every snapshot refers to
			// the same one.
			seatData.stepData = this.deck.step;
			seatData.slot = this.seatIndex(seatId);
			if (msgType == 1) {
				if (this.state == PHASE_END) {
					seatData.mode = 5;
				} else if (this.slots[this.deck.turn].id == seatId) {
					seatData.mode = 4;
				} else {
					seatData.mode = 1;
				}
			} else if (msgType == 2) {
				seatData.mode = 2;
			} else if (msgType == 3) {
				seatData.mode = 3;
			} else if (msgType == 7) {
				seatData.mode = 6;
			} else if (msgType == 8) {
				seatData.mode = 7;
			} else if (msgType == 9) {
				seatData.mode = 8;
			} else if (msgType == 6) {
				seatData.mode = 10;
			}
			Message message = Util.message(4);
			message.entries = this.dispatcher.entries;
			message.data = seatData;
			message.seat = seatId;
			this.dispatcher.send(message);
		}
	}

	/**
	 * A seated receiver gets its own hand as it stands. An unseated one gets seat 0's hand with
	 * each card replaced by -54 if captured and -53 otherwise, so only the count and the captured
	 * split show.
	 */
	public final int[] getSeatCodes(int seatId) {
		int slotIndex = this.seatIndex(seatId);
		if (slotIndex == -1) {
			Vector<Integer> allCards = this.deck.tableau[0];
			int totalSize = allCards.size();
			int[] cardCodes = new int[totalSize];
			for (int i = 0; i < cardCodes.length; i++) {
				int cardId = allCards.get(i);
				if (cardId < 0) {
					cardCodes[i] = -54;
				} else {
					cardCodes[i] = -53;
				}
			}
			return cardCodes;
		}
		Vector<Integer> pile = this.deck.tableau[slotIndex];
		int[] codes = Util.toIntArray(pile);
		return codes;
	}

	/**
	 * Returns the three seats after the receiver's, wrapping past 3; from seat 2 that is 3, 0, 1.
	 * An unseated receiver gets seats 1..3, as seat 0 would.
	 */
	public final LevelSpec[] getOpponents(int seatId) {
		int slotIndex = this.seatIndex(seatId);
		LevelSpec[] allOpponents = new LevelSpec[3];
		if (slotIndex == -1) {
			for (int i = 0; i < 3; i++) {
				allOpponents[i] = this.slots[i + 1];
			}
		} else {
			for (int i = 0; i < 3; i++) {
				slotIndex++;
				if (slotIndex >= this.slots.length) {
					slotIndex = 0;
				}
				allOpponents[i] = this.slots[slotIndex];
			}
		}
		return allOpponents;
	}

	/**
	 * Linear scan over the four slots; -1 when the id holds no seat.
	 */
	public final int seatIndex(int seatId) {
		for (int i = 0; i < this.slots.length; i++) {
			LevelSpec slot = this.slots[i];
			// Empty slots have id 0, so an id of 0 matches the first empty slot.
			if (slot.id == seatId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the rank cards starting at the receiver's seat, so from seat 2 the order is ranks 2,
	 * 3, 0, 1. An unseated receiver gets deck.ranks itself.
	 */
	public final int[] getRotatedCards(int seatId) {
		int[] ranks = this.deck.ranks;
		int totalSize = ranks.length;
		int[] rotated = new int[totalSize];
		int slotIndex = this.seatIndex(seatId);
		if (slotIndex == -1) {
			return ranks;
		}
		for (int i = 0; i < rotated.length; i++) {
			rotated[i] = ranks[slotIndex];
			slotIndex++;
			if (slotIndex >= rotated.length) {
				slotIndex = 0;
			}
		}
		return rotated;
	}

	/**
	 * Builds the same snapshot as sendUpdates for a single player. Its mode is 5 at END, 4 only
	 * while the table waits on that player's seat, and 1 otherwise, so a rejected play from the
	 * waited-on seat comes back with mode 4 again.
	 */
	public final void sendSeatUpdate(int seatId) {
		SeatData seatData = new SeatData();
		Vector<Integer>[] piles = this.deck.piles;
		int size = piles.length;
		seatData.piles = new int[size][];
		for (int i = 0; i < seatData.piles.length; i++) {
			seatData.piles[i] = Util.toIntArray(piles[i]);
		}
		seatData.pileTops = deck.topRanks();
		seatData.handCodes = this.getSeatCodes(seatId);
		seatData.opponents = this.getOpponents(seatId);
		int turn = this.deck.turn;
		int slotIndex = this.seatIndex(seatId);
		for (int i = 0; i < slotIndex; i++) {
			turn--;
			if (turn < 0) {
				turn = 3;
			}
		}
		seatData.position = turn;
		seatData.current = this.deck.current;
		seatData.rotatedCards = this.getRotatedCards(seatId);
		seatData.size = this.deck.cards.size();
		seatData.turnData = this.makeScoreData(seatId);
		seatData.stepData = this.deck.step;
		seatData.slot = this.seatIndex(seatId);
		if (this.state == PHASE_END) {
			seatData.mode = 5;
		} else if (this.state == PHASE_WAIT) {
			if (this.slots[this.deck.turn].id == seatId) {
				seatData.mode = 4;
			} else {
				seatData.mode = 1;
			}
		} else {
			seatData.mode = 1;
		}
		Message message = Util.message(4);
		message.entries = this.dispatcher.entries;
		message.data = seatData;
		message.seat = seatId;
		this.dispatcher.send(message);
	}

	/**
	 * Shares piles, names, totals and winners with scores but copies faces, then sets faces[0] to
	 * 125 and the receiver's seat to 126, so seat 0 ends at 126. highlight is 3 for a winning
	 * receiver, 1 for a losing one, and 0 when unseated.
	 */
	public final TurnData makeScoreData(int seatId) {
		TurnData turnData = new TurnData();
		TurnData scores = this.scores;
		turnData.piles = scores.piles;
		turnData.names = scores.names;
		turnData.totals = scores.totals;
		turnData.winners = scores.winners;
		turnData.faces = scores.faces.clone();
		int slotIndex = this.seatIndex(seatId);
		if (slotIndex != -1) {
			int[] faces = turnData.faces;
			faces[0] = 125;
			faces[slotIndex] = 126;
		} else {
			int[] faces = turnData.faces;
			faces[0] = 125;
		}
		if (slotIndex != -1) {
			boolean isWinner = this.scores.winners[slotIndex];
			turnData.highlight = isWinner ? 3 : 1;
		} else {
			turnData.highlight = 0;
		}
		return turnData;
	}
}
