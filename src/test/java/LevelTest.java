/*
 * Plays levels by moving the game clock on rather than waiting. One test checks that 40 seconds
 * end a level and that continuing starts a faster one. The other plays through all five levels to
 * the win.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import game.Clock;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.*;

import org.junit.Test;

/** Levels. */
public class LevelTest
{
	@Test
	public void fortySecondsEndTheLevelAndContinueStartsTheNextFasterOne() throws Exception
	{
		PlayTest.newGame();
		Clock.target();
		// Captures the first frame delay of "cb.0" so it can be compared with level 2's delay.
		int delay = Clock.sprite( "cb.0" ).frameDelays[0];
		// 39 s is still inside the level, and the extra 1000 ms reaches the 40 s end.
		Clock.advance( 39000 );
		assertEquals( BaseScreen.getViewId( "view.game" ), Device.view() );
		Clock.advance( 1000 );
		assertEquals( BaseScreen.getViewId( "view.level" ), Device.view() );
		// The level view ticks every 500 ms, against 100 ms in play.
		assertEquals( 500, Device.delay() );
		assertFalse( BaseScreen.isWon() );

		Device.press( Canvas.FIRE );
		assertEquals( BaseScreen.getViewId( "view.game" ), Device.view() );
		assertEquals( 100, Device.delay() );
		assertEquals( 2, Clock.level() );
		assertTrue( Clock.sprite( "cb.0" ).frameDelays[0] < delay );
	}

	@Test
	public void afterLevelFiveComeTheBonusAndTheWin() throws Exception
	{
		PlayTest.newGame();
		// Runs four times, ending levels 1 to 4 and continuing each one with FIRE, so level 5 is
		// the one in play after the loop.
		for ( int level = 1; level < 5; level++ )
		{
			Clock.target();
			Clock.advance( 40000 );
			Device.press( Canvas.FIRE );
		}
		assertEquals( 5, Clock.level() );
		Clock.target();
		int score = Clock.scene().getScore();
		Clock.advance( 40000 );
		assertEquals( BaseScreen.getViewId( "view.gamecomplete" ), Device.view() );
		assertTrue( BaseScreen.isWon() );
		// The win adds a bonus of 100000 to the score held at level 5's last target.
		assertEquals( score + 100000, BaseScreen.getInt( "hs.score", 0 ) );
	}
}
