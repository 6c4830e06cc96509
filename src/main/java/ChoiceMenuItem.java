/*
 * Shows one of four images for a group, lets the user cycle through them, and publishes the choice
 * as a 1-based string under "input.<group>". initialize loads the images and must run before
 * paint. The item reacts only while "sys.menu.hover" equals the "sys.list.init" value captured at
 * initialization; while it is active, arrows are drawn and animated by tick. Touch input passes
 * through onPress, onDrag and onRelease, which finally calls handleKey.
 */
import app.model.state.GameState;
import app.engine.base.core.BaseScreen;
import app.engine.base.core.GameScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceMenuItem implements GameScreen
{
	private int x;
	private int y;
	private int width;
	private int height;
	
	/**
	 * Index into images, kept in 0..3 by the wrapping in handleKey.
	 */
	private int selectedIndex;
	private int hoverValue;
	
	private String group;
	
	private Image[] images;
	private Image menuImage;
	private Image bottomImage;
	private Image leftArrow;
	private Image rightArrow;
	/**
	 * Extra outward shift of both arrows; tick changes it by one per call, and growing picks the
	 * direction.
	 */
	private int arrowOffset;
	private boolean growing;
	private boolean dragged = false;
	/**
	 * pressX and pressY are both -1 when the last press began outside the bounds, which makes
	 * onDrag ignore movement.
	 */
	private int pressX;
	private int pressY;
	
	
	public final void initialize(int width, int height, GameState gs, boolean active )
	{
		hoverValue = BaseScreen.lookupInt("sys.list.init");
		group = BaseScreen.getStateString(gs, "group");
		images = new Image[4];
		images[0] = BaseScreen.getImage("/" + group + "_1.png" );
		images[1] = BaseScreen.getImage("/" + group + "_2.png" );
		images[2] = BaseScreen.getImage("/" + group + "_3.png" );
		images[3] = BaseScreen.getImage("/" + group + "_4.png" );
		menuImage = BaseScreen.getImage("/menu_" + group + ".png" );
		bottomImage = BaseScreen.getImage("/menu_bottom.png" );
		leftArrow =  BaseScreen.getImage("/select_left.png" ); 
		rightArrow =  BaseScreen.getImage("/select_right.png" );
		selectedIndex = 0;
		// Publishes "1" at once so the group has a value before any input.
		BaseScreen.setValue("input." + group, "" + (selectedIndex + 1 ) );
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
		g.drawImage(menuImage, this.x,  this.y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bottomImage, this.x,  this.y +  menuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawImage( images[selectedIndex], this.x + (width >> 1) ,  this.y +  menuImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
		
		int w = images[selectedIndex].getWidth();
		
		boolean isMenuActive = BaseScreen.lookupInt("sys.menu.hover") == hoverValue;
		
		if ( isMenuActive )
		{
			int h =  y  + menuImage.getHeight();
			
			// Arrow anchors sit 4 pixels outside the centred image: with x 10, width 100 and a
			// 40-pixel image, x1 = 36 and x2 = 84.
			int x1 = this.x + (width >> 1) - (w >> 1) - 4;
			int x2 = this.x + (width >> 1) + (w >> 1) + 4;
			
			g.drawImage(leftArrow, x1 - arrowOffset, h, Graphics.TOP | Graphics.RIGHT );
			g.drawImage(rightArrow, x2 + arrowOffset, h, Graphics.TOP | Graphics.LEFT);
		}
	}
	public final void handleKey(int keyCode, int gameAction) {
		
		boolean isMenuActive = BaseScreen.lookupInt("sys.menu.hover") == hoverValue;
		
		if (isMenuActive )
		{ 
			if ( ( gameAction  ==  Canvas.RIGHT )  || ( gameAction == Canvas.FIRE ) )
			{
				// FIRE advances like RIGHT; with four images, index 3 wraps to 0, and the stored
				// string is always index plus one.
				selectedIndex++;
				if (selectedIndex >= images.length )
					selectedIndex = 0;
				
				BaseScreen.setValue("input." + group, "" + (selectedIndex + 1 ) );
			}
			if ( gameAction  ==  Canvas.LEFT )
			{
				selectedIndex--;
				if (selectedIndex < 0 )
					selectedIndex = images.length - 1 ;
				
				BaseScreen.setValue("input." + group, "" + (selectedIndex + 1 ) );
			}
		}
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
		// From the start (0, growing false), the first call gives -1 and flips direction; after
		// that the offset rises to 4 and falls back to 0, one step per call.
		if ( growing )
		{
			arrowOffset++;
			
			if ( arrowOffset > 3 )
			{
				growing = false;
			}
		}
		else
		{			
			arrowOffset--;
			
			if ( arrowOffset <= 0 )
			{
				growing = true;
			}
		}
			
	}
	
	public final void onDrag(int rx, int ry )
	{
		if ( ( pressX == -1  ) && ( pressY == -1 ) )
			return;
		
		if ( !dragged )
		{
			int h =  ry- pressY;
			if (h<0) 
				h = -h;
			// Only vertical travel of more than 22 pixels counts as a drag, and a drag cancels the
			// tap in onRelease.
			if ( h > 22  )
				dragged = true;
		}
	}
	
	public final void onPress( int rx, int ry  )
	{
		pressX = -1;
		pressY = -1;
		
		dragged = false;		
		if (   ( rx > x ) && ( rx < x + width ) &&
			 ( ry > y ) && ( ry < y + height ) )
		{
			pressX = rx;
			pressY = ry;			
		}	
	}
	
	public final void onRelease( int rx, int ry )
	{
		if  ((!dragged ) && ( ry >= y ) && (ry <= y + height )   
			  )
		{
			// Horizontal hits may fall up to getMenuOffset() pixels beyond either edge, while the
			// vertical test uses the exact bounds, edges included.
			int menuWidthToleranceMargin = BaseScreen.getMenuOffset();
			if (   ( rx >= x -  menuWidthToleranceMargin  ) && ( rx <= x + width + menuWidthToleranceMargin) 
			)
			{
				// The left half steps back and the right half steps forward; handleKey still
				// ignores both unless the item is active.
				if ( rx < x + ( width >> 1 ) )
				{
					BaseScreen.playClickSound();
					handleKey( Canvas.KEY_NUM4, Canvas.LEFT );
				}
				else
				{
					BaseScreen.playClickSound();
					handleKey( Canvas.KEY_NUM6, Canvas.RIGHT );
				}
			}
		}
	}
	
}
