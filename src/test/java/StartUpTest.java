import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// Job: start-up and the title menu
public class StartUpTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@Test
	public void titleMenuEntriesOpenAndReturn() throws Exception {
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		assertEquals(GameText.stateVolumeMenu, Game.state());
		Game.press(Game.RIGHT);
		assertEquals(20, MusicPlayer.getVolume());
		Game.press(Game.LEFT, Game.LEFT);
		assertEquals("left from 0 wraps to the loudest", 100, MusicPlayer.getVolume());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(GameText.stateMainMenu, Game.state());
		assertEquals(3, Game.getInt("menuCursor"));
	}
}
