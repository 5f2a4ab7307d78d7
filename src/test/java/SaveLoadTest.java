/*
 * Runs on the shared headless game in name order. It first tries the load menu with no save, then
 * saves a game, plays on, returns to the title and loads it back, and finally tests MenuSource
 * directly. The round-trip test records the hero's tile, money, potions, mission state and
 * equipment before saving. After loading it checks that each of these matches and that nothing
 * changed after the save survived.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Save from the system menu, return to the title, load a slot (the test JVM's RMS is in memory)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@Test
	public void aOkOnAnEmptySlotLoadsNothing() throws Exception {
		// From the title cursor at 0, DOWN selects the load entry at 1.
		Game.press(Game.DOWN);
		assertEquals(1, Game.getInt("menuCursor"));
		Game.press(Game.FIRE);
		assertEquals(GameText.stateLoadMenu, Game.state());
		// Nothing has been saved yet, so picking a slot leaves the load menu open.
		Game.press(Game.DOWN, Game.FIRE);
		assertEquals("没有记录: nothing to load", GameText.stateLoadMenu, Game.state());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(GameText.stateMainMenu, Game.state());
	}

	@Test
	public void bSavedGameComesBackAfterTheTitle() throws Exception {
		Game.newGame();
		Game.toMap();
		Actor hero = Actor.findByName("zhouyu");
		// Moves the hero off the intro's spot, so the saved tile can be told apart from it.
		Game.hold(Game.DOWN, 300);
		Game.toMap();
		Actor.addEffect(hero, Effect.findByName("布衣"));
		// hp is read after 布衣 is equipped, so it already holds the item's bonus; after loading it
		// must equal this, not add the bonus again.
		int x = hero.getTileX(), y = hero.getTileY(), hp = Actor.getIntAttribute(hero, "hp");
		int money = Actor.getIntAttribute(hero, "money"), potions = count("金疮药");
		int mission = Chapter.getState(Chapter.getByIndex(0));
		systemMenu();
		Game.press(Game.FIRE);
		assertEquals(GameText.stateSaveMenu, Game.state());
		Game.press(Game.FIRE);
		assertEquals("an empty slot saves at once and shows 存档成功", 0, ((Byte) Game.get("saveResult")).byteValue());
		assertTrue(((Vector) ((Object[]) Game.get("recordData"))[0]).size() > 0);
		// saveResult returns to -1 once the success message is gone.
		while (((Byte) Game.get("saveResult")).byteValue() != -1) {
			Thread.sleep(30);
		}

		// play on after saving: walk, spend, gain, a new member, a mission ended, a reward pending
		Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT);
		Game.hold(Game.UP, 300);
		Game.toMap();
		Actor.setIntAttribute(hero, "money", 3);
		Actor.addGlobalEffects(Effect.findByName("金疮药"), 5);
		Actor.addToRoster("xiaoqiao");
		Chapter.setState(Chapter.getByIndex(0), 3);
		Actor.rewardsPending = true;
		systemMenu();
		// Three DOWNs from the first entry reach return-to-title.
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		assertEquals(GameText.stateReturnToTitle, Game.state());
		Game.press(Game.FIRE);
		assertEquals(GameText.stateMainMenu, Game.state());
		while (Game.getInt("menuCursor") != 1) {
			Game.press(Game.DOWN);
		}
		// The first FIRE opens the load menu and the second loads the first slot, the one saved
		// above.
		Game.press(Game.FIRE, Game.FIRE);
		Game.waitFor(GameText.stateMap);
		Game.toMap();

		assertEquals("the saved tile, not the intro's", x + "," + y, hero.getTileX() + "," + hero.getTileY());
		assertEquals(money, Actor.getIntAttribute(hero, "money"));
		assertEquals(potions, count("金疮药"));
		assertEquals(1, Actor.getRosterNames().length);
		assertEquals(mission, Chapter.getState(Chapter.getByIndex(0)));
		assertFalse("no reward from the abandoned game", Actor.rewardsPending);
		assertEquals("布衣", Effect.getStringAttribute(Actor.getEffects(hero)[0], "name"));
		assertEquals("the equipment bonus is in the saved hp once", hp, Actor.getIntAttribute(hero, "hp"));
	}

	@Test
	public void cMenuSourceKeepsIntsAndStringsInOrderAndFinishReplaces() throws Exception {
		// A store of its own name, apart from the game's save slots.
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
		// The second finish keeps only the single string written after the first.
		slot.finish();
		values = new MenuSource("saveLoadTest").readAll();
		assertEquals("finish replaces the old save", 1, values.size());
		assertEquals("-1", values.elementAt(0));
	}


	static void systemMenu() throws Exception {
		Game.press(Game.LEFT_SOFT);
		// heroIndex is the cursor of the LEFT_SOFT menu; UP moves it until it reaches 6, the
		// system menu entry.
		while (Game.getInt("heroIndex") != 6) {
			Game.press(Game.UP);
		}
		Game.press(Game.FIRE);
		assertEquals(GameText.stateSystemMenu, Game.state());
	}

	static int count(String name) {
		Vector found = Actor.getEffectsByName(name);
		// Element 1 of the vector holds the item's amount.
		return found.size() == 0 ? 0 : ((Integer) found.elementAt(1)).intValue();
	}

}
