/*
 * Runs the game as a full-screen canvas with its own loop thread. The constructor loads images and
 * data tables, builds the party and the world map, shows the opening scene and then starts the
 * thread. Each frame, run calls update while holding the canvas's lock and then repaints; keys are
 * translated and handled under the same lock, so key handling and update never run at once. The
 * state field chooses between the world map, a script-driven scene, a battle, game over, and a
 * pause that remembers the state beneath it. One ListMenu at a time sends its selections back
 * through onListEvent, which dispatches on menuId.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The canvas that runs the game: start-up, the loop thread, keys, the world map, story scenes,
 * battles and menus. Holds the shared state the other classes read.
 */
public class GameScreen extends ArkGameCanvas implements Runnable {

	/**
	 * The other state values used here (startState, STATE_PLAYING, STATE_OVER, STATE_PAUSED) are
	 * inherited from ArkGameCanvas; only the battle state is added in this class.
	 */
	static final byte STATE_BATTLE = 6;
	/**
	 * While it equals STATE_PAUSED, paint draws pausedState instead, so the game menu floats over
	 * the frozen map or scene.
	 */
	public int state;

	// 画面
	public static Graphics screenGraphics;
	public static int mapOffsetX, mapOffsetY;
	/**
	 * Holds the MapCharacters of the current scene in drawing order; the hero is the first one
	 * whose spriteIndex is 0. The list is emptied whenever a scene starts or ends.
	 */
	public static Vector spriteList = new Vector();
	public static String highlightA, highlightB, highlightC, highlightD;
	public static int highlightColorA = colorRed, highlightColorB = colorGreen, highlightColorC = colorBlue,
			highlightColorD = colorYellow;
	public static Image labelImage;
	/**
	 * Opened on /bm.pak; showArchive reads scene scripts from it by name.
	 */
	public static ResourceArchive imageCache;
	/**
	 * The second image is the arrow transformed by MIDP transform 3 (Sprite.TRANS_ROT180), so it
	 * points the other way.
	 */
	public Image[] arrowImages;
	public Image[] entryImages;
	public int hitDelay;
	Image puffImage;
	/**
	 * Holds the SpriteAnimators of live puff effects. update advances them and drops finished
	 * ones; paint draws them above the scene.
	 */
	Vector puffs = new Vector();

	// HUD of MapCharacter.paint, never turned on
	public static boolean showItemIcons, showSlots, flashing;
	public static int bonusTimer, eggCount, milkCount, flashTicks;
	public static Image bonusIcon, eggIcon, milkIcon, slotImage, slotSelectedImage;
	public static Image[][] slotItemImages;

	// 战斗: the party, the enemies and what BattleEffects reads and leaves
	public static GameSprite[] roles = new GameSprite[3];
	/**
	 * Parallel to enemySprites by index. Both are emptied by endBattle, so both are empty outside
	 * a battle.
	 */
	public static ActorStats[] enemies = new ActorStats[0];
	/**
	 * During PH_ATTACK, updateBattle waits for attackFinished to become true, then clears it
	 * before resolving the hit.
	 */
	public static boolean showTarget, attackFinished;
	public static int targetIndex;
	/**
	 * These are column indices into the eight-column status tables below; only poisonStat and
	 * sleepStat are read directly in this class.
	 */
	static final byte attackStat = 0, defenseStat = 1, speedStat = 2, dodgeStat = 3, hitStat = 4, critStat = 5,
			poisonStat = 6, sleepStat = 7;
	/**
	 * Indexed by a hero's typeIdx rather than by slot, so every hero typeIdx must be below 6;
	 * startBattle fills them from the party. enemyAttack sets every stealStock entry to the
	 * current gold.
	 */
	static int[] typeHit = new int[6], typeAttack = new int[6], typeCrit = new int[6], typeDefense = new int[6],
			hpBase = new int[6], mpBase = new int[6], typeDodge = new int[6], stealStock = new int[6];
	static boolean[] deadFlags = new boolean[6];
	static boolean[] halveFlags = new boolean[3], missed = new boolean[3];
	static int[] hpChange = new int[3], mpChange = new int[3], roleHpDelta = new int[3], roleMpDelta = new int[3],
			reviveCount = new int[3], roleDefense = new int[3], enemyDefense = new int[3];
	/**
	 * Indexed as [actor][stat]: whether the status is on, the rounds it has left, and its value
	 * (for poison, the hp taken each round). Roles use the hero's slot and enemies use the enemy
	 * index; countDown ages all three tables together.
	 */
	static int[][] roleStatus = new int[3][8], roleStatusTurns = new int[3][8], roleStatusValue = new int[3][8],
			enemyStatus = new int[3][8], enemyStatusTurns = new int[3][8], enemyStatusValue = new int[3][8];
	/**
	 * Each row is the hero's own effectChances array, assigned by reference, not a copy.
	 */
	static int[][] flagTable = new int[3][7];
	static int[] enemyFlags = new int[7];
	/**
	 * turnOrder[0] holds the number of living heroes and turnOrder[1..count] their slots, with -1
	 * after them. enemyOrder[0] is the enemy acting, or -1 before the first. attackerIdx[0] is the
	 * slot of the attacking hero.
	 */
	static int[] turnOrder = new int[4], enemyOrder = new int[1], attackerIdx = new int[1];
	/**
	 * paintBattle draws these over the heroes or the enemies, by index, while textTimer runs.
	 */
	static String[] hpTexts = { "", "", "" }, mpTexts = { "", "", "" };
	/**
	 * target encodes the reach of an action: 0 is one hero, 1 is all heroes, 2 is one enemy and 3
	 * is all enemies. choose and useChoice branch on exactly these values. roleIdx is the chosen
	 * enemy or hero index, and dataSource is the levelMapB row in use.
	 */
	static int damage, enemyDamage, drain, lifeShare, enemyLifeShare, stealAmount, dataSource, enemyIdx, roleIdx, target,
			useType, tableRef;
	static boolean isRoleTurn, isEnemyTurn, allSplit, splitAll, enemySplitAll, critFlag, doubleFlag,
			enemyDoubleFlag, ignoreDefenseFlag, enemyIgnoreDefenseFlag, lifeFlag, drainFlag, enemyLifeFlag, stealFlag, enemyPoisoned,
			enemySleeping, rolePoisoned, roleSleeping;

