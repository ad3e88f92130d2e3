/*
 * Checks the helpers the scene scripts use on the live canvas: field splitting with variable
 * lookup, condition evaluation, label search and text wrapping. Variables are set through
 * Game.setVar, and the one test that replaces the static sceneLines restores them under the canvas
 * lock so the game loop never sees the test's lines.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The helpers the scene scripts rest on: fields, variables, conditions, labels and wrapping. */
public class ScriptTest {
	GameScreen canvas;

	@Before
	public void start() throws Exception {
		canvas = Game.start();
	}

	@Test
	public void fieldsDropTheCommandLetterAndResolveVariables() {
		// Fields are counted from 1 after the command letter, so field 2 of "x10,20" is "20".
		assertEquals("20", canvas.getField("x10,20", 2));
		assertEquals("10", canvas.getField("x10", 1));
		// A line with no field at that index gives null.
		assertNull(canvas.getField("e", 1));
		Game.setVar("ark8", 5);
		// Field 2 names the variable ark8, so its value 5 is returned.
		assertEquals(5, canvas.getIntField("sark7,ark8", 2));
		assertEquals(12, canvas.getIntField("n12,x", 1));
		// A field that is neither a number nor a variable reads as 0.
		assertEquals(0, canvas.getIntField("n12,x", 2));
	}

	@Test
	public void conditionsSplitOnAndBeforeOr() {
		Game.setVar("ark7", 1);
		Game.setVar("ark8", 5);
		Game.setVar("ark9", 0);
		assertTrue(canvas.evaluateCondition("ark7=1&&ark8>4"));
		assertFalse(canvas.evaluateCondition("ark7=1&&ark8<5"));
		assertTrue(canvas.evaluateCondition("ark7=2||ark8]5"));
		assertFalse(canvas.evaluateCondition("ark7!1||ark8[4"));
		// read as (ark7=1||ark8=0)&&ark9=1
		assertFalse(canvas.evaluateCondition("ark7=1||ark8=0&&ark9=1"));
		// A variable may appear on both sides of a comparison.
		assertTrue(canvas.evaluateCondition("ark8=ark8"));
		// Text with no comparison operator is false.
		assertFalse(canvas.evaluateCondition("ark8"));
	}

	@Test
	public void jumpToLabelFindsALabelWhateverItsCase() {
		synchronized (canvas) {
			Vector saved = ArkGameCanvas.sceneLines;
			ArkGameCanvas.sceneLines = new Vector();
			ArkGameCanvas.sceneLines.addElement("tA,b");
			ArkGameCanvas.sceneLines.addElement("Walk:");
			ArkGameCanvas.sceneLine = 0;
			canvas.jumpToLabel("walk");
			assertEquals(1, ArkGameCanvas.sceneLine);
			ArkGameCanvas.sceneLine = 0;
			canvas.jumpToLabel("nowhere");
			// An unknown label leaves sceneLine where it was.
			assertEquals(0, ArkGameCanvas.sceneLine);
			ArkGameCanvas.sceneLines = saved;
		}
	}

	@Test
	public void wrapTextBreaksAtNewlinesAndWidth() {
		assertArrayEquals(new String[] { "ab", "cd" }, ArkGameCanvas.wrapText("ab\ncd", 200));
		// Empty text gives no lines at all, not one empty line.
		assertEquals(0, ArkGameCanvas.wrapText("", 200).length);
		String[] lines = ArkGameCanvas.wrapText("一二三四五六七八九十", ArkGameCanvas.smallFont.charWidth('一') * 4);
		// the character that reaches the width starts the next line
		assertArrayEquals(new String[] { "一二三四", "五六七八", "九十" }, lines);
	}
}
