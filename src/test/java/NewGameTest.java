/*
 * Plays the new-game quiz twice on the shared headless game, in name order. The first run goes
 * through to the first map and checks the bonuses, the roster, Zhou Yu's stats and the music. The
 * second forces the title menu back and checks the bonuses from a different set of answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// New game — the quiz, the bonus and the first map
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
	/**
	 * The character codes of '1' to '4', which the quiz takes as answers.
	 */
	static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52;

	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@Test
	public void newGameQuizRaisesZhouYuOnTheFirstMap() throws Exception {
		Game.press(Game.FIRE);
		assertEquals(GameText.stateQuiz, Game.state());
		assertTrue("the two characters walk while the quiz runs", walking());
		// answers 3,2,1,2,4 pick defence, agility, attack, HP and MP once each
		int[] answers = {KEY_3, KEY_2, KEY_1, KEY_2, KEY_4};
		for (int i = 0; i < answers.length; i++) {
			// quizStep counts the questions answered: i before answer i + 1, then 5 after all
			// five, and 6 on the bonus screen.
			assertEquals("question " + (i + 1), i, inputMode());
			Game.press(answers[i]);
		}
		assertEquals(5, inputMode());
		Game.press(Game.FIRE);
		assertArrayEquals(new int[] {3, 3, 3, 3, 3}, (int[]) Game.get("quizStatBonuses"));
		assertEquals("the bonus screen", 6, inputMode());
		Game.press(Game.FIRE);
		Game.waitFor(GameText.stateMap);
		assertEquals("dongwu_shuizhai", GameMap.mapName);
		assertArrayEquals(new String[] {"zhouyu"}, Actor.getRosterNames());
		Actor zhouyu = Actor.findByName("zhouyu");
		assertTrue(zhouyu.active);
		// zhouyu.txt: at 20, def 10, dex 10, hp 100, mp 30; HP and MP bonuses count ×10
		int[] stats = {20 + 3, 10 + 3, 10 + 3, 100 + 30, 100 + 30, 30 + 30, 30 + 30};
		String[] names = {"at", "def", "dex", "hp", "nowhp", "mp", "nowmp"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], stats[i], Actor.getIntAttribute(zhouyu, names[i]));
		}
		// The playing track is the background value plus 2.
		assertEquals("the map's music", GameCanvas.getBackground(Game.canvas) + 2, staticInt(MusicPlayer.class, "currentTrack"));
	}

	@Test
	public void quizFromTheTitleAgainTalliesOtherAnswers() throws Exception {
		// Setting the cursor and the state by reflection, and resetting input, makes FIRE start a
		// new quiz just as it does from the title.
		Game.set("menuCursor", new Integer(0)); // back on the title menu, as after 主菜单 in the system menu
		Game.set("state", GameText.stateMainMenu);
		InputState.reset();
		Game.press(Game.FIRE);
		assertEquals(GameText.stateQuiz, Game.state());
		assertEquals("the quiz starts again at the first question", 0, inputMode());
		// Three attack answers at 3 each give the 9 in the first slot.
		Game.press(KEY_1, KEY_1, KEY_1, KEY_1, KEY_1, Game.FIRE);
		// answer 1 gives attack in questions 1, 3 and 5, MP in 2, agility in 4
		assertArrayEquals(new int[] {9, 0, 3, 0, 3}, (int[]) Game.get("quizStatBonuses"));
	}

	static int inputMode() throws Exception {
		return ((Byte) Game.get("quizStep")).byteValue();
	}

	static boolean walking() throws Exception {
		// walking reports true as soon as the first intro sprite's x changes within 3 s.
		Sprite walker = ((Sprite[]) Game.get("introSprites"))[0];
		int x = walker.getX();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (walker.getX() != x) {
				return true;
			}
		}
		return false;
	}


	static int staticInt(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// null is passed because the field is static.
		return f.getInt(null);
	}

}
