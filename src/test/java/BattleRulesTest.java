/*
 * Checks battle rules by calling BattleEffects and GameScreen directly instead of pressing keys,
 * each test starting from the fixed setup below. Single rounds check damage, crits, steal and item
 * texts, while revive, poison and sleep are also checked inside a battle started on the canvas.
 * GameSprite stats and puff animators are checked on their own.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules battles rest on: BattleEffects' rounds and items, statuses, GameSprite and puffs. */
public class BattleRulesTest {
	GameScreen canvas;

	@Before
	public void setUp() throws Exception {
		// Each test gets one enemy with defense 5 and three heroes with attack 30, hit chance
		// 20000 and crit chance 0, so a plain hero round lands 30 - 5 = 25.
		canvas = Game.start();
		synchronized (canvas) {
			ActorStats foe = new ActorStats();
			foe.defenseBase = 5;
			GameScreen.enemies = new ActorStats[] { foe };
			for (int i = 0; i < 3; i++) {
				GameScreen.typeHit[i] = 20000;
				GameScreen.typeAttack[i] = 30;
				GameScreen.typeCrit[i] = 0;
				GameScreen.flagTable[i] = new int[7];
				GameScreen.deadFlags[i] = false;
			}
			GameScreen.enemyFlags = new int[7];
			GameScreen.roleStatusValue = new int[3][8];
			GameScreen.enemyStatusValue = new int[3][8];
			GameScreen.attackerIdx[0] = 0;
			GameScreen.roleIdx = 0;
		}
	}

	@After
	public void tearDown() {
		// The fresh generator keeps one test's random sequence out of the next.
		Game.toMap();
		ArkGameCanvas.random = new Random();
	}

	@Test
	public void aHitTakesDefenseOffAndAMissLeavesNothing() {
		BattleEffects.applyBattleRound(0);
		assertFalse(GameScreen.missed[0]);
		assertEquals(25, GameScreen.hpChange[0]);
		GameScreen.typeHit[0] = 0;
		BattleEffects.applyBattleRound(0);
		assertTrue(GameScreen.missed[0]);
		assertEquals(0, GameScreen.hpChange[0]);
	}

	@Test
	public void blockedHitsKeepAFloorOnEachSide() {
		// Attack 1 against defense 5 would go negative, yet each round still deals 1 or 2.
		GameScreen.typeAttack[0] = 1;
		for (int i = 0; i < 20; i++) {
			BattleEffects.applyBattleRound(0);
			assertTrue(GameScreen.hpChange[0] >= 1 && GameScreen.hpChange[0] <= 2);
		}
		// Round 1 is the enemy's side: strength 1 against hero defense 100 must still deal 1 to
		// 10.
		GameScreen.enemies[0].agilityBase = 20000;
		GameScreen.enemies[0].strengthBase = 1;
		GameScreen.typeDefense[0] = 100;
		GameScreen.enemyOrder[0] = 0;
		GameScreen.enemyIdx = 0;
		GameScreen.halveFlags[0] = false;
		for (int i = 0; i < 20; i++) {
			BattleEffects.applyBattleRound(1);
			assertTrue(GameScreen.roleHpDelta[0] >= 1 && GameScreen.roleHpDelta[0] <= 10);
		}
	}

	@Test
	public void critDoublesBeforeTheSplitDivides() {
		// Both chances at 10000 force a crit that hits all three, so 25 doubles to 50 and splits
		// to 12 each.
		GameScreen.typeCrit[0] = 10000;
		GameScreen.flagTable[0][3] = 10000;
		BattleEffects.applyBattleRound(0);
		assertTrue(GameScreen.critFlag);
		assertTrue(GameScreen.splitAll);
		// (30 - 5) * 2 / 4
		assertArrayEquals(new int[] { 12, 12, 12 }, GameScreen.hpChange);
	}

	@Test
	public void stealIsCappedAtTheStockAndIgnoreDefenseLandsInFull() {
		GameScreen.enemies[0].goldValue = 3;
		// Columns 6 and 4 turn on steal and ignore-defense: the steal stops at the enemy's 3 gold,
		// and the hit lands the full 30.
		GameScreen.flagTable[0][6] = 10000;
		GameScreen.flagTable[0][4] = 10000;
		BattleEffects.applyBattleRound(0);
		assertEquals(3, GameScreen.drain);
		assertEquals(0, GameScreen.enemies[0].goldValue);
		assertTrue(GameScreen.ignoreDefenseFlag);
		assertEquals(30, GameScreen.hpChange[0]);
	}

	@Test
	public void itemTextsAddOnOwnSideAndSubtractOnTheOther() {
		GameScreen.isRoleTurn = true;
		GameScreen.isEnemyTurn = false;
		GameScreen.dataSource = 22; // 金创药: hp 50 to one of the party
		GameScreen.useType = 0;
		GameScreen.target = 0;
		BattleEffects.applyItemEffect(0);
		assertEquals(50, GameScreen.hpChange[0]);
		assertEquals("+50", GameScreen.hpTexts[0]);
		GameScreen.dataSource = 4; // 烈火斩: hp 40 to one enemy
		GameScreen.target = 2;
		BattleEffects.applyItemEffect(0);
		assertEquals("-40", GameScreen.hpTexts[0]);
	}

