/*
 * Checks the front end from the game's first start to its exit. The methods run in name order,
 * because a_ must see the splash screens and z_ ends the MIDlet. Before each test, unless the
 * start screens are still showing, the current screen is destroyed and a fresh screen 4 made.
 * profile reads record 1 of the "profile" store, where byte 0 holds the sound setting.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class FrontEndTest extends Harness
{
	@BeforeClass
	public static void startGame() throws Exception { start(); }

	@Before
	public void toMainMenu() throws Exception
	{
		// Screen ids below 4 are the start screens, which the first test has yet to watch.
		if( screen() < 4 ) return; // -- still starting
		Rocky.screen.destroy();
		Rocky.screen = new FrontEndScreen( 4 );
	}

	private static byte[] profile() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore( "profile", false );
		byte[] record = store.getRecord( 1 );
		store.closeRecordStore();
		return record;
	}

	@Test
	public void a_firstStartCreatesProfileShowsSplashesTitleThenMenu() throws Exception
	{
		assertEquals( 1, profile()[ 0 ] ); // -- music on by default
		assertEquals( 0, screen() );
		passUntil( 1 );
		press( '5' ); // -- a key skips a splash
		assertEquals( 3, screen() );
		passUntil( 4 );
		// The pixel is black until the menu has slid in over ten steps of 50 ms.
		assertEquals( 0, pixel( 70, 44 ) );
		for( int step = 0; step < 10; ++step ) pass( 50 ); // -- the menu slides in
		assertTrue( 0 != pixel( 70, 44 ) ); // -- the first entry is selected
	}

	@Test
	public void mainMenuMovesThroughSevenEntriesAndOpensEach() throws Exception
	{
		// Screen opened by each main menu entry, in menu order.
		int[] opened = { 6, 10, 11, 7, 8, 9, 21 };
		for( int entry = 0; entry < 7; ++entry )
		{
			// Alternating DOWN and 8 checks that both keys move the selection.
			for( int step = 0; step < entry; ++step ) press( 0 == step % 2 ? down() : '8' );
			assertEquals( entry, field( FrontEndScreen.class, "selection" ).getInt( Rocky.screen ) );
			press( FIRE );
			assertEquals( opened[ entry ], screen() );
			toMainMenu();
		}
		// From entry 0, UP wraps to entry 6, and 2 moves up once more, to 5.
		press( up(), '2' );
		assertEquals( 5, field( FrontEndScreen.class, "selection" ).getInt( Rocky.screen ) );
		// BACK on the main menu opens the exit confirmation, the same as the last entry.
		press( BACK );
		assertEquals( 21, screen() );
	}

	@Test
	public void optionsToggleSoundIntoProfileAndResetTheGame() throws Exception
	{
		press( down(), down(), down(), FIRE );
		assertEquals( 7, screen() );
		assertEquals( "SOUND: ON", text( 104 ) );
		press( FIRE );
		assertEquals( "SOUND: OFF", text( 104 ) );
		assertFalse( Rocky.musicOn );
		assertEquals( 0, profile()[ 0 ] );
		press( FIRE );
		// Each FIRE writes the sound setting to profile byte 0 straight away.
		assertEquals( 1, profile()[ 0 ] );

		Rocky.worldIndex = 5; Rocky.speed = 7;
		press( down(), FIRE );
		assertEquals( 22, screen() );
		// Confirming the reset sets the world, the stats and save byte 0 to 0, then shows screen
		// 20 before returning to the options screen.
		press( FIRE );
		assertEquals( 20, screen() );
		assertEquals( 0, Rocky.worldIndex );
		assertEquals( 0, Rocky.speed );
		RecordStore save = RecordStore.openRecordStore( "save", false );
		assertEquals( 0, save.getRecord( 1 )[ 0 ] );
		save.closeRecordStore();
		press( FIRE );
		assertEquals( 7, screen() );
		press( BACK );
		assertEquals( 4, screen() );
	}

	@Test
	public void helpAndAboutShowTheirTextThenGoBack() throws Exception
	{
		press( down(), down(), down(), down(), FIRE );
		assertEquals( 8, screen() );
		assertTrue( text( 0 ).startsWith( "UP OR 2: JAB" ) );
		Widget help = Rocky.screen.findWidget( 0 );
		assertEquals( help.lineInfo[ 1 ] + 1, help.lineInfo[ 2 ] ); // -- the next line starts past the space it broke at
		press( BACK );
		assertEquals( 4, screen() );
		press( down(), down(), down(), down(), down(), FIRE );
		assertEquals( 9, screen() );
		assertTrue( text( 0 ).length() > 0 );
		press( BACK );
		assertEquals( 4, screen() );
	}

	@Test
	public void z_exitConfirmNoReturnsYesEndsTheMidlet() throws Exception
	{
		// UP from entry 0 wraps to the exit entry. In the confirmation, DOWN and FIRE choose No
		// and return to screen 4.
		press( up(), FIRE );
		assertEquals( 21, screen() );
		press( down(), FIRE );
		assertEquals( 4, screen() );
		press( BACK, FIRE );
		assertEquals( 21, screen() );
		javax.microedition.midlet.MIDlet game = org.microemu.MIDletBridge.getCurrentMIDlet();
		// Choosing Yes ends the MIDlet, so the bridge no longer returns the same MIDlet.
		press( FIRE );
		assertNotSame( game, org.microemu.MIDletBridge.getCurrentMIDlet() );
	}
}
