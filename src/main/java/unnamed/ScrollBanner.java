package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Scrolls a text block vertically inside a clip box. Text that is taller than the box waits 1 s,
 * scrolls up, then waits 1 s again and jumps back to the top.
 */
public final class ScrollBanner {

    /** <code>true</code> while the banner waits before (re)starting the scroll */
    private static boolean waiting;
    /** Banner text block */
    private static SpriteTextBlock tb;
    /** Height of the clip area */
    public static int clipHeight;
    /** Text height */
    public static int textHeight;
    /** Scroll offset (in pixels) */
    private static int offset;
    /** Scroll range */
    private static int scrollRange;
    /** <code>true</code> if this message must be scrolled */
    private static boolean needsScroll;
    /** Scroll counter */
    private static float position;
    /** Scroll speed */
    private static float speed;
    /** Pause time before scrolling */
    private static float elapsed;

    static {
        waiting = true;
        needsScroll = false;
    }


    /**
     * Initializes the message.
     * @param text message
     * @param font font sprite
     * @param width width to wrap the text in
     * @param clipHeight height of the clip area
     * @param language language of the text; 3, 4 and 5 use the default font
     * @param textBlock text block
     */
    public static void init(final String text, final Sprite font, final int width, final int clipHeight, final int language, final SpriteTextBlock textBlock) {
        ScrollBanner.tb = textBlock;
        textBlock.setText(text, font, width, clipHeight, language);
        ScrollBanner.tb.computeHeight(font);
        ScrollBanner.clipHeight = clipHeight;
        offset = (int) (position = 0.0f);
        waiting = true;
        elapsed = 0.0f;
        if (language == 4 || language == 3 || language == 5) {
            speed = Font.getDefaultFont().getHeight();
        } else {
            speed = font.getHeight();
        }
        // Scroll speed is one line height per second, stored in pixels per ms. With a 16 px font
        // that is 0.016 px/ms.
        speed /= 1000.0f;
        if ((textHeight = textBlock.getTextHeight(font, GameResources.languageIndex)) > ScrollBanner.clipHeight) {
            needsScroll = true;
        } else {
            needsScroll = false;
        }
        // Scrolling stops once a third of the box is still filled with text. With 300 px of text
        // in a 90 px box, the scroll stops at offset 240.
        scrollRange = textHeight - ScrollBanner.clipHeight * 2 / 3;
    }
    
    /**
     * Draws the message.
     * @param graphics graphics object instance
     * @param font font sprite instance
     * @param x x reference pixel coordinate
     * @param y y reference pixel coordinate
     * @param anchor drawing anchor (unused)
     * @param language language of the text
     * @param textBlock block text to draw
     * @param elapsedTime elapsed time in milliseconds from the last frame
     */
    public static void draw(final Graphics graphics, final Sprite font, final int x, final int y, final byte anchor, final int language, final SpriteTextBlock textBlock, final long elapsedTime) {
        if (needsScroll) {
            if (waiting) {
                elapsed += elapsedTime;
                // After the wait: if the banner is at the end of its scroll it resets to the top
                // and waits again; if it is at the top it starts scrolling.
                if (elapsed > 1000) {
                    if (offset > 0) {
                        elapsed = 0.0f;
                        offset = (int) (position = 0.0f);
                    } else {
                        waiting = false;
                    }
                }
            } else {
                offset = (int) (position += speed * elapsedTime);
                if (offset >= scrollRange) {
                    waiting = true;
                    elapsed = 0.0f;
                }
            }
        }

        // The clip is centred on x, so x is the horizontal centre of the block.
        graphics.setClip(x - (tb.width >> 1), y, tb.width, clipHeight);
        textBlock.paint(graphics, font, x, y - offset, (byte) 1, language);
        // Restores a full-screen clip of 240x300, assuming a screen of that size.
        graphics.setClip(0, 0, 240, 300);
    }
}
