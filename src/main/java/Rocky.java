import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet entry point holding the game state as statics. It loads sounds, the resource pack,
 * paletted images, and the profile and save records.
 */
public class Rocky extends MIDlet 
{
	private static Player[] players; // -- player for each audio clip
	private static String[] mediaUris, mediaTypes; // -- path and type for each audio clip
	private static byte musicEnabled = 1; // -- if sound is to be played back
	/**
	 * -1 means no clip is playing.
	 */
	private static int currentPlayer = -1; // -- currently playing audio player index
	public static Display display; // -- MIDlet display, game canvas, and random generator
	public static GameCanvas gameCanvas;
	public static Random random;

	private static byte[] packData; // -- contents of loaded pack data
	private static int packCount; // -- number of entries in pack data
	private static String[] packNames; // -- name of each pack entry
	/**
	 * Used as a position within packData itself.
	 */
	private static int[] packOffsets; // -- relative offset of each pack entry
	private static int[] packSizes; // -- size of each pack entry

	private static boolean crcReady = false; // -- if CRC32 look up table is ready
	/**
	 * Filled on the first computeCrc call.
	 */
	private static int[] crcTable = new int[256]; // -- CRC32 look up table for fast CRC values

	public static FightScreen fight;
	public static TransitionScreen transition;
	public static int loadStep, screenAfterRequest, requestFlags;
	public static String requestUrl, playerName, highScoreText;
	public static boolean musicPlaying; // -- if the title music is playing
	public static Widget strings; // -- localized string resources
	public static FrontEndScreen screen; // -- current screen
	public static int versusBoxer, versusHealth, versusKnockouts, versusTime;
	public static byte opponentLevel;
	public static boolean soundEnabled, musicOn, vibrateOn, flashOn, tutorialDone, hasSavedGame; // -- Global state flags
	public static int scores[] = new int[3];  // --  records kept in the profile
	public static int times[] = new int[3];
	public static int levels[] = new int[3];
	public static int counts[] = new int[3];
	public static byte maxPower, maxStamina, maxSpeed;
	public static byte power, stamina, speed; // -- Game progress data
	public static byte versusPower, versusStamina, versusSpeed;
	public static byte worldReached;
	public static int timeLeft, timeBonus;
	public static byte worldIndex, fightResult;
	public static int stageScore;
	public static byte sceneIndex, bestKnockouts;
	public static int bestTime;
	public static int lastOpponent;
	
	private static byte[] smlFontWidths = // -- glyph widths of the small font
	{ 0x2, 0x6, 0xa, 0x8, 0x9, 0x8, 0x3, 0x7, 0x7, 0x3, 0x3, 0x4, 0x5, 0x2, 0x4, 0x5, 0x3, 0x5, 0x5, 0x7, 0x6, 0x6, 0x6, 0x6, 0x6, 0x2, 0x3, 0x6, 0x6, 0x6, 0x5, 0xb, 0xa, 0x5, 0x7, 0x7, 0x5, 0x5, 0x7, 0x7, 0x2, 0x5, 0x7, 0x5, 0xa, 0x7, 0x7, 0x7, 0x8, 0x7, 0x6, 0x7, 0x7, 0xa, 0xc, 0x9, 0x6, 0x5, 0x5, 0x5, 0x4, 0x5, 0x5, 0x5, 0x5, 0x5, 0x2, 0x3, 0x5, 0x2, 0x7, 0x5, 0x5, 0x5, 0x5, 0x5, 0x4, 0x4, 0x7, 0x7, 0x7, 0x7, 0x7, 0x6 };
	private static byte[] lrgFontWidths = // -- glyph widths of the large font
	{ 0x5, 0xa, 0xd, 0xa, 0xd, 0x0, 0x6, 0xc, 0x8, 0x6, 0x6, 0x8, 0x9, 0x5, 0x8, 0xc, 0x8, 0xa, 0xa, 0xa, 0xa, 0xa, 0xa, 0xa, 0xa, 0x5, 0x6, 0xa, 0xa, 0xa, 0xa, 0x10, 0xd, 0xa, 0xa, 0xc, 0xa, 0x9, 0xc, 0xa, 0x5, 0x9, 0xc, 0xa, 0xd, 0xa, 0xc, 0xc, 0xc, 0xa, 0xa, 0xb, 0xa, 0xd, 0x10, 0xd, 0xd, 0x9, 0xa, 0xa, 0x9, 0xa, 0xa, 0x7, 0xa, 0xa, 0x5, 0x6, 0x9, 0x5, 0xd, 0xa, 0xa, 0xa, 0xa, 0x8, 0x9, 0x7, 0xb, 0xa, 0xd, 0x9, 0x9, 0x9 };
	private static final String[] soundPaths = { "/intro.mid", "/bell.amr", "/block.amr", "/jab.amr", "/body.amr", "/ko.amr" };
	private static final String[] soundMimeTypes = { "audio/midi", "audio/AMR", "audio/AMR", "audio/AMR", "audio/AMR", "audio/AMR" };

