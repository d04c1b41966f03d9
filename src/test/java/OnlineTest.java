import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * Tests run in name order and share one game and server: c expects the BOB score that b submitted.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class OnlineTest extends Harness
{
	private static HttpServer server;

	@BeforeClass
	public static void startServerAndGame() throws Exception
	{
		server = ScoreServer.start( 0 ); // -- the stand-in on a free port, reached as the game's proxy
		// Set before start() so the game's HTTP requests go to the score server as their proxy.
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		System.setProperty( "http.proxyPort", "" + server.getAddress().getPort() );
		start();
	}

	private static void open( int screenId )
	{
		// The old screen is destroyed before the new one takes its place.
		Rocky.screen.destroy();
		Rocky.screen = new FrontEndScreen( screenId );
	}

	private static String storedProfile() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore( "profile", false );
		// ISO-8859-1 turns each byte into one char, so the stored name, and the zero bytes of an
		// empty one, compare as text.
		String record = new String( store.getRecord( 1 ), "ISO-8859-1" );
		store.closeRecordStore();
		return record;
	}

	@Test
	public void a_createProfileRegistersTheNameThenATakenNameIsRefused() throws Exception
	{
		open( 4 );
		press( down(), FIRE, LEFT_SOFT );
		assertEquals( 17, screen() );
		press( '2', '2' ); pass( 1001 ); // -- multitap: B, committed after a second
		press( '6', '6', '6' ); pass( 1001 );
		press( '2', '2' ); pass( 1001 );
		press( '2' ); pass( 1001 );
		press( BACK );
		assertEquals( "BOB", text( 400 ) );
		press( FIRE );
		assertEquals( 11, screen() );
		passUntil( 18 ); // -- name check, then registration
		assertTrue( storedProfile().endsWith( "BOB" ) );

		open( 17 );
		( (TextEditor)Rocky.screen.findWidget( 400 ) ).setText( "BOB" );
		press( FIRE );
		passUntil( 16 );
		assertEquals( "BOB", text( 400 ) );
		press( BACK ); // -- the name is ready to edit at its end
		assertEquals( "BO", text( 400 ) );

		open( 17 );
		press( '2' ); pass( 1001 );
		press( '6', BACK ); pass( 1001 ); // -- back while a letter is pending deletes that letter
		assertEquals( "A", text( 400 ) );
		open( 17 );
		for( int count = 0; count < 10; ++count ) { press( '9' ); pass( 1001 ); }
		assertEquals( "WWWWWWWWW", text( 400 ) ); // -- the tenth W doesn't fit and is dropped
		TextEditor editor = new TextEditor( Rocky.screen, 401, 20, 100, 136, 20, 16, 0xffff00, 0x566685, 0 );
		editor.onCommand( 513, '2', '2' );
		assertEquals( "A", editor.getText() ); // -- no length given: as many as the width holds
	}

	@Test
	public void b_viewProfileSubmitsTheScoreThenDeletesTheProfile() throws Exception
	{
		Rocky.playerName = "BOB";
		Rocky.bestKnockouts = 3;
		Rocky.bestTime = 125;
		open( 10 );
		press( LEFT_SOFT );
		assertEquals( 18, screen() );
		assertEquals( "BOB", text( 535 ) );
		assertEquals( "KNOCKOUTS: 3", text( 536 ) );
		assertEquals( "TIME: 2:05", text( 537 ) );
		press( FIRE );
		passUntil( 14 ); // -- the server keeps it: see the table in c
		press( FIRE, right(), FIRE );
		assertEquals( 23, screen() );
		press( FIRE );
		assertEquals( 10, screen() );
		assertNull( Rocky.playerName );
		assertTrue( storedProfile().endsWith( "\0\0" ) ); // -- an empty name
	}

	@Test
	public void c_highScoresShowTheServersTableOrTheErrorWhenNothingAnswers() throws Exception
	{
		open( 4 );
		press( down(), down(), FIRE );
		assertEquals( 11, screen() );
		passUntil( 15 );
		assertEquals( "BOB\n3 / 2:05\n", text( 530 ) );

		// With the server stopped nothing answers the proxy, so the table request ends on error
		// screen 12 and FIRE returns to screen 4.
		server.stop( 0 );
		open( 4 );
		press( down(), down(), FIRE );
		passUntil( 12 );
		press( FIRE );
		assertEquals( 4, screen() );

		HttpServer page = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 ); // -- answers every request with a web page
		page.createContext( "/", exchange -> { exchange.sendResponseHeaders( 200, 14 ); exchange.getResponseBody().write( "<html></html>\n".getBytes() ); exchange.close(); } );
		page.start();
		System.setProperty( "http.proxyPort", "" + page.getAddress().getPort() );
		open( 17 );
		( (TextEditor)Rocky.screen.findWidget( 400 ) ).setText( "ANN" );
		press( FIRE );
		passUntil( 12 ); // -- a network error, not a taken name
		assertNull( Rocky.playerName );
		page.stop( 0 );
	}
}
