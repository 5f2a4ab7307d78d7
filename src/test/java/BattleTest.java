/*
 * Plays battles through the running game and checks their rules, with all tests sharing one game
 * started in the class set-up and run in name order, so each test starts from whatever the one
 * before left. Most steps press keys and wait for GameText states within time limits; the rule
 * tests write GameCanvas fields through Game.set and call its private methods by reflection
 * through call. Actor attributes are read and set directly to steer a fight, such as giving a foe
 * 1 HP so it falls at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Battles — a random fight won by attacking and one lost, then the rules they rest on
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	/**
	 * Enemy kinds the first map may send.
	 */
	private static final List<String> MAP_ENEMIES = Arrays.asList("sword", "wolf", "tiger");

	@BeforeClass
	public static void newGameOnTheFirstMap() throws Exception {
		Game.start();
		Game.newGame();
		// page through the intro scene until its script has run out
		for (long end = System.currentTimeMillis() + 20000; ScriptRunner.actions.size() != 0 || Game.state() != GameText.stateMap;) {
			assertTrue("the intro scene never ended", System.currentTimeMillis() < end);
			Game.press(Game.FIRE);
		}
	}

	// presses the key again if a busy machine let a press slip between two frames
	private static void pressUntil(int key, StateInfo wanted) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; Game.state() != wanted; Game.press(key)) {
			assertTrue("state never reached", System.currentTimeMillis() < end);
		}
	}

	// a wandering monster of the first map walks into the hero
	private static void monsterTouchesHero() throws Exception {
		Sprite hero = Actor.getLayer(ResourceLoader.units[0], "map");
		// spriteList holds sprite, name pairs; only a sprite named as the map's enemy and whose x
		// is not -1 is used.
		for (int i = 0; i < ResourceLoader.spriteList.size(); i += 2) {
			Sprite monster = (Sprite) ResourceLoader.spriteList.elementAt(i);
			if (ResourceLoader.spriteList.elementAt(i + 1).equals(GameMap.enemySpriteName) && monster.getX() != -1) {
				// Placing it on the hero's spot starts the fight; the method returns once hero
				// selection shows.
				monster.setPosition(hero.getX(), hero.getY());
				Game.waitFor(GameText.stateSelectHero);
				return;
			}
		}
		throw new AssertionError("no wandering monster on the map");
	}

	@Test
	public void battleThroughTheGameIsWonByAttackingAndLostWhenTheHeroFalls() throws Exception {
		Actor hero = Actor.findByName("zhouyu");
		int money = Actor.getIntAttribute(hero, "money");
		monsterTouchesHero();
		String enemy = Actor.getEnemyNames()[0];
		assertTrue(enemy, MAP_ENEMIES.contains(enemy));
		// With only the first hero in the party, at level 1, the enemy comes in at level 1.
		assertEquals("levelled to the party's average", 1, Actor.getIntAttribute(Actor.findByName(enemy), "lv"));

		// hero → 攻击 → the enemy, round after round, until the map is back; read the result lines on the way
		Vector lines = new Vector();
		for (long end = System.currentTimeMillis() + 60000; Game.state() != GameText.stateMap;) {
			assertTrue("the battle never ended", System.currentTimeMillis() < end);
			assertFalse(Game.state() == GameText.stateGameOver);
			// The result screen is read without pressing, with a short sleep, so its lines are
			// collected before FIRE moves on; each line is kept once as the log is read again and
			// again.
			if (Game.state() == GameText.stateBattleResult) {
				for (int i = 0; i < ((Vector) Game.get("battleLog")).size(); i++) {
					Object line = ((Vector) Game.get("battleLog")).elementAt(i);
					if (!lines.contains(line)) {
						lines.addElement(line);
					}
				}
				Thread.sleep(20);
			} else {
				Game.press(Game.FIRE);
			}
		}
		String name = Actor.getStringAttribute(hero, "name");
		assertTrue(lines.toString(), lines.contains(name + "获得经验值1"));
		assertTrue(lines.toString(), lines.contains(name + "升为2级"));
		assertTrue(lines.toString(), lines.contains("获得金钱10"));
		assertEquals(2, Actor.getIntAttribute(hero, "lv"));
		assertEquals(money + 10, Actor.getIntAttribute(hero, "money"));
		assertTrue(Actor.getIntAttribute(Actor.findByName(enemy), "nowhp") <= 0);

		// the next monster meets a hero with 1 HP who only defends: 游戏结束, then OK goes back to the title
		monsterTouchesHero();
		Actor.setIntAttribute(hero, "nowhp", 1);
		pressUntil(Game.FIRE, GameText.stateBattleMenu);
		// Entry 2 is the defend command; FIRE is then pressed until the battle menu is left.
		while (Game.getInt("commandCursor") != 2) {
			Game.press(Game.RIGHT);
		}
		while (Game.state() == GameText.stateBattleMenu) {
			Game.press(Game.FIRE);
		}
		Game.waitFor(GameText.stateGameOver);
		pressUntil(Game.FIRE, GameText.stateMainMenu);
	}

	@Test
	public void cAMapWithFewerEnemyKindsThanHeroesSendsEachKindOnce() throws Exception {
		Game.newGame(); // the battle before was lost: the heroes of a new game must still act
		Game.toMap();
		Actor.addToRoster("xiaoqiao");
		Actor.addToRoster("diaochan");
		// The map's enemy list is swapped for one holding only the wolf and restored in finally,
		// even if the encounter fails.
		Vector kinds = GameMap.enemyNames;
		GameMap.enemyNames = new Vector();
		GameMap.enemyNames.addElement("wolf");
		try {
			monsterTouchesHero(); // three heroes call for three enemies
			assertEquals("[wolf]", Arrays.toString(Actor.getEnemyNames()));
		} finally {
			GameMap.enemyNames = kinds;
		}
		// 1 HP lets the first blow end the fight.
		Actor.setIntAttribute(Actor.findByName("wolf"), "nowhp", 1);
		winBattle();
	}

	@Test
	public void cBAScriptedTeamMayOutnumberThePartyAndEachEnemyGoesBackToItsOwnPlace() throws Exception {
		// Only the first hero is kept, so the two scripted enemies outnumber the party.
		Actor.clearRoster();
		Actor.addToRoster("zhouyu");
		int[] fight = {5, 2, Actor.indexOfName("wolf"), 1, Actor.indexOfName("sword"), 1, 0, 0}; // fight,wolf,1,sword,1;
		// The fight is queued as a script action because winBattle set the enemy sprite name to
		// null, so monsterTouchesHero would find no monster.
		ScriptRunner.actionTable = new int[][] {fight};
		ScriptRunner.actions.addElement(fight);
		Game.waitFor(GameText.stateSelectHero);
		Actor sword = Actor.findByName("sword");
		Sprite swordSprite = Actor.getLayer(sword, "fight");
		// The sword's place at the start, compared once its attack is over.
		String place = swordSprite.getX() + "," + swordSprite.getY();
		Actor.setIntAttribute(Actor.findByName("wolf"), "nowhp", 0); // the wolf falls: the sword alone strikes back
		// 999 HP keeps the hero standing through the sword's attack.
		Actor.setIntAttribute(ResourceLoader.units[0], "nowhp", 999);
		for (long end = System.currentTimeMillis() + 20000; Game.state() != GameText.stateEnemyAttack; Game.press(Game.FIRE)) {
			assertTrue("the sword never attacked", System.currentTimeMillis() < end);
		}
		Game.waitFor(GameText.stateSelectHero);
		assertEquals(place, swordSprite.getX() + "," + swordSprite.getY());
		Actor.setIntAttribute(sword, "nowhp", 1);
		winBattle();
	}

	// attacks until the battle is won and the map is back
	private static void winBattle() throws Exception {
		for (long end = System.currentTimeMillis() + 60000; Game.state() != GameText.stateMap; Game.press(Game.FIRE)) {
			assertTrue("the battle never ended", System.currentTimeMillis() < end);
			assertFalse(Game.state() == GameText.stateGameOver);
		}
		GameMap.enemySpriteName = null; // the monsters stand still for the tests that follow
	}

	@Test
	public void damageIsTheAttackLessATenthOfTheDefenceAndADefendingHeroTakesATenth() throws Exception {
		Actor wolf = Actor.findByName("wolf");
		Actor diaochan = Actor.findByName("diaochan");
		Actor.setIntAttribute(diaochan, "at", 50);
		Actor.setIntAttribute(diaochan, "def", 100);
		Actor.setIntAttribute(wolf, "at", 50);
		Actor.setIntAttribute(wolf, "def", 100);
		Game.set("enemyNames", new String[] {"wolf"});
		Game.set("myNames", new String[] {"zhouyu", "xiaoqiao", "diaochan"});
		Game.set("myIndex", new Integer(2));
		Game.set("enemyIndex", new Integer(0));
		Game.set("currentHeroData", diaochan);
		Game.set("enemyData", wolf);
		Game.set("damageToHeroes", new int[1]);
		// Writing into this array changes the game's own defend flags, as the loop does for the
		// third hero.
		boolean[] guard = (boolean[]) Game.get("heroDefending");
		for (int i = 0; i < 200; i++) {
			// a single-target throw leaves damageToEnemies sized by the enemies: the third hero's attack must still work
			Game.set("damageToEnemies", new int[1]);
			// Odd passes set the third hero defending; passes 0-99 have the hero strike the wolf,
			// passes 100-199 the wolf strike diaochan.
			guard[2] = i % 2 == 1;
			String side = i < 100 ? "my" : "enemy";
			Actor defender = i < 100 ? wolf : diaochan;
			Actor.setIntAttribute(defender, "nowhp", 1000);
			Game.set("attackHit", Boolean.FALSE);
			Game.set("critical", Boolean.FALSE);
			call("applyAttack", side);
			int damage = i < 100 ? ((int[]) Game.get("damageToEnemies"))[2] : ((int[]) Game.get("damageToHeroes"))[0];
			boolean hit = ((Boolean) Game.get("attackHit")).booleanValue();
			boolean critical = ((Boolean) Game.get("critical")).booleanValue();
			// Worked: attack 50 less a tenth of defence 100 gives 40, a critical counts 100
			// against the same 10 for 90, a miss deals 1; a defending hero takes a tenth of a hit,
			// 4 or 9, while a miss stays 1.
			int expected = !hit ? 1 : critical ? 100 - 10 : 50 - 10;
			if (side.equals("enemy") && guard[2] && hit) {
				expected /= 10;
			}
			assertEquals(side + " hit=" + hit + " critical=" + critical + " guard=" + guard[2], expected, damage);
			assertEquals(1000 - damage, Actor.getIntAttribute(defender, "nowhp"));
		}
		guard[2] = false;
		// Repeats until an attack hits: any hit takes at least 40 from 3 HP, so the check proves
		// hp stops at 0 rather than going below.
		do {
			Actor.setIntAttribute(wolf, "nowhp", 3);
			Game.set("attackHit", Boolean.FALSE);
			Game.set("critical", Boolean.FALSE);
			call("applyAttack", "my");
		} while (!((Boolean) Game.get("attackHit")).booleanValue());
		assertEquals("hp stops at 0", 0, Actor.getIntAttribute(wolf, "nowhp"));
	}

	@Test
	public void eachEnemyActsOnceARoundWithItsOwnSkillOnOneHeroOrTheWholeParty() throws Exception {
		Actor tiger = Actor.findByName("tiger");
		Vector roster = (Vector) Actor.roster.clone();
		String[] selected = Actor.getEnemyNames();
		Vector skills = tiger.skills;
		tiger.skills = new Vector();
		try {
			Actor.addToRoster("zhouyu");
			Actor.addToRoster("xiaoqiao");
			Actor.addToRoster("diaochan");
			Actor.setEnemyNames(new String[] {"wolf", "tiger"});
			tiger.skills.addElement(Actor2.byIndex(2)); // 连环: all enemies (area 3)
			tiger.skills.addElement(new Integer(0));
			tiger.skills.addElement(new Integer(1));
			boolean usedSkill = false;
			// Each round the wolf acts first with a plain attack on one party member, then the
			// tiger with either a plain attack or its area skill on every hero, then a third pick
			// returns null. Sixty rounds give the random skill choice many chances to appear.
			for (int round = 0; round < 60; round++) {
				EncounterTable.resetPool();
				EncounterTable.setSkillChance(30);
				EncounterTable.pickEnemyAction();
				assertEquals("wolf", EncounterTable.getSelectedName());
				assertEquals("a wolf has no skill: a plain attack", 0, EncounterTable.getActionType());
				assertEquals(1, EncounterTable.getTargetNames().length);
				assertTrue(Actor.roster.contains(EncounterTable.getTargetNames()[0]));
				EncounterTable.pickEnemyAction();
				assertEquals("tiger", EncounterTable.getSelectedName());
				if (EncounterTable.getActionType() == 1) {
					usedSkill = true;
					assertSame(Actor2.byIndex(2), EncounterTable.getSelectedSkill());
					assertEquals("an area skill hits every hero", Arrays.asList(Actor.getRosterNames()), Arrays.asList(EncounterTable.getTargetNames()));
				} else {
					assertEquals(0, EncounterTable.getActionType());
					assertEquals(1, EncounterTable.getTargetNames().length);
				}
				EncounterTable.pickEnemyAction();
				assertNull("the enemy side's round is over", EncounterTable.getSelectedName());
			}
			assertTrue("the tiger never used its skill in 60 rounds", usedSkill);
		} finally {
			tiger.skills = skills;
			Actor.roster = roster;
			Actor.setEnemyNames(selected);
		}
	}

	@Test
	public void theBattleEndsWhenOneSideHasNoHpLeft() throws Exception {
		Game.set("enemyNames", new String[] {"wolf", "sword"});
		Game.set("myNames", new String[] {"xiaoqiao", "diaochan"});
		// Values go wolf, sword, xiaoqiao, diaochan: one enemy and one hero standing gives -1, all
		// enemies at 0 gives 0, all heroes at 0 gives 1.
		hp(10, 0, 5, 0);
		assertEquals("both sides still stand", -1, call("checkBattleEnd"));
		hp(0, 0, 5, 0);
		assertEquals("victory", 0, call("checkBattleEnd"));
		hp(10, 1, 0, 0);
		assertEquals("defeat", 1, call("checkBattleEnd"));
	}

	@Test
	public void levelUpNeedsTheExpOfTheLevelAndRaisesTheAttributes() throws Exception {
		// Without randomness the level-1 stats are fixed, so the gains can be checked against uphp
		// and upat.
		Actor xiaoqiao = Leveler.battler.applyLevel(Actor.findByName("xiaoqiao"), 1, false);
		Actor.setIntAttribute(xiaoqiao, "nowexp", 0);
		assertFalse(Actor.levelUp("xiaoqiao"));
		Actor.setIntAttribute(xiaoqiao, "nowexp", Actor.getIntAttribute(xiaoqiao, "exp"));
		int hp = Actor.getIntAttribute(xiaoqiao, "hp");
		int at = Actor.getIntAttribute(xiaoqiao, "at");
		assertTrue(Actor.levelUp("xiaoqiao"));
		assertEquals(2, Actor.getIntAttribute(xiaoqiao, "lv"));
		assertEquals(0, Actor.getIntAttribute(xiaoqiao, "nowexp"));
		// lv³ for the new level: 2³ = 8.
		assertEquals("the next level needs lv³ exp", 8, Actor.getIntAttribute(xiaoqiao, "exp"));
		assertEquals(hp + Actor.getIntAttribute(xiaoqiao, "uphp"), Actor.getIntAttribute(xiaoqiao, "hp"));
		assertEquals("healed to the new maximum", Actor.getIntAttribute(xiaoqiao, "hp"), Actor.getIntAttribute(xiaoqiao, "nowhp"));
		assertEquals(at + Actor.getIntAttribute(xiaoqiao, "upat"), Actor.getIntAttribute(xiaoqiao, "at"));
	}

	private static void hp(int wolf, int sword, int xiaoqiao, int diaochan) {
		Actor.setIntAttribute(Actor.findByName("wolf"), "nowhp", wolf);
		Actor.setIntAttribute(Actor.findByName("sword"), "nowhp", sword);
		Actor.setIntAttribute(Actor.findByName("xiaoqiao"), "nowhp", xiaoqiao);
		Actor.setIntAttribute(Actor.findByName("diaochan"), "nowhp", diaochan);
	}


	/**
	 * Finds the GameCanvas method whose parameters are all Strings, one per argument, so only such
	 * methods can be called, e.g. applyAttack with one String or checkBattleEnd with none.
	 */
	private static Object call(String name, Object... args) throws Exception {
		Class[] types = new Class[args.length];
		Arrays.fill(types, String.class);
		Method m = GameCanvas.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(Game.canvas, args);
	}
}
