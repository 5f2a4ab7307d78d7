/*
 * Scales an actor's stats and name to a level, places up to three enemy and three party fight
 * sprites, loads the shared game resources, and enters a map for a new game, a loaded record or
 * the next map. All shared state sits behind static accessors on GameCanvas, Actor, ResourceLoader
 * and MusicPlayer, most of them keyed by the held canvas. loadMap moves the loading sprites that
 * loadGameData creates, so loadGameData has to run first.
 */
import java.util.Vector;

final class BattleScene implements Battler{
	/**
	 * The only instance state; every call below passes it to GameCanvas's static getters and
	 * setters.
	 */
	private GameCanvas game; 
	
	BattleScene(GameCanvas game){
		this.game=game;
	}
	
	/** {@inheritDoc} */
	public final Actor applyLevel(Actor actor, int level, boolean useRandomness) {
		// Stays 0 when the actor has no hp attribute, so the first random draw below spans just
		// 0..0.
		int hpStat;
		String newName = null;

		// If actor has no level, skip leveling
		if (Actor.getIntAttribute(actor, "lv") == -1) {
			// An actor whose lv reads -1 comes back untouched, including its name and every stat.
			return actor;
		}

		// Calculate new name based on level ranges
		if (level < 10) {
			// Each band of ten levels picks one of name1..name6, and negative levels also fall in
			// this first band. For example, level 25 matches only the 20..29 test and takes name3,
			// while level 60 or more matches none and keeps the current name.
			newName = Actor.getStringAttribute(actor, "name1");
		}
		if (level < 20 && level > 9) {
			newName = Actor.getStringAttribute(actor, "name2");
		}
		if (level < 30 && level > 19) {
			newName = Actor.getStringAttribute(actor, "name3");
		}
		if (level < 40 && level > 29) {
			newName = Actor.getStringAttribute(actor, "name4");
		}
		if (level < 50 && level > 39) {
			newName = Actor.getStringAttribute(actor, "name5");
		}
		if (level < 60 && level > 49) {
			newName = Actor.getStringAttribute(actor, "name6");
		}
		if (newName != null) {
			Actor.setStringAttribute(actor, "name", newName);
		}

		hpStat = 0;

		// Max and current HP are both set, so levelling also refills HP. With uphp 12, basehp 30
		// and level 5, hp and nowhp both become 12*5+30 = 90.
		if (Actor.getIntAttribute(actor, "hp") != -1) {
			// HP = HP growth * level + base HP
			hpStat = Actor.getIntAttribute(actor, "uphp") * level
					+ Actor.getIntAttribute(actor, "basehp");
			Actor.setIntAttribute(actor, "hp", hpStat);
			Actor.setIntAttribute(actor, "nowhp", hpStat);
		}

		if (Actor.getIntAttribute(actor, "mp") != -1) {
			int mpStat = Actor.getIntAttribute(actor, "upmp") * level
					+ Actor.getIntAttribute(actor, "basemp");
			Actor.setIntAttribute(actor, "mp", mpStat);
			Actor.setIntAttribute(actor, "nowmp", mpStat);
		}

		// at, def and dex have no current-value copy, so only the single stat is rewritten, with
		// the same growth*level+base rule.
		if (Actor.getIntAttribute(actor, "at") != -1) {
			Actor.setIntAttribute(actor, "at", Actor.getIntAttribute(actor, "upat") * level
					+ Actor.getIntAttribute(actor, "baseat"));
		}

		if (Actor.getIntAttribute(actor, "def") != -1) {
			Actor.setIntAttribute(actor, "def", Actor.getIntAttribute(actor, "updef") * level
					+ Actor.getIntAttribute(actor, "basedef"));
		}

		if (Actor.getIntAttribute(actor, "dex") != -1) {
			Actor.setIntAttribute(actor, "dex", Actor.getIntAttribute(actor, "updex") * level
					+ Actor.getIntAttribute(actor, "basedex"));
		}

		// Written unconditionally because the -1 case has already returned.
		Actor.setIntAttribute(actor, "lv", level);

		if (Actor.getIntAttribute(actor, "exp") != -1) {
			// Experience is the cube of the level, so level 10 gives 1000; levels from 1291 up
			// overflow int.
			Actor.setIntAttribute(actor, "exp", level * level * level);
		}

		// Draw random values when requested; the results are not used
		if (useRandomness) {
			// These draws still advance GameUtil's shared Random, so removing them shifts every
			// later random sequence.
			GameUtil.randomRange(-hpStat / 10, hpStat / 10);
			GameUtil.randomRange(-level, level);
			GameUtil.randomRange(-level, level);
		}

		return actor;
	}

