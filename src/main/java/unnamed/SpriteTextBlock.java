package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds text wrapped into lines and draws it either with a fixed-width sprite font or with the
 * device font; languages 3, 4 and 5 take the device-font path in setText, paint and getTextWidth.
 */
public final class SpriteTextBlock
{
  public String[] lines;
  private byte lineCount = 1;
  private byte maxRows = 1;
  private byte maxCols = 1;
  private byte topLine = 0;

  /**
   * Alpha byte included; Graphics.setColor uses only the low 24 bits.
   */
  private int color = 0xFF9DDA09;

  public Font font;

  /**
   * Static and overwritten by every constructor call, so all instances share the height of the
   * last constructed block's font.
   */
  public static int fontHeight;

  public int height;
  public int width;

  // true when the default font gives two different Arabic letters different widths
  public static final boolean drawsArabic = Font.getDefaultFont().stringWidth( String.valueOf('\u0627') ) != Font.getDefaultFont().stringWidth( String.valueOf('\u0628') );


  // when false, Arabic lines wrapped with the device font are passed through the shaper
  private static boolean   shapesArabic = rendersDifferently( "\u0627\u0644\u0645\u0633\u062D", "\u0627\u0644\u0645\u0633" );
  /**
   * Compares the rendering of two distinct Cyrillic letters; identical pixels mean the device font
   * has no real glyphs for them.
   */
  public static final boolean drawsCyrillic = rendersDifferently( "\u0460", "\u0416" );

  // checks whether a str1 and str2 are rendered differently (useful to know if certain language needs bitmap font instead of device's)
  private static boolean rendersDifferently( String str1, String str2 )
  {
    // Both images are square with the font height as their side, so anything drawn beyond that
    // width is not compared.
    Image imgA = Image.createImage( Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight() );
    Image imgB = Image.createImage( Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight() );

    // just print two letters with different shapes in each form to 2 images that will be compared later
    Graphics g = imgA.getGraphics();
    g.drawString( str1, 0, 0, 0 );

    g = imgB.getGraphics();
    g.drawString( str2, 0, 0, 0 );

    // now compare them...
    int pixelsA[] = new int[ imgA.getWidth() * imgA.getHeight() ];
    int pixelsB[] = new int[ imgB.getWidth() * imgB.getHeight() ];

    // Both arrays are the same length because both images have the same size, so the loop below
    // can index pixelsB with pixelsA's bounds.
    imgA.getRGB( pixelsA, 0, imgA.getWidth(), 0, 0, imgA.getWidth(), imgA.getHeight() );
    imgB.getRGB( pixelsB, 0, imgB.getWidth(), 0, 0, imgB.getWidth(), imgB.getHeight() );

    boolean equal = true;

    for( int c=0; c<pixelsA.length; c ++ )
      if( pixelsA[c] != pixelsB[c] )
      {
        equal = false;
        break;
      }

    // when equal, it means that the glyphs are not rendered differently, which means it doesn't need a custom bitmap font
    if( !equal )
      return true;
    else
      return false;
  }

  /**
   * Width comparison only; two glyphs that differ in shape but share a width still give false.
   */
  public static final boolean    drawsBengali = Font.getDefaultFont().stringWidth( String.valueOf('\u09F7') ) != Font.getDefaultFont().stringWidth( String.valueOf('\u0985') );


  public SpriteTextBlock()
  {
    lines = new String[1];

    this.lines[0] = "";

    // start with the device's default font
    font = Font.getDefaultFont();

    // just initialize static
    fontHeight = font != null ? font.getHeight() : 15;
  }

