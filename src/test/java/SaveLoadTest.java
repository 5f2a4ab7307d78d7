import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Job: save from the system menu, return to the title, load a slot (the test JVM's RMS is in memory)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@Test
	public void aOkOnAnEmptySlotLoadsNothing() throws Exception {
		key(Game.DOWN);
		assertEquals(1, Game.getInt("menuCursor"));
		key(Game.FIRE);
		assertEquals(GameText.stateLoadMenu, Game.state());
		key(Game.DOWN, Game.FIRE);
		assertEquals("没有记录: nothing to load", GameText.stateLoadMenu, Game.state());
		key(Game.RIGHT_SOFT);
		assertEquals(GameText.stateMainMenu, Game.state());
	}

	@Test
	public void bSavedGameComesBackAfterTheTitle() throws Exception {
		newGame();
		Actor hero = Actor.findByName("zhouyu");
		Game.hold(Game.DOWN, 300);
		toMap();
		Actor.addEffect(hero, Effect.findByName("布衣"));
		int x = hero.getTileX(), y = hero.getTileY(), hp = Actor.getIntAttribute(hero, "hp");
		int money = Actor.getIntAttribute(hero, "money"), potions = count("金疮药");
		int mission = Chapter.getState(Chapter.getByIndex(0));
		systemMenu();
		key(Game.FIRE);
		assertEquals(GameText.stateSaveMenu, Game.state());
		key(Game.FIRE);
		assertEquals("an empty slot saves at once and shows 存档成功", 0, ((Byte) Game.get("battleMusicId")).byteValue());
		assertTrue(((Vector) ((Object[]) Game.get("recordData"))[0]).size() > 0);
		while (((Byte) Game.get("battleMusicId")).byteValue() != -1) {
			Thread.sleep(30);
		}

		// play on after saving: walk, spend, gain, a new member, a mission ended, a reward pending
		key(Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT);
		Game.hold(Game.UP, 300);
		toMap();
		Actor.setIntAttribute(hero, "money", 3);
		Actor.addGlobalEffects(Effect.findByName("金疮药"), 5);
		Actor.addToRoster("xiaoqiao");
		Chapter.setState(Chapter.getByIndex(0), 3);
		Actor.paused = true;
		systemMenu();
		key(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		assertEquals(GameText.stateReturnToTitle, Game.state());
		key(Game.FIRE);
		assertEquals(GameText.stateMainMenu, Game.state());
		while (Game.getInt("menuCursor") != 1) {
			key(Game.DOWN);
		}
		key(Game.FIRE, Game.FIRE);
		Game.waitFor(GameText.stateMap);
		toMap();

		assertEquals("the saved tile, not the intro's", x + "," + y, hero.getTileX() + "," + hero.getTileY());
		assertEquals(money, Actor.getIntAttribute(hero, "money"));
		assertEquals(potions, count("金疮药"));
		assertEquals(1, Actor.getRosterNames().length);
		assertEquals(mission, Chapter.getState(Chapter.getByIndex(0)));
		assertFalse("no reward from the abandoned game", Actor.paused);
		assertEquals("布衣", Effect.getStringAttribute(Actor.getEffects(hero)[0], "name"));
		assertEquals("the equipment bonus is in the saved hp once", hp, Actor.getIntAttribute(hero, "hp"));
	}

	@Test
	public void cMenuSourceKeepsIntsAndStringsInOrderAndFinishReplaces() throws Exception {
		MenuSource slot = new MenuSource("saveLoadTest");
		assertEquals("an empty store reads as nothing", 0, slot.readAll().size());
		slot.writeInt(-1);
		slot.writeString("东吴水寨");
		slot.writeInt(70000);
		slot.finish();
		Vector values = slot.readAll();
		assertEquals(3, values.size());
		assertEquals(new Integer(-1), values.elementAt(0));
		assertEquals("东吴水寨", values.elementAt(1));
		assertEquals(new Integer(70000), values.elementAt(2));
		slot.writeString("-1");
		slot.finish();
		values = new MenuSource("saveLoadTest").readAll();
		assertEquals("finish replaces the old save", 1, values.size());
		assertEquals("-1", values.elementAt(0));
	}

	static void newGame() throws Exception {
		while (Game.getInt("menuCursor") != 0) {
			key(Game.UP);
		}
		key(Game.FIRE);
		Game.waitFor(GameText.stateQuiz);
		for (int i = 0; i < 40 && ((Byte) Game.get("inputMode")).byteValue() < 5; i++) {
			key('1');
		}
		while (Game.state() == GameText.stateQuiz) {
			key(Game.FIRE);
		}
		Game.waitFor(GameText.stateMap);
		toMap();
	}

	static void systemMenu() throws Exception {
		key(Game.LEFT_SOFT);
		while (Game.getInt("heroIndex") != 6) {
			key(Game.UP);
		}
		key(Game.FIRE);
		assertEquals(GameText.stateSystemMenu, Game.state());
	}

	static int count(String name) {
		Vector found = Actor.getEffectsByName(name);
		return found.size() == 0 ? 0 : ((Integer) found.elementAt(1)).intValue();
	}

	// presses a key and lets one frame take it
	static void key(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			int mask = InputState.keyMask(codes[i]);
			Game.canvas.keyPressed(codes[i]);
			for (long end = System.currentTimeMillis() + 1000; (InputState.keys & mask) != 0 && System.currentTimeMillis() < end; Thread.sleep(2)) {
			}
			Game.canvas.keyReleased(codes[i]);
			Thread.sleep(30);
		}
	}

	// pages talks (accepting offers) until the hero can walk
	static void toMap() throws Exception {
		for (int i = 0; i < 300; i++) {
			if (free()) {
				Thread.sleep(200);
				if (free()) {
					return;
				}
			}
			Game.press(MapScreen.showChoices ? Game.LEFT_SOFT : Game.FIRE);
		}
		throw new AssertionError("never free on the map");
	}

	static boolean free() throws Exception {
		return Game.state() == GameText.stateMap && !MapScreen.dialogueVisible && !ScriptRunner.isScriptRunning() && MapScreen.fadeProgress >= MapScreen.fadeLimit;
	}
}
