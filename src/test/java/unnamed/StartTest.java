/*
 * Checks the screen the MIDlet starts on: the controller menu on the canvas, shown on the display,
 * on screen 0, with item 0 selected and Continue disabled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsMainMenuWithNewGameSelectedAndNoContinue() throws Exception {
		Host.start();
		assertSame(Host.midlet.controller, Host.menu());
		Host.await("the canvas on the display", () -> Display.getDisplay(Host.midlet).getCurrent() == Host.canvas);
		assertEquals(0, Host.canvas.screen);
		assertEquals(0, Host.menu().selected);
		assertFalse(Host.item(Host.menu(), 1).enabled);
	}
}
