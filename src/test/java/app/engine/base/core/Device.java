package app.engine.base.core;

import app.model.state.GameState;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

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
	/** The ticker's delay when the MIDlet had started, or 0 when no ticker ran. */
	public static int tickerDelay;
	/**
	 * MicroEmulator is set up once per JVM, and all tests share it.
	 */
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
				// Resources come through the current MIDlet's class, so a resource that restart's
				// loader hides is missing here too.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream( name );
			}
			public boolean platformRequest( String url )
			{
				// Records the address and opens nothing.
				requested = url;
				return false;
			}
		};
		List params = new ArrayList();
		// Records stay in memory, so they survive a restart within the JVM but are gone for the
		// next test run.
		params.add( "--rms" );
		params.add( "memory" );
		new Common( context ).initParams( params,
				new DeviceEntry( "Default device", null, "org/microemu/device/default/device.xml", true, false ),
				J2SEDevice.class );
	}

	/** Starts MIDletEntry on an empty record store. */
	public static BaseScreen start() throws Exception
	{
		setUp();
		// MIDP gives null when there are no stores, hence the null check.
		String[] stores = RecordStore.listRecordStores();
		for ( int i = 0; stores != null && i < stores.length; i++ )
			RecordStore.deleteRecordStore( stores[i] );
		return restart( null );
	}

	/**
	 * Starts a new MIDletEntry as the host does, on the record store as it is. Where hidden names
	 * a resource, the MIDlet's jar lacks it. The ticker's delay is kept in tickerDelay and the
	 * ticker stopped, so that a test ticks.
	 */
	public static BaseScreen restart( final String hidden ) throws Exception
	{
		setUp();
		// Each restart gets a MIDletContext of its own.
		MIDletBridge.setThreadMIDletContext( new MIDletContext() );
		final ClassLoader parent = Device.class.getClassLoader();
		ClassLoader loader = new ClassLoader( parent )
		{
			public URL getResource( String name )
			{
				return ( "/" + name ).equals( hidden ) ? null : parent.getResource( name );
			}

			protected Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
			{
				// MIDletEntry comes from the parent, so only Iconless, defined here, sees the
				// hidden resource missing.
				if ( !name.equals( "Iconless" ) )
					return super.loadClass( name, resolve );
				try
				{
					InputStream in = parent.getResourceAsStream( "Iconless.class" );
					byte[] code = new byte[4096];
					int n = in.read( code );
					return defineClass( name, code, 0, n );
				}
				catch ( IOException e )
				{
					throw new ClassNotFoundException( name, e );
				}
			}
		};
		// Any hidden name starts Iconless instead of MIDletEntry.
		BaseScreen midlet = (BaseScreen) Class.forName( hidden == null ? "MIDletEntry" : "Iconless", true, loader )
				.newInstance();
		MIDletBridge.setCurrentMIDlet( midlet );
		MIDletBridge.getMIDletAccess( midlet ).startApp();
		Thread running = BaseScreen.ticker;
		// The delay is read before the stop; a ticker that has already ended counts as none and
		// gives 0.
		tickerDelay = running != null && running.isAlive() ? BaseScreen.delay : 0;
		BaseScreen.ticker = null;
		// join waits for the ticker thread to end, so none of its ticks runs alongside the test's.
		if ( running != null )
			running.join();
		return midlet;
	}

	/** Answers the TextBox that shows: its text, then OK or Cancel. */
	public static void answer( String text, boolean ok ) throws InterruptedException
	{
		TextBox box = (TextBox) shown();
		box.setString( text );
		// Every TextInput component gets the command.
		for ( int i = 0; i < BaseScreen.components.length; i++ )
			if ( BaseScreen.components[i] instanceof TextInput )
				( (TextInput) BaseScreen.components[i] ).commandAction( ok ? TextInput.okCommand : TextInput.cancelCommand, box );
	}

	/** What the display shows once the events queued so far have run. */
	public static Displayable shown() throws InterruptedException
	{
		final Display display = Display.getDisplay( BaseScreen.midlet );
		final Object settled = new Object();
		// The lock is held before callSerially, so the notify cannot come before the wait; the 5 s
		// limit keeps a stuck queue from hanging the test.
		synchronized ( settled )
		{
			display.callSerially( new Runnable()
			{
				public void run()
				{
					synchronized ( settled )
					{
						settled.notify();
					}
				}
			} );
			settled.wait( 5000 );
		}
		return display.getCurrent();
	}

	/** The colour at x, y of the current view, painted. */
	public static int pixel( int x, int y )
	{
		int[] rgb = new int[1];
		paint().getRGB( rgb, 0, 1, x, y, 1, 1 );
		// Alpha is dropped, so the result compares with 0xRRGGBB constants.
		return rgb[0] & 0xFFFFFF;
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
		// Maps the game action to the device's key code, as a real key press would give.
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

	/** The bounds of list entry pos of the current view, as x, y, width, height. */
	public static int[] entry( int pos )
	{
		GameState e = (GameState) BaseScreen.entries.elementAt( pos );
		return new int[] { e.x, e.y, e.width, e.height };
	}
}
