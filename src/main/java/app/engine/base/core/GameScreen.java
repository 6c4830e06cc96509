package app.engine.base.core;

import app.model.state.GameState;

import javax.microedition.lcdui.Graphics;

/**
 * A component of a view. The engine creates it by its layout class name, calls setBounds and then
 * initialize, passes it keys, taps and ticks while its view shows, and calls onFocus(false) when
 * the view is left.
 */
public interface GameScreen
{
	/**
	 * gs is the component's own layout line, even when its bounds come from the entry above it.
	 * sys.list.init can be read here.
	 */
	void initialize(int width, int height, GameState gs, boolean active);

	void setBounds(int x, int y, int width, int height);

	/**
	 * Called with the drag distance when the view scrolls.
	 */
	void move(int rx, int ry);

	void paint(Graphics g);

	void handleKey(int keyCode, int gameAction);

	void onKeyRelease(int keyCode, int gameAction);

	/** The canvas is shown again (showNotify). */
	void onShow();

	/** The canvas is hidden (hideNotify). */
	void onHide();

	void onFocus(boolean focused);

	void tick();

	void onDrag(int x, int y);

	void onPress(int x, int y);

	void onRelease(int x, int y);
}
