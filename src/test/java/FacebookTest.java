/*
 * Checks that the Facebook entry draws its icon, and that FIRE on the hovered entry or a tap on it
 * requests the configured URL. Without the icon, neither the entry nor the URL setting is present.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.*;

import org.junit.Test;

/** The Facebook entry. */
public class FacebookTest
{
	@Test
	public void theEntryShowsTheIconAndFireOrATapOpensTheUrl() throws Exception
	{
		Device.start();
		Device.press( Canvas.FIRE );
		int pos = Device.entries().indexOf( "Facebook" );
		int[] entry = Device.entry( pos );
		// This pixel lies 8 pixels into the entry, 4 past the icon's left edge, at its vertical
		// centre.
		assertEquals( 0x3B5998, Device.pixel( entry[0] + 8, entry[1] + entry[3] / 2 ) );

		// requested is cleared before each path, so each assertion sees only that path's request.
		Device.requested = null;
		for ( int i = 0; i < pos; i++ )
			Device.press( Canvas.DOWN );
		Device.press( Canvas.FIRE );
		assertEquals( "https://www.facebook.com/", Device.requested );
		Device.requested = null;
		Device.tap( entry[0] + 8, entry[1] + entry[3] / 2 );
		assertEquals( "https://www.facebook.com/", Device.requested );
	}

	@Test
	public void withoutTheIconTheEntryIsNotShown() throws Exception
	{
		Device.start();
		Device.restart( "/facebook.png" );
		Device.press( Canvas.FIRE );
		assertEquals( BaseScreen.getViewId( "view.main" ), Device.view() );
		assertFalse( Device.entries().contains( "Facebook" ) );
		// The null default tells a missing setting apart from one that holds an empty string.
		assertEquals( "", BaseScreen.getString( "bravo.facebook.url", null ) );
	}
}
