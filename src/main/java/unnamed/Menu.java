package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * The menu list that every menu screen shares. Entries are textStrings ids; the rows on screen
 * show a window of visibleCount entries starting at anchorIndex, and GameState.uiItems holds the
 * labels of the shown rows.
 */
public final class Menu {
    /** Number of entries */
    public static int count;
    /** Selected entry */
    public static int index;
    /** Entry ids, which are the textStrings indexes of the labels */
    public static int[] ids = new int[6];
    /** Id of the selected entry */
    public static int current;
    public static int rowHeight;
    public static int rowWidth;
    /** Gap between two rows */
    public static int gapY;
    /** Room for the scroll arrows */
    public static int offsetX;
    public static int offsetY;
    /** Number of rows shown */
    public static int visibleCount;
    /** First entry shown */
    public static int anchorIndex;
    /** Shown row drawn selected */
    public static int highlightIndex;
    /** Shown row drawn with the side arrows, -1 for none */
    public static int focusIndex = -1;
    /** Top of the list and bottom of its last row */
    public static int topY;
    public static int bottomY;
    /** Entries hidden above and below the shown rows */
    public static boolean cursorTop;
    public static boolean cursorBottom;

    /**
     * Lays the rows out from top, as many as fit above bottom. A list that does not fit leaves
     * room above and below for the scroll arrows.
     */
    public static void place(int top, int bottom) {
        topY = top;
        focusIndex = -1;
        visibleCount = count;
        // Rows need count times the pitch less one trailing gap, hence the added gapY. Example:
        // rowHeight 30, gapY 10, offsetY 20 and 200 px of room: 7 rows need 280 > 210, and (210 -
        // 60) / 40 shows 3.
        if (count * (rowHeight + gapY) > bottom - top + gapY) {
            visibleCount = Math.max(1, (bottom - top + gapY - ((offsetY + gapY) << 1)) / (rowHeight + gapY));
        }
        refresh();
    }

    /**
     * Moves the window so the selection is shown, and puts the shown entries' labels into
     * GameState.uiItems. Language names (ids 27 to 32) are laid out in their own language.
     */
    public static void refresh() {
        // A later refresh on a shorter list must not show rows past its end.
        visibleCount = Math.min(visibleCount, count);
        if (index < anchorIndex) {
            anchorIndex = index;
        } else if (index >= anchorIndex + visibleCount) {
            anchorIndex = index - visibleCount + 1;
        }
        // Keeps the window inside the list even when the selection moved by a jump, as in hitTest.
        anchorIndex = Math.max(0, Math.min(anchorIndex, count - visibleCount));
        highlightIndex = index - anchorIndex;
        current = ids[index];
        cursorTop = anchorIndex > 0;
        cursorBottom = anchorIndex + visibleCount < count;
        // Runs after cursorTop and cursorBottom are set, because firstRowY reads them.
        bottomY = firstRowY() + (rowHeight + gapY) * visibleCount - gapY;
        for (int i = 0; i < visibleCount; ++i) {
            int id = ids[anchorIndex + i];
            // Labels are laid out 240 px wide. Ids 27 to 32 map to languages 0 to 5, so each name
            // shows in its own script.
            GameState.uiItems[i].setText(GameResources.textStrings[id], GameResources.fontSprite, 240, GameResources.fontSprite.getHeight(), id >= 27 && id <= 32 ? id - 27 : GameResources.languageIndex);
        }
    }

    /** Top of the first shown row: below the top scroll arrow while the list scrolls. */
    private static int firstRowY() {
        // With nothing hidden, no arrows are drawn and the first row sits at topY.
        return topY + (!cursorTop && !cursorBottom ? 0 : offsetY + gapY);
    }

    /**
     * Sets the shown rows' labels in the given sprite font and language.
     */
    public static void initItems(SpriteTextBlock[] items, Sprite font, int language) {
        // Reads the window set by the last place or refresh, so call it after them.
        for (int i = 0; i < visibleCount; ++i) {
            items[i].setText(GameResources.textStrings[ids[anchorIndex + i]], font, 240, font.getHeight(), language);
        }
    }

    public static void selectPrev() {
        // No wrap: the selection stops at the first and the last entry.
        if (index > 0) {
            --index;
        }
        refresh();
    }

    public static void selectNext() {
        if (index < count - 1) {
            ++index;
        }
        refresh();
    }

    /**
     * True when (x, y) lies on a shown row, which then becomes the selection.
     */
    public static boolean hitTest(int x, int y) {
        int rowY = firstRowY();
        // Rows are centred on x = 120, the middle of the 240 px layout. Both edges count as
        // inside.
        if (x < 120 - (rowWidth >> 1) || x > 120 + (rowWidth >> 1)) {
            return false;
        }
        for (int i = 0; i < visibleCount; ++i, rowY += rowHeight + gapY) {
            // Bounds are inclusive. With gapY 0, a y on the shared edge selects the upper row.
            if (y >= rowY && y <= rowY + rowHeight) {
                index = anchorIndex + i;
                refresh();
                return true;
            }
        }
        return false;
    }
}
