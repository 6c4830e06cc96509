/*
 * Draws /facebook.png at the left of the bounds the engine gives, centred vertically, and asks the
 * MIDlet's platformRequest to open the bravo.facebook.url setting. A press inside the bounds
 * triggers the request, and so does FIRE while sys.menu.hover equals the hover value taken at
 * initialize. The other GameScreen callbacks do nothing.
 */
import app.model.state.GameState;
import app.engine.base.core.BaseScreen;
import app.engine.base.core.GameScreen;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Facebook entry: draws /facebook.png; a press on it, or FIRE while its entry is hovered,
 * opens "bravo.facebook.url" through the MIDlet's platformRequest.
 */
public final class FacebookComponent implements GameScreen
{
	private int x;
	private int y;
	private int width;
	private int height;
	private int hoverValue;
	private Image icon;

	public final void initialize(int width, int height, GameState gs, boolean active )
	{
		// switchView sets sys.list.init just before createComponent. It holds the index of the
		// entry whose bounds this component borrowed, or -1 when the layout line gives its own x.
		hoverValue = BaseScreen.lookupInt("sys.list.init");
		icon = BaseScreen.getImage("/facebook.png");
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
		// loadImage returns null for a missing resource, so nothing is drawn then.
		if ( icon != null )
			g.drawImage(icon, this.x + 4, this.y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
	}
	public final void handleKey(int keyCode, int gameAction) {
		if ( ( gameAction == Canvas.FIRE ) && ( BaseScreen.lookupInt("sys.menu.hover") == hoverValue ) )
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
		// The bounds are half-open. With x 0 and width 100, a press at 99 opens the URL and a
		// press at 100 does not.
		if ( ( rx >= x ) && ( rx < x + width ) && ( ry >= y ) && ( ry < y + height ) )
			open();
	}
	public final void onRelease(int rx, int ry) {
	}

	private void open()
	{
		try
		{
			// An absent setting requests the empty string; a ConnectionNotFoundException is
			// dropped, so the canvas stays as it was.
			BaseScreen.midlet.platformRequest( BaseScreen.getString("bravo.facebook.url", "") );
		}
		catch (ConnectionNotFoundException e)
		{
		}
	}
}