	@Test
	public void reviveBringsTheHeroBackIntoTurnOrder() {
		GameScreen.deadFlags[1] = true;
		// turnOrder holds the count of living heroes, then their indices, padded with -1.
		GameScreen.turnOrder = new int[] { 2, 0, 2, -1 };
		GameScreen.isRoleTurn = true;
		GameScreen.dataSource = 19; // 回天散
		GameScreen.useType = 1;
		GameScreen.target = 0;
		GameScreen.roleIdx = 1;
		BattleEffects.applyItemEffect(0);
		assertFalse(GameScreen.deadFlags[1]);
		assertArrayEquals(new int[] { 3, 0, 1, 2 }, GameScreen.turnOrder);
		assertEquals("复活+100", GameScreen.hpTexts[1]);

		synchronized (canvas) {
			assertTrue(canvas.startBattle(0));
			// A change of -1000 knocks hero 1 out again and drops it from turnOrder.
			canvas.changeHero(1, -1000, 0);
			assertArrayEquals(new int[] { 2, 0, 2, -1 }, GameScreen.turnOrder);
			// turnOrder[2] is hero 2, the last to act, so after its revive the enemy phase
			// follows.
			canvas.turn = 2; // the last hero revives the fallen one
			canvas.command = 3;
			GameScreen.dataSource = 19;
			GameScreen.useType = 1;
			GameScreen.target = 0;
			GameScreen.roleIdx = 1;
			canvas.useChoice();
			assertFalse(GameScreen.deadFlags[1]);
			assertEquals(GameScreen.PH_ENEMY, canvas.battlePhase);
		}
	}

	@Test
	public void poisonTicksUntilItsTurnsRunOutAndSleepSkipsATurn() {
		int[][] status = new int[3][8], turns = new int[3][8], values = new int[3][8];
		status[1][GameScreen.poisonStat] = 5;
		turns[1][GameScreen.poisonStat] = 2;
		values[1][GameScreen.poisonStat] = 7;
		// Each of the two turns returns the value 7; the second clears the status, so the next
		// call gives 0.
		assertEquals(7, GameScreen.countDown(status, turns, values, 1));
		assertEquals(7, GameScreen.countDown(status, turns, values, 1));
		assertEquals(0, status[1][GameScreen.poisonStat]);
		assertEquals(0, GameScreen.countDown(status, turns, values, 1));

		synchronized (canvas) {
			assertTrue(canvas.startBattle(0));
			assertEquals(0, GameScreen.turnOrder[canvas.turn]);
			GameScreen.roleStatus[1][GameScreen.sleepStat] = 1;
			// Hero 1 is asleep, so nextHero skips it and lands on hero 2.
			canvas.nextHero();
			assertEquals(2, GameScreen.turnOrder[canvas.turn]);
			GameScreen.roles[0].hp = 1;
			GameScreen.roleStatus[0][GameScreen.poisonStat] = 5;
			GameScreen.roleStatusTurns[0][GameScreen.poisonStat] = 5;
			GameScreen.roleStatusValue[0][GameScreen.poisonStat] = 3;
			// At 1 hp with poison worth 3, hero 0 dies at round end, leaving heroes 1 and 2.
			canvas.endRound();
			assertTrue(GameScreen.deadFlags[0]);
			assertArrayEquals(new int[] { 2, 1, 2, -1 }, GameScreen.turnOrder);
		}
		assertFalse(canvas.startBattle(14));
	}

	@Test
	public void spriteStatsScaleByLevelAndFlagsSetChances() {
		GameSprite one = new GameSprite(0, 0, 1), three = new GameSprite(0, 2, 3);
		// The second constructor argument becomes the slot; kind 0 sets no effect chances.
		assertEquals(120, one.maxHp);
		assertEquals(160, three.hp);
		assertEquals(29, three.attack);
		assertEquals(2, three.slot);
		assertArrayEquals(new int[7], one.effectChances);
		GameSprite snake = new GameSprite(6 + 2, 0, 20);
		assertEquals(12000, snake.effectChances[0]);
		assertEquals(0, snake.effectChances[1]);
	}

	@Test
	public void aPuffSetFinishesAndChainsAnother() {
		synchronized (canvas) {
			int puffs = canvas.puffs.size();
			SpriteAnimator puff = new SpriteAnimator(canvas.puffImage, 1, 2);
			// This entry is done after one advance, having moved from x 10 to 11; the set finishes
			// on the third advance and adds one puff.
			puff.spawnEntry(0, 10, 10, 1, 0, 0);
			puff.setVelocity(1, 0);
			puff.advance();
			assertTrue(puff.entries[0].done);
			assertEquals(11, puff.entries[0].x);
			puff.advance();
			assertFalse(puff.finished);
			puff.advance();
			assertTrue(puff.finished);
			assertEquals(puffs + 1, canvas.puffs.size());
			// With these arguments the set still finishes within three advances but adds no puff.
			puff = new SpriteAnimator(canvas.puffImage, 1, 1);
			puff.spawnEntry(0, 10, 10, 0, 0, 0);
			for (int i = 0; i < 3; i++) {
				puff.advance();
			}
			assertTrue(puff.finished);
			assertEquals(puffs + 1, canvas.puffs.size());
		}
	}
}
