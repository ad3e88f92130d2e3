/*
 * Plays battles through key presses: a scene encounter won by overpowered heroes, and a battle
 * lost to overpowered enemies, each ending in its follow-up state.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Battles played through the game: a scene's encounter won, and one lost. */
public class BattleTest {
	GameScreen canvas;

	@Before
	public void start() throws Exception {
		canvas = Game.start();
	}

	@Test
	public void aSceneBattleWonGivesRewardsAndTheSceneGoesOn() throws Exception {
		// Hit 20000 and attack 1000 let each attack finish one enemy, so one attack per enemy
		// wins.
		for (int i = 0; i < 3; i++) {
			GameScreen.roles[i].hit = 20000;
			GameScreen.roles[i].attack = 1000;
		}
		int gold = GameScreen.gold;
		Game.scene("/bm23.s");
		Game.key(Game.FIRE);
		assertEquals(GameScreen.STATE_BATTLE, canvas.state);
		int enemies = GameScreen.enemies.length;
		for (int i = 0; i < enemies; i++) {
			Game.key(Game.FIRE); // 攻击
			Game.key(Game.FIRE); // the first living enemy
			// Waits until the attack plays out before the next command.
			Game.waitUntil(() -> canvas.battlePhase != GameScreen.PH_ATTACK);
		}
		assertEquals(GameScreen.PH_RESULT, canvas.battlePhase);
		assertTrue(canvas.battleText.startsWith(BattleEffects.victoryHeader));
		assertTrue(GameScreen.gold > gold);
		Game.key(Game.FIRE);
		assertEquals(ArkGameCanvas.STATE_PLAYING, canvas.state);
		assertEquals("好身手！", ArkGameCanvas.pendingText);
	}

	@Test
	public void aBattleLostEndsTheGameAndAKeyRestoresTheParty() throws Exception {
		synchronized (canvas) {
			assertTrue(canvas.startBattle(0));
			for (int i = 0; i < GameScreen.enemies.length; i++) {
				// With agility 20000 and strength 5000, the enemies win within the loop below.
				GameScreen.enemies[i].agilityBase = 20000;
				GameScreen.enemies[i].strengthBase = 5000;
			}
		}
		// Defends each round, waiting for the menu, until the battle ends or 20 rounds pass.
		for (int i = 0; i < 20 && canvas.state == GameScreen.STATE_BATTLE; i++) {
			Game.waitUntil(() -> canvas.battlePhase == GameScreen.PH_MENU || canvas.state != GameScreen.STATE_BATTLE);
			if (canvas.state == GameScreen.STATE_BATTLE) {
				Game.key(Game.DOWN);
				Game.key(Game.DOWN);
				Game.key(Game.FIRE); // 防御
			}
		}
		assertEquals(ArkGameCanvas.STATE_OVER, canvas.state);
		assertEquals(BattleEffects.battleEndText, canvas.battleText);
		Game.key(Game.FIRE);
		// The key returns to the start state with every hero at full hp and alive.
		assertEquals(canvas.startState, canvas.state);
		for (int i = 0; i < 3; i++) {
			assertEquals(GameScreen.roles[i].maxHp, GameScreen.roles[i].hp);
			assertFalse(GameScreen.deadFlags[i]);
		}
	}
}
