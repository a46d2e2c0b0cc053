/*
 * Runs one chapter's battle. The caller calls update until it returns false. Each call goes to
 * just one of the pause menu, the tip panel, a purchase offer or live play. Live play scrolls the
 * map, spawns enemies from its entry table, moves the heroine, enemies, boss and shots, and
 * resolves hits. Enemies, shots and blasts live in fixed-size parallel arrays; when a pool is
 * full, new entries are skipped. Static fields carry score, unlocked chapters, stock items and
 * purchases across battles, outcomes are saved through SaveManager, and paint draws the same state
 * with any panel on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 战斗：一章的地图、敌人、凶兽，以及战斗中的菜单和购买
public class BattleScene {
	/**
	 * The constructor clears this only after placeScore has marked the game ended, so each
	 * chapter's scene adds to the previous total.
	 */
	public static int score;
	public static boolean paused;
	public static int pauseIndex;
	/**
	 * Raised from outside; the next update turns it into a pause whose cursor starts on
	 * pauseMenuItem.
	 */
	public static boolean pauseRequested;
	public static int pauseMenuItem;
	/**
	 * -1 means no tap; a tap value of 0 closes the pause menu or the tip.
	 */
	public static int pointerTap = -1;
	public static int chapter;
	public static boolean tipShown;
	public static boolean showingTip;
	public static boolean holdForTip;
	public static int easyChapter; // 简单难度开放到的章节
	public static int normalChapter; // 普通
	public static int hardChapter; // 困难
	/**
	 * Spent by the star key or automatically by hitHeroine; each point gives 60 ticks of shield.
	 */
	public static int armorPoints = 3; // 金刚罩
	public static int superKills = 3; // 超必杀
	public static int revivesBought; // 已购买的复活
	public static boolean doubleFire; // 超级武器
	public static String[] purchaseTexts = {
			"超级武器：只需CCC元即可拥有超级武器，火力大增！计费标准AAA元/条，共需BBB条，合计CCC元（不含通信费）",
			"您已拥有超级武器" };
	public static String shortMessageText = "生命耗尽！只需CCC元即可原地复活，继续战斗！计费标准AAA元/条，共需BBB条，合计CCC元（不含通信费）";
	private static String[] pauseItems = { "继续游戏", "声音", "返回菜单" };
	/**
	 * Row that the last placeScore call filled, or -1 when the score made no row.
	 */
	private static int rankRow = -1;
	private static boolean gameEnded = true; // 下一章接着计分，直到游戏结束

	public boolean chapterCleared; // 过关，回到选章
	public boolean gameWon; // 六章全部通关
	public boolean finished; // 游戏结束

	int screenWidth;
	int screenHeight;
	TextRenderer controls;
	GameScreen screen;
	int hardLevel;
	TileMap map;
	int shipIndex;
	AnimatedSprite heroine;
	Sprite enemyImage;
	Sprite bossImage;
	int heroX;
	int heroY;
	int lives = 3;
	int blinkTime;
	int shieldTime;
	int charge;
	int flashTime;
	int tick;
	int overlay; // 0 无，1 超级武器，2 复活
	/**
	 * Index of the next entry in map.enemyData to spawn; entries spawn strictly in table order.
	 */
	int nextEntry;

	/**
	 * Twenty enemy slots; a slot is free whenever its enemyStrength is 0 or less.
	 */
	int[] enemyX = new int[20];
	int[] enemyY = new int[20];
	int[] enemyKind = new int[20];
	int[] enemyMotion = new int[20];
	int[] enemyStrength = new int[20];
	int[] enemyShot = new int[20];
	int[] enemyPoints = new int[20];
	int[] enemyTime = new int[20];

	// 子弹坐标以1/100像素计；power为0是敌人的子弹
	int[] shotX = new int[80];
	int[] shotY = new int[80];
	int[] shotVX = new int[80];
	int[] shotVY = new int[80];
	int[] shotPower = new int[80];
	boolean[] shotOn = new boolean[80];

	/**
	 * Ten explosion rings; blastTime counts down from 8 and 0 marks a free slot.
	 */
	int[] blastX = new int[10];
	int[] blastY = new int[10];
	int[] blastTime = new int[10];

	boolean bossOn;
	int bossX;
	int bossY;
	int bossStrength;
	/**
	 * Ring of the boss's last 28 positions, read back 7, 14 and 21 steps behind as body segments.
	 */
	SlotTable bossBody = new SlotTable();

	public BattleScene(int width, int height, TextRenderer controls,
			GameScreen screen, int hardLevel) {
		this.screenWidth = width;
		this.screenHeight = height;
		this.controls = controls;
		this.screen = screen;
		this.hardLevel = hardLevel;
		map = new TileMap(width, height, 16, screen);
		heroX = width >> 1;
		heroY = height - 30;
		if (gameEnded) {
			score = 0;
			gameEnded = false;
		}
		// Clearing these statics keeps a rank row, tap or pause from an earlier battle out of this
		// one.
		rankRow = -1;
		pointerTap = -1;
		paused = false;
		pauseRequested = false;
	}

	public void setShip(int ship) {
		shipIndex = ship;
	}

	public void loadChapter(int level) {
		chapter = level;
		map.loadMap(level);
		map.loadBackground(level);
		// Starts the view at object count times tile size, so the scroll counts tileY down to 0,
		// where the boss appears.
		map.setScrollPosition(0, map.objectCount * map.tileSize);
		nextEntry = 0;
	}

	public void loadImages() {
		// Ship index 1, for example, loads /shiprole2.png with /shiprole2.crd.
		heroine = new AnimatedSprite("/shiprole" + (shipIndex + 1) + ".png",
				"/shiprole" + (shipIndex + 1) + ".crd");
		heroine.setAnimation(0);
		enemyImage = new Sprite("/enemy.png", 4, 1);
		bossImage = new Sprite("/boss.png", 6, 1);
	}

	public static int getRankRow() {
		return rankRow;
	}

	// 分数进入排行榜：下面的名次下移
	static void placeScore() {
		gameEnded = true;
		rankRow = -1;
		// Takes the first row holding a strictly lower score; a tie does not win a row, so 30000
		// against a bottom row of 30000 leaves rankRow at -1.
		for (int i = 0; i < GameScreen.scores.length && rankRow == -1; i++) {
			if (score > GameScreen.scores[i]) {
				rankRow = i;
			}
		}
		if (rankRow != -1) {
			// Shifts rows from the bottom up so each is copied before it is overwritten; the last
			// row drops off.
			for (int i = GameScreen.scores.length - 1; i > rankRow; i--) {
				GameScreen.scores[i] = GameScreen.scores[i - 1];
				GameScreen.scoreNames[i] = GameScreen.scoreNames[i - 1];
			}
			GameScreen.scores[rankRow] = score;
			GameScreen.scoreNames[rankRow] = "无";
		}
		GameScreen.rankNamed = false;
	}

	/**
	 * Because only one branch runs per call, the world, tick and timers stay frozen while any
	 * panel is up.
	 */
	public boolean update() {
		if (pauseRequested) {
			pauseRequested = false;
			paused = true;
			pauseIndex = pauseMenuItem;
		}
		if (paused) {
			updatePause();
		} else if (showingTip) {
			// The key states are cleared so that the press that dismissed the tip is not read
			// again by updateKeys.
			if (controls.selectHeld || controls.digitPressed[5]
					|| controls.leftSoftHeld || controls.rightSoftHeld
					|| pointerTap == 0) {
				controls.reset();
				controls.selectHeld = false;
				pointerTap = -1;
				showingTip = false;
				holdForTip = false;
			}
		} else if (overlay != 0) {
			updateOffer();
		} else {
			updateKeys();
			updateWorld();
		}
		return !(finished || chapterCleared || gameWon);
	}

	/**
	 * Key flags are cleared as read, so one press moves the cursor once; the cursor wraps, so up
	 * from 0 gives (0+3-1)%3 = 2.
	 */
	private void updatePause() {
		if (controls.upHeld) {
			controls.upHeld = false;
			pauseIndex = (pauseIndex + pauseItems.length - 1) % pauseItems.length;
		}
		if (controls.downHeld) {
			controls.downHeld = false;
			pauseIndex = (pauseIndex + 1) % pauseItems.length;
		}
		if (pointerTap == 0) {
			pointerTap = -1;
			paused = false;
		}
		// Item 0 resumes, item 1 toggles sound and stays paused, and item 2 ends the game.
		if (controls.rightSoftHeld || controls.selectHeld) {
			controls.rightSoftHeld = false;
			controls.selectHeld = false;
			if (pauseIndex == 0) {
				paused = false;
			} else if (pauseIndex == 1) {
				toggleSound();
			} else {
				gameOver();
			}
		}
	}

	// 游戏结束：排名，并保存剩下的物品
	private void gameOver() {
		finished = true;
		placeScore();
		SaveManager.saveGame();
	}

	private void toggleSound() {
		GameScreen.musicOn = !GameScreen.musicOn;
		screen.setMusic(GameScreen.musicOn);
	}

	/**
	 * Right soft buys and left soft declines. The weapon is granted only if it is not owned and
	 * SaveManager.isSupported(1) holds, and the offer closes either way. A revive whose check
	 * fails returns early with overlay still 2, so the offer stays up; otherwise it refills lives
	 * to 3 with 40 ticks of blink. Declining the revive ends the game.
	 */
	private void updateOffer() {
		if (controls.rightSoftHeld) {
			controls.rightSoftHeld = false;
			if (overlay == 1 && !doubleFire && SaveManager.isSupported(1)) {
				doubleFire = true;
				SaveManager.saveGame();
			}
			if (overlay == 2) {
				if (!SaveManager.isSupported(1)) {
					return;
				}
				revivesBought++;
				lives = 3;
				blinkTime = 40;
				SaveManager.saveGame();
			}
			overlay = 0;
		}
		if (controls.leftSoftHeld) {
			controls.leftSoftHeld = false;
			if (overlay == 2) {
				gameOver();
			}
			overlay = 0;
		}
	}

	/**
	 * One-shot keys are cleared once handled; movement and the charge keys are read as held.
	 */
	private void updateKeys() {
		if (controls.digitPressed[0]) {
			controls.digitPressed[0] = false;
			toggleSound();
		}
		if (controls.digitPressed[1]) {
			controls.digitPressed[1] = false;
			overlay = 1;
		}
		if (controls.leftSoftHeld) {
			controls.leftSoftHeld = false;
			paused = true;
			pauseIndex = 0;
		}
		if (controls.starHeld) {
			controls.starHeld = false;
			// The shield cannot stack: star only raises it while none is up.
			if (armorPoints > 0 && shieldTime == 0) {
				armorPoints--;
				shieldTime = 60;
			}
		}
		if (controls.poundHeld || controls.rightSoftHeld) {
			controls.poundHeld = false;
			controls.rightSoftHeld = false;
			superKill();
		}
		// Holding select or 5 counts charge up to 30. On the first call without either key, a
		// charge of 20 or more fires one power-20 shot, and charge returns to 0. Five held calls
		// give a charge of 5, so nothing fires.
		if (controls.selectHeld || controls.digitPressed[5]) {
			if (charge < 30) {
				charge++;
			}
		} else {
			if (charge >= 20) {
				addShot(heroX, heroY - 10, 270, 6, 20);
			}
			charge = 0;
		}
		if (controls.upHeld && heroY > 20) {
			heroY -= 4;
		}
		if (controls.downHeld && heroY < screenHeight - 12) {
			heroY += 4;
		}
		if (controls.leftHeld && heroX > 10) {
			heroX -= 4;
		}
		if (controls.rightHeld && heroX < screenWidth - 10) {
			heroX += 4;
		}
	}

	// 超必杀：清除敌人子弹，所有敌人受伤
	private void superKill() {
		if (superKills <= 0) {
			return;
		}
		superKills--;
		flashTime = 6;
		// Power 0 marks enemy shots, so player shots survive.
		for (int i = 0; i < shotOn.length; i++) {
			if (shotPower[i] == 0) {
				shotOn[i] = false;
			}
		}
		// Each live enemy takes 20 and the boss takes 50; an enemy with 30 drops to 10.
		for (int i = 0; i < enemyStrength.length; i++) {
			if (enemyStrength[i] > 0) {
				hurtEnemy(i, 20);
			}
		}
		if (bossOn) {
			hurtBoss(50);
		}
	}

	private void updateWorld() {
		tick++;
		map.scroll(2);
		// Spawns every entry whose row the view has reached, so entries that share a row arrive in
		// the same tick; nextEntry advances even when spawn found no free slot.
		while (nextEntry < map.entryCount
				&& map.enemyData[nextEntry * 7 + 1] >= map.tileY) {
			spawn(nextEntry++);
		}
		// bossStrength is still 0 before the boss first appears, which keeps this from running
		// again while the boss lives.
		if (map.tileY == 0 && !bossOn && bossStrength == 0) {
			bossOn = true;
			bossX = screenWidth >> 1;
			bossY = -30;
			// Chapter 0 on hardLevel 1 gives 100*3/2 = 150; chapter 5 on hardLevel 2 gives 300*4/2
			// = 600.
			bossStrength = (100 + 40 * chapter) * (2 + hardLevel) / 2;
			bossBody.fill(bossX, bossY);
		}
		heroine.update();
		// Auto-fire every fourth tick: one power-1 shot along 270, or with doubleFire a
		// 255/270/285 fan of power-2 shots.
		if (tick % 4 == 0) {
			if (doubleFire) {
				addShot(heroX, heroY - 10, 255, 8, 2);
				addShot(heroX, heroY - 10, 270, 8, 2);
				addShot(heroX, heroY - 10, 285, 8, 2);
			} else {
				addShot(heroX, heroY - 10, 270, 8, 1);
			}
		}
		updateEnemies();
		if (bossOn) {
			updateBoss();
		}
		updateShots();
		if (blinkTime > 0) {
			blinkTime--;
		}
		if (shieldTime > 0) {
			shieldTime--;
		}
		if (flashTime > 0) {
			flashTime--;
		}
		for (int i = 0; i < blastTime.length; i++) {
			if (blastTime[i] > 0) {
				blastTime[i]--;
			}
		}
	}

	// 地图数据：种类，行，x，动作，强度，射击方式，分数/10
	private void spawn(int entry) {
		// Takes the first free slot; with all 20 busy, the entry is lost.
		for (int i = 0; i < enemyStrength.length; i++) {
			if (enemyStrength[i] <= 0) {
				int k = entry * 7;
				enemyKind[i] = map.enemyData[k];
				enemyX[i] = map.enemyData[k + 2];
				enemyY[i] = -10;
				enemyMotion[i] = map.enemyData[k + 3];
				// Scales by (2+hardLevel)/2, so a table value of 10 becomes 10, 15 or 20 for
				// levels 0, 1 or 2.
				enemyStrength[i] = map.enemyData[k + 4] * (2 + hardLevel) / 2;
				enemyShot[i] = map.enemyData[k + 5];
				enemyPoints[i] = map.enemyData[k + 6] * 10;
				enemyTime[i] = 0;
				return;
			}
		}
	}

	private void updateEnemies() {
		for (int i = 0; i < enemyStrength.length; i++) {
			if (enemyStrength[i] <= 0) {
				continue;
			}
			// t counts ticks alive, 1 on the enemy's first update.
			int t = ++enemyTime[i];
			// Motion 1 sways along a cosine while falling 2 a tick. Motion 2 halts for ticks 26 to
			// 99. Any other value falls 2+motion a tick, so 0 falls 2.
			if (enemyMotion[i] == 1) {
				enemyX[i] += Trig.cos(t * 6) * 3 / 10000;
				enemyY[i] += 2;
			} else if (enemyMotion[i] == 2 && t > 25 && t < 100) {
				// 停下射击
			} else {
				enemyY[i] += 2 + enemyMotion[i];
			}
			// Leaving past the bottom margin frees the slot with no points or blast.
			if (enemyY[i] > screenHeight - 10) {
				enemyStrength[i] = 0;
				continue;
			}
			// Fires when t modulo 60, 45 or 30 (hardLevel 0, 1, 2) is 10, such as ticks 10, 70 and
			// 130 on level 0. It fires only while the enemy is over 60 pixels above the heroine,
			// and shot type 2 gives a three-shot fan.
			if (enemyShot[i] != 0 && t % (60 - 15 * hardLevel) == 10 && enemyY[i] < heroY - 60) {
				shoot(enemyX[i], enemyY[i], enemyShot[i] == 2 ? 3 : 1);
			}
			if (near(enemyX[i], enemyY[i], 14)) {
				hitHeroine();
			}
		}
	}

	private void updateBoss() {
		// The boss descends 1 pixel a tick to y=40, then sways about the screen centre on
		// Trig.sin(tick*3).
		if (bossY < 40) {
			bossY++;
		} else {
			bossX = (screenWidth >> 1) + Trig.sin(tick * 3) * 60 / 10000;
		}
		bossBody.position = (bossBody.position + 1) % 28;
		bossBody.xs[bossBody.position] = bossX;
		bossBody.ys[bossBody.position] = bossY;
		// A three-shot fan on each multiple of 40 ticks, and a single aimed shot 20 ticks later.
		if (tick % 40 == 0) {
			shoot(bossX, bossY + 15, 3);
		} else if (tick % 40 == 20) {
			shoot(bossX, bossY + 15, 1);
		}
		// k=0 is the head in the newest slot, with a 24 box; k=1..3 read 7, 14 and 21 slots back
		// with a 10 box. For example, position 3 with k=1 reads (3+28-7)%28 = 24.
		for (int k = 0; k < 4; k++) {
			int p = (bossBody.position + 28 - 7 * k) % 28;
			if (near(bossBody.xs[p], bossBody.ys[p], k == 0 ? 24 : 10)) {
				hitHeroine();
			}
		}
	}

	private void updateShots() {
		for (int i = 0; i < shotOn.length; i++) {
			if (!shotOn[i]) {
				continue;
			}
			shotX[i] += shotVX[i];
			shotY[i] += shotVY[i];
			// Dividing by 100 gives the pixel position used for culling and hit tests.
			int x = shotX[i] / 100;
			int y = shotY[i] / 100;
			if (x < -10 || x > screenWidth + 10 || y < -10
					|| y > screenHeight + 10) {
				shotOn[i] = false;
			} else if (shotPower[i] == 0) {
				if (near(x, y, 5)) {
					shotOn[i] = false;
					hitHeroine();
				}
			} else {
				// Only the charge shot (power 20) exceeds 2, so it gets a half-width of 20 instead
				// of 10.
				int r = shotPower[i] > 2 ? 20 : 10;
				// The loop stops once the shot is spent, so a shot hurts at most one enemy, and
				// the boss only if no enemy took it.
				for (int j = 0; j < enemyStrength.length && shotOn[i]; j++) {
					if (enemyStrength[j] > 0 && Math.abs(enemyX[j] - x) < r
							&& Math.abs(enemyY[j] - y) < 10) {
						shotOn[i] = false;
						hurtEnemy(j, shotPower[i]);
					}
				}
				if (shotOn[i] && bossOn && Math.abs(bossX - x) < 30
						&& Math.abs(bossY - y) < 20) {
					shotOn[i] = false;
					hurtBoss(shotPower[i]);
				}
			}
		}
	}

	/**
	 * Clamping to 0 marks the slot free; the points are scored once, at the kill.
	 */
	void hurtEnemy(int i, int power) {
		enemyStrength[i] -= power;
		if (enemyStrength[i] <= 0) {
			enemyStrength[i] = 0;
			score += enemyPoints[i];
			blast(enemyX[i], enemyY[i]);
		}
	}

	/**
	 * Any hit that takes strength to 0 or below kills the boss for 5000+1000*chapter points, which
	 * is 10000 in chapter 5.
	 */
	void hurtBoss(int power) {
		bossStrength -= power;
		if (bossStrength > 0) {
			return;
		}
		bossOn = false;
		blast(bossX, bossY);
		score += 5000 + 1000 * chapter;
		// Chapters 0 to 4 open the next chapter for the current difficulty only, and Math.max
		// never lowers an earlier unlock; chapter 5 wins the game and places the score.
		if (chapter < 5) {
			if (hardLevel == 0) {
				easyChapter = Math.max(easyChapter, chapter + 1);
			} else if (hardLevel == 1) {
				normalChapter = Math.max(normalChapter, chapter + 1);
			} else {
				hardChapter = Math.max(hardChapter, chapter + 1);
			}
			chapterCleared = true;
		} else {
			gameWon = true;
			placeScore();
		}
		screen.recordLevel(chapter);
		SaveManager.saveGame();
	}

	// 主角被击中：金刚罩自动保护，否则失去一条命
	void hitHeroine() {
		// Blink after a lost life, or a raised shield, makes the heroine immune.
		if (blinkTime > 0 || shieldTime > 0) {
			return;
		}
		if (armorPoints > 0) {
			armorPoints--;
			shieldTime = 60;
			return;
		}
		lives--;
		// The 60 blink ticks are drawn as two shown frames out of every four in paint.
		blinkTime = 60;
		blast(heroX, heroY);
		// With no lives left, overlay 2 opens the revive offer, and update then runs only
		// updateOffer.
		if (lives <= 0) {
			overlay = 2;
		}
	}

	/**
	 * Square box test: both axis distances must be under r.
	 */
	private boolean near(int x, int y, int r) {
		return Math.abs(x - heroX) < r && Math.abs(y - heroY) < r;
	}

	/**
	 * With all ten rings busy, the blast is not shown.
	 */
	private void blast(int x, int y) {
		for (int i = 0; i < blastTime.length; i++) {
			if (blastTime[i] == 0) {
				blastX[i] = x;
				blastY[i] = y;
				blastTime[i] = 8;
				return;
			}
		}
	}

	// 瞄准主角，count>1时呈扇形
	private void shoot(int x, int y, int count) {
		// Steps round every 5 degrees and keeps the angle whose direction has the largest dot
		// product with the vector to the heroine.
		int aim = 90;
		int best = Integer.MIN_VALUE;
		for (int a = 0; a < 360; a += 5) {
			int dot = (heroX - x) * Trig.cos(a) + (heroY - y) * Trig.sin(a);
			if (dot > best) {
				best = dot;
				aim = a;
			}
		}
		// Fan offsets are (i - count/2)*20: count 3 gives -20, 0 and +20, and count 1 gives 0.
		for (int i = 0; i < count; i++) {
			addShot(x, y, aim + (i - count / 2) * 20, 2, 0);
		}
	}

	/**
	 * With all 80 slots busy, the shot is dropped; velocities share the hundredth units of the
	 * positions, since updateShots adds them directly.
	 */
	private void addShot(int x, int y, int angle, int speed, int power) {
		for (int i = 0; i < shotOn.length; i++) {
			if (!shotOn[i]) {
				shotOn[i] = true;
				shotX[i] = x * 100;
				shotY[i] = y * 100;
				shotVX[i] = speed * Trig.cos(angle) / 100;
				shotVY[i] = speed * Trig.sin(angle) / 100;
				shotPower[i] = power;
				return;
			}
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		map.drawBackground(g, 0, 0);
		// The clip is reset after the background, and after the heroine below, so later drawing
		// covers the whole screen whatever clip those calls leave.
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < enemyStrength.length; i++) {
			if (enemyStrength[i] > 0) {
				enemyImage.paintFrame(g, enemyX[i] - 10, enemyY[i] - 10,
						enemyKind[i] % 4, false);
			}
		}
		if (bossOn) {
			g.setColor(0x884422);
			// Segments are drawn from the oldest (k=3) to the newest, so the boss image is painted
			// over them.
			for (int k = 3; k > 0; k--) {
				int p = (bossBody.position + 28 - 7 * k) % 28;
				g.fillArc(bossBody.xs[p] - 10, bossBody.ys[p] - 10, 20, 20, 0, 360);
			}
			bossImage.paintFrame(g, bossX - 30, bossY - 20, chapter, false);
		}
		for (int i = 0; i < shotOn.length; i++) {
			if (shotOn[i]) {
				int x = shotX[i] / 100;
				int y = shotY[i] / 100;
				if (shotPower[i] == 0) {
					g.setColor(0xff3030);
					g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
				} else {
					g.setColor(shotPower[i] > 2 ? 0x80e0ff : 0xffff40);
					int r = shotPower[i] > 2 ? 20 : 2;
					g.fillRect(x - r, y - 4, r * 2, 8);
				}
			}
		}
		g.setColor(0xff8000);
		for (int i = 0; i < blastTime.length; i++) {
			if (blastTime[i] > 0) {
				// The ring grows as blastTime falls: 8 gives a radius of 4, and 1 gives 18.
				int r = 20 - blastTime[i] * 2;
				g.drawArc(blastX[i] - r, blastY[i] - r, r * 2, r * 2, 0, 360);
			}
		}
		if (blinkTime % 4 < 2) {
			heroine.draw(g, heroX - 10, heroY - 12);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		if (shieldTime > 0) {
			g.setColor(0xffd700);
			g.drawArc(heroX - 16, heroY - 16, 32, 32, 0, 360);
		}
		if (charge > 0) {
			g.setColor(charge >= 20 ? 0x80e0ff : 0xffffff);
			// Bar width is charge*20/30: 20 pixels at a full 30, and 13 at the firing threshold of
			// 20, where the colour also changes.
			g.fillRect(heroX - 10, heroY + 14, charge * 20 / 30, 3);
		}
		if (flashTime > 0) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		GameScreen.drawOutlinedText(g, "分" + score + " 命" + lives + " 罩"
				+ armorPoints + " 杀" + superKills, screenWidth >> 1, 2, 0,
				0xffffff);
		if (paused) {
			String[] lines = new String[pauseItems.length];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = (i == pauseIndex ? "> " : "") + pauseItems[i]
						+ (i == 1 ? (GameScreen.musicOn ? "：开" : "：关") : "");
			}
			drawPanel(g, lines, null, "确定");
		} else if (showingTip) {
			drawPanel(g, GameScreen.wrapText(SaveManager.helpText,
					screenWidth - 20), null, "继续");
		} else if (overlay != 0) {
			// Once doubleFire is owned, the last purchaseTexts entry is shown with a confirm label
			// instead of buy.
			String text = overlay == 2 ? shortMessageText
					: purchaseTexts[doubleFire ? purchaseTexts.length - 1 : 0];
			drawPanel(g, GameScreen.wrapText(text, screenWidth - 20),
					overlay == 2 ? "结束" : "返回", overlay == 1 && doubleFire ? "确定" : "购买");
		}
	}

	/**
	 * Centres the lines vertically, with top = (screenHeight - lines*lineHeight)/2 and a 6 pixel
	 * margin around them. Soft key labels sit in the bottom corners, and the left one is skipped
	 * when null.
	 */
	private void drawPanel(Graphics g, String[] lines, String left, String right) {
		int lineHeight = GameScreen.menuFont.getHeight() + 2;
		int top = (screenHeight - lines.length * lineHeight) >> 1;
		g.setColor(0x202040);
		g.fillRect(4, top - 6, screenWidth - 8, lines.length * lineHeight + 12);
		for (int i = 0; i < lines.length; i++) {
			GameScreen.drawOutlinedText(g, lines[i], screenWidth >> 1, top
					+ lineHeight * i, 0, 0xffffff);
		}
		int y = screenHeight - lineHeight;
		if (left != null) {
			GameScreen.drawOutlinedText(g, left, 16, y, 0, 0xffffff);
		}
		GameScreen.drawOutlinedText(g, right, screenWidth - 16, y, 0, 0xffffff);
	}
}
