/*
 * Starts the game with a file record store under a user.home that cannot hold it, expects screen
 * 5, then expects BACK to replace the current MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProfileErrorTest extends Harness
{
	@Test
	public void profileThatCannotBeStoredShowsErrorAndBackExits() throws Exception
	{
		System.setProperty( "user.home", "/dev/null" ); // -- the phone's record store can't be written
		start( "--rms", "file" );
		assertEquals( 5, screen() );
		javax.microedition.midlet.MIDlet game = org.microemu.MIDletBridge.getCurrentMIDlet();
		press( BACK );
		assertNotSame( game, org.microemu.MIDletBridge.getCurrentMIDlet() );
	}
}
