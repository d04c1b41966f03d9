import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A box on the screen: a screen, a button, a text or an editor, with its children.
 */
public class Widget
{
	/**
	 * Only the last screen gets events, but every screen in the list is painted, the bottom one
	 * first.
	 */
	public static Vector activeWidgets = new Vector(); // -- screens shown, bottom first; the last one takes the events
	public static int defaultColor; // -- default text colour

	private static String[] fontPaths = new String[ 2 ]; // -- small and large font sheets
	private static int[][] fontMetrics = new int[ 2 ][]; // -- cell width, cell height and spacing of each font
	private static byte[][] fontWidths = new byte[ 2 ][]; // -- glyph widths of each font
	private static Vector fonts = new Vector(); // -- fonts made so far, one per colour and size

	public int x, y, width, height, flags, attributes;
	public int areaX, areaY, areaWidth, areaHeight;
	public Widget parent;
	public Vector children = new Vector();
	public int widgetId, fontId, textColor;
	public BitmapFont font;
	public String text;
	public int lineCount, numLines;
	public int[] lineInfo; // -- start and length of each line of text
	public boolean focusable;

	private Hashtable table; // -- strings by id, in a string table

	// --------------------------------------------------------
	// -- Constructors
	public Widget() {}

	public Widget( Widget parent, int id, int x, int y, int w, int h, int flags ) { init( parent, id, x, y, w, h, flags ); }

	// -- a text; a back colour other than 0xFF00FF makes it a button
	public Widget( Widget parent, int id, int x, int y, int w, int h, int flags, int fontColour, int backColour, String text )
	{
		init( parent, id, x, y, w, h, flags );
		// Flag 0x0800 picks the large font; without it the small one is used.
		font = getFont( fontColour, 0x0800 == ( flags & 0x0800 ) );
		// At least one line even when the height is less than one cell, so lineInfo is never
		// empty.
		lineCount = Math.max( 1, h / font.cellHeight );
		lineInfo = new int[ 2 * lineCount ];
		// Any back colour other than 0xFF00FF makes the widget focusable.
		focusable = 0xFF00FF != backColour;
		setText( text );
	}

	// -- a screen and its children from a layout: a line a child, "id x y w h flags fontColour backColour text", colours in hex
	public Widget( Widget parent, String path, String layout, boolean modal )
	{
		// A screen always covers a fixed 176 by 208 area at the origin, whatever its layout holds.
		init( parent, 0, 0, 0, 176, 208, 0 );
		Vector lines = readSection( path, layout );
		for( int index = 0; index < lines.size(); ++index )
		{
			String line = (String)lines.elementAt( index );
			int[] values = new int[ 8 ];
			int start = 0;
			for( int field = 0; field < 8; ++field )
			{
				int end = line.indexOf( ' ', start );
				if( -1 == end ) end = line.length(); // -- no text
				// Fields 6 and 7 are colours in hex, the rest decimal: "3 10 20 100 16 0 FFFFFF
				// FF00FF OK" is id 3 at 10,20, 100 by 16, not focusable.
				values[ field ] = Integer.parseInt( line.substring( start, end ), ( field > 5 ) ? 16 : 10 );
				start = end + 1;
			}
			// With no text start is past the end, so min gives an empty string; the child adds
			// itself to this screen through init.
			new Widget( this, values[ 0 ], values[ 1 ], values[ 2 ], values[ 3 ], values[ 4 ], values[ 5 ], values[ 6 ], values[ 7 ], line.substring( Math.min( start, line.length() ) ) );
		}
	}

	// -- a string table: a line a string, "id text"
	public Widget( String path, String name )
	{
		table = new Hashtable();
		Vector lines = readSection( path, name );
		for( int index = 0; index < lines.size(); ++index )
		{
			String line = (String)lines.elementAt( index );
			int space = line.indexOf( ' ' );
			// Split at the first space only, so a string may itself hold spaces.
			table.put( new Integer( Integer.parseInt( line.substring( 0, space ) ) ), line.substring( space + 1 ) );
		}
	}

	public final void init( Widget parent, int id, int x, int y, int w, int h, int flags )
	{
		this.parent = parent;
		widgetId = id;
		this.x = areaX = x; this.y = areaY = y;
		width = areaWidth = w; height = areaHeight = h;
		this.flags = flags;
		// Building a widget is enough to put it in its parent's list; nothing here takes it out
		// again.
		if( null != parent ) parent.children.addElement( this );
	}

