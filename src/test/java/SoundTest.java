import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import game.Action;
import game.Clock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import app.sound.SilentMixer;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Sound: the shot's .wav through the Clips of the test's SilentMixer, the hit and the
 * click through SoundManager, which says what it plays.
 */
public class SoundTest
{
	/**
	 * Plays a game up to the first target shot and the first hit taken, then leaves it; what
	 * SoundManager said.
	 */
	private static String playWithSound( String sound ) throws Exception
	{
		Device.start();
		// Flushed to the record, so the restarted MIDlet reads the setting at its start.
		BaseScreen.setString( "sys.sound", sound, false );
		BaseScreen.flushSettings();
		Device.restart( null );
		PrintStream out = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		// SoundManager's lines go to System.out; the finally block puts it back even when an
		// assert fails.
		System.setOut( new PrintStream( said, true ) );
		try
		{
			Device.press( Canvas.FIRE );
			Device.press( Canvas.FIRE );
			Action target = Clock.target();
			// Cleared so that only the Clip calls made from the shot on are counted.
			SilentMixer.calls.removeAllElements();
			Device.key( Canvas.KEY_NUM0 + target.key );
			// The shot's .wav starts a Clip only while sound is on.
			assertEquals( sound.equals( "on" ), SilentMixer.calls.contains( "start" ) );
			while ( Clock.lives() == 3 )
				Clock.advance( 700 );
			Device.back();
		}
		finally
		{
			System.setOut( out );
		}
		return said.toString();
	}

	@Test
	public void shotHitAndClickPlayWhileSoundIsOn() throws Exception
	{
		String said = playWithSound( "on" );
		assertTrue( said.indexOf( "PLAYING SOUND" ) >= 0 );
		assertTrue( SilentMixer.calls.indexOf( "stop" ) > SilentMixer.calls.indexOf( "start" ) );
	}

	/** The hit mapped to a .wav too: the shot's Player is stopped before the hit's starts. */
	@Test
	public void aWavSoundStopsTheOneBeforeIt() throws Exception
	{
		PlayTest.newGame();
		// Mapping the hit to the same .wav sends it through a Clip too.
		BaseScreen.setString( "snd.hit", "/shot.wav", false );
		SilentMixer.calls.removeAllElements();
		Device.key( Canvas.KEY_NUM0 + Clock.target().key );
		while ( Clock.lives() == 3 )
			Clock.advance( 700 );
		int last = SilentMixer.calls.lastIndexOf( "start" );
		// The last stop before the hit's start must come after the shot's start.
		assertTrue( SilentMixer.calls.lastIndexOf( "stop", last ) > SilentMixer.calls.indexOf( "start" ) );
	}

	@Test
	public void noSoundPlaysWhenItIsOff() throws Exception
	{
		// With sound off, SoundManager prints nothing at all.
		assertEquals( "", playWithSound( "off" ) );
	}
}
