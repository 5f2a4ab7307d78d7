import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText, Runnable, Layout {
	private Sprite idleSprite;
	private Sprite cursorSprite;
	private Sprite attackSprite;
	private Sprite[][] gridSprites = new Sprite[2][3];

	private Sprite cloudNear;
	private Sprite cloudMid;
	private Sprite bossSprite;
	private Sprite[] batSprites;
	private Sprite[] backSprites;

	private int screenWidth;
	private int screenHeight;

	private int animTick5;
	private int animTick10;

	private int offsetX;
	private int offsetY;
	private int cursorIndex;

	private int frameCounter;
	private int blinkTimer;

	private int[][] enemyPositions;
	private int[][] myPositions;

	private boolean inAction = false;

	private Sprite[] fighters = new Sprite[4];

	private int pendingAction = -1;

	private int myIndex;
	private int battleCombo;
	private int actionCursor;
	private int attackerIndex;
	private int defenderIndex;
	private int money;

	private String[] enemyNames = null;
	private String[] helpTexts = null;
	private String[] enemyNames2 = null;

	private String currentHero;
	private String enemyName;

	private Actor currentHeroData;
	private Actor enemyData;

	private Sprite enemyAnimator;
	private Sprite enemyFightSprite;
	private Skill enemyAttack;
	private Sprite dialogSprite;
	private Sprite enemyEffect;

	private int[] enemyDamage;
	private int[] enemyDamage2;
	private int battleResult;

	private boolean[] enemyGuard = new boolean[3];
	private boolean critical = false;
	private boolean attacking = false;

	private Vector battleLog = new Vector();
	private byte logScroll;

	private boolean escaped = false;

	private MenuItem selectedItem;
	private MenuItem effectB = null;

	private byte equipKind = -1;
	private byte formationChoice = -1;
	private byte menuMusicId = -1;
	private byte battleMusicId = -1;

	private boolean firstRun = true;
	private boolean inItemView = true;

	private byte[] birdIndices;
	private byte dirFlagB;
	private byte[] birdSpeeds;
	private byte loadFlag;
	private byte arrowDir;
	private byte inputMode = 0;
	private boolean bossFlag = false;
	private boolean flagD = false;

	private StateInfo state = STATE_START;

	private Image[] animationImages = new Image[1];

	private void updateState() {
		if (state == STATE_START) {
			if (InputState.getKeyState() == 2) {
				state = STATE_ROOT;
			}
		} else if (state == STATE_ROOT || STATE_ROOT == StateInfo.parentOf(state)) {
			animTick10 = GameUtil.nextIndex(animTick10, 10);
			if (state == STATE_ROOT_TEAM && ((animTick10 == 0) || (animTick10 == 10))) {
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 3; j++) {
						// 只有有助阵的队员才要刷新
						if (gridSprites[i][j] != null) {
							gridSprites[i][j].nextFrame();
						}
					}
				}
			}
		} else if (state == STATE_TITLE) {
			animTick5 = GameUtil.nextIndex(animTick5, 5);
			// 每5帧更新一次主角和副角
			if (animTick5 == 5) {
				for (int i = 0; i < fighters.length; i++) {
					fighters[i].nextFrame();
				}
				if (inputMode < 5)
					{
					// 主角移动
					if (fighters[0].getDirection() == 0)
						fighters[0].setX(fighters[0].getX() + 5);
					else
						fighters[0].setX(fighters[0].getX() - 5);

					// 副角移动
					if (fighters[1].getDirection() == 0)
						fighters[1].setX(fighters[1].getX() + 5);
					else
						fighters[1].setX(fighters[1].getX() - 5);

					// 5%变换方向，到达边缘时也变换
					if ((GameUtil.randomRange(0, 100) < 5)
							|| (fighters[0].getX() <= 10)
							|| (fighters[0].getX() >= screenWidth - 26)) // 0.05的概率改变朝向
					{
						if (fighters[0].getDirection() == 0)
							fighters[0].setDirection(2);
						else
							fighters[0].setDirection(0);
					}

					if ((GameUtil.randomRange(0, 100) < 5)
							|| (fighters[1].getX() <= 10)
							|| (fighters[1].getX() >= screenWidth - 26)) // 0.05的概率改变朝向
					{
						if (fighters[1].getDirection() == 0)
							fighters[1].setDirection(2);
						else
							fighters[1].setDirection(0);
					}

					// 剑跟随人物
					fighters[2].setX(fighters[0].getX());
					fighters[3].setX(fighters[1].getX());
				}
			} else {
				if (inputMode == 5) {
					// a主角b副角c主剑d副剑的位置
					fighters[0].setPosition(screenWidth / 2 - 30, screenHeight / 2 - 20);
					fighters[1].setPosition(screenWidth / 2 + 10, screenHeight / 2 - 20);
					fighters[2].setPosition(fighters[0].getX(), fighters[0].getY() - 20);
					fighters[3].setPosition(fighters[1].getX(), fighters[1].getY() - 20);

					fighters[0].setDirection(1);
					fighters[1].setDirection(1);
					fighters[2].setDirection(0);
					fighters[3].setDirection(0);

				}
			}
		} else if (state == STATE_MAP) {
			offsetY = GameUtil.nextIndex(offsetY, 10);
			if (offsetY == 10) {
				// 鸟移动
				if (batSprites != null || backSprites != null) {
					for (int i = 0; i < batSprites.length; i++) {
						int tempPosX = batSprites[i].getX();
						int tempPosY = batSprites[i].getY();
						if (tempPosX <= -batSprites[i].getWidth()
								|| tempPosX >= GameMap.mapWidth << 4) {
							birdIndices[i] = (byte) GameUtil.randomRange(0, 1);
							if (birdIndices[i] == 0) {
								tempPosX = 0;
								batSprites[i].setAnimation(1, true);
							} else {
								tempPosX = GameMap.mapWidth << 4;
								batSprites[i].setAnimation(0, true);
							}
							tempPosY = GameUtil.randomRange(0, GameMap.mapHeight << 4);
							batSprites[i].setY(tempPosY);
							tempPosY = batSprites[i].getY();
							birdSpeeds[i] = (byte) GameUtil.randomRange(10, 25);
						}
						batSprites[i].setPosition(tempPosX + (birdIndices[i] == 0 ? birdSpeeds[i]
										: -birdSpeeds[i]), tempPosY);
						batSprites[i].nextFrame();
					}

					for (int i = 0; i < backSprites.length; i++) {
						int tempPosX = backSprites[i].getX();
						int tempPosY = backSprites[i].getY();

						if (tempPosX <= -backSprites[i].getWidth()
								|| tempPosX >= GameMap.mapWidth << 4) {
							if (dirFlagB == 0) {
								tempPosX = 0;
							} else {
								tempPosX = GameMap.mapWidth << 4;
							}

							tempPosY = GameUtil.randomRange(0, GameMap.mapHeight << 4);
							backSprites[i].setY(tempPosY);
							tempPosY = backSprites[i].getY();
							loadFlag = (byte) GameUtil.randomRange(1, 5);
						}

						backSprites[i].setPosition(tempPosX + (dirFlagB == 0 ? loadFlag
										: -loadFlag), tempPosY);
						backSprites[i].nextFrame();
					}

				}
			}
			// 切换地图
			if (GameMap.isLoaded()) {
				InputState.setKeyState(1);
				state = STATE_MAP_SWITCH;
			}

			// 遇敌，进入战斗
			if (GameMap.isMoving()) {
				if (ScriptRunner.hasEnemyList()) {
					MusicPlayer.play(7, -1);
				}
				else {
					MusicPlayer.play(6, -1);
				}
				myIndex = 0;
				escaped = false;
				inItemView = false;
				firstRun = false;
				bossFlag = false;
				flagD = false;
				state = STATE_BATTLE_INIT;
			}

			updateEffect(MapScreen.currentSlot); // 更新地图上人物移动等动画
			ScriptRunner.update(1); // 自动运行主脚本
			MapScreen.updateSelection(); // 更新地图触发事件
			MapScreen.refreshLayer(2, "map"); // 地图画面更新
			MapScreen.updateTexts(10); // 更新对话显示

			// 帧主角转向的时间处理
			if (offsetX < 1) {
				offsetX++;
			}

			if (offsetX == 1) {
				offsetX = 0;
				// 主角的转向动作
				Actor.setDirection(ResourceLoader.units[0], pendingAction);
				pendingAction = -1;
			}
		} else if (state == STATE_MAP_EVENT) {
			updateEffect(MapScreen.currentSlot);
			MapScreen.updateSelection();
			MapScreen.refreshLayer(2, "map");
			// 显示对话框
			MapScreen.updateTexts(10);
		} else if ((state == STATE_MENU) || (STATE_MENU == StateInfo.parentOf(state))
				|| (STATE_MENU_STATUS == StateInfo.parentOf(state))
				|| (STATE_MENU_ITEMS == StateInfo.parentOf(state))
				|| (STATE_MENU_FORMATION == StateInfo.parentOf(state))
				|| (STATE_MENU_SKILLS == StateInfo.parentOf(state))
				|| (STATE_MENU_ITEM_LIST == StateInfo.parentOf(state))
				|| (STATE_MENU_SYSTEM == StateInfo.parentOf(state))) {
			blinkTimer = GameUtil.nextIndex(blinkTimer, 20);
			if (equipKind != -1) {
				attackerIndex = GameUtil.stepIfInRange(attackerIndex, 0, 15);

				if (attackerIndex == 15) {
					equipKind = -1;
					selectedItem = null;
					attackerIndex = 0;
					state = STATE_MENU_EQUIP;
				}
			}

			if (menuMusicId != -1) {
				attackerIndex = GameUtil.stepIfInRange(attackerIndex, 0, 15);
				if (attackerIndex == 15) {
					selectedItem = null;
					defenderIndex = 0;
					attackerIndex = 0;
					menuMusicId = -1;
					state = STATE_MENU_ITEM_LIST;
				}
			}

			// 若是阵型切换
			if (formationChoice != -1) {
				attackerIndex = GameUtil.stepIfInRange(attackerIndex, 0, 15);
				if (attackerIndex == 15) {
					effectB = null;
					defenderIndex = 0;
					attackerIndex = 0;
					// 清除开关
					formationChoice = -1;
					state = STATE_MENU_FORMATION;
				}
			}

			if (battleMusicId != -1) {
				attackerIndex = GameUtil.stepIfInRange(attackerIndex, 0, 15);
				if (attackerIndex == 15) {
					actionCursor = 0;
					battleCombo = 0;
					attackerIndex = 0;
					// 清除开关
					battleMusicId = -1;
					state = STATE_MENU_TEAM;
				}
			}

			if (state == STATE_MENU_TEAM) {
				if (blinkTimer == 0 || blinkTimer == 10) {
					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 3; j++) {
							// 只有有助阵的队员才要刷新
							if (gridSprites[i][j] != null) {
								gridSprites[i][j].nextFrame();
							}
						}
					}
				}
			}
		} else if (state == STATE_MAP_SWITCH) // 地图切换动画
		{
			if (cloudNear == null) {
				return;
			}
			offsetY = GameUtil.nextIndex(offsetY, 10);
			if (offsetY == 10) {
				if (arrowDir == 0) {
					if (cloudNear.getX() >= screenWidth
							&& cloudMid.getX() >= screenWidth
							&& bossSprite.getX() >= screenWidth) {
						cloudNear.setX(-60);
						cloudMid.setX(-40);
						bossSprite.setX(-20);
					}
				} else {
					if (cloudNear.getX() <= 0
							&& cloudMid.getX() <= 0
							&& bossSprite.getX() <= 0) {
						cloudNear.setX(screenWidth + 60);
						cloudMid.setX(screenWidth + 40);
						bossSprite.setX(screenWidth + 20);
					}
				}

				cloudNear.setX(cloudNear.getX() + (arrowDir == 0 ? 8 : -8));
				cloudMid.setX(cloudMid.getX() + (arrowDir == 0 ? 8 : -8));
				bossSprite.setX(bossSprite.getX() + (arrowDir == 0 ? 8 : -8));

				cloudNear.nextFrame();
				cloudMid.nextFrame();
				bossSprite.nextFrame();
			}

			if (InputState.getKeyState() == 2) {
				drawBattleBackground();
				offsetY = 0;
				state = STATE_MAP;
			}

		} else if (state == STATE_BATTLE_INIT) // 战斗初始化
		{
			// 取得敌方和我方的名字
			enemyNames = Actor.getSelectedNames();
			helpTexts = enemyNames;
			enemyNames2 = Actor.getRosterNames();

			enemyDamage = new int[enemyNames2.length];
			enemyDamage2 = new int[enemyNames.length];

			selectSide("my");

			if (idleSprite == null) {
				idleSprite = ResourceLoader.createSprite("zhujian");
			}
			// 取得箭头
			if (cursorSprite == null) {
				cursorSprite = ResourceLoader.createSprite("jiantouFight");
			}

			if (attackSprite == null) {
				attackSprite = ResourceLoader.createSprite("daji");
			}

			enemyPositions = new int[enemyNames2.length][2];
			myPositions = new int[enemyNames.length][2];

			for (int i = 0; i < enemyPositions.length; i++) {
				Actor myself = Actor.findByName(enemyNames2[i]);
				Sprite tempFighter = Actor.getLayer(myself, "fight");

				enemyPositions[i][0] = tempFighter.getX();
				enemyPositions[i][1] = tempFighter.getY();
			}

			for (int i = 0; i < myPositions.length; i++) {
				Actor enemy = Actor.findByName(enemyNames[i]);
				Sprite tempFighter = Actor.getLayer(enemy, "fight");
				myPositions[i][0] = tempFighter.getX();
				myPositions[i][1] = tempFighter.getY();
			}

			drawLevelUp();
			updateLabelPos(enemyNames2[0]);
			MapScreen.refreshLayer(2, "fight");
			state = STATE_BATTLE_COMMAND;
		} else if (state == STATE_BATTLE_CURSOR) {
			cursorIndex = GameUtil.nextIndex(cursorIndex, 4);
			// 游標稍微往前伸
			if (cursorIndex == 2) {
				if (idleSprite.getFrame() < (idleSprite.getFrameCount() - 1)) {
					idleSprite.nextFrame();
				}
			}
			MapScreen.refreshLayer(5, "fight");
		} else if (state == STATE_BATTLE_LEVEL_UP) // 显示升级
		{
			// 刷新升级的字
			MapScreen.refreshLayer(5, "fight");
			frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 10);
		} else if (state == STATE_BATTLE_COMMAND) {
			startFight();
		} else if (state == STATE_BATTLE_DEFEND) {
			startFight();
		} else if (state == STATE_BATTLE_MY_ATTACK) {
			MapScreen.refreshLayer(5, "fight");

			if (enemyAnimator.getFrame() == (enemyAnimator.getFrameCount() - 1)) {
				frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 5);
			}

			if (frameCounter >= 5) {
				// 攻击开始
				if (!inAction) {
					frameCounter = GameUtil.stepIfInRange(frameCounter, 5, 20);
					attackSprite.nextFrame();

					if (frameCounter == 20) {
						frameCounter = 0; // 复帧率计数器
						removeDeadEnemies();
						chooseDefendAction(); // 重找一轮目标
						int myFighterIndex = indexOfName(currentHero, "my");

						enemyAnimator.setPosition(enemyPositions[myFighterIndex][0],
								enemyPositions[myFighterIndex][1]);

						if (allHeroesReady()) {
							EncounterTable.resetPool();
							critical = false;
							attacking = false;
							state = STATE_BATTLE_ENEMY_TURN;
						} else {
							updateLabelPos(enemyNames2[myIndex]);
							state = STATE_BATTLE_COMMAND;
						}

						// 判断战斗是否结束
						int IS_WIN = checkBattleEnd();

						if (IS_WIN == 0) {
							state = STATE_BATTLE_RESULT;
						}

						// 玩家死亡会到死亡字幕
						if (IS_WIN == 1) {
							// 死字幕
							animationImages[0] = ResourceLoader
									.loadImage("/startAnimation/0");
							state = STATE_GAME_OVER;
						}
					}
				}
				if (inAction) // 技能攻击
				{
					frameCounter = GameUtil.stepIfInRange(frameCounter, 5, 30);
					if (frameCounter >= 30) {
						// 待动画播放完，就给予计数器+5的终点，从而退出
						if (dialogSprite.getFrame() == (dialogSprite.getFrameCount() - 1)) {
							// 让技能动作再等待
							frameCounter = GameUtil.stepIfInRange(frameCounter,30, 35);
						}
						if (frameCounter == 35) {
							frameCounter = 0; // 玩家的计数器置零
							inAction = false; // 改为普通攻击模式

							removeDeadEnemies();

							chooseDefendAction(); // 每回都重找攻击目标

							dialogSprite.setFrame(0);
							enemyAnimator.setAnimation(0, false); // 原地动作退回

							int myFighterIndex = indexOfName(currentHero, "my");
							enemyAnimator
									.setPosition(enemyPositions[myFighterIndex][0],enemyPositions[myFighterIndex][1]);

							if (allHeroesReady()) {
								EncounterTable.resetPool();
								critical = false;
								attacking = false;
								state = STATE_BATTLE_ENEMY_TURN;
							} else {
								updateLabelPos(enemyNames2[myIndex]);
								state = STATE_BATTLE_COMMAND;
							}

							// 判断战斗是否结束
							int IS_WIN = checkBattleEnd();

							if (IS_WIN == 0) {
								state = STATE_BATTLE_RESULT;
							}

							// 玩家死亡会到死亡字幕
							if (IS_WIN == 1) {
								// 死字幕
								animationImages[0] = ResourceLoader.loadImage("/startAnimation/0");
								state = STATE_GAME_OVER;
							}
						}
					}
					updateSkillEffects(2, "my");
				}
			}
		} else if (state == STATE_BATTLE_ENEMY_TURN) // 敌方回合
		{
			MapScreen.refreshLayer(5, "fight");
			frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 5);
			if (frameCounter >= 5) {
				EncounterTable.setThreshold(30);
				EncounterTable.pickEncounter();
				enemyName = EncounterTable.getSelectedName();
				if (enemyName != null) {
					enemyData = Actor.findByName(enemyName);

					enemyFightSprite = Actor.getLayer(
							Actor.findByName(enemyName), "fight");

					battleResult = EncounterTable.getState();

					String[] Alive_Names = EncounterTable.getOptions();

					if (battleResult != -1) {
						if (Alive_Names.length == 1) {
							// 目标已无血量时换一个还活着的
							int enemy_Level = Actor.getIntAttribute(Actor.findByName(Alive_Names[0]), "nowhp");
							while (enemy_Level <= 0) {
								for (int k = 0; k < enemyNames2.length; k++) {
									if (!Alive_Names[0].equals(enemyNames2[k])) {
										enemy_Level = Actor.getIntAttribute(Actor.findByName(enemyNames2[k]), "nowhp");
										if (enemy_Level > 0) {
											Alive_Names[0] = enemyNames2[k];
											break;
										}
									}
								}
								break;
							}
						}
					}

					if (battleResult == 0) {
						currentHero = Alive_Names[0];
						currentHeroData = Actor.findByName(currentHero);
						enemyAnimator = Actor.getLayer(Actor.findByName(currentHero), "fight");
						for (int k = 0; k < enemyNames2.length; k++)
							if (enemyNames2[k].equals(currentHero)) {
								myIndex = k;
								break;
							}
					}
					if (battleResult == 1) {
						if (Alive_Names.length == 1) {
							currentHero = Alive_Names[0];
							currentHeroData = Actor.findByName(currentHero);
							enemyAnimator = Actor.getLayer(Actor.findByName(currentHero), "fight");
							for (int k = 0; k < enemyNames2.length; k++)
								if (enemyNames2[k].equals(currentHero)) {
									myIndex = k;
									break;
								}
						}
						inAction = true;
					}
				}
				//判断怪物是否全灭
				if (enemyName == null) {
					if (checkBattleEnd() == 1) {
						//变成死字幕
						animationImages[0] = ResourceLoader.loadImage("/startAnimation/0");
						state = STATE_GAME_OVER;
					} else {
						myIndex = 0;
						Skill.newRound();
						enemyGuard[0] = false;
						enemyGuard[1] = false;
						enemyGuard[2] = false;
						state = STATE_BATTLE_COMMAND;
					}
				} else {
					// 怪物攻击自己的单体目标
					if (inAction == false) //是否用绝技
					{
						enemyFightSprite.setAnimation(1, false);

						if (enemyName.equals("sword") || enemyName.equals("gun") || enemyName.equals("thief")
								|| enemyName.equals("bear") || enemyName.equals("tiger")
								|| enemyName.equals("wolf")) {

							int X = enemyAnimator.getX() - screenWidth / 8;
							int Y = enemyAnimator.getY();

							setSpritePos(enemyName, X, Y);
						}

						applyAttack("enemy");
						Sprite tempSprite = Actor.getLayer(currentHeroData, "fight");

						attackSprite.setFrame(0);

						if (critical) {
							attackSprite.setAnimation(2, false);
						} else {
							attackSprite.setAnimation(1, false);
						}

						attackSprite.setX(tempSprite.getX());
						attackSprite.setY(tempSprite.getY());
					} else {
						enemyFightSprite.setAnimation(1, false);
						Skill stage = EncounterTable.getSelectedStage();
						enemyAttack = stage;
						enemyEffect = Skill.getEffectSprite();
						enemyEffect.setAnimation(stage.getAnimation(), false);
						enemyEffect.setMode(2);
						applySkill("enemy", "my");
					}

					// 怒气增加5，最多100
					int myAnger = Actor.getIntAttribute(currentHeroData, "anger");
					if (myAnger + 5 < 100)
						myAnger += 5;
					else
						myAnger = 100;
					Actor.setIntAttribute(currentHeroData, "anger", myAnger);
					frameCounter = 0;
					state = STATE_BATTLE_ENEMY_ATTACK;
				}
			}
		} else if (state == STATE_BATTLE_ENEMY_ATTACK) {
			MapScreen.refreshLayer(5, "fight");

			if (enemyFightSprite.getFrame() == (enemyFightSprite.getFrameCount() - 1)) {
				frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 5);
				enemyAnimator.setAnimation(4, false);
			}

			if (frameCounter >= 5) {
				// 攻击开始
				if (!inAction) {
					frameCounter = GameUtil.stepIfInRange(frameCounter, 5, 15);
					attackSprite.nextFrame();

					if (frameCounter == 15) {
						frameCounter = 0;
						resetAfterBattle();
						enemyFightSprite.setAnimation(0, false);

						int enemyFighterIndex = indexOfName(enemyName, "enemy");
						enemyFightSprite.setPosition(myPositions[enemyFighterIndex][0], myPositions[enemyFighterIndex][1]);
						if (enemyName != null) {
							state = STATE_BATTLE_ENEMY_TURN;
						}
					}
				}

				// 怪物绝技攻击
				if (inAction) {
					frameCounter = GameUtil.stepIfInRange(frameCounter, 5, 15);

					if (frameCounter >= 15) {
						// 待动画播放完，就给予计数器+5的终点，从而退出
						if (enemyEffect.getFrame() == (enemyEffect.getFrameCount() - 1)) {
							// 让技能动作再等待几帧
							frameCounter = GameUtil.stepIfInRange(frameCounter, 15, 20);
						}
						if (frameCounter == 20) {
							frameCounter = 0; // 敌的帧率计数器清0

							inAction = false; // 恢复普通模式
							// 技能图像数据清0
							enemyEffect.setFrame(0);
							enemyEffect.setMode(0);

							resetAfterBattle();
							// 复原静止贴图
							enemyFightSprite.setAnimation(0, false);

							if (enemyName != null) {
								state = STATE_BATTLE_ENEMY_TURN;
							}

						}
					}
					updateSkillEffects(2, "enemy");
				}
			}
		} else if (state == STATE_BATTLE_LOG) {
			frameCounter = GameUtil.stepIfInRange(frameCounter, 0,
					battleLog.size() * 18);

			if ((((frameCounter + 1) % 18) == 0)
					&& (logScroll < (battleLog.size() - 1))) {
				logScroll++;
			}

			if (frameCounter == (battleLog.size() * 18)) {
				frameCounter = 0;
				logScroll = 0;
				battleLog.removeAllElements();
				chooseDefendAction();
				// 刷新我方战斗状态
				Actor.setIntAttribute(currentHeroData, "action", 0);
				selectSide("enemy");
				if (allHeroesReady()) {
					EncounterTable.resetPool();
					state = STATE_BATTLE_ENEMY_TURN;
				} else {
					state = STATE_BATTLE_COMMAND;
				}
			}
		} else if (state == STATE_BATTLE_RESULT) // 战后结算
		{
			int totalExp = 0;
			frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 1);

			if (frameCounter == 1) {
				if (escaped == false) // 非逃跑玩家获得经验
				{
					int counter = 0;
					int randomIndex = 0;
					for (int i = 0; i < enemyNames2.length; i++) {
						Actor enemy = Actor.findByName(enemyNames2[i]);

						// 经验值表示
						String myName = Actor.getStringAttribute(enemy, "name");
						int myLevel = Actor.getIntAttribute(enemy, "lv");
						totalExp += myLevel;

						int nowExp = Actor.getIntAttribute(enemy, "nowexp");
						int gained = myLevel * myLevel;
						Actor.setIntAttribute(enemy, "nowexp", nowExp + gained);
						battleLog.addElement(new StringBuffer(String.valueOf(myName)).append("获得经验值").append(gained).toString());

						// 我方有升级
						if (Actor.levelUp(enemyNames2[i])) {
							battleLog.addElement(new StringBuffer(String.valueOf(myName)).append("升为").append(++myLevel).append("级").toString());
						}
					}

					// 统计掉落物品，名称与数量成对存放
					Vector totalItems = new Vector();
					for (int i = 0; i < helpTexts.length; i++) {
						Actor helper = Actor.findByName(helpTexts[i]);

						String[] target = helper.pickCandidates();
						int tempCount = 0;
						int dropCount = 0;

						for (int k = 0; k < target.length; k++) {
							if ((tempCount = GameUtil.countOccurrences(totalItems, target[k])) > 0) {
								tempCount++;
								int dropIndex = totalItems.indexOf(target[k]);
								totalItems.setElementAt(Integer.toString(tempCount), dropIndex + 1);
							} else {
								totalItems.addElement(target[k]);
								totalItems.addElement(Integer.toString(1));
							}
						}
					}

					for (int i = 0; i < totalItems.size(); i += 2) {
						String tLine = new StringBuffer(String.valueOf((String) totalItems.elementAt(i))).append("×").append((String) totalItems.elementAt(i + 1)).toString();

						battleLog.addElement(tLine);
					}

					// 按平均等级获得金钱
					int average = (totalExp) / enemyNames2.length;

					money = Actor.getIntAttribute(ResourceLoader.units[0], "money");

					money += (average * 10);

					if (money >= 99999) {
						money = 99999;
					}
					if (money < 0) {
						money = 0;
					}

					Actor.setIntAttribute(ResourceLoader.units[0], "money", money);
					battleLog.addElement(new StringBuffer("获得金钱").append(average * 10).toString());
				} else {
					battleLog.addElement("逃跑成功");
				}
			}

			if (frameCounter >= 1) {
				frameCounter = GameUtil.stepIfInRange(frameCounter, 1,battleLog.size() * 18);

				if ((((frameCounter + 1) % 18) == 0)
						&& (logScroll < (battleLog.size() - 1))) {
					logScroll++;
				}

				if (frameCounter == (battleLog.size() * 18)) {
					frameCounter = 0;
					logScroll = 0;
					battleLog.removeAllElements();
					GameMap.stopMoving();
					resetAfterBattle();

					Skill.clearBattle();

					// 回到地图
					state = STATE_MAP;
				}
			}
		}
		return;
	}
}
