/*
 * Starts the game as a MIDP application: the constructor stores the running instance and builds
 * the GameScreen canvas and the Display, and startApp shows that canvas. Static members let other
 * code read jar properties, show an Alert or end the application through the stored instance.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

	public static GameScreen canvas;

	public static Display display;

	public static GameMidlet instance;

	public GameMidlet() {
		instance = this;

		canvas = new GameScreen();
		display = Display.getDisplay(this);
	}

	public void startApp() throws MIDletStateChangeException {
		display.setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Reads a jar or descriptor attribute through the instance stored by the constructor.
	 */
	public static String getProperty(String property) {
		return instance.getAppProperty(property);
	}

	/*
	 * 参数: title 表示一个 Alert 的标题 text 表示一个用户提示的字符串 image 这是一个将要显示的图片 类型:
	 * AlertType.ALARM,AlertType.CONFIRMATION AlertType.ERROR,AlertType.INFO
	 * AlertType.WARNING
	 */
	public static void showAlert(String title, String text, Image image,
			AlertType type) {
		Alert alert = new Alert(title, text, image, type);
		// The alert replaces the canvas, and when it is dismissed the display returns to the
		// screen that was current before it.
		display.setCurrent(alert);
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed(); // 销毁MIDLET
		instance = null;
	}

}
