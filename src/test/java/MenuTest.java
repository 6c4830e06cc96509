/*
 * Checks the main menu's hover and selection by pressing keys and tapping on the emulated canvas.
 * Hover is read from "sys.menu.hover" and from the painted background colour of the entries.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu. */
public class MenuTest
{
	/**
	 * Painted background of an entry that is not hovered.
	 */
	private static final int MENU_BG = 0x28286E;
	/**
	 * Painted background of the hovered entry.
	 */
	private static final int MENU_BG_ON = 0xC87814;

	@Test
	public void upAndDownMoveTheHoverOverlayAndFireOpensTheHoveredEntry() throws Exception
	{
		Device.start();
		// FIRE passes the ad view that always comes before the main menu.
		Device.press( Canvas.FIRE );
		int[] first = Device.entry( 0 );
		int[] second = Device.entry( 1 );
		// Samples 1 pixel inside each entry's top-left corner, where its background is painted.
		assertEquals( MENU_BG_ON, Device.pixel( first[0] + 1, first[1] + 1 ) );
		assertEquals( MENU_BG, Device.pixel( second[0] + 1, second[1] + 1 ) );

		Device.press( Canvas.DOWN );
		assertEquals( 1, BaseScreen.lookupInt( "sys.menu.hover" ) );
		assertEquals( MENU_BG, Device.pixel( first[0] + 1, first[1] + 1 ) );
		assertEquals( MENU_BG_ON, Device.pixel( second[0] + 1, second[1] + 1 ) );

		// From hover 1, two UPs end at 0, so UP at the first entry stays there instead of
		// wrapping.
		Device.press( Canvas.UP );
		Device.press( Canvas.UP );
		assertEquals( 0, BaseScreen.lookupInt( "sys.menu.hover" ) );
		// Six DOWNs from 0 stop at 3, the last of the four entries, so DOWN does not wrap either.
		for ( int i = 0; i < 6; i++ )
			Device.press( Canvas.DOWN );
		assertEquals( 3, BaseScreen.lookupInt( "sys.menu.hover" ) );

		// UP from 3 gives 2, which is "High score", so FIRE opens the submit view.
		Device.press( Canvas.UP );
		Device.press( Canvas.FIRE );
		assertEquals( BaseScreen.getViewId( "view.submit-highscore" ), Device.view() );
	}

	@Test
	public void aTapOpensTheEntryUnderIt() throws Exception
	{
		Device.start();
		Device.press( Canvas.FIRE );
		// Looks the entry up by caption so the test does not depend on its position.
		int[] settings = Device.entry( Device.entries().indexOf( "Settings" ) );
		Device.tap( settings[0] + 2, settings[1] + 2 );
		assertEquals( BaseScreen.getViewId( "view.settings" ), Device.view() );
	}
}
