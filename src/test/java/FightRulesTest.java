/*
 * Plays real fights that the game menu starts and checks FightScreen's rules by setting its
 * fields, running a frame and reading the fields back. Each test begins with fight or leaveFight.
 * fight clears the widget stack, seeds the random source with 7, picks the world and zeroes the
 * player's stats, so numbers left by earlier tests do not leak in. The game itself starts only
 * once for the whole class. all reads several fields at once, so one array assertion checks a
 * whole state.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fight rules of FightScreen, each in a fight the game starts, put in a state through its fields. */
public class FightRulesTest extends Harness
{
	/**
	 * Starts the game once for the class and presses 5 twice to get past the start screens; the
	 * tests then share this running game.
	 */
	@BeforeClass
	public static void startGame() throws Exception { start(); passUntil( 1 ); press( '5' ); press( '5' ); }

	/**
	 * Splits on single spaces and reads each name through get, in order. For example, "a b" gives
	 * { get("a"), get("b") }, so the expected arrays must list their values in the same order as
	 * the names.
	 */
	private static int[] all( String names )
	{
		String[] name = names.split( " " );
		int[] values = new int[ name.length ];
		for( int i = 0; i < name.length; ++i ) values[ i ] = get( name[ i ] );
		return values;
	}

	// -- runs frames, ending story screens with FIRE, until done
	private static void until( BooleanSupplier done ) throws Exception
	{
		// After 400 frames it stops and the assertion below fails, instead of looping forever. A
		// transition in phase 4 waits for FIRE, so pressing it there lets story screens end.
		for( int step = 0; step < 400 && !done.getAsBoolean(); ++step )
		{
			frame();
			if( null != Rocky.transition && 4 == Rocky.transition.phase ) press( FIRE );
		}
		assertTrue( done.getAsBoolean() );
	}

	/**
	 * Drops every active screen, the fight and any transition, so the next menu press starts a new
	 * fight and not one left over from another test.
	 */
	private static void leaveFight()
	{
		Widget.clearAll();
		Rocky.fight = null;
		Rocky.transition = null;
	}

	// -- the game menu of the world starts training or the story fight; returns once the fight takes keys
	private static void fight( int world, boolean story ) throws Exception
	{
		leaveFight();
		// A fixed seed makes the opponent's random choices the same on every run, which the exact
		// values asserted below depend on.
		Rocky.random = new Random( 7 );
		Rocky.worldIndex = (byte)world;
		Rocky.speed = Rocky.stamina = Rocky.power = 0;
		Rocky.screen = new FrontEndScreen( 4 );
		// FIRE on screen 4 opens the game menu (screen 6). In that menu, right moves from training
		// to the story entry, and FIRE starts the fight.
		press( FIRE );
		if( story ) press( right() );
		press( FIRE );
		// The fight takes keys once loading has finished (loadStep -1), no transition is showing
		// and inputLocked is 0.
		until( () -> -1 == Rocky.loadStep && null == Rocky.transition && 0 == get( "inputLocked" ) );
	}

	@Test
	public void opponentPunchHurtsByWeightHalfWhenBlockedNoneWhenDodgedAndMovesTheMetersBy12() throws Exception
	{
		fight( 0, false );
		set( "opponentDamageLight opponentDamageMedium opponentDamageHeavy", 7, 11, 17 );
		// -- opponent move, player move, attack meter; then health (from 50), player move, attack meter, stamina, speed progress
		int[][] cases = { { 1, 24, 50, 43, 26, 62, 1, 0 }, { 4, 24, 50, 39, 27, 62, 2, 0 }, { 7, 24, 95, 33, 28, 100, 2, 0 },
			{ 7, 21, 50, 42, 22, 50, 0, 0 }, { 4, 18, 50, 50, 18, 50, 0, 1 } };
		// Worked cases with light, medium and heavy damage of 7, 11 and 17. Opponent move 1
		// against an idle player (24): 50-7=43, player move 26, meter 50+12=62, staminaProgress 1.
		// Move 4: 50-11=39, stamina 2. Move 7 with meter 95: 50-17=33, meter capped at 100.
		// Against player move 21: 17/2=8 gives 42, meter unchanged. Against move 18: no damage,
		// speedProgress 1.
		for( int[] c : cases )
		{
			set( "opponentMove opponentMoveTimer playerMove playerMoveTimer attackMeter guardMeter playerHealth balance staminaProgress speedProgress",
				c[ 0 ], 9999, c[ 1 ], 9999, c[ 2 ], 100 - c[ 2 ], 50, 0, 0, 0 );
			// Attack and guard meters are set to add up to 100, so the guard meter is checked as
			// 100 minus the attack meter.
			frame();
			assertArrayEquals( new int[] { c[ 3 ], c[ 4 ], c[ 5 ], 100 - c[ 5 ], c[ 6 ], c[ 7 ] },
				all( "playerHealth playerMove attackMeter guardMeter staminaProgress speedProgress" ) );
		}
	}

