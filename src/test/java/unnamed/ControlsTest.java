/*
 * Tests BattleScene's key handling on battles built with HostCase.battle. Each battle is advanced
 * by run, which calls update a given number of times, while keys are set on the battle's own
 * TextRenderer. They cover the charge shot, super kill, shield, both purchase offers, the pause
 * menu, the chapter 1 tip and the sound toggle.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ControlsTest extends HostCase {
	/**
	 * Each update is one frame, with no painting.
	 */
	static void run(BattleScene battle, int frames) {
		for (int i = 0; i < frames; i++) {
			battle.update();
		}
	}

	/**
	 * Only the charge shot has power 20.
	 */
	static boolean charged(BattleScene battle) {
		for (int i = 0; i < battle.shotOn.length; i++) {
			if (battle.shotOn[i] && battle.shotPower[i] == 20) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Five frames on select fall short of the 20 needed. Holding 5 for 25 frames reaches it, but
	 * the shot fires only on release.
	 */
	@Test
	public void theChargeSkillFiresOnlyWhenLetGoAfterHolding() {
		BattleScene battle = battle(0, 0);
		battle.controls.setKeyDown(SELECT);
		run(battle, 5);
		battle.controls.setKeyUp(SELECT);
		run(battle, 1);
		assertFalse(charged(battle));
		battle.controls.setKeyDown('5');
		run(battle, 25);
		assertFalse(charged(battle));
		battle.controls.setKeyUp('5');
		run(battle, 1);
		assertTrue(charged(battle));
	}

	/**
	 * With superKills at 0, # does nothing. SOFT2 acts as #, clearing the enemy shot and taking
	 * the enemy from 30 to 10.
	 */
	@Test
	public void aSuperKillClearsEnemyShotsAndHurtsEveryEnemyWhileOneIsLeft() {
		BattleScene battle = battle(0, 0);
		battle.enemyStrength[0] = 30;
		battle.enemyX[0] = 20;
		battle.shotOn[0] = true;
		battle.shotX[0] = 5000;
		battle.shotY[0] = 5000;
		BattleScene.superKills = 0;
		battle.controls.setKeyDown('#');
		run(battle, 1);
		assertTrue(battle.shotOn[0]);
		assertEquals(30, battle.enemyStrength[0]);
		BattleScene.superKills = 2;
		battle.controls.setKeyDown(SOFT2);
		run(battle, 1);
		assertFalse(battle.shotOn[0]);
		assertEquals(10, battle.enemyStrength[0]);
		assertEquals(1, BattleScene.superKills);
	}

	/**
	 * The first hit spends a point and raises the shield, and the second hit lands on that shield.
	 * Star then spends the last point.
	 */
	@Test
	public void theShieldTakesTheHitForOneChargeAndStarRaisesIt() {
		BattleScene battle = battle(0, 0);
		BattleScene.armorPoints = 2;
		battle.hitHeroine();
		battle.hitHeroine();
		assertEquals(3, battle.lives);
		assertEquals(1, BattleScene.armorPoints);
		battle.shieldTime = 0;
		battle.controls.setKeyDown('*');
		run(battle, 1);
		assertEquals(0, BattleScene.armorPoints);
		assertTrue(battle.shieldTime > 0);
	}

	/**
	 * SOFT1 declines the weapon offer and SOFT2 buys it; loadGame must restore the purchase.
	 */
	@Test
	public void theSuperWeaponOfferIsDeclinedOrBoughtAndSaved() {
		BattleScene battle = battle(0, 0);
		battle.controls.setKeyDown('1');
		run(battle, 1);
		assertEquals(1, battle.overlay);
		battle.controls.setKeyDown(SOFT1);
		run(battle, 1);
		assertEquals(0, battle.overlay);
		assertFalse(BattleScene.doubleFire);
		battle.controls.setKeyDown('1');
		run(battle, 1);
		battle.controls.setKeyDown(SOFT2);
		run(battle, 1);
		assertTrue(BattleScene.doubleFire);
		BattleScene.doubleFire = false;
		SaveManager.loadGame();
		assertTrue(BattleScene.doubleFire);
	}

	/**
	 * The last life opens overlay 2, and buying refills lives to 3 while the battle goes on.
	 */
	@Test
	public void aBoughtReviveGoesOnWithFullLives() {
		BattleScene battle = battle(0, 0);
		BattleScene.armorPoints = 0;
		battle.lives = 1;
		battle.hitHeroine();
		assertEquals(2, battle.overlay);
		battle.controls.setKeyDown(SOFT2);
		assertTrue(battle.update());
		assertEquals(3, battle.lives);
		assertEquals(1, BattleScene.revivesBought);
	}

	/**
	 * After hideNotify, the next update pauses, and ten more leave enemies and shots where they
	 * were. The two DOWN presses move the cursor from 0 to 2, so SOFT2 ends the game.
	 */
	@Test
	public void thePauseMenuHoldsEveryEnemyAndShotStill() {
		BattleScene battle = battle(0, 0);
		BattleScene.armorPoints = 1000;
		while (enemies(battle) == 0) {
			run(battle, 1);
		}
		game().battle = battle;
		game().hideNotify();
		run(battle, 1);
		assertTrue(BattleScene.paused);
		int[] enemyY = (int[]) battle.enemyY.clone();
		int[] shotY = (int[]) battle.shotY.clone();
		run(battle, 10);
		assertArrayEquals(enemyY, battle.enemyY);
		assertArrayEquals(shotY, battle.shotY);
		battle.controls.setKeyDown(SELECT);
		run(battle, 2);
		assertFalse(BattleScene.paused);
		battle.controls.setKeyDown(SOFT1);
		run(battle, 1);
		battle.controls.setKeyDown(DOWN);
		run(battle, 1);
		battle.controls.setKeyDown(DOWN);
		battle.controls.setKeyDown(SOFT2);
		assertFalse(battle.update());
		assertTrue(battle.finished);
	}

	/**
	 * While the tip shows, tick does not advance; a second pass over the same rows does not show
	 * it again.
	 */
	@Test
	public void chapterOnesTipHoldsTheBattleOnce() {
		BattleScene battle = battle(0, 0);
		BattleScene.armorPoints = 1000;
		battle.map.setScrollPosition(0, 86 * 16);
		for (int i = 0; i < 40 && !BattleScene.showingTip; i++) {
			run(battle, 1);
		}
		int tick = battle.tick;
		run(battle, 5);
		assertTrue(BattleScene.showingTip);
		assertEquals(tick, battle.tick);
		battle.controls.setKeyDown(SELECT);
		run(battle, 1);
		assertFalse(BattleScene.showingTip);
		battle.map.setScrollPosition(0, 86 * 16);
		run(battle, 40);
		assertFalse(BattleScene.showingTip);
	}

	/**
	 * Two frames, so that a single press of 0 toggles the sound once.
	 */
	@Test
	public void zeroTurnsTheSoundOnAndOff() {
		BattleScene battle = battle(0, 0);
		boolean music = GameScreen.musicOn;
		battle.controls.setKeyDown('0');
		run(battle, 2);
		assertEquals(!music, GameScreen.musicOn);
	}
}
