import java.lang.reflect.Field;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts Rocky in MicroEmulator's headless device, in the test's JVM (one JVM a test class),
 * and hands the game's timer to the test: time passes only when a test lets it.
 */
public abstract class Harness
{
	/**
	 * Options go ahead of the flag and the MIDlet name, as in start( "--rms", "file" ). The game's
	 * timer is cancelled once the MIDlet is up, so ticks run only when pass() calls them.
	 */
	protected static void start( String... options ) throws Exception
	{
		String[] args = new String[ options.length + 2 ];
		System.arraycopy( options, 0, args, 0, options.length );
		args[ options.length ] = "--usesystemclassloader";
		args[ options.length + 1 ] = "Rocky";
		Headless.main( args );
		( (Timer)field( GameCanvas.class, "timer" ).get( Rocky.gameCanvas ) ).cancel();
	}

	/**
	 * Opens a private field by name; a name the class doesn't declare throws NoSuchFieldException.
	 */
	protected static Field field( Class type, String name ) throws Exception
	{
		Field field = type.getDeclaredField( name );
		field.setAccessible( true );
		return field;
	}

	// -- lets ms milliseconds pass on the game's timer, then runs it once
	protected static void pass( int ms ) throws Exception
	{
		long[] starts = (long[])field( GameCanvas.class, "callbackStartTimes" ).get( null );
		// Moving every start back by ms makes each callback see ms more elapsed, so pass( 1001 )
		// runs what is due after a second without waiting.
		for( int index = 0; index < starts.length; ++index ) starts[ index ] -= ms;
		GameCanvas.tick();
	}

	// -- lets the timer run in steps of 100 ms until the screen shows, for at most 20 s
	protected static void passUntil( int screenId ) throws Exception
	{
		// 200 steps of 100 ms make the 20 s; if the screen never shows, the assert reports the one
		// reached.
		for( int step = 0; step < 200 && screenId != screen(); ++step ) pass( 100 );
		org.junit.Assert.assertEquals( screenId, screen() );
	}

	// -- a number or flag (1, 0) of the running fight
	protected static int get( String name )
	{
		try
		{
			Object value = field( FightScreen.class, name ).get( Rocky.fight );
			// Reflection failures come back unchecked, so get() needs no throws clause; a field
			// neither boolean nor numeric fails the cast.
			return value instanceof Boolean ? ( (Boolean)value ? 1 : 0 ) : ( (Number)value ).intValue();
		}
		catch( Exception e ) { throw new RuntimeException( e ); }
	}

	// -- sets the fields of the running fight named, separated by spaces, to the values, whatever their width
	protected static void set( String names, int... values ) throws Exception
	{
		// values needs an entry for each name. Casts narrow, so 300 in a byte field becomes 44;
		// long, float and double fields take the int by widening, and a char field throws.
		String[] name = names.split( " " );
		for( int i = 0; i < name.length; ++i )
		{
			Field f = field( FightScreen.class, name[ i ] );
			if( byte.class == f.getType() ) f.setByte( Rocky.fight, (byte)values[ i ] );
			else if( short.class == f.getType() ) f.setShort( Rocky.fight, (short)values[ i ] );
			else if( boolean.class == f.getType() ) f.setBoolean( Rocky.fight, 0 != values[ i ] );
			else f.setInt( Rocky.fight, values[ i ] );
		}
	}

	// -- a frame of the fight: the timer runs, then the phone paints, which lets the next tick run
	protected static void frame() throws Exception { pass( 130 ); pixel( 0, 0 ); }

	protected static void press( int keyCode ) throws Exception
	{
		// Press and release go through at once, with no time passing between them.
		Rocky.gameCanvas.keyPressed( keyCode );
		Rocky.gameCanvas.keyReleased( keyCode );
	}

	protected static void press( int... keyCodes ) throws Exception { for( int key : keyCodes ) press( key ); }

	protected static int key( int gameAction ) { return Rocky.gameCanvas.getKeyCode( gameAction ); }

	/**
	 * Fire, the soft key and back use fixed codes; the arrows are asked of the canvas, which maps
	 * game actions to the device's codes.
	 */
	protected static final int FIRE = -5, LEFT_SOFT = -6, BACK = -7;
	protected static int up() { return key( Canvas.UP ); }
	protected static int down() { return key( Canvas.DOWN ); }
	protected static int left() { return key( Canvas.LEFT ); }
	protected static int right() { return key( Canvas.RIGHT ); }

	protected static int screen() throws Exception
	{
		// -1 while no front-end screen is open.
		return null == Rocky.screen ? -1 : field( FrontEndScreen.class, "screenId" ).getInt( Rocky.screen );
	}

	// -- paints the screen, then reads the text the widget shows
	protected static String text( int id )
	{
		pixel( 0, 0 );
		return Rocky.screen.findWidget( id ).text;
	}

	// -- paints what the phone shows and returns the colour at x, y
	protected static int pixel( int x, int y )
	{
		// A new image the canvas's size each call, so nothing from an earlier paint shows through.
		Image image = Image.createImage( Rocky.gameCanvas.getWidth(), Rocky.gameCanvas.getHeight() );
		Graphics g = image.getGraphics();
		Rocky.gameCanvas.paint( g );
		int[] rgb = new int[ 1 ];
		image.getRGB( rgb, 0, 1, x, y, 1, 1 );
		// The mask drops alpha: 0xff336699 gives 0x336699, so tests compare plain RGB.
		return rgb[ 0 ] & 0xffffff;
	}
}
