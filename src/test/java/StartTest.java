import app.engine.base.core.BaseScreen;
import app.engine.base.core.Device;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsTheMainMenuThroughTheAdView() throws Exception
	{
		long t0 = System.currentTimeMillis();
		BaseScreen m = Device.start();
		System.out.println("started in " + (System.currentTimeMillis() - t0) + " view " + Device.view() + " entries " + Device.entries()
			+ " size " + BaseScreen.screenWidth + "x" + BaseScreen.screenHeight + " full " + BaseScreen.fullHeight + " touch " + BaseScreen.isTouchScreen());
		assertEquals(100, Device.stopTicker());
		Device.paint();
		Device.press(javax.microedition.lcdui.Canvas.FIRE);
		System.out.println("view " + Device.view() + " entries " + Device.entries());
	}
}