	/** {@inheritDoc} */
	public final void layoutFight() {
		// Initialize names for enemies and player characters
		GameCanvas.setEnemyNames(game,Actor.getEnemyNames());
		// Both name lists are stored on the canvas first; every layout step below reads them back
		// from there.
		GameCanvas.setMyNames(game,Actor.getRosterNames());

		// Calculate the vertical center of the screen
		int centerRow = GameCanvas.getScreenHeight(game) / 2;

		// Layout enemies in a diagonal formation based on count
		if (GameCanvas.getEnemyNames(game).length == 1) {
			// Only counts of 1, 2 or 3 are laid out; any other count leaves those sprites where
			// they were.
			Sprite layer = Actor.getLayer(Actor.findByName(GameCanvas.getEnemyNames(game)[0]),
					"fight");
			layer.setX(40);
			layer.setY(centerRow + 40);
		}
		if (GameCanvas.getEnemyNames(game).length == 2) {
			for (int row = 0; row < 2; row++) {
				Sprite layer = Actor.getLayer(Actor.findByName(GameCanvas.getEnemyNames(game)[row]),
						"fight");
				// Each lower row moves 40 down and further left, forming a diagonal. Two enemies
				// sit at x 45 and 25 with y center+20 and center+60; three sit at x 50, 35 and 20
				// with y center+10, +50 and +90.
				layer.setX(45 - row * 20);
				layer.setY(centerRow + row * 40 + 20);
			}
		}
		if (GameCanvas.getEnemyNames(game).length == 3) {
			for (int row = 0; row < 3; row++) {
				Sprite layer = Actor.getLayer(Actor.findByName(GameCanvas.getEnemyNames(game)[row]),
						"fight");
				layer.setX(50 - row * 15);
				layer.setY(centerRow + row * 40 + 10);
			}
		}

		// Layout player characters in a mirrored formation
		if (GameCanvas.getMyNames(game).length == 1) {
			Sprite layer = Actor.getLayer(Actor.findByName(GameCanvas.getMyNames(game)[0]),
					"fight");
			// Party x is measured from the right edge and mirrors the enemy offsets, while y
			// matches the enemy rows. Three heroes sit at width-50, width-35 and width-20.
			layer.setX(GameCanvas.getScreenWidth(game) - 40);
			layer.setY(centerRow + 40);
		}
		if (GameCanvas.getMyNames(game).length == 2) {
			for (int row = 0; row < 2; row++) {
				Sprite layer = Actor.getLayer(Actor.findByName(GameCanvas.getMyNames(game)[row]),
						"fight");
				layer.setX(GameCanvas.getScreenWidth(game) - 40 + row * 20);
				layer.setY(centerRow + row * 40 + 20);
			}
		}
		if (GameCanvas.getMyNames(game).length == 3) {
			for (int row = 0; row < 3; row++) {
				Sprite layer = Actor.getLayer(Actor.findByName(GameCanvas.getMyNames(game)[row]),
						"fight");
				layer.setX(GameCanvas.getScreenWidth(game) - 50 + row * 15);
				layer.setY(centerRow + row * 40 + 10);
			}
		}
	}