	// --------------------------------------------------------
	// -- Resources
	public static byte[] readResource( String path )
	{
		try
		{
			// Any failure, a missing resource included, lands in the catch and gives null.
			InputStream in = Widget.class.getResourceAsStream( path );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read;
			byte[] buffer = new byte[ 1024 ];
			while( -1 != ( read = in.read( buffer ) ) ) out.write( buffer, 0, read );
			in.close();
			return out.toByteArray();
		}
		catch( Exception e ) {}
		return null;
	}

	// -- the lines of a section, which starts with a line ":name" and ends at the next one
	private static Vector readSection( String path, String name )
	{
		String data = new String( readResource( path ) );
		Vector lines = new Vector();
		// Skips the header "\n:" + name + "\n": for "menu" that is 7 characters, so start lands on
		// the first line after it. The header must follow a line feed.
		int start = data.indexOf( "\n:" + name + "\n" ) + name.length() + 3;
		while( start < data.length() && ':' != data.charAt( start ) )
		{
			int end = data.indexOf( '\n', start );
			// Empty lines are dropped.
			if( end > start ) lines.addElement( data.substring( start, end ) );
			start = end + 1;
		}
		return lines;
	}

	public final String get( int id ) { return (String)table.get( new Integer( id ) ); }

	public static void loadFonts( String smlPath, int smlWidth, int smlHeight, int smlSpacing, byte[] smlWidths,
			String lrgPath, int lrgWidth, int lrgHeight, int lrgSpacing, byte[] lrgWidths )
	{
		fontPaths[ 0 ] = smlPath; fontMetrics[ 0 ] = new int[] { smlWidth, smlHeight, smlSpacing }; fontWidths[ 0 ] = smlWidths;
		fontPaths[ 1 ] = lrgPath; fontMetrics[ 1 ] = new int[] { lrgWidth, lrgHeight, lrgSpacing }; fontWidths[ 1 ] = lrgWidths;
	}

	public static BitmapFont getFont( int colour, boolean large )
	{
		final int size = large ? 1 : 0;
		for( Enumeration e = fonts.elements(); e.hasMoreElements(); )
		{
			BitmapFont font = (BitmapFont)e.nextElement();
			// Width tables are compared by reference, which is what tells the two sizes apart;
			// each colour and size is made once and kept.
			if( font.matchesId( colour ) && font.charWidths == fontWidths[ size ] ) return font;
		}
		BitmapFont font = new BitmapFont( fontPaths[ size ], fontMetrics[ size ][ 0 ], fontMetrics[ size ][ 1 ], fontMetrics[ size ][ 2 ], fontWidths[ size ], colour );
		fonts.addElement( font );
		return font;
	}

	// -- Splits text into lines no wider than width: lineInfo[2n] is the start, lineInfo[2n+1] the length of line n
	public static int layoutLines( BitmapFont font, String text, int[] lineInfo, int width, int maxLines, boolean wrap )
	{
		int lines = 0, start = 0;
		final int length = text.length();
		while( start < length && lines < maxLines )
		{
			int end = start, lineWidth = 0, space = -1;
			while( end < length && '\n' != text.charAt( end ) )
			{
				lineWidth += font.charWidth( text.charAt( end ) );
				// Breaks only if the line already holds a character, so a glyph wider than the
				// limit still gets its own line and the loop always moves on.
				if( wrap && lineWidth > width && end > start ) break;
				if( ' ' == text.charAt( end ) ) space = end;
				++end;
			}
			int next = end + 1; // -- past the line feed
			// Stopped on neither the end nor a line feed: the line overflowed.
			if( end < length && '\n' != text.charAt( end ) ) // -- too wide: break at the last space
			{
				// The space belongs to neither line; with no space after the start the word is cut
				// where it overflowed.
				if( space > start ) next = ( end = space ) + 1;
				else next = end;
			}
			// Text past maxLines is dropped; lineInfo needs 2 * maxLines entries.
			lineInfo[ 2 * lines ] = start;
			lineInfo[ 2 * lines + 1 ] = end - start;
			++lines;
			start = next;
		}
		return lines;
	}

	// --------------------------------------------------------
	// -- Tree and display
	public final Widget findWidget( int id )
	{
		for( Enumeration e = children.elements(); e.hasMoreElements(); )
		{
			Widget child = (Widget)e.nextElement();
			if( id == child.widgetId ) return child;
		}
		return null;
	}

	public void setText( String t )
	{
		text = t;
		// 4 pixels narrower because paint draws the text 2 in from the left.
		numLines = layoutLines( font, text, lineInfo, areaWidth - 4, lineCount, true );
		repaint();
	}

	public final void repaint() { GameCanvas.needsRepaint = true; }

