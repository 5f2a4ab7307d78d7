/**
 * Shared constants: a tree of game states, where each StateInfo is built with its parent, plus
 * menu labels, result messages and the quiz text. Interface fields are implicitly public static
 * final and are set once when the interface initializes, including questions through
 * buildQuestions. Each parent must be declared above its child, because an initializer cannot
 * refer by simple name to a field declared later. questions holds five entries, and quizAnswers
 * and heroStats are both five rows of four, so all three line up by row.
 */
public interface GameText {
	// The game's states as a tree: a screen's parent is the screen it opens from; start-up and pause stand alone
	StateInfo stateMainMenu = new StateInfo(null);
	StateInfo stateNewGame = new StateInfo(stateMainMenu);
	StateInfo stateLoadMenu = new StateInfo(stateMainMenu);
	StateInfo stateVolumeMenu = new StateInfo(stateMainMenu);
	StateInfo stateHelpMenu = new StateInfo(stateMainMenu);
	StateInfo stateAboutMenu = new StateInfo(stateMainMenu);
	StateInfo stateQuiz = new StateInfo(stateNewGame);
	/**
	 * Play states hang under stateMap, which sits three levels below the main menu through new
	 * game and quiz.
	 */
	StateInfo stateMap = new StateInfo(stateQuiz);
	StateInfo stateDialogue = new StateInfo(stateMap);
	StateInfo stateBattleInit = new StateInfo(stateMap);
	StateInfo stateReward = new StateInfo(stateMap);
	StateInfo stateLoading = new StateInfo(stateMap);
	StateInfo stateFieldMenu = new StateInfo(stateMap);
	StateInfo stateGameOver = new StateInfo(stateMap);
	StateInfo stateStatus = new StateInfo(stateFieldMenu);
	StateInfo stateEquipHero = new StateInfo(stateFieldMenu);
	StateInfo stateSkillHero = new StateInfo(stateFieldMenu);
	StateInfo stateItemCategory = new StateInfo(stateFieldMenu);
	StateInfo stateQuestList = new StateInfo(stateFieldMenu);
	StateInfo stateShop = new StateInfo(stateFieldMenu);
	StateInfo stateSystemMenu = new StateInfo(stateFieldMenu);
	/**
	 * Equipment screens are siblings under stateEquipHero rather than a chain.
	 */
	StateInfo stateEquipSlots = new StateInfo(stateEquipHero);
	StateInfo stateUnequip = new StateInfo(stateEquipHero);
	StateInfo stateEquipList = new StateInfo(stateEquipHero);
	StateInfo stateEquipConfirm = new StateInfo(stateEquipHero);
	StateInfo stateSkillList = new StateInfo(stateSkillHero);
	StateInfo stateSkillInfo = new StateInfo(stateSkillHero);
	/**
	 * All item sub-screens, including selling and using, share stateItemCategory as their parent.
	 */
	StateInfo stateItemList = new StateInfo(stateItemCategory);
	StateInfo stateItemAction = new StateInfo(stateItemCategory);
	StateInfo stateSellConfirm = new StateInfo(stateItemCategory);
	StateInfo stateSellCount = new StateInfo(stateItemCategory);
	StateInfo stateUseConfirm = new StateInfo(stateItemCategory);
	StateInfo stateUseTarget = new StateInfo(stateItemCategory);
	StateInfo stateScrollSkill = new StateInfo(stateItemCategory);
	StateInfo stateItemInfo = new StateInfo(stateItemCategory);
	StateInfo stateQuestInfo = new StateInfo(stateQuestList);
	StateInfo stateShopAction = new StateInfo(stateShop);
	StateInfo stateShopInfo = new StateInfo(stateShop);
	StateInfo stateBuyConfirm = new StateInfo(stateShop);
	StateInfo stateBuyCount = new StateInfo(stateShop);
	StateInfo stateSaveMenu = new StateInfo(stateSystemMenu);
	StateInfo stateSystemVolume = new StateInfo(stateSystemMenu);
	StateInfo stateSystemHelp = new StateInfo(stateSystemMenu);
	StateInfo stateSaveOverwrite = new StateInfo(stateSystemMenu);
	/**
	 * Every battle sub-state is a direct child of stateBattleInit, so none nests inside another.
	 */
	StateInfo stateBattleMenu = new StateInfo(stateBattleInit);
	StateInfo stateBattleSkill = new StateInfo(stateBattleInit);
	StateInfo stateSelectHero = new StateInfo(stateBattleInit);
	StateInfo stateSelectEnemy = new StateInfo(stateBattleInit);
	StateInfo stateHeroAction = new StateInfo(stateBattleInit);
	StateInfo stateEnemyTurn = new StateInfo(stateBattleInit);
	StateInfo stateEnemyAttack = new StateInfo(stateBattleInit);
	StateInfo stateBattleLog = new StateInfo(stateBattleInit);
	StateInfo stateBattleResult = new StateInfo(stateBattleInit);
	StateInfo stateStartup = new StateInfo(null);
	StateInfo statePaused = new StateInfo(null);
	/**
	 * The exit confirm hangs off the main menu and has its own child, while return-to-title sits
	 * under the system menu.
	 */
	StateInfo stateExitConfirm = new StateInfo(stateMainMenu);
	StateInfo stateMoreGames = new StateInfo(stateExitConfirm);
	StateInfo stateReturnToTitle = new StateInfo(stateSystemMenu);

