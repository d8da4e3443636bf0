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
    private static boolean forward;
    /** Banner text block */
    private static SpriteTextBlock tb;
    /** Height of the clip area */
    public static int clipWidth;
    /** Text height */
    public static int textWidth;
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
        forward = true;
        needsScroll = false;
    }


    /**
     * Initializes the message.
     * @param text message
     * @param font font sprite
     * @param flag flag
     * @param clipWidth height of the clip area
     * @param imageWidth font type; 3, 4 and 5 use the default font
     * @param textBlock text block
     */
    public static void init(final String text, final Sprite font, final int flag, final int clipWidth, final int imageWidth, final SpriteTextBlock textBlock) {
        ScrollBanner.tb = textBlock;
        textBlock.setText(text, font, flag, clipWidth, imageWidth);
        ScrollBanner.tb.computeHeight(font);
        ScrollBanner.clipWidth = clipWidth;
        offset = (int) (position = 0.0f);
        forward = true;
        elapsed = 0.0f;
        if (imageWidth == 4 || imageWidth == 3 || imageWidth == 5) {
            speed = Font.getDefaultFont().getHeight();
        } else {
            speed = font.getHeight();
        }
        // Scroll speed is one line height per second, stored in pixels per ms. With a 16 px font
        // that is 0.016 px/ms.
        speed /= 1000.0f;
        if ((textWidth = textBlock.getTextHeight(font, GameResources.languageIndex)) > ScrollBanner.clipWidth) {
            needsScroll = true;
        } else {
            needsScroll = false;
        }
        // Scrolling stops once a third of the box is still filled with text. With 300 px of text
        // in a 90 px box, the scroll stops at offset 240.
        scrollRange = textWidth - ScrollBanner.clipWidth * 2 / 3;
    }
    
    /**
     * Draws the message.
     * @param graphics graphics object instance
     * @param font font sprite instance
     * @param x x reference pixel coordinate
     * @param y y reference pixel coordinate
     * @param anchor drawing anchor (unused)
     * @param wrap pixel width to split the string in
     * @param blockTextSwap block text to draw
     * @param elapsedTime elapsed time in milliseconds from the last frame
     */
    public static void draw(final Graphics graphics, final Sprite font, final int x, final int y, final byte anchor, final int wrap, final SpriteTextBlock blockTextSwap, final long elapsedTime) {
        if (needsScroll) {
            if (forward) {
                elapsed += elapsedTime;
                // After the wait: if the banner is at the end of its scroll it resets to the top
                // and waits again; if it is at the top it starts scrolling.
                if (elapsed > 1000) {
                    if (offset > 0) {
                        elapsed = 0.0f;
                        offset = (int) (position = 0.0f);
                    } else {
                        forward = false;
                    }
                }
            } else {
                offset = (int) (position += speed * elapsedTime);
                if (offset >= scrollRange) {
                    forward = true;
                    elapsed = 0.0f;
                }
            }
        }

        // The clip is centred on x, so x is the horizontal centre of the block.
        graphics.setClip(x - (tb.width >> 1), y, tb.width, clipWidth);
        blockTextSwap.paint(graphics, font, x, y - offset, (byte) 1, wrap);
        // Restores a full-screen clip of 240x300, assuming a screen of that size.
        graphics.setClip(0, 0, 240, 300);
    }
}
