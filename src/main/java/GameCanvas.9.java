import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText, Runnable, Layout
{
	private Image[] buttonImages = new Image[2];
	private Image[] heroImages = new Image[3];
	private Image[] birdImages = new Image[1];
	private Image[] tileImages = new Image[49];
	private Image[] effectImages = new Image[15];
	private Image[] skillImages = new Image[4];
	private Image[] cloudImages = new Image[14];
	private Sprite[][] gridSprites = new Sprite[2][3];
	private Sprite cloudNear;
	private Sprite cloudMid;
	private Sprite bossSprite;
	private Sprite[] batSprites;
	private Sprite[] backSprites;
	private int screenWidth;
	private int screenHeight;
	private int backgroundIndex;
	private Sprite[] dialogSprites = new Sprite[3];
	private int[] recordTimes = new int[2];
	private String[] recordMapNames = new String[2];
	private String[][] content = new String[2][3];
	private int[][] contentData = new int[2][3];
	private int[] baseTimes = new int[2];
	private boolean isEffectPlaying = false;
	private int turn;
	private int myIndex;
	private int enemyIndex;
	private int[] battleCounters = new int[2];
	private boolean battleOver = false;
	private long timerStart;
	private String[] enemyNames = null;
	private String[] myNames = null;
	private Hero currentHeroData;
	private Hero enemyData;
	private Sprite myTargetSprite;
	private Sprite enemyTargetSprite;
	private Skill mySkill;
	private Skill enemySkill;
	private Sprite myEffectSprite;
	private Sprite enemyEffectSprite;
	private Equipment selectedItem;
	private Equipment[] cardsA;
	private Equipment[] cardsB;
	private Equipment[] cardsC;
	private Equipment[] cardsD;
	private Vector[] recordData = new Vector[2];
	private String locationName;
	private byte birdCount;
	private byte cloudCount;
	private byte[] birdDirections;
	private byte sceneryFlag;
	private byte[] birdSpeeds;
	private byte sceneryStep;
	private byte entrySide;
	private int[] bonusCounts = new int[5];
	private MenuSource[] saveSlots = new MenuSource[2];

	private void applySkill(String unitKey, String targetKey)
	{
		Skill skill = null;
		Sprite targetSprite = null;
		Sprite effectSprite = null;
		Hero selfHero = null;
		String[] nameArray = null;
		int listIndex = -1;
		
		if (unitKey.equals("my"))
		{
			skill = mySkill;
			selfHero = currentHeroData;
			effectSprite = myEffectSprite;
		}
		
		if (unitKey.equals("enemy"))
		{
			skill = enemySkill;
			selfHero = enemyData;
			effectSprite = enemyEffectSprite;
		}
		
		if (targetKey.equals("my"))
		{
			targetSprite = myTargetSprite;
			nameArray = myNames;
			listIndex = myIndex;
		}
		
		if (targetKey.equals("enemy"))
		{
			targetSprite = enemyTargetSprite;
			nameArray = enemyNames;
			listIndex = enemyIndex;
		}
		
		int myMp = Hero.getIntAttribute(selfHero, "nowmp");
		int myAnger = Hero.getIntAttribute(selfHero, "anger");
		int consumeMp = Skill.getIntAttribute(skill, "mp");
		int consumeAnger = Skill.getIntAttribute(skill, "anger");
		int count = selfHero.getTriggerValue(skill);
		if (count == 0)
		{
			count = 1;
		}
		if (unitKey.equals("my"))
		{
			if (consumeMp != -1)
			{
				Hero.setIntAttribute(selfHero, "nowmp", myMp - consumeMp);
			}
			if (consumeAnger != -1)
			{
				Hero.setIntAttribute(selfHero, "anger", myAnger - consumeAnger);
			}
		}
		
		Hero[] targetArray;
		int effect_x;
		int effect_y;
		// Skills with three or more targets hit the whole side
		if (skill.getTargetCount() >= 3)
		{
			targetArray = new Hero[nameArray.length];
			for (int i = 0; i < targetArray.length; i++)
			{
				targetArray[i] = Hero.getPlayer(nameArray[i]);
			}
			if (targetSprite.getX() < screenWidth / 2)
			{
				effect_x = 50;
			}
			else
			{
				effect_x = screenWidth / 2 + 70;
			}
			effect_y = screenHeight - tileImages[0].getHeight() - 30;
		}
		else
		{
			targetArray = new Hero[1];
			targetArray[0] = Hero.getPlayer(nameArray[listIndex]);
			effect_x = targetSprite.getX();
			effect_y = targetSprite.getY();
		}
		
		effectSprite.setPosition(effect_x, effect_y);
		
		for (int i = 0; i < count; i++)
		{
			skill.setGameValue(targetArray);
		}
		
		if (targetKey.equals("my") && unitKey.equals("my"))
		{
			restoreHeroes();
		}
	}
	
	// Clamps current hp and mp of every team member to their maximums
	private static void restoreHeroes()
	{
		String[] nameArray = Hero.getHeroList();
		for (int i = 0; i < nameArray.length; i++)
		{
			Hero selfHero = Hero.getPlayer(nameArray[i]);
			
			int maxHpValue = Hero.getIntAttribute(selfHero, "hp");
			int currentHpValue = Hero.getIntAttribute(selfHero, "nowhp");
			
			int mpMax = Hero.getIntAttribute(selfHero, "mp");
			int mpCurrent = Hero.getIntAttribute(selfHero, "nowmp");
			
			if (currentHpValue >= maxHpValue)
			{
				Hero.setIntAttribute(selfHero, "nowhp", maxHpValue);
			}
			if (mpCurrent >= mpMax)
			{
				Hero.setIntAttribute(selfHero, "nowmp", mpMax);
			}
		}
	}
	
	private void writeRecord(MenuSource ms)
	{
		int timeCount = (int)((System.currentTimeMillis() - timerStart) / 1000L / 60L);
		String key = ms.getKey();
		
		if (key.equals("record1"))
		{
			if (recordData[0].size() > 0)
			{
				ms.writeInt(timeCount + baseTimes[0]);
			}
			else
			{
				ms.writeInt(timeCount);
			}
		}
		
		if (key.equals("record2"))
		{
			if (recordData[1].size() > 0)
			{
				ms.writeInt(timeCount + baseTimes[1]);
			}
			else
			{
				ms.writeInt(timeCount);
			}
		}
		
		ms.writeString(GameMap.getMapImageName());
		
		String[] team = Hero.getHeroList();
		
		for (int i = 0; i < team.length; i++)
		{
			ms.writeString(team[i]);
			ms.writeInt(Hero.getIntAttribute(Hero.getPlayer(team[i]), "lv"));
		}
		
		// Empty team slots up to three
		for (int i = 0; i < 3 - team.length; i++)
		{
			ms.writeString("-1");
			ms.writeInt(-1);
		}
		
		Hero roleHero = Hero.getPlayer("zhouyu");
		
		ms.writeString(GameMap.getMapName());
		
		int[] visit = GameMap.getVisitCounts();
		ms.writeInt(visit.length);
		for (int i = 0; i < visit.length; i++)
		{
			ms.writeInt(visit[i]);
		}
		
		ms.writeInt(MapScreen.offsetX);
		ms.writeInt(MapScreen.offsetY);
		ms.writeInt(roleHero.getTileX());
		ms.writeInt(roleHero.getTileY());
		ms.writeInt(roleHero.getPixelX());
		ms.writeInt(roleHero.getPixelY());
		ms.writeInt(roleHero.getDirection());
		
		for (int i = 0; i < team.length; i++)
		{
			Hero onlyHero = Hero.getPlayer(team[i]);
			ms.writeInt(Hero.getIntAttribute(onlyHero, "lv"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "hp"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "nowhp"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "mp"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "nowmp"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "anger"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "at"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "def"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "dex"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "exp"));
			ms.writeInt(Hero.getIntAttribute(onlyHero, "nowexp"));
			
			Skill[] skills = Hero.getActiveTriggers(onlyHero);
			ms.writeInt(skills.length);
			for (int j = 0; j < skills.length; j++)
			{
				ms.writeInt(skills[j].getId());
				ms.writeInt(onlyHero.getTriggerValue(skills[j]));
			}
			
			Equipment[] effects = Hero.getEffects(onlyHero);
			ms.writeInt(effects.length);
			for (int j = 0; j < effects.length; j++)
			{
				ms.writeInt(effects[j].getId());
			}
		}
		
		ms.writeInt(Hero.getIntAttribute(roleHero, "money"));
		
		Vector countEffect = Hero.countEffects();
		ms.writeInt(countEffect.size());
		for (int i = 0; i < countEffect.size(); i += 2)
		{
			int id = ((Equipment)countEffect.elementAt(i)).getId();
			int count = GameUtil.unboxInt((Integer)countEffect.elementAt(i + 1));
			ms.writeInt(id);
			ms.writeInt(count);
		}
		
		Chapter[] chapterArray = new Chapter[ResourceLoader.chapters.size()];
		for (int i = 0; i < ResourceLoader.chapters.size(); i++)
		{
			chapterArray[i] = (Chapter)ResourceLoader.chapters.elementAt(i);
		}
		
		ms.writeInt(chapterArray.length << 1);
		
		for (int i = 0; i < chapterArray.length; i++)
		{
			Chapter chapter = chapterArray[i];
			int headValue = ResourceLoader.chapters.indexOf(chapter);
			int value = Chapter.getChapterValue(chapterArray[i]);
			ms.writeInt(headValue);
			ms.writeInt(value);
		}
		ms.finish();
	}
	
	private void readRecord(int recordNum)
	{
		int name_hex = 7;
		locationName = GameUtil.getName(recordData[recordNum], ++name_hex);
		int amount = GameUtil.getInt(recordData[recordNum], ++name_hex);
		int[] visit = new int[amount];
		for (int i = 0; i < amount; i++)
		{
			visit[i] = GameUtil.getInt(recordData[recordNum], ++name_hex);
		}
		
		GameMap.setVisitCounts(visit);
	}
	
	private void loadSprites()
	{
		recordData[0] = saveSlots[0].readAll();
		recordData[1] = saveSlots[1].readAll();
		
		for (int i = 0; i < 2; i++)
		{
			gridSprites[i][0] = null;
			gridSprites[i][1] = null;
			gridSprites[i][2] = null;
		}
		
		for (int i = 0; i < 2; i++)
		{
			if (recordData[i].size() != 0)
			{
				recordTimes[i] = GameUtil.getInt(recordData[i], 0);
				recordMapNames[i] = (String)recordData[i].elementAt(1);
				content[i][0] = (String)recordData[i].elementAt(2);
				contentData[i][0] = GameUtil.getInt(recordData[i], 3);
				content[i][1] = (String)recordData[i].elementAt(4);
				contentData[i][1] = GameUtil.getInt(recordData[i], 5);
				content[i][2] = (String)recordData[i].elementAt(6);
				contentData[i][2] = GameUtil.getInt(recordData[i], 7);
				
				for (int j = 0; j < 3; j++)
				{
					if (!content[i][j].equals("-1"))
					{
						Hero _heroCache = Hero.getPlayer(content[i][j]);
						Sprite headBg = Hero.getLayer(_heroCache, "map");
						
						if (headBg != null)
						{
							Image headImg = headBg.getImage();
							gridSprites[i][j] = new Sprite("/animation/" + content[i][j] + ".sprite", headImg);
						}
						else
						{
							gridSprites[i][j] = new Sprite("/animation/" + content[i][j] + ".sprite", "/animation/" + content[i][j] + ".png");
						}
						
						gridSprites[i][j].setLoops(1);
					}
				}
			}
		}
	}
	
	private void updateEffect(int index)
	{
		if (index == -1)
		{
			return;
		}
		
		if (index >= 3)
		{
			return;
		}
		
		if (GameUtil.randomRange(0, 100) < 1 && !isEffectPlaying)
		{
			isEffectPlaying = true;
		}
		
		if (isEffectPlaying && index != -1)
		{
			dialogSprites[index].advance();
			if (dialogSprites[index].getFrame() >= dialogSprites[index].getFrameCount() - 1)
			{
				dialogSprites[index].setFrame(0);
				isEffectPlaying = false;
			}
		}
	}
	
	private void checkSelectedItem()
	{
		String _itemName = Equipment.getStringAttribute(selectedItem, "name");
		Vector v = Hero.getEffectsByName(_itemName);
		int count = GameUtil.unboxInt((Integer)v.elementAt(1));
		if (count == 1)
		{
			GameUtil.fillZero(battleCounters, 0);
		}
	}
	
	private static int calcHitRate(Hero player1)
	{
		int _att = Hero.getIntAttribute(player1, "at");
		int rate = _att / 30 + 10;
		if (rate > 90)
		{
			rate = 90;
		}
		return rate;
	}
	
	private static int calcDodgeRate(Hero player1, Hero player2)
	{
		int _dex1 = Hero.getIntAttribute(player1, "dex");
		int rate = 100 - ((_dex1 - (Hero.getIntAttribute(player2, "dex") + _dex1) / 2) / 10 + 15);
		if (rate < 20)
		{
			rate = 20;
		}
		if (rate > 100)
		{
			rate = 100;
		}
		return rate;
	}
	
	static void setEnemyNames(GameCanvas obj, String[] names)
	{
		obj.enemyNames = names;
	}
	
	static void setMyNames(GameCanvas obj, String[] names)
	{
		obj.myNames = names;
	}
	
	static int getScreenHeight(GameCanvas obj)
	{
		return obj.screenHeight;
	}
	
	static String[] getEnemyNames(GameCanvas obj)
	{
		return obj.enemyNames;
	}
	
	static String[] getMyNames(GameCanvas obj)
	{
		return obj.myNames;
	}
	
	static int getScreenWidth(GameCanvas obj)
	{
		return obj.screenWidth;
	}
	
	static Image[] getHeroImages(GameCanvas obj)
	{
		return obj.heroImages;
	}
	
	static Image[] getBirdImages(GameCanvas obj)
	{
		return obj.birdImages;
	}
	
	static Image[] getTileImages(GameCanvas obj)
	{
		return obj.tileImages;
	}
	
	static Image[] getEffectImages(GameCanvas obj)
	{
		return obj.effectImages;
	}
	
	static Image[] getCloudImages(GameCanvas obj)
	{
		return obj.cloudImages;
	}
	
	static Image[] getButtonImages(GameCanvas obj)
	{
		return obj.buttonImages;
	}
	
	static Image[] getSkillImages(GameCanvas obj)
	{
		return obj.skillImages;
	}
	
	static int getBackground(GameCanvas obj)
	{
		return obj.backgroundIndex;
	}
	
	static Sprite[] getEffects(GameCanvas obj)
	{
		return obj.dialogSprites;
	}
	
	static void setCloudNear(GameCanvas obj, Sprite cloud)
	{
		obj.cloudNear = cloud;
	}
	
	static void setCloudMid(GameCanvas obj, Sprite cloud)
	{
		obj.cloudMid = cloud;
	}
	
	static void setCloudFar(GameCanvas obj, Sprite cloud)
	{
		obj.bossSprite = cloud;
	}
	
	static void setCardsA(GameCanvas obj, Equipment[] cards)
	{
		obj.cardsA = cards;
	}
	
	static Equipment[] getCardsA(GameCanvas obj)
	{
		return obj.cardsA;
	}
	
	static void setCardsB(GameCanvas obj, Equipment[] cards)
	{
		obj.cardsB = cards;
	}
	
	static void setCardsC(GameCanvas obj, Equipment[] cards)
	{
		obj.cardsC = cards;
	}
	
	static void setCardsD(GameCanvas obj, Equipment[] cards)
	{
		obj.cardsD = cards;
	}
	
	// Places the three sprites off screen on a random side, facing inwards
	static void shuffleLayout(GameCanvas obj)
	{
		obj.entrySide = (byte)GameUtil.randomRange(0, 1);
		
		int y = obj.screenHeight - obj.screenHeight / 4;
		
		if (obj.entrySide == 0)
		{
			obj.cloudNear.setSequence(0, true);
			obj.cloudMid.setSequence(0, true);
			obj.bossSprite.setSequence(0, true);
			
			obj.cloudNear.setPosition(-50, y);
			obj.cloudMid.setPosition(-30, y);
			obj.bossSprite.setPosition(-10, y + 2);
			return;
		}
		
		obj.cloudNear.setSequence(2, true);
		obj.cloudMid.setSequence(2, true);
		obj.bossSprite.setSequence(2, true);
		
		obj.cloudNear.setPosition(obj.screenWidth + 40, y);
		obj.cloudMid.setPosition(obj.screenWidth + 20, y);
		obj.bossSprite.setPosition(obj.screenWidth - 2, y + 2);
	}
	
	static boolean isPending(GameCanvas obj)
	{
		return obj.battleOver;
	}
	
	static int[] getStats(GameCanvas obj)
	{
		return obj.bonusCounts;
	}
	
	static String getLocationName(GameCanvas obj)
	{
		return obj.locationName;
	}
	
	static int getTurn(GameCanvas obj)
	{
		return obj.turn;
	}

	static void loadRecord(GameCanvas obj, int record)
	{
		int recordNum = record;
		int name_hex = 61;
		
		MapScreen.offsetX = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
		MapScreen.offsetY = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
		Hero hero = Hero.getPlayer("zhouyu");
		hero.setTileX(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		hero.setTileY(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		hero.setPixelX(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		hero.setPixelY(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		hero.setDirection(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		
		for (int j = 0; j < 3; j++)
		{
			if (!obj.content[recordNum][j].equals("-1"))
			{
				Hero player = Hero.getPlayer(obj.content[recordNum][j]);
				Hero.addToRoster(obj.content[recordNum][j]);
				
				if (obj.content[recordNum][j].equals("zhouyu"))
				{
					Hero.addStringAttribute(player, "name", "\u8d75\u4e91");
				}

				if (obj.content[recordNum][j].equals("xiaoqiao"))
				{
					Hero.addStringAttribute(player, "name", "\u5c0f\u4e54");
				}
				
				if (obj.content[recordNum][j].equals("diaochan"))
				{
					Hero.addStringAttribute(player, "name", "\u8c82\u8749");
				}
	
				Hero.setIntAttribute(player, "lv", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "hp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "nowhp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "mp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "nowmp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "anger", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "at", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "def", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "dex", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "exp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Hero.setIntAttribute(player, "nowexp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				
				Hero.updateTriggers(player);
				int count = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
				for (int i = 0; i < count; i++)
				{
					int key = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
					int value = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
					player.setTriggerValue(Skill.byId(key), value);
				}

				count = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
				player.clearEffects();
				for (int i = 0; i < count; i++)
				{
					int _effectId = GameUtil.getInt(obj.recordData[recordNum], ++name_hex) + 52;
					Hero.addEffect(player, Equipment.byId(_effectId));
				}
			}
		}
		
		Hero role = Hero.getPlayer("zhouyu");
		
		Hero.setIntAttribute(role, "money", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		
		int effectAmount = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
		Hero.clearGlobalEffects();
		for (int i = 0; i < effectAmount; i += 2)
		{
			Hero.addGlobalEffects(Equipment.byId(GameUtil.getInt(obj.recordData[recordNum], ++name_hex)), 
					GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		}
		
		int chapAmount = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
		
		for (int i = 0; i < chapAmount / 2; i++)
		{
			int key = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
			int value = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
			Chapter.setChapterValue(Chapter.byId(key), value);
		}
	}
	
	// Creates the birds and clouds drifting over outdoor maps
	static void initScenery(GameCanvas obj)
	{
		obj.batSprites = null;
		obj.backSprites = null;
		obj.birdSpeeds = null;
		obj.birdDirections = null;
		obj.birdCount = 0;
		obj.cloudCount = 0;

		String mapImageKey = GameMap.getMapImageKey();
		if (!mapImageKey.equals("room"))
		{
			if (mapImageKey.equals("city"))
			{
				obj.birdCount = (byte)GameUtil.randomRange(1, 2);
				obj.cloudCount = (byte)GameUtil.randomRange(1, 2);
			}
			
			if (mapImageKey.equals("water"))
			{
				obj.birdCount = (byte)GameUtil.randomRange(1, 4);
				obj.cloudCount = (byte)GameUtil.randomRange(1, 3);
			}
			
			if (mapImageKey.equals("field"))
			{
				obj.birdCount = (byte)GameUtil.randomRange(1, 5);
				obj.cloudCount = (byte)GameUtil.randomRange(1, 4);
			}
			
			Image niaoImg = ResourceLoader.loadImage("/animation/niao");
			Image yunImg = ResourceLoader.loadImage("/animation/yun");
			obj.batSprites = new Sprite[obj.birdCount];
			obj.backSprites = new Sprite[obj.cloudCount];
			obj.birdSpeeds = new byte[obj.birdCount];
			obj.birdDirections = new byte[obj.birdCount];
			
			for (int i = 0; i < obj.birdCount; i++)
			{
				obj.batSprites[i] = ResourceLoader.createSpriteWithImage("niao", niaoImg);
				obj.batSprites[i].setX(GameUtil.randomRange(0, GameMap.mapWidth << 4));
				obj.batSprites[i].setY(GameUtil.randomRange(0, GameMap.mapHeight << 4));
				obj.birdSpeeds[i] = (byte)GameUtil.randomRange(10, 25);
				obj.birdDirections[i] = (byte)GameUtil.randomRange(0, 1);
				
				if (obj.birdDirections[i] == 0)
				{
					obj.batSprites[i].setX(0);
					obj.batSprites[i].setSequence(1, true);
				}
				else
				{
					obj.batSprites[i].setX(GameMap.mapWidth << 4);
					obj.batSprites[i].setSequence(0, true);
				}
			}
			
			for (int i = 0; i < obj.cloudCount; i++)
			{
				obj.backSprites[i] = ResourceLoader.createSpriteWithImage("yun", yunImg);
				obj.backSprites[i].setX(GameUtil.randomRange(0, GameMap.mapWidth << 4));
				obj.backSprites[i].setY(GameUtil.randomRange(0, GameMap.mapHeight << 4));
			}
			obj.sceneryStep = (byte)GameUtil.randomRange(1, 5);
			obj.sceneryFlag = (byte)GameUtil.randomRange(0, 1);
		}
	}
	
	static void clearPending(GameCanvas obj, boolean b)
	{
		obj.battleOver = false;
	}
	
	static int getMapType(GameCanvas obj)
	{
		int type = -1;
		String mapImageKey = GameMap.getMapImageKey();
		
		if (mapImageKey.equals("city"))
		{
			type = 0;
		}
		
		if (mapImageKey.equals("room"))
		{
			type = 1;
		}
		
		if (mapImageKey.equals("water"))
		{
			type = 2;
		}
		
		if (mapImageKey.equals("field"))
		{
			type = 3;
		}
		
		return type;
	}
	
	static void setBackground(GameCanvas obj, int type)
	{
		obj.backgroundIndex = type;
	}
	
	static void clearLocationName(GameCanvas obj, String s)
	{
		obj.locationName = null;
	}
	
	static Sprite getCloudNearValue(GameCanvas obj)
	{
		return obj.cloudNear;
	}
	
	static Sprite getCloudMidValue(GameCanvas obj)
	{
		return obj.cloudMid;
	}

	static Sprite getCloudFarValue(GameCanvas obj)
	{
		return obj.bossSprite;
	}
}
