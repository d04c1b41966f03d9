/*
 * Runs the game's timing, input and painting on a full-screen canvas. A timer runs tick every 40
 * ms, which fires each registered widget callback whose interval has passed, then repaints if the
 * static needsRepaint flag is set. Key presses, releases and repeats become event codes passed to
 * Widget.dispatchEvent. Hiding the canvas starts a clock, and showing it moves every callback's
 * start time forward by the hidden period. While frameCounter is positive, paint draws only a
 * loading bar instead of the widgets. The callback arrays are static and shared by the timer
 * thread and the UI thread, so every access holds the class lock.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas
{
	public Rocky game; // --  Game class handling commands/events
	public static boolean needsRepaint = false; // --  Canvas needs to be repainted flag

	// --------------------------------------------------------
	// -- Asynchronous Rocky Life execution
	// -- Class variables/constants for asynchronous callbacks
	private Timer timer; // -- timer to schedule tasks

	private static boolean timing = false; // -- if the hidden time is being measured
	private static long startTime; // --  time when the canvas was hidden

	// -- MIDlet idle and hideNotifications
	private static void startTiming() { if( false == timing ) { timing = true; startTime = System.currentTimeMillis(); } }
	public static synchronized void stopTiming()
	{
		// Startup and resume can both call this, so a second call does nothing once timing has
		// been cleared.
		if( true == timing )
		{
			timing = false;
			int elapsed = (int)( System.currentTimeMillis() - startTime );
			// --  shift callback start times by the hidden time
			for( int index = 0; index < callbackCount; ++index )
			{
				// Example: a callback started at 1000 ms with a 500 ms interval, hidden for 2000
				// ms, now starts at 3000 ms, so it does not fire at once on return.
				callbackStartTimes[ index ] += elapsed;
			}
		}
	}
	// --------------------------------------------------------

	public final void hideNotify(){ startTiming(); Widget.dispatchEvent( null, 274, 0, 0 ); }
	public final void showNotify() { Widget.dispatchEvent( null, 275, 0, 0 ); stopTiming(); }

	public int frameCounter = 0; // -- -- progress counter

	// --  Build timer and schedule timeout task
	public GameCanvas( Rocky gc )
	{
		game = gc;
		timer = new Timer();		
		TimerTask task = new TimerTask()
		{
			public final void run()
			{
				// An uncaught exception would end the Timer thread and stop every later tick, so
				// runtime errors are dropped here.
				try { tick(); if( needsRepaint ) repaint(); }
				catch( RuntimeException e ) {}
			}
		};
			// The first run comes after 40 ms, then every 40 ms, about 25 ticks a second.
			timer.schedule( task, 40, 40 );
	}

	// --------------------------------------------------------
	// -- Asynchronous Rocky progress scheduler
	private int progressMax = 1;
	private int savedCounter = 0;
	private boolean paused = false, loading = false;

	/**
	 * Zeroing the counter makes paint draw widgets again; the saved value comes back only through
	 * resumeProgress.
	 */
	public final void pauseProgress()
	{
		paused = true;
		savedCounter = frameCounter;
		frameCounter = 0;
	}

	public final void resumeProgress()
	{
		// Without a prior pause this does nothing, so the counter is never overwritten with a
		// stale value.
		if( paused )
		{
			paused = false;
			frameCounter = savedCounter;
		}
	}

	public final void disableProgress() { loading = true; frameCounter = 0; }

	/**
	 * Starting at 1 makes paint show the bar at once; max is the divisor of the bar width, so it
	 * must not be zero.
	 */
	public final void startProgress( int max )
	{
		loading = paused = false;
		frameCounter = 1;
		progressMax = max;
	}

	public final void advanceProgress()
	{
		if( !loading && !paused )
		{
			// serviceRepaints makes the paint happen before returning, so the bar moves even while
			// the caller blocks the UI thread with loading work.
			++frameCounter; repaint( 0, 0, getWidth(), getHeight() ); serviceRepaints();
		}
	}
	// --------------------------------------------------------

	// --------------------------------------------------------
	// -- Paint UI
	private void drawProgressBar( Graphics g )
	{
		// -- progress bar near the bottom of the screen
		if( !loading && !paused )
		{
			int y = getHeight() - 4;
			g.setColor( 0x00 ); g.setClip( 5, y - 10, getWidth() - 10, 10 );

			g.fillRect( 5, y - 10, getWidth() - 10, 10 ); g.setColor( 0xffffff );
			g.fillRect( 7, y - 8, getWidth() - 14, 6 );
			// Example: on a 176-pixel-wide screen the inner width is 162, so with frameCounter 5
			// and progressMax 20 the bar is 162*5/20 = 40 pixels.
			int w = ( getWidth() - 14 ) * frameCounter / progressMax;
			if( w > getWidth() - 14 ) w = getWidth() - 14; g.setColor( 0xFF0000 );
			g.fillRect( 7, y - 8, w, 6 );
		}
	}

	public final void paint( Graphics g )
	{
		if( frameCounter > 0 )
		{
			drawProgressBar( g );
			return;
		}
		Widget.paintAll( g );
	}
	// --------------------------------------------------------

	// --------------------------------------------------------
	// -- Key event processing
	public final void keyPressed( int keyCode )
	{
		// Key -5 is sent as a FIRE press; -6 and -7 each send their own event code with no key
		// data.
		if( keyCode == -5 ) { Widget.dispatchEvent( null, 513, FIRE, keyCode ); return; }
		if( keyCode == -6 ) { Widget.dispatchEvent( null, 518, 0, 0 ); return; }
		if( keyCode == -7 ) { Widget.dispatchEvent( null, 517, 0, 0 ); return; }
		if( ( keyCode >= '0' && keyCode <= '9' ) || keyCode == '*' || keyCode == '#' ) { Widget.dispatchEvent( null, 513, keyCode, keyCode ); return; }
		int gameAction = getGameAction( keyCode );
		// getGameAction gives 0 for keys with no game action, so the raw key code is passed
		// instead.
		if( 0 == gameAction ) gameAction = keyCode;
		Widget.dispatchEvent( null, 513, gameAction, keyCode );
	}

	public final void keyReleased( int keyCode )
	{
		if( ( keyCode >= '0' && keyCode <= '9' ) || keyCode == '*' || keyCode == '#' ) { Widget.dispatchEvent( null, 514, keyCode, keyCode ); return; }
		int gameAction = getGameAction( keyCode );
		if( 0 == gameAction ) gameAction = keyCode;
		Widget.dispatchEvent( null, 514, gameAction, keyCode );
	}

	public final void keyRepeated( int keyCode )
	{
		if( ( keyCode >= '0' && keyCode <= '9' ) || keyCode == '*' || keyCode == '#' ) { Widget.dispatchEvent( null, 515, keyCode, keyCode ); return; }
		int gameAction = getGameAction( keyCode );
		if( 0 == gameAction ) gameAction = keyCode;
		Widget.dispatchEvent( null, 515, gameAction, keyCode );
	}

	// --------------------------------------------------------
	// -- Rocky Exit method
	public final void requestExit() { game.quit(); }
	// --------------------------------------------------------

	// --------------------------------------------------------
	// -- Asynchronous Rocky timer callback methods
	private final static int MAX_CALLBACKS = 8;
	private static int callbackCount = 0;
	private static int callbackIntervals[] = new int[ MAX_CALLBACKS ];
	private static long callbackStartTimes[] = new long[ MAX_CALLBACKS ];
	private static Widget callbackTargets[] = new Widget[ MAX_CALLBACKS ];

	public static synchronized void addCallback( Widget dlg, int interval )
	{
		// Once eight callbacks exist, further requests are dropped without notice; the same widget
		// may be added more than once.
		if( callbackCount >= MAX_CALLBACKS ) { return; }
		callbackStartTimes[ callbackCount ] = System.currentTimeMillis();
		callbackIntervals[ callbackCount ] = interval;
		callbackTargets[ callbackCount ] = dlg;
		++callbackCount;
	}

	private static void fireCallbacks()
	{
		if( 0 == callbackCount ) return;
		final long thisTime = System.currentTimeMillis();
		for( int index = 0; index < callbackCount; ++index )
		{
			Widget target = null;
			final long elapsed;
			final int interval;
			// -- the UI thread adds and removes callbacks: read the slot under the lock, call outside it
			synchronized( GameCanvas.class )
			{
				// removeCallback can shrink the list between loop passes, so the index is checked
				// again under the lock.
				if( index >= callbackCount ) break;
				elapsed = thisTime - callbackStartTimes[ index ];
				interval = callbackIntervals[ index ];
				// The wait must be strictly longer than the interval: with an interval of 100, an
				// elapsed 100 does not fire.
				if( elapsed > interval )
				{
					target = callbackTargets[ index ];
					callbackStartTimes[ index ] = thisTime;
				}
			}
			if( null != target ) target.onCallback( (int)elapsed, interval );
		}
	}

	// --  removes every callback registered for the given widget
	public static synchronized void removeCallback( Widget dlg )
	{
		for( int index = 0; index < callbackCount; index++ )
		{
			if( callbackTargets[ index ] == dlg )
			{
				int chunk = callbackCount - ( index + 1 );
				if( chunk > 0 )
				{
					System.arraycopy( callbackIntervals, index + 1, callbackIntervals, index, chunk );
					System.arraycopy( callbackStartTimes, index + 1, callbackStartTimes, index, chunk );
					System.arraycopy( callbackTargets, index + 1, callbackTargets, index, chunk );
				}
				// Stepping back makes the entry just moved into this slot get checked. Example:
				// targets A,B,A with A removed leaves B.
				--index;
				--callbackCount;
			}
		}
	}

	// --  Game thread timeout tick method (called from our active timer)
	public static void tick()
	{
		fireCallbacks();
	}
}
