/*
 * Drives the whole front end of the game as one full-screen MIDP canvas. The constructor loads
 * settings and menu art, then starts a thread that runs run(). run() is a state machine keyed on
 * screenState and polled every 50 ms: it reads key flags from controls (a TextRenderer), switches
 * screens and loads or drops the sprite set each screen needs. paint() draws whatever screenState
 * selects, plus the startup logos and the loading bar. Starting a battle clears menuLoopOn, and
 * run() then calls BattleScene.update until it returns false. After that it sends the player to
 * the score entry, ranking, chapter map or main menu. Static fields such as screen size, font,
 * music player, unlock flags and the rank table are shared with BattleScene and SaveManager.
 */
package unnamed;

import game.WarForce;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Runnable {
	public static int screenWidth;
	public static int screenHeight;
	public static int itemSpacing;
	public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int hardLevel;
	/**
	 * Pairs of x,y positions on the chapter map, read at selectedLevel*2 and selectedLevel*2+1, so
	 * the six pairs cover chapters 0 to 5; chapter 2, for example, puts the ship marker at (138,
	 * 80).
	 */
	int[] slotPositions = { 40, 170, 100, 130, 138, 80, 30, 75, 45, 20, 150,
			20 };
	String[] helpPages;
	String[] wrappedCredits;
	private int menuLeft;
	private int menuTop;
	private int menuOffsetX;
	private int menuOffsetY;
	private int rowHeight;
	private int shipOffsetX;
	private int shipOffsetY;
	private int gridLeft;
	private int gridTop;
	private int gridRowSpacing;
	/**
	 * Indexed by hardLevel; the last entry is drawn greyed out until hardUnlocked is set.
	 */
	private String[] difficultyNames = { "简单", "普通", "困难" };
	public static int shipIndex;
	Sprite menuBackground;
	Sprite menuArrow;
	Sprite levelBanner;
	Sprite levelTextImage;
	Sprite menuButtons;
	Sprite moreButton;
	Sprite selectShipImage;
	Sprite touImage;
	Sprite rankBackground;
	Sprite winImage;
	Sprite rankNumbers;
	Sprite okButton;
	Sprite titleImage;
	Sprite hardImage;
	Sprite planeAttackImage;
	Sprite yumaoImage;
	Sprite arrowImage;
	/**
	 * Set to 10 while a left or right menu key is being handled, so the matching arrow is pushed
	 * outward for that frame.
	 */
	private byte keyOffsetRight;
	private byte keyOffsetLeft;
	Sprite loadingIcon;
	Sprite loadingBar;
	AnimatedSprite[] shipSprites;
	AnimatedSprite playAnimA;
	AnimatedSprite playAnimB;
	boolean loading;
	boolean movingLeft;
	boolean scrolling;
	boolean gameWon;
	boolean chapterCleared;
	boolean gameFinished;
	boolean running;
	boolean battleActive;
	boolean gameLoopOn;
	boolean menuLoopOn;
	private int maxScrollSpeed;
	private int scrollAccel;
	/**
	 * Shared paint counter: ship select uses it to delay the play animation, chapter select uses
	 * it to pace the map sprite, and the post-game ranking uses it to blink the player's row.
	 */
	private int frameCounter;
	private int animTick;
	int paintCounter;
	int lastBattleResult;
	int planeStartX;
	int planeStartY;
	int pendingCount;
	int[] levelRecords;
	/**
	 * Screen codes: 0..lastMenuEntry main menu entries, 6 chapter map, 7 difficulty, 8 chapter
	 * story, 9 opening story, 10 ship select, 11 picture slideshow, 12 character offer, 13
	 * full-version offer, 14 ranking, 20 score table, 21-24 help, 25 music setting, 30 score
	 * entry, 40 and 60 post-game ranking.
	 */
	int screenState;
	int columnCount;
	int columnKind;
	int loadProgress;
	int scrollSpeed;
	int scrollDelta;
	/**
	 * Ship position on the select screen in 1/64-pixel units; paint shifts it right by 6 before
	 * drawing, so 4200 is pixel 65.
	 */
	int scrollX;
	int scrollY;
	int selectedLevel;
	static int[] scores;
	static String[] scoreNames;
	public WarForce midlet;
	public TextRenderer controls;
	public GridPainter resultPanel;
	public BattleScene battle;
	public HighScoreTable saveData;
	public static SaveManager saveManager;
	private int helpPageCount;
	private int helpPageIndex;
	/**
	 * Highest main-menu index, used to wrap left and right navigation; with the extra link entry
	 * at index 1 there are six entries (0-5), otherwise five.
	 */
	public int lastMenuEntry = 5;
	public int introFrame = 0;
	Image introImage;
	/**
	 * While true, paint shows only the startup logos; introFrame is the paint count at which they
	 * end and introCounter counts paints.
	 */
	boolean showingIntro = true;
	int introCounter;
	static boolean creditsUnlocked;
	static boolean fullVersion;
	static boolean hardUnlocked;
	String promoText = "游戏提供一次试玩，开启完整版享受更多震撼关卡，更多Boss等你来挑战！！！";
	static String paymentPrefix = "正版验证：您只需EEE元便可永久拥有最华丽、最爽快、完全媲美街机射击游戏！计费标准AAA元/条，共需DDD条，合计EEE元（不含通信费）\n现已发送：";
	static String paymentDetail = "只需CCC元即可使用此角色，使用水泡攻击，更有华丽的冰枪雨等蓄力技能等你尝试，计费标准AAA元/条，共需BBB条，合计CCC元（不含通信费）";
	/**
	 * Raised by checkCredits on each accepted confirm; the full version opens once it exceeds
	 * SaveManager.priceMultiplier.
	 */
	static byte purchaseCount = 0;
	String[] storyLines;
	private int storyScroll;
	/**
	 * Index 0 is the opening story shown on screen 9; entry selectedLevel + 1 is the story for
	 * chapters 0 to 5 shown on screen 8.
	 */
	String[] storyTexts = {
			"黄帝与蚩尤战于涿鹿，蚩尤利用地理优势布下六绝阵，并派遣手下六凶兽分别镇守，黄帝不能取胜，精思祷天，数日后，有两女乘丹凤，御景龙，欲助黄帝战六凶兽，两女擅长冰火之法，被后世称为九天玄女",
			"盘蛇岛\n千年蛇后，颜色翠绿，有九头，身长百米，挥动可产生暴风，因修炼走火入魔，嗜血好杀，被蚩尤捕获，成了一只没有理性的人间妖兽",
			"悬天门\n螭吻，本是龙之九子，鱼形的龙，两翅坚硬如铁，因形如妖兽被世人嘲讽，故产生邪念，被蚩尤利用为其效命。",
			"赤炼洞\n地狱来的恶鬼与罗刹同为毗沙门天王的的眷属。他性格凶悍、迅猛，相貌令人生畏。专门吞噬那些不能超生转世的孤魂", "锁仙渡\n佛国六道众之一。他具有天神的威力神通，却没有天神的善行，但又有人的七情六欲。因此，他是一种非神、非鬼、非人，界于神、鬼、人之间的怪物。",
			"通天阁\n蚩尤手下大将，尾部巨刺长大伍米，可以射出毒刺，两个大钳子可以夹碎岩石，力大无穷。",
			"幽冥冢\n蚩尤以无上法力支配已死的凤凰，利用黄帝对凤凰的信仰攻击黄帝" };
	private boolean musicPrompt;
	public static SoundPlayer bgMusic;
	public static boolean musicOn = true;
	public static boolean lastMusicSetting = false;
	public static boolean rankNamed = false;
	public static boolean menuVisible = false;
	int introSprite;
	int spriteTimer;
	Image pictureImage;

	public GameScreen() {
	}

	/**
	 * SaveManager.loadConfig must run before SaveManager.showLink is read and before
	 * loadMenuImages, because both depend on the loaded configuration. The thread that runs run()
	 * starts before the rank and save data are loaded.
	 */
	public GameScreen(WarForce parent) {
		setFullScreenMode(true); // 全屏幕模式

		screenWidth = 176; // 屏幕宽
		screenHeight = 205;
		menuLeft = 120; // 菜单左边
		menuTop = 100; // 菜单上边
		menuOffsetX = 0; // 菜单偏移
		menuOffsetY = 50; // 菜单偏移
		shipOffsetX = 14; // 战舰偏移
		shipOffsetY = 50; // 战舰偏移
		gridLeft = 70; // 网格左边
		gridTop = 150; // 网格上边
		gridRowSpacing = 15;
		rowHeight = 22;
		itemSpacing = 22;
		midlet = parent;
		controls = null;
		battle = null;
		resultPanel = null;
		gameLoopOn = true;
		menuLoopOn = true;
		battleActive = false;
		menuBackground = null;
		selectShipImage = null;
		musicPrompt = false;
		paintCounter = 0;
		running = false;
		shipIndex = 1;
		scrollSpeed = 0;
		loading = false;
		levelRecords = new int[3];
		scores = new int[5];
		scoreNames = new String[5];
		gameWon = false;
		gameFinished = false;
		planeStartX = 265;
		planeStartY = 304;
		pendingCount = 0;
		loadProgress = 0;
		shipSprites = new AnimatedSprite[5];
		SaveManager.loadConfig();

		scrollAccel = 110;
		maxScrollSpeed = 300;
		// Without the link entry, the menu has one entry fewer, and every index after 0 shifts
		// down by one in run() and paint().
		if (!SaveManager.showLink)
			lastMenuEntry = 4;
		loadMenuImages();
		new Thread(this).start();
		playMusic("/Sound.mid");
		SaveManager.loadRank();
		creditsUnlocked = true;
		SaveManager.loadGame();
	}

	/**
	 * Forces a redraw when the canvas becomes visible again.
	 */
	protected void showNotify() {
		repaint();
	}

	/**
	 * If the canvas is hidden during a battle, BattleScene is told to pause with its first
	 * pause-menu item selected, so play does not continue unseen.
	 */
	protected void hideNotify() {
		if (battle != null) {
			BattleScene.pauseRequested = true;
			BattleScene.pauseMenuItem = 0;
			repaint();
		}
	}

	/**
	 * A new player is created only when none exists, so switching tracks needs releaseMusic first;
	 * run() does this before loading "/Sence.mid" and again before "/Sound.mid".
	 */
	public static void playMusic(String resKey) {
		if (bgMusic == null) {
			bgMusic = new SoundPlayer(resKey, "audio/midi", -1, 0);
		}
	}

	public static void releaseMusic() {
		if (bgMusic == null) {
			return;
		}
		bgMusic.release();
		bgMusic = null;
	}

	/**
	 * Stores a 1-based count of levels reached for the current ship, and only raises it. For
	 * example, passing level 2 with a stored 2 makes level 3, which is saved in levelRecords and
	 * in saveData.scores[shipIndex].
	 */
	public void recordLevel(int level) {

		level++;
		if (level > levelRecords[shipIndex]) {
			levelRecords[shipIndex] = level;
			saveData.scores[shipIndex] = level;
			saveData.clear();
		}
	}

	private void drawRankBackground(Graphics g) {
		// loadRankImages sets menuVisible and the unload methods clear it, so this guard stops
		// drawing after the rank sprites are gone.
		if (!menuVisible)
			return;
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		rankBackground.paint(g, 0, 0);
		touImage.paint(g, (screenWidth - touImage.width) >> 1, 0);
		winImage.paintFrame(g, menuOffsetX, menuOffsetY - 3, 0, false);
		winImage.paintFrame(g, menuOffsetX, menuOffsetY - 3 + 30, 1,
				false);
	}

	/**
	 * Frame 0 of the ok strip goes in the bottom-right corner; the bottom-left corner gets frame 1
	 * or frame 2 depending on flag.
	 */
	private void drawBottomBar(Graphics g, boolean flag) {
		okButton.paintFrame(g, screenWidth - okButton.frameWidth,
				screenHeight - okButton.height, 0, false);

		if (flag) {
			okButton.paintFrame(g, 0, screenHeight - okButton.height,
					1, false);
		} else {
			okButton.paintFrame(g, 0, screenHeight - okButton.height,
					2, false);
		}
	}

	/**
	 * repaint only queues a paint, so the 20 ms sleep gives paint a chance to run while loading is
	 * true. The loading sprites are reloaded on every call and dropped once progress reaches 95.
	 */
	public void showLoading(int progress) {
		loading = true;
		loadLoadingImages();
		loadProgress = progress;
		repaint();
		sleep(20);
		loading = false;
		if (progress >= 95 && !loading) {
			unloadLoadingImages();
		}

	}

	/**
	 * Key events only record state in controls; run() reads those flags on its next tick and
	 * clears the ones it acts on.
	 */
	public void keyPressed(int keyCode) {
		if (controls != null) {
			controls.setKeyDown(keyCode);
		}

	}

	public void keyReleased(int keyCode) {
		if (controls != null) {
			controls.setKeyUp(keyCode);
		}

	}

	public void pointerReleased(int x, int y) {
		BattleScene.pointerTap = 0;
	}

	public void paint(Graphics g) {
		g.setFont(menuFont);
		// 开场logo
		if (showingIntro) {
			try {
				if (SaveManager.showSpLogo) {
					introFrame += 15;
					introImage = Image.createImage("/sp1.png");
					SaveManager.showSpLogo = false;
				}
				if (introCounter > introFrame && SaveManager.showHaKuNaLogo) {
					introImage = null;
					introFrame += 15;
					introImage = Image.createImage("/sp2.png");
					SaveManager.showHaKuNaLogo = false;
				}
			} catch (IOException e) {
			}
			if (introImage != null) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(introImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			// Once the logos have run their course, the music question is shown, and its
			// background and button images are loaded first.
			if (introCounter++ > introFrame) {
				showingIntro = false;
				introImage = null;
				musicPrompt = true;
				ensureBaseImages();
			}
			return;
		}
		if (loading) {
			g.setClip(0, 0, screenWidth, screenHeight);
			// Note the precedence in these expressions: subtraction binds before >>, so
			// screenWidth - loadingIcon.width >> 1 means (screenWidth - width) / 2. The clip
			// height shows loadProgress percent of the bar; at 45 with a 40-pixel bar, 18 rows are
			// visible.
			fillGradient(g, 0, 0, screenWidth, screenHeight, 0xf7d6b5,
					0x562c01, true);
			loadingIcon.paintCentered(g, screenWidth >> 1, screenHeight >> 1);
			g.setClip(screenWidth - loadingIcon.width >> 1,
					screenHeight - loadingIcon.height >> 1,
					loadingBar.width, loadingBar.height
							* loadProgress / 100);
			loadingBar.paintImage(g,
					screenWidth - loadingIcon.width >> 1,
					screenHeight - loadingIcon.height >> 1, true);
			return;
		}
		// Nothing is drawn until run() has built controls and the save data and has set running.
		if (!running) {
			return;
		}
		if (menuLoopOn) {
			if (menuBackground != null) {
				// Screens 6, 40 and 60 paint their own full-screen backgrounds, so the menu
				// background and arrows are skipped for them.
				if (screenState != 40 && screenState != 60 && screenState != 6) {
					// 在坐标paint菜单背景
					menuBackground.paint(g, 0, 0);
					animTick++;
					// Both arrows sit at the button's edge; they move out by 10 while a key is
					// handled and jitter by animTick % 3. On the link entry, the gap is half the
					// width of the more button.
					int arrowOffset = menuArrow.width;
					if (SaveManager.showLink && screenState == 1)
						arrowOffset = moreButton.width >> 1;
					menuArrow.paintFrame(g,
							(screenWidth >> 1) + arrowOffset + 10
									+ keyOffsetRight + animTick % 3,
							screenHeight - menuButtons.frameHeight - 10, 0,
							false);
					menuArrow.paintFrame(g, (screenWidth
							- menuButtons.width >> 1)
							- arrowOffset + 5 - keyOffsetLeft - animTick % 3,
							screenHeight - menuButtons.frameHeight - 10, 0,
							true);
					if (SaveManager.showLink) {
						// menu.png has five frames. With the link entry, index 1 shows the
						// separate more button, and the other entries use frame screenState - 1;
						// without it, the frame equals screenState.
						switch (screenState) {
						case 0:
							menuButtons.paintFrame(g, screenWidth
									- menuButtons.width >> 1,
									screenHeight - menuButtons.frameHeight
											- 15, screenState, false);
							break;
						case 1:
							moreButton.paint(g,
									screenWidth - moreButton.width
											>> 1, screenHeight
											- menuButtons.frameHeight - 15);
							break;
						case 2:// 排行榜
							menuButtons.paintFrame(g, screenWidth
									- menuButtons.width >> 1,
									screenHeight - menuButtons.frameHeight
											- 15, screenState - 1, false);
							break;
						case 3:// 设置
							menuButtons.paintFrame(g, screenWidth
									- menuButtons.width >> 1,
									screenHeight - menuButtons.frameHeight
											- 15, screenState - 1, false);
							break;
						case 4:// 帮助
							menuButtons.paintFrame(g, screenWidth
									- menuButtons.width >> 1,
									screenHeight - menuButtons.frameHeight
											- 15, screenState - 1, false);
							break;
						case 5:
							menuButtons.paintFrame(g, screenWidth
									- menuButtons.width >> 1,
									screenHeight - menuButtons.frameHeight
											- 15, screenState - 1, false);
							break;
						}
					} else {
						menuButtons.paintFrame(g, screenWidth
								- menuButtons.width >> 1, screenHeight
								- menuButtons.frameHeight - 15,
								screenState, false);
					}
				}
				// The soft-key labels match run(): the left soft key turns music off and the right
				// soft key turns it on.
				if (musicPrompt) {
					g.setClip(0, 0, screenWidth, screenHeight);
					selectShipImage.paint(g, 0, 0);
					drawOutlinedText(g, "是否开启音乐", screenWidth >> 1,
							screenHeight >> 1, 16777215, 0);
					g.setColor(0xffffff);
					drawOutlinedText(g, "关", menuFont.stringWidth("国"),
							screenHeight - menuFont.getHeight() - 3, 0, 16777215);
					drawOutlinedText(g, "开", screenWidth
							- menuFont.stringWidth("国"), screenHeight
							- menuFont.getHeight() - 3, 0, 16777215);
				} else if (screenState <= lastMenuEntry) {
					int i = 0;
					int y = menuTop - 10;
					controls.setIndex(1);
					while (i < 5) {
						if (i == 2 && !controls.active) {
							i++;
						}
						if (i == 1 && controls.visible) {

						}
						if (SaveManager.showLink) {

							i++;
							y += rowHeight;

						} else {
							i++;
							y += rowHeight;
						}
					}
				}
			}
			// paint returns early on screen 10 while menuVisible is false, that is, after the
			// ship-select sprites have been dropped.
			if (screenState == 10) {
				if (!menuVisible)
					return;
				controls.setIndex(0);
				if (!scrolling) {

				}
				selectShipImage.paint(g, 0, 0);
				drawBottomBar(g, false);
				g.setClip(0, 0, screenWidth, screenHeight);
				titleImage.paint(g, screenWidth - titleImage.width
						>> 1, 15);
				arrowImage.paint(g, 5, screenHeight >> 1);
				arrowImage.paintTransformed(g, screenWidth - arrowImage.width
						- 5, screenHeight >> 1, 3);
				planeAttackImage.paintCentered(g, gridLeft
						- planeAttackImage.width, gridTop);
				// Draws a blank 3 x 5 grid with frame 3 first. Each ship then fills a row-by-row
				// count over it: ship 2 fills 3, 2 and 5 cells, and ship 1 fills 5, 3 and 2.
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 5; j++) {
						yumaoImage.paintCenteredFrame(
								g,
								gridLeft + j * yumaoImage.frameWidth,
								gridTop + i * gridRowSpacing, 3, false);
					}
				}
				if (shipIndex == 2) {
					// run() resets frameCounter to 0 on every scrolling tick, so the play
					// animation appears only 8 paints after the carousel stops.
					if (++frameCounter >= 8) {
						playAnimB.draw(g, screenWidth - 20 >> 1, shipOffsetY);
						if (frameCounter % 2 == 0) {
							playAnimB.update();
						}
					}
					if (frameCounter % 2 == 0) {
						shipSprites[shipIndex].update();
					}
					for (int i = 0; i < 3; i++) {
						switch (i) {
						case 0:
							columnCount = 3;
							columnKind = 1;
							break;
						case 1:
							columnCount = 2;
							columnKind = 0;
							break;
						case 2:
							columnCount = 5;
							columnKind = 2;
						}
						for (int j = 0; j < columnCount; j++) {
							yumaoImage.paintCenteredFrame(g, gridLeft + j
									* yumaoImage.frameWidth, gridTop + i
									* gridRowSpacing, columnKind, false);
						}
					}
				}
				if (shipIndex == 1) {
					if (frameCounter % 2 == 0) {
						shipSprites[shipIndex].update();
					}
					if (++frameCounter >= 8) {
						playAnimA.draw(g, screenWidth - 20 >> 1, shipOffsetY);
						if (frameCounter % 2 == 0) {
							playAnimA.update();
						}
					}
					for (int i = 0; i < 3; i++) {
						switch (i) {
						case 0:
							columnCount = 5;
							columnKind = 1;
							break;
						case 1:
							columnCount = 3;
							columnKind = 0;
							break;
						case 2:
							columnCount = 2;
							columnKind = 2;
						}
						for (int j = 0; j < columnCount; j++) {
							yumaoImage.paintCenteredFrame(g, gridLeft + j
									* yumaoImage.frameWidth, gridTop + i
									* gridRowSpacing, columnKind, false);
						}
					}
				}
				if (shipIndex == 1) {
					shipSprites[shipIndex].draw(g,
							(scrollX >> 6) + shipOffsetX, (scrollY >> 6)
									+ shipOffsetY);
				} else if (shipIndex == 2) {
					shipSprites[shipIndex].draw(g,
							(scrollX >> 6) + shipOffsetX, (scrollY >> 6)
									+ shipOffsetY);
				}
			}

			if (screenState == 6) {
				// shipSprites slots 3 and 4 hold the chapter-map versions of ships 1 and 2; the
				// sprite advances every third paint.
				if (++frameCounter % 3 == 1) {
					shipSprites[shipIndex + 2].update();
				}
				if (fullVersion || !creditsUnlocked) {
					String levels[] = { "第一章：盘蛇岛", "第二章：悬天门", "第三章：赤炼洞",
							"第四章：锁仙渡", "第五章：通天阁", "第六章：幽冥冢" };
					chapterCleared = false;
					levelBanner.paint(g, 0, 0);
					shipSprites[shipIndex + 2].draw(g,
							slotPositions[selectedLevel * 2],
							slotPositions[selectedLevel * 2 + 1]);
					// k is the number of tiles needed to span a sample chapter title plus 2. The
					// row is a left cap (frame 0), middle tiles (frame 1) and a right cap (frame
					// 2) at x1 + (k-1) tile widths. For example, a 96-pixel title with 16-pixel
					// tiles gives k = 8, which is 128 pixels centred.
					int k = menuFont.stringWidth("第五章：楼兰古城")
							/ levelTextImage.frameWidth + 2;
					int x1 = screenWidth - k * levelTextImage.frameWidth >> 1;
					for (int x = 1; x < k; x++) {
						levelTextImage.paintFrame(g, x1 + x
								* levelTextImage.frameWidth,
								screenHeight / 3, 1, false);
					}
					levelTextImage.paintFrame(g, x1,
							screenHeight / 3, 0, false);
					levelTextImage.paintFrame(g, x1
							- levelTextImage.frameWidth + k
							* levelTextImage.frameWidth, screenHeight / 3,
							2, false);
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(0xffffff);
					g.drawString(levels[selectedLevel], screenWidth >> 1,
							screenHeight / 3 + menuFont.getHeight(), Graphics.BASELINE | Graphics.HCENTER);
				}
			}
			// 选难度
			if (screenState == 7) {
				int x = screenWidth >> 1;
				int i = menuFont.stringWidth("国");
				selectShipImage.paint(g, 0, 0);
				hardImage.paint(g, screenWidth - hardImage.width >> 1, 15);
				g.setColor(0xff0000);
				// The highlight bar is two character widths wide and 20 pixels tall, and sits on
				// row 100 + hardLevel*20, the same row height used for the names below.
				fillGradient(g, x - i, 100 + hardLevel * 20, i * 2, 20,
						0xffffff, 0, true);
				int color = 0xffffff;

				for (int j = 0; j < difficultyNames.length; j++) {

					if (!hardUnlocked && j == difficultyNames.length - 1) {
						color = 0xa5a498;
					}
					drawOutlinedText(g, difficultyNames[j], x, 100 + j * 20,
							0, color);
				}
				drawBottomBar(g, false);
			}
			if (screenState == 8) {
				selectShipImage.paint(g, 0, 0);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0xffffff);
				drawOutlinedText(g, "跳过",
						screenWidth - (menuFont.stringWidth("跳过"))
								+ menuFont.stringWidth("国"), screenHeight
								- menuFont.getHeight(), 0xffffff, 0);
				g.setClip(0, 40, screenWidth, screenHeight - 80);
				for (int j = 0; j < storyLines.length; j++) {
					drawOutlinedText(g, storyLines[j], screenWidth >> 1,
							storyScroll + j * (menuFont.getHeight() + 2),
							0xffffff, 0);
				}
				// The text rises 2 pixels per paint. Once the last line has passed the clip top at
				// y = 40, it restarts at screenHeight - 20. For example, 10 lines at a line height
				// of 14 wrap once storyScroll reaches 40 - 140 = -100.
				storyScroll = ((storyScroll -= 2) <= 40 - storyLines.length
						* (menuFont.getHeight() + 2)) ? screenHeight - 20
						: storyScroll;
			}
			if (screenState == 9) {
				selectShipImage.paint(g, 0, 0);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0xffffff);
				drawBottomBar(g, false);
				g.setClip(0, 40, screenWidth, screenHeight - 80);
				for (int i = 0; i < storyLines.length; i++) {
					drawOutlinedText(g, storyLines[i], screenWidth >> 1,
							storyScroll + i * (menuFont.getHeight() + 2),
							0xffffff, 0);
				}
				storyScroll = ((storyScroll -= 2) <= 40 - storyLines.length
						* (menuFont.getHeight() + 2)) ? screenHeight - 20
						: storyScroll;
			}
			if (screenState == 20) {

				controls.setIndex(0);
				// Rows are drawn upward from y = 65 + (slotCount-1) * rowStep, so slot 0 is the
				// lowest row.
				int i = controls.baseHeights[0] + 3;
				int y = 65 + ((saveData.slotCount - 1) * i);
				for (int x = 0; x < saveData.slotCount; x++) {

					controls.drawText(g, 1, y, saveData.getName(x));
					controls.drawNumber(g, -1, y, saveData.getScore(x), 8);
					y -= i;

				}

				controls.setIndex(1);
			}
			if (screenState == 30) {
				controls.setIndex(1);
				if (resultPanel != null)
					resultPanel.paint(g);
			}

			if (screenState >= 21 && screenState <= 24) {
				selectShipImage.paint(g, 0, 0);
				okButton.paintFrame(g, 0, screenHeight
						- okButton.height, 2, false);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				// Text is clipped to the band from one sixth to five sixths of the screen height.
				// k is the number of lines per page, and helpPageCount is the ceiling of lines /
				// k. For example, height 205 gives a band of 136 pixels; with a line height of 14
				// that is 9 lines per page, so 20 lines make 3 pages with 2 lines on the last.
				int y = screenHeight / 6;
				g.setClip(0, y, screenWidth, y * 4);
				int k = y * 4 / (menuFont.getHeight() + 2);
				if (helpPages.length % k != 0) {
					helpPageCount = helpPages.length / k + 1;
				} else {
					helpPageCount = helpPages.length / k;
				}
				int p = helpPages.length % k;
				// 最后一页正好满页时也显示整页
				if (helpPageIndex < helpPageCount - 1 || p == 0) {
					p = k;
				}
				// On the last page, indexes past the end of helpPages throw, and the exception is
				// swallowed, which stops drawing for that page.
				try {
					for (int i = 0; i < p; i++) {
						if (helpPages[i + helpPageIndex * k].trim() != "") {
							drawOutlinedText(g, helpPages[i + helpPageIndex
									* k], screenWidth >> 1, y
									+ (menuFont.getHeight() + 2) * i, 16777215,
									0);
						}
					}
				} catch (Exception e1) {

				}
				g.setClip(0, 0, screenWidth, screenHeight);
				drawOutlinedText(g, "←" + (helpPageIndex + 1) + "/"
						+ helpPageCount + "→", screenWidth >> 1, y * 5 + 5,
						16777215, 0);
			}
			if (screenState == 11) {
				spriteTimer++;
				// Cycles through /picp1.png to /picp6.png, moving to the next image every fifth
				// paint. A null image forces an immediate load, so the first paint on this screen
				// always has a picture.
				if ((spriteTimer % 5 == 0) || pictureImage == null) {
					try {
						pictureImage = null;
						pictureImage = Image.createImage("/picp"
								+ (introSprite + 1) + ".png");

					} catch (Exception e) {
					}
					introSprite++;
					if (introSprite >= 6) {
						introSprite = 0;
					}
				}
				selectShipImage.paint(g, 0, 0);
				drawBottomBar(g, false);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(pictureImage, screenWidth >> 1, screenHeight
						- pictureImage.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
			}
			if (screenState == 12) {
				selectShipImage.paint(g, 0, 0);
				drawBottomBar(g, false);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);

				String[] lines = wrapText(paymentDetail, screenWidth - 40);
				// The wrapped block is centred vertically, with space for one extra line; the text
				// is re-wrapped on every paint.
				int y = screenHeight - (lines.length + 1)
						* (menuFont.getHeight() + 2) >> 1;
				for (int i = 0; i < lines.length; i++) {
					drawOutlinedText(g, lines[i], screenWidth >> 1, y
							+ (menuFont.getHeight() + 2) * i, 16777215, 0);
				}
				g.setClip(0, 0, screenWidth, screenHeight);
			}
			if (screenState == 13) {
				selectShipImage.paint(g, 0, 0);
				drawBottomBar(g, false);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				for (int i = 0; i < wrappedCredits.length; i++) {
					drawOutlinedText(g, wrappedCredits[i], screenWidth >> 1,
							20 + (menuFont.getHeight() + 1) * i, 0xffff00, 0);
				}
				g.setClip(0, 0, screenWidth, screenHeight);
			}
		 	//排行榜
			if (screenState == 14) {
				drawRankBackground(g);
				okButton.paintFrame(g, 0, screenHeight
						- okButton.height, 2, false);
				// Row i of the rank table is drawn at menuOffsetY + 30*i with rank i + 1, so index
				// 0 is rank 1 at the top. Ranks 1 and 2 get their own colours, and the rest share
				// one.
				int rank = 5;
				for (int i = scores.length - 1; i >= 0; i--) {
					drawRankNumber(g, (screenWidth >> 1) - 70, menuOffsetY + 30
							* i, rank);
					if (rank == 1) {
						g.setColor(0xfaf216);
					} else if (rank == 2) {
						g.setColor(0xd2d2d0);
					} else {
						g.setColor(0xf5f2a0);
					}
					g.drawString(scoreNames[i], (screenWidth >> 1) - 50,
							menuOffsetY + 30 * i, Graphics.TOP | Graphics.LEFT);
					drawRankNumber(g, (screenWidth >> 1) + 60, menuOffsetY + 30
							* i, scores[i]);
					rank--;
				}
				g.setClip(0, 0, screenWidth, screenHeight);
			}

			if (screenState == 25) {
				selectShipImage.paint(g, 0, 0);
				drawBottomBar(g, false);
				g.setClip(0, 0, screenWidth, screenHeight);
				if (musicOn) {
					drawOutlinedText(g, "音乐：开", screenWidth >> 1,
							screenHeight >> 1, 16777215, 0);
				} else {
					drawOutlinedText(g, "音乐：关", screenWidth >> 1,
							screenHeight >> 1, 16777215, 0);
				}
			}

			// The post-game ranking is shown only after run() has loaded the rank images and
			// cleared gameWon or gameFinished. If the player did not make the table (getRankRow is
			// -1), paint itself drops the rank art and returns to the menu.
			if ((screenState == 60 && !gameFinished)
					|| (screenState == 40 && !gameWon)) {
				if (BattleScene.getRankRow() != -1) {
					drawRankBackground(g);
					int rank = 5;
					for (int i = scores.length - 1; i >= 0; i--) {
						drawRankNumber(g, (screenWidth >> 1) - 70, menuOffsetY
								+ 30 * i, rank);
						if (rank == 1) {
							g.setColor(0xfaf216);
						} else if (rank == 2) {
							g.setColor(0xd2d2d0);
						} else {
							g.setColor(0xf5f2a0);
						}
						// Until the player has entered a name (rankNamed), that row blinks on
						// every other paint next to the confirm button. After that it stays lit,
						// and the back button replaces the confirm button.
						if (i == BattleScene.getRankRow()
								&& !rankNamed) {
							okButton.paintFrame(g, screenWidth
									- okButton.frameWidth, screenHeight
									- okButton.height, 0, false);
							if (frameCounter++ % 2 == 1) {
								g.drawString(scoreNames[i],
										(screenWidth >> 1) - 50, menuOffsetY
												+ 30 * i, Graphics.TOP | Graphics.LEFT);
							}
						} else if (i == BattleScene.getRankRow()
								&& rankNamed) {
							okButton.paintFrame(g, 0, screenHeight
									- okButton.height, 2, false);
							g.drawString(scoreNames[i],
									(screenWidth >> 1) - 50, menuOffsetY + 30
											* i, Graphics.TOP | Graphics.LEFT);

						}
						drawRankNumber(g, (screenWidth >> 1) + 60, menuOffsetY
								+ 30 * i, scores[i]);
						rank--;
					}
				} else {
					unloadRankImages();
					loadMenuScreen();
					screenState = 0;
				}
			}
		}
		// The battle is drawn last, over whatever menu layers were drawn in this pass.
		if (battleActive && battle != null) {
			battle.paint(g);
		}

		paintCounter++;
	}

	/**
	 * Draws the text four times, shifted one pixel in each direction, in outlineColor, then once
	 * on top in textColor. Anchoring is TOP|HCENTER, so x is the centre of the text.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			int outlineColor, int textColor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, x, y - 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, x, y + 1, Graphics.TOP | Graphics.HCENTER);
		g.setColor(textColor);
		g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Splits text into lines no wider than maxWidth, measured with menuFont.
	 */
	public static String[] wrapText(String input, int maxWidth) {

		int i = 0;
		int j = 0;
		int k = 0;
		int count = 0;
		Vector vector = new Vector(50);
		// The added newline makes sure the last partial line is flushed; an empty input returns
		// one empty line.
		input = new StringBuffer().append(input).append('\n').toString();
		for (int m = 0; m < input.length(); m++) {
			k += menuFont.charWidth(input.charAt(m)); // 累计字符长度.
			// A line is cut when the summed character widths reach maxWidth, or at a newline. The
			// character that reached the limit starts the next line, while a newline is skipped by
			// the i++ below. Two newlines in a row produce an empty line.
			if (k >= maxWidth || input.charAt(m) == '\n') {
				// 本次长度够了, 自成一行.
				vector.addElement(new String(input.substring(i, m)));
				i = m;
				if (input.charAt(m) == '\n') {
					i++;
				}
				count++;
				k = 0;
			}
		}

		String[] lines = new String[vector.size()];
		for (int i1 = 0; i1 < vector.size(); i1++) {
			lines[i1] = (String) vector.elementAt(i1);
		}
		return lines;
	}

	public void run() {
		screenState = 0;
		if (controls == null) {
			controls = new TextRenderer(screenWidth, screenHeight, 2);
		}
		saveData = new HighScoreTable();
		// Saved slot 3 holds the music flag, and slots 0-2 hold each ship's level record, which is
		// capped at 4 here.
		if (saveData.rawScore(3) == 0) {
			musicOn = false;
		} else {
			musicOn = true;
		}
		if (saveData.rawScore(4) == 7734) {
		}
		levelRecords[0] = saveData.rawScore(0);
		levelRecords[1] = saveData.rawScore(1);
		levelRecords[2] = saveData.rawScore(2);
		if (levelRecords[0] > 4)
			levelRecords[0] = 4;
		if (levelRecords[1] > 4)
			levelRecords[1] = 4;
		if (levelRecords[2] > 4)
			levelRecords[2] = 4;

		running = true;
		int battleScore = 0;
		controls.setPending(0);

		try {
			while (gameLoopOn) {
				while (menuLoopOn) {
					// The music question comes first; the right soft key turns music on and starts
					// the player, and the left soft key turns it off. Each choice is written to
					// slot 3.
					if (musicPrompt) {
						if (controls.rightSoftHeld) {
							controls.rightSoftHeld = false;
							if (musicOn)
								saveData.scores[3] = 1;
							saveData.clear();
							musicOn = true;
							bgMusic.play();
							musicPrompt = false;
						} else if (controls.leftSoftHeld) {
							controls.leftSoftHeld = false;
							musicOn = false;
							if (!musicOn)
								saveData.scores[3] = 0;
							saveData.clear();
							if (bgMusic != null)
								bgMusic.stop();
							musicPrompt = false;
						}
					} else if (screenState <= lastMenuEntry) {
						// Digits 4 and 6 act like left and right; moving wraps from 0 to
						// lastMenuEntry and back again.
						if (controls.digitPressed[4] || (controls.leftHeld)) {
							keyOffsetLeft = 10;
							controls.reset();
							screenState--;
							if (screenState < 0) {
								screenState = lastMenuEntry;
							}
						} else {
							keyOffsetLeft = 0;
						}
						if (controls.digitPressed[6] || (controls.rightHeld)) {
							keyOffsetRight = 10;
							controls.reset();
							screenState++;
							if (screenState > lastMenuEntry) {
								screenState = 0;
							}
						} else {
							keyOffsetRight = 0;
						}
						if (controls.selectHeld || (controls.digitPressed[5])) {
							controls.selectHeld = false;
							controls.digitPressed[5] = false;
							// Starting a game resets the ship to rest at pixel 65. In the trial,
							// once creditsUnlocked is set, the offer slideshow appears first;
							// otherwise the opening story (screen 9) follows.
							if (screenState == 0) {
								scrolling = false;
								scrollX = 4200;
								scrollY = 5200;
								if (!fullVersion && creditsUnlocked) {
									screenState = 11;
									wrappedCredits = wrapText(paymentPrefix
											+ purchaseCount + "条",
											screenWidth - 20);
									ensureBaseImages();
								} else {
									unloadMenuScreen();
									loadLevelImages();
									screenState = 9;
									storyLines = wrapText(storyTexts[0],
											screenWidth - 40);
									storyScroll = screenHeight - 40;

								}
							}
							// The same actions are dispatched in both branches, but every index
							// after 0 is one higher when the link entry is present. The exit entry
							// clears both loop flags, so run() ends and the midlet restarts.
							if (SaveManager.showLink) {
								if (screenState == 1)
									WarForce.instance.openUrl(SaveManager.linkUrl);
								if (screenState == 2) {
									screenState = 14;
									loadRankImages(); // 加载排行榜
								}
								if (screenState == 3) {
									lastMusicSetting = musicOn;
									screenState = 25;
									ensureBaseImages();
								}
								if (screenState == 4) {
									screenState = 21;
									helpPages = wrapText(SaveManager.about,
											screenWidth - 20);
									ensureBaseImages();
									helpPageIndex = 0;
								}
								if (screenState == 5) {
									menuLoopOn = false;
									gameLoopOn = false;
								}
							} else {
								if (screenState == 1) {
									screenState = 14;
									loadRankImages(); // 加载排行榜
								}
								if (screenState == 2) {
									lastMusicSetting = musicOn;
									screenState = 25;
									ensureBaseImages();
								}
								if (screenState == 3) {
									screenState = 21;
									helpPages = wrapText(SaveManager.about,
											screenWidth - 20);
									ensureBaseImages();
									helpPageIndex = 0;
								}
								if (screenState == 4) {
									menuLoopOn = false;
									gameLoopOn = false;
								}
							}

						}
					}
					if (screenState == 10) {
						// Carousel physics in 1/64-pixel units. On the left key, the speed starts
						// at +300 and falls by 110 each tick: the ship drifts right, then speeds
						// off to the left. Once it is fully off the left edge, the next ship (1 to
						// 2 to 1) is placed at the right edge and movingLeft is set.
						if (scrolling) {
							scrollX += scrollSpeed;
							frameCounter = 0;
							// While movingLeft is set, the speed changes by -(2*scrollDelta)/3 per
							// tick, about 73, which slows the incoming ship. It stops and snaps to
							// 4200 once its next position crosses pixel 88.
							if (movingLeft) { // 战舰在移动
								scrollSpeed -= (scrollDelta << 1) / 3;
							} else {
								scrollSpeed += scrollDelta;
							}
							// 移动到位
							if (movingLeft) {
								if (scrollDelta < 0) {
									if (((scrollX + scrollSpeed) >> 6) < 88) {
										scrollX = 4200;
										scrolling = false;
									}
								} else if (((scrollX + scrollSpeed) >> 6) > 88) {
									scrollX = 4200;
									scrolling = false;
								}
							} else if (scrollDelta < 0) {
								if (((scrollX >> 6) + shipSprites[shipIndex].rect.width) < 0) {
									movingLeft = true;
									if (++shipIndex == 3) {
										shipIndex = 1;
									}
									scrollX = screenWidth
											+ ((shipSprites[shipIndex].rect.width) >> 1) << 6;
								}
							} else if (((scrollX >> 6) - shipSprites[shipIndex].rect.width) > screenWidth) {
								movingLeft = true;
								if (--shipIndex == 0) {
									shipIndex = 2;
								}
								scrollX = -(shipSprites[shipIndex].rect.width) << 5;
							}
						}
						if ((controls.leftHeld) || (controls.digitPressed[4])) {
							// Keys are ignored while the carousel is moving; confirm and back are
							// guarded the same way below.
							if (!scrolling) {
								controls.digitPressed[4] = false;
								controls.leftHeld = false;
								scrollSpeed = maxScrollSpeed;
								scrollDelta = -scrollAccel;
								scrolling = true;
								movingLeft = false;
							}
						}
						if ((controls.rightHeld) || (controls.digitPressed[6])) {
							if (!scrolling) {
								controls.digitPressed[6] = false;
								controls.rightHeld = false;
								scrollSpeed = -maxScrollSpeed;
								scrollDelta = scrollAccel;
								scrolling = true;
								movingLeft = false;
							}
						}
						if (controls.leftSoftHeld) {
							if (!scrolling) {
								controls.leftSoftHeld = false;
								unloadShipSelectImages();
								loadMenuScreen();
								screenState = 0;
							}
						}
						if ((controls.rightSoftHeld) || (controls.selectHeld)
								|| (controls.digitPressed[5])) {
							if (!scrolling) {
								controls.enabled = false;
								controls.digitPressed[5] = false;
								controls.selectHeld = false;
								controls.rightSoftHeld = false;
								// Ship 2 needs hardUnlocked. Without it, confirming opens the
								// character offer (screen 12) instead of the difficulty screen.
								if (shipIndex != 2 || hardUnlocked) {
									unloadShipSelectImages();
									loadDifficultyImages();
									// 选难度

									screenState = 7;
								} else {
									screenState = 12;
									ensureBaseImages();
								}
							}
						}
					}

					if (screenState == 6) {
						if (controls.upHeld || controls.rightHeld) {
							controls.rightHeld = false;
							controls.upHeld = false;
							System.out.println("hardLevel=" + hardLevel);
							// Moving forward on the map is capped by the chapter opened for the
							// current difficulty in BattleScene; moving back stops at 0.
							switch (hardLevel) {
							case 0:
								System.out.println("Play.easyLevel="
										+ BattleScene.easyChapter);
								selectedLevel = (++selectedLevel) > BattleScene.easyChapter ? BattleScene.easyChapter
										: selectedLevel;
								break;
							case 1:
								System.out.println("Play.openLevel="
										+ BattleScene.normalChapter);
								selectedLevel = (++selectedLevel) > BattleScene.normalChapter ? BattleScene.normalChapter
										: selectedLevel;
								break;
							case 2:
								System.out.println("Play.hardLevel="
										+ BattleScene.hardChapter);

								selectedLevel = (++selectedLevel) > BattleScene.hardChapter ? BattleScene.hardChapter
										: selectedLevel;
							}

						}
						if (controls.downHeld || (controls.leftHeld)) {
							controls.leftHeld = false;
							controls.downHeld = false;
							selectedLevel = (--selectedLevel) < 1 ? 0
									: selectedLevel;

						}
						// In the trial, once creditsUnlocked is set, the chapter map is left for
						// the offer slideshow on the first tick.
						if (creditsUnlocked && !fullVersion) {
							showLoading(5);
							loadMenuImages();
							menuLoopOn = true;
							screenState = 11;
							wrappedCredits = wrapText(paymentPrefix
									+ purchaseCount + "条", screenWidth - 20);
						}
						if ((controls.selectHeld) || (controls.rightSoftHeld)) {
							controls.rightSoftHeld = false;
							controls.selectHeld = false;
							// Chapter selectedLevel uses story entry selectedLevel + 1, because
							// entry 0 is the opening story.
							storyLines = wrapText(
									storyTexts[selectedLevel + 1],
									screenWidth - 40);
							loadLevelImages();
							unloadChapterImages();
							screenState = 8;
							storyScroll = screenHeight - 40;
						}
						if (controls.leftSoftHeld) {
							controls.leftSoftHeld = false;
							unloadChapterImages();
							loadDifficultyImages();
							screenState = 7;
						}
					}
					if (screenState == 7) {
						int maxHardLevel = 2;
						// The chapter selection starts again from chapter 0 on every tick spent on
						// this screen.
						selectedLevel = 0;

						if (controls.upHeld) {
							controls.upHeld = false;
							// The post-decrement compares the old value but assigns the new one.
							// From 1 this gives 0; from 0 it gives 0 >= 0 → 0. The increment below
							// works the same way, with 2 as the top, or 1 while hard is locked.
							hardLevel = hardLevel-- <= 0 ? 0 : hardLevel;

						}
						if (controls.downHeld) {
							controls.downHeld = false;

							if (!hardUnlocked) {
								maxHardLevel = 1;
							}
							hardLevel = hardLevel++ >= maxHardLevel ? maxHardLevel : hardLevel;
						}

						if (controls.rightSoftHeld || controls.selectHeld) {
							controls.selectHeld = false;
							controls.rightSoftHeld = false;
							unloadDifficultyImages();
							loadChapterImages();
							screenState = 6;
						}
						if (controls.leftSoftHeld) {
							unloadDifficultyImages();
							loadShipSelectImages();
							controls.leftSoftHeld = false;
							screenState = 10;
							menuVisible = true;
						}
					
					}
					if (screenState == 8) {
						if (controls.leftSoftHeld) {
							controls.leftSoftHeld = false;
							screenState = 6;
							loadChapterImages();
						}
						if (controls.selectHeld || (controls.rightSoftHeld)) {
							controls.rightSoftHeld = false;
							controls.selectHeld = false;
							// Clearing menuLoopOn ends the menu loop once this tick's repaint and
							// sleep are done. unloadAll drops the menu art and the AnimatedSprite
							// caches before the chapter loads, and the battle track replaces the
							// menu music.
							menuLoopOn = false;
							battle = new BattleScene(screenWidth, screenHeight,
									controls, this, hardLevel);
							battle.setShip(shipIndex);
							unloadAll();
							battle.loadChapter(selectedLevel);
							if (!creditsUnlocked) {
								creditsUnlocked = true;
								SaveManager.saveGame();
								SaveManager.saveGame();
							}
							releaseMusic();
							playMusic("/Sence.mid");

							if (musicOn)
								bgMusic.play();
							battle.loadImages();
							battleActive = true;
						}
					}
					if (screenState == 9) {
						if (controls.rightSoftHeld || controls.selectHeld) {
							controls.selectHeld = false;
							controls.rightSoftHeld = false;
							unloadMenuScreen();
							loadShipSelectImages();
							screenState = 10;
							menuVisible = true;
						}
						if (controls.leftSoftHeld) {
							controls.leftSoftHeld = false;
							loadMenuScreen();
							screenState = 0;
						}
					}
					if (screenState == 25) {
						if (controls.rightSoftHeld) {
							controls.rightSoftHeld = false;
							musicOn = !musicOn;
							// The choice is written to slot 3 by setMusic. Back returns to the
							// settings entry, whose index depends on the link entry.
							setMusic(musicOn);
						}
						if (controls.leftSoftHeld) {
							controls.leftSoftHeld = false;
							if (SaveManager.showLink) {
								screenState = 3;
							} else {
								screenState = 2;
							}
						}
					}
					if (screenState >= 20 && screenState < 25) {
						if (controls.leftSoftHeld) {
							controls.leftSoftHeld = false;
							if (screenState == 20) {
								screenState = 1;
							} else if (screenState == 21) {
								if (SaveManager.showLink) {
									screenState = 4;
								} else {
									screenState = 3;
								}
							}
						}
						if (controls.rightHeld || (controls.digitPressed[6])) {
							controls.digitPressed[6] = false;
							controls.rightHeld = false;
							// Same post-increment clamp as the difficulty screen: with 3 pages,
							// index 2 stays at 2 and index 1 becomes 2.
							helpPageIndex = helpPageIndex++ >= (helpPageCount - 1) ? (helpPageCount - 1)
									: helpPageIndex;
						}
						if (controls.leftHeld || (controls.digitPressed[4])) {
							controls.digitPressed[4] = false;
							controls.leftHeld = false;
							helpPageIndex = helpPageIndex-- <= 0 ? 0
									: helpPageIndex;
						}
					}
					if (screenState == 11) {
						if (controls.rightSoftHeld) {
							controls.rightSoftHeld = false;
							screenState = 13;
							wrappedCredits = wrapText(paymentPrefix
									+ purchaseCount + "条", screenWidth - 20);
							ensureBaseImages();
						}
						if (controls.leftSoftHeld) {
							controls.leftSoftHeld = false;
							screenState = 0;
						}
					}
					if (screenState == 13) {
						// While on the full-version offer, each tick is handled by checkCredits.
						checkCredits();
					}
					if (screenState == 14 && controls.leftSoftHeld) {
						unloadRankImages();
						loadMenuScreen();
						controls.leftSoftHeld = false;
						if (SaveManager.showLink) {
							screenState = 2;
						} else {
							screenState = 1;
						}
					}
					if (screenState == 12) {
						if (controls.rightSoftHeld) {
							controls.rightSoftHeld = false;
							// When SaveManager.isSupported(1) returns true, ship 2 and hard
							// difficulty are unlocked together, saved, and play continues at the
							// difficulty screen.
							if (SaveManager.isSupported(1)) {
								hardUnlocked = true;
								unloadShipSelectImages();
								loadDifficultyImages();
								screenState = 7;
								SaveManager.saveGame();
							}
						}
						if (controls.leftSoftHeld) {
							controls.leftSoftHeld = false;
							screenState = 10;
							menuVisible = true;
						}
					}
					if (screenState == 60 && !gameFinished) {
						// The right soft key opens the name form until rankNamed is set; only
						// after that does the left soft key lead back to the menu.
						if (controls.rightSoftHeld && !rankNamed) {
							controls.rightSoftHeld = false;
							WarForce.gameCanvas.saveManager.showRankForm();
						}
						if (controls.leftSoftHeld && rankNamed) {
							controls.leftSoftHeld = false;
							unloadRankImages();
							loadMenuScreen();
							screenState = 0;
						}
					}
					if (screenState == 40 && !gameWon) {
						if (controls.rightSoftHeld && !rankNamed) {
							controls.rightSoftHeld = false;
							WarForce.gameCanvas.saveManager.showRankForm();
						}
						if (controls.leftSoftHeld && rankNamed) {
							controls.leftSoftHeld = false;
							unloadRankImages();
							loadMenuScreen();
							screenState = 0;
						}
					}
					// Stores the last battle score under controls.text, then routes by outcome in
					// this order: win, game over, chapter cleared, otherwise the score table
					// (screen 20). A game over that did not reach the ranking goes straight back
					// to the menu.
					if (screenState == 30 && resultPanel != null) {
						saveData.insert(battleScore, controls.text);
						saveData.clear();
						resultPanel = null;
						System.gc();
						controls.reset();
						if (gameWon) {
							screenState = 40;
						} else if (gameFinished) {
							gameFinished = false;
							if (BattleScene.getRankRow() == -1) {
								loadMenuScreen();
								screenState = 0;
							} else {
								screenState = 60;
							}
						} else if (chapterCleared) {
							screenState = 6;
							loadChapterImages();
						} else {
							screenState = 20;
						}
					}
					// Entering 40 or 60 with the flag still set loads the rank art once and clears
					// the flag; paint shows the table only after that.
					if (screenState == 40 && gameWon) {
						loadRankImages();
						gameWon = false;
					}
					if (screenState == 60 && gameFinished) {
						loadRankImages();
						gameFinished = false;
					}
					if (screenState == 6) {
						chapterCleared = false;
					}
					repaint();
					sleep(50);
				}

				while (battleActive) {
					if (battle != null) {
						// A false result from update means the battle is over. The menu track is
						// restored and the outcome flags are copied from the battle. In the full
						// version, a cleared chapter moves selectedLevel on to the next chapter.
						if (!battle.update()) {

							releaseMusic();
							playMusic("/Sound.mid");
							if (musicOn)
								bgMusic.play();
							if (battle.chapterCleared) {
								screenState = 6;
								loadChapterImages();
								chapterCleared = battle.chapterCleared;
								if (fullVersion) {
									selectedLevel++;
								}
							}
							gameWon = battle.gameWon;
							gameFinished = battle.finished;
							if (gameWon) {
								screenState = 40;
							}
							if (gameFinished) {
								screenState = 60;
							}
							if (chapterCleared) {
								screenState = 6;
								loadChapterImages();
							}
							battleScore = BattleScene.score;
							lastBattleResult = battleScore;
							battleActive = false;
							battle = null;
							System.gc();
							// This chain decides the final screen and overrides the assignments
							// above. A score good enough for the table goes to score entry (30);
							// otherwise the order is win (40), game over (60), chapter cleared
							// (6), and the menu (0) last.
							if (saveData.qualifies(battleScore)) {
								resultPanel = new GridPainter(screenWidth,
										screenHeight, 10, 55, 166, 160, 40,
										170, controls, "", 3);

								screenState = 30;
							} else if (gameWon) {
								screenState = 40;
							} else if (gameFinished) {
								screenState = 60;
							} else if (chapterCleared) {
								screenState = 6;
								loadChapterImages();
							} else {
								screenState = 0;
							}
							menuLoopOn = true;
							controls.setPending(0);
						}
					}

					repaint();
					sleep(50);
				}

				repaint();
				sleep(50);
			}
		} catch (Exception e) {
			System.out.println("Exception caught:" + e);
		}
		// Reached when the exit entry clears gameLoopOn or when any exception escapes the loops.
		midlet.restart();
	}

	/**
	 * Slot 3 of saveData.scores mirrors the setting, as run() reads it at start. bgMusic must
	 * already exist.
	 */
	public void setMusic(boolean on) {
		if (on) {
			saveData.scores[3] = 1;
			bgMusic.play();
		} else {
			saveData.scores[3] = 0;
			bgMusic.stop();
		}

	}

	/**
	 * Each right soft press that SaveManager.isSupported(1) accepts adds one to purchaseCount,
	 * rewraps the offer text and saves. Once the count exceeds priceMultiplier, the full version
	 * opens and the opening story starts; for example, with a multiplier of 2, the third accepted
	 * press unlocks it.
	 */
	private void checkCredits() {
		if (controls.rightSoftHeld) {
			controls.rightSoftHeld = false;
			if (SaveManager.isSupported(1)) {
				purchaseCount++;
				wrappedCredits = wrapText(paymentPrefix + purchaseCount + "条",
						screenWidth - 20);
				SaveManager.saveGame();
			}
			if (purchaseCount > SaveManager.priceMultiplier) {
				fullVersion = true;
				SaveManager.saveGame();
				unloadMenuScreen();
				loadLevelImages();
				screenState = 9;
				storyLines = wrapText(storyTexts[0], screenWidth - 40);
				storyScroll = screenHeight - 40;
			}
		}
		if (controls.leftSoftHeld) {
			controls.leftSoftHeld = false;
			screenState = 0;
		}

	}

	public void unloadAll() {
		menuVisible = false;
		pictureImage = null;
		menuBackground = null;
		selectShipImage = null;
		okButton = null;
		titleImage = null;
		menuArrow = null;
		planeAttackImage = null;
		yumaoImage = null;
		rankBackground = null;
		touImage = null;
		winImage = null;
		rankNumbers = null;
		arrowImage = null;
		levelBanner = null;
		levelTextImage = null;
		menuButtons = null;
		playAnimA = null;
		playAnimB = null;
		// Empties the shared AnimatedSprite image and sprite caches and resets their counters, so
		// sprites loaded later start from an empty cache.
		for (int i = 0; i < AnimatedSprite.imageCache.length; i++) {
			AnimatedSprite.imageCache[i] = null;
			AnimatedSprite.imageKeys[i] = null;
			AnimatedSprite.spriteKeys[i] = null;
			AnimatedSprite.spriteCache[i] = null;
			AnimatedSprite.imageCount = 0;
			AnimatedSprite.spriteCount = 0;
		}
		// Slot 0 is never filled (loadShipSelectImages starts at 1), so clearing starts at slot 1.
		for (int i = 1; i < shipSprites.length; i++) {
			shipSprites[i] = null;
		}
		System.gc();
	}

	public void loadMenuImages() {
		loadMenuScreen();
		// Loading progress is shown only in the trial; the full version loads silently.
		if (!fullVersion) {
			showLoading(45);
		}
		okButton = new Sprite("/ok.png", 3, 1);
		selectShipImage = new Sprite("/selectShip.png", 1, 1);
		if (!fullVersion) {
			showLoading(95);
		}
	}

	public void loadLevelImages() {
		okButton = new Sprite("/ok.png", 3, 1);
		selectShipImage = new Sprite("/selectShip.png", 1, 1);
	}

	private void ensureBaseImages() {
		if (selectShipImage == null) {
			selectShipImage = new Sprite("/selectShip.png", 1, 1);
		}
		if (okButton == null) {
			okButton = new Sprite("/ok.png", 3, 1);
		}
	}

	private void loadLoadingImages() {
		loadingIcon = new Sprite("/load.png", 1, 1);
		loadingBar = new Sprite("/loading.png", 1, 1);
	}

	private void unloadLoadingImages() {
		loadingIcon = null;
		loadingBar = null;
		System.gc();
	}

	private void loadChapterImages() {
		// Ship 1 uses slot 3 (shiprole4) and ship 2 uses slot 4 (shiprole5). This sprite is loaded
		// only if ship select has not already filled the slot.
		if (shipSprites[shipIndex + 2] == null) {
			System.out.println("iShipNr===" + shipIndex);
			shipSprites[shipIndex + 2] = new AnimatedSprite("/shiprole"
					+ (shipIndex + 3) + ".png", "/shiprole" + (shipIndex + 3)
					+ ".crd");
		}
		if (levelBanner == null) {
			levelBanner = new Sprite("/level.png", 1, 1);
		}
		if (levelTextImage == null) {
			levelTextImage = new Sprite("/txtk.png", 3, 1);
		}
	}

	private void unloadChapterImages() {
		menuVisible = false;
		levelTextImage = null;
		levelBanner = null;
		System.gc();
	}

	private void loadShipSelectImages() {
		if (selectShipImage == null) {
			selectShipImage = new Sprite("/selectShip.png", 1, 1);
		}
		titleImage = new Sprite("/title.png", 1, 1);
		planeAttackImage = new Sprite("/planeAtt.png", 1, 3);
		yumaoImage = new Sprite("/yumao.png", 4, 1);
		arrowImage = new Sprite("/arrow.png", 1, 1);
		playAnimA = new AnimatedSprite("/play01.png", "/play01.crd");
		playAnimB = new AnimatedSprite("/play02.png", "/play02.crd");
		playAnimA.setAnimation(0);
		playAnimB.setAnimation(0);
		// Slots 1-4 are filled with shiprole2 to shiprole5; slots 1 and 2 are the carousel ships,
		// and slots 3 and 4 double as their chapter-map sprites.
		for (int i = 1; i < shipSprites.length; i++) {
			shipSprites[i] = new AnimatedSprite("/shiprole" + (i + 1)
					+ ".png", "/shiprole" + (i + 1) + ".crd");
			shipSprites[i].setAnimation(0);
		}
	}

	private void loadDifficultyImages() {
		if (selectShipImage == null) {
			selectShipImage = new Sprite("/selectShip.png", 1, 1);
		}
		hardImage = new Sprite("/hard.png", 1, 1);
		if (okButton == null) {
			okButton = new Sprite("/ok.png", 3, 1);
		}
	}

	private void unloadDifficultyImages() {
		menuVisible = false;
		selectShipImage = null;
		hardImage = null;
		System.gc();
	}

	private void unloadShipSelectImages() {
		menuVisible = false;
		titleImage = null;
		planeAttackImage = null;
		yumaoImage = null;
		arrowImage = null;
		playAnimA = null;
		playAnimB = null;
		System.gc();
	}

	private void loadMenuScreen() {
		menuBackground = new Sprite("/menuscreen.png", 1, 1);
		menuArrow = new Sprite("/arr.png", 1, 1);
		menuButtons = new Sprite("/menu.png", 1, 5);
		if (SaveManager.showLink) {
			moreButton = new Sprite("/more.png", 1, 1);
		}
	}

	private void unloadMenuScreen() {
		menuVisible = false;
		menuBackground = null;
		menuArrow = null;
		menuButtons = null;
		System.gc();
	}

	private void loadRankImages() {
		touImage = new Sprite("/tou.png", 1, 1);
		rankBackground = new Sprite("/rankback.png", 1, 1);
		winImage = new Sprite("/winW.png", 2, 1);
		rankNumbers = new Sprite("/ranknum.png", 10, 1);
		if (okButton == null) {
			okButton = new Sprite("/ok.png", 3, 1);
		}
		// Setting menuVisible here is what allows drawRankBackground and the ranking screens to
		// draw.
		menuVisible = true;
	}

	private void unloadRankImages() {
		menuVisible = false;
		touImage = null;
		rankBackground = null;
		winImage = null;
		rankNumbers = null;
	}

	// 从右往左逐位画数字
	private void drawRankNumber(Graphics g, int x, int y, int value) {
		// Negative values are drawn as a single 0. Each digit is taken with % 10 and drawn 12
		// pixels further left. For example, 305 at x draws 5 at x, 0 at x-12 and 3 at x-24. The
		// loop stops quietly if the digit strip has been unloaded.
		if (value < 0) {
			value = 0;
		}
		int more = 1;
		while (more != 0) {
			if (rankNumbers == null) {
				return;
			}
			rankNumbers.paintFrame(g, x, y, value % 10, false);
			x -= 12;
			value /= 10;
			if (value == 0) {
				more = 0;
			}
		}
	}

	public void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			;
		}

	}

	/**
	 * Builds a single one-pixel line of interpolated colours and stamps it across the area. When
	 * vertical is true, the colours run top to bottom in a 1 x height column drawn width times;
	 * otherwise a width x 1 row is drawn height times.
	 */
	public static void fillGradient(Graphics g, int x, int y,
			int width, int height, int startColor, int endColor, boolean vertical) {
		if (!vertical) {
			int[] colors = gradientColors(startColor, endColor, width);
			Image
					line = Image.createRGBImage(colors, colors.length, 1, false);

			for (int i = 0; i < height; ++i) {
				g.drawImage(line, x, y + i, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			int[] colors = gradientColors(startColor, endColor, height);
			Image
					line = Image.createRGBImage(colors, 1, colors.length, false);

			for (int i = 0; i < width; ++i) {
				g.drawImage(line, x + i, y, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	/**
	 * The first and last entries are the exact end colours. The interior entries step each channel
	 * by delta*i/(steps-2), so entry steps-2 already equals the end colour. For example, with 4
	 * steps, entry 1 is halfway and entries 2 and 3 equal endColor. Fewer than 3 steps returns
	 * null.
	 */
	public static int[] gradientColors(int startColor, int endColor, int steps) {
		int[] start = toRgbArray(startColor);
		int[] end = toRgbArray(endColor);
		if (steps >= 3 && start != null && end != null) {
			int[] colors = new int[steps];
			colors[0] = startColor;
			colors[colors.length - 1] = endColor;
			int divisor = steps - 2;
			int deltaR = end[0] - start[0];
			int deltaG = end[1] - start[1];
			int deltaB = end[2] - start[2];

			for (int i = 1; i < colors.length - 1; ++i) {
				int[] rgb = new int[] { start[0] + deltaR * i / divisor,
						start[1] + deltaG * i / divisor,
						start[2] + deltaB * i / divisor };
				colors[i] = rgbToInt(rgb);
			}
			return colors;
		} else {
			return null;
		}
	}

	public static int[] toRgbArray(int color) {
		int[] rgb = new int[3];
		rgb[0] = (color & 16711680) >> 16;
		rgb[1] = (color & '\uff00') >> 8;
		rgb[2] = color & 255;
		return rgb;
	}

	public static int rgbToInt(int[] rgb) {
		// Packs three channels back into 0xRRGGBB. A null array, a wrong length or any channel
		// outside 0-255 returns the fixed value 1048575 instead.
		return rgb != null && rgb.length == 3 && rgb[0] >= 0
				&& rgb[0] <= 255 && rgb[1] >= 0 && rgb[1] <= 255
				&& rgb[2] >= 0 && rgb[2] <= 255 ? rgb[0] << 16 | rgb[1] << 8
				| rgb[2]
				: 1048575;
	}
}
