import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText, Runnable,
		Layout {
	private Image[] backgrounds = new Image[3];
	private Image[] sprites = new Image[49];
	private Sprite idleSprite;
	private Sprite cursorSprite;
	private Sprite attackSprite;
	private int screenWidth;
	private int screenHeight;
	private int cursorIndex;
	private int animFrame2;
	private int frameCounter;
	private int scrollPosition;
	private int labelX;
	private int labelY;
	private boolean inAction = false;
	private String enemyKind = "enemy";
	private Sprite[] dialogSprites = new Sprite[3];
	private int myIndex;
	private int enemyIndex;
	private int animFrame;
	private int battleRound;
	private int battleCombo;
	private int actionCursor;
	private int money;
	private String[] heroNames2 = null;
	private Actor[] allHeroData = null;
	private String[] enemyNames = null;
	private String[] enemyNames2 = null;
	private String currentHero;
	private String enemyName;
	private Actor currentHeroData;
	private Actor enemyData;
	private Sprite enemyAnimator;
	private Sprite enemyFightSprite;
	private Actor2[] buttonList;
	private Actor2[] shopItems;
	private Actor2[] diaochanUnits;
	private Actor2 currentUnit;
	private Sprite dialogSprite;
	private Sprite enemyEffect;
	private int[] enemyDamage;
	private int[] enemyDamage2;
	private boolean[] enemyGuard = new boolean[3];
	private boolean critical = false;
	private boolean attacking = false;
	private int[] cameraOffset = new int[2];
	private Vector battleLog = new Vector();
	private boolean escaped = false;
	private Effect[] heroDefs;
	private Effect[] armorSlots;
	private Effect[] diaochanItems;
	private Vector itemsAll;
	private Vector allItems = new Vector();
	private Vector itemsEquip;
	private Vector bottleList;
	private Vector itemsTask;
	private Effect selectedItem;
	private byte battleMusicId = -1;
	private boolean inItemView = true;
	private boolean firstRun = true;
	private boolean flagD = false;
	private boolean bossFlag = false;
	private MenuSource[] effects = new MenuSource[2];
	private GameState state = GameText.STATE_INIT;
	private Image[] animationImages = new Image[1];

	private void startFight() {
		animFrame2 = GameUtil.nextIndex(animFrame2, 6);
		if (animFrame2 == 3)
			this.cursorSprite.reset();

		updateEffect(myIndex);

		MapScreen.refreshLayer(5, "fight");
	}

	private void updateSkillEffects(int slot, String side) {
		scrollPosition = GameUtil.nextIndex(scrollPosition, 2);
		if (scrollPosition == 2) {
			if (side.equals("my"))
				this.dialogSprite.reset();
			if (side.equals("enemy"))
				this.enemyEffect.reset();
		}
	}

	private void handleSelectCommand() {
		actionCursor = InputState.wrapIncrement(actionCursor, 2);

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			if (actionCursor == 0) {
				writeRecord(effects[battleCombo]);
				loadSprites();
				battleMusicId = 0;
			}

			if (actionCursor == 1) {
				state = GameText.STATE_MAIN_MENU;
			}
		}

		if ((InputState.keys & 0x0040) != 0) {
			state = GameText.STATE_MAIN_MENU;
		}
	}

	private void handleMenuCommand() {
		animFrame = InputState.wrapDecrement(animFrame, 6);

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			critical = false;
			attacking = false;
			flagD = false;
			bossFlag = false;
			battleCombo = 0;

			if (animFrame == 0) {
				inAction = false;

				updateLabelPos(enemyNames[0]);
				selectSide("enemy");
				state = GameText.STATE_SELECT_ENEMY;
			}

			if (animFrame == 1) {
				inAction = true;
				frameCounter = 0;
				battleRound = 0;
				updateLabelPos(enemyNames[0]);
				selectSide("enemy");

				state = GameText.STATE_SELECT_SKILL;
			}

			if (animFrame == 2) {
				enemyGuard[myIndex] = true;
				chooseDefendAction();

				Actor.setIntAttribute(currentHeroData, "action", 0);
				selectSide("enemy");

				if (allHeroesReady()) {
					EncounterTable.resetPool();
					state = GameText.STATE_ENEMY_TURN;
				} else {
					state = GameText.STATE_SELECT_HERO;
				}
			}

			if (animFrame == 3) {
				money = Actor.getIntAttribute(ResourceLoader.units[0], "money");
				itemsAll = Actor.getEffectsByType("药品");
				loadAllItems();

				itemsEquip = Actor.getEffectsByType("卷轴");
				bottleList = Actor.getEffectsByType("投掷");
				itemsTask = Actor.getEffectsByType("任务");

				firstRun = false;
				state = GameText.STATE_ITEM_MENU;
			}

			if (animFrame == 4) {
				money = Actor.getIntAttribute(ResourceLoader.units[0], "money");
				inItemView = false;
				state = GameText.STATE_EQUIP_MENU;
			}

			if (animFrame == 5) {
				if (EncounterTable.rollEncounter()) {
					escaped = true;
					GameMap.stopMoving();
					resetAfterBattle();
					state = GameText.STATE_ESCAPED;
				} else {
					escaped = false;
					battleLog.addElement("逃跑失败");
					state = GameText.STATE_ESCAPE_FAILED;
				}
			}

			animFrame = 0;
			frameCounter = 0;
			cameraOffset[0] = 0;
			cameraOffset[1] = 0;
			cursorIndex = 0;
			idleSprite.setFrame(0);
		}

		if ((InputState.keys & 0x0040) != 0) {
			cursorIndex = 0;
			idleSprite.setFrame(0);
			dialogSprites[myIndex].setFrame(0);
			state = GameText.STATE_SELECT_HERO;
		}
	}

	private void handleSkillSelect() {
		if (currentHero.equals("zhouyu")) {
			battleRound = InputState.wrapIncrement(battleRound,
					buttonList.length);
		}

		if (currentHero.equals("xiaoqiao")) {
			battleRound = InputState.wrapIncrement(battleRound,
					shopItems.length);
		}

		if (currentHero.equals("diaochan")) {
			battleRound = InputState.wrapIncrement(battleRound,
					diaochanUnits.length);
		}

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			inAction = true;
			Actor2 unit = null;
			int spare1 = 0;

			if (currentHero.equals("zhouyu"))
				unit = buttonList[battleRound];
			if (currentHero.equals("xiaoqiao")) {
				unit = shopItems[battleRound];
			}

			if (currentHero.equals("diaochan")) {
				unit = diaochanUnits[battleRound];
			}

			Actor2 unitCopy = unit;
			GameCanvas self = this;
			cameraOffset[0] = 0;
			self.cameraOffset[1] = 0;

			int spare2 = 0;
			int spare3 = 0;
			int spare4 = 0;
			int spare5 = 0;
			int heroMp = Actor.getIntAttribute(self.currentHeroData, "nowmp");
			int heroAnger = Actor.getIntAttribute(self.currentHeroData, "anger");

			int unitMp = Actor2.getStat(unitCopy, "mp");
			int unitAnger = Actor2.getStat(unitCopy, "anger");

			// -1 marks a cost the hero cannot pay
			if (unitMp != -1 && unitMp > heroMp) {
				self.cameraOffset[0] = -1;
			}

			if (unitAnger != -1 && unitAnger > heroAnger) {
				self.cameraOffset[1] = -1;
			}

			cameraOffset = self.cameraOffset;

			if ((cameraOffset[0] == -1) || (cameraOffset[1] == -1)) {
				inAction = false;
				frameCounter = 0;
				return;
			}

			enemyKind = unit.getKind();
			int unitRank = unit.getRank();
			this.currentUnit = unit;
			this.dialogSprite = Actor2.createSprite();
			this.dialogSprite.playAnimation(unit.getAnimation(), false);
			if (enemyKind.equals("enemy")) {
				if (unitRank < 3) {
					state = GameText.STATE_SELECT_ENEMY;
				} else {
					updateLabelPos(enemyNames2[myIndex]);
					enemyAnimator.playAnimation(1, false);
					applySkill("my", "enemy");

					state = GameText.STATE_ACTION;
				}
			}

			if (enemyKind.equals("my")) {
				updateLabelPos(enemyNames2[myIndex]);
				if (unitRank < 3) {
					state = GameText.STATE_SELECT_HERO;
				} else {
					enemyAnimator.playAnimation(1, false);
					applySkill("my", "my");
					state = GameText.STATE_ACTION;
				}
			}

			Actor.setIntAttribute(currentHeroData, "action", 0);
		}

		if ((InputState.keys & 0x0040) != 0) {
			inAction = false;
			state = GameText.STATE_COMMAND_MENU;
		}
	}

	private void handleMyTargetSelect() {
		myIndex = InputState.wrapIncrement(myIndex, enemyNames2.length);
		myIndex = InputState.wrapDecrement(myIndex, enemyNames2.length);

		if (((InputState.keys & 0x0001) != 0)
				|| ((InputState.keys & 0x0002) != 0)
				|| ((InputState.keys & 0x0004) != 0)
				|| ((InputState.keys & 0x0008) != 0)) {
			dialogSprites[myIndex].setFrame(0);
		}

		updateLabelPos(enemyNames2[myIndex]);
		if (!inAction)
			selectSide("my");

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			if (inAction) {
				enemyAnimator.playAnimation(1, false);
				applySkill("my", "my");
				state = GameText.STATE_ACTION;
			} else if (Actor.getIntAttribute(currentHeroData, "action") == 1) {
				dialogSprites[myIndex].setFrame(0);
				cursorIndex = 0;
				state = GameText.STATE_COMMAND_MENU;
			}
		}
		if (((InputState.keys & 0x0040) != 0) && (inAction))
			state = GameText.STATE_COMMAND_MENU;
	}

	private void handleEnemyTargetSelect() {
		enemyIndex = InputState.wrapIncrement(enemyIndex, enemyNames.length);
		enemyIndex = InputState.wrapDecrement(enemyIndex, enemyNames.length);

		updateLabelPos(enemyNames[enemyIndex]);
		selectSide("enemy");
		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			cursorIndex = 0;
			updateLabelPos(enemyNames2[myIndex]);

			if (!bossFlag) {
				if (!inAction) {
					enemyAnimator.playAnimation(2, false);

					if (currentHero.equals("zhouyu")) {
						setSpritePos(currentHero,
								enemyFightSprite.getX() + screenWidth / 2,
								enemyFightSprite.getY());
					}

					if (currentHero.equals("xiaoqiao")) {
						setSpritePos(currentHero,
								enemyFightSprite.getX() + screenWidth / 8,
								enemyFightSprite.getY());
					}

					applyAttack("my");

					int anger = Actor.getIntAttribute(currentHeroData, "anger");
					if (anger + 10 < 100)
						anger += 10;
					else {
						anger = 100;
					}

					Actor enemy = Actor.findByName(enemyNames[enemyIndex]);
					Sprite enemySprite = Actor.getLayer(enemy, "fight");

					attackSprite.setFrame(0);
					if (critical)
						attackSprite.playAnimation(2, false);
					else
						attackSprite.playAnimation(0, false);
					attackSprite.setX(enemySprite.getX());
					attackSprite.setY(enemySprite.getY());

					Actor.setIntAttribute(currentHeroData, "anger", anger);
				}

				if (inAction) {
					enemyAnimator.playAnimation(1, false);
					applySkill("my", "enemy");
				}
			} else {
				enemyAnimator.playAnimation(1, false);

				Actor[] targets = new Actor[1];
				targets[0] = Actor.findByName(enemyNames[enemyIndex]);

				enemyDamage = new int[enemyNames.length];
				Vector nowHpValues = selectedItem.getValues("enemy", "nowhp");
				int enemyHp = GameUtil
						.unboxInt((Integer) nowHpValues.elementAt(1));
				enemyDamage[myIndex] = GameUtil.abs(enemyHp);
				selectedItem.applyTo(targets);
				loadSelectedHero();
				Actor.getOffset(this.selectedItem, 1);
				bottleList = Actor.getEffectsByType("投掷");
				state = GameText.STATE_ACTION;
			}

			Actor.setIntAttribute(currentHeroData, "action", 0);
			enemyIndex = 0;
			state = GameText.STATE_ACTION;
		}

		if ((InputState.keys & 0x0040) != 0) {
			inAction = false;
			Actor.setIntAttribute(currentHeroData, "action", 1);
			updateLabelPos(enemyNames2[myIndex]);
			state = GameText.STATE_COMMAND_MENU;
		}
	}

	private void drawBattleBackground() {
		ResourceLoader.clearImages(this.animationImages);
		ResourceLoader.clearImages(this.backgrounds);
		Image[] images = { this.sprites[2], this.sprites[3] };
		MapScreen.setMenuImages(images, 13929049, 20, screenWidth / 2,
				screenHeight / 2);
	}

	private void updateLabelPos(String name) {
		Actor actor = Actor.findByName(name);
		Sprite sprite = Actor.getLayer(actor, "fight");

		this.labelX = (sprite.getX() + sprite.getWidth() / 4 - 15);
		this.labelY = (sprite.getY() - 75);
	}

	private static void setSpritePos(String name, int x, int y) {
		Actor actor = Actor.findByName(name);
		Sprite sprite = Actor.getLayer(actor, "fight");

		if (x != -1)
			sprite.setX(x);
		if (y != -1)
			sprite.setY(y);
	}

	private int indexOfName(String name, String side) {
		int found = -1;
		if (side.equals("my")) {
			for (int k = 0; k < enemyNames2.length; k++) {
				if (enemyNames2[k].equals(name)) {
					found = k;
					break;
				}
			}
		}

		if (side.equals("enemy")) {
			for (int k = 0; k < enemyNames.length; k++) {
				if (enemyNames[k].equals(name))
					return k;
			}
			return found;
		}

		return found;
	}

	private void selectSide(String side) {
		if (side.equals("my")) {
			this.currentHero = enemyNames2[myIndex];
			this.currentHeroData = Actor.findByName(this.currentHero);
			Actor actor = Actor.findByName(this.currentHero);
			this.enemyAnimator = Actor.getLayer(actor, "fight");
		}

		if (side.equals("enemy")) {
			this.enemyName = enemyNames[enemyIndex];
			this.enemyData = Actor.findByName(enemyName);
			Actor actor = Actor.findByName(enemyName);
			this.enemyFightSprite = Actor.getLayer(actor, "fight");
		}
	}

	private void loadTeamUnits() {
		if (enemyNames2.length == 1) {
			Actor hero = Actor.findByName("zhouyu");
			Actor2[] units = Actor.getActiveTriggers(hero);
			this.buttonList = units;
		}

		if (enemyNames2.length == 2) {
			Actor hero = Actor.findByName("zhouyu");
			Actor2[] units = Actor.getActiveTriggers(hero);
			this.buttonList = units;

			if (enemyNames2[1].equals("xiaoqiao")) {
				Actor xiaoqiao = Actor.findByName("xiaoqiao");
				Actor2[] units2 = Actor.getActiveTriggers(xiaoqiao);
				this.shopItems = units2;
			} else {
				Actor diaochan = Actor.findByName("diaochan");
				Actor2[] units3 = Actor.getActiveTriggers(diaochan);
				this.diaochanUnits = units3;
			}
		}

		if (enemyNames2.length == 3) {
			Actor hero = Actor.findByName("zhouyu");
			Actor2[] units = Actor.getActiveTriggers(hero);
			this.buttonList = units;

			Actor xiaoqiao = Actor.findByName("xiaoqiao");
			Actor2[] units2 = Actor.getActiveTriggers(xiaoqiao);
			this.shopItems = units2;

			Actor diaochan = Actor.findByName("diaochan");
			Actor2[] units3 = Actor.getActiveTriggers(diaochan);
			this.diaochanUnits = units3;
		}
	}

	private int[] getTeamEquipBonus(String name) {
		int[] stats = new int[5];
		Effect[] items = null;

		if (name.equals("zhouyu"))
			items = heroDefs;
		if (name.equals("xiaoqiao"))
			items = armorSlots;
		if (name.equals("diaochan"))
			items = diaochanItems;

		for (int index = 0; index < 3; index++) {
			if (items[index] != null)
				stats = applyItemStats(items[index], stats, "add");
		}
		return stats;
	}

	private int[] getItemStatDelta(int slot, Effect item) {
		int[] stats = new int[5];
		String type = Effect.getText(item, "type");
		Effect[] items = null;
		if (slot == 0)
			items = heroDefs;
		if (slot == 1)
			items = armorSlots;
		if (slot == 2)
			items = diaochanItems;

		for (int j = 0; j < items.length; j++) {
			if ((items[j] != null)
					&& (type.equals(Effect.getText(items[j], "type")))) {
				int[] zeros = new int[5];
				int[] ownBase = new int[5];
				int[] refStats = applyItemStats(items[j], zeros, "add");
				int[] result = applyItemStats(item, ownBase, "add");
				for (int k = 0; k < 5; k++) {
					result[k] -= refStats[k];
				}
				return result;
			}
		}
		int[] total;
		return total = applyItemStats(item, stats, "add");
	}

	private static int[] applyItemStats(Effect effect, int[] stats, String op) {
		if (op.equals("add")) {
			stats[0] = (Effect.getStat(effect, "hp") + stats[0]);
			stats[1] = (Effect.getStat(effect, "mp") + stats[1]);
			stats[2] = (Effect.getStat(effect, "at") + stats[2]);
			stats[3] = (Effect.getStat(effect, "def") + stats[3]);
			stats[4] = (Effect.getStat(effect, "dex") + stats[4]);
		}

		if (op.equals("sub")) {
			stats[0] = (Effect.getStat(effect, "hp") - stats[0]);
			stats[1] = (Effect.getStat(effect, "mp") - stats[1]);
			stats[2] = (Effect.getStat(effect, "at") - stats[2]);
			stats[3] = (Effect.getStat(effect, "def") - stats[3]);
			stats[4] = (Effect.getStat(effect, "dex") - stats[4]);
		}
		return stats;
	}

	private void loadHeroNames() {
		heroNames2 = Actor.getRosterNames();
		allHeroData = new Actor[heroNames2.length];
		for (int index = 0; index < heroNames2.length; index++)
			allHeroData[index] = Actor.findByName(heroNames2[index]);
	}

	private void loadHeroEquips() {
		for (int index = 0; index < heroNames2.length; index++) {
			if (heroNames2[index].equals("zhouyu"))
				heroDefs = filterEquips(Actor.getEffects(allHeroData[index]));
			if (heroNames2[index].equals("xiaoqiao"))
				armorSlots = filterEquips(Actor.getEffects(allHeroData[index]));
			if (heroNames2[index].equals("diaochan"))
				diaochanItems = filterEquips(Actor
						.getEffects(allHeroData[index]));
		}
	}

	// Slot 0 holds the weapon, slot 1 the clothes, slot 2 the shoes
	private static Effect[] filterEquips(Effect[] items) {
		Effect[] picked = new Effect[3];
		for (int index = 0; index < items.length; index++) {
			String type;
			if (((type = Effect.getText(items[index], "type")).equals("剑"))
					|| (type.equals("扇")) || (type.equals("笛")))
				picked[0] = items[index];
			if ((type.equals("男装")) || (type.equals("女装")))
				picked[1] = items[index];
			if ((type.equals("男鞋")) || (type.equals("女鞋")))
				picked[2] = items[index];
		}
		return picked;
	}

	private void loadAllItems() {
		allItems.removeAllElements();
		Vector list1 = Actor.getEffectsByType("剑");
		GameUtil.addAllVector(allItems, list1);
		Vector list2 = Actor.getEffectsByType("扇");
		GameUtil.addAllVector(allItems, list2);
		Vector list3 = Actor.getEffectsByType("笛");
		GameUtil.addAllVector(allItems, list3);

		Vector list4 = Actor.getEffectsByType("男装");
		GameUtil.addAllVector(allItems, list4);
		Vector list5 = Actor.getEffectsByType("男鞋");
		GameUtil.addAllVector(allItems, list5);

		Vector list6 = Actor.getEffectsByType("女装");
		GameUtil.addAllVector(allItems, list6);
		Vector list7 = Actor.getEffectsByType("女鞋");
		GameUtil.addAllVector(allItems, list7);
	}

	private boolean allHeroesReady() {
		for (int index = 0; index < enemyNames2.length; index++) {
			Actor actor;
			int action;
			if ((action = Actor.getIntAttribute(actor = Actor
					.findByName(enemyNames2[index]), "action")) == 1) {
				return false;
			}
		}
		return true;
	}

	private void removeDeadEnemies() {
		Vector alive = new Vector(3);
		for (int index = 0; index < enemyNames.length; index++) {
			Actor enemy;
			int hp;
			if ((hp = Actor.getIntAttribute(enemy = Actor
					.findByName(enemyNames[index]), "nowhp")) <= 0)
				enemy.clearFighting(false);
			else {
				alive.addElement(enemyNames[index]);
			}
		}
		enemyNames = new String[alive.size()];
		for (int index = 0; index < alive.size(); index++) {
			enemyNames[index] = (String) alive.elementAt(index);
		}

		Actor.setSelectedNames(enemyNames);
	}

	private void resetAfterBattle() {
		for (int index = 0; index < enemyNames2.length; index++) {
			Actor actor;
			int hp = Actor.getIntAttribute(actor = Actor
					.findByName(enemyNames2[index]), "nowhp");
			int maxHp = Actor.getIntAttribute(actor, "hp");
			Sprite sprite = Actor.getLayer(actor, "fight");
			if (!GameMap.isMoving()) {
				if (hp <= 0) {
					Actor.setIntAttribute(actor, "nowhp", 1);
					sprite.setState(3);
				}
			} else {
				if (hp <= 0) {
					sprite.playAnimation(5, false);
					Actor.setIntAttribute(actor, "action", 0);
					continue;
				}

				if (GameUtil.scale(hp, maxHp, 100) <= 30)
					sprite.setState(3);
				else {
					sprite.setState(0);
				}

			}

			Actor.setIntAttribute(actor, "action", 1);
		}
	}

	private void chooseDefendAction() {
		int hp = Actor.getIntAttribute(currentHeroData, "nowhp");
		int maxHp = Actor.getIntAttribute(currentHeroData, "hp");

		if (hp <= 0) {
			enemyAnimator.playAnimation(5, false);
			return;
		}

		if (GameUtil.scale(hp, maxHp, 100) <= 30) {
			enemyAnimator.playAnimation(3, false);
			return;
		}

		enemyAnimator.playAnimation(0, false);
	}

	private void applyAttack(String side) {
		int[] damages = null;
		int attackerIndex = -1;
		int defenderIndex = -1;
		Actor attacker = null;
		Object unusedObj = null;
		String[] defenderNames = null;
		int spare1 = 0;
		int spare2 = 0;
		int spare3 = 0;

		if (side.equals("my")) {
			damages = enemyDamage;
			attackerIndex = myIndex;
			defenderIndex = enemyIndex;
			attacker = currentHeroData;
			defenderNames = enemyNames;
		}

		if (side.equals("enemy")) {
			damages = enemyDamage2;
			attackerIndex = enemyIndex;
			defenderIndex = myIndex;
			attacker = enemyData;
			defenderNames = enemyNames2;
		}

		Actor defender = Actor.findByName(defenderNames[defenderIndex]);
		damages[attackerIndex] = Actor.getIntAttribute(attacker, "at");

		int defense = Actor.getIntAttribute(defender, "def");

		int hitChance = calcDodgeRate(attacker, defender);
		int critChance = calcHitRate(attacker);

		if (GameUtil.randomRange(0, 100) <= hitChance) {
			attacking = true;
			if (GameUtil.randomRange(0, 100) <= critChance)
				critical = true;
		}

		int hpLeft = Actor.getIntAttribute(defender, "nowhp");

		if (attacking) {
			if (critical) {
				damages[attackerIndex] <<= 1;
			}
		} else {
			damages[attackerIndex] = 0;
		}

		damages[attackerIndex] -= defense / 10;

		// A defending hero takes a tenth of the damage
		if ((side.equals("enemy")) && (enemyGuard[defenderIndex]))
			damages[attackerIndex] /= 10;

		if (damages[attackerIndex] < 1)
			damages[attackerIndex] = 1;

		int newHp;
		if ((newHp = hpLeft - damages[attackerIndex]) < 0)
			newHp = 0;

		Actor.setIntAttribute(defender, "nowhp", newHp);
	}

	// Returns 0 when all enemies are down, 1 when all heroes are down, else -1
	private int checkBattleEnd() {
		int result = -1;
		int heroAlive = 0;
		int enemyAlive = 0;

		for (int idx = 0; idx < enemyNames2.length; idx++) {
			Actor actor;
			int hp;
			if ((hp = Actor.getIntAttribute(actor = Actor
					.findByName(enemyNames2[idx]), "nowhp")) > 0) {
				heroAlive++;
			}
		}

		for (int idx = 0; idx < enemyNames.length; idx++) {
			Actor actor;
			int hp;
			if ((hp = Actor.getIntAttribute(actor = Actor
					.findByName(enemyNames[idx]), "nowhp")) > 0) {
				enemyAlive++;
			}
		}

		if (enemyAlive == 0)
			result = 0;
		if (heroAlive == 0)
			result = 1;
		return result;
	}
}