	// the party's gold, item counts by levelMapB row, and experience
	static int gold = 1000;
	/**
	 * itemCounts has one entry per levelMapB row, sized in the constructor; exp is kept per hero
	 * slot.
	 */
	static int[] itemCounts, exp = new int[3];
	GameSprite[] enemySprites = new GameSprite[0];
	static final byte PH_MENU = 0, PH_TARGET = 1, PH_ATTACK = 2, PH_ENEMY = 3, PH_RESULT = 4;
	/**
	 * turn indexes turnOrder from 1, and 0 means no hero has acted yet. command is the battle
	 * command index. timer counts enemy-phase frames, textTimer the 40 frames of floating numbers,
	 * and noticeTimer the 150 frames of a notice.
	 */
	int battleTable, battlePhase, turn, command, timer, textTimer, noticeTimer;
	// what stands behind the entries of the list shown: rows of levelMapB, or enemies
	int[] choices;
	/**
	 * Tells paintBattle whether hpTexts and mpTexts float over the heroes or over the enemies.
	 */
	boolean textsOnHeroes;
	String notice, battleText;

	WorldMap worldMap;
	ListMenu menu;
	static final byte MENU_COMMAND = 1, MENU_ENEMY = 2, MENU_SKILL = 3, MENU_ITEM = 4, MENU_GAME = 5,
			MENU_SETTINGS = 6, MENU_SAVE = 7, MENU_LOAD = 8, MENU_HELP = 9, MENU_SHOP = 10, MENU_BUY = 11,
			MENU_CONFIRM = 12, MENU_INFO = 13;
	int menuId;
	// the state under the game menu; the shop's SMS entry being confirmed; the items of a buy list
	int pausedState, shopEntry;
	/**
	 * Maps an index in the buy list to the levelMapB row that buy receives.
	 */
	int[] buyIds;
	// a scene waits on its dialog, or on the player walking the hero
	boolean waitingText, walking;

	/**
	 * The order matters. The screen size comes first because pixelBuffer is sized from it, and the
	 * data tables come before itemCounts, which reads levelMapB. The thread starts only after
	 * running is set and the opening scene is in place.
	 */
	public GameScreen() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The buffer covers a quarter of the screen height; for example, 240x320 gives 240 * 80 =
		// 19200 ints.
		pixelBuffer = new int[screenWidth * (screenHeight >> 2)];
		detectTransparentColor();
		borderImages = splitImage(loadImage("/panel.png"), 8, 8);
		Image arrow = loadImage("/arrow.png");
		arrowImages = new Image[] { arrow, Image.createImage(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 3) };
		labelImage = loadImage("/label.png");
		puffImage = loadImage("/puff.png");
		imageCache = new ResourceArchive("/bm.pak");

		levelMapA = readResource("/levelMapA.dat");
		actorTable = readResource("/actorTable.dat");
		levelMapB = readResource("/levelMapB.dat");
		characterNames = readLines("/characterNames.txt");
		characterArt = readLines("/characterArt.txt");
		actorNames = readLines("/actorNames.txt");
		actorArt = readLines("/actorArt.txt");
		itemNames = readLines("/itemNames.txt");
		// The row count is the first two bytes of levelMapB, read big-endian: bytes 0x01 0x02 give
		// 258 rows.
		itemCounts = new int[((levelMapB[0] & 0xFF) << 8) | (levelMapB[1] & 0xFF)];
		for (int i = 0; i < itemCounts.length; i++) {
			// Column 8 of each row is the starting stock of that item.
			itemCounts[i] = readMapShortB(i, 8);
		}
		restoreParty();

		playIntroMusic(0);
		worldMap = new WorldMap(0, 20);
		state = startState;
		// If the archive has this script, showArchive switches to STATE_PLAYING and runs it;
		// otherwise the game stays on the map.
		showArchive(imageCache, "/bm0.s");

