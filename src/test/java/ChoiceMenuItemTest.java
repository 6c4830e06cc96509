/*
 * Walks into the settings view and checks that input.avatar steps through 1 to 4 and wraps both
 * ways. Keys only act while its entry is hovered, and a tap on its right or left half steps it,
 * but a drag does not.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.*;

import org.junit.Test;

/** The choice item of the settings view. */
public class ChoiceMenuItemTest
{
	static void openSettings() throws Exception
	{
		Device.start();
		Device.press( Canvas.FIRE );
		Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
	}

	@Test
	public void keysCycleTheFourChoicesWhileItIsHovered() throws Exception
	{
		openSettings();
		// The hover sits on entry 0 here, so RIGHT must leave the value at 1.
		assertEquals( "1", BaseScreen.getString( "input.avatar", "" ) );
		Device.press( Canvas.RIGHT );
		assertEquals( "1", BaseScreen.getString( "input.avatar", "" ) );

		// Five DOWNs move the hover to entry 5, the item the tap test reads.
		for ( int i = 0; i < 5; i++ )
			Device.press( Canvas.DOWN );
		Device.press( Canvas.RIGHT );
		assertEquals( "2", BaseScreen.getString( "input.avatar", "" ) );
		Device.press( Canvas.LEFT );
		Device.press( Canvas.LEFT );
		// Two LEFTs from 2 go to 1 and then wrap to 4.
		assertEquals( "4", BaseScreen.getString( "input.avatar", "" ) );
		Device.press( Canvas.FIRE );
		// FIRE steps forward from 4 and wraps to 1.
		assertEquals( "1", BaseScreen.getString( "input.avatar", "" ) );
	}

	@Test
	public void tapsOnEitherHalfStepAndADragDoesNot() throws Exception
	{
		openSettings();
		int[] item = Device.entry( 5 );
		// Three quarters of the width falls in the right half, and one quarter in the left.
		int right = item[0] + item[2] * 3 / 4;
		int left = item[0] + item[2] / 4;
		Device.tap( right, item[1] + 2 );
		assertEquals( "2", BaseScreen.getString( "input.avatar", "" ) );
		Device.tap( left, item[1] + 2 );
		Device.tap( left, item[1] + 2 );
		assertEquals( "4", BaseScreen.getString( "input.avatar", "" ) );

		// A 30-pixel move passes the canvas's 10-pixel drag threshold, so the value has to stay 4.
		Device.drag( right, item[1] + 2, 30 );
		assertEquals( "4", BaseScreen.getString( "input.avatar", "" ) );
	}
}