	/**
	 * Five item category labels.
	 */
	String[] itemCategoryNames = { "药品", "卷轴", "装备", "投掷", "任务" };

	String[] systemMenuItems = { "记录", "声音", "帮助", "主菜单" };

	String[] dismantleOptions = { "拆卸" };

	String[] equipOptions = { "装备" };

	/**
	 * The first entry is the success text; the other four are failure texts, each limiting the
	 * item to particular heroes.
	 */
	String[] equipResultMessages = { "装备成功", "装备失败，此装备周瑜专用",
			"装备失败，此装备小乔专用", "装备失败，此装备貂蝉专用", "装备失败，此装备小乔与貂蝉专用" };

	String[] itemOptions = { "使用", "出售", "介绍" };

	String[] sellOptions = { "出售", "介绍" };

	String[] sellResultMessages = { "出售成功" };

	String[] buyOptions = { "购买", "介绍" };

	/**
	 * The first entry is the success text; the second reports a failure for lack of money.
	 */
	String[] buyResultMessages = { "购买成功", "购买失败，您的钱不够" };

	String[] yesNoOptions = { "是", "否" };

	String[] saveResultMessages = { "存档成功" };

	/**
	 * Built by a static interface method, which runs once during interface initialization.
	 */
	String[] questions = buildQuestions();

	/**
	 * One row of four numbered options per question, in the same order as questions.
	 */
	String[][] quizAnswers = { { "1:吕布", "2:赵云 ", "3:关羽", "4:张飞 " },
			{ "1:貂蝉", "2:小乔", "3:大乔", "4:孙尚香" },
			{ "1:诸葛亮", "2:周瑜", "3:郭嘉", "4:司马懿" },
			{ "1:曹操", "2:刘备", "3:孙权", "4:董卓" },
			{ "1:赤壁", "2:官渡", "3:虎牢关", "4:五丈原" } };

	/**
	 * Five rows of four small ints, the same shape as quizAnswers.
	 */
	int[][] heroStats = { { 1, 3, 2, 4 }, { 5, 3, 2, 1 }, { 1, 3, 2, 5 },
			{ 3, 4, 5, 1 }, { 1, 4, 2, 5 } };

	/**
	 * Returns a new array on each call, but the field above calls it only once.
	 */
	static String[] buildQuestions() {
		return new String[] { "1.你认为三国时期最厉害的武将是谁？",
				"2.你认为三国时期最漂亮的姑娘是谁？", "3.你认为三国时期最聪明的谋士是谁？",
				"4.你认为三国时期最贤明的君主是谁？", "5.你认为三国时期最激烈的战役是哪场？" };
	}
}
