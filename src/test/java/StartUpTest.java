/*
 * Drives the running game through simulated key presses to check the title menu: each entry opens
 * its screen and returns to its own cursor position, the volume steps by 20 and wraps, and pausing
 * the MIDlet suspends play except on the title. Game.start runs once for the class, so all tests
 * share one game; each leaves it on the title menu at volume 0, which the next test's expectations
 * rely on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Start-up and the title menu
public class StartUpTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@Test
	public void titleMenuEntriesOpenAndReturn() throws Exception {
		open(3);
		assertEquals(GameText.stateVolumeMenu, Game.state());
		Game.press(Game.RIGHT);
		assertEquals(20, MusicPlayer.getVolume());
		// From 20, the first LEFT reaches 0 and the second wraps round to 100.
		Game.press(Game.LEFT, Game.LEFT);
		assertEquals("left from 0 wraps to the loudest", 100, MusicPlayer.getVolume());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(GameText.stateMainMenu, Game.state());
		assertEquals(3, Game.getInt("menuCursor"));
		open(3);
		// FIRE closes the volume screen the same way the back key does.
		Game.press(Game.RIGHT, Game.FIRE);
		assertEquals("right from the loudest wraps to silence", 0, MusicPlayer.getVolume());
		assertEquals(GameText.stateMainMenu, Game.state());
	}

	@Test
	public void helpAboutAndExitGoBackToTheirEntries() throws Exception {
		open(4);
		// Neither FIRE nor DOWN leaves the help screen.
		Game.press(Game.FIRE, Game.DOWN);
		assertEquals("help closes only on back", GameText.stateHelpMenu, Game.state());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(4, Game.getInt("menuCursor"));
		open(5);
		assertEquals(GameText.stateAboutMenu, Game.state());
		assertEquals("about opens on its first page", 0, Game.getInt("menuCursor"));
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN);
		assertEquals("three pages, down wraps", 0, Game.getInt("menuCursor"));
		Game.press(Game.UP);
		assertEquals(2, Game.getInt("menuCursor"));
		Game.press(Game.RIGHT_SOFT);
		assertEquals(GameText.stateMainMenu, Game.state());
		assertEquals(5, Game.getInt("menuCursor"));
		open(6);
		assertEquals(GameText.stateExitConfirm, Game.state());
		Game.press(Game.RIGHT_SOFT);
		assertEquals("否 goes back to the menu", GameText.stateMainMenu, Game.state());
		assertEquals(6, Game.getInt("menuCursor"));
	}

	@Test
	public void hidingThePhonePausesExceptOnTheTitle() throws Exception {
		hide();
		assertEquals("no pause on the title menu", GameText.stateMainMenu, Game.state());
		open(3);
		// Three steps from 0 bring the volume to 60, so the music is audible before the pause.
		Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT);
		assertTrue(musicPlaying());
		hide();
		assertEquals(GameText.statePaused, Game.state());
		// Key code 49, DOWN and back are all ignored while paused.
		Game.press(49, Game.DOWN, Game.RIGHT_SOFT);
		assertEquals("only OK or 5 resumes", GameText.statePaused, Game.state());
		Game.press(53);
		assertEquals("back where it was", GameText.stateVolumeMenu, Game.state());
		assertEquals(60, MusicPlayer.getVolume());
		assertTrue("the music plays again", musicPlaying());
		// Three steps down from 60 restore volume 0 for the other tests.
		Game.press(Game.LEFT, Game.LEFT, Game.LEFT, Game.RIGHT_SOFT);
		assertEquals(0, MusicPlayer.getVolume());
	}

	// moves the title cursor to the entry and opens it
	static void open(int entry) throws Exception {
		// The cap of seven presses ends the loop if the cursor never reaches the entry, and FIRE
		// is still pressed.
		for (int i = 0; i < 7 && Game.getInt("menuCursor") != entry; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
	}

	// what MicroEmulator does when its window is minimised
	static void hide() throws Exception {
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
		// A short wait before the caller checks the resulting state.
		Thread.sleep(100);
	}

	static boolean musicPlaying() {
		// Music counts as playing if any loaded player is in the STARTED state.
		for (int i = 0; i < ResourceLoader.sounds.size(); i++) {
			if (((Player) ResourceLoader.sounds.elementAt(i)).getState() == Player.STARTED) {
				return true;
			}
		}
		return false;
	}

}