		running = true;
		new Thread(this).start();
	}

	/**
	 * Reads the whole resource in 1 KB chunks, stopping when read returns 0 or -1. Any failure,
	 * including a missing resource (getResourceAsStream returns null), prints a message and
	 * returns null.
	 */
	byte[] readResource(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			System.out.println("Can not load " + path);
		}
		return null;
	}

	/**
	 * A null from readResource makes the String constructor throw; the exception is caught and an
	 * empty array is returned. trim drops blank lines at either end of the file.
	 */
	String[] readLines(String path) {
		Vector v = new Vector();
		try {
			v = splitLines(new String(readResource(path), "UTF-8").trim());
		} catch (Exception e) {
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	/**
	 * The loop runs while from <= length so the text after the last newline is kept. "a\nb" yields
	 * "a" and "b", "a\n" yields "a" and "", and "" yields one empty line.
	 */
	static Vector splitLines(String text) {
		Vector lines = new Vector();
		int from = 0;
		for (int i = text.indexOf('\n'); from <= text.length(); i = text.indexOf('\n', from)) {
			if (i < 0) {
				i = text.length();
			}
			lines.addElement(text.substring(from, i).trim());
			from = i + 1;
		}
		return lines;
	}

	// one loader for the sprite data of GameSprite and MapCharacter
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

	/**
	 * Each pass aims at 1000 / fps ms. With fps 20 and a 30 ms frame, the thread sleeps 20 ms; a
	 * frame over budget still sleeps 1 ms. serviceRepaints makes paint finish before the time is
	 * measured.
	 */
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
		} else if (state == STATE_BATTLE) {
			updateBattle();
		}
		// Only the help text menu is ticked each frame; other menus change only on keys.
		if (menu != null && menuId == MENU_HELP) {
			menu.tick();
		}
		if (textTimer > 0) {
			textTimer--;
		}
		if (noticeTimer > 0) {
			noticeTimer--;
		}
		for (int i = 0; i < puffs.size(); i++) {
			SpriteAnimator puff = (SpriteAnimator) puffs.elementAt(i);
			puff.advance();
			if (puff.finished) {
				// Stepping i back keeps the element that slid into the removed place from being
				// skipped.
				puffs.removeElementAt(i--);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		int key = keyCode;
		// Key codes -6 and -7 become the menu and back actions. Digits, star and pound pass
		// through unchanged; any other code is translated by game action.
		if (keyCode == -6) {
			key = ACTION_MENU;
		} else if (keyCode == -7) {
			key = ACTION_BACK;
		} else if ((keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != KEY_STAR && keyCode != KEY_POUND) {
			int action = 0;
			try {
				// getGameAction throws IllegalArgumentException for an invalid key code; action
				// then stays 0 and the raw code is handled as it is.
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
		// Repeats are passed on only while walking, so holding a direction keeps the hero moving
		// without repeating menu keys.
		if (walking) {
			keyPressed(keyCode);
		}
	}

	void handleKey(int key) {
		// An open, current menu takes every key before the game state sees it. In the settings
		// menu, left/right (or 4/6) change values instead of moving the selection.
		if (menu != null && menu.visible && menu.isCurrent()) {
			if (key == ACTION_BACK) {
				closeMenu();
			} else if (menuId == MENU_SETTINGS && (key == ACTION_LEFT || key == KEY_NUM4)) {
				changeSetting(menu.getSelectedIndex(), -1);
			} else if (menuId == MENU_SETTINGS && (key == ACTION_RIGHT || key == KEY_NUM6)) {
				changeSetting(menu.getSelectedIndex(), 1);
			} else {
				menu.handleKey(key);
			}
			return;
		}
		// The game menu opens only from the map or a scene, never during a battle.
		if (key == ACTION_MENU && (state == startState || state == STATE_PLAYING)) {
			openGameMenu();
		} else if (state == startState) {
			worldMap.handleKey(key);
		} else if (state == STATE_BATTLE) {
			battleKey(key);
		} else if (state == STATE_OVER && isSelectKey(key)) {
			restoreParty();
			endScene();
		} else if (state == STATE_PLAYING) {
			// speakerName is cleared before runScript, so a following 't' line sets its own
			// speaker.
			if (waitingText && isSelectKey(key)) {
				waitingText = false;
				speakerName = null;
				runScript();
			} else if (walking) {
				walk(key);
			}
		}
	}

	/**
	 * In a battle's menu phase, closing any list, including the command list itself, reopens the
	 * command list, so a hero's turn cannot be left without choosing.
	 */
	void closeMenu() {
		menu = null;
		if (state == STATE_PAUSED) {
			state = pausedState;
		} else if (state == STATE_BATTLE && battlePhase == PH_MENU) {
			openCommandMenu();
		}
	}

	void openMenu(int id, String title, String[] items, int x, int y, int rows, int width) {
		menu = new ListMenu(title, items, x, y, rows, 1, width);
		menuId = id;
	}

	void notice(String text) {
		notice = text;
		noticeTimer = 150;
	}

	public void onListEvent(ListMenu list, int event, int selection) {
		// Events from a list that is no longer the current menu, and negative selections, are
		// ignored.
		if (list != menu || selection < 0) {
			return;
		}
		switch (menuId) {
		case MENU_COMMAND:
			battleCommand(selection);
			break;
		case MENU_ENEMY:
			// choices turns the list position into the enemy index. Command 0 is a plain attack;
			// anything else is a skill or item aimed at that enemy.
			roleIdx = choices[selection];
			if (command == 0) {
				attack();
			} else {
				useChoice();
			}
			break;
		case MENU_SKILL:
		case MENU_ITEM:
			choose(choices[selection]);
			break;
		case MENU_GAME:
			gameMenu(selection);
			break;
		case MENU_SETTINGS:
			// Entry 5 restores the defaults; the other settings entries change only with left and
			// right.
			if (selection == 5) {
				restoreSettings();
			}
			break;
		case MENU_SAVE:
			save(selection);
			break;
		case MENU_LOAD:
			load(selection);
			break;
		case MENU_SHOP:
			shop(selection);
			break;
		case MENU_BUY:
			buy(buyIds[selection]);
			break;
		case MENU_CONFIRM:
			if (selection == 0) {
				paySms(shopEntry);
			} else {
				openShop();
			}
			break;
		case MENU_INFO:
			notice(BattleEffects.skillDescriptions[selection]);
			break;
		}
	}

	protected void paint(Graphics g) {
		screenGraphics = g;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(smallFont);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// A paused game paints the state it paused so the menu appears over it.
		int shown = state == STATE_PAUSED ? pausedState : state;
		try {
			if (shown == startState) {
				worldMap.draw(g);
			} else if (shown == STATE_PLAYING) {
				paintScene(g);
			} else if (shown == STATE_BATTLE || shown == STATE_OVER) {
				paintBattle(g);
			}
			for (int i = 0; i < puffs.size(); i++) {
				((SpriteAnimator) puffs.elementAt(i)).render(g);
			}
			if (menu != null) {
				menu.paint(g);
			}
			if (noticeTimer > 0) {
				// The panel grows 20 px per wrapped line plus 20, so a three-line notice gets an
				// 80 px panel.
				drawPanel(g, 20, 110, screenWidth - 40, 20 * wrapText(notice, screenWidth - 60).length + 20, true,
						false, 0);
				drawWrappedText(g, notice, 30, 120, screenWidth - 60);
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
			((MapCharacter) spriteList.elementAt(i)).paint(g, 0, 0);
			// Each character starts from the full-screen clip, whatever the previous one left.
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		if (waitingText) {
			drawPanel(g, 4, screenHeight - 92, screenWidth - 8, 88, true, false, 0);
			g.setColor(0x800000);
			g.drawString(speakerName, 12, screenHeight - 86, ANCHOR_TOP_LEFT);
			drawWrappedText(g, pendingText, 12, screenHeight - 66, screenWidth - 24);
		}
	}

	/** The selection bar of a list. */
	public void drawCursor(Graphics g, int x, int y, int w) {
		drawPixelBuffer(g, shadowColor, x + 3, y + 2, w, 18);
	}

	/**
	 * Makes 8 particles when many is set and 4 otherwise, each placed at (x, y) plus half of a
	 * random offset within plus or minus spread. Each particle gets its own random drift; ax and
	 * ay go to the whole animator.
	 */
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
		// An unknown name leaves the state and scene as they were.
		String text = archive.getString(name);
		if (text == null) {
			return;
		}
		sceneLines = splitLines(text.trim());
		sceneLine = 0;
		spriteList.removeAllElements();
		state = STATE_PLAYING;
		runScript();
	}

	/** Runs script lines until one waits or the scene ends. */
	void runScript() {
		while (state == STATE_PLAYING && sceneLine < sceneLines.size()) {
			String line = (String) sceneLines.elementAt(sceneLine++);
			if (line.length() == 0 || line.endsWith(":")) {
				continue;
			}
			switch (line.charAt(0)) {
			case 't':
				speakerName = getField(line, 1);
				setPendingText(getField(line, 2));
				waitingText = true;
				return;
			case 'n':
				MapCharacter actor = new MapCharacter(null, getIntField(line, 1), 0);
				actor.posX = getIntField(line, 2);
				actor.posY = getIntField(line, 3);
				spriteList.addElement(actor);
				break;
			case 's':
				int key = findKeyIndex(getField(line, 1).trim());
				if (key >= 0) {
					variableValues[key] = getIntField(line, 2);
				}
				break;
			case 'i':
				if (evaluateCondition(getField(line, 1).trim())) {
					jumpToLabel(getField(line, 2).trim());
				}
				break;
			case 'g':
				jumpToLabel(getField(line, 1).trim());
				break;
			case 'm':
				playMidi(getField(line, 1).trim());
				break;
			case 'b':
				// An encounter with no enemies returns false, and the script simply goes on with
				// the next line.
				if (startBattle(getIntField(line, 1))) {
					return;
				}
				break;
			case 'w':
				walking = true;
				return;
			case 'e':
				endScene();
				return;
			}
		}
		// Running off the end of the script with nothing to wait for returns to the map.
		if (state == STATE_PLAYING && !waitingText && !walking) {
			endScene();
		}
	}

	void endScene() {
		walking = false;
		waitingText = false;
		speakerName = null;
		spriteList.removeAllElements();
		state = startState;
	}

	MapCharacter hero() {
		for (int i = 0; i < spriteList.size(); i++) {
			MapCharacter actor = (MapCharacter) spriteList.elementAt(i);
			if (actor.spriteIndex == 0) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * Back leaves the scene at once, even with no hero on the screen.
	 */
	void walk(int key) {
		MapCharacter hero = hero();
		if (key == ACTION_BACK) {
			endScene();
		} else if (hero == null) {
			return;
		} else if (key >= ACTION_UP && key <= ACTION_RIGHT) {
			hero.setFrame(key);
			// moveByStep's directions 1 and 2 move posY, 3 moves posX right and 4 left; its bounds
			// are on the distance walked, so the hero stays on the screen
			hero.moveByStep(key == ACTION_LEFT ? MapCharacter.DIR_LEFT : key == ACTION_RIGHT ? MapCharacter.DIR_RIGHT
					: key, hero.velocityY - hero.posX,
					hero.velocityX - hero.posY, hero.velocityY + screenWidth - hero.boundsWidth - hero.posX,
					hero.velocityX + screenHeight - hero.boundsHeight - hero.posY);
		} else if (isSelectKey(key)) {
			// The probe point is the hero's centre; for example, posX 40, anchorX 0 and
			// boundsWidth 24 give x = 52.
			int x = hero.posX + hero.anchorX + hero.boundsWidth / 2;
			int y = hero.posY + hero.anchorY + hero.boundsHeight / 2;
			for (int i = 0; i < spriteList.size(); i++) {
				MapCharacter actor = (MapCharacter) spriteList.elementAt(i);
				if (actor != hero && actor.containsPoint(x, y)) {
					int at = sceneLine;
					// -1 is a marker. If jumpToLabel finds no label named after the touched
					// character, sceneLine is still -1, the old position is restored and walking
					// goes on.
					sceneLine = -1;
					jumpToLabel(actor.spriteName);
					if (sceneLine < 0) {
						sceneLine = at;
					} else {
						walking = false;
						runScript();
					}
					return;
				}
			}
		}
	}

	// 战斗
	/** The party at full strength: three heroes, kept between battles. */
	static void restoreParty() {
		for (int i = 0; i < 3; i++) {
			boolean first = roles[i] == null;
			roles[i] = new GameSprite(first ? i : roles[i].typeIdx, i, first ? 1 : roles[i].scale);
			roles[i].reset(i);
			deadFlags[roles[i].typeIdx] = false;
		}
	}

	/** Starts a battle of encounterTable[table]; false when the entry has no enemies. */
	boolean startBattle(int table) {
		int[] pairs = MapDataTable.encounterTable[table][0];
		if (pairs.length == 0) {
			return false;
		}
		int[] weights = new int[pairs.length / 2];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = pairs[2 * i + 1];
		}
		int count = randomRange(1, 4);
		enemies = new ActorStats[count];
		enemySprites = new GameSprite[count];
		for (int i = 0; i < count; i++) {
			GameSprite e = new GameSprite(6 + pairs[2 * weightedRandomIndex(weights)], i, 1);
			e.reset(i);
			enemySprites[i] = e;
			ActorStats a = new ActorStats();
			a.defenseBase = e.defense;
			a.dodgeChance = e.dodge;
			a.agilityBase = e.hit;
			a.strengthBase = e.attack;
			a.critChance = e.crit;
			a.intellectBase = e.magicAttack;
			a.vitalityBase = e.magicDefense;
			a.goldValue = e.gold;
			enemies[i] = a;
		}
		// The type-indexed tables, death flags and effect chances are refreshed from the party, so
		// BattleEffects sees current levels.
		for (int i = 0; i < 3; i++) {
			GameSprite r = roles[i];
			typeHit[r.typeIdx] = r.hit;
			typeAttack[r.typeIdx] = r.attack;
			typeCrit[r.typeIdx] = r.crit;
			typeDefense[r.typeIdx] = r.defense;
			hpBase[r.typeIdx] = r.maxHp;
			mpBase[r.typeIdx] = r.maxMp;
			typeDodge[r.typeIdx] = r.dodge;
			deadFlags[r.typeIdx] = r.hp <= 0;
			flagTable[i] = r.effectChances;
			halveFlags[i] = false;
		}
		// The status tables start fresh each battle, so no sleep or poison carries over.
		roleStatus = new int[3][8];
		roleStatusTurns = new int[3][8];
		roleStatusValue = new int[3][8];
		enemyStatus = new int[3][8];
		enemyStatusTurns = new int[3][8];
		enemyStatusValue = new int[3][8];
		battleTable = table;
		battleText = null;
		state = STATE_BATTLE;
		rebuildTurnOrder();
		turn = 0;
		// turn is 0 here; nextHero advances it to 1, the first living hero.
		nextHero();
		return true;
	}

	/**
	 * For example, with hero 1 down, turnOrder becomes {2, 0, 2, -1}.
	 */
	void rebuildTurnOrder() {
		turnOrder[0] = 0;
		for (int i = 0; i < 3; i++) {
			turnOrder[i + 1] = -1;
			if (!deadFlags[roles[i].typeIdx]) {
				turnOrder[++turnOrder[0]] = i;
			}
		}
	}

	GameSprite actingHero() {
		return roles[turnOrder[turn]];
	}

	/** The next living, waking hero chooses; after the last one the enemies act. */
	void nextHero() {
		for (int i = 0; i < 3; i++) {
			roles[i].showLabel = false;
		}
		menu = null;
		while (++turn <= turnOrder[0]) {
			if (roleStatus[actingHero().slot][sleepStat] == 0) {
				actingHero().showLabel = true;
				battlePhase = PH_MENU;
				openCommandMenu();
				return;
			}
		}
		enemyOrder[0] = -1;
		battlePhase = PH_ENEMY;
		timer = 20;
	}

	void openCommandMenu() {
		openMenu(MENU_COMMAND, null, BattleEffects.battleCommands, 150, 4, 6, 70);
	}

	/**
	 * Skills are rows whose column 0 is 1 and column 1 matches the acting hero's type, listed with
	 * their mp cost from column 6. Items are rows with column 0 equal to 0 and a count above 0,
	 * listed with that count. Selection 2 marks the hero's halve flag and passes the turn, 4 ends
	 * the battle, and anything above 4 opens the shop.
	 */
	void battleCommand(int selection) {
		command = selection;
		if (selection == 0) {
			chooseEnemy();
		} else if (selection == 1 || selection == 3) {
			Vector rows = new Vector();
			for (int r = 0; r < itemCounts.length; r++) {
				if (selection == 1 ? readMapShortB(r, 0) == 1 && readMapShortB(r, 1) == actingHero().typeIdx
						: readMapShortB(r, 0) == 0 && itemCounts[r] > 0) {
					rows.addElement(new Integer(r));
				}
			}
			choices = toInts(rows);
			String[] names = new String[choices.length];
			for (int i = 0; i < choices.length; i++) {
				names[i] = itemNames[choices[i]] + " "
						+ (selection == 1 ? readMapShortB(choices[i], 6) : itemCounts[choices[i]]);
			}
			openMenu(selection == 1 ? MENU_SKILL : MENU_ITEM, null, names, 90, 4, 6, 130);
		} else if (selection == 2) {
			halveFlags[actingHero().slot] = true;
			nextHero();
		} else if (selection == 4) {
			endBattle();
		} else {
			openShop();
		}
	}

	static int[] toInts(Vector numbers) {
		int[] ints = new int[numbers.size()];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = ((Integer) numbers.elementAt(i)).intValue();
		}
		return ints;
	}

	/**
	 * Only living enemies are listed; choices maps each entry back to its enemy index.
	 */
	void chooseEnemy() {
		Vector living = new Vector();
		for (int i = 0; i < enemies.length; i++) {
			if (enemySprites[i].hp > 0) {
				living.addElement(new Integer(i));
			}
		}
		choices = toInts(living);
		String[] names = new String[choices.length];
		for (int i = 0; i < choices.length; i++) {
			names[i] = actorNames[enemySprites[choices[i]].typeIdx];
		}
		openMenu(MENU_ENEMY, null, names, 150, 4, 3, 70);
	}

	/**
	 * applyBattleRound(0) fills the hp changes and flags. splitAll spreads the hit over every
	 * enemy, lifeFlag heals the attacker by lifeShare, drainFlag adds drain to gold, and
	 * enemySleeping puts the chosen enemy to sleep for 2 rounds. The hero then lunges halfway
	 * toward the target, and PH_ATTACK lasts until attackFinished.
	 */
	void attack() {
		GameSprite hero = actingHero();
		isRoleTurn = true;
		isEnemyTurn = false;
		attackerIdx[0] = turnOrder[turn];
		BattleEffects.applyBattleRound(0);
		for (int i = 0; i < enemies.length; i++) {
			if (splitAll || i == roleIdx) {
				hurtEnemy(i, hpChange[i]);
			}
		}
		if (lifeFlag) {
			changeHero(turnOrder[turn], lifeShare, 0);
		}
		if (drainFlag) {
			gold += drain;
		}
		if (enemySleeping) {
			enemyStatus[roleIdx][sleepStat] = 1;
			enemyStatusTurns[roleIdx][sleepStat] = 2;
		}
		target = 2;
		BattleEffects.applyItemEffect(1);
		showTexts(false);
		GameSprite foe = enemySprites[roleIdx];
		hero.setAttackScale((hero.screenX - foe.screenX) / 2, (hero.screenY - foe.screenY) / 2);
		menu = null;
		battlePhase = PH_ATTACK;
	}

	/** A skill or item chosen: its mp cost checked, then a target picked where it has one. */
	void choose(int row) {
		dataSource = row;
		useType = readMapShortB(row, 2);
		target = readMapShortB(row, 3);
		if (actingHero().mp < readMapShortB(row, 6)) {
			notice(BattleEffects.noMagicText);
			openCommandMenu();
		} else if (target == 0) {
			menu = null;
			showTarget = true;
			targetIndex = turnOrder[turn];
			actingHero().spriteKey = "/mark.png";
			actingHero().showMarker(0);
			battlePhase = PH_TARGET;
		} else if (target == 2) {
			chooseEnemy();
		} else {
			useChoice();
		}
	}

	/**
	 * The changes are zeroed first so that slots BattleEffects leaves alone change nothing. An
	 * action on all (target 1 or 3) touches every slot; otherwise only roleIdx is touched. The
	 * row's column-6 cost is taken from mp, and command 3 (an item) also uses up one of the item.
	 */
	void useChoice() {
		GameSprite hero = actingHero();
		isRoleTurn = true;
		isEnemyTurn = false;
		for (int i = 0; i < 3; i++) {
			hpChange[i] = mpChange[i] = 0;
		}
		BattleEffects.applyItemEffect(0);
		// a revive rebuilds turnOrder: the turn stays with the hero who acted
		for (int i = 1; i <= turnOrder[0]; i++) {
			if (turnOrder[i] == hero.slot) {
				turn = i;
			}
		}
		boolean own = target == 0 || target == 1;
		for (int i = 0; i < 3; i++) {
			if (target == 1 || target == 3 || i == roleIdx) {
				if (own) {
					changeHero(i, hpChange[i], mpChange[i]);
				} else if (i < enemies.length) {
					hurtEnemy(i, hpChange[i]);
				}
			}
		}
		hero.mp -= readMapShortB(dataSource, 6);
		if (command == 3) {
			itemCounts[dataSource]--;
		}
		showTexts(own);
		if (!battleOver()) {
			nextHero();
		}
	}

	void battleKey(int key) {
		if (battlePhase == PH_RESULT && isSelectKey(key)) {
			endBattle();
		} else if (battlePhase == PH_TARGET) {
			if (key == ACTION_UP || key == ACTION_LEFT) {
				// Adding 2 modulo 3 steps back one place: from 0 it goes to 2.
				targetIndex = (targetIndex + 2) % 3;
			} else if (key == ACTION_DOWN || key == ACTION_RIGHT) {
				targetIndex = (targetIndex + 1) % 3;
			} else if (isSelectKey(key) || key == ACTION_BACK) {
				showTarget = false;
				actingHero().hideMarker();
				battlePhase = PH_MENU;
				if (key == ACTION_BACK) {
					openCommandMenu();
				} else {
					roleIdx = targetIndex;
					useChoice();
				}
			}
		}
	}

	void showTexts(boolean onHeroes) {
		textsOnHeroes = onHeroes;
		textTimer = 40;
	}

	/**
	 * A negative amount heals up to maxHp. An enemy already at 0 hp or below is left alone, and a
	 * hit may take hp below 0.
	 */
	void hurtEnemy(int i, int amount) {
		GameSprite e = enemySprites[i];
		if (e.hp > 0) {
			e.hp = Math.min(e.maxHp, e.hp - amount);
		}
	}

	/** Adds to a living hero's hp and mp within their maxima; at 0 hp the hero falls. */
	void changeHero(int i, int hp, int mp) {
		GameSprite r = roles[i];
		if (deadFlags[r.typeIdx]) {
			return;
		}
		// For example, hp 30 of 100 healed by 200 becomes 100. A hero reaching 0 hp is marked dead
		// and turnOrder is rebuilt without them.
		r.hp = Math.max(0, Math.min(r.maxHp, r.hp + hp));
		r.mp = Math.max(0, Math.min(r.maxMp, r.mp + mp));
		if (r.hp == 0) {
			deadFlags[r.typeIdx] = true;
			rebuildTurnOrder();
		}
	}

	void updateBattle() {
		if (battlePhase == PH_ATTACK) {
			actingHero().updateFrame(actingHero().speed);
			if (attackFinished) {
				attackFinished = false;
				GameSprite foe = enemySprites[roleIdx];
				// The hit target shakes and a puff appears at its middle before the turn passes
				// on.
				foe.shiftBy(5);
				spawnPuff(foe.screenX + foe.drawW / 2, foe.screenY - foe.drawH / 2, 20, 8, 0, 1, false);
				if (!battleOver()) {
					nextHero();
				}
			}
		} else if (battlePhase == PH_ENEMY) {
			if (enemyOrder[0] >= 0) {
				enemySprites[enemyOrder[0]].updateFrame(0);
			}
			// The enemy phase waits 20 frames before the first enemy and 30 between enemies, and
			// skips enemies that are dead or asleep. After the last one, the round ends.
			if (--timer > 0) {
				return;
			}
			timer = 30;
			do {
				enemyOrder[0]++;
			} while (enemyOrder[0] < enemies.length && (enemySprites[enemyOrder[0]].hp <= 0
					|| enemyStatus[enemyOrder[0]][sleepStat] > 0));
			if (enemyOrder[0] < enemies.length) {
				enemyAttack();
			} else {
				endRound();
			}
		}
	}

	void enemyAttack() {
		int e = enemyOrder[0];
		// Draws random slots until one holds a living hero.
		do {
			enemyIdx = randomRange(0, 3);
		} while (deadFlags[roles[enemyIdx].typeIdx]);
		enemyFlags = enemySprites[e].effectChances;
		tableRef = e;
		for (int k = 0; k < stealStock.length; k++) {
			stealStock[k] = gold;
		}
		isRoleTurn = false;
		isEnemyTurn = true;
		// applyBattleRound(1) works out this enemy's hit. enemySplitAll spreads it over every
		// hero, enemyLifeFlag heals the enemy, stealFlag takes stealAmount gold, and roleSleeping
		// puts the struck hero to sleep for 2 rounds.
		BattleEffects.applyBattleRound(1);
		for (int i = 0; i < 3; i++) {
			if (enemySplitAll || i == enemyIdx) {
				changeHero(i, -roleHpDelta[roles[i].slot], 0);
			}
		}
		if (enemyLifeFlag) {
			hurtEnemy(e, -enemyLifeShare);
		}
		if (stealFlag) {
			gold -= stealAmount;
		}
		if (roleSleeping) {
			roleStatus[roles[enemyIdx].slot][sleepStat] = 1;
			roleStatusTurns[roles[enemyIdx].slot][sleepStat] = 2;
		}
		target = 0;
		BattleEffects.applyItemEffect(1);
		showTexts(true);
		roles[enemyIdx].shiftBy(5);
		battleOver();
	}

	/** The end of a round: statuses count down, poison takes its value. */
	void endRound() {
		for (int i = 0; i < 3; i++) {
			changeHero(i, -countDown(roleStatus, roleStatusTurns, roleStatusValue, roles[i].slot), 0);
			int poison = countDown(enemyStatus, enemyStatusTurns, enemyStatusValue, i);
			if (i < enemies.length) {
				hurtEnemy(i, poison);
			}
			halveFlags[i] = false;
		}
		if (!battleOver()) {
			turn = 0;
			nextHero();
		}
	}

	/** Counts down one actor's statuses and returns the poison it takes this round. */
	static int countDown(int[][] status, int[][] turns, int[][] values, int i) {
		int poison = 0;
		for (int k = 0; k < 8; k++) {
			if (turns[i][k] > 0) {
				if (k == poisonStat && status[i][k] > 0) {
					poison = values[i][k];
				}
				if (--turns[i][k] == 0) {
					status[i][k] = values[i][k] = 0;
				}
			}
		}
		return poison;
	}

	/** Ends the battle when a side is down: the rewards after a win, the game over after a loss. */
	boolean battleOver() {
		// With no living hero, the battle ends in STATE_OVER.
		if (turnOrder[0] == 0) {
			menu = null;
			battleText = BattleEffects.battleEndText;
			state = STATE_OVER;
			return true;
		}
		int gained = 0, found = 0;
		// Any living enemy means the battle goes on. Otherwise experience and gold are summed over
		// all enemies.
		for (int i = 0; i < enemies.length; i++) {
			if (enemySprites[i].hp > 0) {
				return false;
			}
			gained += enemySprites[i].exp;
			found += enemies[i].goldValue;
		}
		if (getValueByKey("R3") > 0) {
			gained *= 2; // 双倍经验 bought
		}
		gold += found;
		StringBuffer text = new StringBuffer(BattleEffects.victoryHeader).append(BattleEffects.expLabel)
				.append(gained).append('\n').append(BattleEffects.goldGainLabel).append(found).append('\n')
				.append(BattleEffects.lootHeader);
		// The drop list holds (item row, percent) pairs, each rolled separately.
		int[] drops = MapDataTable.encounterTable[battleTable][1];
		for (int i = 0; i < drops.length; i += 2) {
			if (rollPercent(drops[i + 1])) {
				itemCounts[drops[i]]++;
				text.append(itemNames[drops[i]]).append(' ');
			}
		}
		text.append('\n');
		for (int i = 0; i < 3; i++) {
			if (!deadFlags[roles[i].typeIdx]) {
				exp[i] += gained;
				int level = roles[i].scale;
				// A level costs 100 times the current level. Level 2 with 250 exp spends 200 to
				// reach level 3, and the remaining 50 is below the 300 needed next. Only living
				// heroes gain.
				while (exp[i] >= 100 * roles[i].scale) {
					exp[i] -= 100 * roles[i].scale;
					levelUp(i, 1);
				}
				if (roles[i].scale > level) {
					text.append(BattleEffects.roleLevelUpHeader).append(roles[i].typeName)
							.append(BattleEffects.levelUpLabel).append(roles[i].scale).append('\n');
				}
			}
		}
		battleText = text.toString();
		menu = null;
		// A win stays in STATE_BATTLE at PH_RESULT until a select key calls endBattle.
		battlePhase = PH_RESULT;
		return true;
	}

	static void levelUp(int i, int levels) {
		// The hero is rebuilt as a new GameSprite of the higher level and reset, as restoreParty
		// does.
		roles[i] = new GameSprite(roles[i].typeIdx, i, roles[i].scale + levels);
		roles[i].reset(i);
	}

	/** After a win or a flight the scene goes on. */
	void endBattle() {
		for (int i = 0; i < 3; i++) {
			roles[i].showLabel = false;
		}
		enemies = new ActorStats[0];
		enemySprites = new GameSprite[0];
		menu = null;
		battleText = null;
		state = STATE_PLAYING;
		runScript();
	}

	void paintBattle(Graphics g) {
		g.setColor(0x203040);
		g.fillRect(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < enemySprites.length; i++) {
			GameSprite e = enemySprites[i];
			if (battlePhase == PH_ENEMY && i == enemyOrder[0]) {
				e.paintAttack(g);
			} else if (e.hp > 0 || !e.introDone) {
				e.paint(g);
			}
		}
		for (int i = 0; i < 3; i++) {
			if (state == STATE_BATTLE && battlePhase == PH_ATTACK && i == turnOrder[turn]) {
				roles[i].paintAttack(g);
			} else {
				roles[i].paint(g);
			}
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		for (int i = 0; i < 3 && textTimer > 0; i++) {
			GameSprite over = textsOnHeroes ? roles[i] : i < enemySprites.length ? enemySprites[i] : null;
			if (over != null) {
				// The numbers rise half a pixel per frame, so they climb 20 px over their 40
				// frames.
				int y = over.screenY - 56 - (40 - textTimer) / 2;
				drawOutlinedText(g, hpTexts[i], over.screenX, y, 0, colorWhite, true);
				drawOutlinedText(g, mpTexts[i], over.screenX, y + 14, 0, colorCyan, true);
			}
		}
		drawPanel(g, 0, screenHeight - 46, screenWidth, 46, true, false, 0);
		g.setColor(0);
		for (int i = 0; i < 3; i++) {
			GameSprite r = roles[i];
			g.drawString(r.typeName, 6 + 78 * i, screenHeight - 42, ANCHOR_TOP_LEFT);
			g.drawString(r.hp + "/" + r.maxHp, 6 + 78 * i, screenHeight - 28, ANCHOR_TOP_LEFT);
			g.drawString(r.mp + "/" + r.maxMp, 6 + 78 * i, screenHeight - 15, ANCHOR_TOP_LEFT);
		}
		if (battleText != null) {
			drawPanel(g, 10, 20, screenWidth - 20, 200, true, false, 0);
			drawWrappedText(g, battleText, 20, 30, screenWidth - 40);
		}
	}

	// 菜单
	void openGameMenu() {
		pausedState = state;
		state = STATE_PAUSED;
		openMenu(MENU_GAME, null, pausedState == startState ? BattleEffects.gameMenuItems
				: BattleEffects.returnMenuItems, 60, 60, 5, 120);
	}

	/**
	 * On the map, entry 0 opens the settings; in a scene it resumes. Entry 3 shows the help as a
	 * clipped list that takes no keys, and 4 stops the loop and quits.
	 */
	void gameMenu(int selection) {
		if (selection == 0 && pausedState == startState) {
			openMenu(MENU_SETTINGS, null, settingItems(), 60, 60, 6, 120);
		} else if (selection == 0) {
			closeMenu();
		} else if (selection == 1 || selection == 2) {
			openMenu(selection == 1 ? MENU_SAVE : MENU_LOAD, null, BattleEffects.saveSlots, 60, 60, 5, 120);
		} else if (selection == 3) {
			openMenu(MENU_HELP, null, wrapText(BattleEffects.helpText, 180), 10, 20, 12, 212);
			menu.clipEnabled = true;
			menu.keyEnabled = false;
		} else if (selection == 4) {
			running = false;
			GameMidlet.quit();
		}
	}

	String[] settingItems() {
		int[] values = { alphaShade, redShade, greenShade, blueShade, MidiPlayer.volume };
		String[] items = new String[BattleEffects.colorLabels.length];
		for (int i = 0; i < items.length; i++) {
			// Labels past the five values (the restore entry) get no number.
			items[i] = BattleEffects.colorLabels[i] + (i < values.length ? String.valueOf(values[i]) : "");
		}
		return items;
	}

	/** Left and right change the panel colour's alpha, red, green, blue (0..255) and the volume (0..100). */
	void changeSetting(int i, int step) {
		if (i == 4) {
			player.setVolume(Math.max(0, Math.min(100, MidiPlayer.volume + 10 * step)));
		} else if (i < 4) {
			int v = Math.max(0, Math.min(255, (i == 0 ? alphaShade : i == 1 ? redShade : i == 2 ? greenShade
					: blueShade) + 15 * step));
			if (i == 0) {
				alphaShade = v;
			} else if (i == 1) {
				redShade = v;
			} else if (i == 2) {
				greenShade = v;
			} else {
				blueShade = v;
			}
		}
		shadowColor = alphaShade * 0x1000000 + redShade * 0x10000 + greenShade * 0x100 + blueShade;
		menu.items = settingItems();
	}

	void restoreSettings() {
		alphaShade = 0xB2;
		redShade = greenShade = blueShade = 0x86;
		player.setVolume(100);
		// Index 5 changes nothing here; the call only repacks shadowColor and refreshes the
		// labels.
		changeSetting(5, 0);
	}

	/**
	 * RMS numbers records from 1 in a new store, so padding with empty records gives save slot n
	 * the record n + 1.
	 */
	static RecordStore openSaves() throws Exception {
		RecordStore store = RecordStore.openRecordStore("save", true);
		while (store.getNumRecords() < BattleEffects.saveSlots.length) {
			store.addRecord(null, 0, 0);
		}
		return store;
	}

	/** A slot holds the map node, gold, script variables, the heroes' levels, hp and mp, and item counts. */
	void save(int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(worldMap.currentNode);
			out.writeInt(gold);
			for (int i = 0; i < variableCount; i++) {
				out.writeInt(variableValues[i]);
			}
			for (int i = 0; i < 3; i++) {
				out.writeInt(roles[i].scale);
				out.writeInt(roles[i].hp);
				out.writeInt(roles[i].mp);
			}
			for (int i = 0; i < itemCounts.length; i++) {
				out.writeInt(itemCounts[i]);
			}
			RecordStore store = openSaves();
			store.setRecord(slot + 1, bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeMenu();
	}

	/** An empty slot changes nothing; a saved one puts the game back on the map at its node. */
	void load(int slot) {
		try {
			RecordStore store = openSaves();
			byte[] data = store.getRecord(slot + 1);
			store.closeRecordStore();
			if (data == null || data.length == 0) {
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			worldMap.currentNode = in.readInt();
			gold = in.readInt();
			for (int i = 0; i < variableCount; i++) {
				variableValues[i] = in.readInt();
			}
			for (int i = 0; i < 3; i++) {
				roles[i] = new GameSprite(roles[i].typeIdx, i, in.readInt());
				roles[i].reset(i);
				roles[i].hp = in.readInt();
				roles[i].mp = in.readInt();
				deadFlags[roles[i].typeIdx] = roles[i].hp <= 0;
			}
			for (int i = 0; i < itemCounts.length; i++) {
				itemCounts[i] = in.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		closeMenu();
		endScene();
	}

	void openShop() {
		openMenu(MENU_SHOP, null, BattleEffects.shopMenuItems, 60, 20, 8, 120);
	}

	void shop(int selection) {
		// Entries 0 and 6 list potions and key items, and buyIds keeps the rows behind the list.
		// Entry 7 lists the skill texts. Every other entry asks for confirmation before the SMS
		// payment.
		if (selection == 0 || selection == 6) {
			buyIds = selection == 0 ? BattleEffects.itemIds : BattleEffects.keyItemIds;
			openMenu(MENU_BUY, null, selection == 0 ? BattleEffects.potionItems : BattleEffects.keyItems, 50, 40,
					6, 140);
		} else if (selection == 7) {
			openMenu(MENU_INFO, null, BattleEffects.skillMenuItems, 20, 40, 6, 200);
		} else {
			shopEntry = selection;
			openMenu(MENU_CONFIRM, BattleEffects.shopDescriptions[selection] + "\n" + BattleEffects.smsSendStatus,
					BattleEffects.yesNoOptions, 10, 10, 2, 212);
		}
	}

	void buy(int id) {
		// The price is column 7 of the item's row.
		int price = readMapShortB(id, 7);
		if (gold < price) {
			notice(BattleEffects.notEnoughMoney);
		} else {
			gold -= price;
			itemCounts[id]++;
			notice(BattleEffects.obtainedLabel + itemNames[id]);
		}
	}

	/** The SMS entries pay by message; anything but RESULT_OK shows why it may have failed. */
	void paySms(int entry) {
		// The shop is reopened first, so it is on screen whatever the payment returns.
		openShop();
		// Entry 1 uses CODE_10, and each later entry uses the next code.
		byte result = new PaymentSender().pay((byte) (PaymentSender.CODE_10 + entry - 1));
		if (result != PaymentSender.RESULT_OK) {
			StringBuffer reasons = new StringBuffer();
			for (int i = 0; i < PaymentSender.reasonTexts.length; i++) {
				reasons.append(PaymentSender.reasonTexts[i]).append('\n');
			}
			GameMidlet.showAlert(BattleEffects.shopMenuItems[entry], reasons.toString(), null, AlertType.ERROR);
			return;
		}
		// Success sets variable R<entry> to 1; battleOver reads R3 to double experience. Entry 1
		// also adds 10000 gold, and entry 2 raises every hero by 5 levels.
		variableValues[findKeyIndex("R" + entry)] = 1;
		if (entry == 1) {
			gold += 10000;
		} else if (entry == 2) {
			for (int i = 0; i < 3; i++) {
				levelUp(i, 5);
			}
		}
		notice(BattleEffects.smsSuccessText);
	}
}