	@Test
	public void opponentQueuesOnlyJabsAndHooksWhileItsMeterIsShort() throws Exception
	{
		fight( 0, false );
		// field reaches the private queue of the running fight. Filling the queue with 2 means any
		// entry found below 2 must have been queued again.
		byte[] queue = (byte[])field( FightScreen.class, "attackQueue" ).get( Rocky.fight );
		java.util.Arrays.fill( queue, (byte)2 ); // -- specials left from an earlier queue
		set( "opponentLevel attackMeter attackQueueLength opponentMove opponentMoveTimer", 4, 0, 0, 24, 0 );
		// Runs up to ten frames, until the opponent has queued something. With attackMeter 0, each
		// queued entry must be 0 or 1.
		for( int step = 0; step < 10 && 0 == get( "attackQueueLength" ); ++step ) frame();
		for( int i = 0; i < get( "attackQueueLength" ); ++i ) assertTrue( queue[ i ] < 2 );
	}

	@Test
	public void playerPunchHurtsByWeightAtLeast3HalfWhenBlockedNoneWhenDodgedAndStunsThenFloorsAtZero() throws Exception
	{
		fight( 0, false );
		set( "playerDamageLight playerDamageMedium playerDamageHeavy", 1, 11, 17 );
		// -- player move, opponent move; then opponent health (from 100), opponent move, guard meter, speed, power progress
		int[][] cases = { { 1, 2, 97, 26, 62, 1, 0 }, { 10, 2, 97, 26, 62, 1, 1 }, { 4, 2, 89, 27, 62, 0, 1 },
			{ 7, 2, 83, 28, 62, 0, 1 }, { 4, 22, 95, 22, 50, 0, 1 }, { 1, 19, 100, 19, 50, 0, 0 } };
		// Light damage 1 is raised to 3, so 100-3=97 for moves 1 and 10; move 10 also adds
		// powerProgress. Medium 11 gives 89 and heavy 17 gives 83. Against opponent move 22 the
		// medium punch is halved: 11/2=5 gives 95. Against move 19 it does nothing. Each landed
		// hit raises the opponent's guard meter by 12, to 62.
		for( int[] c : cases )
		{
			set( "playerMove playerMoveTimer opponentMove opponentMoveTimer attackMeter guardMeter opponentHealth playerDamageDealt balance speedProgress powerProgress",
				c[ 0 ], 9999, c[ 1 ], 9999, 50, 50, 100, 0, 0, 0, 0 );
			frame();
			assertArrayEquals( new int[] { c[ 2 ], 100 - c[ 2 ], c[ 3 ], c[ 4 ], 100 - c[ 4 ], c[ 5 ], c[ 6 ] },
				all( "opponentHealth playerDamageDealt opponentMove guardMeter attackMeter speedProgress powerProgress" ) );
		}
		set( "playerMove playerMoveTimer opponentMove opponentMoveTimer opponentHealth", 1, 9999, 2, 9999, 2 );
		// With 2 health, the minimum hit of 3 floors health at 0. The opponent is then stunned
		// (move 29), and the meters become 70 and 30.
		frame();
		assertArrayEquals( new int[] { 29, 70, 30 }, all( "opponentMove guardMeter attackMeter" ) ); // -- stunned at 0 health
		set( "playerMove playerMoveTimer", 7, 9999 );
		// A heavy punch on the stunned opponent knocks it down: move 30, one knockdown, and meters
		// of 80 and 20.
		frame();
		assertArrayEquals( new int[] { 30, 1, 80, 20 }, all( "opponentMove opponentKnockdowns guardMeter attackMeter" ) ); // -- floored
	}

