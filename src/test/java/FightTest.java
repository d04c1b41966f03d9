/*
 * Plays whole flows through menu keys and frames: training, story and versus fights, the pause
 * menu and the ending. Checks screen ids, widget texts, pixels and the "save" record store. Setup
 * starts the game once; before each test, the widget stack is cleared, the fight is dropped and a
 * fresh screen 4 is made, with world progress and the versus streak reset. load and fightUntil run
 * frames only up to a bound and then assert, so a stuck flow fails instead of hanging.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest extends Harness
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		start();
		passUntil( 1 );
		// A key skips a splash, as FrontEndTest checks, so the two presses get past the start
		// screens before any test runs.
		press( '5', '5' );
	}

	@Before
	public void toMainMenu() throws Exception
	{
		Widget.clearAll();
		Rocky.fight = null;
		Rocky.screen = new FrontEndScreen( 4 );
		Rocky.worldIndex = 0; Rocky.worldReached = 0; Rocky.versusKnockouts = 0;
	}

	// -- runs the loading bar to its end, then the intro until it closes
	static void load() throws Exception
	{
		// Allows up to 40 frames for loading; a loadStep of -1 means it has finished. The intro
		// transition is then run 50 ms at a time, pressing FIRE whenever it waits in phase 4.
		for( int step = 0; step < 40 && -1 != Rocky.loadStep; ++step ) frame();
		assertEquals( -1, Rocky.loadStep );
		for( int step = 0; step < 300 && null != Rocky.transition; ++step )
		{
			pass( 50 ); pixel( 0, 0 );
			if( null != Rocky.transition && 4 == Rocky.transition.phase ) press( FIRE );
		}
		assertNull( Rocky.transition );
	}

	static void fightUntil( int screenId ) throws Exception
	{
		// A fight left without keys can take many frames, so the bound is 20000.
		for( int step = 0; step < 20000 && screenId != screen(); ++step ) frame();
		assertEquals( screenId, screen() );
	}

	/**
	 * Returns one byte of record 1 of the "save" store. The tests read index 0 as the world and
	 * index 5 as the best versus streak.
	 */
	static int saved( int index ) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore( "save", false );
		byte[] record = store.getRecord( 1 );
		store.closeRecordStore();
		return record[ index ];
	}

	@Test
	public void gameMenuShowsStatsAgainstCapsAndStartsStoryOnlyAtOddWorld() throws Exception
	{
		Rocky.worldIndex = 2; Rocky.speed = 3; Rocky.stamina = 4; Rocky.power = 5;
		press( FIRE );
		assertEquals( 6, screen() );
		// In world 2, each stat is shown against the cap of 25; text ids 110 and 112 hold speed
		// and power.
		assertEquals( "3/25", text( 110 ) );
		assertEquals( "5/25", text( 112 ) );
		press( right() );
		assertEquals( "STORY FIGHT LOCKED", text( 105 ) );
		// FIRE on the locked story entry does nothing: the game menu stays open and no fight
		// starts.
		press( FIRE );
		assertEquals( 6, screen() );
		assertNull( Rocky.fight );
		press( left() );
		assertEquals( "TRAINING", text( 105 ) );

		Rocky.worldIndex = 3;
		// In world 3, BACK, FIRE and RIGHT reach the story entry again, and this time FIRE starts
		// a story fight.
		press( BACK, FIRE, right(), FIRE );
		assertNotNull( Rocky.fight );
		assertEquals( 0, get( "trainingMode" ) );
	}

	@Test
	public void trainingLoadsShowsIntroSparsAndAdvancesTheWorld() throws Exception
	{
		press( FIRE, FIRE );
		assertEquals( 1, get( "trainingMode" ) );
		assertEquals( 0xff0000, pixel( 8, Rocky.gameCanvas.getHeight() - 9 ) ); // -- the loading bar
		for( int step = 0; step < 40 && null == Rocky.transition; ++step ) frame();
		for( int step = 0; step < 100 && 4 != Rocky.transition.phase; ++step ) pass( 50 );
		pixel( 0, 0 );
		assertEquals( "TRAINING", Rocky.transition.textBox.text );
		press( BACK ); // -- skips the intro
		load();
		set( "staminaProgress", 4 );
		frame();
		assertEquals( 561, get( "messageId" ) );
		FightScreen fight = Rocky.fight;
		// With no keys pressed, the player is knocked down three times and the training ends. The
		// world moves to 1 and is saved.
		fightUntil( 6 );
		assertEquals( 3, field( FightScreen.class, "playerKnockdowns" ).getByte( fight ) );
		assertEquals( 1, Rocky.worldIndex );
		assertEquals( 1, Rocky.worldReached );
		assertEquals( 1, saved( 0 ) );
	}

	@Test
	public void trainingThatUnlocksAChallengerShowsTheUnlockScreenFirst() throws Exception
	{
		Rocky.worldIndex = 12; Rocky.worldReached = 12;
		press( FIRE, FIRE );
		load();
		// Training in world 12 raises worldReached to 13, which opens the unlock screen (26)
		// before the game menu.
		fightUntil( 26 );
		assertEquals( 13, Rocky.worldReached );
		assertEquals( 0x806040, pixel( 88, 100 ) ); // -- the 100x68 story image, centred by its height, reaches down to 108
		press( FIRE );
		assertEquals( 6, screen() );
	}

	@Test
	public void storyFightIsDecidedAfterTheFifthRoundAndAWinAdvancesTheWorld() throws Exception
	{
		Rocky.worldIndex = 1;
		press( FIRE, right(), FIRE );
		load();
		int clock = get( "roundTimer" );
		// After 40 frames, the round clock has run down.
		for( int step = 0; step < 40; ++step ) frame();
		assertTrue( get( "roundTimer" ) < clock );
		set( "roundIndex", 4 );
		set( "roundTimer", 0 );
		set( "playerDamageDealt", 100 );
		set( "opponentDamageDealt", 50 );
		// Round 5 ends with 100 damage dealt against 50; the win starts the outro transition.
		for( int step = 0; step < 40 && null == Rocky.transition; ++step ) frame();
		assertNotNull( Rocky.transition ); // -- the outro
		load();
		assertEquals( 6, screen() );
		assertEquals( 2, Rocky.worldIndex );
		assertEquals( 2, saved( 0 ) );
	}

	@Test
	public void storyFightLostReturnsToTheGameMenu() throws Exception
	{
		Rocky.worldIndex = 3; Rocky.worldReached = 3;
		press( FIRE, right(), FIRE );
		load();
		// A story fight with no input is lost, and the world stays at 3.
		fightUntil( 6 );
		assertEquals( 3, Rocky.worldIndex );
	}

	@Test
	public void lastStoryWinShowsTheEndingThenTheResetNoticeThenTheMainMenu() throws Exception
	{
		Rocky.worldIndex = 13; Rocky.worldReached = 13;
		press( FIRE, right(), FIRE );
		load();
		set( "roundIndex", 4 );
		set( "roundTimer", 0 );
		set( "playerDamageDealt", 100 );
		for( int step = 0; step < 40 && null == Rocky.transition; ++step ) frame();
		// Winning the last story fight opens transition 27, the ending.
		assertEquals( 27, Rocky.transition.levelIndex );
		for( int step = 0; step < 300 && !Rocky.transition.finished; ++step )
		{
			pass( 50 ); pixel( 0, 0 );
			if( 4 == Rocky.transition.phase ) press( FIRE );
		}
		for( int step = 0; step < 100 && 4 != Rocky.transition.phase; ++step ) pass( 50 );
		assertEquals( "THE END", ( (Widget)Rocky.transition.children.lastElement() ).text );
		press( FIRE );
		// After THE END, the unlock screen shows and the world is reset to 0. FIRE then opens
		// screen 20, and FIRE again opens screen 4.
		fightUntil( 26 );
		assertEquals( 0, Rocky.worldIndex );
		press( FIRE );
		assertEquals( 20, screen() );
		press( FIRE );
		assertEquals( 4, screen() );
	}

	@Test
	public void endingSkippedBeforeItsStoryShowsTheEnd() throws Exception
	{
		Rocky.transition = new TransitionScreen( 27, Rocky.screen );
		// BACK right after the ending starts still leads on to THE END.
		press( BACK );
		for( int step = 0; step < 100 && 4 != Rocky.transition.phase; ++step ) pass( 50 );
		assertEquals( "THE END", ( (Widget)Rocky.transition.children.lastElement() ).text );
	}

	/**
	 * Resets the player to idle (move 24) with no cooldown, so the next key starts a new move.
	 */
	static void idle() throws Exception { set( "playerMove", 24 ); set( "playerCooldown", 0 ); }

	@Test
	public void controlsJabComboHookBlockDodgeSpecialAndRopes() throws Exception
	{
		press( FIRE, FIRE );
		load();
		for( int step = 0; step < 40 && 1 == get( "inputLocked" ); ++step ) frame();
		// Pairs of key and resulting move: 2 gives a jab (0), DOWN gives 3, and RIGHT gives 18.
		int[][] moves = { { '2', 0 }, { down(), 3 }, { right(), 18 } };
		for( int index = 0; index < moves.length; ++index )
		{
			idle();
			press( moves[ index ][ 0 ] );
			assertEquals( moves[ index ][ 1 ], get( "playerMove" ) );
		}
		// With a jab combo of 3, UP gives move 9, and a full guard meter makes FIRE give move 6.
		idle(); set( "jabCombo", 3 );
		press( up() );
		assertEquals( 9, get( "playerMove" ) );
		idle(); set( "guardMeter", 100 );
		press( FIRE );
		assertEquals( 6, get( "playerMove" ) );
		idle();
		// Holding 4 keeps move 21 only while the key is down; releasing it returns to 24.
		Rocky.gameCanvas.keyPressed( '4' );
		assertEquals( 21, get( "playerMove" ) );
		Rocky.gameCanvas.keyReleased( '4' );
		assertEquals( 24, get( "playerMove" ) );
		set( "playerMove", 36 ); set( "escapePresses", 0 );
		press( '2', '8' );
		assertEquals( 2, get( "escapePresses" ) );
	}

	@Test
	public void pauseResumesTogglesSoundAndQuitsAfterConfirming() throws Exception
	{
		press( FIRE, FIRE );
		press( BACK ); // -- while loading: back to the game menu
		assertEquals( 6, screen() );
		assertNull( Rocky.fight );
		press( FIRE );
		load();
		press( BACK );
		// BACK during a fight opens the pause menu (19) and pauses the fight. FIRE resumes, and
		// hideNotify pauses it again.
		assertEquals( 19, screen() );
		assertEquals( 1, get( "paused" ) );
		press( FIRE );
		assertNull( Rocky.screen );
		assertEquals( 0, get( "paused" ) );
		Rocky.gameCanvas.hideNotify();
		assertEquals( 19, screen() );
		// DOWN and FIRE turn the music off. After resuming, DOWN and FIRE open the quit
		// confirmation (24), and FIRE quits to the game menu.
		press( down(), FIRE );
		assertFalse( Rocky.musicOn );
		press( FIRE );
		press( down(), FIRE );
		assertEquals( 24, screen() );
		press( FIRE );
		assertEquals( 6, screen() );
		assertNull( Rocky.fight );
		assertEquals( 1, Widget.activeWidgets.size() );
	}

	@Test
	public void versusWinsStartTheNextBoutAndALossKeepsTheBestStreak() throws Exception
	{
		Rocky.worldReached = 8;
		press( down(), FIRE );
		assertEquals( 10, screen() );
		press( left() );
		// With worldReached 8, two challengers are unlocked; LEFT from the first fighter wraps to
		// FIGHTER 3.
		assertEquals( "FIGHTER 3", text( 113 ) ); // -- two challengers unlocked: three fighters
		press( FIRE );
		for( int bout = 1; bout <= 3; ++bout )
		{
			load();
			FightScreen fight = Rocky.fight;
			set( "opponentKnockdowns", 1 );
			set( "opponentMove", 35 );
			set( "countTimer", 800 );
			// A knockdown count running out on the opponent counts one knockout, and the next bout
			// starts as a new FightScreen.
			frame();
			assertEquals( bout, Rocky.versusKnockouts );
			assertNotSame( fight, Rocky.fight );
			assertEquals( 1, Widget.activeWidgets.size() );
		}
		press( BACK ); // -- leaving a streak while loading asks first
		assertEquals( 25, screen() );
		// In the confirmation (25), DOWN and FIRE go on with the streak. The next bout is then
		// lost, and the best streak of 3 is saved at byte 5.
		press( down(), FIRE );
		load();
		fightUntil( 10 );
		assertEquals( 3, Rocky.bestKnockouts );
		assertEquals( 3, saved( 5 ) );
	}

	@Test
	public void versusLossWithAProfileOpensTheProfile() throws Exception
	{
		Rocky.playerName = "ROCKY";
		press( down(), FIRE, FIRE );
		load();
		// A versus loss with a player name set opens screen 18. The name is cleared afterwards,
		// since later tests share the game.
		fightUntil( 18 );
		Rocky.playerName = null;
	}
}