	/** {@inheritDoc} */
	public final void loadGameData() {
		// Images are written into arrays the canvas already holds, so those arrays must exist
		// before this runs.
		ResourceLoader.loadImages("/mainMenu/", GameCanvas.getMainMenuImages(game));
		ResourceLoader.loadImages("/face/", GameCanvas.getFaceImages(game));
		ResourceLoader.loadImages("/interfaceMap/", GameCanvas.getMapInterfaceImages(game));
		ResourceLoader.loadImages("/interfaceFight/", GameCanvas.getFightInterfaceImages(game));
		ResourceLoader.loadImages("/runMenu/", GameCanvas.getFieldMenuImages(game));
		ResourceLoader.loadImages("/command/", GameCanvas.getButtonImages(game));

		// The text box spans the full width at the bottom, as tall as the first map-interface
		// image. It therefore depends on the /interfaceMap/ load above.
		MapScreen.setTextBox(
				0,
				GameCanvas.getScreenHeight(game) - GameCanvas.getMapInterfaceImages(game)[0].getHeight(),
				GameCanvas.getScreenWidth(game),
				GameCanvas.getMapInterfaceImages(game)[0].getHeight());

		game.resourceLoader.loadSkills("/script/skill/", 30);
		game.resourceLoader.loadItems("/script/item/", 52);
		game.resourceLoader.loadItems("/script/equipment/", 42);

		// Only the slot for the current background index is filled; loadMap nulls this slot before
		// it switches index, so one battle background image is held at a time.
		GameCanvas.getBattleBackgrounds(game)[GameCanvas.getBackground(game)] = ResourceLoader
				.loadImage("/background/" + GameCanvas.getBackground(game));

		// The face array needs at least three slots.
		GameCanvas.getHeroFaces(game)[0] = ResourceLoader.createSprite("zhouyuFace");
		GameCanvas.getHeroFaces(game)[1] = ResourceLoader.createSprite("xiaoqiaoFace");
		GameCanvas.getHeroFaces(game)[2] = ResourceLoader.createSprite("diaochanFace");
		GameCanvas.setLoadingZhouyu(game,ResourceLoader.createSprite("zhouyu"));
		GameCanvas.setLoadingXiaoqiao(game,ResourceLoader.createSprite("xiaoqiao"));
		GameCanvas.setLoadingDiaochan(game,ResourceLoader.createSprite("diaochan"));

		Actor.setEmoteSprite("biaoqing");
		Actor.setMissionSignSprite("missionSign");

		// The seven type queries are appended in this order, so the equipment shop lists its goods
		// grouped by query; the Vector grows past its initial capacity of 50 if needed.
		Vector equipmentItems = new Vector(50);
		GameUtil.addAllArray(equipmentItems,
				Effect.findAllByType("\u5251"));
		GameUtil.addAllArray(equipmentItems,
				Effect.findAllByType("\u7b1b"));
		GameUtil.addAllArray(equipmentItems,
				Effect.findAllByType("\u6247"));
		GameUtil.addAllArray(equipmentItems,
				Effect.findAllByType("\u7537\u88c5"));
		GameUtil.addAllArray(equipmentItems,
				Effect.findAllByType("\u7537\u978b"));
		GameUtil.addAllArray(equipmentItems,
				Effect.findAllByType("\u5973\u88c5"));
		GameUtil.addAllArray(equipmentItems,
				Effect.findAllByType("\u5973\u978b"));

		// Create list A with necessary size
		GameCanvas.setShopEquipGoods(game,new Effect[equipmentItems.size()]);
		// Vector holds Objects, so each element is cast back to Effect when copied into the
		// exact-size array.
		for (int i = 0; i < equipmentItems.size(); i++) {
			GameCanvas.getShopEquipGoods(game)[i] = (Effect)equipmentItems.elementAt(i);
		}

		// The other shop lists take the query arrays as returned, with no copying.
		GameCanvas.setShopMedicineGoods(game,Effect.findAllByType("\u836f\u54c1"));

		GameCanvas.setShopScrollGoods(game,Effect.findAllByType("\u5377\u8f74"));

		GameCanvas.setShopThrowGoods(game,Effect.findAllByType("\u6295\u63b7"));

		game.resourceLoader.loadMusic("/sound/", "midi");

		// A loop count of -1 makes the MMAPI Player repeat the track indefinitely.
		MusicPlayer.play(GameCanvas.getBackground(game) + 2, -1);

		GameCanvas.placeLoadingWalkers(game);
	}