	@Test
	public void zeroHealthStunsHeavyFloorsKeysShortenTheCountAndTenSecondsKnockOut() throws Exception
	{
		fight( 3, true );
		set( "opponentDamageLight playerHealth opponentMove opponentMoveTimer playerMove playerMoveTimer attackMeter guardMeter balance",
			7, 3, 1, 9999, 24, 9999, 50, 50, 0 );
		// Light damage 7 against 3 health leaves 0. The player is stunned (move 29) and the meters
		// become 70 and 30, as for the opponent above.
		frame();
		assertArrayEquals( new int[] { 0, 29, 70, 30 }, all( "playerHealth playerMove attackMeter guardMeter" ) ); // -- stunned
		set( "opponentMove opponentMoveTimer", 7, 9999 );
		frame();
		assertArrayEquals( new int[] { 30, 1, 1, 80, 20 }, all( "playerMove playerKnockdowns inputLocked attackMeter guardMeter" ) );
		// Runs frames until the floored player (move 30) reaches the count, move 35.
		until( () -> 35 == get( "playerMove" ) );

		set( "playerMoveTimer", 1000 );
		// The two counted presses take the move timer from 1000 down to 700.
		press( up(), '6' );
		Rocky.gameCanvas.keyPressed( up() ); // -- held: its repeats on the timer do not count
		assertEquals( 700, get( "playerMoveTimer" ) );
		int ticks = 0;
		for( ; 35 == get( "playerMove" ); ++ticks ) frame();
		Rocky.gameCanvas.keyReleased( up() );
		// At 125 ms a frame, 700 ms needs 6 frames, since 5 frames cover only 625 ms.
		assertEquals( 6, ticks );
		assertEquals( 32, get( "playerMove" ) ); // -- getting up brings back 25 to 40% of health
		assertTrue( get( "playerHealth" ) >= 25 && get( "playerHealth" ) <= 40 );
		until( () -> 24 == get( "playerMove" ) );
		assertEquals( 0, get( "inputLocked" ) );

		set( "playerMove countTimer playerMoveTimer inputLocked", 35, 0, 20000, 1 );
		// With an unchanging timer and no keys, the count reaches the knockout after 80 frames: 80
		// × 125 ms = 10 seconds.
		for( ticks = 0; 0 == get( "knockedOut" ); ++ticks ) frame();
		assertEquals( 80, ticks ); // -- 80 ticks of 125 ms
		assertEquals( 3, Rocky.fightResult );
		assertEquals( 33, get( "opponentMove" ) );
		int timer = get( "playerMoveTimer" );
		press( up() );
		// After the knockout, pressing keys no longer shortens the timer.
		assertEquals( timer, get( "playerMoveTimer" ) );
	}

	@Test
	public void roundTimeOutStartsTheNextRoundBothRecovering60PercentLess10ARound() throws Exception
	{
		fight( 3, true );
		set( "roundIndex playerHealth opponentHealth playerKnockdowns opponentKnockdowns playerMove roundTimer", 1, 10, 20, 2, 1, 26, 0 );
		// One frame with roundTimer 0 ends round 1. Round 2 begins with 180000 ms on the clock,
		// both knockdown counts cleared, the player idle and input locked.
		frame(); // -- of 100 and 120 at most
		assertArrayEquals( new int[] { 2, 60, 82, 0, 0, 24, 180000, 1 },
			all( "roundIndex playerHealth opponentHealth playerKnockdowns opponentKnockdowns playerMove roundTimer inputLocked" ) );
		set( "playerHealth opponentHealth roundTimer", 90, 100, 0 );
		frame();
		// In round 3, the raw totals would be 130 and 152, so they are clamped to the caps of 100
		// and 120.
		assertArrayEquals( new int[] { 3, 100, 120 }, all( "roundIndex playerHealth opponentHealth" ) ); // -- 130 and 152
	}

	/**
	 * With roundTimer 0 at roundIndex 4, one frame moves roundIndex to 5 and sets koPending; the
	 * damage dealt by each side then decides the result.
	 */
	private static void lastRound( int dealt, int taken ) throws Exception
	{
		set( "koPending playerMove opponentMove roundIndex roundTimer playerDamageDealt opponentDamageDealt", 0, 24, 24, 4, 0, dealt, taken );
		frame();
		assertEquals( 5, get( "roundIndex" ) );
		assertEquals( 1, get( "koPending" ) );
	}

	@Test
	public void afterRoundFiveMoreDamageDealtWinsWorldOneGoesOnAnywayAndANewWorld4Unlocks() throws Exception
	{
		fight( 1, true );
		lastRound( 10, 50 );
		assertArrayEquals( new int[] { 3, 33 }, all( "resultIndex opponentMove" ) ); // -- lost, the opponent cheers,
		// resultIndex 3 is a loss, yet fightResult is 2 in world 1, the same as the win asserted
		// below.
		assertEquals( 2, Rocky.fightResult ); // -- yet the story goes on

		Rocky.worldReached = 3;
		fight( 3, true );
		// Equal damage, 30 against 30, counts as a loss (fightResult 3); one point more, 31, gives
		// resultIndex 2, and the player cheers (move 33).
		lastRound( 30, 30 );
		assertArrayEquals( new int[] { 3, 33 }, all( "resultIndex opponentMove" ) ); // -- a draw loses
		assertEquals( 3, Rocky.fightResult );
		lastRound( 31, 30 );
		assertArrayEquals( new int[] { 2, 33 }, all( "resultIndex playerMove" ) );
		assertEquals( 2, Rocky.fightResult );
		until( () -> null == Rocky.fight );
		assertEquals( 4, Rocky.worldIndex );
		assertEquals( 4, Rocky.worldReached );
		// Winning world 3 moves the world to 4, raises worldReached to 4 and opens screen 26 (the
		// unlock screen) instead of the game menu.
		assertEquals( 26, screen() );
	}

