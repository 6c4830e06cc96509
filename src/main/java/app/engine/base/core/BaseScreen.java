package app.engine.base.core;

import app.model.state.GameState;
import app.sound.SoundManager;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet and its engine. One settings table holds the defaults from /settings.txt and the
 * user's values from the record store; /layout.txt describes the views, each a list of entries
 * (captions the engine draws, run by FIRE or a tap) and components made by createComponent. The
 * canvas draws the current view and passes keys, taps and ticks to its components.
 */
public abstract class BaseScreen extends MIDlet
{
	/** "No view": showing it goes back to the view before the current one. */
	public static final int NO_VIEW = -1;
	/** The ad view's id, read from view.ad at start. */
	public static int AD_VIEW_ID = NO_VIEW;
	/** The key the engine keeps for its own back; the game ignores it. */
	public static final int reservedKeyCode = -7;

	public static BaseScreen midlet;
	public static int screenWidth;
	public static int screenHeight;
	public static int fullHeight;
	/** Record-store prefix of the game's records. */
	public static String storeName = "";

	private static final Hashtable settings = new Hashtable();
	private static final Hashtable images = new Hashtable();
	private static final Random random = new Random();
	static final Object lock = new Object();
	private static final Command backCommand = new Command("Back", Command.BACK, 1);

	static Surface canvas;
	static Thread ticker;
	static int delay = 100;

	private static Vector layout = new Vector();
	static int currentView = NO_VIEW;
	private static int previousView = NO_VIEW;
	private static GameState viewHeader;
	static GameScreen[] components = new GameScreen[0];
	static Vector entries = new Vector();
	private static Vector labels = new Vector();
	private static boolean menuVisible = true;
	private static boolean muted;
	private static boolean dragged;
	private static int pressY;
	private static int lastY;
	private static int scrollY;

