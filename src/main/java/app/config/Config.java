package app.config;

/**
 * Layout and game constants for the virtual screen of 1280 × 752. Offsets are {x, y}, bounds are
 * {left, top, right, bottom} relative to a sprite's offset. Where the host's table (CardTable) and
 * a joined player's view of it (PuzzleScene) name one value twice, the second name points at the
 * first, so both draw the same table.
 */
public final class Config {

    // Cards: image ids 18 to 69, or 70 to 121 in the alternate skin; rank id % 13, suit id / 13.
    public static final int[] ITEM_IMAGES = new int[52];
    public static final int[] ALT_ITEM_IMAGES = new int[52];
    // Points of each card id (rank + 1) until the player edits them.
    public static final int[] defaultCardValues = new int[52];
    // The move budget of the card values editor.
    public static final int MOVE_BUDGET = 20;

    static {
        for (int i = 0; i < 52; i++) {
            ITEM_IMAGES[i] = 18 + i;
            ALT_ITEM_IMAGES[i] = 70 + i;
            defaultCardValues[i] = i % 13 + 1;
        }
    }

    // Text positions inside the overlay images (counter 123 is 60 × 60, badge 124 is 80 × 80) and
    // inside a card (88 × 124).
    public static final int[] COUNT_TEXT_OFFSET = {30, 30};
    public static final int[] BADGE_TEXT_OFFSET = {40, 40};
    public static final int[] CHANGE_TEXT_OFFSET = {44, 62};
    // The card values grid: x, y, column step, row step, card width, card height.
    public static final int[] LARGE_ITEM_LAYOUT = {20, 90, 96, 140, 88, 124};
    public static final int[] LARGE_ITEM_TEXT_OFFSET = {44, 62};

    // Seat buttons (240 × 155): the seat's face image and its name.
    public static final int[] BUTTON_ICON_OFFSET = {88, 12};
    public static final int[] BUTTON_ALT_ICON_OFFSET = {88, 12};
    public static final int[] BUTTON_LABEL_OFFSET = {120, 118};

    // The wait dialog: centre of the dots' circle and its radius, and the message, from the
    // dialog's centre; one paint a dot.
    public static final int[] ORBIT_CIRCLE = {0, 60, 70};
    public static final int[] DIALOG_TEXT_OFFSET = {0, -110};
    public static final int[] ORBIT_DOT_PAINTS = {35, 36, 37, 38, 39, 40, 41, 42};
    public static final String PRIMARY_MESSAGE = "Table closing";
    public static final String SECONDARY_MESSAGE = "Joining table";

    // The lobby.
    public static final String EMPTY_LIST_TEXT = "No players yet";
    public static final int[] EMPTY_LIST_TEXT_POS = {640, 310};
    public static final int[] gameListBounds = {240, 60, 800, 500};
    public static final int[] gameButtonOffset = {1000, 620};
    public static final int[] gameButtonBounds = {0, 0, 240, 100};

    // The card values editor.
    public static final int[] cardGrid = LARGE_ITEM_LAYOUT;
    public static final int[] cardBounds = {0, 0, 88, 124};
    public static final int[] markerBounds = {0, 0, 40, 40};
    public static final int[] leftMarkerOffset = {-8, -30};
    public static final int[] rightMarkerOffset = {56, -30};
    public static final int[] matchButtonBounds = {0, 0, 200, 80};
    public static final int[] saveButtonOffset = {620, 660};
    public static final int[] cancelButtonOffset = {840, 660};
    public static final int[] resetButtonOffset = {1060, 660};
    public static final int[] moveCounterOffset = {20, 4};

    // The menu.
    public static final int[] menuButtonBounds = {0, 0, 300, 100};
    public static final int[][] menuButtonOffsets = {{490, 200}, {490, 340}, {490, 480}};

    // The table. Seat 0 is the local player at the bottom, seats 1 to 3 go left, top, right.
    public static final String emptyLabel = "Table";
    public static final int[] countOffset = {1160, 620};
    public static final int[] drawOffset = {1160, 620};
    public static final int[] playOffset = {1100, 460};
    public static final int[][] buttonOffsets = {{20, 240}, {520, 16}, {1020, 240}};
    public static final int[][] counterOffsets = {{40, 420}, {440, 40}, {1180, 420}};
    public static final int[][] markerOffsets = {{120, 420}, {770, 30}, {1090, 420}};
    public static final int[][] pileOffsets = {{380, 200}, {520, 200}, {660, 200}, {800, 200}};
    public static final int[][] seatTargets = {{596, 460}, {280, 300}, {596, 10}, {912, 300}};
    public static final int[] foundationOffset = {596, 300};
    // Hand: x, y, row width, y of marked cards, largest step.
    public static final int[] handLayout = {200, 610, 880, 590, 100};
    public static final int[] handBounds = {0, 0, 88, 124};
    public static final int[] dragOffset = {44, 62};
    // A card dropped over the piles is played.
    public static final int[] discardBounds = {360, 180, 920, 470};
    // Cards left in the stock after each deal round.
    public static final int[] dealCounts = {52, 48, 44, 40, 36, 32, 28};
    public static final int[] scoreBoardOffset = {140, 40};
    public static final int[] okOffset = {540, 630};
    public static final int[] okBounds = {0, 0, 200, 80};
    public static final int[] infoOffset = {640, 376};
    public static final int[] gameEffectOffset = infoOffset;
    // The score board's winner marks blink by toggleValues[3].
    public static final int[] toggleValues = {0, 2, 4, 8};

    // The same table in PuzzleScene's names.
    public static final int[] HUD_OFFSET = countOffset;
    public static final int[] DRAW_OFFSET = drawOffset;
    public static final int[] DRAW_START_OFFSET = playOffset;
    public static final int[][] ROW_BUTTON_OFFSETS = buttonOffsets;
    public static final int[][] LEFT_CELL_OFFSETS = counterOffsets;
    public static final int[][] RIGHT_CELL_OFFSETS = markerOffsets;
    public static final int[][] GRID_ORIGINS = pileOffsets;
    public static final int[][] PLAYER_OFFSETS = seatTargets;
    public static final int[] SLOT_START_OFFSET = foundationOffset;
    public static final int[] ROW_LAYOUT = handLayout;
    public static final int[] TILE_BOUNDS = handBounds;
    public static final int[] DRAG_OFFSET = dragOffset;
    public static final int[] BUTTON_BOUNDS = discardBounds;
    public static final int[] STEP_COUNTS = dealCounts;
    public static final int[] PANEL_OFFSET = scoreBoardOffset;
    public static final int[] EFFECT_OFFSET = infoOffset;
    public static final int[] BLINK_VALUES = toggleValues;
}