	// --------------------------------------------------------
	// -- Sound playback methods
	private static void loadPlayers( int count, String[] uris, String[] types )
	{
		mediaUris = uris; mediaTypes = types; players = new Player[ count ];
		for( int index = 0; index < count; ++index ) players[ index ] = createPlayer( mediaUris[ index ], mediaTypes[ index ] );
	}

	private static Player createPlayer( String uri, String type )
	{
		Player mediaPlayer = null;
		// The return in finally turns any failure into a null player. playSound then catches the
		// resulting exception for that clip.
		try { mediaPlayer = Manager.createPlayer( new ByteArrayInputStream( Widget.readResource( uri ) ), type ); } catch( Exception e ) {} finally { return mediaPlayer; }
	}

	public static void playSound( int index, boolean loop )
	{
		if( 0 != musicEnabled )
		{
			// Only one clip plays at a time; starting one stops the last.
			stopCurrent();
			try
			{
				// A realized player is rewound and keeps its loop count. The loop flag only takes
				// effect while the player is still unrealized; -1 loops without end.
				if( Player.REALIZED <= players[ index ].getState() )
				{
					players[ index ].stop();
					players[ index ].setMediaTime( 0 );
				}
				else players[ index ].setLoopCount( ( loop ) ? -1 : 1 );
				players[ index ].start();
				// Only reached when start did not throw.
				currentPlayer = index;
			}
			catch( Exception e ) {}
		}
	}

	public static void stopCurrent()
	{
		if( -1 != currentPlayer ) stopPlayer( currentPlayer );
	}

	private static void stopPlayer( int index )
	{
		try
		{
			players[ index ].stop();
			players[ index ].setMediaTime( 0 );
			// Cleared only if stopping succeeded.
			if( index == currentPlayer ) currentPlayer = -1;
		}
		catch( Exception e ) {}
	}

	public static void setSoundEnabled( boolean enable )
	{
		if( !enable ) { stopCurrent(); musicEnabled = 0; }
		else musicEnabled = 1;
	}

	// --------------------------------------------------------
	// -- Application MIDLet life cycle
	public final void startApp() throws MIDletStateChangeException
	{
		// A non-null display means this is a resume: the callbacks are shifted by the time since
		// hideNotify.
		if( null != display ) GameCanvas.stopTiming(); // -- MIDlet resumed after a pause
		else // -- called first time during the MIDlet life cycle
		{
			display = Display.getDisplay( this ); // -- obtain display
			gameCanvas = new GameCanvas( this ); // -- create the canvas
			random = new Random(); // -- create random generator

			display.setCurrent( gameCanvas ); // -- set MIDlet UI visible
			Widget.defaultColor = 0xc6ffff;

			initGame(); // -- prepare the game for user
		}
	}

	public final void destroyApp( boolean unconditional ) { collectGarbage(); }
	public final void pauseApp() {}

	public final void quit() // -- ends the MIDlet
	{
		// notifyDestroyed does not call destroyApp, so it is called here first.
		destroyApp( false );
		notifyDestroyed();
	}

