package app.sound;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test helper: a sound device for the test JVM, which has none. Its one mixer hands out silent
 * Clips (the lines MicroEmulator plays a .wav through) and keeps the name of every call made on
 * them, so that a test sees a sound started and stopped.
 */
public final class SilentMixer extends MixerProvider implements InvocationHandler
{
	/** The calls made on the Clips, by method name, in order. */
	public static final Vector calls = new Vector();

	/**
	 * Mixer.Info's constructor is protected, hence the anonymous subclass.
	 */
	private static final Mixer.Info info = new Mixer.Info( "Silent", "tests", "silent clips", "1" ) {};
	private static final Line.Info clipInfo = new Line.Info( Clip.class );

	/**
	 * True: this handler answers for the mixer; false: it answers for a Clip and records its
	 * calls.
	 */
	private final boolean mixer;

	public SilentMixer()
	{
		this( true );
	}

	private SilentMixer( boolean mixer )
	{
		this.mixer = mixer;
	}

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { info };
	}

	public Mixer getMixer( Mixer.Info which )
	{
		// Whatever Info is asked for, a new mixer proxy is handed out.
		return (Mixer) proxy( Mixer.class, true );
	}

	private static Object proxy( Class type, boolean mixer )
	{
		return Proxy.newProxyInstance( SilentMixer.class.getClassLoader(), new Class[] { type }, new SilentMixer( mixer ) );
	}

	public Object invoke( Object self, Method method, Object[] args )
	{
		String name = method.getName();
		// Only Clip calls are recorded, never mixer calls.
		if ( !mixer )
			calls.addElement( name );
		else if ( name.equals( "getMixerInfo" ) )
			return info;
		else if ( name.equals( "getSourceLineInfo" ) )
			return new Line.Info[] { clipInfo };
		else if ( name.equals( "isLineSupported" ) )
			return Boolean.valueOf( clipInfo.matches( (Line.Info) args[0] ) );
		else if ( name.equals( "getLine" ) )
			return proxy( Clip.class, false );
		// Any other call gets false, zero, an empty array or null, so Clip methods such as open
		// and start do nothing.
		Class type = method.getReturnType();
		if ( type == boolean.class )
			return Boolean.FALSE;
		if ( type == int.class )
			return Integer.valueOf( 0 );
		if ( type == long.class )
			return Long.valueOf( 0 );
		if ( type == float.class )
			return Float.valueOf( 0 );
		if ( type.isArray() )
			return java.lang.reflect.Array.newInstance( type.getComponentType(), 0 );
		return null;
	}
}
