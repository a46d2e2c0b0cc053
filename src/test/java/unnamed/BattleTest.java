/*
 * Tests BattleScene's outcomes in two ways. Some battles are built with HostCase.battle and driven
 * by direct update, hurtBoss and hitHeroine calls; others start through the running game's menus
 * and advance with frames and key presses. They check chapter unlocks per difficulty, score
 * carry-over and reset, rank placement, lives and the revive offer, enemy entry and points, and
 * that saved values come back through SaveManager.loadGame.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends HostCase {
	/**
	 * Scrolls to row 2 so the boss appears within a few updates, with enough armor that no hit
	 * costs a life.
	 */
	static void toBeast(BattleScene battle) {
		BattleScene.armorPoints = 1000;
		battle.map.setScrollPosition(0, 32);
		for (int i = 0; i < 100 && !battle.bossOn; i++) {
			battle.update();
		}
		assertTrue(battle.bossOn);
	}

	/**
	 * Difficulty 1 opens normalChapter only. The score carries into a new scene until placeScore
	 * ends the game, after which the next scene starts at 0.
	 */
	@Test
	public void aClearedChapterOpensTheNextForItsDifficultyAndSavesIt() {
		BattleScene battle = battle(0, 1);
		toBeast(battle);
		battle.hurtBoss(100000);
		assertFalse(battle.update());
		assertTrue(battle.chapterCleared && !battle.gameWon && !battle.finished);
		assertEquals(1, BattleScene.normalChapter);
		assertEquals(0, BattleScene.easyChapter + BattleScene.hardChapter);
		BattleScene.normalChapter = 0;
		SaveManager.loadGame();
		assertEquals(1, BattleScene.normalChapter);
		int points = BattleScene.score;
		battle(1, 1);
		assertEquals(points, BattleScene.score);
		BattleScene.placeScore();
		battle(0, 1);
		assertEquals(0, BattleScene.score);
	}

	/**
	 * Chapter 5's boss adds 10000 to 50000; 60000 then takes rank row 1.
	 */
	@Test
	public void theSixthBeastWinsTheGameAndItsScoreTakesARow() {
		BattleScene battle = battle(5, 0);
		toBeast(battle);
		BattleScene.score = 50000;
		battle.hurtBoss(100000);
		assertFalse(battle.update());
		assertTrue(battle.gameWon && !battle.chapterCleared);
		assertEquals(60000, BattleScene.score);
		assertEquals(1, BattleScene.getRankRow());
	}

	/**
	 * 80000 takes row 0. 40000 beats the 30000 in row 3, which moves down to row 4. A second 30000
	 * only ties row 4, so it takes no row.
	 */
	@Test
	public void aScoreTakesItsRankRowAndMovesTheRowsBelowDown() {
		game();
		GameScreen.rankNamed = true;
		BattleScene.score = 80000;
		BattleScene.placeScore();
		assertEquals(0, BattleScene.getRankRow());
		assertFalse(GameScreen.rankNamed);
		BattleScene.score = 40000;
		BattleScene.placeScore();
		assertEquals(3, BattleScene.getRankRow());
		assertArrayEquals(new int[] { 80000, 70000, 50000, 40000, 30000 }, GameScreen.scores);
		BattleScene.score = 30000;
		BattleScene.placeScore();
		assertEquals(-1, BattleScene.getRankRow());
		assertEquals(30000, GameScreen.scores[4]);
	}

	/**
	 * The second hit falls within the 60 blink ticks and costs nothing. Blink is zeroed so the
	 * next two hits land; the last life opens the revive offer, and declining it with SOFT1 ends
	 * the game.
	 */
	@Test
	public void aHitCostsALifeAndNoLifeLeftEndsTheGame() {
		BattleScene battle = battle(0, 0);
		BattleScene.armorPoints = 0;
		battle.hitHeroine();
		assertEquals(2, battle.lives);
		battle.hitHeroine();
		assertEquals(2, battle.lives);
		battle.blinkTime = 0;
		battle.hitHeroine();
		battle.blinkTime = 0;
		battle.hitHeroine();
		assertTrue(battle.update());
		battle.controls.setKeyDown(SOFT1);
		assertFalse(battle.update());
		assertTrue(battle.finished);
		BattleScene.armorPoints = 5;
		SaveManager.loadGame();
		assertEquals(0, BattleScene.armorPoints);
	}

	/**
	 * On hardLevel 2, strength is the table value times 4/2.
	 */
	@Test
	public void anEnemyEntersAtItsRowAndGivesItsPointsWhenDestroyed() {
		BattleScene battle = battle(0, 2);
		int row = battle.map.enemyData[1];
		while (battle.map.tileY > row) {
			assertEquals(0, enemies(battle));
			battle.update();
		}
		assertEquals(1, enemies(battle));
		int i = battle.enemyStrength[0] > 0 ? 0 : 1;
		assertEquals(battle.map.enemyData[4] * 2, battle.enemyStrength[i]);
		battle.hurtEnemy(i, battle.enemyStrength[i]);
		assertEquals(battle.map.enemyData[6] * 10, BattleScene.score);
		assertEquals(0, enemies(battle));
	}

	/** Chapter 1's story, then the battle as the player starts it. */
	BattleScene startBattle() {
		// The story opened by toChapterStory is for a hard battle.
		toChapterStory();
		press(SELECT);
		assertTrue(game().battleActive);
		return game().battle;
	}

	@Test
	public void aBattleStartsFromTheChapterStoryAndPlays() {
		BattleScene battle = startBattle();
		int x = battle.heroX;
		hold(RIGHT, 4);
		assertTrue(battle.heroX > x);
		boolean shooting = false;
		for (int i = 0; i < battle.shotOn.length; i++) {
			shooting |= battle.shotOn[i] && battle.shotPower[i] > 0;
		}
		assertTrue(shooting);
		for (int i = 0; i < 100 && enemies(battle) == 0; i++) {
			frames(1);
		}
		assertTrue(enemies(battle) > 0);
	}

	/**
	 * Shift-# then 3 coming up must still count as one super kill each time.
	 */
	@Test
	public void poundTypedOnThePcKeyboardUsesASuperKillEachTime() {
		startBattle();
		int superKills = BattleScene.superKills;
		for (int i = 0; i < 2; i++) {
			InHost.type('#', '3');
			frames(2);
		}
		assertEquals(superKills - 2, BattleScene.superKills);
	}

	/**
	 * Chapter 1 played on hard opens hardChapter 1, which survives a reload.
	 */
	@Test
	public void clearingChapterOneReturnsToTheChapterChoiceWithChapterTwoOpen() {
		BattleScene battle = startBattle();
		BattleScene.armorPoints = 1000;
		battle.map.setScrollPosition(0, 32);
		for (int i = 0; i < 100 && !battle.bossOn; i++) {
			frames(1);
		}
		battle.hurtBoss(100000);
		frames(3);
		assertEquals(6, game().screenState);
		assertEquals(1, game().selectedLevel);
		BattleScene.hardChapter = 0;
		SaveManager.loadGame();
		assertEquals(1, BattleScene.hardChapter);
	}

	/** The heroine falls and the revive offer is declined. */
	void fall(BattleScene battle) {
		// One life and no armor, so this hit opens the revive offer, which SOFT1 then declines.
		BattleScene.armorPoints = 0;
		battle.lives = 1;
		battle.hitHeroine();
		frames(2);
		press(SOFT1);
		frames(3);
	}

	/**
	 * 99999 outranks every row, so row 0 is named and the name is reloaded from the saved rank.
	 */
	@Test
	public void fallingWithATopFiveScoreNamesItsRowInTheRank() {
		BattleScene battle = startBattle();
		BattleScene.score = 99999;
		fall(battle);
		assertEquals(60, game().screenState);
		assertEquals(0, BattleScene.getRankRow());
		press(SOFT2);
		SaveManager names = GameScreen.saveManager;
		for (int i = 0; i < 20 && SaveManager.display.getCurrent() != names.rankForm; i++) {
			frames(1);
		}
		assertSame(names.rankForm, SaveManager.display.getCurrent());
		SaveManager.nameField.setString("ABC");
		names.commandAction(SaveManager.okCommand, names.rankForm);
		assertTrue(GameScreen.rankNamed);
		press(SOFT1);
		assertEquals(0, game().screenState);
		GameScreen.scoreNames[0] = null;
		SaveManager.loadRank();
		assertEquals("ABC", GameScreen.scoreNames[0]);
	}

	/**
	 * With its starting score of 0, the fall takes no rank row.
	 */
	@Test
	public void aLowScoreGoesStraightToTheMenu() {
		fall(startBattle());
		assertEquals(-1, BattleScene.getRankRow());
		assertEquals(0, game().screenState);
	}
}
