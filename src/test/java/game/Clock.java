package game;

import app.engine.base.core.Device;
import app.engine.base.core.GameScreen;

import java.lang.reflect.Field;

/**
 * Test helper: the scene of the game view's GameController, and its clock moved on, so that a
 * test need not wait out the level's real time.
 */
public final class Clock
{
	/** The scene of the game view that shows now. */
	public static GameScene scene() throws Exception
	{
		// Component 0 of the game view is taken to be its GameController.
		GameScreen controller = Device.components()[0];
		// The field is private, so it is read by reflection.
		Field field = GameController.class.getDeclaredField( "state" );
		field.setAccessible( true );
		return (GameScene) field.get( controller );
	}

	/**
	 * Moves the scene's clock on by ms, then ticks and paints the view; the level moves its
	 * targets at most every 100 ms of real time, so that much is waited first.
	 */
	public static void advance( long ms ) throws Exception
	{
		GameScene scene = scene();
		// Longer than the 100 ms that the level waits between moves.
		Thread.sleep( 110 );
		// At -1 a tick runs first, so the subtraction below works on a time the scene has set.
		if ( scene.whenChange == -1 )
			Device.tick();
		// Moving the change time earlier by ms makes the next tick see that much time gone.
		scene.whenChange -= ms;
		Device.tick();
		Device.paint();
	}

	public static Action action() throws Exception
	{
		return scene().currentAction();
	}

	public static Shot sprite( String name ) throws Exception
	{
		return scene().getSprite( name );
	}

	public static int lives() throws Exception
	{
		return scene().getLives();
	}

	public static int level() throws Exception
	{
		return scene().getLevel();
	}

	/** Ticks until a target of the level is up, one that the player must shoot. */
	public static Action target() throws Exception
	{
		// Skips having no action, slot 0 or below, and the opening slot 100.
		while ( action() == null || action().slot <= 0 || action().slot == 100 )
			advance( 700 );
		return action();
	}

	/** The screen point of a unit position of the scene. */
	public static int[] screen( int unitX, int unitY ) throws Exception
	{
		return new int[] { scene().toScreenX( unitX ), scene().toScreenY( unitY ) };
	}
}
