/*
 * Holds the game's direction and fire key codes, which start as keypad number keys and can be
 * replaced by loadKeyConfig from the Custom-QWERTY application property; the fields are static and
 * shared, so overrides only show in reads made after that call.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import com.renrolia.tunel3d.main.Tunnel3DMidlet;

public final class KeyConfig
{
	public static int keyUp    = Canvas.KEY_NUM2;
	public static int keyDown  = Canvas.KEY_NUM8;
	public static int keyLeft  = Canvas.KEY_NUM4;
	public static int keyRight = Canvas.KEY_NUM6;
	public static int keyFire  = Canvas.KEY_NUM5;
	
	public static byte keyMode = 2;
	public static String midletVersion;
	
	public static void loadKeyConfig()
	{
		String value = Tunnel3DMidlet.ms_vMIDlet.getAppProperty( "Custom-QWERTY" );
		
		// A missing property or any other length keeps every default; only indices 1, 3, 4, 5 and
		// 7 are read, as up, left, fire, right and down.
		if( value != null && value.length() == 12 )
		{
			int aux;
			
			aux = keyCodeOf( value.charAt(1) );
			// A -1 keeps the current code, so 'w' at index 1 sets keyUp to 119 while '#' leaves it
			// unchanged.
			if( aux != -1 )
				keyUp    = aux;
		
			aux = keyCodeOf( value.charAt(3) );
			if( aux != -1 )
				keyLeft  = aux;
		
			aux = keyCodeOf( value.charAt(4) );
			if( aux != -1 )
				keyFire  = aux;
		
			aux = keyCodeOf( value.charAt(5) );
			if( aux != -1 )
				keyRight = aux;
		
			aux = keyCodeOf( value.charAt(7) );
			if( aux != -1 )
				keyDown  = aux;
		}
	}
	
	// returns the key code for a supported character, or -1 when it has none
	private static int keyCodeOf( char c )
	{
		int ret = -1;
		switch( c )
		{
			case 'a' : ret = 'a'; break;
			case 'b' : ret = 'b'; break;
			case 'c' : ret = 'c'; break;
			case 'd' : ret = 'd'; break;
			case 'e' : ret = 'e'; break;
			case 'f' : ret = 'f'; break;
			case 'g' : ret = 'g'; break;
			case 'h' : ret = 'h'; break;
			case 'i' : ret = 'i'; break;
			case 'j' : ret = 'j'; break;
			case 'k' : ret = 'k'; break;
			case 'l' : ret = 'l'; break;
			case 'm' : ret = 'm'; break;
			case 'n' : ret = 'n'; break;
			case 'o' : ret = 'o'; break;
			case 'p' : ret = 'p'; break;
			case 'q' : ret = 'q'; break;
			case 'r' : ret = 'r'; break;
			case 's' : ret = 's'; break;
			case 't' : ret = 't'; break;
			case 'u' : ret = 'u'; break;
			case 'v' : ret = 'v'; break;
			case 'w' : ret = 'w'; break;
			case 'x' : ret = 'x'; break;
			case 'y' : ret = 'y'; break;
			case 'z' : ret = 'z'; break;
			case ',' : ret = ','; break;
			case '.' : ret = '.'; break;
		}
		
		return ret;
	}
}