  /**
   * Draws one character at its frame in the sprite strip; accented letters draw the base letter
   * first, then an accent frame at the same position. Space and unmapped characters above 'z' draw
   * nothing.
   */
  private static void drawGlyph( Graphics g, char c, Sprite fontSprite, int x, int y )
  {
    int idGlyph = 0;

    // Digits 1 to 9 map to frames 0x1A to 0x22 ('1' is 0x31, minus 0x17 gives 0x1A); '0' is
    // handled separately as 0x23.
    if( c >= '1' && c <= '9' )
      idGlyph = c - 0x17;

    if( c >= 'a' && c <= 'z' )
      idGlyph = c-'a';

    // Upper and lower case share the same frames 0 to 25.
    if( c >= 'A' && c <= 'Z' )
      idGlyph = c-'A';

    switch( c )
    {
      case '!':
        idGlyph = 0x2E;
        break;
      case '?':
        idGlyph = 0x30;
        break;
      case '\'':
        idGlyph = 0x29;
        break;
      case '"':
        idGlyph = 0x2A;
        break;
      case ' ':
        idGlyph = -1;
        break;
      case ',':
        idGlyph = 0x26;
        break;
      case '.':
        idGlyph = 0x25;
        break;
      case ';':
        idGlyph = 0x27;
        break;
      case ':':
        idGlyph = 0x28;
        break;
      case '/':
        idGlyph = 0x31;
        break;
      case '\u00a9': // copyright
        idGlyph = 0x36;
        break;
      case '\u20ac': // euro
        // The euro has no frame of its own and falls through to the pound glyph.
        c = '\u00A3';
        // allow to go through
      case '\u00a3': // pound
        idGlyph = 0x35;
        break;
      case '\u00a1': // 1/2 exclamation mark
        idGlyph = 0x2D;
        break;
      case '\u00bf': // 1/2 interrogation mark
        idGlyph = 0x2F;
        break;
      case '\u00ba': // male ordinal symbol
        idGlyph = 0x35;
        break;
      case '*':
        idGlyph = 0x32;
        break;
      case '+':
        idGlyph = 0x33;
        break;
      case '-':
        idGlyph = 0x34;
        break;
      case '$':
        idGlyph = 0x35;
        break;
      case '0':
        idGlyph = 0x23;
        break;

      // ----------------------------
      // á à ä â ã
      // é è ë ê
      // í ì ï î
      // ó ò ö ô õ
      // ú ù ü û
      //


      case 0xC1:
      // Accent frames 0x29 and 0x2A are also used for the apostrophe and the double quote, so one
      // sprite frame serves both purposes.
      case 0xE1: // á
        drawGlyph( g, 'A', fontSprite, x, y );
        idGlyph = 0x29; // acute
        break;

      case 0xC0:
      case 0xE0: // à
        drawGlyph( g, 'A', fontSprite, x, y );
        idGlyph = 0x2B; // accent
        break;

      case 0xC4:
      case 0xE4: // ä
        drawGlyph( g, 'A', fontSprite, x, y );
        idGlyph = 0x2A; // trema
        break;

      case 0xC2: case 0xE2: // â
        drawGlyph( g, 'A', fontSprite, x, y );
        idGlyph = 0x2C; // circumflex
        break;

      case 0xC3: case 0xE3: // ã
        drawGlyph( g, 'A', fontSprite, x, y );
        idGlyph = 0x24; // tilde
        break;


      case 0xC9: case 0xE9: // é
        drawGlyph( g, 'E', fontSprite, x, y );
        idGlyph = 0x29; // acute
        break;

      case 0xC8: case 0xE8: // è
        drawGlyph( g, 'E', fontSprite, x, y );
        idGlyph = 0x2B; // accent
        break;

      case 0xCB:
      case 0xEB: // ë
        drawGlyph( g, 'E', fontSprite, x, y );
        idGlyph = 0x2A; // trema
        break;

      case 0xCA:
      case 0xEA: // ê
        drawGlyph( g, 'E', fontSprite, x, y );
        idGlyph = 0x2C; // circumflex
        break;


      case 0xCD:
      case 0xED: // í
        drawGlyph( g, 'I', fontSprite, x, y );
        idGlyph = 0x29; // acute
        break;

      case 0xCC:
      case 0xEC: // ì
        drawGlyph( g, 'I', fontSprite, x, y );
        idGlyph = 0x2B; // accent
        break;

      case 0xCF:
      case 0xEF: // ï
        drawGlyph( g, 'I', fontSprite, x, y );
        idGlyph = 0x2A; // trema
        break;

      case 0xCE:
      case 0xEE: // î
        drawGlyph( g, 'I', fontSprite, x, y );
        idGlyph = 0x2C; // circumflex
        break;


      case 0xD2:
      case 0xF2: // ò
        drawGlyph( g, 'O', fontSprite, x, y );
        idGlyph = 0x2B; // accent
        break;

      case 0xD3:
      case 0xF3: // ó
        drawGlyph( g, 'O', fontSprite, x, y );
        idGlyph = 0x29; // acute
        break;

      case 0xD6:
      case 0xF6: // ö
        drawGlyph( g, 'O', fontSprite, x, y );
        idGlyph = 0x2A; // trema
        break;

      case 0xD4:
      case 0xF4: // ô
        drawGlyph( g, 'O', fontSprite, x, y );
        idGlyph = 0x2C; // circumflex
        break;

      case 0xD5:
      case 0xF5: // õ
        drawGlyph( g, 'O', fontSprite, x, y );
        idGlyph = 0x24; // tilde
        break;


      case 0xD9:
      case 0xF9: // ù
        drawGlyph( g, 'U', fontSprite, x, y );
        idGlyph = 0x2B; // accent
        break;

      case 0xDA:
      case 0xFA: // ú
        drawGlyph( g, 'U', fontSprite, x, y );
        idGlyph = 0x29; // acute
        break;

      case 0xDC:
      case 0xFC: // ü
        drawGlyph( g, 'U', fontSprite, x, y );
        idGlyph = 0x2A; // trema
        break;

      case 0xDB:
      case 0xFB: // û
        drawGlyph( g, 'U', fontSprite, x, y );
        idGlyph = 0x2C; // circumflex
        break;


      case 0xC7:
      case 0xE7: // ç
        drawGlyph( g, 'C', fontSprite, x, y );

        // The comma is drawn an eighth of the glyph height lower so it sits under the C as a
        // cedilla; -1 stops a third draw below.
        drawGlyph( g, ',', fontSprite, x, y+(fontSprite.getHeight()>>3) );

        idGlyph = -1;
        break;

      case 0xD1:
      case 0xF1:  // ñ
        drawGlyph( g, 'N', fontSprite, x, y );
        idGlyph = 0x24; // tilde
        break;

      default:
        // Unmapped characters at or below 'z' keep frame 0 and draw as 'A'.
        if( c > 'z' )
        {
          System.out.println( "Character " + c + ":" + (int)c + " is not in the list" );
          idGlyph = -1;
        }
    }

    if( idGlyph != -1 )
    {
      fontSprite.setFrame( idGlyph );

      fontSprite.setPosition( x, y );

      fontSprite.paint( g );
    }
  }

