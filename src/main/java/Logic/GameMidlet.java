/*
 * MIDlet entry point: the constructor records the instance, creates the payment helper, builds the
 * game canvas and starts its thread if none is set, then gets the display, which startApp points
 * at the canvas.
 */
package Logic;

import app.sdk.pay.SmsPayHelper;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	static {
		display = null;
		instance = null;
		app = "006";
	}

	public GameMidlet() {
		instance = this;
		new SmsPayHelper(instance, app);
		screen = new GameCanvas(this);
		if (screen.gameThread == null) {
			screen.gameThread = new Thread(screen);
			screen.gameThread.start();
		}
		display = Display.getDisplay(this);
	}

	public static void exitGame() {
		if (instance != null) {
			instance.destroyApp(true);
			instance.notifyDestroyed();
			// Cleared so a repeated exitGame call does nothing.
			instance = null;
		}
	}

	protected void startApp() {
		display.setCurrent(screen);
	}

	protected void pauseApp() {
	 
	}

	protected void destroyApp(boolean unconditional) {
	 
	}

	public static MainMenuScreen engine;
	private GameCanvas screen;
	private static Display display;
	public static GameMidlet instance;
	private static String app;
 
}