	// --------------------------------------------------------
	// -- Class utility methods
	public static Image loadImage( String name ) // -- Loads an image resource from a relative path
	{
		// The leading slash makes the name relative to the JAR root. Returns null on any failure.
		try { return Image.createImage( "/" + name ); } catch( Exception e ) {}
		return null;
	}

	/**
	 * The mask makes the value non-negative. Example: min 3, max 5 gives value % 3 + 3, in 3..5.
	 */
	public static int randomInt( int min, int max ) { return ( ( random.nextInt() & 0x7fffffff ) % ( 1 + ( max - min ) ) + min ); }

	// -- Reads a 256-entry palette from the pack into the buffer; entries left unread on error become black
	private static void readPaletteInto( String path, byte palette[] )
	{
		int index = 0;
		try
		{
			// Returns null when the entry is missing. That exception is not an IOException, so it
			// passes to loadPalettedImage, which returns null.
			DataInputStream dis = openPackEntry( path );
			while( index < 256 )
			{
				int off = index * 4;
				// Each 4-byte entry starts with its own index, which loadImageWithPalette uses as
				// the PLTE slot; 3 colour bytes follow.
				palette[ off ] = (byte)index;
				// A short entry throws EOFException, and the remaining entries are filled black
				// below.
				dis.readFully( palette, off + 1, 3 );
				++index;
			}
		}
		catch( IOException e )
		{
			while( index < 256 )
			{
				int off = index * 4;
				palette[ off ] = (byte)index;
				palette[ off + 1 ] = 0; palette[ off + 2 ] = 0; palette[ off + 3 ] = 0;
				++index;
			}
		}
	}

	public static Image loadPalettedImage( String path, String palettePath )
	{
		try
		{
			// 256 entries of 4 bytes each.
			byte[] palette = new byte[ 256 * 4 ];
			readPaletteInto( "/" + palettePath, palette );
			return loadImageWithPalette( "/" + path, palette, 256 );
		}
		catch( Exception e ) {}

		return null;
	}

	/**
	 * Pack layout: a 4-byte little-endian count, then 24-byte records (16-byte zero-padded name,
	 * offset, size). The path loses its leading slash and must match a name exactly; the first
	 * match wins, and no match gives null.
	 */
	private static DataInputStream openPackEntry( String path )
	{
		// -- lazy loading of pack data index
		if( null == packData )
		{
			// -- read pack data into memory and prepare index
			packData = Widget.readResource( "/rockpal.muk" );
			packCount = readIntLE( packData, 0 );
			packNames = new String[ packCount ];
			packOffsets = new int[ packCount ];
			packSizes = new int[ packCount ];

			// -- parse pack index
			int offset = 4;
			int index = 0;
			// Parses one record before checking the count, so the pack must list at least one
			// entry.
			do
			{
				packNames[ index ] = readString( packData, offset, 16 );
				packOffsets[ index ] = readIntLE( packData, offset + 16 );
				packSizes[ index ] = readIntLE( packData, offset + 20 );

				index += 1;
				// 16 + 4 + 4 = 24. Example: record 2 starts at 4 + 2 * 24 = 52.
				offset += 0x18;
			}
			while( index < packCount );
		}

		DataInputStream inputStream = null;
		if( null != packData )
		{
			final String name = path.substring( 1 );
			for( int i = 0; i < packCount; ++i )
			{
				if( 0 == packNames[ i ].compareTo( name ) )
				{
					// The stream is bounded to the entry, so reading past its size hits end of
					// stream.
					ByteArrayInputStream bais = new ByteArrayInputStream( packData, packOffsets[ i ], packSizes[ i ] );
					inputStream = new DataInputStream( bais );
					break;
				}
			}
		}

		return inputStream;
	}

	private static String readString( byte[] data, int offset, int size )
	{
		int length = 0;
		while( length < size && data[ offset + length ] != 0 ) length += 1;
		return new String( data, offset, length );
	}

