import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas that runs the game: start-up, the loop thread, keys, the world map, story scenes,
 * battles and menus. Holds the shared state the other classes read.
 */
public class GameScreen extends ArkGameCanvas implements Runnable {

	static final byte STATE_BATTLE = 6;
	public int state;

	// 画面
	public static Graphics screenGraphics;
	public static int mapOffsetX, mapOffsetY;
	public static Vector spriteList = new Vector();
	public static String highlightA, highlightB, highlightC, highlightD;
	public static int highlightColorA = colorRed, highlightColorB = colorGreen, highlightColorC = colorBlue,
			highlightColorD = colorYellow;
	public static Image labelImage;
	public static ResourceArchive imageCache;
	public Image[] arrowImages;
	public Image[] entryImages;
	public int hitDelay;
	Image puffImage;
	Vector puffs = new Vector();

	// HUD of SpriteAnimator2.paint, never turned on
	public static boolean showItemIcons, showSlots, flashing;
	public static int bonusTimer, eggCount, milkCount, flashTicks;
	public static Image bonusIcon, eggIcon, milkIcon, slotImage, slotSelectedImage;
	public static Image[][] slotItemImages;

	// 战斗: the party, the enemies and what BattleEffects reads and leaves
	public static GameSprite[] roles = new GameSprite[3];
	public static ActorStats[] enemies = new ActorStats[0];
	public static boolean showTarget, attackFinished;
	public static int targetIndex;
	static final byte attackStat = 0, defenseStat = 1, speedStat = 2, dodgeStat = 3, hitStat = 4, critStat = 5,
			poisonStat = 6, sleepStat = 7;
	static int[] typeBase = new int[6], typeValue = new int[6], typeCrit = new int[6], typeDefense = new int[6],
			hpBase = new int[6], mpBase = new int[6], enemyDefenseBase = new int[6], stealStock = new int[6];
	static boolean[] deadFlags = new boolean[6];
	static boolean[] halveFlags = new boolean[3], missed = new boolean[3];
	static int[] hpChange = new int[3], mpChange = new int[3], roleHpDelta = new int[3], roleMpDelta = new int[3],
			reviveCount = new int[3], roleDefense = new int[3], baseHp = new int[3];
	static int[][] roleStatus = new int[3][8], roleStatusTurns = new int[3][8], roleStatusValue = new int[3][8],
			enemyStatus = new int[3][8], enemyStatusTurns = new int[3][8], enemyStatusValue = new int[3][8];
	static int[][] flagTable = new int[3][7];
	static int[] enemyFlags = new int[7];
	static int[] turnOrder = new int[4], enemyOrder = new int[1], tableRefIdx = new int[1];
	static String[] hpTexts = new String[3], mpTexts = new String[3];
	static int damage, enemyDamage, drain, lifeShare, shareB, stealAmount, dataSource, enemyIdx, roleIdx, target,
			useType, tableRef;
	static boolean isRoleTurn, isEnemyTurn, allSplit, splitAll, enemySplitAll, splitDone, doubleFlag,
			enemyDoubleFlag, healFlag, enemyHealFlag, lifeFlag, drainFlag, splitFlag, stealFlag, enemyPoisoned,
			enemySleeping, rolePoisoned, roleSleeping;

	WorldMap worldMap;
	ListMenu menu;
	// a scene waits on its dialog, or on the player walking the hero
	boolean waitingText, walking;

	public GameScreen() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		pixelBuffer = new int[screenWidth * (screenHeight >> 2)];
		detectTransparentColor();
		borderImages = splitImage(loadImage("/panel.png"), 8, 8);
		Image arrow = loadImage("/arrow.png");
		arrowImages = new Image[] { arrow, Image.createImage(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 3) };
		labelImage = loadImage("/label.png");
		puffImage = loadImage("/puff.png");
		imageCache = new ResourceArchive("/bm.pak");

		levelMapA = readResource("/levelMapA.dat");
		tileData = readResource("/tileData.dat");
		levelMapB = readResource("/levelMapB.dat");
		menuLabels = readLines("/menuLabels.txt");
		hintTexts = readLines("/hintTexts.txt");
		optionNames = readLines("/optionNames.txt");
		stageNames = readLines("/stageNames.txt");
		textLabels = readLines("/textLabels.txt");

		playIntroMusic(0);
		worldMap = new WorldMap(0, 20);
		state = startState;
		showArchive(imageCache, "/bm0.s");