  /**
   * Wraps str into lines no wider than width / glyph width characters and sets height to what fits
   * in height; a null sprite leaves the previous state untouched unless the language selects the
   * device font.
   */
  public final void setText( String str, Sprite fontSprite, int width, int height, int language )
  {
      // languages 3, 4 and 5 are wrapped with the device font instead of the sprite font
      if( language == 4 || language == 3 || language == 5 )
      {
        wrapWithFont( str, width, height, language );
        return;
      }

    if( fontSprite == null )
      return;

    this.width = width;

    if( lines != null )
      lines = null;

    // The byte casts overflow above 127 columns or rows, so very wide or tall areas or tiny glyphs
    // give wrong limits.
    maxCols = (byte)( width  / fontSprite.getWidth() );

    // The row pitch is 1.5 glyph heights, e.g. 10 px glyphs give 15 px per row, so 50 px holds 3
    // rows.
    maxRows = (byte)( height / (fontSprite.getHeight() + (fontSprite.getHeight() >> 1)) );

    if( maxRows == 0 && str.length() != 0 )
      maxRows = 1;

    lineCount = 1;
    topLine = 0;

    int charCounter = 0;
    int lastSpace = 0;

    // First pass only counts lines so the array can be sized; the second pass fills it.
    for( int i = 0; i < str.length(); i++ )
    {
      if( charCounter != 0 || str.charAt(i) != ' ') // avoid "empty" blank spaces (i.e. spaces at the beginning of a line)
        charCounter++;

      if( str.charAt(i) == ' ' )
        lastSpace = charCounter;

      // if the limit of characters is reached in this line, go with the next one
      if( charCounter > maxCols )
      {
        // Carries the partial word after the last space into the new line's count.
        charCounter -= lastSpace;
        lineCount ++;
      }
    }

    // Height covers at most maxRows lines with half-glyph gaps and no gap after the last line;
    // e.g. 3 lines of 10 px give 2*15+10 = 40.
    this.height =
      ( (maxRows < lineCount ? maxRows : lineCount ) - 1 ) *
      (fontSprite.getHeight() + (fontSprite.getHeight()>>1)) +
      fontSprite.getHeight();

    lines = new String[ lineCount ];

    // a new string equal to the processed "str", that becomes shorter and
    //shorter as words are added to the lines and removed from the new string
    String spliceStr = str;

    int indexLine = 0;

    // Line slots start null and are set to "" just before appending, so the concatenation never
    // sees null.
    if( lines[indexLine] == null )
      lines[indexLine] = "";

    while( indexLine<lineCount && spliceStr.length() != 0 ) // only move to next line between words, when the next word does not cover on the current line
    {
      int indexSpace = spliceStr.indexOf(" ");

      if( indexSpace != -1 ) // there are more spaces? grab the text and continue in next lines
      {
        // are there more characters to be added in this line?
        if( lines[indexLine].length() + indexSpace <= maxCols )
        {
          lines[indexLine] = new StringBuffer().append( lines[indexLine] ).append( spliceStr.substring(0,indexSpace+1) ).toString();
          spliceStr = spliceStr.substring( indexSpace + 1 );
        }
        else // more characters to add, but as the line is already full, just avoid adding it, and split it in the next line
          if( lines[indexLine].length() == 0 )
          {
            lines[indexLine] = new StringBuffer().append( lines[indexLine] ).append( spliceStr.substring(0,indexSpace+1) ).toString();
            spliceStr = spliceStr.substring( indexSpace + 1 );
            indexLine++;
            if( lines[indexLine] == null )
              lines[indexLine] = "";
          }
          else// cannot add to this line, as it is already full
          {
            // just remove the last blank space, if there's one in the end
            if( lines[indexLine].charAt( lines[indexLine].length()-1 ) == ' ' )
              lines[indexLine] = lines[indexLine].substring( 0, lines[indexLine].length()-1 );

            indexLine++;

            if( lines[indexLine] == null )
              lines[indexLine] = "";
          }
      }
      else // more elements to process, but with no spaces, get the rest
        if( lines[indexLine].length() == 0 || lines[indexLine].length() + spliceStr.length() <= maxCols )
        {
          lines[indexLine] = new StringBuffer().append( lines[indexLine] ).append( spliceStr ).toString();
          spliceStr = "";
        }
        else// does not fit, so split it into two lines
        {
          // just remove the last blank space, if there's one in the end
          if( lines[indexLine].charAt( lines[indexLine].length()-1 ) == ' ' )
            lines[indexLine] = lines[indexLine].substring( 0, lines[indexLine].length()-1 );

          indexLine++;

          if( lines[indexLine] == null )
            lines[indexLine] = "";

          lines[indexLine] = new StringBuffer().append( lines[indexLine] ).append( spliceStr ).toString();
          spliceStr = "";
        }
    }

    // The actual count can differ from the estimate of the first pass; later slots are cleared
    // below.
    lineCount= (byte) (indexLine+1);

        for( int c=indexLine+1; c<lines.length - 1; c ++ )
          this.lines[c] = null;
  }

