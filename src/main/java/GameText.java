public interface GameText {
	// Menu state tree; the numbers in each name give the node's position below nodeRoot
	StateInfo nodeRoot = new StateInfo(null);
	StateInfo nodeChild1 = new StateInfo(nodeRoot);
	StateInfo nodeChild2 = new StateInfo(nodeRoot);
	StateInfo nodeChild3 = new StateInfo(nodeRoot);
	StateInfo nodeChild4 = new StateInfo(nodeRoot);
	StateInfo nodeChild5 = new StateInfo(nodeRoot);
	StateInfo node1_1 = new StateInfo(nodeChild1);
	StateInfo node1_1_1 = new StateInfo(node1_1);
	StateInfo node1_1_1_1 = new StateInfo(node1_1_1);
	StateInfo node1_1_1_2 = new StateInfo(node1_1_1);
	StateInfo node1_1_1_3 = new StateInfo(node1_1_1);
	StateInfo node1_1_1_4 = new StateInfo(node1_1_1);
	StateInfo node1_1_1_5 = new StateInfo(node1_1_1);
	StateInfo node1_1_1_6 = new StateInfo(node1_1_1);
	StateInfo node1_1_1_5_1 = new StateInfo(node1_1_1_5);
	StateInfo node1_1_1_5_2 = new StateInfo(node1_1_1_5);
	StateInfo node1_1_1_5_3 = new StateInfo(node1_1_1_5);
	StateInfo node1_1_1_5_4 = new StateInfo(node1_1_1_5);
	StateInfo node1_1_1_5_5 = new StateInfo(node1_1_1_5);
	StateInfo node1_1_1_5_6 = new StateInfo(node1_1_1_5);
	StateInfo node1_1_1_5_7 = new StateInfo(node1_1_1_5);
	StateInfo node1_1_1_5_2_1 = new StateInfo(node1_1_1_5_2);
	StateInfo node1_1_1_5_2_2 = new StateInfo(node1_1_1_5_2);
	StateInfo node1_1_1_5_2_3 = new StateInfo(node1_1_1_5_2);
	StateInfo node1_1_1_5_2_4 = new StateInfo(node1_1_1_5_2);
	StateInfo node1_1_1_5_3_1 = new StateInfo(node1_1_1_5_3);
	StateInfo node1_1_1_5_3_2 = new StateInfo(node1_1_1_5_3);
	StateInfo node1_1_1_5_4_1 = new StateInfo(node1_1_1_5_4);
	StateInfo node1_1_1_5_4_2 = new StateInfo(node1_1_1_5_4);
	StateInfo node1_1_1_5_4_3 = new StateInfo(node1_1_1_5_4);
	StateInfo node1_1_1_5_4_4 = new StateInfo(node1_1_1_5_4);
	StateInfo node1_1_1_5_4_5 = new StateInfo(node1_1_1_5_4);
	StateInfo node1_1_1_5_4_6 = new StateInfo(node1_1_1_5_4);
	StateInfo node1_1_1_5_4_7 = new StateInfo(node1_1_1_5_4);
	StateInfo node1_1_1_5_4_8 = new StateInfo(node1_1_1_5_4);
	StateInfo node1_1_1_5_5_1 = new StateInfo(node1_1_1_5_5);
	StateInfo node1_1_1_5_6_1 = new StateInfo(node1_1_1_5_6);
	StateInfo node1_1_1_5_6_2 = new StateInfo(node1_1_1_5_6);
	StateInfo node1_1_1_5_6_3 = new StateInfo(node1_1_1_5_6);
	StateInfo node1_1_1_5_6_4 = new StateInfo(node1_1_1_5_6);
	StateInfo node1_1_1_5_7_1 = new StateInfo(node1_1_1_5_7);
	StateInfo node1_1_1_5_7_2 = new StateInfo(node1_1_1_5_7);
	StateInfo node1_1_1_5_7_3 = new StateInfo(node1_1_1_5_7);
	StateInfo node1_1_1_5_7_4 = new StateInfo(node1_1_1_5_7);
	StateInfo node1_1_1_2_1 = new StateInfo(node1_1_1_2);
	StateInfo node1_1_1_2_2 = new StateInfo(node1_1_1_2);
	StateInfo node1_1_1_2_3 = new StateInfo(node1_1_1_2);
	StateInfo node1_1_1_2_4 = new StateInfo(node1_1_1_2);
	StateInfo node1_1_1_2_5 = new StateInfo(node1_1_1_2);
	StateInfo node1_1_1_2_6 = new StateInfo(node1_1_1_2);
	StateInfo node1_1_1_2_7 = new StateInfo(node1_1_1_2);
	StateInfo node1_1_1_2_8 = new StateInfo(node1_1_1_2);
	StateInfo node1_1_1_2_9 = new StateInfo(node1_1_1_2);
	StateInfo standaloneNode1 = new StateInfo(null);
	StateInfo standaloneNode2 = new StateInfo(null);
	StateInfo nodeChild6 = new StateInfo(nodeRoot);
	StateInfo node6_1 = new StateInfo(nodeChild6);
	StateInfo node1_1_1_5_7_5 = new StateInfo(node1_1_1_5_7);
	// the names the game's code uses for these nodes
	StateInfo STATE_ROOT = nodeRoot, stateMainMenu = nodeRoot, titleMenuState = nodeRoot;
	StateInfo STATE_CHAPTER_SELECT = nodeChild2, STATE_ROOT_TEAM = nodeChild2, stateLoadMenu = nodeChild2, titleRecordsState = nodeChild2;
	StateInfo STATE_SOUND = nodeChild3, stateVolumeMenu = nodeChild3, volumeState = nodeChild3;
	StateInfo STATE_HELP = nodeChild4, helpState = nodeChild4, stateHelpMenu = nodeChild4;
	StateInfo STATE_ABOUT = nodeChild5, aboutState = nodeChild5, stateAboutMenu = nodeChild5;
	StateInfo STATE_INTRO = node1_1, STATE_TITLE = node1_1, missionState = node1_1, stateQuiz = node1_1;
	StateInfo STATE_MAP = node1_1_1, mapState = node1_1_1, stateMap = node1_1_1;
	StateInfo STATE_MAP_EVENT = node1_1_1_1, mapDialogState = node1_1_1_1, stateDialogue = node1_1_1_1;
	StateInfo STATE_BATTLE_INIT = node1_1_1_2, stateIdle = node1_1_1_2;
	StateInfo rewardState = node1_1_1_3, stateChapterInfo = node1_1_1_3;
	StateInfo STATE_MAP_SWITCH = node1_1_1_4, mapLoadingState = node1_1_1_4, stateLoading = node1_1_1_4;
	StateInfo STATE_MENU = node1_1_1_5, partyListState = node1_1_1_5, stateFieldMenu = node1_1_1_5;
	StateInfo STATE_GAME_OVER = node1_1_1_6, gameOverState = node1_1_1_6, stateGameOver = node1_1_1_6;
	StateInfo heroStatusState = node1_1_1_5_1, stateStatus = node1_1_1_5_1;
	StateInfo STATE_MENU_STATUS = node1_1_1_5_2, gameMenuState = node1_1_1_5_2, listNode = node1_1_1_5_2, stateEquipHero = node1_1_1_5_2;
	StateInfo STATE_MENU_ITEMS = node1_1_1_5_3, questState = node1_1_1_5_3, stateSkillHero = node1_1_1_5_3;
	StateInfo STATE_ITEM_MENU = node1_1_1_5_4, STATE_MENU_FORMATION = node1_1_1_5_4, stateItemCategory = node1_1_1_5_4, stateItemTabs = node1_1_1_5_4, teamState = node1_1_1_5_4;
	StateInfo STATE_MENU_SKILLS = node1_1_1_5_5, equipmentState = node1_1_1_5_5, stateQuestList = node1_1_1_5_5;
	StateInfo STATE_EQUIP_MENU = node1_1_1_5_6, STATE_MENU_ITEM_LIST = node1_1_1_5_6, skillState = node1_1_1_5_6, stateShop = node1_1_1_5_6, stateShopList = node1_1_1_5_6;
	StateInfo STATE_MENU_SYSTEM = node1_1_1_5_7, skillEntryState = node1_1_1_5_7, stateSystemMenu = node1_1_1_5_7;
	StateInfo nodeA = node1_1_1_5_2_1, stateEquipSlots = node1_1_1_5_2_1;
	StateInfo nodeB = node1_1_1_5_2_2, stateUnequip = node1_1_1_5_2_2;
	StateInfo STATE_MENU_EQUIP = node1_1_1_5_2_3, nodeC = node1_1_1_5_2_3, stateEquipList = node1_1_1_5_2_3;
	StateInfo nodeD2 = node1_1_1_5_2_4, stateEquipConfirm = node1_1_1_5_2_4;
	StateInfo nodeZ = node1_1_1_5_3_1, stateSkillList = node1_1_1_5_3_1;
	StateInfo nodeA2 = node1_1_1_5_3_2, stateSkillInfo = node1_1_1_5_3_2;
	StateInfo stateItemList = node1_1_1_5_4_1;
	StateInfo stateItemAction = node1_1_1_5_4_2, stateItemActions = node1_1_1_5_4_2;
	StateInfo stateDropConfirm = node1_1_1_5_4_3, stateSellConfirm = node1_1_1_5_4_3;
	StateInfo stateItemAmount = node1_1_1_5_4_4, stateSellCount = node1_1_1_5_4_4;
	StateInfo stateUseConfirm = node1_1_1_5_4_5;
	StateInfo stateChooseHero = node1_1_1_5_4_6, stateUseTarget = node1_1_1_5_4_6;
	StateInfo stateScrollSkill = node1_1_1_5_4_7;
	StateInfo stateItemInfo = node1_1_1_5_4_8;
	StateInfo stateQuestInfo = node1_1_1_5_5_1;
	StateInfo stateShopAction = node1_1_1_5_6_1, stateShopActions = node1_1_1_5_6_1;
	StateInfo stateShopInfo = node1_1_1_5_6_2;
	StateInfo stateBuyConfirm = node1_1_1_5_6_3;
	StateInfo stateBuyAmount = node1_1_1_5_6_4, stateBuyCount = node1_1_1_5_6_4;
	StateInfo STATE_MAIN_MENU = node1_1_1_5_7_1, STATE_MENU_TEAM = node1_1_1_5_7_1, gameRecordsState = node1_1_1_5_7_1, stateSaveMenu = node1_1_1_5_7_1;
	StateInfo itemState = node1_1_1_5_7_2, stateSystemVolume = node1_1_1_5_7_2;
	StateInfo gameHelpState = node1_1_1_5_7_3, stateSystemHelp = node1_1_1_5_7_3;
	StateInfo gameRecordsChoiceState = node1_1_1_5_7_4, stateSaveOverwrite = node1_1_1_5_7_4;
	StateInfo STATE_BATTLE_CURSOR = node1_1_1_2_1, STATE_COMMAND_MENU = node1_1_1_2_1, battleCommandState = node1_1_1_2_1, stateBattleMenu = node1_1_1_2_1;
	StateInfo STATE_BATTLE_LEVEL_UP = node1_1_1_2_2, STATE_SELECT_SKILL = node1_1_1_2_2, shopState = node1_1_1_2_2, stateBattleSkill = node1_1_1_2_2;
	StateInfo STATE_BATTLE_COMMAND = node1_1_1_2_3, STATE_SELECT_HERO = node1_1_1_2_3, myTurnState = node1_1_1_2_3, stateBattleTurn = node1_1_1_2_3;
	StateInfo STATE_BATTLE_DEFEND = node1_1_1_2_4, STATE_SELECT_ENEMY = node1_1_1_2_4, enemyTurnState = node1_1_1_2_4, stateBattleTarget = node1_1_1_2_4;
	StateInfo STATE_ACTION = node1_1_1_2_5, STATE_BATTLE_MY_ATTACK = node1_1_1_2_5, myAttackState = node1_1_1_2_5, stateThrowAttack = node1_1_1_2_5;
	StateInfo STATE_BATTLE_ENEMY_TURN = node1_1_1_2_6, STATE_ENEMY_TURN = node1_1_1_2_6, battleIdleState = node1_1_1_2_6, stateVictory = node1_1_1_2_6;
	StateInfo STATE_BATTLE_ENEMY_ATTACK = node1_1_1_2_7, enemyAttackState = node1_1_1_2_7;
	StateInfo STATE_BATTLE_LOG = node1_1_1_2_8, STATE_ESCAPE_FAILED = node1_1_1_2_8, battleLogState = node1_1_1_2_8;
	StateInfo STATE_BATTLE_RESULT = node1_1_1_2_9, STATE_ESCAPED = node1_1_1_2_9, battleLogEndState = node1_1_1_2_9;
	StateInfo STATE_START = standaloneNode1, loadingState = standaloneNode1, stateStartup = standaloneNode1;
	StateInfo pausedState = standaloneNode2, statePaused = standaloneNode2;
	StateInfo STATE_EXIT = nodeChild6, exitConfirmState = nodeChild6, stateExitConfirm = nodeChild6;
	StateInfo moreGamesState = node6_1, stateMoreGames = node6_1;
	StateInfo returnConfirmState = node1_1_1_5_7_5, stateReturnToTitle = node1_1_1_5_7_5;

	String[] mainMenuItems = { "药品", "卷轴", "装备", "投掷", "任务" };

	String[] systemMenuItems = { "记录", "声音", "帮助", "主菜单" };

	String[] dismantleOptions = { "拆卸" };

	String[] equipOptions = { "装备" };

	String[] equipResultMessages = { "装备成功", "装备失败，此装备周瑜专用",
			"装备失败，此装备小乔专用", "装备失败，此装备貂蝉专用", "装备失败，此装备小乔与貂蝉专用" };

	String[] itemOptions = { "使用", "出售", "介绍" };

	String[] sellOptions = { "出售", "介绍" };

	String[] sellResultMessages = { "出售成功" };

	String[] buyOptions = { "购买", "介绍" };

	String[] buyResultMessages = { "购买成功", "购买失败，您的钱不够" };

	String[] yesNoOptions = { "是", "否" };

	String[] archiveMessages = { "存档成功" };

	String[] questions = buildQuestions();

	String[][] heroNames = { { "1:吕布", "2:赵云 ", "3:关羽", "4:张飞 " },
			{ "1:貂蝉", "2:小乔", "3:大乔", "4:孙尚香" },
			{ "1:诸葛亮", "2:周瑜", "3:郭嘉", "4:司马懿" },
			{ "1:曹操", "2:刘备", "3:孙权", "4:董卓" },
			{ "1:赤壁", "2:官渡", "3:虎牢关", "4:五丈原" } };

	int[][] heroStats = { { 1, 3, 2, 4 }, { 5, 3, 2, 1 }, { 1, 3, 2, 5 },
			{ 3, 4, 5, 1 }, { 1, 4, 2, 5 } };

	static String[] buildQuestions() {
		String[] entries = { "话说三国时代", "群雄割据", "四方征战", "曹操为统一四海",
				"出兵八十三万南下", "征讨刘备和孙权", "不料孙刘结盟抗曹", "曹军最终大败而归",
				"赤壁一役", "孙刘联军大获全胜" };
		String[] notes = { "其实事实并非如此！！", "这还得从两个绝世美女说起..." };
		(new String[1])[0] = "一段不为人知的历史即将揭开...";
		return new String[] { "1.你认为三国时期最厉害的武将是谁？",
				"2.你认为三国时期最漂亮的姑娘是谁？", "3.你认为三国时期最聪明的谋士是谁？",
				"4.你认为三国时期最贤明的君主是谁？", "5.你认为三国时期最激烈的战役是哪场？" };
	}
}