	private static int readIntLE( byte[] data, int offset )
	{
		// The masks undo byte sign extension. Example: bytes 0x10 0 0 0 give 16.
		return ( ( data[ offset + 3 ] << 24 ) & 0xff000000 )
			| ( ( data[ offset + 2 ] << 16 ) & 0xff0000 )
			| ( ( data[ offset + 1 ] << 8 ) & 0xff00 )
			| ( ( data[ offset + 0 ] ) & 0xff );
	}


	/**
	 * Reads a PNG in two passes: first to find the PLTE chunk and the length up to IEND, then to
	 * load those bytes. It writes the palette into PLTE and recomputes that chunk's CRC.
	 */
	public static Image loadImageWithPalette( String path, byte[] palette, int numColors )
	{
		Image image = null;
		byte[] data = null;
		int iOffset = 0, iSize = 0, iLength = 0, chunkType = 0, chunkLength = 0;
		InputStream in = null;
		DataInputStream din = null;

		try
		{
			in = Rocky.class.getResourceAsStream(path); din = new DataInputStream(in);
			// PNG signature.
			in.skip(8); iLength = 8; // -- file header has 8 bytes
			for(;;)
			{
				// Each chunk is a 4-byte length, 4-byte type, data and 4-byte CRC, hence the extra
				// 12 below.
				chunkLength = din.readInt();
				chunkType = din.readInt();
				if(chunkType==0x504c5445) // -- PLTE
				{
					iSize = chunkLength;
					// iLength still points at this chunk's start; its data begins 8 bytes later.
					iOffset = iLength + 8; // -- PLTE begin after ID
				}
				iLength += (chunkLength+12);
				in.skip(chunkLength+4);
				// Bytes after IEND are not loaded.
				if(0x49454e44==chunkType) break;
			}
			din.close();
			data = new byte[iLength];
			in = Rocky.class.getResourceAsStream(path); din = new DataInputStream(in);
			din.readFully(data,0,iLength);
			din.close();
		}catch(IOException ioe){}
		catch(Exception e){}

		// 0 means no PLTE was found, and the image is created unchanged.
		if( 0 != iOffset )
		{
			if( null != palette ) for( int idx = 0; idx < numColors; ++idx )
			{
				int pIndex = idx * 4;
				int offset;
				// Entry index times 3 locates the slot, for example index 5 uses bytes 15..17. An
				// index beyond the chunk ends the loop.
				if( ( offset = ( 3 * ( palette[ pIndex ] & 0xff ) ) ) + 3 > iSize ) break;
				data[ offset + iOffset + 0 ] = palette[ pIndex + 1 ];
				data[ offset + iOffset + 1 ] = palette[ pIndex + 2 ];
				data[ offset + iOffset + 2 ] = palette[ pIndex + 3 ];
			}

			// -- recompute CRC for the changed PLTE entries
			int crc = computeCrc( data, iOffset - 4, iSize + 4 );
			data[ iOffset + iSize + 0 ] = (byte)( ( crc >> 24 ) & 0xff );
			data[ iOffset + iSize + 1 ] = (byte)( ( crc >> 16 ) & 0xff );
			data[ iOffset + iSize + 2 ] = (byte)( ( crc >> 8 ) & 0xff );
			data[ iOffset + iSize + 3 ] = (byte)( crc & 0xff );
		}
		image = Image.createImage(data,0,iLength);
		return image;
	}

	// -- Compute CRC (fast method)
	private static void initCrcTable()
	{
		int c;
		for(int n = 0; n < 256; n++)
		{
			c = n;
			// Reflected CRC-32 polynomial, as used by PNG.
			for(int k = 0; k < 8; k++) if((c & 1)==1) c = 0xedb88320 ^ (c>>>1);
				else c = c >>> 1;
			crcTable[n] = c;
		}
		crcReady = true;
	}

