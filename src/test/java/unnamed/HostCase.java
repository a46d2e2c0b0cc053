package unnamed;

import game.WarForce;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.runner.RunWith;

/** What the tests share: the running game, its keys and its frames. */
@RunWith(InHost.class)
public abstract class HostCase {
	/**
	 * Key codes as the host's phone sends them under its device profile.
	 */
	static final int DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT1 = -21, SOFT2 = -22;
	/**
	 * The same size as the battles built by battle().
	 */
	final Graphics graphics = Image.createImage(176, 205).getGraphics();

	GameScreen game() {
		// Waits up to 2 seconds for the game to have its canvas and its save data.
		for (int i = 0; i < 100 && (WarForce.gameCanvas == null || WarForce.gameCanvas.saveData == null); i++) {
			pause(20);
		}
		return WarForce.gameCanvas;
	}

	/** Paints as the phone does and lets the game's loop run. */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			try {
				game().paint(graphics);
			} catch (NullPointerException e) {
				// paint raced the loop as it swapped a screen's images; the phone paints again
			}
			// The 60 ms pause lets the game's own loop run between paints.
			pause(60);
		}
	}

	void press(int key) {
		// The key is held two frames so the loop sees it, then one more frame acts on the release.
		hold(key, 2);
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

	/** Holds a key down while the game runs. */
	void hold(int key, int count) {
		game().keyPressed(key);
		frames(count);
		game().keyReleased(key);
	}

	/** Main menu, start, the full version bought, the second heroine bought, hard, chapter 1's story. */
	GameScreen toChapterStory() {
		GameScreen game = toMenu();
		press(SELECT);
		press(SOFT2);
		press(SOFT2);
		press(SOFT2);
		press(SELECT);
		press(RIGHT);
		for (int i = 0; i < 50 && game.scrolling; i++) {
			frames(1);
		}
		press(SELECT);
		press(SOFT2);
		press(DOWN);
		press(DOWN);
		press(SELECT);
		press(SELECT);
		return game;
	}

	/** A battle of its own, beside the game's loop, as GameScreen starts one. */
	BattleScene battle(int chapter, int hardLevel) {
		// The game is not given this battle; the test drives it with update(). setShip(1) picks
		// the second heroine's images.
		BattleScene battle = new BattleScene(176, 205, new TextRenderer(176, 205, 2), game(), hardLevel);
		battle.setShip(1);
		battle.loadChapter(chapter);
		battle.loadImages();
		return battle;
	}

	static int enemies(BattleScene battle) {
		int count = 0;
		for (int i = 0; i < battle.enemyStrength.length; i++) {
			count += battle.enemyStrength[i] > 0 ? 1 : 0;
		}
		return count;
	}

	static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