	// -- shows this screen on top, its first focusable child focused
	public final void activate()
	{
		// Checked so a screen activated twice keeps one place in the stack.
		if( !activeWidgets.contains( this ) ) activeWidgets.addElement( this );
		for( Enumeration e = children.elements(); e.hasMoreElements(); )
		{
			Widget child = (Widget)e.nextElement();
			// 0x2000 marks the focused child; only the first focusable one is set, and no flag is
			// cleared.
			if( child.focusable ) { child.flags |= 0x2000; break; }
		}
		onCommand( 263, 0, 0 ); // -- activated: an editor puts its caret at the end
		repaint();
	}

	// -- takes this widget and its children off the screen and the timer
	public final void destroy()
	{
		// Direct children only.
		for( Enumeration e = children.elements(); e.hasMoreElements(); ) GameCanvas.removeCallback( (Widget)e.nextElement() );
		GameCanvas.removeCallback( this );
		activeWidgets.removeElement( this );
		repaint();
	}

	public static void clearAll()
	{
		while( !activeWidgets.isEmpty() ) ( (Widget)activeWidgets.lastElement() ).destroy();
	}

	public void paint( Graphics g )
	{
		g.setClip( x, y, width, height );
		if( focusable ) Rocky.paintWidget( g, this );
		if( null == text ) return;
		// Centred on lineCount rows, not on the lines in use, so the text keeps its place as it
		// changes: height 30 with 2 rows of 10 starts 5 below areaY.
		int lineY = areaY + ( areaHeight - lineCount * font.cellHeight ) / 2;
		for( int line = 0; line < numLines; ++line, lineY += font.cellHeight )
			font.drawString( g, areaX + 2, lineY, text.substring( lineInfo[ 2 * line ], lineInfo[ 2 * line ] + lineInfo[ 2 * line + 1 ] ), -1, 0 );
	}

	private static void paintTree( Graphics g, Widget widget )
	{
		// Parent first, so its children are drawn over it.
		widget.paint( g );
		for( Enumeration e = widget.children.elements(); e.hasMoreElements(); ) paintTree( g, (Widget)e.nextElement() );
	}

	public static void paintAll( Graphics g )
	{
		// Cleared before painting, so a repaint asked for while painting is kept for the next
		// pass.
		GameCanvas.needsRepaint = false;
		for( int index = 0; index < activeWidgets.size(); ++index ) paintTree( g, (Widget)activeWidgets.elementAt( index ) );
	}

	// --------------------------------------------------------
	// -- Events
	public static void dispatchEvent( Widget target, int event, int a, int b )
	{
		// No target means the screen on top.
		if( null == target && !activeWidgets.isEmpty() ) target = (Widget)activeWidgets.lastElement();
		if( null != target ) target.onCommand( event, a, b );
	}

	// -- Keys go to the focused child first; UP/DOWN move the focus, FIRE on a button sends its id to the parent
	public int onCommand( int event, int a, int b )
	{
		Widget focused = null;
		int index = 0;
		// When no child is flagged the loop leaves the last one here; it is reset to null below.
		for( ; index < children.size(); ++index )
		{
			focused = (Widget)children.elementAt( index );
			if( 0x2000 == ( focused.flags & 0x2000 ) ) break;
		}
		// A nonzero answer from the focused child means it used the event and the event goes no
		// further.
		if( index == children.size() ) focused = null;
		else if( 0 != focused.onCommand( event, a, b ) ) return 1;

		// Only event 513 goes on to the FIRE and focus handling.
		if( 513 != event ) return 0;
		// A focusable widget answers FIRE by sending event 265 with its own id to its parent.
		if( ( Canvas.FIRE == a || Canvas.KEY_NUM5 == a ) && focusable && null != parent ) return parent.onCommand( 265, widgetId, 0 );
		final int step = ( Canvas.UP == a || Canvas.KEY_NUM2 == a ) ? -1 : ( Canvas.DOWN == a || Canvas.KEY_NUM8 == a ) ? 1 : 0;
		if( null == focused || 0 == step ) return 0;
		final int count = children.size();
		// Adding count keeps the index non-negative: going up from 0 of 3, (0 - 1 + 3) % 3 is 2.
		// Back at the start the loop ends and focus stays.
		for( int next = ( index + step + count ) % count; next != index; next = ( next + step + count ) % count )
		{
			Widget child = (Widget)children.elementAt( next );
			if( child.focusable )
			{
				focused.flags &= ~0x2000;
				child.flags |= 0x2000;
				repaint();
				return 1;
			}
		}
		return 0;
	}

	public void onCallback( int elapsed, int interval ) {}
}
