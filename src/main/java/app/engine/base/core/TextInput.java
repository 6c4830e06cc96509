/*
 * Draws "title: value" for a setting and edits it in a TextBox of up to 32 characters. FIRE while
 * sys.menu.hover equals the index taken from sys.list.init opens the box, and so does a release
 * inside the bounds. OK passes the text to onSettingChanged under the engine lock. OK and Cancel
 * both bring the canvas back.
 */
package app.engine.base.core;

import app.model.state.GameState;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Shows the setting its layout attribute "setting" names, under its "title". FIRE while its entry
 * is hovered, or a tap on it, opens a TextBox; OK hands the text to onSettingChanged, Cancel
 * leaves the setting as it was.
 */
public final class TextInput implements GameScreen, CommandListener
{
	/**
	 * Static, so every instance shares these two commands. commandAction tells them apart by
	 * identity.
	 */
	static final Command okCommand = new Command( "OK", Command.OK, 1 );
	static final Command cancelCommand = new Command( "Cancel", Command.CANCEL, 2 );

	private int x;
	private int y;
	private int width;
	private int height;
	private int hoverValue;
	private String key;
	private String title;
	private TextBox box;

	public final void initialize(int width, int height, GameState gs, boolean active )
	{
		// This is the index of the entry whose bounds this component uses, or -1 for its own
		// bounds. handleKey compares it with the hover.
		hoverValue = BaseScreen.lookupInt( "sys.list.init" );
		key = BaseScreen.getStateString( gs, "setting" );
		title = BaseScreen.getStateString( gs, "title" );
	}
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	public final void move(int rx, int ry) {
		this.x += rx;
		this.y += ry;
	}
	public final void paint(Graphics g) {
		Font font = Font.getDefaultFont();
		g.setFont( font );
		g.setColor( 0xFFFFFF );
		// The text is centred within the bounds. With a height of 30 and a font height of 14, its
		// top sits 8 pixels below y.
		g.drawString( title + ": " + BaseScreen.getString( key, "" ), x + ( width >> 1 ),
				y + ( ( height - font.getHeight() ) >> 1 ), Graphics.TOP | Graphics.HCENTER );
	}
	public final void handleKey(int keyCode, int gameAction) {
		if ( gameAction == Canvas.FIRE && BaseScreen.lookupInt( "sys.menu.hover" ) == hoverValue )
			open();
	}
	public final void onKeyRelease(int keyCode, int gameAction) {
	}
	public final void onShow() {
	}
	public final void onHide() {
	}
	public final void onFocus(boolean focused) {
	}
	public final void tick() {
	}
	public final void onDrag(int rx, int ry) {
	}
	public final void onPress(int rx, int ry) {
	}
	public final void onRelease(int rx, int ry) {
		// The box opens on release inside the bounds, not on press, so a tap that ends outside
		// does nothing.
		if ( rx >= x && rx < x + width && ry >= y && ry < y + height )
			open();
	}

	private void open()
	{
		// A new box is made on each open. The field keeps the latest box, and commandAction reads
		// its text from it.
		box = new TextBox( title, BaseScreen.getString( key, "" ), 32, TextField.ANY );
		box.addCommand( okCommand );
		box.addCommand( cancelCommand );
		box.setCommandListener( this );
		Display.getDisplay( BaseScreen.midlet ).setCurrent( box );
	}

	public void commandAction( Command c, Displayable d )
	{
		if ( c == okCommand )
		{
			// The canvas handlers, paint and switchView all hold this lock. The change therefore
			// cannot interleave with a repaint or a view switch.
			synchronized ( BaseScreen.lock )
			{
				BaseScreen.midlet.onSettingChanged( key, box.getString() );
			}
		}
		// This runs for Cancel too, which leaves the setting untouched.
		Display.getDisplay( BaseScreen.midlet ).setCurrent( BaseScreen.canvas );
	}
}
