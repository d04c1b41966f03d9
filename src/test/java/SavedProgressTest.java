/*
 * Saves world, stats, highest world and music setting through the file record store in a fresh
 * temporary home, resets them, starts again and expects the saved values back.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class SavedProgressTest extends Harness
{
	@Test
	public void worldStatsHighestWorldAndSoundComeBackAfterARestart() throws Exception
	{
		System.setProperty( "user.home", Files.createTempDirectory( "phone" ).toString() );
		start( "--rms", "file" );
		Rocky.worldIndex = 5; Rocky.speed = 7; Rocky.stamina = 8; Rocky.power = 9; Rocky.worldReached = 6; Rocky.musicOn = false;
		Rocky.saveGame();
		Rocky.saveProfile();

		// Reset to other values first, so the asserts below pass only if the second start brings
		// back the stored ones.
		Rocky.worldIndex = Rocky.speed = Rocky.stamina = Rocky.power = Rocky.worldReached = 0; Rocky.musicOn = true;
		Rocky.display = null; // -- a new start of the MIDlet
		start( "--rms", "file" );
		assertEquals( 5, Rocky.worldIndex );
		assertEquals( 7, Rocky.speed );
		assertEquals( 8, Rocky.stamina );
		assertEquals( 9, Rocky.power );
		assertEquals( 6, Rocky.worldReached );
		assertFalse( Rocky.musicOn );
	}
}
