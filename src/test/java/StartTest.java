/*
 * Checks what a fresh start sets up before any input. That covers the ticker delay, the published
 * sizes, the ad flag, the settings record and the resume flag. It also checks that the ad view
 * always leads to the main menu, both at start and on returning from a submenu.
 */
import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.*;

import org.junit.Test;

/** The start, and the ad view before the main menu. */
public class StartTest
{
	@Test
	public void startPublishesSizesCreatesTheSettingsRecordAndShowsTheMainMenuThroughTheAdView() throws Exception
	{
		Device.start();
		// Device.restart records the ticker's delay before stopping it.
		assertEquals( 100, Device.tickerDelay );
		// "szw-50" is half the screen width, for example 120 on a 240-pixel screen.
		assertEquals( BaseScreen.screenWidth / 2, BaseScreen.getInt( "szw-50", 0 ) );
		assertEquals( "true", BaseScreen.getString( "adson", "" ) );
		// A fresh store gets a settings record whose nickname is empty.
		assertEquals( "", new DataInputStream( new ByteArrayInputStream( BaseScreen.readRecord( "cowboy_sett" ) ) ).readUTF() );
		// With no "cowboy_cache" record there is nothing to resume.
		assertEquals( "", BaseScreen.getString( "game.resume", "" ) );
		assertEquals( BaseScreen.getViewId( "view.ad" ), Device.view() );
		// The ad view is told which view to go on to.
		assertEquals( "1", BaseScreen.getString( "dyn.view-after-ad", "" ) );

		Device.press( Canvas.FIRE );
		assertEquals( BaseScreen.getViewId( "view.main" ), Device.view() );
		assertEquals( Arrays.asList( new String[] { "New game", "Settings", "High score", "Facebook" } ), Device.entries() );
	}

	@Test
	public void aSavedGameShowsResume() throws Exception
	{
		Device.start();
		// Any record in the cache, even a single byte, sets the resume flag at start; its contents
		// are not checked here.
		BaseScreen.saveBytes( "cowboy_cache", new byte[] { 1 } );
		Device.restart( null );
		assertEquals( "true", BaseScreen.getString( "game.resume", "" ) );
		Device.press( Canvas.FIRE );
		// The second entry becomes "Resume".
		assertEquals( "Resume", Device.entries().get( 1 ) );
	}

	@Test
	public void theMainMenuIsAlwaysPrecededByTheAdViewThatGoesOnToIt() throws Exception
	{
		ChoiceMenuItemTest.openSettings();
		assertEquals( BaseScreen.getViewId( "view.settings" ), Device.view() );

		// Back from settings returns to the main menu through the ad view again.
		Device.back();
		assertEquals( BaseScreen.getViewId( "view.ad" ), Device.view() );
		Device.press( Canvas.FIRE );
		assertEquals( BaseScreen.getViewId( "view.main" ), Device.view() );
	}
}