		running = true;
		new Thread(this).start();
	}

	byte[] readResource(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			DataInputStream data = new DataInputStream(in);
			byte[] bytes = new byte[in.available()];
			data.readFully(bytes);
			data.close();
			return bytes;
		} catch (Exception e) {
			System.out.println("Can not load " + path);
		}
		return null;
	}

	String[] readLines(String path) {
		Vector v = new Vector();
		try {
			String s = new String(readResource(path), "UTF-8");
			int from = 0;
			for (int i = s.indexOf('\n'); i >= 0; from = i + 1, i = s.indexOf('\n', from)) {
				v.addElement(s.substring(from, i).trim());
			}
		} catch (Exception e) {
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	// one loader for the sprite data of GameSprite and SpriteAnimator2
	public static Sprite loadSprite(String path, int unused) {
		Sprite sprite = new Sprite();
		try {
			DataInputStream in = new DataInputStream(sprite.getClass().getResourceAsStream(path));
			sprite.load(in);
			in.close();
		} catch (Exception e) {
			System.out.println("Can not load " + path);
		}
		return sprite;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			synchronized (this) {
				update();
			}
			repaint();
			serviceRepaints();
			long wait = 1000 / fps - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (Exception e) {
			}
		}
	}

	void update() {
		if (state == startState) {
			worldMap.update();
		}
		for (int i = 0; i < puffs.size(); i++) {
			SpriteAnimator puff = (SpriteAnimator) puffs.elementAt(i);
			puff.advance();
			if (puff.finished) {
				puffs.removeElementAt(i--);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		int key = keyCode;
		if (keyCode == -6) {
			key = ACTION_MENU;
		} else if (keyCode == -7) {
			key = ACTION_BACK;
		} else if ((keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != KEY_STAR && keyCode != KEY_POUND) {
			int action = 0;
			try {
				action = getGameAction(keyCode);
			} catch (Exception e) {
			}
			switch (action) {
			// ArkGameCanvas has UP, DOWN, LEFT and RIGHT of its own
			case Canvas.UP: key = ACTION_UP; break;
			case Canvas.DOWN: key = ACTION_DOWN; break;
			case Canvas.LEFT: key = ACTION_LEFT; break;
			case Canvas.RIGHT: key = ACTION_RIGHT; break;
			case Canvas.FIRE: key = ACTION_FIRE; break;
			}
		}
		synchronized (this) {
			handleKey(key);
		}
	}

	protected void keyRepeated(int keyCode) {
		if (walking) {
			keyPressed(keyCode);
		}
	}

	void handleKey(int key) {
		if (menu != null && menu.visible && menu.isCurrent()) {
			if (key == ACTION_BACK) {
				closeMenu();
			} else {
				menu.handleKey(key);
			}
			return;
		}
		if (state == startState) {
			worldMap.handleKey(key);
		} else if (state == STATE_PLAYING) {
			if (waitingText && isSelectKey(key)) {
				waitingText = false;
				pendingMessage = null;
				runScript();
			} else if (walking) {
				walk(key);
			}
		}
	}

	void closeMenu() {
		menu = null;
	}

	public void onListEvent(ListMenu list, int event, int selection) {
	}

	protected void paint(Graphics g) {
		screenGraphics = g;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(smallFont);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		try {
			if (state == startState) {
				worldMap.draw(g);
			} else if (state == STATE_PLAYING) {
				paintScene(g);
			}
			for (int i = 0; i < puffs.size(); i++) {
				((SpriteAnimator) puffs.elementAt(i)).render(g);
			}
			if (menu != null) {
				menu.paint(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	void paintScene(Graphics g) {
		g.setColor(0x305030);
		g.fillRect(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < spriteList.size(); i++) {
			((SpriteAnimator2) spriteList.elementAt(i)).paint(g, 0, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		if (waitingText) {
			drawPanel(g, 4, screenHeight - 92, screenWidth - 8, 88, true, false, 0);
			g.setColor(0x800000);
			g.drawString(pendingMessage, 12, screenHeight - 86, ANCHOR_TOP_LEFT);
			drawWrappedText(g, pendingText, 12, screenHeight - 66, screenWidth - 24);
		}
	}

	/** The selection bar of a list. */
	public void drawCursor(Graphics g, int x, int y, int w) {
		drawPixelBuffer(g, shadowColor, x + 3, y + 2, w, 18);
	}

	public void spawnPuff(int x, int y, int spread, int maxAge, int ax, int ay, boolean many) {
		int count = many ? 8 : 4;
		SpriteAnimator puff = new SpriteAnimator(puffImage, count, many ? 2 : 1);
		for (int i = 0; i < count; i++) {
			puff.spawnEntry(i, x + randomRange(-spread, spread) / 2, y + randomRange(-spread, spread) / 2,
					randomRange(-2, 3), randomRange(-3, 1), maxAge);
		}
		puff.setVelocity(ax, ay);
		puffs.addElement(puff);
	}

	// 剧情
	public void showArchive(ResourceArchive archive, String name) {
		String text = archive.getString(name);
		if (text == null) {
			return;
		}
		text = text.trim();
		levelEntries = new Vector();
		int from = 0;
		for (int i = text.indexOf('\n'); from <= text.length(); i = text.indexOf('\n', from)) {
			if (i < 0) {
				i = text.length();
			}
			levelEntries.addElement(text.substring(from, i).trim());
			from = i + 1;
		}
		currentLevel = 0;
		spriteList.removeAllElements();
		state = STATE_PLAYING;
		runScript();
	}

	/** Runs script lines until one waits or the scene ends. */
	void runScript() {
		while (state == STATE_PLAYING && currentLevel < levelEntries.size()) {
			String line = (String) levelEntries.elementAt(currentLevel++);
			if (line.length() == 0 || line.endsWith(":")) {
				continue;
			}
			switch (line.charAt(0)) {
			case 't':
				pendingMessage = getField(line, 1);
				setPendingText(getField(line, 2));
				waitingText = true;
				return;
			case 'n':
				SpriteAnimator2 actor = new SpriteAnimator2(null, getIntField(line, 1), 0);
				actor.posX = getIntField(line, 2);
				actor.posY = getIntField(line, 3);
				spriteList.addElement(actor);
				break;
			case 's':
				int key = findKeyIndex(getField(line, 1).trim());
				if (key >= 0) {
					levelIndexes[key] = getIntField(line, 2);
				}
				break;
			case 'i':
				if (evaluateCondition(getField(line, 1).trim())) {
					selectLevel(getField(line, 2).trim());
				}
				break;
			case 'g':
				selectLevel(getField(line, 1).trim());
				break;
			case 'm':
				playMidi(getField(line, 1).trim());
				break;
			case 'w':
				walking = true;
				return;
			case 'e':
				endScene();
				return;
			}
		}
		if (state == STATE_PLAYING && !waitingText && !walking) {
			endScene();
		}
	}

	void endScene() {
		walking = false;
		waitingText = false;
		pendingMessage = null;
		spriteList.removeAllElements();
		state = startState;
	}

	SpriteAnimator2 hero() {
		for (int i = 0; i < spriteList.size(); i++) {
			SpriteAnimator2 actor = (SpriteAnimator2) spriteList.elementAt(i);
			if (actor.spriteIndex == 0) {
				return actor;
			}
		}
		return null;
	}

	void walk(int key) {
		SpriteAnimator2 hero = hero();
		if (key == ACTION_BACK) {
			endScene();
		} else if (hero == null) {
			return;
		} else if (key >= ACTION_UP && key <= ACTION_RIGHT) {
			hero.setFrame(key);
			// moveByStep's directions 1 and 2 move posY, 3 moves posX right and 4 left; its bounds
			// are on the distance walked, so the hero stays on the screen
			hero.moveByStep(key == ACTION_LEFT ? 4 : key == ACTION_RIGHT ? 3 : key, hero.velocityY - hero.posX,
					hero.velocityX - hero.posY, hero.velocityY + screenWidth - hero.boundsWidth - hero.posX,
					hero.velocityX + screenHeight - hero.boundsHeight - hero.posY);
		} else if (isSelectKey(key)) {
			int x = hero.posX + hero.anchorX + hero.boundsWidth / 2;
			int y = hero.posY + hero.anchorY + hero.boundsHeight / 2;
			for (int i = 0; i < spriteList.size(); i++) {
				SpriteAnimator2 actor = (SpriteAnimator2) spriteList.elementAt(i);
				int at = currentLevel;
				if (actor != hero && actor.containsPoint(x, y)) {
					selectLevel(actor.spriteName);
					if (currentLevel != at) {
						walking = false;
						runScript();
					}
					return;
				}
			}
		}
	}
}
