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
		Rocky.worldIndex = 5; Rocky.lives = 7; Rocky.keys = 8; Rocky.coins = 9; Rocky.stepCount = 6; Rocky.musicOn = false;
		Rocky.saveGame();
		Rocky.saveProfile();

		Rocky.worldIndex = Rocky.lives = Rocky.keys = Rocky.coins = Rocky.stepCount = 0; Rocky.musicOn = true;
		Rocky.display = null; // -- a new start of the MIDlet
		start( "--rms", "file" );
		assertEquals( 5, Rocky.worldIndex );
		assertEquals( 7, Rocky.lives );
		assertEquals( 8, Rocky.keys );
		assertEquals( 9, Rocky.coins );
		assertEquals( 6, Rocky.stepCount );
		assertFalse( Rocky.musicOn );
	}
}
