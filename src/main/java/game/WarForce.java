/*
 * Runs the game as a MIDlet and keeps static handles that other code uses: the instance, the
 * Display, the screen that was showing before the game, and the single GameScreen. startApp builds
 * and shows the canvas once and attaches a SaveManager built from the display and the earlier
 * screen. pauseApp flags an open battle as paused and repaints it. restart either ends the MIDlet
 * or, when reloading is set, swaps in a fresh canvas.
 */
package game;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleScene;
import unnamed.GameScreen;
import unnamed.SaveManager;

public class WarForce extends MIDlet 
{
	public static WarForce instance;
	public static String appTitle;
	public boolean reloading;
	public static Display display;
	public static Displayable previousScreen;
	public static GameScreen gameCanvas;
	public static String locale = null;
	public WarForce() {
		instance = this;
		// getAppProperty reads the MIDlet-1 attribute from the application descriptor or manifest,
		// and gives null if it is absent.
		appTitle = getAppProperty("MIDlet-1");
		reloading = false;
	}
	public void destroyApp(boolean unconditional) {
	}
	public void pauseApp() {
		if (gameCanvas.battle != null) {
			BattleScene.paused = true;
			BattleScene.pauseIndex = 0;
			gameCanvas.repaint();
		}
	}
	/**
	 * Unlike startApp, the reload branch does not attach a SaveManager to the new canvas.
	 */
	public void restart() {
		if (!reloading) {
			destroyApp(false);
			notifyDestroyed();
		} else {
			// Both references are dropped before the collector runs, so the old canvas can be
			// reclaimed before the new one is allocated.
			gameCanvas = null;
			previousScreen = null;
			for (int i = 0; i < 100; i++)
				System.gc();
			previousScreen = Display.getDisplay(this).getCurrent();
			gameCanvas = new GameScreen(this);
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}
	public void openUrl(String url)
	{
		try
		{
			System.out.println(platformRequest(url));
		}
		catch (ConnectionNotFoundException ce)
		{
			ce.printStackTrace();
		}
	}
	public void startApp() {
		// startApp runs again on every resume after a pause, so this guard keeps the existing
		// canvas and its state.
		if (gameCanvas == null) {
			previousScreen = Display.getDisplay(this).getCurrent();
			gameCanvas = new GameScreen(this);
			Display.getDisplay(this).setCurrent(gameCanvas);
			display = Display.getDisplay(this);
			gameCanvas.saveManager = new SaveManager(display, previousScreen);
		}
	}
}
