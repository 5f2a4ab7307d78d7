/*
 * Walks the map's field menu by key presses and checks what each entry does: opening the menu,
 * buying and selling, equipping and unequipping, status bonuses, skill text, using items and
 * scrolls, and the quest list. The tests share one game from the class set-up and run in name
 * order, a leading letter a to i fixing that order. Helpers bring the game to a menu entry, a
 * cursor value or a list item and wait on the blink timer for drawn frames; result catches a
 * message index the game shows only briefly. Money and item counts are read before and after each
 * step and compared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The field menu on the map (status, equipment, skills, items, quests, shop)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldMenuTest {
	/**
	 * Equipment put in the inventory when missing so every hero can try each piece.
	 */
	static final String[] EQUIPS = {"青锋剑", "团扇", "玉笛", "布衣", "罗裙"};

	@BeforeClass
	public static void newGame() throws Exception {
		Game.start();
		Game.newGame();
	}

	@Test
	public void aLeftSoftKeyOpensTheMenuAndTheShopSells() throws Exception {
		Game.toMap();
		Game.press(Game.LEFT_SOFT);
		// Compared by field name so a failure names the state.
		assertEquals("the LSK opens the 7 icons, not also 状态", name(GameText.stateFieldMenu), name(Game.state()));
		// Five DOWN presses move the menu cursor from entry 0 to entry 5, the shop.
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		assertEquals(GameText.stateShop, Game.state());
		Game.press(Game.RIGHT, Game.FIRE, Game.FIRE);
		Effect item = (Effect) Game.get("shopItem");
		assertEquals("金疮药", Effect.getStringAttribute(item, "name"));
		int money = Game.getInt("money"), owned = count("金疮药");
		// RIGHT raises the count to two before FIRE asks for confirmation; at 20 each the buy
		// costs 40, taken from both the game's money and the first unit's.
		Game.press(Game.RIGHT, Game.FIRE);
		assertEquals(GameText.stateBuyConfirm, Game.state());
		Game.press(Game.UP);
		assertEquals("购买成功", GameText.buyResultMessages[result(Game.FIRE, "buyResult")]);
		assertEquals(money - 40, Game.getInt("money"));
		assertEquals(money - 40, Actor.getIntAttribute(ResourceLoader.units[0], "money"));
		assertEquals(owned + 2, count("金疮药"));
		Game.waitFor(GameText.stateShop);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(GameText.stateFieldMenu, Game.state());
		assertEquals("the cursor stays on the shop", 5, Game.getInt("heroIndex"));
	}

	@Test
	public void bEquipOnlyWhatTheHeroMayWear() throws Exception {
		joinParty();
		for (int i = 0; i < EQUIPS.length; i++) {
			if (count(EQUIPS[i]) == 0) {
				Actor.addGlobalEffects(Effect.findByName(EQUIPS[i]), 1);
			}
		}
		enter(1, GameText.stateEquipHero);
		String[] heroes = {"zhouyu", "xiaoqiao", "diaochan"};
		// Types each hero may wear, in the order of heroes.
		String[][] allowed = {{"剑", "男装", "男鞋"}, {"扇", "女装", "女鞋"}, {"笛", "女装", "女鞋"}};
		for (int h = 0; h < 3; h++) {
			Actor hero = Actor.findByName(heroes[h]);
			for (int i = 0; i < EQUIPS.length; i++) {
				Effect e = Effect.findByName(EQUIPS[i]);
				String type = Effect.getStringAttribute(e, "type");
				boolean may = type.equals(allowed[h][0]) || type.equals(allowed[h][1]) || type.equals(allowed[h][2]);
				int[] before = stats(hero);
				int owned = count(EQUIPS[i]);
				// The confirm state is set directly and two frames are awaited before the hero and
				// item are written, then FIRE gives the result code.
				Game.set("state", GameText.stateEquipConfirm);
				frames(2);
				Game.set("heroIndex", new Integer(h));
				Game.set("selectedItem", e);
				int kind = result(Game.FIRE, "equipResult");
				// Expected refusal: 2 for a fan, 3 for a flute, 4 for a type starting with 女, else
				// 1; 0 means worn. Example: xiaoqiao, allowed 扇, 女装 and 女鞋, given a 笛 item gets 3.
				int refusal = type.equals("扇") ? 2 : type.equals("笛") ? 3 : type.startsWith("女") ? 4 : 1;
				assertEquals(heroes[h] + " " + EQUIPS[i], may ? 0 : refusal, kind);
				int[] after = stats(hero);
				String[] attrs = {"hp", "mp", "at", "def", "dex"};
				for (int k = 0; k < 5; k++) {
					// A worn item adds its own value to each of the five stats; a refused one
					// changes none.
					assertEquals(heroes[h] + " " + EQUIPS[i] + " " + attrs[k], before[k] + (may ? Effect.getIntAttribute(e, attrs[k]) : 0), after[k]);
				}
				assertEquals(owned - (may ? 1 : 0), count(EQUIPS[i]));
				Game.waitFor(GameText.stateEquipList);
				// Worn items come off again so the next item starts from the hero's base stats.
				if (may) {
					Actor.removeEffect(hero, e);
				}
			}
		}
		Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT);
		assertEquals(GameText.stateFieldMenu, Game.state());
		assertEquals(1, Game.getInt("heroIndex"));
	}

	@Test
	public void cSlotsUnequipAndStatusShowsTheBonus() throws Exception {
		joinParty();
		Actor zhouyu = Actor.findByName("zhouyu");
		int[] base = stats(zhouyu);
		int swords = count("青锋剑");
		Actor.addEffect(zhouyu, Effect.findByName("青锋剑"));
		Actor.addEffect(zhouyu, Effect.findByName("布衣"));
		enter(0, GameText.stateStatus);
		// Bonuses in hp, mp, at, def, dex order from the sword and 布衣 worn together; the second
		// hero wears nothing, so all zeros.
		assertEquals("[10, 0, 5, 3, 0]", java.util.Arrays.toString((int[]) Game.get("heroBonuses")));
		assertEquals("status shows base 攻击 + bonus", base[2], Actor.getIntAttribute(zhouyu, "at") - ((int[]) Game.get("heroBonuses"))[2]);
		Game.press(Game.RIGHT);
		assertEquals(1, Game.getInt("heroIndex"));
		assertEquals("[0, 0, 0, 0, 0]", java.util.Arrays.toString((int[]) Game.get("heroBonuses")));
		Game.press(Game.RIGHT_SOFT);
		enter(1, GameText.stateEquipHero);
		Game.press(Game.DOWN);
		assertEquals(GameText.stateEquipSlots, Game.state());
		// getItemStatDelta gives the stat change of putting an item on with 0 as the first
		// argument: nothing for the sword already worn, +2 dex for 布鞋.
		Method delta = method("getItemStatDelta", new Class[] {int.class, Effect.class});
		assertEquals("the worn sword changes nothing", "[0, 0, 0, 0, 0]",
				java.util.Arrays.toString((int[]) delta.invoke(Game.canvas, new Object[] {new Integer(0), Effect.findByName("青锋剑")})));
		assertEquals("[0, 0, 0, 0, 2]", java.util.Arrays.toString((int[]) delta.invoke(Game.canvas, new Object[] {new Integer(0), Effect.findByName("布鞋")})));
		Game.press(Game.FIRE);
		assertEquals("OK on the filled weapon slot offers 拆卸", GameText.stateUnequip, Game.state());
		Game.press(Game.FIRE);
		assertEquals(GameText.stateEquipSlots, Game.state());
		// Unequipping restores the base attack and returns the sword to the inventory.
		assertEquals(base[2], Actor.getIntAttribute(zhouyu, "at"));
		assertEquals(swords, count("青锋剑"));
		Actor.removeEffect(zhouyu, Effect.findByName("布衣"));
		assertEquals(base[3], Actor.getIntAttribute(zhouyu, "def"));
	}

	@Test
	public void dSkillInfoDescribesTheChosenHerosSkill() throws Exception {
		joinParty();
		enter(2, GameText.stateSkillHero);
		Game.press(Game.RIGHT, Game.FIRE, Game.FIRE);
		assertEquals(GameText.stateSkillInfo, Game.state());
		Actor2 skill = Actor.getUnlockedSkills(Actor.findByName("xiaoqiao"))[0];
		String text = Actor2.getStringAttribute(skill, "intro");
		StringBuffer shown = new StringBuffer();
		// Paints up to five times into a Recorder, stopping once the skill's intro text has been
		// drawn; the canvas's graphics field is put back in finally, and a paint error is rethrown
		// as its cause.
		for (int i = 0; i < 5 && shown.toString().indexOf(text) < 0; i++) {
			shown.setLength(0);
			Object screen = Game.get("graphics");
			Game.set("graphics", new Recorder(shown));
			try {
				method("paintScreen", new Class[0]).invoke(Game.canvas, new Object[0]);
			} catch (java.lang.reflect.InvocationTargetException e) {
				throw new AssertionError(e.getCause());
			} finally {
				Game.set("graphics", screen);
			}
		}
		assertTrue("小乔's first skill: " + shown, shown.toString().indexOf(text) >= 0);
		Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT);
		assertEquals(GameText.stateFieldMenu, Game.state());
		assertEquals(2, Game.getInt("heroIndex"));
	}

	@Test
	public void eSellPaysAQuarterOfThePriceEach() throws Exception {
		// Three darts are added so the list offers exactly 3, as selectedCount shows.
		Effect dart = Effect.findByName("飞镖");
		Actor.addGlobalEffects(dart, 3);
		enter(3, GameText.stateItemCategory);
		cursor("subMenuCursor", 3);
		Game.press(Game.RIGHT);
		assertEquals(GameText.stateItemList, Game.state());
		for (int i = 0; i < 10 && !"飞镖".equals(selected()); i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(3, Game.getInt("selectedCount"));
		int money = Game.getInt("money");
		Game.press(Game.FIRE, Game.FIRE);
		assertEquals("field throwing items: 出售 first", GameText.stateSellCount, Game.state());
		// Two RIGHT presses raise the count from 1 to all 3 darts.
		Game.press(Game.RIGHT, Game.RIGHT, Game.FIRE);
		assertEquals("出售成功", GameText.sellResultMessages[result(Game.FIRE, "sellResult")]);
		// Three darts at 8 each bring 24.
		assertEquals("35 / 4 = 8 each", money + 24, Game.getInt("money"));
		assertEquals(money + 24, Actor.getIntAttribute(ResourceLoader.units[0], "money"));
		assertEquals(0, count("飞镖"));
		Game.waitFor(GameText.stateItemCategory);
	}

	@Test
	public void fUseMedicineOnAHeroOrThePartyAndAScroll() throws Exception {
		joinParty();
		Actor.addGlobalEffects(Effect.findByName("金疮药"), 1);
		Actor.addGlobalEffects(Effect.findByName("清心散"), 1);
		Actor.addGlobalEffects(Effect.findByName("技能卷轴"), 1);
		String[] heroes = {"zhouyu", "xiaoqiao", "diaochan"};
		// All three heroes start at 5 HP so healing and the cap show plainly.
		for (int h = 0; h < 3; h++) {
			Actor.setIntAttribute(Actor.findByName(heroes[h]), "nowhp", 5);
		}
		enter(3, GameText.stateItemCategory);
		cursor("subMenuCursor", 0);
		Game.press(Game.RIGHT);
		pick("金疮药");
		int potions = count("金疮药");
		// OK, OK, then DOWN to 否 and OK backs out without using it.
		Game.press(Game.FIRE, Game.FIRE, Game.DOWN, Game.FIRE);
		assertEquals("否 keeps the item", GameText.stateItemAction, Game.state());
		assertEquals(potions, count("金疮药"));
		Game.press(Game.FIRE, Game.FIRE);
		assertEquals(GameText.stateUseTarget, Game.state());
		// DOWN picks the second hero: 5 + 50 = 55 HP.
		Game.press(Game.DOWN, Game.FIRE);
		assertEquals(GameText.stateItemList, Game.state());
		assertEquals(55, Actor.getIntAttribute(Actor.findByName("xiaoqiao"), "nowhp"));
		assertEquals(potions - 1, count("金疮药"));
		pick("清心散");
		int party = count("清心散");
		// The party medicine adds 60 to each: 5 becomes 65 for zhouyu and diaochan, while
		// xiaoqiao's 55 + 60 is capped at her 80.
		Game.press(Game.FIRE, Game.FIRE, Game.FIRE);
		assertEquals("a party medicine needs no hero", GameText.stateItemList, Game.state());
		assertEquals(65, Actor.getIntAttribute(Actor.findByName("zhouyu"), "nowhp"));
		assertEquals("at most the full 生命", 80, Actor.getIntAttribute(Actor.findByName("xiaoqiao"), "nowhp"));
		assertEquals(65, Actor.getIntAttribute(Actor.findByName("diaochan"), "nowhp"));
		assertEquals(party - 1, count("清心散"));
		Game.press(Game.LEFT);
		cursor("subMenuCursor", 1);
		Game.press(Game.RIGHT);
		pick("技能卷轴");
		Actor zhouyu = Actor.findByName("zhouyu");
		Actor2 second = Actor.getUnlockedSkills(zhouyu)[1];
		int level = zhouyu.getSkillLevel(second), scrolls = count("技能卷轴");
		Game.press(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
		assertEquals(GameText.stateScrollSkill, Game.state());
		// DOWN picks zhouyu's second unlocked skill, whose level rises by one.
		Game.press(Game.DOWN, Game.FIRE);
		assertEquals(level + 1, zhouyu.getSkillLevel(second));
		assertEquals(scrolls - 1, count("技能卷轴"));
	}

	@Test
	public void gBuyAtMost999AndNotBeyondTheMoney() throws Exception {
		enter(5, GameText.stateShop);
		Game.press(Game.RIGHT);
		assertEquals(1, Game.getInt("tabIndex"));
		Game.set("money", new Integer(99999));
		int owned = count("金疮药");
		Game.press(Game.FIRE, Game.FIRE);
		assertEquals(GameText.stateBuyCount, Game.state());
		// 999 is the cap: 999 × 20 = 19980 fits in 99999.
		assertEquals(999, Game.getInt("maxBuyCount"));
		// LEFT on the count reaches the maximum, as the +999 below requires.
		Game.press(Game.LEFT, Game.FIRE, Game.UP);
		assertEquals(0, result(Game.FIRE, "buyResult"));
		assertEquals(99999 - 999 * 20, Game.getInt("money"));
		assertEquals(owned + 999, count("金疮药"));
		Game.waitFor(GameText.stateShop);
		// 19 is below the price of 20, so no unit can be bought and the attempt fails with money
		// unchanged.
		Game.set("money", new Integer(19));
		Game.press(Game.FIRE, Game.FIRE);
		assertEquals(0, Game.getInt("maxBuyCount"));
		Game.press(Game.FIRE, Game.UP);
		assertEquals("购买失败，您的钱不够", GameText.buyResultMessages[result(Game.FIRE, "buyResult")]);
		assertEquals(19, Game.getInt("money"));
		assertEquals(owned + 999, count("金疮药"));
		Game.waitFor(GameText.stateShop);
	}

	@Test
	public void hQuestListShowsTheTextAndTheNeededItems() throws Exception {
		if (Chapter.getInProgress().length == 0) {
			((Chapter) ResourceLoader.chapters.elementAt(0)).state = 1; // Lu Su's offer accepted
		}
		enter(4, GameText.stateQuestList);
		// quests holds the chapters in progress; with one accepted, the list has one entry.
		Chapter[] quests = (Chapter[]) Game.get("quests");
		assertEquals("the accepted mission", 1, quests.length);
		Game.press(Game.FIRE);
		assertEquals(GameText.stateQuestInfo, Game.state());
		assertEquals("玉佩", ((String[]) Game.get("itemNames"))[0]);
		assertEquals(1, ((int[]) Game.get("itemCounts"))[0]);
		Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT);
		assertEquals(GameText.stateFieldMenu, Game.state());
		assertEquals(4, Game.getInt("heroIndex"));
	}

	// presses a key and returns the result message index the game shows for a moment (-1: none)
	static int result(int key, String field) throws Exception {
		Game.canvas.keyPressed(key);
		int shown = -1;
		// Polls every 2 ms for up to 1.5 s until the Byte field leaves -1; the 80 ms pause after
		// releasing lets the game move on before the next step.
		for (long end = System.currentTimeMillis() + 1500; shown == -1 && System.currentTimeMillis() < end; Thread.sleep(2)) {
			shown = ((Byte) Game.get(field)).byteValue();
		}
		Game.canvas.keyReleased(key);
		Thread.sleep(80);
		return shown;
	}

	@Test
	public void iDiaoChanSecondInThePartyTakesOffHerOwnFlute() throws Exception {
		// The roster is restored in finally, so later tests keep the full party.
		Vector roster = (Vector) Actor.roster.clone();
		Actor diaochan = Actor.findByName("diaochan");
		Effect flute = Effect.findByName("玉笛");
		try {
			Actor.clearRoster();
			Actor.addToRoster("zhouyu");
			Actor.addToRoster("diaochan");
			Actor.addEffect(diaochan, flute);
			// Her attack with the flute on and the flute count, both compared after unequipping.
			int at = Actor.getIntAttribute(diaochan, "at"), flutes = count("玉笛");
			enter(1, GameText.stateEquipHero);
			// RIGHT moves to the second hero, diaochan, and DOWN opens her slots.
			Game.press(Game.RIGHT, Game.DOWN);
			assertEquals(GameText.stateEquipSlots, Game.state());
			Game.press(Game.FIRE);
			assertEquals("OK on her filled weapon slot offers 拆卸", GameText.stateUnequip, Game.state());
			Game.press(Game.FIRE);
			assertEquals(flutes + 1, count("玉笛"));
			assertEquals(at - Effect.getIntAttribute(flute, "at"), Actor.getIntAttribute(diaochan, "at"));
		} finally {
			Actor.roster = roster;
		}
	}

	// waits until the menu has drawn n more frames
	static void frames(int n) throws Exception {
		long end = System.currentTimeMillis() + 3000;
		// Each change of blinkTimer counts as one frame; the wait gives up without failing after 3
		// s.
		for (int last = Game.getInt("blinkTimer"); n > 0 && System.currentTimeMillis() < end; Thread.sleep(2)) {
			if (Game.getInt("blinkTimer") != last) {
				last = Game.getInt("blinkTimer");
				n--;
			}
		}
	}

	// number of an item in the inventory
	static int count(String name) {
		Vector v = Actor.getEffectsByName(name);
		// Index 1 holds the count as an Integer; an empty Vector means none held.
		return v.size() == 0 ? 0 : ((Integer) v.elementAt(1)).intValue();
	}

	/**
	 * Stats in hp, mp, at, def, dex order.
	 */
	static int[] stats(Actor a) {
		return new int[] {Actor.getIntAttribute(a, "hp"), Actor.getIntAttribute(a, "mp"), Actor.getIntAttribute(a, "at"), Actor.getIntAttribute(a, "def"), Actor.getIntAttribute(a, "dex")};
	}

	static void joinParty() {
		Actor.addToRoster("xiaoqiao");
		Actor.addToRoster("diaochan");
	}

	// moves the item list cursor onto the named item
	static void pick(String name) throws Exception {
		// The chosen entry is screen row plus scroll offset; UP until both are 0 puts the cursor
		// on the first item, then DOWN is pressed at most 10 times.
		while (((int[]) Game.get("listCursor"))[0] + ((int[]) Game.get("listCursor"))[1] > 0) {
			Game.press(Game.UP);
		}
		for (int i = 0; i < 10 && !name.equals(selected()); i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(name, selected());
	}

	static String selected() throws Exception {
		// Waits a frame so selectedItem follows the last key.
		frames(1);
		Effect e = (Effect) Game.get("selectedItem");
		return e == null ? null : Effect.getStringAttribute(e, "name");
	}

	// opens field menu entry n from wherever the game is
	static void enter(int n, StateInfo wanted) throws Exception {
		// Backs out with the right soft key while still inside the field menu; from anywhere else
		// it goes to the map and opens the menu with the left soft key.
		for (int i = 0; i < 8 && Game.state() != GameText.stateFieldMenu && below(Game.state()); i++) {
			Game.press(Game.RIGHT_SOFT);
		}
		if (Game.state() != GameText.stateFieldMenu) {
			Game.toMap();
			Game.press(Game.LEFT_SOFT);
		}
		assertEquals(name(GameText.stateFieldMenu), name(Game.state()));
		cursor("heroIndex", n);
		Game.press(Game.FIRE);
		assertEquals(wanted, Game.state());
	}

	static void cursor(String field, int value) throws Exception {
		// DOWN at most 8 times; the assertion fails if the value was not reached.
		for (int i = 0; i < 8 && Game.getInt(field) != value; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(value, Game.getInt(field));
	}

	static String name(StateInfo s) throws Exception {
		// Finds the GameText state field holding this very object, falling back to String.valueOf.
		Field[] f = GameText.class.getFields();
		for (int i = 0; i < f.length; i++) {
			if (f[i].get(null) == s && f[i].getName().startsWith("state")) {
				return f[i].getName();
			}
		}
		return String.valueOf(s);
	}

	static boolean below(StateInfo s) {
		// True when the state is the field menu or lies under it, found by walking the parents.
		for (; s != null; s = StateInfo.parentOf(s)) {
			if (s == GameText.stateFieldMenu) {
				return true;
			}
		}
		return false;
	}


	static Method method(String name, Class[] types) throws Exception {
		Method m = GameCanvas.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m;
	}

	// a Graphics that keeps the strings drawn on it
	static final class Recorder extends Graphics {
		final StringBuffer strings;

		Recorder(StringBuffer strings) {
			this.strings = strings;
		}

		/**
		 * Strings are appended with no separator between them.
		 */
		public void drawString(String s, int x, int y, int anchor) {
			strings.append(s);
		}

		public void clipRect(int x, int y, int w, int h) {}
		public void drawArc(int x, int y, int w, int h, int a, int b) {}
		public void drawChar(char c, int x, int y, int anchor) {}
		public void drawChars(char[] c, int o, int l, int x, int y, int anchor) {}
		public void drawImage(Image i, int x, int y, int anchor) {}
		public void drawLine(int x, int y, int x2, int y2) {}
		public void drawRect(int x, int y, int w, int h) {}
		public void drawRoundRect(int x, int y, int w, int h, int a, int b) {}
		public void drawSubstring(String s, int o, int l, int x, int y, int anchor) {}
		public void fillArc(int x, int y, int w, int h, int a, int b) {}
		public void fillRect(int x, int y, int w, int h) {}
		public void fillRoundRect(int x, int y, int w, int h, int a, int b) {}
		public void setClip(int x, int y, int w, int h) {}
		public void setColor(int c) {}
		public void setColor(int r, int g, int b) {}
		public void setFont(Font f) {}
		public void setGrayScale(int v) {}
		public void setStrokeStyle(int s) {}
		public void translate(int x, int y) {}
		public void drawRegion(Image i, int x, int y, int w, int h, int t, int x2, int y2, int anchor) {}
		public void drawRGB(int[] d, int o, int l, int x, int y, int w, int h, boolean a) {}
		public void fillTriangle(int x, int y, int x2, int y2, int x3, int y3) {}
		public void copyArea(int x, int y, int w, int h, int x2, int y2, int anchor) {}
		/**
		 * The clip is reported as a 240x320 area at the origin.
		 */
		public int getClipX() { return 0; }
		public int getClipY() { return 0; }
		public int getClipWidth() { return 240; }
		public int getClipHeight() { return 320; }
		public int getColor() { return 0; }
		public Font getFont() { return Font.getDefaultFont(); }
	}
}
