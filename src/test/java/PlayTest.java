/*
 * Checks scoring and lives during play. Keys and taps hit or miss the current target, and the
 * clock is moved on until a cow fires. newGame is shared with the other test classes.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import game.Action;
import game.Clock;
import game.Shot;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.*;

import org.junit.Test;

/** Play. */
public class PlayTest
{
	/**
	 * Starts on an empty store: the first FIRE passes the ad view, and the second opens "New
	 * game", the entry hovered first.
	 */
	static void newGame() throws Exception
	{
		Device.start();
		Device.press( Canvas.FIRE );
		Device.press( Canvas.FIRE );
	}

	@Test
	public void onlyTheKeyInTheAimBoxScores2000LessTheTimeTaken() throws Exception
	{
		newGame();
		assertEquals( BaseScreen.getViewId( "view.game" ), Device.view() );
		// Slot 100 is the opening action, which Clock.target skips along with slots of 0 or less.
		assertEquals( 100, Clock.action().slot );
		Action target = Clock.target();
		assertTrue( target.key >= 1 && target.key <= 9 );
		Clock.advance( 300 );
		Shot cow = Clock.sprite( target.shotName );
		// Time the cow has been up, as its elapsed frames times the frame delay plus the time into
		// the current frame. With frameIndex 2, a delay of 100 and frameTime 50 it is 250, giving
		// a score of 1750.
		int taken = cow.frameTime + cow.frameIndex * cow.frameDelays[0];

		// key%9+1 maps 1–8 to 2–9 and 9 to 1, so this is always a digit other than the target's.
		Device.key( Canvas.KEY_NUM0 + target.key % 9 + 1 );
		assertEquals( 0, Clock.scene().getScore() );
		assertSame( target, Clock.action() );
		Device.key( Canvas.KEY_NUM0 + target.key );
		assertEquals( 2000 - taken, Clock.scene().getScore() );
		// A hit moves on to that target's shot action.
		assertEquals( "cb-shot." + target.count, Clock.action().shotName );
	}

	@Test
	public void aTapOnTheTargetScoresAndOneBesideItDoesNot() throws Exception
	{
		newGame();
		Action target = Clock.target();
		Device.tap( 1, 1 );
		assertEquals( 0, Clock.scene().getScore() );
		// Aims at the centre of the target's hit box, turning scene units into screen pixels.
		int[] middle = Clock.screen( target.hitX + target.hitWidth / 2, target.hitY + target.hitHeight / 2 );
		Device.tap( middle[0], middle[1] );
		assertTrue( Clock.scene().getScore() > 0 );
		assertEquals( "cb-shot." + target.count, Clock.action().shotName );
	}

	@Test
	public void aCowThatFiresFirstCostsALifeAndTheLastLifeEndsTheGame() throws Exception
	{
		newGame();
		Action target = Clock.target();
		// Steps 700 ms at a time until the target fires and a life is lost.
		while ( Clock.lives() == 3 )
			Clock.advance( 700 );
		assertEquals( "d", target.label );
		assertEquals( 0, Clock.scene().getScore() );
		while ( Device.view() == BaseScreen.getViewId( "view.game" ) )
			Clock.advance( 700 );
		assertEquals( BaseScreen.getViewId( "view.gameover" ), Device.view() );
		// Game over leaves the score of 0 as the string "0".
		assertEquals( "0", BaseScreen.getString( "hs.score", "" ) );
	}
}
