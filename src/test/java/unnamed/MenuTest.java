/*
 * Drives GameScreen with simulated key presses from the main menu and checks the screenState codes
 * and static GameScreen fields that each path leaves behind. Menu entries are numbered 0 to 5 and
 * wrap in both directions, so every test reaches its entry by counting RIGHT or LEFT presses from
 * entry 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends HostCase {
	@Test
	public void theMainMenuTurnsThroughItsSixEntries() {
		GameScreen game = toMenu();
		for (int i = 1; i <= 6; i++) {
			press(RIGHT);
			// Six RIGHT presses give states 1, 2, 3, 4, 5 and then 6 % 6 = 0, so the last press
			// wraps back to entry 0.
			assertEquals(i % 6, game.screenState);
		}
		press(LEFT);
		// One LEFT press from entry 0 wraps backwards to entry 5.
		assertEquals(5, game.screenState);
	}

	@Test
	public void theRankTableShowsTheDefaultsWhenNothingIsStored() {
		GameScreen game = toMenu();
		press(RIGHT);
		press(RIGHT);
		// SOFT1 and then SELECT from entry 2 open the rank table, which is state 14.
		press(SOFT1);
		press(SELECT);
		assertEquals(14, game.screenState);
		// These five descending scores are the values expected when no rank has been stored.
		assertArrayEquals(new int[] { 70000, 50000, 30000, 20000, 10000 }, GameScreen.scores);
		assertEquals("无", GameScreen.scoreNames[4]);
		press(SOFT1);
		assertEquals(2, game.screenState);
	}

	@Test
	public void settingsTurnTheMusicOnAndGoBack() {
		GameScreen game = toMenu();
		for (int i = 0; i < 3; i++) {
			press(RIGHT);
		}
		// SOFT2 and then SELECT from entry 3 open settings, which is state 25.
		press(SOFT2);
		press(SELECT);
		assertEquals(25, game.screenState);
		press(SOFT2);
		assertTrue(GameScreen.musicOn);
		press(SOFT1);
		assertEquals(3, game.screenState);
	}

	@Test
	public void helpTurnsItsPagesAndGoesBack() {
		GameScreen game = toMenu();
		// Two LEFT presses from entry 0 go to 5 and then to 4, the help entry.
		press(LEFT);
		press(LEFT);
		press(SELECT);
		assertEquals(21, game.screenState);
		assertTrue(game.helpPages[0].startsWith("方向键"));
		press(RIGHT);
		assertEquals(1, helpPage(game));
		press(LEFT);
		assertEquals(0, helpPage(game));
		press(SOFT1);
		assertEquals(4, game.screenState);
	}

	/**
	 * Reads the private helpPageIndex by reflection. Any lookup or access failure is rethrown as
	 * an AssertionError, so the test fails instead of erroring.
	 */
	private static int helpPage(GameScreen game) {
		try {
			java.lang.reflect.Field page = GameScreen.class.getDeclaredField("helpPageIndex");
			page.setAccessible(true);
			return page.getInt(game);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void exitEndsTheGameLoop() {
		GameScreen game = toMenu();
		press(LEFT);
		press(SELECT);
		assertFalse(game.gameLoopOn);
	}

	@Test
	public void hardIsLockedUntilTheSecondHeroineIsBought() {
		GameScreen game = toMenu();
		// Set before the menu opens, so the three SELECT presses reach difficulty selection (state
		// 7).
		GameScreen.fullVersion = true;
		press(SELECT);
		press(SELECT);
		press(SELECT);
		assertEquals(7, game.screenState);
		press(DOWN);
		press(DOWN);
		// Two DOWN presses leave the level at 1, because the next level stays out of reach while
		// it is locked.
		assertEquals(1, GameScreen.hardLevel);
	}

	@Test
	public void startBuysTheGameAndTheHeroineAndReachesTheChapterStory() {
		GameScreen game = toChapterStory();
		assertEquals(8, game.screenState);
		assertEquals(2, GameScreen.shipIndex);
		assertEquals(2, GameScreen.hardLevel);
		assertEquals(0, game.selectedLevel);
		// Clears both flags in memory, so the assertion passes only if loadGame restores them from
		// storage.
		GameScreen.fullVersion = false;
		GameScreen.hardUnlocked = false;
		SaveManager.loadGame();
		assertTrue(GameScreen.fullVersion && GameScreen.hardUnlocked);
	}
}
