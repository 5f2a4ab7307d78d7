import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game's MIDlet in MicroEmulator's Headless front end (one per test JVM) and plays it by keys
final class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static GameCanvas canvas;

	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Midlet"});
			for (long end = System.currentTimeMillis() + 20000; canvas == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				canvas = MIDletBridge.getCurrentMIDlet() == null ? null : (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			}
			waitFor(GameText.stateMainMenu);
		}
		return canvas;
	}

	static void press(int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		Thread.sleep(120);
		canvas.keyReleased(keyCode);
		Thread.sleep(80);
	}

	static void press(int... keyCodes) throws InterruptedException {
		for (int i = 0; i < keyCodes.length; i++) {
			press(keyCodes[i]);
		}
	}

	static void hold(int keyCode, long millis) throws InterruptedException {
		canvas.keyPressed(keyCode);
		Thread.sleep(millis);
		canvas.keyReleased(keyCode);
		Thread.sleep(80);
	}

	static StateInfo state() throws Exception {
		return (StateInfo) get("state");
	}

	static void waitFor(StateInfo wanted) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; state() != wanted; Thread.sleep(30)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state never reached");
			}
		}
	}

	static Object get(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	static int getInt(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}
}
