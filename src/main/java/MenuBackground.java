/*
 * Draws the menu background at its position and overlays the highlighted image while this item's
 * hover value matches "sys.menu.hover" and BaseScreen reports hovering. initialize must run before
 * paint, because it loads the images and the hover value from "sys.list.init". Input, tick and
 * lifecycle callbacks do nothing, and width and height are ignored.
 */
import app.model.state.GameState;
import app.engine.base.core.BaseScreen;
import app.engine.base.core.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuBackground implements GameScreen
{
	private int x;
	private int y;
	private int hoverValue;
	private Image bgImage;
	private Image hoverImage;
	
	public final void initialize(int width, int height, GameState gs, boolean active )
	{
		hoverValue = BaseScreen.lookupInt("sys.list.init" );
		bgImage = BaseScreen.getImage("/menu_bg.png");
		hoverImage = BaseScreen.getImage("/menu_bg_on.png");
	}
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
	}
	public final void move(int rx, int ry) {
		this.x += rx;
		this.y += ry;
	}
	public final void paint(Graphics g) {
		g.drawImage(bgImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
		
		// isHovering is only consulted when the hover values match, so another item's hover never
		// lights this one.
		boolean isHovering = BaseScreen.lookupInt("sys.menu.hover") == hoverValue ? BaseScreen.isHovering() : false;
		if ( isHovering )
		{						
			g.drawImage(hoverImage, this.x, this.y , Graphics.TOP | Graphics.LEFT);		
		}
	}
	public final void handleKey(int keyCode, int gameAction) {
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
	
	public final void onDrag(int x, int y )
	{
		
	}
	
	public final void onPress( int x, int y  )
	{
		
	}
	
	public final void onRelease( int x, int y )
	{
		
	}
	
}
