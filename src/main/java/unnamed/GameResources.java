/*
 * Loads and holds the game's shared assets as static state: menu and gameplay images, glyph
 * sprites, localized text lines and binary curve tables for the tunnel. loadImagesForScreen fills
 * the image fields once per load cycle, guarded by imagesLoaded, and releaseImages nulls most of
 * them and clears that flag so the next call loads again. Language choice runs detectLocale, then
 * selectLanguageIndex, which needs languageOrder set, before loadTexts picks a file prefix from
 * languageIndex. loadCurveData returns the parsed tables and also stores per-segment point lists
 * that getSegmentData hands out until clearSegmentData drops them.
 */
package unnamed;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameResources {
    /**
     * Candidate language codes, each an index into langFilePrefixes and localeCodes; their order
     * decides which code selectLanguageIndex takes first when several could match.
     */
    public static int[] languageOrder;
    /**
     * Indexed by the same language code as localeCodes, so entry 2 here pairs with "pt" there;
     * entry 1 is also the prefix loadTexts uses when no language is selected.
     */
    private static final String[] langFilePrefixes = new String[]{"ESP-", "ENG-", "BRA-", "BEN-", "ARA-", "RUS-"};
    private static final String[] localeCodes = new String[]{"es", "en", "pt", "bn", "ar", "ru"};
    /**
     * Entry 0 names the menu text file; entry 1 is a base name that loadTexts joins with a file
     * number when that number is not 0.
     */
    private static final String[] textFileNames = new String[]{"menu", "mission"};
    public static byte languageTotal = 2;
    /**
     * -1 means no language is chosen; loadTexts then falls back to the prefix at index 1.
     */
    public static byte languageIndex = -1;
    public static String[] textStrings;
    /**
     * Language part of the device locale, written by detectLocale and matched by
     * selectLanguageIndex.
     */
    private static String deviceLocale;
    public static boolean assetsReady;
    public static Image splashImage;
    public static Image titleImage;
    public static Image upBackgroundImage;
    public static Image buttonSelTopImage;
    public static Image buttonSelBottomImage;
    public static Image buttonNorTopImage;
    public static Image buttonNorBottomImage;
    public static Image lineSelImage;
    public static Image lineNorImage;
    private static Image arrowHorImage;
    public static Sprite arrowHorSprite;
    private static Image arrowVerImage;
    public static Sprite arrowVerSprite;
    public static Image fontImage;
    public static Sprite fontSprite;
    private static Image dialogFontImage;
    public static Sprite dialogFontSprite;
    public static Image softBackImage;
    public static Image softOkImage;
    public static Image softExitImage;
    public static Image softNextImage;
    public static Image softPauseImage;
    public static Image softLevelUpImage;
    public static Image verBarImage;
    public static Image cornerImage;
    public static Sprite cornerSprite;
    public static Image backgroundImage;
    public static Image naveMenuImage;
    public static Image planetFrameImage;
    public static Image shipLiveImage;
    public static Image shadeImage;
    public static Image[] barImages;
    public static int stageTotal = 0;
    public static int stageCounter = 0;
    /**
     * Set at the end of loadImagesForScreen even when some images failed to load, so later calls
     * return at once until releaseImages resets it.
     */
    public static boolean imagesLoaded = false;
    /**
     * Per-segment point lists filled as a side effect of loadCurveData and read back through
     * getSegmentData.
     */
    private static int[][] segmentData;

    /**
     * Screen 0 loads the splash, screen 7 the gameplay images, and any other value the menu
     * images; every screen then gets the common block of fonts, soft keys and frames. Each block
     * has its own try, so a failing image skips the rest of that block but not the blocks after
     * it.
     */
    public static void loadImagesForScreen(int screen) {
        if (imagesLoaded) {
            return;
        }
        // Records the loading phase and start time in LoadProgress before any image is decoded.
        LoadProgress.phase = 1;
        LoadProgress.startTime = System.currentTimeMillis();
        if (screen == 0) {
            try {
                if (splashImage == null) {
                    splashImage = Image.createImage("/renrolia.png");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (screen != 0 && screen != 7) {
            try {
                if (titleImage == null) {
                    titleImage = Image.createImage("/title.png");
                }
                if (upBackgroundImage == null) {
                    upBackgroundImage = Image.createImage("/up_background.png");
                }
                if (buttonSelTopImage == null) {
                    buttonSelTopImage = Image.createImage("/button_sel_top.png");
                }
                if (buttonSelBottomImage == null) {
                    buttonSelBottomImage = Image.createImage("/button_sel_bottom.png");
                }
                if (buttonNorTopImage == null) {
                    buttonNorTopImage = Image.createImage("/button_nor_top.png");
                }
                if (buttonNorBottomImage == null) {
                    buttonNorBottomImage = Image.createImage("/button_nor_bottom.png");
                }
                if (lineSelImage == null) {
                    lineSelImage = Image.createImage("/line_sel.png");
                }
                if (lineNorImage == null) {
                    lineNorImage = Image.createImage("/line_nor.png");
                }
                if (arrowHorImage == null) {
                    arrowHorImage = Image.createImage("/arrow-hor.png");
                }
                if (arrowHorSprite == null) {
                    // The horizontal arrow sheet holds two frames side by side, each half the
                    // image width, and the reference pixel is moved to the frame centre; a 20x10
                    // image gives two 10x10 frames with reference pixel (5,5).
                    arrowHorSprite = new Sprite(arrowHorImage, arrowHorImage.getWidth() >> 1, arrowHorImage.getHeight());
                    arrowHorSprite.defineReferencePixel(arrowHorSprite.getWidth() >> 1, arrowHorSprite.getHeight() >> 1);
                }
                if (arrowVerImage == null) {
                    arrowVerImage = Image.createImage("/arrow-ver.png");
                }
                if (arrowVerSprite == null) {
                    // Vertical arrows are stacked, so each frame is the full width and half the
                    // height.
                    arrowVerSprite = new Sprite(arrowVerImage, arrowVerImage.getWidth(), arrowVerImage.getHeight() >> 1);
                }
                if (naveMenuImage == null) {
                    naveMenuImage = Image.createImage("/nave_menu.png");
                }
                // The array is allocated once and survives releaseImages, which only nulls its
                // three slots, so later loads refill the same array.
                if (barImages == null) {
                    barImages = new Image[3];
                }
                if (barImages[0] == null) {
                    barImages[0] = Image.createImage("/bar_blue.png");
                }
                if (barImages[1] == null) {
                    barImages[1] = Image.createImage("/bar_green.png");
                }
                if (barImages[2] == null) {
                    barImages[2] = Image.createImage("/bar_red.png");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (screen == 7) {
            try {
                if (shipLiveImage == null) {
                    shipLiveImage = Image.createImage("/ship_live.png");
                }
                // In key mode 0 the dialog font comes from font.png; the common block below
                // reloads it in any case.
                if (KeyConfig.keyMode == 0) {
                    if (dialogFontImage == null) {
                        dialogFontImage = Image.createImage("/font.png");
                    }
                    if (dialogFontSprite == null) {
                        dialogFontSprite = new Sprite(dialogFontImage, dialogFontImage.getWidth() / 55, dialogFontImage.getHeight());
                    }
                }
                if (shadeImage == null) {
                    shadeImage = Image.createImage("/shade.png");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Fonts hold 55 glyphs laid out in a single row
            if (KeyConfig.keyMode == 0) {
                // The font sprites are rebuilt on every load without a null check, so a change of
                // KeyConfig.keyMode takes effect at the next load. In mode 0 menu and dialog text
                // share one image and one sprite; frame width is image width over 55, so a 550 px
                // strip gives 10 px glyphs.
                dialogFontImage = Image.createImage("/font.png");
                dialogFontSprite = new Sprite(dialogFontImage, dialogFontImage.getWidth() / 55, dialogFontImage.getHeight());
                fontImage = dialogFontImage;
                fontSprite = dialogFontSprite;
            } else {
                fontImage = Image.createImage("/menu_font.png");
                fontSprite = new Sprite(fontImage, fontImage.getWidth() / 55, fontImage.getHeight());
                dialogFontImage = Image.createImage("/dialog_font.png");
                dialogFontSprite = new Sprite(dialogFontImage, dialogFontImage.getWidth() / 55, dialogFontImage.getHeight());
            }
            if (softNextImage == null) {
                softNextImage = Image.createImage("/soft_next.png");
            }
            if (softExitImage == null) {
                softExitImage = Image.createImage("/soft_exit.png");
            }
            if (softBackImage == null) {
                softBackImage = Image.createImage("/soft_back.png");
            }
            if (softPauseImage == null) {
                softPauseImage = Image.createImage("/soft_pause.png");
            }
            if (softLevelUpImage == null) {
                softLevelUpImage = Image.createImage("/soft_level_up.png");
            }
            if (softOkImage == null) {
                softOkImage = Image.createImage("/soft_ok.png");
            }
            // The button and line images are loaded here again so that screens 0 and 7, which skip
            // the menu block, also have them.
            if (buttonSelTopImage == null) {
                buttonSelTopImage = Image.createImage("/button_sel_top.png");
            }
            if (buttonSelBottomImage == null) {
                buttonSelBottomImage = Image.createImage("/button_sel_bottom.png");
            }
            if (buttonNorTopImage == null) {
                buttonNorTopImage = Image.createImage("/button_nor_top.png");
            }
            if (buttonNorBottomImage == null) {
                buttonNorBottomImage = Image.createImage("/button_nor_bottom.png");
            }
            if (lineSelImage == null) {
                lineSelImage = Image.createImage("/line_sel.png");
            }
            if (lineNorImage == null) {
                lineNorImage = Image.createImage("/line_nor.png");
            }
            if (planetFrameImage == null) {
                planetFrameImage = Image.createImage("/planet_frame.png");
            }
            if (cornerImage == null) {
                cornerImage = Image.createImage("/corner-black.png");
            }
            if (cornerSprite == null) {
                // The corner sheet is cut into frames of half width and half height, which gives a
                // 2x2 grid.
                cornerSprite = new Sprite(cornerImage, cornerImage.getWidth() >> 1, cornerImage.getHeight() >> 1);
            }
            if (verBarImage == null) {
                verBarImage = Image.createImage("/ver-bar.png");
            }
            if (upBackgroundImage == null) {
                upBackgroundImage = Image.createImage("/up_background.png");
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/background.png");
            }
            if (dialogFontImage == null) {
                dialogFontImage = Image.createImage("/dialog_font.png");
            }
            if (dialogFontSprite == null) {
                dialogFontSprite = new Sprite(dialogFontImage, dialogFontImage.getWidth() / 55, dialogFontImage.getHeight());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        imagesLoaded = true;
    }

    /**
     * Drops references so the images can be collected, then asks for a collection. The button,
     * line, soft next, soft OK, background and ship menu images are not cleared, so the null
     * checks in loadImagesForScreen reuse them on the next load.
     */
    public static void releaseImages() {
        arrowVerSprite = null;
        arrowHorSprite = null;
        fontSprite = null;
        dialogFontSprite = null;
        cornerSprite = null;
        shadeImage = null;
        shipLiveImage = null;
        planetFrameImage = null;
        softLevelUpImage = null;
        upBackgroundImage = null;
        titleImage = null;
        softExitImage = null;
        fontImage = null;
        dialogFontImage = null;
        arrowVerImage = null;
        softBackImage = null;
        arrowHorImage = null;
        softPauseImage = null;
        verBarImage = null;
        cornerImage = null;
        splashImage = null;
        if (barImages != null) {
            barImages[2] = null;
            barImages[1] = null;
            barImages[0] = null;
        }
        // Clearing the flag is what lets the next loadImagesForScreen call run its loads.
        imagesLoaded = false;
        System.gc();
    }

    public static void clearTexts() {
        textStrings = null;
        System.gc();
    }

    /**
     * Reads one UTF-8 text file whose first line is the entry count, followed by one entry per
     * line. The path is "/" plus prefix plus file name plus ".txt"; with languageIndex -1 and file
     * number 0 that gives "/ENG-menu.txt". Errors are printed, not thrown.
     */
    public static void loadTexts(int textSet) {
        int fileIndex = 0;
        // Drops the previous strings before the new file is read, so a failed read leaves
        // textStrings null rather than holding the old language.
        if (textStrings != null) {
            textStrings = null;
            System.gc();
        }
        InputStream inputStream = languageIndex == -1 ? Tunnel3DMidlet.ms_vMIDlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(langFilePrefixes[1]).append(fileIndex == 0 ? textFileNames[0] : new StringBuffer().append(textFileNames[1]).append(fileIndex).toString()).append(".txt").toString()) : Tunnel3DMidlet.ms_vMIDlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(langFilePrefixes[languageIndex]).append(fileIndex == 0 ? textFileNames[0] : new StringBuffer().append(textFileNames[1]).append(fileIndex).toString()).append(".txt").toString());
        InputStreamReader inputStreamReader = null;
        try {
            // Wraps the byte stream so multi-byte UTF-8 characters are decoded correctly.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // First line holds the number of strings in the file
            int count = Integer.parseInt(GameResources.readLine(inputStreamReader));
            textStrings = new String[count];
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (textStrings != null) {
            try {
                for (int i = 0; i < textStrings.length; ++i) {
                    if (fileIndex != 0) {
                        GameResources.readNumber(inputStream);
                    }
                    textStrings[i] = GameResources.readLine(inputStreamReader);
                }
                // Closing is inside the same try as the reads, so an exception while reading
                // entries leaves the streams open and later entries null.
                inputStreamReader.close();
                inputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends characters until LF, CR or end of stream, then reads and discards one more
     * character, which for CRLF line ends is the LF after the CR. At end of stream it returns
     * whatever was collected, or an empty string.
     */
    private static String readLine(Reader reader) throws IOException {
        int ch;
        String string = "";
        while ((ch = reader.read()) != 10 && ch != 13 && ch != -1) {
            string = new StringBuffer().append(string).append((char)ch).toString();
        }
        reader.read();
        return string;
    }

    /**
     * Collects consecutive ASCII digits (48 to 57) and stops at the first other byte, which is
     * consumed and lost. Input "42 " returns 42; with no digits it returns -1 if the stream still
     * reports bytes available and -2 otherwise.
     */
    private static int readNumber(InputStream inputStream) throws IOException {
        int ch;
        int done = 0;
        String string = "";
        while (done == 0) {
            ch = inputStream.read();
            done = ch < 48 || ch > 57 ? 1 : 0;
            if (done != 0) continue;
            string = new StringBuffer().append(string).append((char)ch).toString();
        }
        if (string.length() > 0) {
            return Integer.parseInt(string);
        }
        if (inputStream.available() > 0) {
            return -1;
        }
        return -2;
    }

    /**
     * Takes the part of microedition.locale before the first '-' or, failing that, the first '_',
     * so "es-ES" and "es_ES" both give "es"; a value with no separator is kept whole. When the
     * property is null, deviceLocale keeps its previous value.
     */
    public static void detectLocale() {
        String string;
        if ((string = System.getProperty("microedition.locale")) != null) {
            int separator;
            if ((separator = string.indexOf('-')) == -1) {
                separator = string.indexOf('_');
            }
            if (separator != -1) {
                deviceLocale = string.substring(0, separator);
                int regionSeparator = (string = string.substring(separator + 1)).indexOf('-');
                if (regionSeparator == -1) {
                    if ((regionSeparator = string.indexOf('_')) != -1) {
                        string = string.substring(0, regionSeparator);
                    }
                    return;
                }
                string = string.substring(0, regionSeparator);
            } else {
                deviceLocale = string;
            }
        }
    }

    /**
     * Requires languageOrder to be set. The stored index is the language code found in
     * languageOrder, as everywhere else. It stays -1 when the locale is empty or matches nothing.
     */
    public static void selectLanguageIndex() {
        languageIndex = -1;
        if (deviceLocale == null || deviceLocale.equals("")) {
            return;
        }
        int i = 0;
        while (i < languageOrder.length) {
            // The device code is compared with localeCodes at each candidate code, so a "ru"
            // device matches code 5 only if 5 appears in languageOrder.
            if (deviceLocale.equals(localeCodes[languageOrder[i]])) {
                languageIndex = (byte)languageOrder[i];
                break;
            }
            ++i;
        }
    }

    /**
     * Parses a binary curve file selected by curve: 0 gives /up, 1 gives /center, 2 gives /down.
     * The result has 16 rows: row 0 holds a short divisor, and each of four tables is stored as
     * two one-value dimension rows followed by a flattened row of their product in entries.
     * Short-valued entries are divided by the divisor and multiplied by scale.
     */
    public static float[][] loadCurveData(int curve, int scale) {
        String path = "";
        switch (curve) {
            case 0: {
                path = "/up";
                break;
            }
            case 1: {
                path = "/center";
                break;
            }
            case 2: {
                path = "/down";
            }
        }
        float[][] data = new float[16][];
        // Any curve value other than 0 to 2 leaves the path empty.
        InputStream inputStream = Tunnel3DMidlet.ms_vMIDlet.getClass().getResourceAsStream(path);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            int index;
            // data[0][0] is the fixed-point divisor applied to the short values
            data[0] = new float[1];
            data[0][0] = dataInputStream.readShort();
            data[1] = new float[1];
            data[1][0] = dataInputStream.readByte();
            data[2] = new float[1];
            data[2][0] = dataInputStream.readByte();
            // The two dimension bytes multiply into the entry count, so dimensions 4 and 3 give a
            // 12-entry row.
            data[3] = new float[(int)(data[1][0] * data[2][0])];
            for (index = 0; index < data[3].length; ++index) {
                int value = dataInputStream.readShort();
                // Division happens in float before scaling, so fractions survive: raw 384 with
                // divisor 256 and scale 2 gives 3.0.
                data[3][index] = value / data[0][0] * scale;
            }
            data[4] = new float[1];
            data[4][0] = dataInputStream.readByte();
            data[5] = new float[1];
            data[5][0] = dataInputStream.readByte();
            data[6] = new float[(int)(data[4][0] * data[5][0])];
            for (index = 0; index < data[6].length; ++index) {
                // This table keeps signed bytes unscaled, while the next one reads unsigned bytes,
                // so 0xFF becomes -1 here and 255 there.
                data[6][index] = dataInputStream.readByte();
            }
            data[7] = new float[1];
            data[7][0] = dataInputStream.readByte();
            data[8] = new float[1];
            data[8][0] = dataInputStream.readByte();
            data[9] = new float[(int)(data[7][0] * data[8][0])];
            for (index = 0; index < data[9].length; ++index) {
                data[9][index] = dataInputStream.readUnsignedByte();
            }
            data[10] = new float[1];
            data[10][0] = dataInputStream.readByte();
            data[11] = new float[1];
            data[11][0] = dataInputStream.readByte();
            data[12] = new float[(int)(data[10][0] * data[11][0])];
            for (index = 0; index < data[12].length; ++index) {
                data[12][index] = dataInputStream.readShort() / data[0][0] * scale;
            }
            data[13] = new float[1];
            data[13][0] = dataInputStream.readUnsignedByte();
            data[14] = new float[1];
            data[14][0] = dataInputStream.readUnsignedByte();
            // Row 15 is sized count times (field count minus 1). Each segment writes three values
            // into it: an unsigned byte, a scaled short and a point count, and the points
            // themselves go into segmentData.
            data[15] = new float[(int)(data[13][0] * (data[14][0] - 1.0f))];
            segmentData = new int[(int)data[13][0]][];
            index = 0;
            for (int segment = 0; segment < data[13][0]; ++segment) {
                data[15][index] = dataInputStream.readUnsignedByte();
                data[15][++index] = dataInputStream.readShort() / data[0][0] * scale;
                data[15][++index] = dataInputStream.readUnsignedByte();
                // The point count just stored sizes this segment's row in segmentData, and the
                // points are kept as raw shorts without the divisor or scale.
                segmentData[segment] = new int[(int)data[15][index]];
                for (int point = 0; point < data[15][index]; ++point) {
                    segmentData[segment][point] = dataInputStream.readShort();
                }
                ++index;
            }
            dataInputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the point lists from the latest loadCurveData call, or null before any call or after
     * clearSegmentData.
     */
    public static int[][] getSegmentData() {
        return segmentData;
    }

    public static void clearSegmentData() {
        segmentData = null;
    }

    /**
     * Loads /explosion_1.png through /explosion_11.png in order; if any one fails the whole result
     * is null rather than a partly filled array.
     */
    public static Image[] loadExplosionImages() {
        Image[] images = new Image[11];
        for (int i = 0; i < images.length; ++i) {
            try {
                images[i] = Image.createImage(new StringBuffer().append("/explosion_").append(i + 1).append(".png").toString());
                continue;
            }
            catch (Exception e) {
                e.printStackTrace();
                images = null;
                break;
            }
        }
        return images;
    }
}
