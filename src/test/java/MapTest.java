/*
 * Plays one shared headless game through JUnit tests run in name order, so each test starts where
 * the last one left off. The class setup starts a new game. Test a plays the intro and Lu Su's
 * offer, then walks into the mansion. The later tests rely on that mansion map and on the accepted
 * mission. Tests that change map or actor fields directly save them first and restore them in
 * finally blocks. The helpers wrap the shared Game driver: walk holds a key until the hero stops,
 * talkUntilOffer pages to the offer, and runIf runs a one-block script through findEndIf.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The map - walking, changing maps, scenes, talks and missions
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
	/**
	 * First column of each ScriptRunner.actionTable row, copied as soon as the first map shows and
	 * before any test pages the intro, so test a can check what the first visit queued.
	 */
	static int[] introActions;

	@BeforeClass
	public static void newGame() throws Exception {
		Game.start();
		Game.newGame();
		introActions = new int[ScriptRunner.actionTable.length];
		for (int i = 0; i < introActions.length; i++) {
			introActions[i] = ScriptRunner.actionTable[i][0];
		}
	}

	@Test
	public void aIntroThenLuSuOffersTheMissionAndTheNorthDoorLeadsToTheMansion() throws Exception {
		Actor hero = ResourceLoader.units[0];
		assertEquals("first visit: move, set, talk (2 lines), info, play, sleep", "[0, 7, 1, 2, 3, 6]", java.util.Arrays.toString(introActions));
		// Each round pages with FIRE while a script entry is current, or else waits 50 ms; it
		// stops once the hero is free and no actions are queued, or after 300 rounds.
		for (int i = 0; i < 300 && !(Game.free() && ScriptRunner.actions.size() == 0); i++) {
			if (ScriptRunner.currentEntry != null) {
				Game.press(Game.FIRE); // pages the intro's talk
			} else {
				Thread.sleep(50);
			}
		}
		GameMap.enemySpriteName = null; // the wandering monsters stand still: no random fight in this walk
		assertEquals("the scene set the hero beside Lu Su, facing him", "160,208,0", hero.pixelX + "," + hero.pixelY + "," + hero.direction);
		// The mission's state reads 0 while unanswered and 1 once accepted, as the asserts below
		// check.
		Chapter jade = Chapter.findByName("寻找玉佩");

		// refuse: the "no" line follows and the offer stays open
		talkUntilOffer();
		Game.press(Game.RIGHT_SOFT);
		assertEquals("那就不麻烦都督了。", shownLine());
		Game.press(Game.FIRE);
		assertTrue(Game.free());
		assertEquals(0, jade.state);

		// accept
		talkUntilOffer();
		Game.press(Game.LEFT_SOFT);
		assertEquals(1, jade.state);
		assertEquals("贼人逃进了都督府。", shownLine());
		Game.press(Game.FIRE);
		assertTrue(Game.free());

		walk(Game.RIGHT, 300);
		assertEquals("Lu Su blocks the way", 160, hero.pixelX);
		// 56 and 50 are the character codes of '8' and '2'.
		walk(56, 5000); // '8' walks south
		assertEquals("the blocked bottom row stops him, facing south", "160,280,1", hero.pixelX + "," + hero.pixelY + "," + hero.direction);
		walk(50, 5000); // '2' walks north
		assertEquals("the map's top edge stops him", "160,0,3", hero.pixelX + "," + hero.pixelY + "," + hero.direction);
		// Leaving the map's left side changes the state away from the map, which ends walk early;
		// waitFor then waits for the new map to load.
		walk(Game.LEFT, 3000);
		Game.waitFor(GameText.stateMap);
		assertEquals("dongwu_fu", GameMap.mapName);
		assertEquals("at the mansion's entrance", "112,224", hero.pixelX + "," + hero.pixelY);
		// A visit count of 1 here is what makes inNum=1 true in test b.
		assertEquals(1, GameMap.visitCounts[GameMap.indexOfMap("dongwu_fu")]);
		assertEquals("addTeam on the first visit", 3, Actor.roster.size());
		assertEquals("the wide mansion's view starts at its left wall", "0,0", MapScreen.offsetX + "," + MapScreen.offsetY);
	}

	@Test
	public void bConditionsJoinVisitCountsAndMissionStates() throws Exception {
		// now: the mansion's first visit, 寻找玉佩 accepted (1)
		assertTrue(runIf("if(inNum=1&寻找玉佩=1)"));
		// An & needs both halves: inNum=1 holds, but the mission is 1, not 0, so the block is
		// skipped.
		assertFalse("the second half of an & counts", runIf("if(inNum=1&寻找玉佩=0)"));
		// An | needs one half: inNum>1 fails, but 寻找玉佩=1 holds.
		assertTrue(runIf("if(inNum>1|寻找玉佩=1)"));
		assertFalse(runIf("if(inNum<1|寻找玉佩=3)"));
	}

	@Test
	public void cTheMissionEndsOnlyWhenLuSuIsToldAndPaysOnce() throws Exception {
		Chapter jade = Chapter.findByName("寻找玉佩");
		Actor hero = ResourceLoader.units[0];
		assertEquals(1, jade.state);
		// Only gaining the goal item moves the state from 1 to 2; the talk is not needed for this
		// step.
		Actor.addGlobalEffects(Effect.findByName("玉佩"), 1);
		assertEquals("the goal item in the bag: complete", 2, jade.state);
		Actor.addGlobalEffects(Effect.findByName("金疮药"), 1);
		assertEquals("another item does not end it before the talk", 2, jade.state);
		Actor.removeGlobalEffects(Effect.findByName("金疮药"), 1);
		assertEquals("nor does using one", 2, jade.state);
		assertFalse(Actor.rewardsPending);

		// Moves the state from 2 to 3, takes the jade from the bag and sets rewardsPending.
		Chapter.refresh(jade); // what closing the "complete" talk with Lu Su does
		assertEquals(3, jade.state);
		assertEquals("the jade is handed over", 0, count("玉佩"));
		assertTrue("the reward screen is due", Actor.rewardsPending);
		int money = Actor.getIntAttribute(hero, "money"), swords = count("青锋剑");
		Chapter.applyRewards(); // OK on the reward screen
		// No reward screen runs here, so the flag is cleared by hand, as leaving that screen
		// would.
		Actor.rewardsPending = false;
		assertEquals(money + 100, Actor.getIntAttribute(hero, "money"));
		assertEquals("the item reward (52 = 青锋剑) is given", swords + 1, count("青锋剑"));
		Actor.addGlobalEffects(Effect.findByName("玉佩"), 1);
		assertEquals("an ended mission stays ended", 3, jade.state);
	}

	@Test
	public void dTheViewCentresOnTheHeroAndStopsAtTheMapsEdges() throws Exception {
		// the mansion is 30x20 tiles, 480x320 px, on a 240x320 screen
		int x = MapScreen.offsetX, y = MapScreen.offsetY;
		// A fresh Actor serves as the camera target, so the hero's own tile is left alone.
		Actor someone = new Actor();
		try {
			// Tile 20 is pixel 320; centring it on the 240 px screen gives -(320 - 120) = -200.
			// The 320 px map exactly fits the screen height, so y stays 0.
			assertEquals("-200,0", camera(someone, 20, 10));
			// Tile 28 is 448 px, and 448 - 120 = 328 is past the widest scroll of 480 - 240 = 240,
			// so the offset is clamped to -240.
			assertEquals("right edge", "-240,0", camera(someone, 28, 10));
			// 32 - 120 is below zero, so the view is clamped at the left wall.
			assertEquals("left edge", "0,0", camera(someone, 2, 3));
		} finally {
			MapScreen.offsetX = x;
			MapScreen.offsetY = y;
		}
	}

	@Test
	public void eUnitsInTheLastRowOrAtTheLeftOrTopEdgeStayOnTheMap() throws Exception {
		Actor lusu = Actor.findByName("lusu");
		boolean active = lusu.active;
		int tileX = lusu.tileX, tileY = lusu.tileY;
		Sprite walker = ResourceLoader.createSprite("jiantouFight");
		try {
			lusu.active = true;
			lusu.tileX = 3;
			lusu.tileY = GameMap.mapHeight - 1;
			GameMap.updateTileFlags(); // a unit in the last row has no row below it to block

			// open the walls at the left and the top edge (16 px tiles), then let a monster wander there
			for (int i = 0; i < 4; i++) {
				// As i runs from 0 to 3, these clear layer-2 cells [0][2], [0][3], [1][2], [1][3]
				// and [2][0], [2][1], [3][0], [3][1].
				GameMap.layers[2][i / 2][2 + i % 2] = -1;
				GameMap.layers[2][2 + i / 2][i % 2] = -1;
			}
			for (int i = 0; i < 400; i++) {
				// Starts alternate between (0,32) on the left edge and (32,0) on the top edge for
				// 400 moves, so any step off the map shows up as a negative coordinate.
				walker.setPosition(i % 2 == 0 ? 0 : 32, i % 2 == 0 ? 32 : 0);
				GameMap.moveEnemySprite(walker);
				assertTrue(walker.getX() + "," + walker.getY(), walker.getX() >= 0 && walker.getY() >= 0);
			}
		} finally {
			lusu.active = active;
			lusu.tileX = tileX;
			lusu.tileY = tileY;
			GameMap.updateTileFlags();
		}
	}

	@Test
	public void fSpawnAreasNeverOverlap() throws Exception {
		int[][] points = GameMap.spawnPoints;
		// findSpawnPoints is private, so it is reached by reflection and called below with the
		// arguments 2 and 2.
		Method find = GameMap.class.getDeclaredMethod("findSpawnPoints", int.class, int.class);
		find.setAccessible(true);
		try {
			GameMap.spawnPoints = new int[1000][2]; // more than the free areas: every one is given
			int[][] areas = (int[][]) find.invoke(null, 2, 2);
			assertTrue(areas.length > 10);
			for (int i = 0; i < areas.length; i++) {
				for (int j = i + 1; j < areas.length; j++) {
					// Flags any pair whose first values and second values both differ by less than
					// 2.
					assertFalse(java.util.Arrays.toString(areas[i]) + java.util.Arrays.toString(areas[j]),
							Math.abs(areas[i][0] - areas[j][0]) < 2 && Math.abs(areas[i][1] - areas[j][1]) < 2);
				}
			}
		} finally {
			GameMap.spawnPoints = points;
		}
	}

	static String camera(Actor unit, int tileX, int tileY) {
		unit.tileX = tileX;
		unit.tileY = tileY;
		GameMap.moveCamera(unit);
		return MapScreen.offsetX + "," + MapScreen.offsetY;
	}

	// runs one "if" of a scene (its block removes Diao Chan from the team) and tells whether the block ran
	static boolean runIf(String condition) throws Exception {
		// The tokens are the condition, a separator, removeTeam with its argument, and endIf;
		// called from index 0, findEndIf must return 5, the index of endIf.
		String[] tokens = {condition, ";", "removeTeam", "diaochan", ";", "endIf", ";"};
		Method findEndIf = ScriptRunner.class.getDeclaredMethod("findEndIf", String[].class, int.class);
		findEndIf.setAccessible(true);
		assertEquals(5, ((Integer) findEndIf.invoke(null, tokens, 0)).intValue());
		// The block ran only if diaochan left the roster. She is added back so the next call
		// starts with her in the team.
		boolean ran = !Actor.roster.contains("diaochan");
		Actor.addToRoster("diaochan");
		return ran;
	}

	// faces Lu Su and pages his talk up to the offer (接受/拒绝)
	static void talkUntilOffer() throws Exception {
		// Up to 10 FIRE presses page the talk until the choice box shows.
		for (int i = 0; i < 10 && !MapScreen.showChoices; i++) {
			Game.press(Game.FIRE);
		}
		assertEquals("帮鲁肃找回玉佩吗？", MapScreen.choiceMessage);
		// Only the soft keys answer the offer: test a uses LEFT_SOFT to accept and RIGHT_SOFT to
		// refuse.
		Game.press(Game.FIRE);
		assertTrue("fire does not answer an offer", MapScreen.showChoices);
	}

	static int count(String item) {
		java.util.Vector v = Actor.getEffectsByName(item);
		// The vector holds the item's amount at element 1; an empty vector means none are in the
		// bag.
		return v.size() == 0 ? 0 : ((Integer) v.elementAt(1)).intValue();
	}

	static String shownLine() {
		// The shown line is column 0 of the script row at scrollStart, in the chapter named by
		// dialogueScript.
		return Chapter.findByName(MapScreen.dialogueScript).script[MapScreen.scrollStart][0];
	}

	// holds a direction until the hero stops moving (or the map changes)
	static void walk(int code, long maxMillis) throws Exception {
		Actor hero = ResourceLoader.units[0];
		Game.canvas.keyPressed(code);
		// still is the time of the last position change. The loop counts the hero as stopped after
		// 400 ms without moving, and also ends at maxMillis or when the state leaves the map.
		long end = System.currentTimeMillis() + maxMillis, still = System.currentTimeMillis();
		for (int x = hero.pixelX, y = hero.pixelY; System.currentTimeMillis() < end && Game.state() == GameText.stateMap; Thread.sleep(10)) {
			if (hero.pixelX != x || hero.pixelY != y) {
				x = hero.pixelX;
				y = hero.pixelY;
				still = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - still > 400) {
				break;
			}
		}
		Game.canvas.keyReleased(code);
		Thread.sleep(100);
	}

}