  /**
   * Greedy word wrap measured in device-font pixels; a single word wider than width still gets its
   * own line.
   */
  private void wrapWithFont( String str, int width, int height, int language )
  {
    StringBuffer carry = new StringBuffer();
    // Floor for the reported width: width is never set below 232 even for short text.
    int widestLine = 232;
    String words[] = splitWords(str);
    // One slot per word is enough because every line holds at least one word.
    String wrapped[] = new String[ words.length ];
    lineCount = 1;
    int indexLine = 0;
    boolean first = true;
    for(int i = 0; i<words.length; i++) {
      if(!first) {
        carry.append(' ');
      }
      carry.append(words[i]);
      int lineWidth = stringWidth(carry.toString());
      if (lineWidth > width && !first) {
        // Removes the word just added plus the space before it; a first word that is too wide
        // stays, and the next word starts a new line after it.
        carry.delete(carry.length() - words[i].length() - 1, carry.length());
        int keptWidth = stringWidth(carry.toString());
        if (keptWidth > widestLine) {
          widestLine = keptWidth;
        }
        try
        {
          wrapped[indexLine] = carry.toString();
        }
        catch( Exception e)
        {
          System.out.println( "indexLine = " + indexLine + "; wrapped.length = " + wrapped.length );
          e.printStackTrace();
        }
        if(language == 4 && !shapesArabic) {
          wrapped[indexLine] = ArabicShaper.shape(wrapped[indexLine]);
        }
        indexLine++;
        lineCount++;
        carry.delete(0, carry.length());
        carry.append(words[i]);
      }
      first = false;
    }
    wrapped[indexLine] = carry.toString();
    widestLine = Math.max(widestLine, stringWidth(wrapped[indexLine]));
    if(language == 4 && !shapesArabic) {
      wrapped[indexLine] = ArabicShaper.shape(wrapped[indexLine]);
    }
    lines = new String[lineCount];
    for(int i = 0; i<lines.length; i++) {
      lines[i] = wrapped[i];
    }
    // Uses the static height shared across instances, not this block's font.
    int spacing = (this.fontHeight >> 1);
    maxRows = (byte)(height / (this.fontHeight + spacing));
    if(maxRows == 0 && str.length() != 0) {
      maxRows = 1;
    }
    int c = (maxRows < lineCount ? maxRows : lineCount) - 1;
    this.height = (c * (spacing + this.fontHeight)) + this.fontHeight;
    this.topLine = 0;
    this.width = widestLine;
  }
  private int stringWidth(String str) {
    return this.font.stringWidth(str);
	}
  /**
   * Splits on single spaces after trimming; consecutive spaces yield empty words.
   */
  private static String[] splitWords(String s) {
    int count = 1;
    StringBuffer word = new StringBuffer();
    int wordIndex = 0;
    s = s.trim();
    for(int i = 0; i<s.length(); i++) {
      if(s.charAt(i) == ' ') {
        count++;
      }
    }
    String[] array = new String[count];
    for(int i = 0; i<s.length(); i++) {
      if(s.charAt(i) == ' ') {
        array[wordIndex] = word.toString();
        word.delete(0, word.length());
        wordIndex++;
      } else {
        word.append(s.charAt(i));
      }
    }
    array[wordIndex] = word.toString();
    return array;
  }
  /**
   * Draws up to maxRows lines; justify 0, 1 and 2 anchor x at the left, centre or right edge,
   * other values draw nothing.
   */
  public final void paint( Graphics graphics, Sprite fontSprite, int x, int y, byte justify, int language )
  {
      if( language == 4 || language == 3 || language == 5 )
      {
        graphics.setColor( color );

        if( font != null )
        {
          // just draw the pre-wrapped string, that was already set before
          if( justify == 0 )
          for( int c=0; c<lines.length && c<maxRows; c ++ )
            graphics.drawString( lines[c], x, y + c*( font.getHeight() + ( font.getHeight()>>1 ) ) - ( font.getHeight()<<4 )/100, Graphics.TOP|Graphics.LEFT );
          else
                if( justify == 1 )
                  for( int c=0; c<lines.length && c<maxRows; c ++ )
                    graphics.drawString( lines[c], x, y + c*( font.getHeight() + ( font.getHeight()>>1 ) ) - ( font.getHeight()<<4 )/100, Graphics.TOP|Graphics.HCENTER );
              else
                if( justify == 2 )
                  for( int c=0; c<lines.length && c<maxRows; c ++ )
                    graphics.drawString( lines[c], x, y + c*( font.getHeight() + ( font.getHeight()>>1 ) ) - ( font.getHeight()<<4 )/100, Graphics.TOP|Graphics.RIGHT );
        }

        return;
      }

    if( fontSprite == null )
      return;

    if( justify == 0 )
    {
      for( int c=0; c<lines.length && c < maxRows; c ++ )
        for( int c2=0; lines[c] != null && c2<lines[c].length(); c2 ++ )
          drawGlyph( graphics, lines[c].charAt(c2),
                     fontSprite, x + c2*fontSprite.getWidth(),
                                 y + c*(fontSprite.getHeight()+(fontSprite.getHeight()>>1)) );
    }
    else
      if( justify == 1 )
      {
        for( int c=0; c<lines.length && c < maxRows; c ++ )
          for( int c2=0; lines[c] != null && c2<lines[c].length(); c2 ++ )
            drawGlyph( graphics, lines[c].charAt(c2),
                       fontSprite, x + -(lines[c].length()*fontSprite.getWidth()>>1) + c2*fontSprite.getWidth(),
                                   y + c*(fontSprite.getHeight()+(fontSprite.getHeight()>>1)) );
      }
      else
        if( justify == 2 )
        {
          for( int c=0; c<lines.length && c < maxRows; c ++ )
            for( int c2=0; lines[c] != null && c2<lines[c].length(); c2 ++ )
              drawGlyph( graphics, lines[c].charAt(c2),
                         fontSprite, x - (lines[c].length()-c2)*fontSprite.getWidth(),
                                     y + c*(fontSprite.getHeight()+(fontSprite.getHeight()>>1)) );
        }
  }