	/** {@inheritDoc} */
	public final void loadMap() {
		GameCanvas.placeLoadingWalkers(game);

		// Drops the old background image before the background index is changed further down.
		GameCanvas.getBattleBackgrounds(game)[GameCanvas.getBackground(game)] = null;

		// There are three paths: a new game, a named location (restore a record), or otherwise the
		// next map.
		if (GameCanvas.isNewGame(game)) {
			GameMap.clearVisitCounts();

			Actor.clearRoster();
			// Add the main character to the roster
			Actor.addToRoster("zhouyu");

			// Reset mission state
			ResourceLoader.chapters.removeAllElements();
			game.resourceLoader.loadChapters("/script/mission/", 58);
			game.resourceLoader.enterMap("dongwu_shuizhai", false);
			// The first loaded unit receives the five quiz bonuses: at, def and dex get theirs
			// directly, while hp and mp get ten times theirs. For example, hp 100 with bonus 3
			// sets both hp and nowhp to 130.
			Actor unit = ResourceLoader.units[0];
			int atk = Actor.getIntAttribute(unit, "at");
			int def = Actor.getIntAttribute(unit, "def");
			int dex = Actor.getIntAttribute(unit, "dex");
			// Each value is read once before any write, so max and current HP (and MP) get the
			// same sum.
			int hp = Actor.getIntAttribute(unit, "hp");
			int mp = Actor.getIntAttribute(unit, "mp");
			Actor.setIntAttribute(unit, "at", atk + GameCanvas.getQuizStatBonuses(game)[0]);
			Actor.setIntAttribute(unit, "def", def + GameCanvas.getQuizStatBonuses(game)[1]);
			Actor.setIntAttribute(unit, "dex", dex + GameCanvas.getQuizStatBonuses(game)[2]);
			Actor.setIntAttribute(unit, "hp", hp + GameCanvas.getQuizStatBonuses(game)[3] * 10);
			Actor.setIntAttribute(unit, "nowhp", hp + GameCanvas.getQuizStatBonuses(game)[3] * 10);
			Actor.setIntAttribute(unit, "mp", mp + GameCanvas.getQuizStatBonuses(game)[4] * 10);
			Actor.setIntAttribute(unit, "nowmp", mp + GameCanvas.getQuizStatBonuses(game)[4] * 10);
		} else {
			if (GameCanvas.getLocationName(game) != null) {
				// The map is entered first, and the roster and queued script actions are then
				// emptied so that loadRecord refills them from the record the menu cursor selects.
				Actor.rewardsPending = false;
				game.resourceLoader.enterMap(GameCanvas.getLocationName(game), true);
				Actor.clearRoster();
				ScriptRunner.actions.removeAllElements();
				GameCanvas.loadRecord(game,GameCanvas.getMenuCursor(game));
			} else {
				game.resourceLoader.enterNextMap();
			}
		}
		// Runs after whichever path above chose the map.
		GameCanvas.initScenery(game);

		// Clearing the flag makes later calls take one of the other two paths.
		GameCanvas.clearNewGame(game,false);
		GameMap.placeExitMarkers("jiantou");

		// The background now follows the new map's type, and the image and music below use that
		// new index.
		GameCanvas.setBackground(game,GameCanvas.getMapType(game));

		GameMap.placeEnemySprites("guai", 3);
		GameCanvas.getBattleBackgrounds(game)[GameCanvas.getBackground(game)] = ResourceLoader
				.loadImage("/background/" + GameCanvas.getBackground(game));
		MusicPlayer.play(GameCanvas.getBackground(game) + 2, -1);
		// With the name cleared, the next call without a new location goes to enterNextMap.
		GameCanvas.clearLocationName(game,null);

		// The loading walkers placed at the start are parked off-screen once the map is ready.
		GameCanvas.getLoadingZhouyu(game).setPosition(-100, -100);
		GameCanvas.getLoadingXiaoqiao(game).setPosition(-100, -100);
		GameCanvas.getLoadingDiaochan(game).setPosition(-100, -100);
	}
}
