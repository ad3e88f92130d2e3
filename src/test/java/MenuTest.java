/*
 * Opens the game menu with the left soft key and walks its settings, save and load, help, and the
 * shop by key presses, checking both the static game state and the menu the canvas shows. Each
 * test starts from the map through Game.start. After each test, back resets the map and, if an
 * Alert or another screen took over the display, puts the canvas back and waits up to two seconds
 * for it to show again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The game menu, its settings, save and load, help, and the shop, played through the keys. */
public class MenuTest {
	GameScreen canvas;

	@Before
	public void start() throws Exception {
		canvas = Game.start();
	}

	@After
	public void back() throws Exception {
		Game.toMap();
		// An Alert raised by the SMS test replaces the canvas; later tests need key presses to
		// reach a shown canvas.
		if (GameMidlet.display.getCurrent() != canvas) {
			GameMidlet.display.setCurrent(canvas);
			for (int i = 0; i < 100 && !canvas.isShown(); i++) {
				Thread.sleep(20);
			}
		}
	}

	@Test
	public void settingsChangeThePanelColourAndTheVolume() {
		Game.press(Game.SOFT_LEFT, 1);
		assertEquals(ArkGameCanvas.STATE_PAUSED, canvas.state);
		Game.key(Game.FIRE); // 游戏设置
		Game.key(Game.RIGHT);
		// RIGHT raises the panel's alpha from 0xB2 (178) to 0xC1 (193), a step of 15, and the
		// item's caption shows the new number.
		assertEquals(0xC1868686, ArkGameCanvas.shadowColor);
		assertEquals("透明：193", canvas.menu.items[0]);
		for (int i = 0; i < 4; i++) {
			Game.key(Game.DOWN);
		}
		Game.key(Game.LEFT);
		// Four DOWN presses reach the volume item, and LEFT lowers the volume from 100 to 90.
		assertEquals(90, MidiPlayer.volume);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE); // 恢复默认值
		assertEquals(0xB2868686, ArkGameCanvas.shadowColor);
		assertEquals(100, MidiPlayer.volume);
		Game.press(Game.SOFT_RIGHT, 1);
		assertNull(canvas.menu);
		assertEquals(canvas.startState, canvas.state);
	}

	@Test
	public void saveThenLoadRestoresTheGame() {
		// Keeps the level before saving, since levelUp below changes it and the load must bring it
		// back.
		int level = GameScreen.roles[1].scale;
		GameScreen.gold = 4321;
		Game.setVar("ark20", 7);
		GameScreen.roles[1].hp = 33;
		GameScreen.itemCounts[22] = 9;
		Game.press(Game.SOFT_LEFT, 1);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE); // 保存游戏
		Game.key(Game.DOWN);
		Game.key(Game.FIRE); // 存档二
		assertNull(canvas.menu);

		// Every saved value is changed here, so the asserts after loading can only pass if the
		// load restored them.
		GameScreen.gold = 1;
		Game.setVar("ark20", 0);
		GameScreen.levelUp(1, 2);
		GameScreen.itemCounts[22] = 0;
		// Running a scene first makes the menu open with the scene's return items at the top.
		Game.scene("/bm17.s");
		Game.press(Game.SOFT_LEFT, 1);
		assertEquals(BattleEffects.returnMenuItems[0], canvas.menu.items[0]);
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE); // 继续上次
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		assertEquals(canvas.startState, canvas.state);
		assertEquals(4321, GameScreen.gold);
		assertEquals(7, Game.var("ark20"));
		assertEquals(level, GameScreen.roles[1].scale);
		assertEquals(33, GameScreen.roles[1].hp);
		assertEquals(9, GameScreen.itemCounts[22]);

		synchronized (canvas) {
			// Slot 4 was never saved in this test, and loading it leaves gold as it was.
			canvas.load(4);
		}
		assertEquals(4321, GameScreen.gold);
	}

	@Test
	public void helpScrollsByItself() throws Exception {
		Game.press(Game.SOFT_LEFT, 1);
		// Three NUM8 presses move the selection down three items, to help.
		Game.press(ArkGameCanvas.KEY_NUM8, 3);
		Game.key(Game.FIRE); // 游戏帮助
		assertTrue(canvas.menu.clipEnabled);
		Game.waitUntil(() -> canvas.menu.topRow > 0);
		assertTrue(canvas.menu.topRow > 0);
		Game.key(Game.DOWN);
		// While help scrolls on its own, DOWN leaves the selection at 0.
		assertEquals(0, canvas.menu.getSelectedIndex());
	}

	@Test
	public void theBattleShopSellsForGoldAndRefusesWhenShort() {
		synchronized (canvas) {
			assertTrue(canvas.startBattle(0));
		}
		GameScreen.gold = 2000;
		int count = GameScreen.itemCounts[19];
		// Five DOWN presses in the battle command menu reach the shop.
		for (int i = 0; i < 5; i++) {
			Game.key(Game.DOWN);
		}
		Game.key(Game.FIRE); // 商店
		Game.key(Game.FIRE); // 商店: potions
		Game.key(Game.FIRE); // 回天散 1500
		// 2000 − 1500 leaves 500, and one more of item 19 is held.
		assertEquals(500, GameScreen.gold);
		assertEquals(count + 1, GameScreen.itemCounts[19]);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE); // 逍遥散 1500
		assertEquals(500, GameScreen.gold);
		// The second 1500 item costs more than the 500 left, so gold stays the same and the canvas
		// shows the shortage notice.
		assertEquals(BattleEffects.notEnoughMoney, canvas.notice);
		Game.press(Game.SOFT_RIGHT, 1);
		assertEquals(GameScreen.MENU_COMMAND, canvas.menuId);
	}

	@Test
	public void anSmsItemIsRefusedWithAnAlert() throws Exception {
		int gold = GameScreen.gold;
		synchronized (canvas) {
			canvas.openShop();
		}
		Game.key(Game.DOWN);
		Game.key(Game.FIRE); // 换取10000金币
		// More than one caption means a confirmation is asked before the SMS purchase.
		assertTrue(canvas.menu.captions.length > 1);
		Game.key(Game.FIRE); // 是
		Game.waitUntil(() -> GameMidlet.display.getCurrent() instanceof Alert);
		assertTrue(GameMidlet.display.getCurrent() instanceof Alert);
		// The refused message gives no gold, and the shop menu stays open.
		assertEquals(gold, GameScreen.gold);
		assertEquals(GameScreen.MENU_SHOP, canvas.menuId);
	}
}