  public final int getTextWidth( Sprite fontSprite, int language )
  {
    int maxWidth = 0;

    if( lines == null )
      return 0;

    for( int i=0; i<lines.length; i ++ )
    {
      if( lines[i] != null )
      {
        int lineWidth;

            if( language == 4 || language == 3 || language == 5 )
          lineWidth = font.charsWidth(  lines[i].toCharArray(), 0, lines[i].length() );
        else
          lineWidth = fontSprite.getWidth() * lines[i].length();

        if( lineWidth > maxWidth )
          maxWidth = lineWidth;
      }
    }

    return maxWidth;
  }

  /**
   * Shows every line by setting maxRows to lineCount; language indices 0 to 2 measure with the
   * sprite font, others with the device font.
   */
  public final void computeHeight(Sprite fontSprite) {
    maxRows = lineCount;
    if(GameResources.languageIndex == 0 || GameResources.languageIndex == 1 || GameResources.languageIndex == 2) {
      height = ((lineCount*fontSprite.getHeight()) + (lineCount-1)*fontSprite.getHeight()/2);
    } else {
      height = ((lineCount*(font.getHeight())) + (lineCount-1)*(font.getHeight())/2);
    }
  }
  public final int getTextHeight( Sprite fontSprite, int language )
  {
    int _fontHeight;
        if( language != 0 && language != 1 && language != 2 )
      _fontHeight = fontHeight;
    else
      _fontHeight = fontSprite.getHeight();

    // Same 1.5 pitch as the draw code, with no gap after the last line.
    return _fontHeight * lineCount + ( (lineCount-1) * (_fontHeight>>1) );
  }

  public static int lineHeightFor( int language )
  {
        if( language != 0 && language != 1 && language != 2 )
      return fontHeight;
    else
      return GameResources.fontSprite.getHeight();
  }
}
