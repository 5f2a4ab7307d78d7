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
