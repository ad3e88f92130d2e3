import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game once per test run, in-process in MicroEmulator as its host does, and drives it
 * by its keys.
 */
class Game {
	static GameScreen canvas;
	// what the game showed right after it started
	static int firstState, firstNode, firstFort;
	static String firstSpeaker;

	static synchronized GameScreen start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device",
					"org/microemu/device/large/device.xml", "GameMidlet" });
			for (int i = 0; i < 200 && (GameMidlet.canvas == null || !GameMidlet.canvas.isShown()); i++) {
				Thread.sleep(50);
			}
			canvas = GameMidlet.canvas;
			synchronized (canvas) {
				firstState = canvas.state;
				firstSpeaker = ArkGameCanvas.speakerName;
				firstNode = canvas.worldMap.currentNode;
				firstFort = canvas.worldMap.fortNode;
			}
		}
		toMap();
		return canvas;
	}

	/** Back on the world map at node 0 with no menu open and the party whole. */
	static void toMap() {
		synchronized (canvas) {
			GameScreen.restoreParty();
			canvas.menu = null;
			canvas.endScene();
			canvas.worldMap.currentNode = 0;
			canvas.worldMap.moved = 0;
		}
	}

	static void key(int gameAction) {
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	static void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			canvas.keyPressed(keyCode);
		}
	}

	/** Runs a scene of /bm.pak as the map does. */
	static void scene(String name) {
		synchronized (canvas) {
			canvas.showArchive(GameScreen.imageCache, name);
		}
	}

	static void setVar(String name, int value) {
		ArkGameCanvas.variableValues[canvas.findKeyIndex(name)] = value;
	}

	static int var(String name) {
		return canvas.getValueByKey(name);
	}

	/** Waits up to two seconds for the game's loop to bring it to a state. */
	static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			synchronized (canvas) {
				if (done.call()) {
					return;
				}
			}
			Thread.sleep(20);
		}
	}

	static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT,
			RIGHT = Canvas.RIGHT;
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
}
