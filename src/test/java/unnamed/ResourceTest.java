/*
 * Checks that configured texts reach static fields of GameScreen, BattleScene and SaveManager. It
 * also checks that sprite data loads and animates, that text drawing marks pixels where asked, and
 * that game and rank state survive a save and load. Every test calls game() first.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourceTest extends HostCase {
	@Test
	public void theSettingsReachSaveManager() {
		game();
		assertTrue(GameScreen.paymentPrefix.indexOf("计费标准2元/条") > 0);
		assertTrue(GameScreen.paymentDetail.indexOf("AAA") < 0 && GameScreen.paymentDetail.indexOf("CCC") < 0);
		assertTrue(BattleScene.purchaseTexts[0].indexOf("合计2元") > 0);
		assertTrue(SaveManager.showLink && SaveManager.linkName.length() > 0);
		assertTrue(SaveManager.linkUrl.startsWith("http://localhost/"));
		assertTrue(SaveManager.about.startsWith(SaveManager.helpText) && SaveManager.about.length() > SaveManager.helpText.length());
	}

	@Test
	public void spriteDataGivesFramesAndAnAnimationThatUpdateSteps() {
		game();
		AnimatedSprite sprite = new AnimatedSprite("/shiprole2.png", "/shiprole2.crd");
		assertNotNull(sprite.image);
		// The width of 20 comes from the .crd data, not from the image.
		assertEquals(20, sprite.rect.width);
		sprite.setAnimation(0);
		// The first update leaves frameId at 0, and the second advances it to 1.
		sprite.update();
		assertEquals(0, sprite.frameId);
		sprite.update();
		assertEquals(1, sprite.frameId);
		assertSame(sprite.frameSets[1], sprite.frameSet);
	}

	@Test
	public void textAndMirroredFramesAreDrawnWhereTheyAreAsked() {
		game();
		Image image = Image.createImage(176, 205);
		new TextRenderer(176, 205, 2).drawText(image.getGraphics(), 120, 150, "WWW");
		int[] rgb = new int[40 * 20];
		// Reads the 40x20 block whose corner is where the text was drawn.
		image.getRGB(rgb, 0, 40, 120, 150, 40, 20);
		boolean inked = false;
		for (int i = 0; i < rgb.length; i++) {
			// Masks off alpha, so any pure black pixel counts as ink.
			inked |= (rgb[i] & 0xffffff) == 0;
		}
		assertTrue(inked);
		// Has no assertion and only requires that painting frame 3 mirrored does not throw.
		new Sprite("/menu.png", 1, 5).paintFrame(graphics, 0, 0, 3, true);
	}

	@Test
	public void saveAndLoadKeepTheGameAndTheRank() {
		game();
		BattleScene.armorPoints = 7;
		BattleScene.hardChapter = 4;
		BattleScene.doubleFire = true;
		GameScreen.fullVersion = true;
		SaveManager.saveGame();
		GameScreen.scores[2] = 33333;
		GameScreen.scoreNames[2] = "ABC";
		SaveManager.saveRank();
		// Every saved value is reset before loading, so each assertion below can only pass through
		// storage.
		BattleScene.armorPoints = 0;
		BattleScene.hardChapter = 0;
		BattleScene.doubleFire = false;
		GameScreen.fullVersion = false;
		GameScreen.scores[2] = 0;
		GameScreen.scoreNames[2] = null;
		SaveManager.loadGame();
		SaveManager.loadRank();
		assertEquals(7, BattleScene.armorPoints);
		assertEquals(4, BattleScene.hardChapter);
		assertTrue(BattleScene.doubleFire && GameScreen.fullVersion);
		assertEquals(33333, GameScreen.scores[2]);
		assertEquals("ABC", GameScreen.scoreNames[2]);
	}
}
