/*
 * Drives a ListMenu and a WorldMap directly through handleKey, without going through the canvas.
 * The list test traces how the selection and topRow follow each key, and the map test checks that
 * a key moves only along a link that the current node has.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** A list's moving and wrapping, and the world map's links between nodes. */
public class MenuAndMapTest {

	@Before
	public void start() throws Exception {
		Game.start();
	}

	@Test
	public void listMovesScrollsAndWraps() {
		ListMenu list = new ListMenu(null, new String[] { "a", "b", "c", "d", "e" }, 10, 10, 3, 1, 100);
		for (int i = 0; i < 4; i++) {
			list.handleKey(ArkGameCanvas.ACTION_DOWN);
		}
		assertEquals(4, list.getSelectedIndex());
		// With 5 items and the selection on the last one, a topRow of 2 leaves rows 2 to 4
		// visible, which fits three visible rows.
		assertEquals(2, list.topRow);
		list.handleKey(ArkGameCanvas.ACTION_DOWN);
		// With wrap false, DOWN on the last item still rolls over to the first item and scrolls
		// back to the top.
		assertEquals(0, list.getSelectedIndex());
		assertEquals(0, list.topRow);
		list.handleKey(ArkGameCanvas.ACTION_UP);
		assertEquals(4, list.getSelectedIndex());
		assertEquals(2, list.topRow);
		// With wrap set, DOWN on the last item leaves the selection where it is.
		list.wrap = true;
		list.handleKey(ArkGameCanvas.ACTION_DOWN);
		assertEquals(4, list.getSelectedIndex());
	}

	@Test
	public void mapMovesAlongLinksOnly() {
		WorldMap map = new WorldMap(0, 20);
		// Node 0 has no downward link, so nothing moves and moved stays 0.
		map.handleKey(ArkGameCanvas.ACTION_DOWN);
		assertEquals(0, map.currentNode);
		assertEquals(0, map.moved);
		map.handleKey(ArkGameCanvas.KEY_NUM2);
		assertEquals(1, map.currentNode);
		assertEquals(1, map.moved);
		map.currentNode = 20;
		map.handleKey(ArkGameCanvas.ACTION_LEFT);
		// From node 20, LEFT and NUM6 lead in opposite directions between 20 and 21, and UP leads
		// on to 36.
		assertEquals(21, map.currentNode);
		map.handleKey(ArkGameCanvas.KEY_NUM6);
		assertEquals(20, map.currentNode);
		map.handleKey(ArkGameCanvas.ACTION_UP);
		assertEquals(36, map.currentNode);
	}
}
