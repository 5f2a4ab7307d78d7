import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game's MIDlet in MicroEmulator's Headless front end (one per test JVM) and plays it by keys
final class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static GameCanvas canvas;

	/**
	 * Boots the emulator only on the first call; later calls from any test class get the same
	 * canvas. Synchronized so two callers cannot start two MIDlets.
	 */
	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Midlet"});
			// Polls every 50 ms for up to 20 s until the MIDlet exists and shows its canvas. If it
			// never appears, canvas stays null and waitFor then fails.
			for (long end = System.currentTimeMillis() + 20000; canvas == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				canvas = MIDletBridge.getCurrentMIDlet() == null ? null : (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			}
			waitFor(GameText.stateMainMenu);
		}
		return canvas;
	}

	// holds the key until a frame of the game has read it (a press can be lost on a busy machine)
	static void press(int keyCode) throws InterruptedException {
		int mask = InputState.keyMask(keyCode);
		canvas.keyPressed(keyCode);
		// The game clears the key's bit once a frame has read it. The wait gives up after 1 s so
		// that a key the game ignores cannot hang a test.
		for (long end = System.currentTimeMillis() + 1000; (InputState.keys & mask) != 0 && System.currentTimeMillis() < end; Thread.sleep(2)) {
		}
		canvas.keyReleased(keyCode);
		Thread.sleep(30);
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

	// from the title menu: a new game, answering 1 to each question, until the first map shows
	static void newGame() throws Exception {
		while (getInt("menuCursor") != 0) {
			press(UP);
		}
		press(FIRE);
		waitFor(GameText.stateQuiz);
		// quizStep counts the answered questions; after five it leaves the answer keys. '1' is key
		// code 49.
		while (((Byte) get("quizStep")).byteValue() < 5) {
			press('1');
		}
		// More than one FIRE may be needed (the bonus screen also takes one) before the quiz state
		// ends.
		while (state() == GameText.stateQuiz) {
			press(FIRE);
		}
		waitFor(GameText.stateMap);
	}

	// pages talks (accepting offers) and fights until the hero stands free on the map
	static void toMap() throws Exception {
		for (int i = 0; i < 300; i++) {
			// Checked twice, 200 ms apart, because a scene or talk can start just after the hero
			// first looks free.
			if (free()) {
				Thread.sleep(200);
				if (free()) {
					return;
				}
			}
			// Only a soft key answers an offer; FIRE leaves the choice open and would loop here.
			press(MapScreen.showChoices ? LEFT_SOFT : FIRE);
		}
		throw new AssertionError("never free on the map");
	}

	static boolean free() throws Exception {
		return state() == GameText.stateMap && !MapScreen.dialogueVisible && !ScriptRunner.isScriptRunning() && MapScreen.noticeTimer >= MapScreen.noticeDuration;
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

	/**
	 * name must be a field declared on GameCanvas itself, or this throws NoSuchFieldException.
	 */
	static Object get(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(canvas, value);
	}

	static int getInt(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}
}