	protected void startApp()
	{
		// startApp runs again after a pause. Returning here keeps the settings, records and
		// current view from being read a second time.
		if ( midlet == this )
			return;
		midlet = this;
		settings.clear();
		images.clear();
		Vector defaults = readLayout( "/settings.txt" );
		// Every attribute of every line goes into one table. A key repeated on a later line
		// overwrites the earlier value.
		for ( int i = 0; i < defaults.size(); i++ )
		{
			GameState line = (GameState) defaults.elementAt( i );
			Enumeration keys = line.keys();
			while ( keys.hasMoreElements() )
			{
				String key = (String) keys.nextElement();
				settings.put( key, line.get( key ) );
			}
		}
		storeName = getString( "sys.store", "game" );
		// The user's values are read after the defaults, so they win. The record holds an int
		// count followed by that many key/value UTF pairs. If the record is truncated, the pairs
		// read before the failure are kept.
		byte[] data = readRecord( storeName + "_sys" );
		if ( data != null )
		{
			try
			{
				DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );
				for ( int n = in.readInt(); n > 0; n-- )
					settings.put( in.readUTF(), in.readUTF() );
			}
			catch ( Exception e )
			{
			}
		}
		// getViewId falls back to 0, not NO_VIEW, when view.ad is missing or not a number.
		AD_VIEW_ID = getViewId( "view.ad" );
		layout = readLayout( "/layout.txt" );
		currentView = NO_VIEW;
		previousView = NO_VIEW;
		components = new GameScreen[0];
		canvas = new Surface();
		// fullHeight is measured in full-screen mode. The working size is then taken in normal
		// mode, which leaves room for the back soft key.
		canvas.setFullScreenMode( true );
		fullHeight = canvas.getHeight();
		canvas.setFullScreenMode( false );
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		canvas.setCommandListener( canvas );
		Display.getDisplay( this ).setCurrent( canvas );
		initLayout();
		showView( getViewId( "view.main" ) );
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional )
	{
		ticker = null;
	}

	/** Called once at start, when the canvas size is known, before the first view. */
	public void initLayout()
	{
	}

	/** Makes the component for a layout class name; the engine itself has none. */
	public GameScreen createComponent( String className )
	{
		return null;
	}

	/** The user changed a setting in a view. */
	protected void onSettingChanged( String key, String value )
	{
		setString( key, value, true );
	}

	/** Every view change comes here; the engine switches to the view. */
	protected void showViewWithAd( int viewId, int fromViewId )
	{
		switchView( viewId );
	}

	public static void showView( int viewId )
	{
		midlet.showViewWithAd( viewId, currentView );
	}

	// ---------------------------------------------------------------
	// Settings
	// ---------------------------------------------------------------

	public static String getString( String key, String def )
	{
		String value = (String) settings.get( key );
		return value == null ? def : value;
	}

	public static String readStringOr( String key, String def )
	{
		return getString( key, def );
	}

	public static String getSetting( String key, String def )
	{
		return getString( key, def );
	}

	public static String lookup( String key )
	{
		return getString( key, null );
	}

	public static String lookupString( String key )
	{
		return getString( key, null );
	}

	public static int getInt( String key, int def )
	{
		try
		{
			// A missing key reaches parseInt as "" and returns def. Whitespace is trimmed, so " 12
			// " gives 12.
			return Integer.parseInt( getString( key, "" ).trim() );
		}
		catch ( NumberFormatException e )
		{
			return def;
		}
	}

	public static int readInt( String key )
	{
		return getInt( key, 0 );
	}

	public static int lookupInt( String key )
	{
		return getInt( key, 0 );
	}

	public static int getViewId( String key )
	{
		return getInt( key, 0 );
	}

	public static void setString( String key, String value, boolean refresh )
	{
		// A Hashtable cannot hold null values, so null is stored as "".
		settings.put( key, value == null ? "" : value );
		if ( refresh && canvas != null )
			canvas.repaint();
	}

	public static void setValue( String key, String value )
	{
		setString( key, value, true );
	}

	public static void saveValue( String key, String value )
	{
		setString( key, value, true );
		// Only sys.* and hs.* keys rewrite the record. Any other key lives only until the next
		// start.
		if ( isUserSetting( key ) )
			flushSettings();
	}

	public static void setSetting( String key, String value )
	{
		setString( key, value, true );
	}

	/** Writes the user's settings (sys.* and hs.*) to the record store; startApp reads them back. */
	public static void flushSettings()
	{
		Vector keys = new Vector();
		for ( Enumeration e = settings.keys(); e.hasMoreElements(); )
		{
			String key = (String) e.nextElement();
			if ( isUserSetting( key ) )
				keys.addElement( key );
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( bytes );
		// Every user setting is written each time, and the single record is replaced. A write
		// error is dropped and the earlier record stays.
		try
		{
			out.writeInt( keys.size() );
			for ( int i = 0; i < keys.size(); i++ )
			{
				out.writeUTF( (String) keys.elementAt( i ) );
				out.writeUTF( getString( (String) keys.elementAt( i ), "" ) );
			}
			saveBytes( storeName + "_sys", bytes.toByteArray() );
		}
		catch ( Exception e )
		{
		}
	}

	/** A user's value, kept in the record store: sys.* and hs.* */
	private static boolean isUserSetting( String key )
	{
		return key.startsWith( "sys." ) || key.startsWith( "hs." );
	}

	/** Attribute key of a component's layout line. */
	public static String getStateString( GameState gs, String key )
	{
		return (String) gs.get( key );
	}

	/** The nickname as it goes into the score hash: its letters and digits. */
	public static String sanitize( String s )
	{
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; s != null && i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if ( Character.isDigit( c ) || Character.isLowerCase( c ) || Character.isUpperCase( c ) )
				buffer.append( c );
		}
		return buffer.toString();
	}

	/** The parts of s between each c, or null for an empty s. */
	public static String[] split( String s, char c )
	{
		// Empty parts are kept: "a;;b" gives three parts and "a;" gives "a" and "". Only an empty
		// or null s gives null.
		if ( s == null || s.length() == 0 )
			return null;
		Vector parts = new Vector();
		int start = 0;
		for ( int i = s.indexOf( c ); i >= 0; i = s.indexOf( c, start ) )
		{
			parts.addElement( s.substring( start, i ) );
			start = i + 1;
		}
		parts.addElement( s.substring( start ) );
		String[] result = new String[parts.size()];
		parts.copyInto( result );
		return result;
	}

	// ---------------------------------------------------------------
	// Resources and records
	// ---------------------------------------------------------------

	/** Image from the jar, or null when it is missing. */
	public static Image loadImage( String path, boolean cache )
	{
		Image image = (Image) images.get( path );
		if ( image == null )
		{
			try
			{
				image = Image.createImage( path );
			}
			catch ( Exception e )
			{
				return null;
			}
			if ( cache )
				images.put( path, image );
		}
		return image;
	}

	public static Image loadImage( String path )
	{
		return loadImage( path, true );
	}

	public static Image getImage( String path )
	{
		return loadImage( path, true );
	}

	/** Record id of record store name, or null when there is none. */
	public static byte[] loadBytes( String name, int id )
	{
		RecordStore store = null;
		try
		{
			// With false, a store that does not exist throws, and the call returns null. The
			// finally block still closes any store that was opened.
			store = RecordStore.openRecordStore( name, false );
			return store.getRecord( id );
		}
		catch ( Exception e )
		{
			return null;
		}
		finally
		{
			close( store );
		}
	}

	public static byte[] readRecord( String name )
	{
		return loadBytes( name, 1 );
	}

	/** Stores data as the one record of record store name. */
	public static void saveBytes( String name, byte[] data ) throws RecordStoreException
	{
		RecordStore store = RecordStore.openRecordStore( name, true );
		try
		{
			// The first record added to a new store gets id 1. That is the id readRecord asks for.
			if ( store.getNumRecords() == 0 )
				store.addRecord( data, 0, data.length );
			else
				store.setRecord( 1, data, 0, data.length );
		}
		finally
		{
			close( store );
		}
	}

	public static void writeRecord( String name, byte[] data ) throws RecordStoreException
	{
		saveBytes( name, data );
	}

	public static void deleteRecord( String name )
	{
		try
		{
			RecordStore.deleteRecordStore( name );
		}
		catch ( RecordStoreException e )
		{
		}
	}

	private static void close( RecordStore store )
	{
		try
		{
			if ( store != null )
				store.closeRecordStore();
		}
		catch ( RecordStoreException e )
		{
		}
	}

	/** The lines of a text resource, each split into its ';'-separated name=value attributes. */
	private static Vector readLayout( String path )
	{
		Vector lines = new Vector();
		try
		{
			// A missing resource makes in null. The exception is caught and the result is an empty
			// list.
			InputStream in = BaseScreen.class.getResourceAsStream( path );
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for ( int b = in.read(); b != -1; b = in.read() )
				bytes.write( b );
			in.close();
			String[] rows = split( new String( bytes.toByteArray(), "UTF-8" ), '\n' );
			for ( int i = 0; i < rows.length; i++ )
			{
				// trim drops a trailing '\r'. Blank lines and lines starting with '#' give no
				// GameState.
				String row = rows[i].trim();
				if ( row.length() == 0 || row.charAt( 0 ) == '#' )
					continue;
				GameState line = new GameState();
				String[] parts = split( row, ';' );
				for ( int p = 0; p < parts.length; p++ )
				{
					int eq = parts[p].indexOf( '=' );
					// Parts without '=' or starting with '=' are dropped. The value keeps any
					// later '=', so "a=b=c" maps a to "b=c".
					if ( eq > 0 )
						line.put( parts[p].substring( 0, eq ).trim(), parts[p].substring( eq + 1 ).trim() );
				}
				lines.addElement( line );
			}
		}
		catch ( Exception e )
		{
		}
		return lines;
	}

	// ---------------------------------------------------------------
	// Views
	// ---------------------------------------------------------------

	/** A bound of a layout line: a number, or the name of a setting that holds one. */
	private static int bound( GameState line, String key, int def )
	{
		String value = (String) line.get( key );
		if ( value == null )
			return def;
		try
		{
			// A value that is not a number is taken as a setting name. That setting's number is
			// used, or def when it has none.
			return Integer.parseInt( value );
		}
		catch ( NumberFormatException e )
		{
			return getInt( value, def );
		}
	}

	private static void resolve( GameState line )
	{
		line.x = bound( line, "x", 0 );
		line.y = bound( line, "y", 0 );
		// Width defaults to the full screen width; the other bounds default to 0.
		line.width = bound( line, "w", screenWidth );
		line.height = bound( line, "h", 0 );
	}

	/**
	 * Leaves the current view (onFocus(false) on its components) and builds view id from the
	 * layout: entries stack down from the view's x and y, each as high as the view's h unless it
	 * gives its own; a component without bounds takes those of the entry above it.
	 */
	private static void switchView( int id )
	{
		synchronized ( lock )
		{
			if ( id == NO_VIEW )
				id = previousView;
			int start = -1;
			for ( int i = 0; i < layout.size() && start < 0; i++ )
			{
				GameState line = (GameState) layout.elementAt( i );
				// A view line's "view" attribute names the setting that holds its id. The first
				// matching line wins.
				if ( line.get( "view" ) != null && getViewId( (String) line.get( "view" ) ) == id )
					start = i;
			}
			// An id with no view line leaves everything as it was, including previousView.
			if ( start < 0 )
				return;
			GameScreen[] old = components;
			// The list is emptied before onFocus(false), so the old components get no further
			// events. keyPressed and pointerReleased compare against this field to notice that a
			// view changed during dispatch.
			components = new GameScreen[0];
			for ( int i = 0; i < old.length; i++ )
				old[i].onFocus( false );
			// Only one step of history is kept, so going back twice returns to the view you
			// started from.
			previousView = currentView;
			currentView = id;
			viewHeader = (GameState) layout.elementAt( start );
			entries = new Vector();
			labels = new Vector();
			scrollY = 0;
			Vector built = new Vector();
			resolve( viewHeader );
			int x = viewHeader.x;
			int y = viewHeader.y;
			int width = viewHeader.width;
			int height = viewHeader.height;
			GameState entry = null;
			boolean shown = true;
			for ( int i = start + 1; i < layout.size(); i++ )
			{
				GameState line = (GameState) layout.elementAt( i );
				String comp = (String) line.get( "comp" );
				if ( line.get( "view" ) != null )
					break;
				if ( comp == null )
				{
					String condition = (String) line.get( "if" );
					// An "if" names a setting. The line, and the components after it up to the
					// next non-component line, show only while that setting is non-empty.
					shown = condition == null || getString( condition, "" ).length() > 0;
					// This stops a component under a plain label from taking the bounds of an
					// entry further up.
					entry = null;
					if ( !shown )
						continue;
					if ( line.get( "entry" ) != null )
					{
						line.x = x;
						line.y = y;
						line.width = width;
						// Entries stack downward. For example, y = 40 and h = 30 put the next
						// entry at y = 70, unless a line gives its own h.
						line.height = bound( line, "h", height );
						y += line.height;
						entry = line;
						entries.addElement( line );
					}
					else
						resolve( line );
					labels.addElement( line );
				}
				else if ( shown )
				{
					GameState area = line;
					if ( line.get( "x" ) == null && entry != null )
						area = entry;
					else
						resolve( line );
					// This must be set before createComponent so that initialize can read it. The
					// third entry gives "2", and own bounds give "-1". There is no repaint here.
					setString( "sys.list.init", "" + ( area == entry ? entries.size() - 1 : -1 ), false );
					GameScreen screen = midlet.createComponent( comp );
					if ( screen != null )
					{
						// setBounds comes before initialize, as GameScreen requires.
						screen.setBounds( area.x, area.y, area.width, area.height );
						screen.initialize( area.width, area.height, line, true );
						built.addElement( screen );
					}
				}
			}
			GameScreen[] list = new GameScreen[built.size()];
			built.copyInto( list );
			components = list;
			// Every view starts with its first entry hovered.
			setString( "sys.menu.hover", "0", false );
			if ( menuVisible && viewHeader.get( "back" ) != null )
				canvas.addCommand( backCommand );
			else
				canvas.removeCommand( backCommand );
			// setMenuVisible(false) affects only the next view shown.
			menuVisible = true;
		}
		// The repaint is requested outside the lock.
		canvas.repaint();
	}

	/** The view's back soft key: to the view its layout names. */
	static void goBack()
	{
		String back = (String) viewHeader.get( "back" );
		if ( back != null )
			showView( getViewId( back ) );
	}

	/** Runs list entry pos: sets its setting through onSettingChanged, then opens its view. */
	private static void runEntry( int pos )
	{
		if ( pos < 0 || pos >= entries.size() )
			return;
		GameState entry = (GameState) entries.elementAt( pos );
		String key = (String) entry.get( "set" );
		String view = (String) entry.get( "go" );
		// An entry with neither set nor go does nothing and plays no click.
		if ( key == null && view == null )
			return;
		playClickSound();
		String value = (String) entry.get( "to" );
		// The setting changes before the view opens, so the new view's "if" conditions already see
		// the new value.
		if ( key != null )
			midlet.onSettingChanged( key, value == null ? "" : value );
		if ( view != null )
			showView( getViewId( view ) );
	}

	private static int entryAt( int x, int y )
	{
		for ( int i = 0; i < entries.size(); i++ )
		{
			GameState e = (GameState) entries.elementAt( i );
			if ( x >= e.x && x < e.x + e.width && y >= e.y && y < e.y + e.height )
				return i;
		}
		return -1;
	}

	/** Back soft key shown or not on the next view shown. */
	public static void setMenuVisible( boolean visible )
	{
		menuVisible = visible;
	}

	/** The menu's margin around its entries. */
	public static int getMenuOffset()
	{
		return 4;
	}

	/** A list entry of the current view is hovered. */
	public static boolean isHovering()
	{
		return lookupInt( "sys.menu.hover" ) < entries.size();
	}

	/** Every ms milliseconds: tick() on the view's components, then a repaint. */
	public static void startTicker( int ms )
	{
		setDelay( ms );
		// The thread starts only once. Later calls change just the delay.
		if ( ticker == null )
		{
			ticker = new Thread( canvas );
			ticker.start();
		}
	}

	public static void setDelay( int ms )
	{
		delay = ms;
	}

	static void tickView()
	{
		synchronized ( lock )
		{
			GameScreen[] list = components;
			for ( int i = 0; i < list.length; i++ )
				list[i].tick();
		}
		canvas.repaint();
	}

	// ---------------------------------------------------------------
	// Device
	// ---------------------------------------------------------------

	public static void vibrate( int ms )
	{
		// Vibration stays on for any value except exactly "off".
		if ( !getString( "sys.vibration", "on" ).equals( "off" ) )
			Display.getDisplay( midlet ).vibrate( ms );
	}

	public static boolean isTouchScreen()
	{
		return canvas.hasPointerEvents();
	}

	public static int randomInt( int n )
	{
		return random.nextInt( n );
	}

	public static boolean isSoundEnabled()
	{
		return !getString( "sys.sound", "on" ).equals( "off" );
	}

	/** Muted while the canvas is hidden. */
	public static boolean isMuted()
	{
		return muted;
	}

	public static void playSound( String key )
	{
		SoundManager.playSound( key, false );
	}

	public static void playClickSound()
	{
		playSound( "snd.click" );
	}

	/** The game was won: its completion flag, <hstag>.complete, is set. */
	public static boolean isWon()
	{
		return getString( getString( "hstag", "" ) + ".complete", "" ).length() > 0;
	}

	/** The canvas: draws the current view and hands it the device's events. */
	static final class Surface extends Canvas implements CommandListener, Runnable
	{
		protected void paint( Graphics g )
		{
			synchronized ( lock )
			{
				GameScreen[] list = components;
				Vector texts = labels;
				// The screen is cleared first, then components are drawn under the captions.
				g.setColor( 0 );
				g.fillRect( 0, 0, getWidth(), getHeight() );
				for ( int i = 0; i < list.length; i++ )
					list[i].paint( g );
				Font font = Font.getDefaultFont();
				g.setFont( font );
				for ( int i = 0; i < texts.size(); i++ )
				{
					GameState line = (GameState) texts.elementAt( i );
					String text = (String) line.get( line.get( "entry" ) != null ? "entry" : "text" );
					String value = (String) line.get( "value" );
					if ( value != null )
						text = text + ": " + getString( value, "" );
					String key = (String) line.get( "set" );
					// An entry that sets a setting is marked while the setting holds its value.
					boolean current = key != null && getString( key, "" ).equals( line.get( "to" ) );
					g.setColor( current ? 0xFFFF00 : 0xFFFFFF );
					// The caption is centred. For example, h = 30 with a 14 px font puts the top
					// of the text 8 px down.
					g.drawString( text, line.x + line.width / 2, line.y + ( line.height - font.getHeight() ) / 2,
							Graphics.TOP | Graphics.HCENTER );
				}
			}
		}

		private int action( int keyCode )
		{
			try
			{
				// Unknown key codes can make getGameAction throw; they count as action 0.
				return getGameAction( keyCode );
			}
			catch ( Exception e )
			{
				return 0;
			}
		}

		protected void keyPressed( int keyCode )
		{
			int gameAction = action( keyCode );
			// The back key is handled before the list and the components, and regardless of what
			// they hold.
			if ( keyCode == reservedKeyCode )
			{
				goBack();
				return;
			}
			synchronized ( lock )
			{
				// While a view has entries, UP and DOWN move the hover and never reach the
				// components. The hover stops at the ends; it does not wrap.
				if ( entries.size() > 0 && ( gameAction == UP || gameAction == DOWN ) )
				{
					int hover = lookupInt( "sys.menu.hover" ) + ( gameAction == UP ? -1 : 1 );
					if ( hover >= 0 && hover < entries.size() )
						setString( "sys.menu.hover", "" + hover, true );
					return;
				}
				GameScreen[] list = components;
				for ( int i = 0; i < list.length; i++ )
					list[i].handleKey( keyCode, gameAction );
				// If a component switched views in handleKey, the old hover index is not run
				// against the new view.
				if ( gameAction == FIRE && list == components )
					runEntry( lookupInt( "sys.menu.hover" ) );
			}
			repaint();
		}

		protected void keyReleased( int keyCode )
		{
			int gameAction = action( keyCode );
			synchronized ( lock )
			{
				GameScreen[] list = components;
				for ( int i = 0; i < list.length; i++ )
					list[i].onKeyRelease( keyCode, gameAction );
			}
		}

		protected void pointerPressed( int x, int y )
		{
			synchronized ( lock )
			{
				pressY = y;
				lastY = y;
				dragged = false;
				GameScreen[] list = components;
				for ( int i = 0; i < list.length; i++ )
					list[i].onPress( x, y );
				int pos = entryAt( x, y );
				if ( pos >= 0 )
					setString( "sys.menu.hover", "" + pos, false );
			}
			repaint();
		}

		/** Drags scroll a list that is taller than the screen. */
		protected void pointerDragged( int x, int y )
		{
			synchronized ( lock )
			{
				GameScreen[] list = components;
				for ( int i = 0; i < list.length; i++ )
					list[i].onDrag( x, y );
				// Moving more than 10 px from the press point marks a drag, and pointerReleased
				// then runs no entry.
				if ( y - pressY > 10 || pressY - y > 10 )
					dragged = true;
				// bottom is the lowest caption edge before scrolling. Scrolling is limited to
				// between screenHeight - bottom and 0. For example, screen 300 and bottom 420
				// allow -120 to 0; a list that fits never scrolls.
				int bottom = 0;
				for ( int i = 0; i < labels.size(); i++ )
				{
					GameState line = (GameState) labels.elementAt( i );
					bottom = Math.max( bottom, line.y + line.height - scrollY );
				}
				int scroll = Math.max( Math.min( 0, screenHeight - bottom ), Math.min( 0, scrollY + y - lastY ) );
				int dy = scroll - scrollY;
				lastY = y;
				// lastY is updated even when nothing moves, so the next drag step counts from
				// here.
				if ( entries.size() == 0 || dy == 0 )
					return;
				scrollY = scroll;
				for ( int i = 0; i < labels.size(); i++ )
					( (GameState) labels.elementAt( i ) ).y += dy;
				for ( int i = 0; i < list.length; i++ )
					list[i].move( 0, dy );
			}
			repaint();
		}

		protected void pointerReleased( int x, int y )
		{
			synchronized ( lock )
			{
				GameScreen[] list = components;
				for ( int i = 0; i < list.length; i++ )
					list[i].onRelease( x, y );
				int pos = entryAt( x, y );
				// A tap runs an entry only when it is released on the entry that the press
				// hovered, with no drag and no view change in between.
				if ( !dragged && list == components && pos >= 0 && pos == lookupInt( "sys.menu.hover" ) )
					runEntry( pos );
			}
			repaint();
		}

		protected void showNotify()
		{
			muted = false;
			synchronized ( lock )
			{
				for ( int i = 0; i < components.length; i++ )
					components[i].onShow();
			}
		}

		protected void hideNotify()
		{
			muted = true;
			synchronized ( lock )
			{
				for ( int i = 0; i < components.length; i++ )
					components[i].onHide();
			}
		}

		public void commandAction( Command c, Displayable d )
		{
			// backCommand is the only command the canvas ever gets.
			goBack();
		}

		/** The ticker; it ends when destroyApp drops it. */
		public void run()
		{
			// Setting ticker to null ends the loop after the current sleep and tick. An interrupt
			// only makes the next tick come early.
			while ( ticker == Thread.currentThread() )
			{
				try
				{
					Thread.sleep( delay );
				}
				catch ( InterruptedException e )
				{
				}
				tickView();
			}
		}
	}
}
