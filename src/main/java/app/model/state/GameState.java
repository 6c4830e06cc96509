package app.model.state;

import java.util.Hashtable;

/**
 * One line of the layout: its attributes by name, and the bounds the engine resolved for it.
 */
public final class GameState extends Hashtable
{
	/**
	 * Set by switchView. y also moves when the list scrolls.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
}
