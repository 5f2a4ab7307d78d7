// The MIDlet: shows the GameCanvas and starts its loop and the start-up load
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.thread.start();
			LoadingScreen.begin(0);
		}
	}

	protected void pauseApp() {
		canvas.hideNotify(); // the phone hides the game: pause screen, music off
	}

	protected void destroyApp(boolean unconditional) {
		MusicPlayer.stopAll();
	}
}
