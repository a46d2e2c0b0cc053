package unnamed;

import game.WarForce;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.runner.RunWith;

/** What the tests share: the running game, its keys and its frames. */
@RunWith(InHost.class)
public abstract class HostCase {
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT1 = -21, SOFT2 = -22;
	final Graphics graphics = Image.createImage(176, 205).getGraphics();

	GameScreen game() {
		for (int i = 0; i < 100 && (WarForce.gameCanvas == null || WarForce.gameCanvas.controls == null); i++) {
			pause(20);
		}
		return WarForce.gameCanvas;
	}

	/** Paints as the phone does and lets the game's loop run. */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			game().paint(graphics);
			pause(60);
		}
	}

	void press(int key) {
		game().keyPressed(key);
		frames(2);
		game().keyReleased(key);
		frames(1);
	}

	/** From the intro to the main menu, music off. */
	GameScreen toMenu() {
		for (int i = 0; i < 200 && game().showingIntro; i++) {
			frames(1);
		}
		press(SOFT1);
		return game();
	}

	static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
