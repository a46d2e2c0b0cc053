/*
 * Runs the game through its host past the intro to the menu, and checks that the key profile sets
 * the held-key flags.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends HostCase {
	@Test
	public void startsThroughItsHostToTheMusicPromptAndTheMenu() {
		// The 200-frame cap ends the loop even if the intro never finishes, and the assertion
		// below then fails.
		for (int i = 0; i < 200 && game().showingIntro; i++) {
			frames(1);
		}
		assertFalse(game().showingIntro);
		// SOFT1 at the music prompt leaves music off and enters the menu at entry 0.
		press(SOFT1);
		assertFalse(GameScreen.musicOn);
		assertTrue(game().menuLoopOn);
		assertEquals(0, game().screenState);
	}

	@Test
	public void theKeyProfileSetsTheFlagsTheMenusRead() {
		TextRenderer keys = new TextRenderer(176, 205, 2);
		String[] buttons = { "UP", "DOWN", "LEFT", "RIGHT", "SELECT", "SOFT1", "SOFT2" };
		for (int i = 0; i < buttons.length; i++) {
			keys.setKeyDown(InHost.keyCode(buttons[i]));
		}
		assertTrue(keys.upHeld && keys.downHeld && keys.leftHeld && keys.rightHeld && keys.selectHeld);
		assertTrue(keys.leftSoftHeld && keys.rightSoftHeld);
	}
}