	@Test
	public void trainingProgressRaisesAStatUpToTheCapOfTheWorld() throws Exception
	{
		fight( 2, false ); // -- cap 25
		// The fight is paused, so progress is checked with no punches going on; each pass of 130
		// ms covers one 125 ms tick.
		Rocky.fight.setPaused( true );
		String[][] stats = { { "speedProgress", "statSpeed", "6", "562" }, { "powerProgress", "statPower", "3", "560" },
			{ "staminaProgress", "statStamina", "4", "561" } };
		for( String[] s : stats )
		{
			int needed = Integer.parseInt( s[ 2 ] );
			String fields = s[ 0 ] + " " + s[ 1 ] + " messageId";
			set( fields, needed - 1, 24, -1 );
			pass( 130 );
			assertArrayEquals( new int[] { needed - 1, 24, -1 }, all( fields ) );
			set( fields, needed, 24, -1 );
			pass( 130 );
			// Progress that reaches the need (6, 3 or 4) adds one to the stat and resets the
			// progress to 0. The stat's message is shown.
			assertArrayEquals( new int[] { 0, 25, Integer.parseInt( s[ 3 ] ) }, all( fields ) );
			set( fields, needed, 25, -1 );
			pass( 130 );
			// At the cap of 25, the progress still resets, but the stat stays at 25 and no message
			// is shown (-1).
			assertArrayEquals( new int[] { 0, 25, -1 }, all( fields ) );
		}
	}

	// -- ends training on a third knockdown of the player or of the opponent
	private static void trainingEnds( int world, boolean playerDown, int worldReached ) throws Exception
	{
		Rocky.worldReached = (byte)worldReached;
		fight( world, false );
		Rocky.speed = Rocky.stamina = Rocky.power = 10;
		set( "statSpeed statStamina statPower countTimer", 21, 23, 25, 800 );
		if( playerDown ) set( "playerKnockdowns playerMove playerMoveTimer", 3, 35, 9999 );
		else set( "playerKnockdowns opponentKnockdowns opponentMove opponentMoveTimer", 2, 3, 35, 9999 );
		frame();
		assertNull( Rocky.fight );
		assertEquals( world + 1, Rocky.worldIndex );
		assertEquals( 6, screen() );
	}

	@Test
	public void trainingEndKeepsGainsInFullUnder3KnockdownsElseHalfAndUnlocksNothingOffThreshold() throws Exception
	{
		trainingEnds( 2, false, 2 ); // -- highest world 3: new, yet no unlock
		assertArrayEquals( new int[] { 21, 23, 25, 3 }, new int[] { Rocky.speed, Rocky.stamina, Rocky.power, Rocky.worldReached } );
		trainingEnds( 12, true, 13 ); // -- 13 reached before: no unlock screen again
		// With three player knockdowns, only half of each gain over 10 is kept, rounding down:
		// 10+11/2=15, 10+13/2=16, 10+15/2=17. worldReached stays at 13.
		assertArrayEquals( new int[] { 15, 16, 17, 13 }, new int[] { Rocky.speed, Rocky.stamina, Rocky.power, Rocky.worldReached } );
	}

	@Test
	public void characterSelectCyclesOverTheFightersUnlockedByTheHighestWorld() throws Exception
	{
		leaveFight();
		// Pairs of highest world reached and last fighter index. LEFT from fighter 0 wraps to the
		// last fighter, and RIGHT from there wraps back to 0.
		int[][] unlocked = { { 3, 0 }, { 4, 1 }, { 7, 1 }, { 8, 2 }, { 11, 2 }, { 12, 3 }, { 13, 4 }, { 14, 5 } };
		Field selection = field( FrontEndScreen.class, "selection" );
		for( int[] u : unlocked )
		{
			Rocky.worldReached = (byte)u[ 0 ];
			Rocky.screen = new FrontEndScreen( 4 );
			press( down(), FIRE );
			assertEquals( 10, screen() );
			press( left() );
			assertEquals( u[ 1 ], selection.getInt( Rocky.screen ) );
			press( right() );
			assertEquals( 0, selection.getInt( Rocky.screen ) );
		}
	}
}
