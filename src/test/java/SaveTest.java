/*
 * Checks the saved game kept in the "cowboy_cache" record together with the "game.resume" flag.
 * The tests cover saving on leaving and at a level end, restoring after a restart, deleting on
 * game over and on a win, and falling back to a new game when the record cannot be read. "Resume"
 * is reached with FIRE past the ad view, then DOWN to the second entry.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import game.Action;
import game.Clock;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.*;

import org.junit.Test;

/** Save and resume. */
public class SaveTest
{
	@Test
	public void leavingSavesTheGameAndResumeRestoresItAfterARestart() throws Exception
	{
		PlayTest.newGame();
		Action target = Clock.target();
		Device.key( Canvas.KEY_NUM0 + target.key );
		int score = Clock.scene().getScore();
		// The target after the hit is the action the resumed game must continue with.
		String next = Clock.target().shotName;
		int lives = Clock.lives();
		Device.back();
		assertEquals( "true", BaseScreen.getString( "game.resume", "" ) );
		assertEquals( "" + score, BaseScreen.getString( "hs.score", "" ) );

		// A restart reads the save back from the record store left by the first run.
		Device.restart( null );
		Device.press( Canvas.FIRE );
		Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
		assertEquals( BaseScreen.getViewId( "view.game" ), Device.view() );
		assertEquals( score, Clock.scene().getScore() );
		assertEquals( lives, Clock.lives() );
		// Only level 1 was played, so the restored level is 1.
		assertEquals( 1, Clock.level() );
		assertEquals( next, Clock.action().shotName );
	}

	@Test
	public void newGameStartsAfreshAndGameOverDeletesTheSave() throws Exception
	{
		PlayTest.newGame();
		Action target = Clock.target();
		Device.key( Canvas.KEY_NUM0 + target.key );
		Device.back();
		// FIRE passes the ad view, and FIRE on the first entry starts a new game although a save
		// exists.
		Device.press( Canvas.FIRE );
		Device.press( Canvas.FIRE );
		assertEquals( 0, Clock.scene().getScore() );
		// Slot 100 shows the game started over at its opening action instead of resuming.
		assertEquals( 100, Clock.action().slot );

		while ( Device.view() == BaseScreen.getViewId( "view.game" ) )
			Clock.advance( 700 );
		assertNull( BaseScreen.readRecord( "cowboy_cache" ) );
		assertEquals( "", BaseScreen.getString( "game.resume", "" ) );
	}

	@Test
	public void aLevelEndSavesTheGameAndAWinDeletesIt() throws Exception
	{
		PlayTest.newGame();
		Clock.target();
		Clock.advance( 40000 );
		// The end of level 1 has already written the save.
		assertNotNull( BaseScreen.readRecord( "cowboy_cache" ) );
		assertEquals( "true", BaseScreen.getString( "game.resume", "" ) );
		// Continues and ends levels 2 to 5, and the end of level 5 is the win.
		for ( int level = 1; level < 5; level++ )
		{
			Device.press( Canvas.FIRE );
			Clock.target();
			Clock.advance( 40000 );
		}
		assertNull( BaseScreen.readRecord( "cowboy_cache" ) );
		assertEquals( "", BaseScreen.getString( "game.resume", "" ) );
	}

	@Test
	public void aCorruptSaveStartsANewGame() throws Exception
	{
		Device.start();
		// Three bytes that are not a valid save, written before the restart reads them.
		BaseScreen.saveBytes( "cowboy_cache", new byte[] { 0, 1, 2 } );
		Device.restart( null );
		Device.press( Canvas.FIRE );
		Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
		assertEquals( 0, Clock.scene().getScore() );
		assertEquals( 1, Clock.level() );
		assertEquals( 3, Clock.lives() );
		// The fresh game's lives, level, score and opening slot show the unreadable save was
		// dropped.
		assertEquals( 100, Clock.action().slot );
	}
}
