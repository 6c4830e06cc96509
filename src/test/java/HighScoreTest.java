/*
 * Drives a game through the emulated device to check what the high-score views store. Each test
 * scores one target, leaves the game and opens "High score" from the main menu. It then checks the
 * "hs.*" strings that BaseScreen keeps. The first test works out the expected hash itself. The
 * second restarts the MIDlet on the same record store to check that the score survives and that a
 * cleared score stays cleared.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import game.Action;
import game.Clock;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.*;

import org.junit.Test;

/** The high score. */
public class HighScoreTest
{
	@Test
	public void submitStoresTheHashOfSaltScoreAndNicknameAndUpdateClearsBoth() throws Exception
	{
		PlayTest.newGame();
		Action target = Clock.target();
		// KEY_NUM0 plus the target's digit is the keypad key that hits it.
		Device.key( Canvas.KEY_NUM0 + target.key );
		int score = Clock.scene().getScore();
		BaseScreen.setString( "hs.nickname", "Ann Lee!", false );
		// Leaving the game stores the score in "hs.score"; SaveTest checks the same thing.
		Device.back();
		// The menu is always reached through the ad view, and FIRE moves on from it.
		Device.press( Canvas.FIRE );
		int pos = Device.entries().indexOf( "High score" );
		// Taps 2 pixels inside the entry's top-left corner, so the tap falls inside its bounds.
		Device.tap( Device.entry( pos )[0] + 2, Device.entry( pos )[1] + 2 );
		assertEquals( BaseScreen.getViewId( "view.submit-highscore" ), Device.view() );

		// The expected hash adds each char to hash*65599, the sum of hash<<6 and hash<<16 less
		// hash. For example, "AB" gives 65, then 65*65599+66 = 4264001. The nickname is used as
		// "AnnLee", so the space and "!" are expected to be dropped.
		int hash = 0;
		String value = "CHANGE_ME_SALT" + score + "AnnLee";
		for ( int i = 0; i < value.length(); i++ )
			hash = value.charAt( i ) + ( hash << 6 ) + ( hash << 16 ) - hash;
		// Masking with Integer.MAX_VALUE clears the sign bit, so the stored decimal is never
		// negative.
		assertEquals( "" + ( hash & Integer.MAX_VALUE ), BaseScreen.getString( "hs.hash", "" ) );

		Device.press( Canvas.FIRE );
		assertEquals( BaseScreen.getViewId( "view.update-highscore" ), Device.view() );
		// The default is null but "" is expected, so the key must be set to empty rather than
		// removed.
		assertEquals( "", BaseScreen.getString( "hs.score", null ) );
		assertEquals( "", BaseScreen.getString( "hs.hash", null ) );
	}

	@Test
	public void aLeftScoreIsShownAfterARestartAndAClearedOneStaysCleared() throws Exception
	{
		PlayTest.newGame();
		Device.key( Canvas.KEY_NUM0 + Clock.target().key );
		int score = Clock.scene().getScore();
		Device.back();
		// Restart with null hides no resource and keeps the record store, so the left score must
		// survive it.
		Device.restart( null );
		Device.press( Canvas.FIRE );
		int pos = Device.entries().indexOf( "High score" );
		Device.tap( Device.entry( pos )[0] + 2, Device.entry( pos )[1] + 2 );
		assertEquals( BaseScreen.getViewId( "view.submit-highscore" ), Device.view() );
		assertEquals( "" + score, BaseScreen.getString( "hs.score", "" ) );

		Device.press( Canvas.FIRE );
		// FIRE on the submit view cleared the values, and after this restart they must still read
		// as empty.
		Device.restart( null );
		assertEquals( "", BaseScreen.getString( "hs.score", null ) );
		assertEquals( "", BaseScreen.getString( "hs.hash", null ) );
	}
}
