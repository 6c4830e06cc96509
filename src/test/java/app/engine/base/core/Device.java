package app.engine.base.core;

import app.model.state.GameState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's default device, headless and in-process with a memory record
 * store, a MIDlet started on it as the host starts one, and the canvas's events handed in as the
 * device hands them.
 */
public final class Device
{
	/** The last address handed to platformRequest. */
	public static String requested;
	private static boolean ready;

	private static void setUp()
	{
		if ( ready )
			return;
		ready = true;
		EmulatorContext context = new EmulatorContext()
		{
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay( this );
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream( String name )
			{
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream( name );
			}
			public boolean platformRequest( String url )
			{
				requested = url;
				return false;
			}
		};
		List params = new ArrayList();
		params.add( "--rms" );
		params.add( "memory" );
		new Common( context ).initParams( params,
				new DeviceEntry( "Default device", null, "org/microemu/device/default/device.xml", true, false ),
				J2SEDevice.class );
	}

	/** Starts a new MIDletEntry as the host does; the ticker is stopped so that a test ticks. */
	public static BaseScreen start() throws Exception
	{
		setUp();
		MIDletBridge.setThreadMIDletContext( new MIDletContext() );
		BaseScreen midlet = (BaseScreen) Class.forName( "MIDletEntry" ).newInstance();
		MIDletBridge.setCurrentMIDlet( midlet );
		MIDletBridge.getMIDletAccess( midlet ).startApp();
		return midlet;
	}

	/** The ticker's delay while it runs, else 0; then it is stopped. */
	public static int stopTicker() throws InterruptedException
	{
		Thread running = BaseScreen.ticker;
		int delay = running != null && running.isAlive() ? BaseScreen.delay : 0;
		BaseScreen.ticker = null;
		if ( running != null )
			running.join();
		return delay;
	}

	public static int delay()
	{
		return BaseScreen.delay;
	}

	public static void tick()
	{
		BaseScreen.tickView();
	}

	public static int view()
	{
		return BaseScreen.currentView;
	}

	public static GameScreen[] components()
	{
		return BaseScreen.components;
	}

	/** The captions of the current view's list entries. */
	public static List entries()
	{
		List captions = new ArrayList();
		for ( int i = 0; i < BaseScreen.entries.size(); i++ )
			captions.add( ( (GameState) BaseScreen.entries.elementAt( i ) ).get( "entry" ) );
		return captions;
	}

	/** Presses and releases the key of a game action. */
	public static void press( int gameAction )
	{
		key( BaseScreen.canvas.getKeyCode( gameAction ) );
	}

	public static void key( int keyCode )
	{
		BaseScreen.canvas.keyPressed( keyCode );
		BaseScreen.canvas.keyReleased( keyCode );
	}

	public static void tap( int x, int y )
	{
		BaseScreen.canvas.pointerPressed( x, y );
		BaseScreen.canvas.pointerReleased( x, y );
	}

	/** A press at x, y, a drag by dy, and the release there. */
	public static void drag( int x, int y, int dy )
	{
		BaseScreen.canvas.pointerPressed( x, y );
		BaseScreen.canvas.pointerDragged( x, y + dy );
		BaseScreen.canvas.pointerReleased( x, y + dy );
	}

	/** The back soft key. */
	public static void back()
	{
		BaseScreen.canvas.commandAction( null, BaseScreen.canvas );
	}

	/** Paints the current view into an image of the canvas's size. */
	public static Image paint()
	{
		Image image = Image.createImage( BaseScreen.screenWidth, BaseScreen.screenHeight );
		BaseScreen.canvas.paint( image.getGraphics() );
		return image;
	}

	/** The bounds of the list entry with this caption, as x, y, width, height. */
	public static int[] entry( String caption )
	{
		for ( int i = 0; i < BaseScreen.entries.size(); i++ )
		{
			GameState e = (GameState) BaseScreen.entries.elementAt( i );
			if ( caption.equals( e.get( "entry" ) ) )
				return new int[] { e.x, e.y, e.width, e.height };
		}
		return null;
	}
}