	private static int computeCrc( byte[] data, int offset, int length )
	{
		if( false == crcReady ) initCrcTable();
		// Starting with all ones and inverting the result gives standard CRC-32.
		int c = 0xffffffff;
		final int end = offset + length, start = offset;
		for( offset = start; offset < end; ++offset ) c = crcTable[ ( c ^ data[ offset ] ) & 0xff ] ^ ( c >>> 8 );
		return c ^ 0xffffffff;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// -- Default methods for Rocky Game and states
	// -- Loads game defaults and items
	private void initGame()
	{
		// -- load fonts
		Widget.loadFonts("/smlFont.png",13,14,1,smlFontWidths,"/lrgFont.png",17,19,0,lrgFontWidths );
		
		// -- load player resources
		loadPlayers(6,soundPaths,soundMimeTypes);

		Widget.defaultColor = 0xc6ffff;

		// -- load localized strings
		strings = new Widget("/Rocky.rsg", "RockyStrings");

		boolean loadFine = loadProfile();
		// Screen 5 if the profile could neither be loaded nor saved, otherwise screen 0.
		if(!loadFine) screen=new FrontEndScreen( 5 );
		else
		{
			// -- if a saved match is detected, try to resume the game
			if(hasSavedGame)
			{
				// A save that cannot be read clears progress.
				if( false == loadGame() )
				{
					resetProgress();
				}
			}
			else resetProgress();
	
			loadStep = -1;
			maxPower = maxSpeed = maxStamina = 10;
			screenAfterRequest = 4;
			screen = new FrontEndScreen( 0 );
		}

	}

	// --------------------------------------------------------
	// -- game methods	
	private static void collectGarbage() { System.gc(); }

	private static boolean resetDefaults() // -- reset options and records to their defaults
	{
		musicOn = soundEnabled = true;
		vibrateOn = flashOn = false; tutorialDone = true;
		hasSavedGame = false;
		for( int i = 0; i < 3; ++i )
		{
			counts[ i ] = scores[ i ] = times[ i ] = levels[ i ] = 0;
		}
		speed = stamina = power = 0;
		return true;
	}

	private static void resetProgress() 
	{
		hasSavedGame = false;
		worldIndex = 0; worldReached = 0; stageScore = 0; timeLeft = 0; timeBonus = 0; bestKnockouts = 0;
		bestTime = 0;
	}
	
	// -- Profile (options, records and player name)
	public static boolean saveProfile() // -- Saves profile data into record index 1, and serializes to it.
	{
		boolean saved = false;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream( 97 );
			DataOutputStream dos = new DataOutputStream( baos );
			dos.writeBoolean( musicOn ); dos.writeBoolean( vibrateOn ); 
			dos.writeBoolean( flashOn );
			dos.writeBoolean( tutorialDone ); dos.writeBoolean( hasSavedGame );
			for( int index = 0; index < 3; ++index )
			{
				dos.writeInt( scores[ index ] ); dos.writeInt( times[ index ] );
				dos.writeInt( levels[ index ] ); dos.writeInt( counts[ index ] );
			}
			// The field order must match loadProfile exactly, including this second hasSavedGame.
			dos.writeBoolean( hasSavedGame );
			// Null is stored as an empty string; loadProfile turns it back into null.
			if( null != playerName ) dos.writeUTF( playerName );
			else dos.writeUTF( "" );

			RecordStore rs = RecordStore.openRecordStore( "profile", true );
			// -- add first save
			if( 0 == rs.getNumRecords() ) rs.addRecord( baos.toByteArray(), 0, baos.size() );
			else
			// -- update existing record
			rs.setRecord( 1, baos.toByteArray(), 0, baos.size() );
			rs.closeRecordStore();
			saved = true;
		}
		catch( Exception e ) {}

		return saved;
	}

