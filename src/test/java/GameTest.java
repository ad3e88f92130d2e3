/*
 * Plays the world map and its story scenes through the shared Game harness, which starts the game
 * once and puts it back on the map at node 0 before each test. Each test presses keys into the
 * live canvas and then reads state the game keeps in static fields: the current node, the canvas
 * state, the speaker and pending dialog text, script variables and the hero's position. Where the
 * game's own loop has to act first, a test polls with Game.waitUntil instead of asserting at once.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the world map and its story scenes, played through the game's keys. */
public class GameTest {
	GameScreen canvas;

	@Before
	public void start() throws Exception {
		// Game.start launches the game only on its first call and otherwise just runs toMap, so
		// every test shares one canvas and its static fields but begins on node 0 with no menu or
		// scene.
		canvas = Game.start();
	}

	@Test
	public void startsWithNodeZeroSceneOverTheWorldMap() {
		// These values were captured by Game.start right after launch and before any toMap, so
		// they describe the game's own first screen, not the reset one.
		assertEquals(0, Game.firstNode);
		assertEquals(20, Game.firstFort);
		assertEquals(ArkGameCanvas.STATE_PLAYING, Game.firstState);
		assertEquals("村长", Game.firstSpeaker);
		assertEquals(240, ArkGameCanvas.screenWidth);
		// The buffer holds a quarter of the screen's rows at full width; a height of 320, for
		// example, would give 240 × 80 = 19200 entries.
		assertEquals(240 * (ArkGameCanvas.screenHeight >> 2), ArkGameCanvas.pixelBuffer.length);
		assertEquals(9, ArkGameCanvas.borderImages.length);
	}

	@Test
	public void travellingTheMapRunsTheSceneOfANamedNode() throws Exception {
		Game.key(Game.UP);
		// A move is over once moved is back to 0; the wait gives up after two seconds either way,
		// so the asserts that follow catch a move that never ends.
		Game.waitUntil(() -> canvas.worldMap.moved == 0);
		assertEquals(1, canvas.worldMap.currentNode);
		// Node 1 runs no scene, so the canvas stays in its start state.
		assertEquals(canvas.startState, canvas.state);
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.waitUntil(() -> canvas.state == ArkGameCanvas.STATE_PLAYING);
		assertEquals(3, canvas.worldMap.currentNode);
		assertEquals("神女", ArkGameCanvas.speakerName);
		assertEquals(2, GameScreen.spriteList.size());
	}

	@Test
	public void sceneDialogTestsVariablesAndJumps() {
		Game.setVar("ark1", 1);
		Game.setVar("ark2", 1);
		Game.scene("/bm3.s");
		assertEquals("年轻人，邪恶的根源就在山洞深处。", ArkGameCanvas.pendingText);
		Game.key(Game.FIRE);
		assertEquals("公孙牧云", ArkGameCanvas.speakerName);
		assertEquals("老人说的神女就是您吧。", ArkGameCanvas.pendingText);
		Game.key(Game.FIRE);
		assertEquals("去吧，愿你平安。", ArkGameCanvas.pendingText);
		Game.key(Game.FIRE);
		assertEquals(GameScreen.STATE_BATTLE, canvas.state);
		assertEquals(48 + 6, canvas.enemySprites[0].typeIdx);
		// Clears the scene and any menu but keeps the variables, so the second run sees ark1 still
		// 1 and only ark2 changed.
		Game.toMap();

		Game.setVar("ark2", 0);
		Game.scene("/bm3.s");
		Game.key(Game.FIRE);
		assertEquals("您是谁？", ArkGameCanvas.pendingText);
		Game.key(Game.FIRE);
		assertEquals("去吧，愿你平安。", ArkGameCanvas.pendingText);
	}

	@Test
	public void heroWalksToACharacterAndTalks() {
		Game.setVar("ark1", 0);
		Game.setVar("ark2", 0);
		Game.scene("/bm0.s");
		Game.press(ArkGameCanvas.KEY_NUM5, 3);
		assertTrue(canvas.walking);
		assertEquals(1, Game.var("ark1"));
		MapCharacter hero = canvas.hero();
		Game.key(Game.FIRE);
		// FIRE with no character in reach leaves the hero walking.
		assertTrue("nobody to talk to yet", canvas.walking);
		for (int i = 0; i < 20; i++) {
			Game.key(Game.RIGHT);
		}
		for (int i = 0; i < 10; i++) {
			Game.key(Game.UP);
		}
		assertEquals(160, hero.posX);
		assertEquals(150, hero.posY);
		Game.key(Game.FIRE);
		assertEquals("老人", ArkGameCanvas.speakerName);
		assertEquals(1, Game.var("ark2"));
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		assertEquals("神女就在晶灵山洞，我已经告诉过你了。", ArkGameCanvas.pendingText);
		Game.key(Game.FIRE);
		for (int i = 0; i < 100; i++) {
			Game.key(Game.RIGHT);
		}
		// stops at the screen's edge less its 40 wide box, passing it by less than a step
		assertEquals(202, hero.posX);
		// The right soft key leaves the scene and returns the canvas to its start state.
		Game.press(Game.SOFT_RIGHT, 1);
		assertEquals(canvas.startState, canvas.state);
	}
}
