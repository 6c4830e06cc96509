/*
 * Changes the settings through the settings view and checks them before and after a restart. Sound
 * and vibration are stored as "on"/"off" together with the choice's index. The nickname is set
 * through a TextBox answered with OK or Cancel. Its value is written to the "cowboy_sett" record,
 * which is what survives the restart.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import static org.junit.Assert.*;

import org.junit.Test;

/** Sound, vibration and nickname, kept across a restart. */
public class SettingsTest
{
	@Test
	public void soundVibrationAndNicknameAreKeptAcrossARestart() throws Exception
	{
		ChoiceMenuItemTest.openSettings();

		// As the test drives the view, this DOWN and FIRE turns sound off, and its choice index
		// reads "2".
		Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
		assertEquals( "off", BaseScreen.getString( "sys.sound", "" ) );
		assertEquals( "2", BaseScreen.getString( "sound.item-select", "" ) );
		Device.press( Canvas.DOWN );
		Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
		assertEquals( "off", BaseScreen.getString( "sys.vibration", "" ) );
		assertEquals( "2", BaseScreen.getString( "vibration.item-select", "" ) );

		Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
		assertTrue( Device.shown() instanceof TextBox );
		// OK stores the text and closes the TextBox.
		Device.answer( "Ann Lee", true );
		assertEquals( "Ann Lee", BaseScreen.getString( "hs.nickname", "" ) );
		assertFalse( Device.shown() instanceof TextBox );
		Device.press( Canvas.FIRE );
		// Cancel discards "Bob" and keeps the earlier nickname.
		Device.answer( "Bob", false );
		assertEquals( "Ann Lee", BaseScreen.getString( "hs.nickname", "" ) );
		// The record's first UTF string is the nickname.
		assertEquals( "Ann Lee", new DataInputStream( new ByteArrayInputStream( BaseScreen.readRecord( "cowboy_sett" ) ) ).readUTF() );

		// The values must come back from the stored record, not from the previous MIDlet's memory.
		Device.restart( null );
		assertEquals( "off", BaseScreen.getString( "sys.sound", "" ) );
		assertEquals( "off", BaseScreen.getString( "sys.vibration", "" ) );
		assertEquals( "Ann Lee", BaseScreen.getString( "hs.nickname", "" ) );
	}

	@Test
	public void switchingOnAgainIsKeptAndAnEmptyNicknameStaysEmpty() throws Exception
	{
		ChoiceMenuItemTest.openSettings();
		Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
		// UP and FIRE switch sound back on, which is choice "1".
		Device.press( Canvas.UP );
		Device.press( Canvas.FIRE );
		assertEquals( "1", BaseScreen.getString( "sound.item-select", "" ) );
		// Four DOWNs move from the sound entry to the nickname entry.
		for ( int i = 0; i < 4; i++ )
			Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
		Device.answer( "", true );

		Device.restart( null );
		assertEquals( "on", BaseScreen.getString( "sys.sound", "" ) );
		// An empty nickname is stored as "", not dropped: even the null default reads "".
		assertEquals( "", BaseScreen.getString( "hs.nickname", null ) );
	}
}