	// -- load player's profile
	private boolean loadProfile() // -- Loads user's profile into the game data structure, otherwise writes the defaults
	{
		boolean hasLoaded = false;
		try
		{			
			// Defaults are set first, so a missing store or a failed read leaves them in place.
			hasLoaded = resetDefaults();
			// On first run the store is missing and this throws. The catch then writes the
			// defaults, and the result depends on whether that save succeeds.
			RecordStore rs = RecordStore.openRecordStore( "profile", false );
			if( 0 != rs.getNumRecords() )
			{
				ByteArrayInputStream bais = new ByteArrayInputStream( rs.getRecord( 1 ) );
				// soundEnabled is not stored; it follows musicOn.
				DataInputStream dis = new DataInputStream( bais ); musicOn = dis.readBoolean(); soundEnabled = musicOn; vibrateOn = dis.readBoolean();

				flashOn = dis.readBoolean(); tutorialDone = dis.readBoolean();

				hasSavedGame = dis.readBoolean();
				for( int index = 0; index < 3; ++index )
				{
					scores[ index ] = dis.readInt(); times[ index ] = dis.readInt();
					levels[ index ] = dis.readInt(); counts[ index ] = dis.readInt();
				}
				hasSavedGame = dis.readBoolean(); playerName = dis.readUTF();
				if( 0 == playerName.compareTo( "" ) ) playerName = null;
				dis.close();
			}
			rs.closeRecordStore();
			hasLoaded = true;
		}
		catch( Exception e ) { hasLoaded = saveProfile(); }

		return hasLoaded;
	}

	// -- save progress
	public static boolean saveGame() // -- Saves game into  a record, so, the game can be resumed later
	{
		boolean saved = false;
		try
		{
			// -- save progress into a stream value
			ByteArrayOutputStream baos = new ByteArrayOutputStream( 27 );
			DataOutputStream dos = new DataOutputStream( baos );
			// The field order must match loadGame exactly.
			dos.writeByte( worldIndex ); dos.writeByte( speed ); dos.writeByte( stamina ); dos.writeByte( power );
			dos.writeByte( worldReached ); dos.writeByte( bestKnockouts ); dos.writeInt( bestTime ); dos.writeInt( timeLeft ); dos.writeInt( timeBonus );
			dos.writeByte( fightResult ); dos.writeInt( stageScore );

			// -- write stream to a record store
			RecordStore rs = RecordStore.openRecordStore( "save", true );
			if( 0 == rs.getNumRecords() ) rs.addRecord( baos.toByteArray(), 0, baos.size() );
			else
			rs.setRecord( 1, baos.toByteArray(), 0, baos.size() );
			rs.closeRecordStore();
			saved = hasSavedGame = true;
		}
		catch( Exception e ) { hasSavedGame = false; }

		return saved;
	}
	
	// -- loads player's progress
	private static boolean loadGame()  // -- Loads game progress the last time the player saved the game
	{
		boolean hasLoaded = false;
		try
		{
			RecordStore rs = RecordStore.openRecordStore( "save", false );
			if( 0 != rs.getNumRecords() )
			{
				ByteArrayInputStream bais = new ByteArrayInputStream( rs.getRecord( 1 ) );
				DataInputStream dis = new DataInputStream( bais );
				worldIndex = dis.readByte(); speed = dis.readByte(); stamina = dis.readByte();
				power = dis.readByte(); worldReached = dis.readByte(); bestKnockouts = dis.readByte();
				bestTime = dis.readInt(); timeLeft = dis.readInt(); timeBonus = dis.readInt();
				fightResult = dis.readByte(); stageScore = dis.readInt(); hasLoaded = true;
				dis.close();
			}
			rs.closeRecordStore();
		}
		catch( Exception e ) { hasLoaded = false; }
		return hasLoaded;
	}

	// --------------------------------------------------------
	// -- Static utility
	public static boolean paintWidget( Graphics g, Widget dlg )
	{
		g.setColor( 0xff );
		g.fillRect( dlg.x, dlg.y, dlg.width, dlg.height );
		// The frame is drawn only when bit 0x2000 is set in flags.
		if( 0x2000 == ( dlg.flags & 0x2000 ) ) FrontEndScreen.drawFrame( g, dlg.x, dlg.y, dlg.width, dlg.height, 0xffffff );
		return false;
	}
}
