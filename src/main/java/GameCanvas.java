import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText, Runnable, Layout
{
    private Midlet midlet;
    Thread thread;
    InputState input;
  private long frameStartTime;
  private long frameDuration;
    private Image[] buttonImages = new Image[2];
   private Image[] backgrounds = new Image[3];
    private Image backgroundImages[] = new Image[1];
   private Image[] sprites = new Image[49];
   private Image[] battleSprites = new Image[15];
   private Image[] backgroundImages2 = new Image[4];
    private Image cloudImages[] = new Image[14];
   private Sprite idleSprite;
    private Sprite cursorSprite;
   private Sprite attackSprite;
    private Sprite[][] gridSprites = new Sprite[2][3];
   private Sprite cloudNear;
   private Sprite cloudMid;
   private Sprite bossSprite;
    private Sprite[] batSprites;
    private Sprite[] backSprites;
    private boolean doubleBuffered = ((Canvas)this).isDoubleBuffered();
  private Graphics graphics;
    private Image bufferImage;
    private int screenWidth;
    private int screenHeight;
	private int animTick5;
	private int animTick10;
	private int offsetX;
	private int offsetY;
	private int cursorIndex;
	private int animFrame2;
   private int frameCounter;
   private int blinkTimer;
   private int backgroundIndex;
	private int scrollPosition;
    private int labelX;
    private int labelY;
	private int[][] enemyPositions;
	private int[][] myPositions;
   private boolean inAction = false;
	private String enemyKind = "enemy";
  private Sprite[] dialogSprites = new Sprite[3];
    private int[] dialogIndexes = new int[2];
    private String[] dialogNames = new String[2];
	private String[][] content = new String[2][3];
    private int[][] dialogCodes = new int[2][3];
	private int[] baseTimes = new int[2];
	private boolean isEffectPlaying = false;
	private Sprite[] fighters = new Sprite[4];
  private String[] itemNames;
  private int[] itemCounts;
  private int[] itemLevels;
	private int[][] tmission;
  private int pendingAction = -1;
  private int menuCursor;
    private int volumeLevel;
   private int myIndex;
    private int enemyIndex;
   private int animFrame;
  private int heroIndex;
    private int battleRound;
  private int battleCombo;
  private int battleDamage;
  private int actionCursor;
  private int battleMorale;
  private int[] battleCounters2 = new int[2];
	private int attackerIndex;
  private int defenderIndex;
	private boolean battleOver = false;
    private long startTime;
  private int money;
    private int panelX;
    private int panelY;
  private String[] heroNames2 = null;
  private Actor[] allHeroData = null;
  private String[] enemyNames = null;
	private String[] helpTexts = null;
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
    private Actor2 enemyAttack;
   private Sprite dialogSprite;
   private Sprite enemyEffect;
  private int[] enemyDamage;
    private int[] enemyDamage2;
	private int battleResult;
	private boolean[] enemyGuard = new boolean[3];
  private boolean critical = false;
  private boolean attacking = false;
    private int[] cameraOffset = new int[2];
   private Vector battleLog = new Vector();
   private byte logScroll;
	private boolean escaped = false;
  private Effect[] heroDefs;
  private Effect[] armorSlots;
  private Effect[] diaochanItems;
   private int[] heroBonuses;
   private Actor background;
  private Actor2[] heroSkills;
  private Vector medicineItems;
  private Vector equipItems = new Vector();
  private Vector scrollItems;
  private Vector itemsEquip;
  private Vector questItems;
  private Vector currentItemList = null;
  private String[] heroIds = null;
  private Effect selectedItem;
  private Actor2[] scrollSkills;
  private int selectedCount = 0;
    private Effect[] cardsA;
    private Effect[] cardsB;
    private Effect[] cardsC;
    private Effect[] cardsD;
  private Effect shopItem = null;
  private int heroCount;
	private int[] t1;
  private Chapter[] quests;
  private byte equipKind = -1;
    private byte formationChoice = -1;
    private byte menuMusicId = -1;
   private byte battleMusicId = -1;
    private boolean firstRun = true;
  private boolean itemsFromField = true;
    private Vector recordData[] = new Vector[2];
	private String locationName;
	private byte birdCount;
	private byte cloudCount;
	private byte[] birdDirections;
	private byte dirFlagB;
	private byte[] birdSpeeds;
	private byte loadFlag;
	private byte arrowDir;
  private byte inputMode = 0;
  private byte[] choiceIndices = new byte[5];
  private int[] bonusCounts = new int[5];
  private boolean bossFlag = false;
  private boolean singleTargetThrow = false;
  private boolean exiting = false;
  private int exitCode = 0;
  private StateInfo nextScene = null;
  ResourceLoader keyHandler = new ResourceLoader();
   MapScreen drawer = new MapScreen();
    private MenuSource recordStores[] = new MenuSource[2];
  private StateInfo state = stateStartup;
    private Image logoImage;
  private Image[] animationImages = new Image[1];
  private Battler enemyBattler = new BattleScene(this);

public GameCanvas(Midlet midlet)
{
    this.midlet = midlet;
    ((Canvas)this).setFullScreenMode(true);
    screenWidth = ((Displayable)this).getWidth();
    screenHeight = ((Displayable)this).getHeight();
    MapScreen.setViewSize(screenWidth, screenHeight);
    panelY = screenHeight/6;
    // a 185 pixel wide panel, centred horizontally
    panelX = (screenWidth-185)/2;
    Leveler.setBattler(enemyBattler);
    keyHandler.loadDevices("NOKIA");
    if(!doubleBuffered)
    {
        bufferImage = Image.createImage(screenWidth, screenHeight);
        graphics = bufferImage.getGraphics();
        graphics.setFont(Layout.font);
    }
    if(thread == null)
        thread = new Thread(this);
    recordStores[0] = new MenuSource("record1");
    recordStores[1] = new MenuSource("record2");
    loadSprites();
    startTime = System.currentTimeMillis();
    if(recordData[0].size() != 0)
        baseTimes[0] = GameUtil.unboxInt((Integer)recordData[0].elementAt(0));
    if(recordData[1].size() != 0)
        baseTimes[1] = GameUtil.unboxInt((Integer)recordData[1].elementAt(0));
    InputState.setMode(0);
}

private void handleMissionState()
{
    menuCursor = InputState.moveCursor(menuCursor, 7);
    if((InputState.keys & 16) != 0 || (InputState.keys & 16384) != 0 || (InputState.keys & 32) != 0)
    {
        if(menuCursor == 0)
        {
            fighters[0] = ResourceLoader.createSprite("zhugeliang");
            fighters[1] = ResourceLoader.createSprite("sunshangxiang");
            fighters[2] = ResourceLoader.createSprite("missionSign");
            fighters[3] = ResourceLoader.createSpriteWithImage("missionSign", fighters[2].getImage());
            int j = (screenHeight - 8 * Layout.lineHeight - 40) / 2;
            fighters[0].setX(GameUtil.randomRange(10, screenWidth - 26));
            fighters[1].setX(GameUtil.randomRange(10, screenWidth - 26));
            fighters[0].setY(20 + (Layout.lineHeight << 2) + 25);
            fighters[1].setY(20 + (Layout.lineHeight << 2) + 20 + j);
            fighters[2].setPosition(fighters[0].getX(), fighters[0].getY() - 20);
            fighters[3].setPosition(fighters[1].getX(), fighters[1].getY() - 20);
            if(GameUtil.randomRange(0, 1) == 0)
                fighters[0].setDirection(0);
            else
                fighters[0].setDirection(2);
            if(GameUtil.randomRange(0, 1) == 0)
                fighters[1].setDirection(0);
            else
                fighters[1].setDirection(2);
            fighters[2].setDirection(2);
            fighters[3].setDirection(2);
            inputMode = 0; GameUtil.fillZero(bonusCounts, 0); // a second new game asks the quiz again
            state = GameText.stateQuiz;
        }
        if(menuCursor == 1)
        {
            menuCursor = 0;
            ResourceLoader.chapters.removeAllElements();
            keyHandler.loadChapters("/script/mission/", 58);
            state = GameText.stateLoadMenu;
        }
        if(menuCursor == 2)
        {
            try
            {
                midlet.platformRequest("\nhttp://wap.games.example/?from=game");
            }
            catch(Exception _ex) { }
            quit();
        }
        if(menuCursor == 3)
        {
            volumeLevel = MusicPlayer.getVolume() / 20;
            state = GameText.stateVolumeMenu;
        }
        if(menuCursor == 4)
            state = GameText.stateHelpMenu;
        if(menuCursor == 5)
        {
            menuCursor = 0;
            state = GameText.stateAboutMenu;
        }
        if(menuCursor == 6)
            state = GameText.stateExitConfirm;
    }
}

private void handleExitPrompt()
{
    if((InputState.keys & 16) != 0 || (InputState.keys & 16384) != 0 || (InputState.keys & 32) != 0)
    {
        try
        {
            midlet.platformRequest("\nhttp://wap.games.example/?from=game");
        }
        catch(Exception _ex) { }
        quit();
    }
    if((InputState.keys & 64) != 0)
        quit();
}


  public final void run()
  {
    for (;;)
    {
      this.frameStartTime = System.currentTimeMillis();
      if (this.state == stateExitConfirm)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.logoImage = ResourceLoader.loadImage("/more");
          this.state = stateMoreGames;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.menuCursor = 6;
          this.state = stateMainMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateMoreGames)
      {
        handleExitPrompt();
        InputState.clearKeys();
      }
      else if (this.state == stateReturnToTitle)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          ResourceLoader.loadImages("/mainMenu/", this.backgrounds);
          this.state = stateMainMenu;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 3;
          this.state = stateSystemMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateMainMenu)
      {
        handleMissionState();
        InputState.clearKeys();
      }
      else if (this.state == stateLoadMenu)
      {
        this.menuCursor = InputState.moveCursor(this.menuCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.recordData[0].size() != 0) && (this.menuCursor == 0))
          {
            loadGame(0);
            LoadingScreen.begin(1);
            this.state = stateLoading;
          }
          if ((this.recordData[1].size() != 0) && (this.menuCursor == 1))
          {
            loadGame(1);
            LoadingScreen.begin(1);
            this.state = stateLoading;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.menuCursor = 1;
          this.state = stateMainMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateVolumeMenu)
      {
        this.volumeLevel = InputState.moveCursorSideways(this.volumeLevel, 6);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x2000) != 0) || ((InputState.keys & 0x8000) != 0)) {
          MusicPlayer.setVolume(this.volumeLevel * 20);
        }
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0) || ((InputState.keys & 0x40) != 0))
        {
          this.menuCursor = 3;
          this.state = stateMainMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateHelpMenu)
      {
        if ((InputState.keys & 0x40) != 0)
        {
          this.menuCursor = 4;
          this.state = stateMainMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateAboutMenu)
      {
        this.menuCursor = InputState.moveCursor(this.menuCursor, 3);
        if ((InputState.keys & 0x40) != 0)
        {
          this.menuCursor = 5;
          this.state = stateMainMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateQuiz)
      {
        if (((InputState.keys & 0x400) != 0) && (this.inputMode < 5))
        {
          this.choiceIndices[this.inputMode] = 0;
          this.inputMode = ((byte)(this.inputMode + 1));
        }
        if (((InputState.keys & 0x800) != 0) && (this.inputMode < 5))
        {
          this.choiceIndices[this.inputMode] = 1;
          this.inputMode = ((byte)(this.inputMode + 1));
        }
        if (((InputState.keys & 0x1000) != 0) && (this.inputMode < 5))
        {
          this.choiceIndices[this.inputMode] = 2;
          this.inputMode = ((byte)(this.inputMode + 1));
        }
        if (((InputState.keys & 0x2000) != 0) && (this.inputMode < 5))
        {
          this.choiceIndices[this.inputMode] = 3;
          this.inputMode = ((byte)(this.inputMode + 1));
        }
        if ((this.inputMode == 5) && (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)))
        {
          for (int index2 = 0; index2 < this.choiceIndices.length; index2++)
          {
            if (GameText.heroStats[index2][this.choiceIndices[index2]] == 1) {
              this.bonusCounts[0] += 3;
            }
            if (GameText.heroStats[index2][this.choiceIndices[index2]] == 2) {
              this.bonusCounts[1] += 3;
            }
            if (GameText.heroStats[index2][this.choiceIndices[index2]] == 3) {
              this.bonusCounts[2] += 3;
            }
            if (GameText.heroStats[index2][this.choiceIndices[index2]] == 4) {
              this.bonusCounts[3] += 3;
            }
            if (GameText.heroStats[index2][this.choiceIndices[index2]] == 5) {
              this.bonusCounts[4] += 3;
            }
          }
          this.inputMode = ((byte)(this.inputMode + 1));
        }
        else if ((this.inputMode == 6) && (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)))
        {
          this.battleOver = true;
          LoadingScreen.begin(1);
          this.state = stateLoading;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateMap)
      {
        if ((this.pendingAction == -1) && (!MapScreen.dialogueVisible))
        {
          this.offsetX = 0;
          if (((InputState.keys & 0x1) != 0) || ((InputState.keys & 0x800) != 0)) {
            this.pendingAction = 3;
          }
          if (((InputState.keys & 0x2) != 0) || ((InputState.keys & 0x20000) != 0)) {
            this.pendingAction = 1;
          }
          if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x2000) != 0)) {
            this.pendingAction = 2;
          }
          if (((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x8000) != 0)) {
            this.pendingAction = 0;
          }
        }
        Actor.processEvents(ResourceLoader.units[0]);
        if (MapScreen.dialogueVisible)
        {
          if ((MapScreen.currentSlot == 0) || (MapScreen.currentSlot == 1) || (MapScreen.currentSlot == 2)) {
            this.dialogSprites[MapScreen.currentSlot].setAnimation(0);
          }
          this.state = stateDialogue;
        }
        if (((InputState.keys & 0x20) != 0) && (!MapScreen.dialogueVisible) && (!ScriptRunner.isScriptRunning()))
        {
          InputState.setMode(InputState.menuMode);
          this.money = Actor.getIntAttribute(ResourceLoader.units[0], "money");
          this.enemyNames2 = Actor.getRosterNames();
          loadSprites();
          this.state = stateFieldMenu;
        }
      }
      else if (this.state == stateDialogue)
      {
        Actor.processEvents(ResourceLoader.units[0]);
        if (!MapScreen.dialogueVisible)
        {
          if ((MapScreen.currentSlot == 0) || (MapScreen.currentSlot == 1) || (MapScreen.currentSlot == 2)) {
            this.dialogSprites[MapScreen.currentSlot].setAnimation(0);
          }
          if (Actor.rewardsPending)
          {
            this.tmission = Chapter.buildRewardTable();
            this.state = stateReward;
          }
          else
          {
            this.state = stateMap;
          }
        }
        InputState.clearKeys();
      }
      else if (this.state == stateReward)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          Chapter.applyRewards();
          Actor.rewardsPending = false;
          this.state = stateMap;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateFieldMenu)
      {
        this.heroIndex = InputState.moveCursor(this.heroIndex, 7);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.itemsFromField = true;
          this.firstRun = true;
          GameUtil.fillZero(this.battleCounters2, 0);
          this.battleCombo = 0;
          if (this.heroIndex == 0)
          {
            loadHeroNames();
            loadHeroEquips();
            int totalLevel = 0;
            for (int i = 0; i < this.heroNames2.length; i++) {
              totalLevel = Actor.getIntAttribute(Actor.findByName(this.heroNames2[i]), "lv") + totalLevel;
            }
            this.heroBonuses = getTeamEquipBonus(this.heroNames2[0]);
            this.background = this.enemyBattler.applyLevel(Actor.findByName("sword"), totalLevel / this.heroNames2.length, false);
            this.state = stateStatus;
          }
          if (this.heroIndex == 1)
          {
            this.heroIndex = 0;
            loadHeroNames();
            loadHeroEquips();
            loadAllItems();
            this.state = stateEquipHero;
          }
          if (this.heroIndex == 2)
          {
            this.heroIndex = 0;
            loadHeroNames();
            this.heroSkills = Actor.getUnlockedSkills(this.allHeroData[0]);
            this.state = stateSkillHero;
          }
          if (this.heroIndex == 3)
          {
            this.heroIndex = 0;
            this.medicineItems = Actor.getEffectsByType("\u836f\u54c1");
            loadAllItems();
            this.scrollItems = Actor.getEffectsByType("\u5377\u8f74");
            this.itemsEquip = Actor.getEffectsByType("\u6295\u63b7");
            this.questItems = Actor.getEffectsByType("\u4efb\u52a1");
            this.state = stateItemCategory;
          }
          if (this.heroIndex == 4)
          {
            this.heroIndex = 0;
            this.quests = Chapter.getInProgress();
            this.state = stateQuestList;
          }
          if (this.heroIndex == 5)
          {
            this.heroIndex = 0;
            this.state = stateShop;
          }
          if (this.heroIndex == 6)
          {
            loadSprites();
            this.heroIndex = 0;
            this.state = stateSystemMenu;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 0;
          this.state = stateMap;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateGameOver)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.firstRun = true;
          this.itemsFromField = true;
          this.animationImages[0] = null;
          GameMap.endBattle();
          resetAfterBattle(); // as a win or an escape does: the fallen heroes stand again with 1 HP and may act
          ResourceLoader.clearImages(this.backgrounds);
          ResourceLoader.loadImages("/mainMenu/", this.backgrounds);
          Actor2.resetAll();
          this.state = stateMainMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateStatus)
      {
        this.heroIndex = InputState.moveCursorSideways(this.heroIndex, this.heroNames2.length);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0)) {
          this.heroBonuses = getTeamEquipBonus(this.heroNames2[this.heroIndex]);
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 0;
          this.state = stateFieldMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateEquipHero)
      {
        this.heroIndex = InputState.moveCursorSideways(this.heroIndex, this.heroNames2.length);
        if (((InputState.keys & 0x2) != 0) || ((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.battleCombo = 0;
          this.state = stateEquipSlots;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 0;
          this.heroIndex = 1;
          this.state = stateFieldMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateEquipSlots)
      {
        if (((InputState.keys & 0x1) != 0) && (this.battleCombo == 0)) {
          this.state = stateEquipHero;
        }
        this.battleCombo = InputState.moveCursor(this.battleCombo, 3);
        if (((InputState.keys & 0x8) != 0) && (this.equipItems.size() != 0))
        {
          this.battleCombo = 0;
          this.t1 = getItemStatDelta(equipSlot(), (Effect)this.equipItems.elementAt(0));
          this.state = stateEquipList;
        }
        if ((((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) && (((equipSlot() == 0) && (this.heroDefs[this.battleCombo] != null)) || ((equipSlot() == 1) && (this.armorSlots[this.battleCombo] != null)) || ((equipSlot() == 2) && (this.diaochanItems[this.battleCombo] != null)))) {
          this.state = stateUnequip;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 0;
          this.state = stateEquipHero;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateUnequip)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if (equipSlot() == 0)
          {
            Actor.removeEffect(this.allHeroData[this.heroIndex], this.heroDefs[this.battleCombo]);
            this.heroDefs[this.battleCombo] = null;
          }
          if (equipSlot() == 1)
          {
            Actor.removeEffect(this.allHeroData[this.heroIndex], this.armorSlots[this.battleCombo]);
            this.armorSlots[this.battleCombo] = null;
          }
          if (equipSlot() == 2)
          {
            Actor.removeEffect(this.allHeroData[this.heroIndex], this.diaochanItems[this.battleCombo]);
            this.diaochanItems[this.battleCombo] = null;
          }
          loadAllItems();
          this.state = stateEquipSlots;
        }
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateEquipSlots;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateEquipList)
      {
        this.battleCounters2 = InputState.moveGrid(this.battleCounters2, this.equipItems.size() / 2 > 3 ? 3 : this.equipItems.size() / 2, this.equipItems.size() / 2);
        if (this.battleCounters2[0] < this.equipItems.size())
        {
          this.selectedItem = ((Effect)this.equipItems.elementAt(this.battleCounters2[0] + this.battleCounters2[1] << 1));
          this.t1 = getItemStatDelta(equipSlot(), this.selectedItem);
        }
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x40) != 0)) {
          this.state = stateEquipSlots;
        }
        if ((((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) && (this.equipItems != null) && (this.battleCounters2[0] < this.equipItems.size()) && (this.selectedItem != null)) {
          this.state = stateEquipConfirm;
        }
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateEquipSlots;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateEquipConfirm)
      {
        Object target = null;
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          String equipKindName = Effect.getStringAttribute(this.selectedItem, "type");
          if (equipSlot() == 0)
          {
            if ((equipKindName.equals("\u5251")) || (equipKindName.equals("\u7537\u88c5")) || (equipKindName.equals("\u7537\u978b"))) {
              this.equipKind = 0;
            }
            if (equipKindName.equals("\u6247")) {
              this.equipKind = 2;
            }
            if (equipKindName.equals("\u7b1b")) {
              this.equipKind = 3;
            }
            if ((equipKindName.equals("\u5973\u88c5")) || (equipKindName.equals("\u5973\u978b"))) {
              this.equipKind = 4;
            }
          }
          if (equipSlot() == 1)
          {
            if ((equipKindName.equals("\u6247")) || (equipKindName.equals("\u5973\u88c5")) || (equipKindName.equals("\u5973\u978b"))) {
              this.equipKind = 0;
            }
            if ((equipKindName.equals("\u5251")) || (equipKindName.equals("\u7537\u88c5")) || (equipKindName.equals("\u7537\u978b"))) {
              this.equipKind = 1;
            }
            if (equipKindName.equals("\u7b1b")) {
              this.equipKind = 3;
            }
          }
          if (equipSlot() == 2)
          {
            if ((equipKindName.equals("\u7b1b")) || (equipKindName.equals("\u5973\u88c5")) || (equipKindName.equals("\u5973\u978b"))) {
              this.equipKind = 0;
            }
            if ((equipKindName.equals("\u5251")) || (equipKindName.equals("\u7537\u88c5")) || (equipKindName.equals("\u7537\u978b"))) {
              this.equipKind = 1;
            }
            if (equipKindName.equals("\u6247")) {
              this.equipKind = 2;
            }
          }
          if (this.equipKind == 0)
          {
            Actor hero = this.allHeroData[this.heroIndex];
            Effect usedItem = this.selectedItem;
            String equipHeroName = Actor.getStringAttribute(hero, "name");
            String usedItemType = Effect.getStringAttribute(usedItem, "type");
            if ((equipHeroName.equals("\u8d75\u4e91")) && ((usedItemType.equals("\u5251")) || (usedItemType.equals("\u7537\u88c5")) || (usedItemType.equals("\u7537\u978b")))) {
              Actor.addEffect(hero, usedItem);
            }
            if ((equipHeroName.equals("\u5c0f\u4e54")) && ((usedItemType.equals("\u6247")) || (usedItemType.equals("\u5973\u88c5")) || (usedItemType.equals("\u5973\u978b")))) {
              Actor.addEffect(hero, usedItem);
            }
            if ((equipHeroName.equals("\u8c82\u8749")) && ((usedItemType.equals("\u7b1b")) || (usedItemType.equals("\u5973\u88c5")) || (usedItemType.equals("\u5973\u978b")))) {
              Actor.addEffect(hero, usedItem);
            }
            loadHeroEquips();
            loadAllItems();
            GameUtil.fillZero(this.battleCounters2, 0);
          }
        }
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateEquipList;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSkillHero)
      {
        this.heroIndex = InputState.moveCursorSideways(this.heroIndex, this.heroNames2.length);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0)) {
          this.heroSkills = Actor.getUnlockedSkills(this.allHeroData[this.heroIndex]);
        }
        if (((InputState.keys & 0x2) != 0) || ((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.battleCombo = 0;
          this.battleDamage = 0;
          this.state = stateSkillList;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 2;
          this.state = stateFieldMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSkillList)
      {
        // skills are shown in pages of five
        if (this.battleDamage == 0) {
          this.battleCombo = InputState.moveCursor(this.battleCombo, this.heroSkills.length > 5 ? 5 : this.heroSkills.length);
        }
        if (this.battleDamage == 1) {
          this.battleCombo = InputState.moveCursor(this.battleCombo, this.heroSkills.length - 5);
        }
        if (this.heroSkills.length > 5)
        {
          this.battleDamage = InputState.moveCursorSideways(this.battleDamage, 2);
          if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0)) {
            this.battleCombo = 0;
          }
        }
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateSkillInfo;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 0;
          this.battleDamage = 0;
          this.state = stateSkillHero;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSkillInfo)
      {
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateSkillList;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateItemCategory)
      {
        this.battleCombo = InputState.moveCursor(this.battleCombo, 5);
        if (((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          GameUtil.fillZero(this.battleCounters2, 0);
          this.selectedItem = null;
          this.state = stateItemList;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 0;
          GameUtil.fillZero(this.battleCounters2, 0);
          this.heroIndex = 3;
          if (this.itemsFromField) {
            this.state = stateFieldMenu;
          } else {
            this.state = stateBattleMenu;
          }
        }
        InputState.clearKeys();
      }
      else if (this.state == stateItemList)
      {
        this.selectedItem = null;
        if (this.battleCombo == 0) {
          this.currentItemList = this.medicineItems;
        }
        if (this.battleCombo == 1) {
          this.currentItemList = this.scrollItems;
        }
        if (this.battleCombo == 2) {
          this.currentItemList = this.equipItems;
        }
        if (this.battleCombo == 3) {
          this.currentItemList = this.itemsEquip;
        }
        if (this.battleCombo == 4) {
          this.currentItemList = this.questItems;
        }
        this.battleCounters2 = InputState.moveGrid(this.battleCounters2, this.currentItemList.size() / 2 > 5 ? 5 : this.currentItemList.size() / 2, this.currentItemList.size() / 2);
        // the list holds item and count pairs
        if (this.currentItemList.size() / 2 != 0)
        {
          this.selectedItem = ((Effect)this.currentItemList.elementAt(this.battleCounters2[0] + this.battleCounters2[1] << 1));
          this.selectedCount = GameUtil.unboxInt((Integer)this.currentItemList.elementAt((this.battleCounters2[0] + this.battleCounters2[1] << 1) + 1));
          if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
            this.actionCursor = 0;
            this.state = stateItemAction;
          }
        }
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x40) != 0))
        {
          GameUtil.fillZero(this.battleCounters2, 0);
          this.state = stateItemCategory;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateItemAction)
      {
        int maxIndex = 0;
        if (this.battleCombo == 0) {
          maxIndex = 3;
        }
        if (this.battleCombo == 1) {
          maxIndex = 3;
        }
        if (this.battleCombo == 2) {
          maxIndex = 2;
        }
        if (this.battleCombo == 3) {
          maxIndex = this.itemsFromField ? 2 : 3;
        }
        if (this.battleCombo == 4) {
          maxIndex = 2;
        }
        this.actionCursor = InputState.moveCursor(this.actionCursor, maxIndex);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if (this.battleCombo == 0)
          {
            if (this.actionCursor == 0) {
              this.state = stateUseConfirm;
            }
            if (this.actionCursor == 1) {
              if (this.selectedCount == 1) {
                this.state = stateSellConfirm;
              } else {
                this.state = stateSellCount;
              }
            }
            if (this.actionCursor == 2) {
              this.state = stateItemInfo;
            }
          }
          if (this.battleCombo == 1)
          {
            if (this.actionCursor == 0) {
              this.state = stateUseConfirm;
            }
            if (this.actionCursor == 1) {
              if (this.selectedCount == 1) {
                this.state = stateSellConfirm;
              } else {
                this.state = stateSellCount;
              }
            }
            if (this.actionCursor == 2) {
              this.state = stateItemInfo;
            }
          }
          if (this.battleCombo == 2)
          {
            if (this.actionCursor == 0) {
              if (this.selectedCount == 1) {
                this.state = stateSellConfirm;
              } else {
                this.state = stateSellCount;
              }
            }
            if (this.actionCursor == 1) {
              this.state = stateItemInfo;
            }
          }
          if (this.battleCombo == 3)
          {
            if (this.itemsFromField)
            {
              if (this.actionCursor == 0) {
                if (this.selectedCount == 1) {
                  this.state = stateSellConfirm;
                } else {
                  this.state = stateSellCount;
                }
              }
              if (this.actionCursor == 1) {
                this.state = stateItemInfo;
              }
            }
            else
            {
              if (this.actionCursor == 0) {
                this.state = stateUseConfirm;
              }
              if (this.actionCursor == 1) {
                if (this.selectedCount == 1) {
                  this.state = stateSellConfirm;
                } else {
                  this.state = stateSellCount;
                }
              }
              if (this.actionCursor == 2) {
                this.state = stateItemInfo;
              }
            }
          }
          if (this.battleCombo == 4)
          {
            if (this.actionCursor == 0) {
              if (this.selectedCount == 1) {
                this.state = stateSellConfirm;
              } else {
                this.state = stateSellCount;
              }
            }
            if (this.actionCursor == 1) {
              this.state = stateItemInfo;
            }
          }
          this.actionCursor = 0;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateItemList;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSellConfirm)
      {
        int itemIndex = 0;
        this.actionCursor = InputState.moveCursor(this.actionCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.actionCursor == 0) && (this.formationChoice == -1))
          {
            int itemPrice = Effect.getIntAttribute(this.selectedItem, "price");
            int realPrice = itemPrice / 4 * (this.defenderIndex + 1);
            this.money += realPrice;
            this.actionCursor = 0;
            this.formationChoice = 0;
            Actor.removeGlobalEffects(this.selectedItem, this.defenderIndex + 1);
            this.selectedItem = null;
            if (this.money >= 99999) {
              this.money = 99999;
            }
            if (this.money < 0) {
              this.money = 0;
            }
            Actor.setIntAttribute(ResourceLoader.units[0], "money", this.money);
            if (this.battleCombo == 0) {
              this.medicineItems = Actor.getEffectsByType("\u836f\u54c1");
            }
            if (this.battleCombo == 1) {
              this.scrollItems = Actor.getEffectsByType("\u5377\u8f74");
            }
            if (this.battleCombo == 2) {
              loadAllItems();
            }
            if (this.battleCombo == 3) {
              this.itemsEquip = Actor.getEffectsByType("\u6295\u63b7");
            }
            if (this.battleCombo == 4) {
              this.questItems = Actor.getEffectsByType("\u4efb\u52a1");
            }
            GameUtil.fillZero(this.battleCounters2, 0);
          }
          if (this.actionCursor == 1)
          {
            this.actionCursor = 0;
            this.state = stateSellCount;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateSellCount;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSellCount)
      {
        this.defenderIndex = InputState.moveCursorSideways(this.defenderIndex, this.selectedCount);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateSellConfirm;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.defenderIndex = 0;
          this.actionCursor = 0;
          this.state = stateItemAction;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateUseConfirm)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.battleCombo == 0) && (this.actionCursor == 0))
          {
            int type = this.selectedItem.getTargetMode();
            if (type == 3)
            {
              String[] heroNames = Actor.getRosterNames();
              Actor[] usedItemTargets = new Actor[heroNames.length];
              for (int index_2 = 0; index_2 < heroNames.length; index_2++) {
                usedItemTargets[index_2] = Actor.findByName(heroNames[index_2]);
              }
              this.selectedItem.applyTo(usedItemTargets);
              restoreHeroes();
              loadSelectedHero();
              Actor.removeGlobalEffects(this.selectedItem, 1);
              this.medicineItems = Actor.getEffectsByType("\u836f\u54c1");
              if (this.itemsFromField)
              {
                this.state = stateItemList;
              }
              else
              {
                this.actionCursor = 0;
                selectSide("enemy");
                this.enemyAnimator.setAnimation(0, false);
                Actor.setIntAttribute(this.currentHeroData, "action", 0);
                if (allHeroesReady())
                {
                  EncounterTable.resetPool();
                  this.critical = false;
                  this.attacking = false;
                  this.state = stateEnemyTurn;
                }
                else
                {
                  updateLabelPos(this.enemyNames2[this.myIndex]);
                  this.state = stateSelectHero;
                }
              }
            }
            else
            {
              this.heroIds = Actor.getRosterNames();
              this.state = stateUseTarget;
            }
          }
          if (this.battleCombo == 1)
          {
            this.heroIds = Actor.getRosterNames();
            this.state = stateUseTarget;
          }
          if ((this.battleCombo == 3) && (this.actionCursor == 0) && (!this.itemsFromField))
          {
            int type = this.selectedItem.getTargetMode();
            selectSide("enemy");
            this.attacking = true;
            if (type != 1)
            {
              this.bossFlag = true;
              Actor[] targets = new Actor[this.enemyNames.length];
              for (int i = 0; i < this.enemyNames.length; i++) {
                targets[i] = Actor.findByName(this.enemyNames[i]);
              }
              this.enemyDamage = new int[this.enemyNames.length];
              Vector nowHpChange = this.selectedItem.getAttributeChange("enemy", "nowhp");
              int hpChange = GameUtil.unboxInt((Integer)nowHpChange.elementAt(1));
              for (int i = 0; i < this.enemyDamage.length; i++) {
                this.enemyDamage[i] = GameUtil.abs(hpChange);
              }
              this.enemyAnimator.setAnimation(1, false);
              this.selectedItem.applyTo(targets);
              loadSelectedHero();
              Actor.removeGlobalEffects(this.selectedItem, 1);
              this.itemsEquip = Actor.getEffectsByType("\u6295\u63b7");
              this.state = stateHeroAction;
            }
            else
            {
              this.singleTargetThrow = true;
              this.state = stateSelectEnemy;
            }
          }
          if (this.actionCursor == 1) {
            this.actionCursor = 0;
            this.state = stateItemAction;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateItemAction;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateUseTarget)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, this.heroIds.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          String equipName = Effect.getStringAttribute(this.selectedItem, "name");
          if (equipName.equals("\u6280\u80fd\u5377\u8f74"))
          {
            this.scrollSkills = Actor.getUnlockedSkills(Actor.findByName(this.heroIds[this.actionCursor]));
            this.state = stateScrollSkill;
          }
          else
          {
            Actor[] usedItemTargets = new Actor[1];
            usedItemTargets[0] = Actor.findByName(this.heroIds[this.actionCursor]);
            this.selectedItem.applyTo(usedItemTargets);
            restoreHeroes();
            loadSelectedHero();
            Actor.removeGlobalEffects(this.selectedItem, 1);
            if (this.battleCombo == 0) {
              this.medicineItems = Actor.getEffectsByType("\u836f\u54c1");
            }
            if (this.battleCombo == 1) {
              this.scrollItems = Actor.getEffectsByType("\u5377\u8f74");
            }
            if (this.itemsFromField)
            {
              this.state = stateItemList;
            }
            else
            {
              this.actionCursor = 0;
              selectSide("enemy");
              this.enemyAnimator.setAnimation(0, false);
              Actor.setIntAttribute(this.currentHeroData, "action", 0);
              if (allHeroesReady())
              {
                EncounterTable.resetPool();
                this.critical = false;
                this.attacking = false;
                this.state = stateEnemyTurn;
              }
              else
              {
                updateLabelPos(this.enemyNames2[this.myIndex]);
                this.state = stateSelectHero;
              }
            }
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateUseConfirm;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateScrollSkill)
      {
        this.battleMorale = InputState.moveCursor(this.battleMorale, this.scrollSkills.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          Actor usedItemHero = Actor.findByName(this.heroIds[this.actionCursor]);
          int skillLevel = usedItemHero.getSkillLevel(this.scrollSkills[this.battleMorale]);
          usedItemHero.setSkillLevel(this.scrollSkills[this.battleMorale], ++skillLevel);
          loadSelectedHero();
          Actor.removeGlobalEffects(this.selectedItem, 1);
          this.scrollItems = Actor.getEffectsByType("\u5377\u8f74");
          this.battleMorale = 0;
          this.state = stateItemList;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.battleMorale = 0;
          this.state = stateUseTarget;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateItemInfo)
      {
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateItemAction;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateQuestList)
      {
        this.battleCounters2 = InputState.moveGrid(this.battleCounters2, this.quests.length < 8 ? this.quests.length : 8, this.quests.length);
        if ((((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) && (this.quests.length > 0))
        {
          Chapter quest = this.quests[(this.battleCounters2[0] + this.battleCounters2[1])];
          int[][] items = quest.getGoals();
          this.itemLevels = new int[items.length];
          this.itemCounts = new int[items.length];
          this.itemNames = new String[items.length];
          for (int i = 0; i < items.length; i++)
          {
            Effect item = Effect.getByIndex(items[i][0]);
            String itemName = Effect.getStringAttribute(item, "name");
            this.itemNames[i] = itemName;
            this.itemCounts[i] = items[i][1];
            Vector myItems = Actor.getEffectsByName(itemName);
            if (myItems.size() != 0) {
              this.itemLevels[i] = GameUtil.unboxInt((Integer)myItems.elementAt(1));
            }
          }
          this.state = stateQuestInfo;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          GameUtil.fillZero(this.battleCounters2, 0);
          this.heroIndex = 4;
          this.state = stateFieldMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateQuestInfo)
      {
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateQuestList;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateShop)
      {
        int maxIndex = 0;
        if (this.battleDamage == 0) {
          maxIndex = this.cardsA.length;
        }
        if (this.battleDamage == 1) {
          maxIndex = this.cardsB.length;
        }
        if (this.battleDamage == 2) {
          maxIndex = this.cardsC.length;
        }
        if (this.battleDamage == 3) {
          maxIndex = this.cardsD.length;
        }
        this.battleCounters2 = InputState.moveGrid(this.battleCounters2, 6, maxIndex);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x2000) != 0) || ((InputState.keys & 0x8000) != 0))
        {
          GameUtil.fillZero(this.battleCounters2, 0);
          this.battleDamage = InputState.moveCursorSideways(this.battleDamage, 4);
        }
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateShopAction;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          GameUtil.fillZero(this.battleCounters2, 0);
          this.battleCombo = 0;
          this.battleDamage = 0;
          this.heroIndex = 5;
          if (this.firstRun) {
            this.state = stateFieldMenu;
          } else {
            this.state = stateBattleMenu;
          }
        }
        InputState.clearKeys();
      }
      else if (this.state == stateShopAction)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, 2);
        shopAction:
        {
          if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
          {
            if (this.battleDamage == 0) {
              this.shopItem = this.cardsA[(this.battleCounters2[0] + this.battleCounters2[1])];
            }
            if (this.battleDamage == 1) {
              this.shopItem = this.cardsB[(this.battleCounters2[0] + this.battleCounters2[1])];
            }
            if (this.battleDamage == 2) {
              this.shopItem = this.cardsC[(this.battleCounters2[0] + this.battleCounters2[1])];
            }
            if (this.battleDamage == 3) {
              this.shopItem = this.cardsD[(this.battleCounters2[0] + this.battleCounters2[1])];
            }
            if (this.actionCursor == 0)
            {
              this.actionCursor = 1;
              int itemPrice = Effect.getIntAttribute(this.shopItem, "price");
              this.heroCount = this.money / itemPrice;
              if (this.heroCount >= 999) {
                this.heroCount = 999;
              }
              this.state = stateBuyCount;
              break shopAction;
            }
            if (this.actionCursor == 1) {
              this.state = stateShopInfo;
            }
          }
          if ((InputState.keys & 0x40) != 0)
          {
            this.actionCursor = 0;
            this.state = stateShop;
          }
        }
        InputState.clearKeys();
      }
      else if (this.state == stateShopInfo)
      {
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateShopAction;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateBuyConfirm)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.actionCursor == 0) && (this.menuMusicId == -1))
          {
            this.actionCursor = 0;
            int itemIndex = 0;
            int itemPrice = Effect.getIntAttribute(this.shopItem, "price");
            if (itemPrice > this.money)
            {
              this.menuMusicId = 1;
            }
            else
            {
              Actor.addGlobalEffects(this.shopItem, this.defenderIndex + 1);
              this.money -= itemPrice * (this.defenderIndex + 1);
              this.menuMusicId = 0;
            }
            if (this.money >= 99999) {
              this.money = 99999;
            }
            if (this.money < 0) {
              this.money = 0;
            }
            Actor.setIntAttribute(ResourceLoader.units[0], "money", this.money);
          }
          if (this.actionCursor == 1)
          {
            this.actionCursor = 0;
            this.state = stateShopAction;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateBuyCount;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateBuyCount)
      {
        this.defenderIndex = InputState.moveCursorSideways(this.defenderIndex, this.heroCount);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateBuyConfirm;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.defenderIndex = 0;
          this.state = stateShopAction;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSystemMenu)
      {
        this.battleCombo = InputState.moveCursor(this.battleCombo, 4);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if (this.battleCombo == 0) {
            this.state = stateSaveMenu;
          }
          if (this.battleCombo == 1)
          {
            this.battleCombo = 0;
            this.battleDamage = MusicPlayer.getVolume() / 20;
            this.state = stateSystemVolume;
          }
          if (this.battleCombo == 2) {
            this.state = stateSystemHelp;
          }
          if (this.battleCombo == 3) {
            this.state = stateReturnToTitle;
          }
          this.battleCombo = 0;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 6;
          this.battleDamage = 0;
          this.battleCombo = 0;
          this.state = stateFieldMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSaveMenu)
      {
        this.battleCombo = InputState.moveCursor(this.battleCombo, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          if (this.recordData[this.battleCombo].size() == 0)
          {
            writeRecord(this.recordStores[this.battleCombo]);
            loadSprites();
            this.battleMusicId = 0;
          }
          else
          {
            this.actionCursor = 1;
            this.state = stateSaveOverwrite;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 0;
          this.actionCursor = 0;
          this.state = stateSystemMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSystemVolume)
      {
        this.battleDamage = InputState.moveCursorSideways(this.battleDamage, 6);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x2000) != 0) || ((InputState.keys & 0x8000) != 0)) {
          MusicPlayer.setVolume(this.battleDamage * 20);
        }
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0) || ((InputState.keys & 0x40) != 0))
        {
          this.battleCombo = 1;
          this.state = stateSystemMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSystemHelp)
      {
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 2;
          this.state = stateSystemMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSaveOverwrite)
      {
        handleSelectCommand();
        InputState.clearKeys();
      }
      else if (this.state == stateBattleInit)
      {
        InputState.clearKeys();
      }
      else if (this.state == stateBattleMenu)
      {
        handleMenuCommand();
        InputState.clearKeys();
      }
      else if (this.state == stateBattleSkill)
      {
        handleSkillSelect();
        InputState.clearKeys();
      }
      else if (this.state == stateSelectHero)
      {
        handleMyTargetSelect();
        InputState.clearKeys();
      }
      else if (this.state == stateSelectEnemy)
      {
        handleEnemyTargetSelect();
        InputState.clearKeys();
      }
      else if (this.state == statePaused)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if (MusicPlayer.muted = this.exiting) {
            MusicPlayer.setVolume(this.exitCode);
          }
          this.state = this.nextScene;
        }
        InputState.clearKeys();
      }
      updateState();
      repaint();
      serviceRepaints();
      this.frameDuration = (System.currentTimeMillis() - this.frameStartTime);
      if (this.frameDuration < 33L) {
        sleep(33L - this.frameDuration);
      }
    }
  }
  
  public final void hideNotify()
  {
    if (this.state != statePaused)
    {
      InputState.paused = true;
      this.exiting = MusicPlayer.muted;
      this.exitCode = MusicPlayer.getVolume();
      this.nextScene = this.state;
      MusicPlayer.stopAll();
      if ((this.state != stateLoading) && (this.state != stateMainMenu)) {
        this.state = statePaused;
      }
    }
  }
  
  public final void showNotify() {}
  
  public final void keyPressed(int keyCode)
  {
    InputState.setKeys(InputState.keys |= InputState.keyMask(keyCode));
  }
  
  public final void keyReleased(int keyCode)
  {
    InputState.setKeys(InputState.keys &= (InputState.keyMask(keyCode) ^ 0xFFFFFFFF));
  }
  
  private void quit()
  {
    sleep(2000L);
    this.midlet.notifyDestroyed();
    sleep(2000L);
  }
  
  private static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (Exception localException) {}
  }
  
  public final void paint(Graphics g)
  {
    if (!this.doubleBuffered)
    {
      paintScreen();
      g.drawImage(this.bufferImage, 0, 0, 20);
    }
    else
    {
      this.graphics = g;
      g.setFont(Layout.font);
      paintScreen();
    }
    g.setColor(16777215);
    GameUtil.drawStatus(g);
  }

   private void paintScreen() {
      MapScreen.clearScreen(this.graphics);
      if (state == GameText.stateStartup) {
    	  this.graphics.setColor(16777215);
    	  this.graphics.drawString("读取中...", screenWidth / 2, (screenHeight / 2) - 25, 17);
         return;
      }

      if (state == GameText.stateMoreGames) {
    	  this.graphics.setColor(16777215);
    	  this.graphics.drawImage(this.logoImage, 0, 0, 20);
    	  this.graphics.drawString("更多精彩游戏", screenWidth / 2, (screenHeight / 2) - 25, 17);
    	  this.graphics.drawString("尽在游戏频道", screenWidth / 2, (screenHeight / 2) - 0, 17);
    	  this.graphics.drawString("wap.games.example\n\n", screenWidth / 2, (screenHeight / 2) + 25, 17);
    	  this.graphics.drawString("确认", 0, screenHeight, 36);
    	  this.graphics.drawString("退出", screenWidth, screenHeight, 40);
         return;
      }

      if (state == GameText.stateExitConfirm || state == GameText.stateReturnToTitle) {
    	  this.graphics.setColor(16777215);
         if(this.state == GameText.stateExitConfirm) {
            this.graphics.drawString("是否退出游戏", screenWidth / 2, (screenHeight / 2) - 0, 17);
         } else {
            this.graphics.drawString("是否返回主菜单", screenWidth / 2, (screenHeight / 2) - 0, 17);
         }

         this.graphics.drawString("是", 0, screenHeight, 36);
         this.graphics.drawString("否", screenWidth, screenHeight, 40);
         return;
      }

      if (state == GameText.stateMainMenu) {
         System.out.println(new StringBuffer().append("Sound___").append(MusicPlayer.muted).toString());
         this.graphics.drawImage(this.backgrounds[0], 0, 0, 20);
         this.graphics.drawImage(this.backgrounds[1], screenWidth / 2, 140, 17);
         this.graphics.setClip(0, 140 + this.menuCursor * 20, screenWidth, 20);
         this.graphics.drawImage(this.backgrounds[2], screenWidth / 2, 140, 17);
         this.graphics.setClip(0, 0, screenWidth, screenHeight);
      } else {
         if (state == GameText.stateLoadMenu) {
            this.graphics.drawImage(this.backgrounds[0], 0, 0, 20);
            this.drawRecords(this.menuCursor);
            this.drawCorners("left", "right");
            return;
         }

         if (state == GameText.stateVolumeMenu) {
            this.drawVolume();
            return;
         }

         if (state == GameText.stateHelpMenu) {
            this.graphics.drawImage(this.backgrounds[0], 0, 0, 20);
            this.drawPanelBackground();
            int left = this.panelX;
            MapScreen.drawFrame(new Image[]{this.sprites[4], this.sprites[5]}, 7878429, this.panelX + 47 + 11, this.panelY + 10, 60, Layout.lineHeight + 4, this.graphics);
            this.graphics.setColor(0);
            this.graphics.drawString("帮助", screenWidth / 2, this.panelY + 10 + 3, 17);
            this.graphics.drawString("上下左右/2846键：", left + 7, this.panelY + 10 + 30 + 0, 20);
            this.graphics.drawString("控制移动", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4), 20);
            this.graphics.drawString("中间/5键：", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), 20);
            this.graphics.drawString("对话/确定", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 3, 20);
            this.graphics.drawString("左软键：菜单/确定", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<2), 20);
            this.graphics.drawString("右软键：取消", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 5, 20);
            this.drawCorners((String)null, "right");
            return;
         }

         if (state == GameText.stateAboutMenu) {
            this.graphics.drawImage(this.backgrounds[0], 0, 0, 20);
            this.drawPanelBackground();
            int left = this.panelX;
            int top  = this.panelY;
            MapScreen.drawFrame(new Image[]{this.sprites[4], this.sprites[5]}, 7878429, this.panelX + 47 + 11, this.panelY + 10, 60, Layout.lineHeight + 4, this.graphics);
            this.graphics.drawString("关于", screenWidth / 2, this.panelY + 10 + 3, 17);
            if(this.menuCursor == 0) {
               this.graphics.drawString("游戏名称：", left + 7, this.panelY + 10 + 30 + 0, 20);
               this.graphics.drawString("念奴娇-大话赤壁", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4), 20);
               this.graphics.drawString("开发商：示例网", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), 20);
               this.graphics.drawString("示例网", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 3, 20);
               this.graphics.drawString("科技有限公司", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<2), 20);
            }

            if(this.menuCursor == 1) {
               int rowStep = Layout.lineHeight + 4;
               this.graphics.drawString("软件著作权人", left + 7, this.panelY + 10 + 30 + 0, 20);
               this.graphics.drawString("客服电话：", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4), 20);
               this.graphics.drawString("000-", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), 20);
               this.graphics.drawString("00000000", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 3, 20);
            }

            if(this.menuCursor == 2) {
               int rowStep = Layout.lineHeight + 4;
               this.graphics.drawString("客服邮箱:", left + 7, this.panelY + 10 + 30 + 0, 20);
               this.graphics.drawString("support@", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4), 20);
               this.graphics.drawString("mail.example", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), 20);
            }

            MapScreen.drawArrows(screenWidth / 2, this.panelY + 197, 4, 1, 16252697, this.graphics);
            this.drawCorners((String)null, "right");
            return;
         }

         if (state == GameText.stateQuiz) {
            this.drawLevelUp();
            return;
         }

         if (state == GameText.stateLoading) {
            MapScreen.clearScreen(this.graphics);
            this.graphics.setColor(16777215);
            this.graphics.drawString("读取中，请稍后", screenWidth / 2, screenHeight / 3, 17);
            if (this.cloudNear != null) {
               this.cloudNear.draw(this.graphics);
            }

            if (this.cloudMid != null) {
               this.cloudMid.draw(this.graphics);
            }

            if (this.bossSprite != null) {
               this.bossSprite.draw(this.graphics);
            }

            return;
         }

         if (state == GameText.stateMap) {
            this.drawer.paintScene(6, this.graphics);
            this.drawEffectSprites();
            if (ScriptRunner.hasCurrentEntry()) {
               this.drawNameBanner(0, screenHeight - this.sprites[1].getHeight());
               MapScreen.drawPlayerInfo(this.graphics);
               this.drawTargetMarker(MapScreen.currentSlot, 0, screenHeight - this.sprites[1].getHeight(), "map");
            }

            if (ScriptRunner.isShowingInfo()) {
               Image[] titleImages = new Image[]{this.sprites[2], this.sprites[3]};
               this.drawer.drawSelectedTitle(titleImages, 13929049, 0, screenHeight / 3, this.graphics);
            }

            if (!ScriptRunner.isScriptRunning()) {
               this.drawCorners("left", (String)null);
            }

            return;
         }

         if (state == GameText.stateDialogue) {
            this.drawer.paintScene(6, this.graphics);
            this.drawEffectSprites();
            Image[] titleImages = new Image[2];
            if (MapScreen.showTitle) {
               titleImages[0] = this.sprites[2];
               titleImages[1] = this.sprites[3];
            }

            if (MapScreen.showChoices) {
               titleImages[0] = this.sprites[2];
               titleImages[1] = this.sprites[3];
            }

            this.drawNameBanner(0, screenHeight - this.sprites[1].getHeight());
            this.drawTargetMarker(MapScreen.currentSlot, 0, screenHeight - this.sprites[1].getHeight(), "map");
            MapScreen.drawDialogue(this.graphics);
            this.drawer.drawTitle(titleImages, 13929049, 0, screenHeight / 3, this.graphics);
            this.drawer.drawChoices(titleImages, 13929049, 0, screenHeight / 3, 185, this.graphics);
            return;
         }

         if (state == GameText.stateReward) {
            this.drawRewards();
            return;
         }

         if (state == GameText.stateFieldMenu) {
            this.drawPartyList();
            return;
         }

         if (state == GameText.stateGameOver) {
            this.graphics.drawImage(this.animationImages[0], -(this.animationImages[0].getWidth() - screenWidth), screenHeight / 2, 6);
            this.graphics.setColor(16777215);
            this.graphics.drawString("游戏结束", screenWidth / 2, screenHeight / 2, 17);
            this.drawCorners("left", (String)null);
            return;
         }

         if (state == GameText.stateStatus) {
            this.drawer.paintScene(6, this.graphics);
            this.drawEffectSprites();
            this.drawPanelBackground();
            Image[] frameImages = new Image[]{this.sprites[4], this.sprites[5]};
            int left = this.panelX;
            int top = this.panelY;
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 10, this.panelY + 10, 60, 60, this.graphics);
            this.graphics.setClip(this.panelX + 10 + 3, this.panelY + 10 + 3, 54, 54);
            if (this.heroNames2[this.heroIndex].equals("zhouyu")) {
               this.graphics.drawImage(this.dialogSprites[0].getImage(), this.panelX - 30, this.panelY - 12, 20);
            }

            if (this.heroNames2[this.heroIndex].equals("xiaoqiao")) {
               this.graphics.drawImage(this.dialogSprites[1].getImage(), this.panelX - 30, this.panelY - 15, 20);
            }

            if (this.heroNames2[this.heroIndex].equals("diaochan")) {
               this.graphics.drawImage(this.dialogSprites[2].getImage(), this.panelX - 20, this.panelY - 15, 20);
            }

            this.graphics.setClip(0, 0, screenWidth, screenHeight);
            this.drawHeroFrame(frameImages, this.panelX + 10, this.panelY + 10 + 60, false);
            MapScreen.drawOutlinedRect(16252697, 9916468, this.panelX + 10 + 80, this.panelY + 10, 60, 16, this.graphics);
            this.graphics.drawImage(this.sprites[15], this.panelX + 10 + 80 + 8, this.panelY + 10 + 3, 20);
            int level = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "lv");
            int rowHeight = this.sprites[16].getHeight();
            MapScreen.drawNumber(this.sprites[8], 8, this.panelX + 10 + 80 + 45, this.panelY + 10 + 5, level, this.graphics);
            MapScreen.drawOutlinedRect(16252697, 9916468, this.panelX + 10 + 70, this.panelY + 10 + 20, 83, 58, this.graphics);
            this.graphics.drawImage(this.sprites[16], this.panelX + 10 + 75, this.panelY + 38, 20);
            this.graphics.drawImage(this.sprites[17], this.panelX + 10 + 75, this.panelY + 38 + rowHeight + 5, 20);
            this.graphics.drawImage(this.sprites[18], this.panelX + 10 + 75, this.panelY + 38 + (rowHeight << 1) + 10, 20);
            int maxHp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "hp");
            int hp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "nowhp");
            int maxMp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "mp");
            int mp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "nowmp");
            int anger = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "anger");
            frameImages[0] = this.sprites[19];
            frameImages[1] = this.sprites[20];
            if (hp != 0) {
               MapScreen.drawHorizontalBar(frameImages, this.panelX + 110, this.panelY + 45, GameUtil.scale(hp, maxHp, 50), this.graphics);
            }

            MapScreen.drawNumber(this.sprites[9], 5, this.panelX + 152, this.panelY + 38, maxHp, this.graphics);
            MapScreen.drawTiledBar(this.sprites[9], 5, this.panelX + 132, this.panelY + 38, 10, this.graphics);
            MapScreen.drawNumber(this.sprites[9], 5, this.panelX + 127, this.panelY + 38, hp, this.graphics);
            frameImages[0] = this.sprites[21];
            frameImages[1] = this.sprites[22];
            if (mp != 0) {
               MapScreen.drawHorizontalBar(frameImages, this.panelX + 110, this.panelY + 45 + rowHeight + 5, GameUtil.scale(mp, maxMp, 50), this.graphics);
            }

            MapScreen.drawNumber(this.sprites[9], 5, this.panelX + 152, this.panelY + 38 + rowHeight + 5, maxMp, this.graphics);
            MapScreen.drawTiledBar(this.sprites[9], 5, this.panelX + 132, this.panelY + 38 + rowHeight + 5, 10, this.graphics);
            MapScreen.drawNumber(this.sprites[9], 5, this.panelX + 127, this.panelY + 38 + rowHeight + 5, mp, this.graphics);
            frameImages[0] = this.sprites[23];
            frameImages[1] = this.sprites[24];
            if (anger != 0) {
               MapScreen.drawHorizontalBar(frameImages, this.panelX + 110, this.panelY + 45 + (rowHeight << 1) + 10, GameUtil.scale(anger, 100, 50), this.graphics);
            }

            MapScreen.drawNumber(this.sprites[9], 5, this.panelX + 152, this.panelY + 38 + (rowHeight << 1) + 10, 100, this.graphics);
            MapScreen.drawTiledBar(this.sprites[9], 5, this.panelX + 132, this.panelY + 38 + (rowHeight << 1) + 10, 10, this.graphics);
            MapScreen.drawNumber(this.sprites[9], 5, this.panelX + 127, this.panelY + 38 + (rowHeight << 1) + 10, anger, this.graphics);
            int maxExp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "exp");
            int exp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "nowexp");
            this.graphics.drawImage(this.sprites[25], this.panelX + 12, this.panelY + 95, 20);
            frameImages[0] = this.sprites[26];
            frameImages[1] = this.sprites[27];
            if (exp != 0) {
               MapScreen.drawHorizontalBar(frameImages, this.panelX + 43, this.panelY + 101, GameUtil.scale(exp, maxExp, 120), this.graphics);
            }

            MapScreen.drawNumber(this.sprites[9], 5, this.panelX + 127, this.panelY + 94, maxExp, this.graphics);
            MapScreen.drawTiledBar(this.sprites[9], 5, this.panelX + 92, this.panelY + 94, 10, this.graphics);
            MapScreen.drawNumber(this.sprites[9], 5, this.panelX + 82, this.panelY + 94, exp, this.graphics);
            frameImages[0] = this.sprites[4];
            frameImages[1] = this.sprites[5];
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 10, this.panelY + 111, 156, 70, this.graphics);
            this.graphics.drawImage(this.sprites[28], this.panelX + 15, this.panelY + 110 + 10, 20);
            this.graphics.drawImage(this.sprites[29], this.panelX + 15, this.panelY + 110 + 10 + rowHeight + 8, 20);
            this.graphics.drawImage(this.sprites[30], this.panelX + 15, this.panelY + 110 + 10 + (rowHeight << 1) + 16, 20);
            this.graphics.drawImage(this.sprites[31], this.panelX + 10 + 87, this.panelY + 110 + 10, 20);
            this.graphics.drawImage(this.sprites[32], this.panelX + 10 + 87, this.panelY + 110 + 10 + rowHeight + 8, 20);
            this.graphics.drawImage(this.sprites[33], this.panelX + 10 + 87, this.panelY + 110 + 10 + (rowHeight << 1) + 16, 20);
            int stat = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "at") - this.heroBonuses[2];
            MapScreen.drawNumber(this.sprites[8], 8, this.panelX + 15 + 40, this.panelY + 110 + 13, stat, this.graphics);
            if(this.heroBonuses[2] > 0) {
               MapScreen.drawTiledBar(this.sprites[10], 8, this.panelX + 25 + 38, this.panelY + 110 + 13, 10, this.graphics);
               MapScreen.drawNumber(this.sprites[10], 8, this.panelX + 25 + 38 + 24, this.panelY + 110 + 13, this.heroBonuses[2], this.graphics);
            }

            stat = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "def") - this.heroBonuses[3];
            MapScreen.drawNumber(this.sprites[8], 8, this.panelX + 15 + 40, this.panelY + 110 + 13 + rowHeight + 8, stat, this.graphics);
            if(this.heroBonuses[3] > 0) {
               MapScreen.drawTiledBar(this.sprites[10], 8, this.panelX + 25 + 38, this.panelY + 110 + 13 + rowHeight + 8, 10, this.graphics);
               MapScreen.drawNumber(this.sprites[10], 8, this.panelX + 25 + 38 + 24, this.panelY + 110 + 13 + rowHeight + 8, this.heroBonuses[3], this.graphics);
            }

            stat = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "dex") - this.heroBonuses[4];
            MapScreen.drawNumber(this.sprites[8], 8, this.panelX + 15 + 40, this.panelY + 110 + 13 + (rowHeight << 1) + 16, stat, this.graphics);
            if(this.heroBonuses[4] > 0) {
               MapScreen.drawTiledBar(this.sprites[10], 8, this.panelX + 25 + 38, this.panelY + 110 + 13 + (rowHeight << 1) + 16, 10, this.graphics);
               MapScreen.drawNumber(this.sprites[10], 8, this.panelX + 25 + 38 + 24, this.panelY + 110 + 13 + (rowHeight << 1) + 16, this.heroBonuses[4], this.graphics);
            }

            // chance from the dex gap between hero and opponent, clamped to 1..80
            int dexChance = 0;
            int heroDex = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "dex");
            int enemyDex = Actor.getIntAttribute(this.background, "dex");
            dexChance = (enemyDex - (heroDex + enemyDex) / 2) / 10 + 10;
            if(dexChance <= 0) {
               dexChance = 1;
            }

            if(dexChance > 80) {
               dexChance = 80;
            }

            int dodgeRate = this.calcDodgeRate(this.allHeroData[this.heroIndex], this.background);
            int hitRate = this.calcHitRate(this.allHeroData[this.heroIndex]);
            MapScreen.drawNumber(this.sprites[8], 8, this.panelX + 10 + 87 + 40, this.panelY + 110 + 13, hitRate, this.graphics);
            MapScreen.drawTiledBar(this.sprites[8], 8, this.panelX + 10 + 87 + 48, this.panelY + 110 + 13, 11, this.graphics);
            MapScreen.drawNumber(this.sprites[8], 8, this.panelX + 10 + 87 + 40, this.panelY + 110 + 13 + rowHeight + 8, dexChance, this.graphics);
            MapScreen.drawTiledBar(this.sprites[8], 8, this.panelX + 10 + 87 + 48, this.panelY + 110 + 13 + rowHeight + 8, 11, this.graphics);
            MapScreen.drawNumber(this.sprites[8], 8, this.panelX + 10 + 87 + 40, this.panelY + 110 + 13 + (rowHeight << 1) + 16, dodgeRate, this.graphics);
            MapScreen.drawTiledBar(this.sprites[8], 8, this.panelX + 10 + 87 + 48, this.panelY + 110 + 13 + (rowHeight << 1) + 16, 11, this.graphics);
            this.drawBonusBox(this.panelX + 48, this.panelY + 170 + 13);
            if(this.heroNames2.length > 1) {
               this.graphics.drawImage(this.sprites[11], this.panelX + 150 + (this.blinkTimer < 10?-1:0) + 10, this.panelY + 187 + 10, 36);
               this.graphics.drawRegion(this.sprites[11], 0, 0, this.sprites[11].getWidth(), this.sprites[11].getHeight(), 2, this.panelX + 10 + (this.blinkTimer < 10?1:0), this.panelY + 187 + 10, 36);
            }

            this.drawCorners((String)null, "right");
            return;
         }

         if(state != GameText.stateEquipHero && GameText.stateEquipHero != StateInfo.parentOf(state)) {
            if(state != GameText.stateSkillHero && GameText.stateSkillHero != StateInfo.parentOf(state)) {
               if(state != GameText.stateItemCategory && GameText.stateItemCategory != StateInfo.parentOf(state)) {
                  if(state != GameText.stateQuestList && GameText.stateQuestList != StateInfo.parentOf(state)) {
                     if(state != GameText.stateShop && GameText.stateShop != StateInfo.parentOf(state)) {
                        if(state == GameText.stateSystemMenu) {
                           this.paintMainMenu();
                           return;
                        }

                        if(state != GameText.stateSaveMenu && state != GameText.stateSaveOverwrite) {
                           if(state == GameText.stateSystemVolume) {
                              this.paintVolume();
                              return;
                           }

                           if(state == GameText.stateSystemHelp) {
                              this.drawer.paintScene(6, this.graphics);
                              this.drawEffectSprites();
                              this.drawPanelBackground();
                              int left = this.panelX;
                              int top = this.panelY;
                              MapScreen.drawFrame(new Image[]{this.sprites[4], this.sprites[5]}, 7878429, this.panelX + 47 + 11, this.panelY + 15, 60, Layout.lineHeight + 4, this.graphics);
                              this.graphics.setColor(0);
                              this.graphics.drawString("帮助", screenWidth / 2, this.panelY + 15 + 3, 17);
                              this.graphics.drawString("上下左右/2468键：", left + 10, this.panelY + 10 + 30 + 0, 20);
                              this.graphics.drawString("控制移动", left + 10, this.panelY + 10 + 30 + (Layout.lineHeight+4), 20);
                              this.graphics.drawString("中间/5键：对话/确定", left + 10, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), 20);
                              this.graphics.drawString("左软键：菜单/确定", left + 10, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 3, 20);
                              this.graphics.drawString("右软键：取消", left + 10, this.panelY + 10 + 30 + (Layout.lineHeight+4<<2), 20);
                              this.drawCorners((String)null, "right");
                              return;
                           }

                           if(state == GameText.stateBattleMenu) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawFightCells(0, 0, this.graphics);
                              int spriteX = screenWidth / 6;
                              int spriteY = screenHeight / 8;
                              this.idleSprite.draw(this.graphics, screenWidth / 6, screenHeight / 8);
                              if(this.idleSprite.getFrame() == 2) {
                                 this.graphics.drawImage(this.battleSprites[0], spriteX + 35, spriteY + 20, 20);
                                 this.graphics.setClip(spriteX + 35 + (this.animFrame << 4), spriteY + 20, 16, 37);
                                 this.graphics.drawImage(this.battleSprites[1], spriteX + 35, spriteY + 20, 20);
                                 this.graphics.setClip(0, 0, screenWidth, screenHeight);
                              }

                              this.drawTargetMarker(Actor.indexOfName(this.enemyNames2[this.myIndex]), -screenWidth / 8, screenHeight + 30, "fight");
                              this.drawHeroStats();
                              return;
                           }

                           if(state == GameText.stateBattleSkill) {
                              this.paintFormation();
                              return;
                           }

                           if(state == GameText.stateSelectHero) {
                              this.paintBattle("my");
                              return;
                           }

                           if(state == GameText.stateSelectEnemy) {
                              this.paintBattle("enemy");
                              return;
                           }

                           if(state == GameText.stateHeroAction) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawFightCells(0, 0, this.graphics);
                              if(this.inAction) {
                                 if(this.frameCounter >= 5) {
                                    this.dialogSprite.draw(this.graphics);
                                 }

                                 if(this.frameCounter >= 25 && this.frameCounter <= 35) {
                                    this.drawDamageNumbers("my");
                                 }
                              } else if(this.frameCounter >= 5 && this.frameCounter <= 15) {
                                 this.drawAttackEffect("enemy");
                              }

                              if(this.frameCounter >= 5 && this.frameCounter <= 15 && this.attacking && !this.bossFlag && !this.singleTargetThrow) {
                                 this.attackSprite.draw(this.graphics);
                              }

                              this.drawActionBubble("my");
                              return;
                           }

                           if(state == GameText.stateEnemyTurn) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawFightCells(0, 0, this.graphics);
                              return;
                           }

                           if(state == GameText.stateEnemyAttack) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawFightCells(0, 0, this.graphics);
                              if(this.inAction && this.frameCounter >= 5) {
                                 this.enemyEffect.draw(this.graphics);
                              }

                              if(this.frameCounter >= 5 && this.frameCounter <= 15) {
                                 if(this.attacking) {
                                    this.attackSprite.draw(this.graphics);
                                 }

                                 if(this.inAction) {
                                    this.drawDamageNumbers("enemy");
                                 } else {
                                    this.drawAttackEffect("my");
                                 }
                              }

                              this.drawActionBubble("enemy");
                              return;
                           }

                           if(state == GameText.stateBattleLog || state == GameText.stateBattleResult) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawFightCells(0, 0, this.graphics);
                              if(this.frameCounter > 1) {
                                 this.graphics.drawString((String)this.battleLog.elementAt(this.logScroll), screenWidth / 2, screenHeight - this.sprites[0].getHeight() + (this.sprites[0].getHeight() - Layout.lineHeight) / 2, 17);
                              }

                              return;
                           }

                           if(state == GameText.statePaused) {
                              this.graphics.fillRect(0, 0, screenWidth, screenHeight);
                              this.graphics.setColor(16777215);
                              this.graphics.drawString("游戏暂停", screenWidth / 2, 60, 17);
                              this.graphics.drawString("按数字键5继续", screenWidth / 2, 90, 17);
                              return;
                           }
                           return;
                        }

                        this.drawer.paintScene(6, this.graphics);
                        this.drawEffectSprites();
                        this.drawRecords(this.battleCombo);
                        if(this.state == GameText.stateSaveOverwrite && this.battleMusicId == -1) {
                           this.drawOptionMenu(GameText.yesNoOptions, this.actionCursor, (screenWidth - 56) / 2, (screenHeight - 20 * GameText.buyOptions.length) / 2);
                        }

                        if(this.battleMusicId != -1) {
                           Image[] boxImages = new Image[]{this.sprites[2], this.sprites[3]};
                           this.drawer.drawTitledBox(boxImages, 13929049, GameText.archiveMessages[this.battleMusicId], screenWidth / 2, screenHeight / 2, this.graphics);
                        }

                        this.drawCorners("left", "right");
                        return;
                     }

                     this.paintShop();
                     return;
                  }

                  this.paintQuestList();
                  return;
               }

               this.paintItemMenu();
               return;
            }

            this.drawBattleMenu();
            return;
         }

         this.drawPartyDetail();
      }

   }

	private void drawLevelUp() {

		graphics.setColor(0xffffff);
		Image ii[] = new Image[2];
		ii[0] = sprites[6];
		ii[1] = sprites[7];
		if (inputMode < 5) {
			MapScreen.drawFrame(ii, 0xd2895b, 10, 20, screenWidth - 20,
					(lineHeight << 2), graphics);
			MapScreen.drawCenteredText(questions[inputMode], 20, 25, screenWidth - 40,
					(lineHeight << 2), graphics);
			int iy;
			iy = screenHeight - (lineHeight << 2) - 20;
			MapScreen.drawFrame(ii, 0xd2895b, 10, iy, screenWidth - 20, (lineHeight << 2),
					graphics);
			graphics.drawString(heroNames[inputMode][0], 30, (iy + lineHeight),
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString(heroNames[inputMode][1], 30 + screenWidth / 2,
					(iy + lineHeight), Graphics.LEFT | Graphics.TOP);
			graphics.drawString(heroNames[inputMode][2], 30, (iy + (lineHeight << 1)),
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString(heroNames[inputMode][3], 30 + screenWidth / 2,
					(iy + (lineHeight << 1)), Graphics.LEFT | Graphics.TOP);
		}

		for (int i = 0; i < fighters.length; i++) {

			fighters[i].draw(graphics);
		}
		if (inputMode == 6) {
			int iy = screenHeight - (lineHeight * 7) - 120;
			MapScreen.drawFrame(ii, 0xd2895b, 10, iy + 10, screenWidth - 20,
					(lineHeight * 7), graphics);
			graphics.drawString("赵云属性增加！", screenWidth / 2, (iy + lineHeight),
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("攻击+" + bonusCounts[0], screenWidth / 2,
					(iy + (lineHeight << 1)), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("防御+" + bonusCounts[1], screenWidth / 2,
					(iy + lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("敏捷+" + bonusCounts[2], screenWidth / 2,
					(iy + (lineHeight << 2)), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("生命+" + (bonusCounts[3] * 10), screenWidth / 2,
					(iy + lineHeight * 5), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("法力+" + (bonusCounts[4] * 10), screenWidth / 2,
					(iy + lineHeight * 6), Graphics.TOP | Graphics.HCENTER);
		}
		if (inputMode >= 5)
			this.drawCorners("left", null);

	}

	private void drawVolume() {
		graphics.drawImage(this.backgrounds[0], 0, 0,
				Graphics.TOP | Graphics.LEFT);
		this.drawPanelBackground();
		int ix = this.panelX;
		int iy = this.panelY;
		graphics.drawString("音量大小", screenWidth / 2, iy + 40,
				Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < 5; i++) {
			graphics.fillRect(ix + 55 + i * 14, iy + 120 - (i << 3), 10,
					5 + (i << 3));
		}
		for (int i = 0; i < (MusicPlayer.getVolume()) / 20; i++) {
			graphics.setColor(0x78371d);
			graphics.fillRect(ix + 55 + i * 14, iy + 120 - (i << 3), 10,
					5 + (i << 3));
		}

		this.drawCorners("left", "right");
	}

	private void drawRewards() {

		drawer.paintScene(6, graphics);
		drawEffectSprites();
		this.drawPanelBackground();
		for (int i = 0; i < tmission.length; i++) {
			if (tmission[i][0] == 0) {
				graphics.drawString("经验值+" + tmission[i][1], screenWidth / 2,
						panelY + 40 + i * 30, Graphics.HCENTER
								| Graphics.TOP);
			}
			if (tmission[i][0] == 1) {
				graphics.drawString("金钱+" + tmission[i][1], screenWidth / 2,
						panelY + 40 + i * 30, Graphics.HCENTER
								| Graphics.TOP);
			}
			if (tmission[i][0] == 2) {
				Effect et = Effect.getByIndex(tmission[i][1]);
				String name = Effect.getStringAttribute(et, "name");
				graphics.drawString("得到" + name + tmission[i][2] + "个",
						screenWidth / 2, panelY + 40 + i * 30,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
		this.drawCorners("left", null);
	}

	private void drawPartyList() {

		drawer.paintScene(6, graphics);
		drawEffectSprites();

		Image ii[] = new Image[2];
		ii[0] = sprites[2];
		ii[1] = sprites[3];
		int iy = screenHeight - (screenHeight / 2) + screenHeight / 12;
		MapScreen.drawFrame(ii, 0xd48a59, 0, iy, screenWidth / 6, screenHeight / 2
				- screenHeight / 12, graphics);

		for (int i = 0; i < 7; i++) {
			graphics.drawImage(cloudImages[i],
					(screenWidth / 6 - cloudImages[i].getWidth()) / 2, iy + i
							* (cloudImages[i].getHeight() + 7) + 7,
					Graphics.LEFT | Graphics.TOP);
		}
		graphics.drawImage(cloudImages[7 + heroIndex],
				(screenWidth / 6 - cloudImages[7 + heroIndex].getWidth()) / 2,
				iy + heroIndex
						* (cloudImages[7 + heroIndex].getHeight() + 7) + 7,
				Graphics.LEFT | Graphics.TOP);

		this.drawCorners(null, "right");

	}

	private void drawPartyDetail() {

		drawer.paintScene(6, graphics);
		drawEffectSprites();

		int ix, iy;
		this.drawPanelBackground();
		ix = panelX;
		iy = panelY;

		Image ii[] = new Image[2];
		ii[0] = sprites[4];
		ii[1] = sprites[5];
		drawHeroFrame(ii, ix + 58, iy + 10, true);

		String hTemp[] = new String[3];
		for (int i = 0; i < 3; i++) {
			if (equipSlot() == 0 && heroDefs[i] != null) {
				hTemp[i] = Effect.getStringAttribute(heroDefs[i], "name");
			}
			if (equipSlot() == 1 && armorSlots[i] != null) {
				hTemp[i] = Effect.getStringAttribute(armorSlots[i], "name");
			}
			if (equipSlot() == 2 && diaochanItems[i] != null) {
				hTemp[i] = Effect.getStringAttribute(diaochanItems[i], "name");
			}
		}
		for (int i = 0; i < 3; i++) {
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, ix + 11, iy + 35 + i
					* 20, 20, 20, graphics);
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, ix + 11 + 20, iy + 35
					+ i * 20, 76, 20, graphics);
		}

		if (this.state == GameText.stateEquipSlots)
		{
			graphics.setColor(0xefc0ae);
			graphics.fillRect(ix + 12, iy + 36 + 20 * battleCombo, 19, 19);
			graphics.fillRect(ix + 12 + 20, iy + 36 + 20 * battleCombo, 55, 19);
			graphics.setColor(0x000000);
		}
		for (int i = 0; i < 3; i++) {
			graphics.drawImage(sprites[i + 43],
					ix + 11 + (20 - sprites[i + 43].getWidth()) / 2,
					iy + 35 +  (20 - sprites[i + 43].getHeight()) / 2+ i * 20,
					Graphics.LEFT | Graphics.TOP);
			if (hTemp[i] != null) {

				drawer.drawGlyphText(hTemp[i], 12, ix + 11 + 20
						+ (56 - hTemp[i].length() * 12) / 2, iy + 40 + i * 20,
						graphics);
			}

		}
		drawSelectionList(ix + 87, iy + 35, 86, 20, 3, equipItems,
				GameText.stateEquipList);

		MapScreen.drawFrame(ii, 0x78371d, ix + 10, iy + 35 + (60) + 10, 60 + 105,
				93, graphics);
		// row spacing of the five attribute icons inside the 93-pixel box
		int h = (93 - sprites[16].getHeight() * 5) / 6 + sprites[16].getHeight();
		graphics.drawImage(sprites[16], ix + 20, iy + 35 + (60) + 18,
				Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(sprites[17], ix + 20, iy + 35 + (60) + 18+h, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(sprites[28], ix + 20, iy + 35 + (60) + 18+(h<<1),
				Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(sprites[29], ix + 20, iy + 35 + (60) + 18+h*3,
				Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(sprites[30], ix + 20, iy + 35 + (60) + 18+(h<<2),
				Graphics.LEFT | Graphics.TOP);

		int hh = Actor.getIntAttribute(allHeroData[heroIndex], "hp");
		int mm = Actor.getIntAttribute(allHeroData[heroIndex], "mp");
		int aa = Actor.getIntAttribute(allHeroData[heroIndex], "at");
		int dd = Actor.getIntAttribute(allHeroData[heroIndex], "def");
		int dex = Actor.getIntAttribute(allHeroData[heroIndex], "dex");
		MapScreen.drawNumber(sprites[8], 8, ix + 80, iy + 37 + (60) + 18, hh,
				graphics);
		MapScreen.drawNumber(sprites[8], 8, ix + 80, iy + 37 + (60) + 18+h, mm,
				graphics);
		MapScreen.drawNumber(sprites[8], 8, ix + 80, iy + 37 + (60) + 18+(h<<1), aa,
				graphics);
		MapScreen.drawNumber(sprites[8], 8, ix + 80, iy + 37 + (60) + 18+h*3, dd,
				graphics);
		MapScreen.drawNumber(sprites[8], 8, ix + 80, iy + 37 + (60) + 18+(h<<2), dex,
				graphics);
		if (this.state == GameText.stateEquipList) {
			for (int i = 0; i < 5; i++) {
				if (t1[i ] < 0) {
					MapScreen.drawTiledBar(sprites[10], 8, ix + 140 - 32, iy + 37
							+ (60) + 18 + h * i, 11, graphics);
					t1[i] = -t1[i];

				} else {
					MapScreen.drawTiledBar(sprites[10], 8, ix + 140 - 32, iy + 37
							+ (60) + 18 + h * i, 10, graphics);
				}
			}
			MapScreen.drawNumber(sprites[10], 8, ix + 140, iy + 37 + (60) + 18, t1[0],
					graphics);
			MapScreen.drawNumber(sprites[10], 8, ix + 140, iy + 37 + (60) + 18+h, t1[1],
					graphics);
			MapScreen.drawNumber(sprites[10], 8, ix + 140, iy + 37 + (60) + 18+(h<<1), t1[2],
					graphics);
			MapScreen.drawNumber(sprites[10], 8, ix + 140, iy + 37 + (60) + 18+h*3, t1[3],
					graphics);
			MapScreen.drawNumber(sprites[10], 8, ix + 140, iy + 37 + (60) + 18+(h<<2), t1[4],
					graphics);
		}

		if (this.state == GameText.stateUnequip) {
			drawOptionMenu(dismantleOptions, actionCursor,
					(screenWidth - 56) / 2, (screenHeight - 20
							* buyOptions.length) / 2);
		}

		if (this.state == GameText.stateEquipConfirm) {
			if (equipKind != -1) {
				Image ff[] = new Image[2];
				ff[0] = sprites[2];
				ff[1] = sprites[3];
				drawer.drawTitledBox(ff, 0xd48a59, equipResultMessages[equipKind],
						screenWidth / 2, screenHeight / 2, graphics);
			} else
				drawOptionMenu(equipOptions, actionCursor,
						(screenWidth - 56) / 2, (screenHeight - 20
								* buyOptions.length) / 2);

		}

		this.drawCorners("left", "right");
	}

	private void drawBattleMenu() {

		Actor2 now = null;
		drawer.paintScene(6, graphics);
		drawEffectSprites();
		this.drawPanelBackground();
		int ix, iy;
		ix = panelX;
		iy = panelY; 
		Image ii[] = new Image[2];
		ii[0] = sprites[4];
		ii[1] = sprites[5];
		drawHeroFrame(ii, ix + 58, iy + 10, true);

		for (int i = 0; i < 5; i++) {
			// 第一个元素(x,y.w,h)
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, ix + 10, iy + 35 + i
					* 20, 76, 20, graphics);
		}
		for (int i = 0; i < 5; i++) {
			// 第二个元素(x,y...)
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, ix + 10 + 78, iy + 35
					+ i * 20, 76, 20, graphics);
		}

		if (this.state == GameText.stateSkillList) {
			graphics.setColor(0xefc0ae);
			if (battleDamage == 0)
				graphics.fillRect(ix + 11, iy + 36 + 20 * battleCombo, 75, 19);
			if (battleDamage == 1)
				graphics.fillRect(ix + 11 + 78, iy + 36 + 20 * battleCombo, 75, 19);
			graphics.setColor(0x000000);

		}

		ii = new Image[2];
		ii[0] = sprites[4];
		ii[1] = sprites[5];
		MapScreen.drawFrame(ii, 0x78371d, ix + 10, iy + 35 + (100) + 10, 156, 53,
				graphics);

		int i;
		int k = 0;
		Actor2 tempa_a2[] = null;
		for (i = 0; i < (heroSkills.length > 5 ? 5 : heroSkills.length); i++) {
			String name = Actor2.getStringAttribute(heroSkills[i], "name");
			int length = name.length() * 12;
			drawer.drawGlyphText(name, 12, ix + 10 + (78 - length) / 2, iy + 37
					+ 3 + i * 20, graphics);
		}
		if (heroSkills.length > 5)
			for (i = 5; i < heroSkills.length; i++) {
				String name = Actor2.getStringAttribute(heroSkills[i], "name");
				int length = name.length() * 12;
				drawer.drawGlyphText(name, 12, ix + 10 + (78 - length) / 2 + 78,
						iy + 37 + 3 + (i - 5) * 20, graphics);
			}
		tempa_a2 = null;
		if (this.state == GameText.stateSkillList) {
			now = heroSkills[battleCombo + (battleDamage == 0 ? 0 : 5)];
			int hh, mm, jj, ss;
			hh = Actor.findByName(
					heroNames2[heroIndex]).getSkillLevel(now);
			mm = Actor2.getIntAttribute(now, "mp");
			jj = Actor2.getIntAttribute(now, "anger");
			ss = iy + 45 + 100 + (53 - sprites[15].getHeight()) / 2;
			graphics.drawImage(sprites[15], ix + 24, ss,
					Graphics.LEFT | Graphics.TOP);
			MapScreen.drawNumber(sprites[8], 8, ix + 74, ss + 2, hh, graphics);
			if (mm != -1) {
				graphics.drawImage(sprites[17], ix + 24 + 70, ss,
						Graphics.LEFT | Graphics.TOP);
				MapScreen.drawNumber(sprites[8], 8, ix + 79 + 70, ss + 2, mm,
						graphics);

			}
			if (jj != -1) {
				graphics.drawImage(sprites[18], ix + 24 + 70, ss,
						Graphics.LEFT | Graphics.TOP);
				MapScreen.drawNumber(sprites[8], 8, ix + 79 + 70, ss + 2, jj,
						graphics);
			}

		}
		if (this.state == GameText.stateSkillInfo) {
			int ac = battleCombo + (battleDamage == 0 ? 0 : 5);
			now = heroSkills[ac];
			MapScreen.drawFrame(ii, 0x78371d, this.panelX + 8,
					this.panelY + 8, 169, 96, graphics);
			MapScreen.drawFrame(ii, 0x78371d, this.panelX + 8,
					this.panelY + 104, 169, 96, graphics);

			String name = Actor2.getStringAttribute(now, "intro");
			String name2 = Actor2.getStringAttribute(now, "introfight");

			MapScreen.drawCenteredText(name, this.panelX + 8,
					this.panelY + 8, 169, 96, graphics);
			MapScreen
					.drawCenteredText(name2, this.panelX + 8,
							this.panelY + 104, 169, 96, graphics);
		}

		if (this.state == GameText.stateSkillInfo) {
			this.drawCorners(null, "right");
		} else {
			this.drawCorners("left", "right");
		}

	}


    private void paintItemMenu() {
        int left = this.panelX;
        int top;
        if (this.itemsFromField) {
            top = this.panelY;
            this.drawer.paintScene(6, this.graphics);
            this.drawEffectSprites();
            this.drawPanelBackground();
        } else {
            top = this.panelY - 20;
            this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
            this.drawTopBar();
            MapScreen.drawFightCells(0, 0, this.graphics);
            this.drawPanelBackground();
            this.graphics.drawString("使用物品", this.screenWidth / 2, this.screenHeight - this.sprites[0].getHeight() + 12, 17);
        }
        Image[] frameImages = new Image[]{this.sprites[4], this.sprites[5]};
        this.drawBonusBox(left + 48, top + 11);
        for (int i = 0; i < 5; ++i) {
            MapScreen.drawOutlinedRect(16252697, 9916468, left + 11, top + 35 + i * 20, 56, 20, this.graphics);
        }
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 12, top + 36 + 20 * this.battleCombo, 55, 19);
        this.graphics.setColor(0);
        for (int i = 0; i < 5; ++i) {
            this.drawer.drawGlyphText(GameText.mainMenuItems[i], 12, left + 11 + 16, top + 35 + i * 20 + 4, this.graphics);
        }
        if (this.battleCombo == 0) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.medicineItems, GameText.stateItemList);
        }
        if (this.battleCombo == 1) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.scrollItems, GameText.stateItemList);
        }
        if (this.battleCombo == 2) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.equipItems, GameText.stateItemList);
        }
        if (this.battleCombo == 3) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.itemsEquip, GameText.stateItemList);
        }
        if (this.battleCombo == 4) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.questItems, GameText.stateItemList);
        }
        int infoTop = top + 35 + 100 + 10;
        MapScreen.drawFrame(frameImages, 7878429, left + 10, top + 35 + 100 + 10, 156, 53, this.graphics);
        if (this.state != GameText.stateItemCategory && this.selectedItem != null) {
            if (this.battleCombo == 0) {
                this.drawSkillEntry(16, "my", "nowhp", left + 18, infoTop + 19);
                this.drawSkillEntry(17, "my", "nowmp", left + 93, infoTop + 19);
            }
            if (this.battleCombo == 1) {
                this.drawSkillEntry(15, "my", "skilllv", left + 30, infoTop + 19);
                this.drawSkillEntry(16, "my", "hp", left + 30, infoTop + 19);
                this.drawSkillEntry(17, "my", "mp", left + 30, infoTop + 19);
                this.drawSkillEntry(28, "my", "at", left + 30, infoTop + 19);
                this.drawSkillEntry(29, "my", "def", left + 30, infoTop + 19);
                this.drawSkillEntry(30, "my", "dex", left + 30, infoTop + 19);
                this.graphics.drawImage(this.sprites[46], left + 120, infoTop + 19, 20);
            }
            if (this.battleCombo == 2) {
                int hp = Effect.getIntAttribute(this.selectedItem, "hp");
                int mp = Effect.getIntAttribute(this.selectedItem, "mp");
                int attack = Effect.getIntAttribute(this.selectedItem, "at");
                int defense = Effect.getIntAttribute(this.selectedItem, "def");
                int dexterity = Effect.getIntAttribute(this.selectedItem, "dex");
                this.graphics.drawImage(this.sprites[16], left + 15, infoTop + 10, 20);
                this.graphics.drawImage(this.sprites[17], left + 15 + 50, infoTop + 10, 20);
                this.graphics.drawImage(this.sprites[28], left + 15, infoTop + 33, 20);
                this.graphics.drawImage(this.sprites[29], left + 15 + 50, infoTop + 33, 20);
                this.graphics.drawImage(this.sprites[30], left + 15 + 100, infoTop + 33, 20);
                MapScreen.drawNumber(this.sprites[9], 5, left + 15 + 38, infoTop + 13, hp, this.graphics);
                MapScreen.drawNumber(this.sprites[9], 5, left + 15 + 88, infoTop + 13, mp, this.graphics);
                MapScreen.drawNumber(this.sprites[9], 5, left + 15 + 38, infoTop + 36, attack, this.graphics);
                MapScreen.drawNumber(this.sprites[9], 5, left + 15 + 88, infoTop + 36, defense, this.graphics);
                MapScreen.drawNumber(this.sprites[9], 5, left + 15 + 138, infoTop + 36, dexterity, this.graphics);
            }
            if (this.battleCombo == 3) {
                int status = this.selectedItem.getTargetMode();
                this.drawSkillEntry(16, "enemy", "nowhp", left + 35, infoTop + 19);
                // the icon strip holds two 12 pixel frames; the clip picks one by status
                if (status == 1) {
                    this.graphics.setClip(left + 125, infoTop + 19, 12, 11);
                    this.graphics.drawImage(this.sprites[47], left + 125, infoTop + 19, 20);
                } else {
                    this.graphics.setClip(left + 125, infoTop + 19, 12, 11);
                    this.graphics.drawImage(this.sprites[47], left + 125 - 12, infoTop + 19, 20);
                }
                this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
            if (this.battleCombo == 4) {
                this.graphics.drawString("任务物品", this.screenWidth / 2, infoTop + (53 - Layout.lineHeight) / 2, 17);
            }
        }
        if (this.state == GameText.stateUseTarget) {
            String[] ids = this.heroIds;
            String[] heroNames = new String[ids.length];
            for (int i = 0; i < ids.length; ++i) {
                if (ids[i].equals("zhouyu")) {
                    heroNames[i] = "赵云";
                }
                if (ids[i].equals("xiaoqiao")) {
                    heroNames[i] = "小乔";
                }
                if (ids[i].equals("diaochan")) {
                    heroNames[i] = "貂蝉";
                }
            }
            this.drawOptionMenu(heroNames, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * GameText.buyOptions.length) / 2);
        }
        String[] options = null;
        if (this.state == GameText.stateItemAction) {
            if (this.battleCombo == 0) {
                options = GameText.itemOptions;
            }
            if (this.battleCombo == 1) {
                options = GameText.itemOptions;
            }
            if (this.battleCombo == 2) {
                options = GameText.sellOptions;
            }
            if (this.battleCombo == 3) {
                if (this.itemsFromField) {
                    options = GameText.sellOptions;
                } else {
                    options = GameText.itemOptions;
                }
            }
            if (this.battleCombo == 4) {
                options = GameText.sellOptions;
            }
            this.drawOptionMenu(options, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * options.length) / 2);
        }
        if (this.state == GameText.stateSellCount) {
            this.drawDamageBox(this.defenderIndex + 1, (this.screenWidth - 56 - 28) / 2, (this.screenHeight - 40) / 2);
        }
        if (this.state == GameText.stateUseConfirm || this.state == GameText.stateSellConfirm) {
            if (this.formationChoice != -1) {
                Image[] boxImages = new Image[]{this.sprites[2], this.sprites[3]};
                this.drawer.drawTitledBox(boxImages, 13929049, GameText.sellResultMessages[this.formationChoice], this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            } else {
                this.drawOptionMenu(GameText.yesNoOptions, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * GameText.yesNoOptions.length) / 2);
            }
        }
        if (this.state == GameText.stateScrollSkill) {
            Image[] boxImages = new Image[]{this.sprites[2], this.sprites[3]};
            int boxX = (this.screenWidth - 80) / 2;
            int boxY = this.screenHeight / 6 + 20;
            MapScreen.drawFrame(boxImages, 13929049, boxX, boxY, 80, 16 * this.scrollSkills.length + 8, this.graphics);
            this.graphics.setColor(9714698);
            this.graphics.fillRect(boxX + 4, boxY + 4 + (this.battleMorale << 4), 72, 16);
            this.graphics.setColor(0);
            for (int i = 0; i < this.scrollSkills.length; ++i) {
                String name = Actor2.getStringAttribute(this.scrollSkills[i], "name");
                this.drawer.drawGlyphText(name, 12, boxX + 15, boxY + (i << 4) + 6, this.graphics);
            }
        }
        if (this.state == GameText.stateItemInfo) {
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, top + 8, 169, 192, this.graphics);
            String intro = Effect.getStringAttribute(this.selectedItem, "intro");
            MapScreen.drawCenteredText(intro, this.panelX + 8, top + 8, 169, 192, this.graphics);
        }
        if (this.itemsFromField) {
            if (this.state == GameText.stateItemInfo) {
                this.drawCorners(null, "right");
            } else {
                this.drawCorners("left", "right");
            }
        }
    }

    private void paintQuestList() {
        this.drawer.paintScene(6, this.graphics);
        this.drawEffectSprites();
        this.drawPanelBackground();
        Image[] frameImages = new Image[]{this.sprites[4], this.sprites[5]};
        int left = this.panelX;
        int top = this.panelY;
        for (int i = 0; i < 8; ++i) {
            MapScreen.drawOutlinedRect(16252697, 9916468, left + 11, top + 15 + i * 20, 153, 20, this.graphics);
            this.graphics.setColor(16252697);
            this.graphics.drawLine(left + 110, top + 15, left + 110, top + 15 + 160);
            this.graphics.setColor(0);
        }
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 12, top + 16 + 20 * this.battleCounters2[0], 98, 19);
        this.graphics.setColor(0);
        if (this.quests.length > 0) {
            for (int i = 0; i < 8 && i + this.battleCounters2[1] < this.quests.length; ++i) {
                String title = Chapter.getName(this.quests[i + this.battleCounters2[1]]);
                int status = Chapter.getState(this.quests[i + this.battleCounters2[1]]);
                this.graphics.drawString(title, left + 12 + (100 - title.length() * Layout.CHAR_WIDTH) / 2, top + 15 + i * 20 + 2, 20);
                if (status == 1) {
                    this.graphics.drawString("开始", left + 110 + (53 - 2 * Layout.CHAR_WIDTH) / 2, top + 15 + i * 20 + 2, 20);
                }
                if (status == 2) {
                    this.graphics.drawString("完成", left + 110 + (53 - 2 * Layout.CHAR_WIDTH) / 2, top + 15 + i * 20 + 2, 20);
                }
            }
        }
        if (this.state == GameText.stateQuestInfo) {
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, this.panelY + 8, 169, 96, this.graphics);
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, this.panelY + 104, 169, 96, this.graphics);
            String description = Chapter.getDescription(this.quests[this.battleCounters2[0] + this.battleCounters2[1]]);
            MapScreen.drawCenteredText(description, this.panelX + 8, this.panelY + 8, 169, 192, this.graphics);
            for (int i = 0; i < this.itemNames.length; ++i) {
                this.drawer.drawGlyphText(this.itemNames[i], 12, left + 30, this.screenHeight / 2 + i * 20 + 10, this.graphics);
                MapScreen.drawNumber(this.sprites[8], 8, left + 110, this.screenHeight / 2 + i * 20 + 3 + 10, this.itemCounts[i], this.graphics);
                MapScreen.drawTiledBar(this.sprites[8], 8, left + 110 + 8, this.screenHeight / 2 + i * 20 + 3 + 10, 10, this.graphics);
                MapScreen.drawNumber(this.sprites[8], 8, left + 110 + (this.itemLevels[i] > 9 ? 24 : 16), this.screenHeight / 2 + i * 20 + 3 + 10, this.itemLevels[i], this.graphics);
            }
        }
        if (this.battleCounters2[1] + 8 < this.quests.length) {
            this.graphics.drawRegion(this.sprites[11], 0, 0, this.sprites[11].getWidth(), this.sprites[11].getHeight(), 5, this.screenWidth / 2, top + 195 + (this.blinkTimer < 10 ? 1 : 0), 33);
        }
        this.drawCorners("left", "right");
    }

    private void paintShop() {
        int left = this.panelX;
        int top;
        if (this.firstRun) {
            top = this.panelY;
            this.drawer.paintScene(6, this.graphics);
            this.drawEffectSprites();
            this.drawPanelBackground();
        } else {
            top = this.panelY - 20;
            this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
            this.drawTopBar();
            MapScreen.drawFightCells(0, 0, this.graphics);
            this.drawPanelBackground();
            this.graphics.drawString("购买道具", this.screenWidth / 2, this.screenHeight - this.sprites[0].getHeight() + 12, 17);
        }
        Image[] frameImages = new Image[]{this.sprites[4], this.sprites[5]};
        this.drawBonusBox(left + 48, top + 11);
        MapScreen.drawOutlinedRect(16252697, 9916468, left + 11, top + 35, 153, 19, this.graphics);
        this.graphics.setColor(16252697);
        this.graphics.drawLine(left + 11 + 38, top + 35, left + 11 + 38, top + 35 + 19);
        this.graphics.drawLine(left + 11 + 76, top + 35, left + 11 + 76, top + 35 + 19);
        this.graphics.drawLine(left + 11 + 114, top + 35, left + 11 + 114, top + 35 + 19);
        this.graphics.setColor(0);
        for (int i = 0; i < 4; ++i) {
            this.graphics.drawImage(this.sprites[i + 35], left + 18 + i * 38, top + 39, 20);
        }
        this.graphics.drawImage(this.sprites[39 + this.battleDamage], left + 18 + this.battleDamage * 38, top + 39, 20);
        for (int i = 0; i < 6; ++i) {
            MapScreen.drawOutlinedRect(16252697, 9916468, left + 11, top + 35 + 19 + i * 20, 153, 20, this.graphics);
        }
        Effect[] goods = null;
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 12, top + 36 + 19 + 20 * this.battleCounters2[0], 152, 19);
        this.graphics.setColor(0);
        if (this.battleDamage == 0) {
            goods = this.cardsA;
        }
        if (this.battleDamage == 1) {
            goods = this.cardsB;
        }
        if (this.battleDamage == 2) {
            goods = this.cardsC;
        }
        if (this.battleDamage == 3) {
            goods = this.cardsD;
        }
        for (int i = 0; i < 6; ++i) {
            String name = Effect.getStringAttribute(goods[i + this.battleCounters2[1]], "name");
            int price = Effect.getIntAttribute(goods[i + this.battleCounters2[1]], "price");
            this.drawer.drawGlyphText(name, 12, left + 16, top + 38 + 21 + i * 20, this.graphics);
            MapScreen.drawNumber(this.sprites[9], 5, left + 153, top + 44 + 19 + i * 20, price, this.graphics);
        }
        if (this.state == GameText.stateShopAction) {
            this.drawOptionMenu(GameText.buyOptions, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * GameText.buyOptions.length) / 2);
        }
        if (this.state == GameText.stateBuyConfirm) {
            if (this.menuMusicId != -1) {
                Image[] boxImages = new Image[]{this.sprites[2], this.sprites[3]};
                this.drawer.drawTitledBox(boxImages, 13929049, GameText.buyResultMessages[this.menuMusicId], this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            } else {
                this.drawOptionMenu(GameText.yesNoOptions, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * GameText.buyOptions.length) / 2);
            }
        }
        if (this.state == GameText.stateBuyCount) {
            this.drawDamageBox(this.defenderIndex + 1, (this.screenWidth - 56 - 28) / 2, (this.screenHeight - 40) / 2);
        }
        if (this.state == GameText.stateShopInfo) {
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, top + 8, 169, 192, this.graphics);
            String intro = Effect.getStringAttribute(this.shopItem, "intro");
            MapScreen.drawCenteredText(intro, this.panelX + 8, top + 8, 169, 192, this.graphics);
        }
        if (this.battleCounters2[1] + 6 < goods.length) {
            if (this.state == GameText.stateShop) {
                this.graphics.drawRegion(this.sprites[11], 0, 0, this.sprites[11].getWidth(), this.sprites[11].getHeight(), 5, this.screenWidth / 2, top + 190 + (this.blinkTimer < 10 ? 1 : 0), 33);
            }
        }
        if (this.firstRun) {
            if (this.state == GameText.stateShopInfo) {
                this.drawCorners(null, "right");
            } else {
                this.drawCorners("left", "right");
            }
        }
    }

    private void paintMainMenu() {
        this.drawer.paintScene(6, this.graphics);
        this.drawEffectSprites();
        this.drawPanelBackground();
        Image[] frameImages = new Image[]{this.sprites[4], this.sprites[5]};
        int left = this.panelX;
        int top = this.panelY;
        for (int i = 0; i < 4; ++i) {
            MapScreen.drawFrame(frameImages, 7878429, left + 52, top + 30 + i * 30, 80, Layout.lineHeight + 4, this.graphics);
        }
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 52 + 3, top + 33 + 30 * this.battleCombo, 74, Layout.lineHeight + 4 - 6);
        this.graphics.setColor(0);
        for (int i = 0; i < 4; ++i) {
            this.graphics.drawString(GameText.systemMenuItems[i], this.screenWidth / 2, top + 32 + i * 30, 17);
        }
        this.drawCorners("left", "right");
    }

    private void paintVolume() {
        this.drawer.paintScene(6, this.graphics);
        this.drawEffectSprites();
        this.drawPanelBackground();
        int left = this.panelX;
        int top = this.panelY;
        this.graphics.drawString("音量大小", this.screenWidth / 2, top + 40, 17);
        for (int i = 0; i < 5; ++i) {
            this.graphics.fillRect(left + 55 + i * 14, top + 120 - (i << 3), 10, 5 + (i << 3));
        }
        // one highlighted bar per 20 volume steps
        for (int i = 0; i < MusicPlayer.getVolume() / 20; ++i) {
            this.graphics.setColor(7878429);
            this.graphics.fillRect(left + 55 + i * 14, top + 120 - (i << 3), 10, 5 + (i << 3));
        }
        this.drawCorners("left", "right");
    }

    private void paintFormation() {
        this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
        this.drawTopBar();
        MapScreen.drawFightCells(0, 0, this.graphics);
        Image[] boxImages = new Image[]{this.sprites[2], this.sprites[3]};
        Actor2[] skills = null;
        int boxX = (this.screenWidth - 110) / 2;
        int boxY = this.screenHeight / 6;
        int count = 0;
        if (this.currentHero.equals("zhouyu")) {
            skills = this.buttonList;
            count = this.buttonList.length;
        }
        if (this.currentHero.equals("xiaoqiao")) {
            skills = this.shopItems;
            count = this.shopItems.length;
        }
        if (this.currentHero.equals("diaochan")) {
            skills = this.diaochanUnits;
            count = this.diaochanUnits.length;
        }
        MapScreen.drawFrame(boxImages, 13929049, boxX, boxY, 110, count * 16 + 8, this.graphics);
        this.graphics.setColor(9714698);
        this.graphics.fillRect(boxX + 4, boxY + 4 + (this.battleRound << 4), 102, 16);
        this.graphics.setColor(0);
        for (int i = 0; i < skills.length; ++i) {
            String name = Actor2.getStringAttribute(skills[i], "name");
            int mpCost = Actor2.getIntAttribute(skills[i], "mp");
            int angerCost = Actor2.getIntAttribute(skills[i], "anger");
            int textX = boxX + 13;
            if (mpCost != -1) {
                this.graphics.setColor(0);
                this.drawer.drawGlyphText(name, 12, textX, boxY + (i << 4) + 6, this.graphics);
                MapScreen.drawNumber(this.sprites[48], 5, textX + 78, boxY + (i << 4) + 10, mpCost, this.graphics);
            }
            if (angerCost != -1) {
                this.graphics.setColor(0);
                this.drawer.drawGlyphText(name, 12, textX, boxY + (i << 4) + 6, this.graphics);
                MapScreen.drawNumber(this.sprites[9], 5, textX + 78, boxY + (i << 4) + 10, angerCost, this.graphics);
            }
        }
        String intro = Actor2.getStringAttribute(skills[this.battleRound], "introfight");
        int height = this.backgroundImages2[this.backgroundIndex].getHeight();
        this.graphics.setColor(0);
        MapScreen.drawCenteredText(intro, 0, height, this.screenWidth, this.screenHeight - this.backgroundImages2[this.backgroundIndex].getHeight(), this.graphics);
        if (this.frameCounter < 10) {
            if (this.cameraOffset[0] == -1) {
                this.drawer.drawTitledBox(boxImages, 13929049, "法力不够", this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            }
            if (this.cameraOffset[1] == -1) {
                this.drawer.drawTitledBox(boxImages, 13929049, "怒气不够", this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            }
        }
    }

    private void paintBattle(String side) {
        this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
        this.drawTopBar();
        MapScreen.drawFightCells(0, 0, this.graphics);
        this.cursorSprite.draw(this.graphics, this.labelX, this.labelY);
        if (side.equals("my")) {
            this.drawTargetMarker(Actor.indexOfName(this.enemyNames2[this.myIndex]), -this.screenWidth / 8, this.screenHeight + 30, "fight");
        }
        if (side.equals("enemy")) {
            this.drawTargetMarker(-99, -this.screenWidth / 8, this.screenHeight + 20, "fight");
        }
        Image[] barImages = new Image[2];
        int barX = this.screenWidth / 3;
        int height = this.backgroundImages2[this.backgroundIndex].getHeight();
        if (side.equals("my")) {
            this.drawHeroStats();
        }
        if (side.equals("enemy")) {
            this.graphics.drawImage(this.battleSprites[2], barX + 2, height + 20, 20);
            int hp = Actor.getIntAttribute(this.enemyData, "hp");
            int nowHp = Actor.getIntAttribute(this.enemyData, "nowhp");
            barImages[0] = this.battleSprites[5];
            barImages[1] = this.battleSprites[6];
            int barLength;
            if ((barLength = GameUtil.scale(nowHp, hp, 80)) > 0) {
                MapScreen.drawHorizontalBar(barImages, barX + 16, height + 22, barLength, this.graphics);
            }
            MapScreen.drawNumber(this.battleSprites[11], 5, barX + 115, height + 22, nowHp, this.graphics);
            MapScreen.drawTiledBar(this.battleSprites[11], 5, barX + 122, height + 22, 10, this.graphics);
            MapScreen.drawNumber(this.battleSprites[11], 5, barX + 144, height + 22, hp, this.graphics);
        }
    }


    private void drawActionBubble(String side) {
        Actor2 action = null;
        String actorName = null;
        String actionName = null;
        if (side.equals("my")) {
            actorName = Actor.getStringAttribute(this.currentHeroData, "name");
            action = currentUnit;
        }

        if (side.equals("enemy")) {
            actorName = Actor.getStringAttribute(this.enemyData, "name1");
            action = enemyAttack;
        }

        if (action != null) {
            actionName = Actor2.getStringAttribute(action, "name");
        }

        if (inAction) {
            graphics.drawString(actorName + "使用" + actionName, screenWidth / 2, screenHeight - sprites[0].getHeight() + 12, 17);
        } else if (attacking) {
            if (critical) {
                graphics.drawString(actorName + "暴击！", screenWidth / 2, screenHeight - sprites[0].getHeight() + 12, 17);
            } else {
                graphics.drawString(actorName + "发动普通攻击", screenWidth / 2, screenHeight - sprites[0].getHeight() + 12, 17);
            }
        } else {
            graphics.drawString(actorName + "攻击被闪避", screenWidth / 2, screenHeight - sprites[0].getHeight() + 12, 17);
        }

    }

    private void drawAttackEffect(String side) {
        Sprite target = null;
        int[] damages = null;
        int index = -1;
        if (side.equals("my")) {
            target = this.enemyAnimator;
            damages = enemyDamage2;
            index = this.enemyIndex;
        }

        if (side.equals("enemy")) {
            target = enemyFightSprite;
            damages = enemyDamage;
            index = this.myIndex;
        }

        int posX;
        int posY;
        if (attacking) {
            if (critical) {
                posX = target.getX() + 25;
                posY = target.getY() - (frameCounter * 3) - 80;
                MapScreen.drawTiledBar(this.battleSprites[13], 18, posX - (damages[index] < 1000 ? 54 : 72), posY, 11, this.graphics);
                MapScreen.drawNumber(this.battleSprites[13], 18, posX, posY, damages[index], this.graphics);
            } else if (this.bossFlag) {
                // every enemy on the field gets its own damage number
                for (int i = 0; i < damages.length; ++i) {
                    Actor enemy = Actor.findByName(this.enemyNames[i]);
                    Sprite fightLayer = Actor.getLayer(enemy, "fight");
                    posX = fightLayer.getX() + 20;
                    posY = fightLayer.getY() - (this.frameCounter << 1) - 60;
                    MapScreen.drawTiledBar(this.battleSprites[12], 10, posX - 40, posY, 11, this.graphics);
                    MapScreen.drawNumber(this.battleSprites[12], 10, posX, posY, damages[i], this.graphics);
                }
            } else {
                posX = target.getX() + 20;
                posY = target.getY() - (this.frameCounter << 1) - 60;
                MapScreen.drawTiledBar(this.battleSprites[12], 10, posX - 40, posY, 11, this.graphics);
                MapScreen.drawNumber(this.battleSprites[12], 10, posX, posY, damages[index], this.graphics);
            }
        } else {
            posX = target.getX() - 20;
            posY = target.getY() - (this.frameCounter << 1) - 70;
            this.graphics.drawImage(this.battleSprites[14], posX, posY, 20);
        }

    }

    private void drawDamageNumbers(String side) {
        Vector effect = null;
        int targetMode = -1;
        String targetSide = null;
        Actor caster = null;
        Actor2 action = null;
        if (side.equals("my")) {
            effect = this.currentUnit.getShowValues();
            targetMode = this.currentUnit.getTargetMode();
            targetSide = this.currentUnit.getTargetSide();
            caster = this.currentHeroData;
            action = this.currentUnit;
        }

        if (side.equals("enemy")) {
            effect = this.enemyAttack.getShowValues();
            targetMode = this.enemyAttack.getTargetMode();
            targetSide = this.enemyAttack.getTargetSide();
            caster = this.enemyData;
            action = this.enemyAttack;
        }

        int multiplier = caster.getSkillLevel(action);
        if (multiplier == 0) {
            multiplier = 1;
        }

        // effect holds the unit ("%" for percentages) followed by the base amount
        String unit = (String) effect.elementAt(0);
        int baseAmount = GameUtil.unboxInt((Integer) effect.elementAt(1));
        int amount = baseAmount * multiplier;
        Sprite targetSprite;
        String[] targetNames;
        if (side.equals("my")) {
            if (targetSide.equals("my")) {
                targetSprite = this.enemyAnimator;
                targetNames = this.enemyNames2;
            } else {
                targetSprite = this.enemyFightSprite;
                targetNames = this.enemyNames;
            }
        } else if (targetSide.equals("enemy")) {
            targetSprite = this.enemyAnimator;
            targetNames = this.enemyNames2;
        } else {
            targetSprite = this.enemyFightSprite;
            targetNames = this.enemyNames;
        }

        int posX;
        int posY;
        if (targetMode != 1) {
            for (int i = 0; i < targetNames.length; ++i) {
                Actor target = Actor.findByName(targetNames[i]);
                Sprite fightLayer = Actor.getLayer(target, "fight");
                posX = fightLayer.getX() + 20;
                posY = fightLayer.getY() - (this.frameCounter << 1) - (this.inAction ? 30 : 60);
                if (amount > 0) {
                    MapScreen.drawTiledBar(this.battleSprites[12], 10, posX - 40, posY, 10, this.graphics);
                } else {
                    MapScreen.drawTiledBar(this.battleSprites[12], 10, posX - 40, posY, 11, this.graphics);
                }

                MapScreen.drawNumber(this.battleSprites[12], 10, posX, posY, GameUtil.abs(amount), this.graphics);
                if (unit.equals("%")) {
                    MapScreen.drawTiledBar(this.battleSprites[12], 10, posX + 10, posY, 12, this.graphics);
                }
            }

        } else {
            posX = targetSprite.getX() + 20;
            posY = targetSprite.getY() - (this.frameCounter << 1) - (this.inAction ? 30 : 60);
            if (amount > 0) {
                MapScreen.drawTiledBar(this.battleSprites[12], 10, posX - 40, posY, 10, this.graphics);
            } else {
                MapScreen.drawTiledBar(this.battleSprites[12], 10, posX - 40, posY, 11, this.graphics);
            }

            MapScreen.drawNumber(this.battleSprites[12], 10, posX, posY, GameUtil.abs(amount), this.graphics);
            if (unit.equals("%")) {
                MapScreen.drawTiledBar(this.battleSprites[12], 10, posX + 10, posY, 12, this.graphics);
            }

        }
    }

    private void drawHeroStats() {
        int left = this.screenWidth / 3;
        int top = this.backgroundImages2[this.backgroundIndex].getHeight();
        this.graphics.drawImage(this.battleSprites[2], left, top + 7, 20);
        this.graphics.drawImage(this.battleSprites[3], left, top + 20, 20);
        this.graphics.drawImage(this.battleSprites[4], left, top + 32, 20);
        int maxHp = Actor.getIntAttribute(this.currentHeroData, "hp");
        int hp = Actor.getIntAttribute(this.currentHeroData, "nowhp");
        int maxMp = Actor.getIntAttribute(this.currentHeroData, "mp");
        int mp = Actor.getIntAttribute(this.currentHeroData, "nowmp");
        int anger = Actor.getIntAttribute(this.currentHeroData, "anger");
        Image[] barImages = new Image[2];
        barImages[0] = this.battleSprites[5];
        barImages[1] = this.battleSprites[6];
        int hpBarWidth = GameUtil.scale(hp, maxHp, 80);
        if (hpBarWidth > 0) {
            MapScreen.drawHorizontalBar(barImages, left + 16, top + 10, hpBarWidth, this.graphics);
        }

        barImages[0] = this.battleSprites[7];
        barImages[1] = this.battleSprites[8];
        int mpBarWidth = GameUtil.scale(mp, maxMp, 80);
        if (mpBarWidth > 0) {
            MapScreen.drawHorizontalBar(barImages, left + 16, top + 22, mpBarWidth, this.graphics);
        }

        barImages[0] = this.battleSprites[9];
        barImages[1] = this.battleSprites[10];
        if (anger > 0) {
            MapScreen.drawHorizontalBar(barImages, left + 16, top + 34, GameUtil.scale(anger, 100, 80), this.graphics);
        }

        MapScreen.drawNumber(this.battleSprites[11], 5, left + 115, top + 10, hp, this.graphics);
        MapScreen.drawTiledBar(this.battleSprites[11], 5, left + 122, top + 10, 10, this.graphics);
        MapScreen.drawNumber(this.battleSprites[11], 5, left + 144, top + 10, maxHp, this.graphics);
        MapScreen.drawNumber(this.battleSprites[11], 5, left + 115, top + 22, mp, this.graphics);
        MapScreen.drawTiledBar(this.battleSprites[11], 5, left + 122, top + 22, 10, this.graphics);
        MapScreen.drawNumber(this.battleSprites[11], 5, left + 144, top + 22, maxMp, this.graphics);
        MapScreen.drawNumber(this.battleSprites[11], 5, left + 115, top + 34, anger, this.graphics);
        MapScreen.drawTiledBar(this.battleSprites[11], 5, left + 122, top + 34, 10, this.graphics);
        MapScreen.drawNumber(this.battleSprites[11], 5, left + 144, top + 34, 100, this.graphics);
    }

    private void drawPanelBackground() {
        Image[] frameImages = new Image[]{this.sprites[6], this.sprites[7]};
        Image[] altFrameImages = new Image[]{this.sprites[2], this.sprites[3]};
        int left = (this.screenWidth - 185) / 2;
        int top = 0;
        if (this.firstRun || this.itemsFromField) {
            top = this.screenHeight / 6;
        }

        if (!this.firstRun || !this.itemsFromField) {
            top = this.screenHeight / 6 - 20;
        }

        if (this.firstRun || this.itemsFromField) {
            MapScreen.drawFrame(frameImages, 13797723, left, top, 185, 208, this.graphics);
        }

        if (!this.firstRun || !this.itemsFromField) {
            MapScreen.drawFrame(altFrameImages, 13797723, left, top, 185, 208, this.graphics);
        }

    }

    private void drawTopBar() {
        Image[] frameImages = new Image[]{this.sprites[2], this.sprites[3]};
        MapScreen.drawFrame(frameImages, 13929049, 0, this.backgroundImages2[this.backgroundIndex].getHeight(), this.screenWidth, this.screenHeight - this.backgroundImages2[this.backgroundIndex].getHeight(), this.graphics);
    }

    private void drawNameBanner(int posX, int posY) {
        String name = null;

        int textX;
        if (MapScreen.showChoices) {
            return;
        }

        if (ScriptRunner.hasCurrentEntry()) {
            name = ScriptRunner.getUnitName();
        } else if (MapScreen.currentSlot != -1) {
            Actor unit = ResourceLoader.units[MapScreen.currentSlot];
            name = Actor.getStringAttribute(unit, "name");
        }

        Image[] barImages = new Image[2];
        barImages[0] = this.sprites[0];
        barImages[1] = this.sprites[1];
        MapScreen.drawHorizontalBar(barImages, 0, posY, this.screenWidth, this.graphics);
        barImages[0] = this.sprites[2];
        barImages[1] = this.sprites[3];
        MapScreen.drawFrame(barImages, 13929049, this.screenWidth - 80, posY - 32, 80, 32, this.graphics);
        textX = this.screenWidth - 80 + 40;
        int textY = posY - 32 + (32 - CHAR_WIDTH) / 2;
        if (MapScreen.currentSlot != -1) {
            this.graphics.drawString(name, textX, textY, 17);
        }

    }

    private void drawTargetMarker(int markerType, int posX, int posY, String mode) {
        if (markerType == -1) {
            return;
        }

        if (markerType >= 3) {
            return;
        }

        int offsetX = 0;
        int offsetY = 0;
        if (mode.equals("fight")) {
            offsetX = 10;
            offsetY = -8;
        }

        if (markerType == 0) {
            this.dialogSprites[0].draw(this.graphics, posX, posY - this.dialogSprites[0].getImage().getHeight());
        }

        if (markerType == 1) {
            this.dialogSprites[1].draw(this.graphics, posX, posY - this.dialogSprites[1].getImage().getHeight() + (offsetY / 2));
        }

        if (markerType == 2) {
            this.dialogSprites[2].draw(this.graphics, posX + offsetX, posY - this.dialogSprites[2].getImage().getHeight() + offsetY);
        }

        if (markerType == -99) {
            this.graphics.drawImage(this.backgroundImages[0], posX, posY - this.backgroundImages[0].getHeight(), 20);
        }

    }

    private void drawCorners(String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            this.graphics.drawImage(this.buttonImages[0], 0, this.screenHeight, 36);
        }

        if (rightLabel != null) {
            this.graphics.drawImage(this.buttonImages[1], this.screenWidth, this.screenHeight, 40);
        }

    }

    private void drawHeroFrame(Image[] frameImages, int left, int top, boolean showArrows) {
        MapScreen.drawFrame(frameImages, 7878429, left, top, 60, 20, this.graphics);
        if (this.heroNames2[this.heroIndex].equals("zhouyu")) {
            this.graphics.drawImage(this.sprites[12], left + 16, top + 4, 20);
        }

        if (this.heroNames2[this.heroIndex].equals("xiaoqiao")) {
            this.graphics.drawImage(this.sprites[13], left + 16, top + 4, 20);
        }

        if (this.heroNames2[this.heroIndex].equals("diaochan")) {
            this.graphics.drawImage(this.sprites[14], left + 16, top + 4, 20);
        }

        if (showArrows) {
            if (this.heroNames2.length > 1) {
                this.graphics.drawImage(this.sprites[11], left + 76 + (this.blinkTimer < 10 ? -1 : 0), top + 15, 36);
                this.graphics.drawRegion(this.sprites[11], 0, 0, this.sprites[11].getWidth(), this.sprites[11].getHeight(), 2, left - 20 + (this.blinkTimer < 10 ? 1 : 0), top + 15, 36);
            }
        }
    }

    private void drawBonusBox(int left, int top) {
        MapScreen.drawOutlinedRect(16252697, 9916468, left, top, 80, 16, this.graphics);
        this.graphics.drawImage(this.sprites[34], left + 4, top + 15, 36);
        MapScreen.drawNumber(this.sprites[8], 8, left + 60, top + 5, this.money, this.graphics);
    }

    private void drawSelectionList(int left, int top, int width, int height, int rows, Vector entries, StateInfo ownerState) {
        MapScreen.drawOutlinedRect(16252697, 9916468, left, top, width, rows * 20, this.graphics);
        if (this.state == ownerState) {
            this.graphics.setColor(15712430);
            this.graphics.fillRect(left + 1, top + 1 + 20 * this.battleCounters2[0], width - 1, 19);
            this.graphics.setColor(0);
        }

        this.graphics.setColor(16249511);

        for (int row = 1; row < rows; ++row) {
            this.graphics.drawLine(left, top + row * 20, left + width, top + row * 20);
        }

        this.graphics.setColor(0);
        // entries holds pairs of (effect, amount)
        int entryCount = 0;
        if (entries != null) {
            entryCount = entries.size() / 2;
        }

        if (this.battleCounters2[1] + rows < entryCount) {
            this.graphics.drawRegion(this.sprites[11], 0, 0, this.sprites[11].getWidth(), this.sprites[11].getHeight(), 5, left + (width - this.sprites[11].getWidth()) / 2, top + 8 + rows * 20 + (this.blinkTimer < 10 ? 1 : 0), 36);
        }

        int visibleCount = entryCount > rows ? rows : entryCount;

        for (int row = 0; row < visibleCount; ++row) {
            Object entry = entries.elementAt((row + this.battleCounters2[1]) << 1);
            Effect item = (Effect) entry;
            int amount = GameUtil.unboxInt((Integer) entries.elementAt(((row + this.battleCounters2[1]) << 1) + 1));
            String name = Effect.getStringAttribute(item, "name");
            if (GameText.stateEquipHero != StateInfo.parentOf(this.state) && this.state != GameText.stateEquipHero) {
                this.drawer.drawGlyphText(name, 12, left + (width - name.length() * 12) / 2 - 16, top + 5 + row * 20, this.graphics);
                MapScreen.drawTiledBar(this.sprites[9], 5, left + 70 - 8, top + 8 + row * 20, 11, this.graphics);
                MapScreen.drawNumber(this.sprites[9], 5, left + 84, top + 8 + row * 20, amount, this.graphics);
            } else {
                this.drawer.drawGlyphText(name, 12, left + (width - name.length() * 12) / 2 - 8, top + 5 + row * 20, this.graphics);
                MapScreen.drawTiledBar(this.sprites[9], 5, left + 57, top + 8 + row * 20, 11, this.graphics);
                MapScreen.drawNumber(this.sprites[9], 5, left + 69, top + 8 + row * 20, amount, this.graphics);
            }
        }

    }

    private void drawOptionMenu(String[] options, int selected, int left, int top) {
        Image[] frameImages = new Image[]{this.sprites[2], this.sprites[3]};
        MapScreen.drawFrame(frameImages, 13929049, left, top, 56, (lineHeight + 2) * options.length + 8, this.graphics);
        this.graphics.setColor(9714698);
        this.graphics.fillRect(left + 4, top + 4 + selected * (lineHeight + 2), 48, lineHeight + 2);
        this.graphics.setColor(0);

        for (int i = 0; i < options.length; ++i) {
            this.graphics.drawString(options[i], this.screenWidth / 2, top + i * (lineHeight + 2) + 4, 17);
        }

    }

    private void drawDamageBox(int value, int left, int top) {
        Image[] frameImages = new Image[]{this.sprites[2], this.sprites[3]};
        int numberX = 0;
        if (value < 10) {
            numberX = this.screenWidth / 2 - 2;
        }

        if (value >= 10 && value < 100) {
            numberX = this.screenWidth / 2 + 10 - 9;
        }

        if (value >= 100 && value < 1000) {
            numberX = this.screenWidth / 2 + 10 - 5;
        }

        if (value >= 1000 && value < 10000) {
            numberX = this.screenWidth / 2 + 10 - 2;
        }

        int arrowY = top + (40 - this.sprites[11].getHeight()) / 2;
        MapScreen.drawFrame(frameImages, 13929049, left, top, 84, 40, this.graphics);
        MapScreen.drawNumber(this.sprites[8], 8, numberX - 1, arrowY + 1, value, this.graphics);
        this.graphics.drawImage(this.sprites[11], left + 68 + (this.blinkTimer < 10 ? -1 : 0), arrowY, 20);
        this.graphics.drawRegion(this.sprites[11], 0, 0, this.sprites[11].getWidth(), this.sprites[11].getHeight(), 2, left + 12 + (this.blinkTimer < 10 ? 1 : 0), arrowY, 20);
    }

    private void drawSkillEntry(int iconIndex, String group, String key, int left, int top) {
        Vector modifier;
        if ((modifier = this.selectedItem.getAttributeChange(group, key)).size() != 0) {
            String unit = (String) modifier.elementAt(0);
            int amount = GameUtil.unboxInt((Integer) modifier.elementAt(1));
            this.graphics.drawImage(this.sprites[iconIndex], left, top, 20);
            if (unit.equals("%")) {
                MapScreen.drawTiledBar(this.sprites[9], 5, left + 57, top + 3, 14, this.graphics);
            }

            MapScreen.drawTiledBar(this.sprites[9], 5, left + 30, top + 3, amount > 0 ? 12 : 13, this.graphics);
            MapScreen.drawNumber(this.sprites[9], 5, left + 50, top + 3, GameUtil.abs(amount), this.graphics);
        }

    }

    private void drawRecords(int selected) {
        this.drawPanelBackground();
        int left = this.panelX;
        int top = this.panelY;
        Image[] frameImages = new Image[]{this.sprites[4], this.sprites[5]};
        MapScreen.drawFrame(frameImages, 7878429, left + 11, top + 15, 162, 84, this.graphics);
        MapScreen.drawFrame(frameImages, 7878429, left + 11, top + 104 + 5, 162, 84, this.graphics);
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 14, top + 18 + selected * 94, 156, 78);
        this.graphics.setColor(0);

        for (int slot = 0; slot < 2; ++slot) {
            if (this.recordData[slot].size() != 0) {
                int minutes;
                if (!this.content[slot][0].equals("-1")) {
                    this.gridSprites[slot][0].draw(this.graphics, left + 20, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.sprites[10], 8, left + (this.dialogCodes[slot][0] < 10 ? 24 : 28), top + 30 + slot * 94, this.dialogCodes[slot][0], this.graphics);
                }

                if (!this.content[slot][1].equals("-1")) {
                    this.gridSprites[slot][1].draw(this.graphics, left + 39, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.sprites[10], 8, left + (this.dialogCodes[slot][1] < 10 ? 24 : 28) + 23, top + 30 + slot * 94, this.dialogCodes[slot][1], this.graphics);
                }

                if (!this.content[slot][2].equals("-1")) {
                    this.gridSprites[slot][2].draw(this.graphics, left + 65, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.sprites[10], 8, left + (this.dialogCodes[slot][2] < 10 ? 24 : 28) + 46, top + 30 + slot * 94, this.dialogCodes[slot][2], this.graphics);
                }

                this.graphics.drawString(this.dialogNames[slot], left + 73 + (120 - this.dialogNames[slot].length() * CHAR_WIDTH) / 2, top + 30 + slot * 94, 20);
                // play time stored in seconds, shown as mm:ss
                minutes = this.dialogIndexes[slot] / 60;
                int seconds = this.dialogIndexes[slot] - minutes * 60;
                if (minutes < 10) {
                    MapScreen.drawNumber(this.sprites[9], 5, left + 105, top + 73 + slot * 94, 0, this.graphics);
                }

                MapScreen.drawNumber(this.sprites[9], 5, left + 110, top + 73 + slot * 94, minutes, this.graphics);
                if (seconds < 10) {
                    MapScreen.drawNumber(this.sprites[9], 5, left + 130, top + 73 + slot * 94, 0, this.graphics);
                }

                MapScreen.drawNumber(this.sprites[9], 5, left + 135, top + 73 + slot * 94, seconds, this.graphics);
                MapScreen.drawTiledBar(this.sprites[9], 5, left + 120, top + 73 + slot * 94, 15, this.graphics);
            } else {
                this.graphics.drawString("没有记录", this.screenWidth / 2, top + 50 + slot * 94, 17);
            }
        }

    }

    private void drawEffectSprites() {
        if (this.batSprites != null || this.backSprites != null) {
            if (!MapScreen.mapHidden && !MapScreen.fadeActive) {
                if (MapScreen.wipeProgress < MapScreen.wipeLimit) {
                    return;
                }

                for (int i = 0; i < this.batSprites.length; ++i) {
                    if (this.batSprites[i] != null) {
                        this.batSprites[i].draw(this.graphics, this.batSprites[i].getX() + MapScreen.offsetX, this.batSprites[i].getY() + MapScreen.offsetY);
                    }
                }

                for (int i = 0; i < this.backSprites.length; ++i) {
                    if (this.backSprites[i] != null) {
                        this.backSprites[i].draw(this.graphics, this.backSprites[i].getX() + MapScreen.offsetX, this.backSprites[i].getY() + MapScreen.offsetY);
                    }
                }
            }
        }

    }

	private void updateState() {
		if (state == stateStartup) {
			if (LoadingScreen.state == 2) {
				state = stateMainMenu;
			}
		} else if (state == stateMainMenu || stateMainMenu == StateInfo.parentOf(state)) {
			animTick10 = GameUtil.nextIndex(animTick10, 10);
			if (state == stateLoadMenu && ((animTick10 == 0) || (animTick10 == 10))) {
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 3; j++) {
						// 只有有助阵的队员才要刷新
						if (gridSprites[i][j] != null) {
							gridSprites[i][j].nextFrame();
						}
					}
				}
			}
		} else if (state == stateQuiz) {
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
		} else if (state == stateMap) {
			offsetY = GameUtil.nextIndex(offsetY, 10);
			if (offsetY == 10) {
				// 鸟移动
				if (batSprites != null || backSprites != null) {
					for (int i = 0; i < batSprites.length; i++) {
						int tempPosX = batSprites[i].getX();
						int tempPosY = batSprites[i].getY();
						if (tempPosX <= -batSprites[i].getWidth()
								|| tempPosX >= GameMap.mapWidth << 4) {
							birdDirections[i] = (byte) GameUtil.randomRange(0, 1);
							if (birdDirections[i] == 0) {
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
						batSprites[i].setPosition(tempPosX + (birdDirections[i] == 0 ? birdSpeeds[i]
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
			if (GameMap.isMapSwitchPending()) {
				LoadingScreen.begin(1);
				state = stateLoading;
			}

			// 遇敌，进入战斗
			if (GameMap.isInBattle()) {
				if (ScriptRunner.isScriptedBattle()) {
					MusicPlayer.play(7, -1);
				}
				else {
					MusicPlayer.play(6, -1);
				}
				myIndex = 0;
				escaped = false;
				itemsFromField = false;
				firstRun = false;
				bossFlag = false;
				singleTargetThrow = false;
				state = stateBattleInit;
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
				Actor.move(ResourceLoader.units[0], pendingAction);
				pendingAction = -1;
			}
		} else if (state == stateDialogue) {
			updateEffect(MapScreen.currentSlot);
			MapScreen.updateSelection();
			MapScreen.refreshLayer(2, "map");
			// 显示对话框
			MapScreen.updateTexts(10);
		} else if ((state == stateFieldMenu) || (stateFieldMenu == StateInfo.parentOf(state))
				|| (stateEquipHero == StateInfo.parentOf(state))
				|| (stateSkillHero == StateInfo.parentOf(state))
				|| (stateItemCategory == StateInfo.parentOf(state))
				|| (stateQuestList == StateInfo.parentOf(state))
				|| (stateShop == StateInfo.parentOf(state))
				|| (stateSystemMenu == StateInfo.parentOf(state))) {
			blinkTimer = GameUtil.nextIndex(blinkTimer, 20);
			if (equipKind != -1) {
				attackerIndex = GameUtil.stepIfInRange(attackerIndex, 0, 15);

				if (attackerIndex == 15) {
					equipKind = -1;
					selectedItem = null;
					attackerIndex = 0;
					state = stateEquipList;
				}
			}

			if (menuMusicId != -1) {
				attackerIndex = GameUtil.stepIfInRange(attackerIndex, 0, 15);
				if (attackerIndex == 15) {
					selectedItem = null;
					defenderIndex = 0;
					attackerIndex = 0;
					menuMusicId = -1;
					state = stateShop;
				}
			}

			// 若是阵型切换
			if (formationChoice != -1) {
				attackerIndex = GameUtil.stepIfInRange(attackerIndex, 0, 15);
				if (attackerIndex == 15) {
					shopItem = null;
					defenderIndex = 0;
					attackerIndex = 0;
					// 清除开关
					formationChoice = -1;
					state = stateItemCategory;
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
					state = stateSaveMenu;
				}
			}

			if (state == stateSaveMenu) {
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
		} else if (state == stateLoading) // 地图切换动画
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

			if (LoadingScreen.state == 2) {
				drawBattleBackground();
				offsetY = 0;
				state = stateMap;
			}

		} else if (state == stateBattleInit) // 战斗初始化
		{
			// 取得敌方和我方的名字
			enemyNames = Actor.getEnemyNames();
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

			loadTeamUnits();
			updateLabelPos(enemyNames2[0]);
			MapScreen.refreshLayer(2, "fight");
			state = stateSelectHero;
		} else if (state == stateBattleMenu) {
			cursorIndex = GameUtil.nextIndex(cursorIndex, 4);
			// 游標稍微往前伸
			if (cursorIndex == 2) {
				if (idleSprite.getFrame() < (idleSprite.getFrameCount() - 1)) {
					idleSprite.nextFrame();
				}
			}
			MapScreen.refreshLayer(5, "fight");
		} else if (state == stateBattleSkill) // 显示升级
		{
			// 刷新升级的字
			MapScreen.refreshLayer(5, "fight");
			frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 10);
		} else if (state == stateSelectHero) {
			startFight();
		} else if (state == stateSelectEnemy) {
			startFight();
		} else if (state == stateHeroAction) {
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
							state = stateEnemyTurn;
						} else {
							updateLabelPos(enemyNames2[myIndex]);
							state = stateSelectHero;
						}

						// 判断战斗是否结束
						int IS_WIN = checkBattleEnd();

						if (IS_WIN == 0) {
							state = stateBattleResult;
						}

						// 玩家死亡会到死亡字幕
						if (IS_WIN == 1) {
							// 死字幕
							animationImages[0] = ResourceLoader
									.loadImage("/startAnimation/0");
							state = stateGameOver;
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
								state = stateEnemyTurn;
							} else {
								updateLabelPos(enemyNames2[myIndex]);
								state = stateSelectHero;
							}

							// 判断战斗是否结束
							int IS_WIN = checkBattleEnd();

							if (IS_WIN == 0) {
								state = stateBattleResult;
							}

							// 玩家死亡会到死亡字幕
							if (IS_WIN == 1) {
								// 死字幕
								animationImages[0] = ResourceLoader.loadImage("/startAnimation/0");
								state = stateGameOver;
							}
						}
					}
					updateSkillEffects(2, "my");
				}
			}
		} else if (state == stateEnemyTurn) // 敌方回合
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
						state = stateGameOver;
					} else {
						myIndex = 0;
						Actor2.newRound();
						enemyGuard[0] = false;
						enemyGuard[1] = false;
						enemyGuard[2] = false;
						state = stateSelectHero;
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
						Actor2 stage = EncounterTable.getSelectedStage();
						enemyAttack = stage;
						enemyEffect = Actor2.sprite;
						enemyEffect.setAnimation(stage.getAnimation(), false);
						enemyEffect.setTransform(2);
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
					state = stateEnemyAttack;
				}
			}
		} else if (state == stateEnemyAttack) {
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
							state = stateEnemyTurn;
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
							enemyEffect.setTransform(0);

							resetAfterBattle();
							// 复原静止贴图
							enemyFightSprite.setAnimation(0, false);

							if (enemyName != null) {
								state = stateEnemyTurn;
							}

						}
					}
					updateSkillEffects(2, "enemy");
				}
			}
		} else if (state == stateBattleLog) {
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
					state = stateEnemyTurn;
				} else {
					state = stateSelectHero;
				}
			}
		} else if (state == stateBattleResult) // 战后结算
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

						String[] target = helper.rollDrops();
						int tempCount = 0;
						int dropCount = 0;

						for (int k = 0; k < target.length; k++) {
							if ((tempCount = GameUtil.countOccurrences(totalItems, target[k])) > 0) {
								tempCount = Integer.parseInt((String) totalItems.elementAt(totalItems.indexOf(target[k]) + 1)) + 1;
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
					GameMap.endBattle();
					resetAfterBattle();

					Actor2.clearBattle();

					// 回到地图
					state = stateMap;
				}
			}
		}
		return;
	}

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
		actionCursor = InputState.moveCursor(actionCursor, 2);

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			if (actionCursor == 0) {
				writeRecord(recordStores[battleCombo]);
				loadSprites();
				battleMusicId = 0;
			}

			if (actionCursor == 1) {
				state = GameText.stateSaveMenu;
			}
		}

		if ((InputState.keys & 0x0040) != 0) {
			state = GameText.stateSaveMenu;
		}
	}

	private void handleMenuCommand() {
		animFrame = InputState.moveCursorSideways(animFrame, 6);

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			critical = false;
			attacking = false;
			bossFlag = false;
			singleTargetThrow = false;
			battleCombo = 0;

			if (animFrame == 0) {
				inAction = false;

				updateLabelPos(enemyNames[0]);
				selectSide("enemy");
				state = GameText.stateSelectEnemy;
			}

			if (animFrame == 1) {
				inAction = true;
				frameCounter = 0;
				battleRound = 0;
				updateLabelPos(enemyNames[0]);
				selectSide("enemy");

				state = GameText.stateBattleSkill;
			}

			if (animFrame == 2) {
				enemyGuard[myIndex] = true;
				chooseDefendAction();

				Actor.setIntAttribute(currentHeroData, "action", 0);
				selectSide("enemy");

				if (allHeroesReady()) {
					EncounterTable.resetPool();
					state = GameText.stateEnemyTurn;
				} else {
					state = GameText.stateSelectHero;
				}
			}

			if (animFrame == 3) {
				money = Actor.getIntAttribute(ResourceLoader.units[0], "money");
				medicineItems = Actor.getEffectsByType("药品");
				loadAllItems();

				scrollItems = Actor.getEffectsByType("卷轴");
				itemsEquip = Actor.getEffectsByType("投掷");
				questItems = Actor.getEffectsByType("任务");

				itemsFromField = false;
				state = GameText.stateItemCategory;
			}

			if (animFrame == 4) {
				money = Actor.getIntAttribute(ResourceLoader.units[0], "money");
				firstRun = false;
				state = GameText.stateShop;
			}

			if (animFrame == 5) {
				if (EncounterTable.rollEncounter()) {
					escaped = true;
					GameMap.endBattle();
					resetAfterBattle();
					state = GameText.stateBattleResult;
				} else {
					escaped = false;
					battleLog.addElement("逃跑失败");
					state = GameText.stateBattleLog;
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
			state = GameText.stateSelectHero;
		}
	}

	private void handleSkillSelect() {
		if (currentHero.equals("zhouyu")) {
			battleRound = InputState.moveCursor(battleRound,
					buttonList.length);
		}

		if (currentHero.equals("xiaoqiao")) {
			battleRound = InputState.moveCursor(battleRound,
					shopItems.length);
		}

		if (currentHero.equals("diaochan")) {
			battleRound = InputState.moveCursor(battleRound,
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

			int unitMp = Actor2.getIntAttribute(unitCopy, "mp");
			int unitAnger = Actor2.getIntAttribute(unitCopy, "anger");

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

			enemyKind = unit.getTargetSide();
			int unitRank = unit.getTargetMode();
			this.currentUnit = unit;
			this.dialogSprite = Actor2.sprite;
			this.dialogSprite.setAnimation(unit.getAnimation(), false);
			if (enemyKind.equals("enemy")) {
				if (unitRank < 3) {
					state = GameText.stateSelectEnemy;
				} else {
					updateLabelPos(enemyNames2[myIndex]);
					enemyAnimator.setAnimation(1, false);
					applySkill("my", "enemy");

					state = GameText.stateHeroAction;
				}
			}

			if (enemyKind.equals("my")) {
				updateLabelPos(enemyNames2[myIndex]);
				if (unitRank < 3) {
					state = GameText.stateSelectHero;
				} else {
					enemyAnimator.setAnimation(1, false);
					applySkill("my", "my");
					state = GameText.stateHeroAction;
				}
			}

			Actor.setIntAttribute(currentHeroData, "action", 0);
		}

		if ((InputState.keys & 0x0040) != 0) {
			inAction = false;
			state = GameText.stateBattleMenu;
		}
	}

	private void handleMyTargetSelect() {
		myIndex = InputState.moveCursor(myIndex, enemyNames2.length);
		myIndex = InputState.moveCursorSideways(myIndex, enemyNames2.length);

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
				enemyAnimator.setAnimation(1, false);
				applySkill("my", "my");
				state = GameText.stateHeroAction;
			} else if (Actor.getIntAttribute(currentHeroData, "action") == 1) {
				dialogSprites[myIndex].setFrame(0);
				cursorIndex = 0;
				state = GameText.stateBattleMenu;
			}
		}
		if (((InputState.keys & 0x0040) != 0) && (inAction))
			state = GameText.stateBattleMenu;
	}

	private void handleEnemyTargetSelect() {
		enemyIndex = InputState.moveCursor(enemyIndex, enemyNames.length);
		enemyIndex = InputState.moveCursorSideways(enemyIndex, enemyNames.length);

		updateLabelPos(enemyNames[enemyIndex]);
		selectSide("enemy");
		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			cursorIndex = 0;
			updateLabelPos(enemyNames2[myIndex]);

			if (!singleTargetThrow) {
				if (!inAction) {
					enemyAnimator.setAnimation(2, false);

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
						attackSprite.setAnimation(2, false);
					else
						attackSprite.setAnimation(0, false);
					attackSprite.setX(enemySprite.getX());
					attackSprite.setY(enemySprite.getY());

					Actor.setIntAttribute(currentHeroData, "anger", anger);
				}

				if (inAction) {
					enemyAnimator.setAnimation(1, false);
					applySkill("my", "enemy");
				}
			} else {
				enemyAnimator.setAnimation(1, false);

				Actor[] targets = new Actor[1];
				targets[0] = Actor.findByName(enemyNames[enemyIndex]);

				enemyDamage = new int[enemyNames2.length];
				Vector nowHpValues = selectedItem.getAttributeChange("enemy", "nowhp");
				int enemyHp = GameUtil
						.unboxInt((Integer) nowHpValues.elementAt(1));
				enemyDamage[myIndex] = GameUtil.abs(enemyHp);
				selectedItem.applyTo(targets);
				loadSelectedHero();
				Actor.removeGlobalEffects(this.selectedItem, 1);
				itemsEquip = Actor.getEffectsByType("投掷");
				state = GameText.stateHeroAction;
			}

			Actor.setIntAttribute(currentHeroData, "action", 0);
			enemyIndex = 0;
			state = GameText.stateHeroAction;
		}

		if ((InputState.keys & 0x0040) != 0) {
			inAction = false;
			Actor.setIntAttribute(currentHeroData, "action", 1);
			updateLabelPos(enemyNames2[myIndex]);
			state = GameText.stateBattleMenu;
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

		if (side.equals("enemy")) { // in the battle's first list, the order of myPositions, not the list that loses the dead
			for (int k = 0; k < helpTexts.length; k++) {
				if (helpTexts[k].equals(name))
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
			Actor2[] units = Actor.getUnlockedSkills(hero);
			this.buttonList = units;
		}

		if (enemyNames2.length == 2) {
			Actor hero = Actor.findByName("zhouyu");
			Actor2[] units = Actor.getUnlockedSkills(hero);
			this.buttonList = units;

			if (enemyNames2[1].equals("xiaoqiao")) {
				Actor xiaoqiao = Actor.findByName("xiaoqiao");
				Actor2[] units2 = Actor.getUnlockedSkills(xiaoqiao);
				this.shopItems = units2;
			} else {
				Actor diaochan = Actor.findByName("diaochan");
				Actor2[] units3 = Actor.getUnlockedSkills(diaochan);
				this.diaochanUnits = units3;
			}
		}

		if (enemyNames2.length == 3) {
			Actor hero = Actor.findByName("zhouyu");
			Actor2[] units = Actor.getUnlockedSkills(hero);
			this.buttonList = units;

			Actor xiaoqiao = Actor.findByName("xiaoqiao");
			Actor2[] units2 = Actor.getUnlockedSkills(xiaoqiao);
			this.shopItems = units2;

			Actor diaochan = Actor.findByName("diaochan");
			Actor2[] units3 = Actor.getUnlockedSkills(diaochan);
			this.diaochanUnits = units3;
		}
	}

	// the equipment arrays and wear rules are kept per hero (0 Zhou Yu, 1 Xiao Qiao, 2 Diao Chan), not per place in the party
	private int equipSlot() {
		String name = heroNames2[heroIndex];
		return name.equals("zhouyu") ? 0 : name.equals("xiaoqiao") ? 1 : 2;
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
		String type = Effect.getStringAttribute(item, "type");
		Effect[] items = null;
		if (slot == 0)
			items = heroDefs;
		if (slot == 1)
			items = armorSlots;
		if (slot == 2)
			items = diaochanItems;

		for (int j = 0; j < items.length; j++) {
			if ((items[j] != null)
					&& (type.equals(Effect.getStringAttribute(items[j], "type")))) {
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
			stats[0] = (Effect.getIntAttribute(effect, "hp") + stats[0]);
			stats[1] = (Effect.getIntAttribute(effect, "mp") + stats[1]);
			stats[2] = (Effect.getIntAttribute(effect, "at") + stats[2]);
			stats[3] = (Effect.getIntAttribute(effect, "def") + stats[3]);
			stats[4] = (Effect.getIntAttribute(effect, "dex") + stats[4]);
		}

		if (op.equals("sub")) {
			stats[0] = (Effect.getIntAttribute(effect, "hp") - stats[0]);
			stats[1] = (Effect.getIntAttribute(effect, "mp") - stats[1]);
			stats[2] = (Effect.getIntAttribute(effect, "at") - stats[2]);
			stats[3] = (Effect.getIntAttribute(effect, "def") - stats[3]);
			stats[4] = (Effect.getIntAttribute(effect, "dex") - stats[4]);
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
			if (((type = Effect.getStringAttribute(items[index], "type")).equals("剑"))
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
		equipItems.removeAllElements();
		Vector list1 = Actor.getEffectsByType("剑");
		GameUtil.addAllVector(equipItems, list1);
		Vector list2 = Actor.getEffectsByType("扇");
		GameUtil.addAllVector(equipItems, list2);
		Vector list3 = Actor.getEffectsByType("笛");
		GameUtil.addAllVector(equipItems, list3);

		Vector list4 = Actor.getEffectsByType("男装");
		GameUtil.addAllVector(equipItems, list4);
		Vector list5 = Actor.getEffectsByType("男鞋");
		GameUtil.addAllVector(equipItems, list5);

		Vector list6 = Actor.getEffectsByType("女装");
		GameUtil.addAllVector(equipItems, list6);
		Vector list7 = Actor.getEffectsByType("女鞋");
		GameUtil.addAllVector(equipItems, list7);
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

		Actor.setEnemyNames(enemyNames);
	}

	private void resetAfterBattle() {
		for (int index = 0; index < enemyNames2.length; index++) {
			Actor actor;
			int hp = Actor.getIntAttribute(actor = Actor
					.findByName(enemyNames2[index]), "nowhp");
			int maxHp = Actor.getIntAttribute(actor, "hp");
			Sprite sprite = Actor.getLayer(actor, "fight");
			if (!GameMap.isInBattle()) {
				if (hp <= 0) {
					Actor.setIntAttribute(actor, "nowhp", 1);
					sprite.setAnimation(3);
				}
			} else {
				if (hp <= 0) {
					sprite.setAnimation(5, false);
					Actor.setIntAttribute(actor, "action", 0);
					continue;
				}

				if (GameUtil.scale(hp, maxHp, 100) <= 30)
					sprite.setAnimation(3);
				else {
					sprite.setAnimation(0);
				}

			}

			Actor.setIntAttribute(actor, "action", 1);
		}
	}

	private void chooseDefendAction() {
		int hp = Actor.getIntAttribute(currentHeroData, "nowhp");
		int maxHp = Actor.getIntAttribute(currentHeroData, "hp");

		if (hp <= 0) {
			enemyAnimator.setAnimation(5, false);
			return;
		}

		if (GameUtil.scale(hp, maxHp, 100) <= 30) {
			enemyAnimator.setAnimation(3, false);
			return;
		}

		enemyAnimator.setAnimation(0, false);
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
			damages = enemyDamage = new int[enemyNames2.length];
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

	private void applySkill(String unitKey, String targetKey)
	{
		Actor2 skill = null;
		Sprite targetSprite = null;
		Sprite effectSprite = null;
		Actor selfHero = null;
		String[] nameArray = null;
		int listIndex = -1;
		
		if (unitKey.equals("my"))
		{
			skill = currentUnit;
			selfHero = currentHeroData;
			effectSprite = dialogSprite;
		}
		
		if (unitKey.equals("enemy"))
		{
			skill = enemyAttack;
			selfHero = enemyData;
			effectSprite = enemyEffect;
		}
		
		if (targetKey.equals("my"))
		{
			targetSprite = enemyAnimator;
			nameArray = enemyNames2;
			listIndex = myIndex;
		}
		
		if (targetKey.equals("enemy"))
		{
			targetSprite = enemyFightSprite;
			nameArray = enemyNames;
			listIndex = enemyIndex;
		}
		
		int myMp = Actor.getIntAttribute(selfHero, "nowmp");
		int myAnger = Actor.getIntAttribute(selfHero, "anger");
		int consumeMp = Actor2.getIntAttribute(skill, "mp");
		int consumeAnger = Actor2.getIntAttribute(skill, "anger");
		int count = selfHero.getSkillLevel(skill);
		if (count == 0)
		{
			count = 1;
		}
		if (unitKey.equals("my"))
		{
			if (consumeMp != -1)
			{
				Actor.setIntAttribute(selfHero, "nowmp", myMp - consumeMp);
			}
			if (consumeAnger != -1)
			{
				Actor.setIntAttribute(selfHero, "anger", myAnger - consumeAnger);
			}
		}
		
		Actor[] targetArray;
		int effect_x;
		int effect_y;
		// Skills with three or more targets hit the whole side
		if (skill.getTargetMode() >= 3)
		{
			targetArray = new Actor[nameArray.length];
			for (int i = 0; i < targetArray.length; i++)
			{
				targetArray[i] = Actor.findByName(nameArray[i]);
			}
			if (targetSprite.getX() < screenWidth / 2)
			{
				effect_x = 50;
			}
			else
			{
				effect_x = screenWidth / 2 + 70;
			}
			effect_y = screenHeight - sprites[0].getHeight() - 30;
		}
		else
		{
			targetArray = new Actor[1];
			targetArray[0] = Actor.findByName(nameArray[listIndex]);
			effect_x = targetSprite.getX();
			effect_y = targetSprite.getY();
		}
		
		effectSprite.setPosition(effect_x, effect_y);
		
		for (int i = 0; i < count; i++)
		{
			skill.applyTo(targetArray);
		}
		
		if (targetKey.equals("my") && unitKey.equals("my"))
		{
			restoreHeroes();
		}
	}
	
	// Clamps current hp and mp of every team member to their maximums
	private static void restoreHeroes()
	{
		String[] nameArray = Actor.getRosterNames();
		for (int i = 0; i < nameArray.length; i++)
		{
			Actor selfHero = Actor.findByName(nameArray[i]);
			
			int maxHpValue = Actor.getIntAttribute(selfHero, "hp");
			int currentHpValue = Actor.getIntAttribute(selfHero, "nowhp");
			
			int mpMax = Actor.getIntAttribute(selfHero, "mp");
			int mpCurrent = Actor.getIntAttribute(selfHero, "nowmp");
			
			if (currentHpValue >= maxHpValue)
			{
				Actor.setIntAttribute(selfHero, "nowhp", maxHpValue);
			}
			if (mpCurrent >= mpMax)
			{
				Actor.setIntAttribute(selfHero, "nowmp", mpMax);
			}
		}
	}
	
	private void writeRecord(MenuSource ms)
	{
		int timeCount = (int)((System.currentTimeMillis() - startTime) / 1000L);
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
		
		ms.writeString(GameMap.getSceneTitle());
		
		String[] team = Actor.getRosterNames();
		
		for (int i = 0; i < team.length; i++)
		{
			ms.writeString(team[i]);
			ms.writeInt(Actor.getIntAttribute(Actor.findByName(team[i]), "lv"));
		}
		
		// Empty team slots up to three
		for (int i = 0; i < 3 - team.length; i++)
		{
			ms.writeString("-1");
			ms.writeInt(-1);
		}
		
		Actor roleHero = Actor.findByName("zhouyu");
		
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
			Actor onlyHero = Actor.findByName(team[i]);
			ms.writeInt(Actor.getIntAttribute(onlyHero, "lv"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "hp"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "nowhp"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "mp"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "nowmp"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "anger"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "at"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "def"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "dex"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "exp"));
			ms.writeInt(Actor.getIntAttribute(onlyHero, "nowexp"));
			
			Actor2[] skills = Actor.getUnlockedSkills(onlyHero);
			ms.writeInt(skills.length);
			for (int j = 0; j < skills.length; j++)
			{
				ms.writeInt(skills[j].getId());
				ms.writeInt(onlyHero.getSkillLevel(skills[j]));
			}
			
			Effect[] effects = Actor.getEffects(onlyHero);
			ms.writeInt(effects.length);
			for (int j = 0; j < effects.length; j++)
			{
				ms.writeInt(effects[j].getId());
			}
		}
		
		ms.writeInt(Actor.getIntAttribute(roleHero, "money"));
		
		Vector countEffect = Actor.countEffects();
		ms.writeInt(countEffect.size());
		for (int i = 0; i < countEffect.size(); i += 2)
		{
			int id = ((Effect)countEffect.elementAt(i)).getId();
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
			int value = Chapter.getState(chapterArray[i]);
			ms.writeInt(headValue);
			ms.writeInt(value);
		}
		ms.finish();
	}
	
	private void loadGame(int recordNum)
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
		recordData[0] = recordStores[0].readAll();
		recordData[1] = recordStores[1].readAll();
		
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
				dialogIndexes[i] = GameUtil.getInt(recordData[i], 0);
				dialogNames[i] = (String)recordData[i].elementAt(1);
				content[i][0] = (String)recordData[i].elementAt(2);
				dialogCodes[i][0] = GameUtil.getInt(recordData[i], 3);
				content[i][1] = (String)recordData[i].elementAt(4);
				dialogCodes[i][1] = GameUtil.getInt(recordData[i], 5);
				content[i][2] = (String)recordData[i].elementAt(6);
				dialogCodes[i][2] = GameUtil.getInt(recordData[i], 7);
				
				for (int j = 0; j < 3; j++)
				{
					if (!content[i][j].equals("-1"))
					{
						Actor _heroCache = Actor.findByName(content[i][j]);
						Sprite headBg = Actor.getLayer(_heroCache, "map");
						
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
			dialogSprites[index].nextFrame();
			if (dialogSprites[index].getFrame() >= dialogSprites[index].getFrameCount() - 1)
			{
				dialogSprites[index].setFrame(0);
				isEffectPlaying = false;
			}
		}
	}
	
	private void loadSelectedHero()
	{
		String _itemName = Effect.getStringAttribute(selectedItem, "name");
		Vector v = Actor.getEffectsByName(_itemName);
		int count = GameUtil.unboxInt((Integer)v.elementAt(1));
		if (count == 1)
		{
			GameUtil.fillZero(battleCounters2, 0);
		}
	}
	
	private static int calcHitRate(Actor player1)
	{
		int _att = Actor.getIntAttribute(player1, "at");
		int rate = _att / 30 + 10;
		if (rate > 90)
		{
			rate = 90;
		}
		return rate;
	}
	
	private static int calcDodgeRate(Actor player1, Actor player2)
	{
		int _dex1 = Actor.getIntAttribute(player1, "dex");
		int rate = 100 - ((_dex1 - (Actor.getIntAttribute(player2, "dex") + _dex1) / 2) / 10 + 15);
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
		obj.enemyNames2 = names;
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
		return obj.enemyNames2;
	}
	
	static int getScreenWidth(GameCanvas obj)
	{
		return obj.screenWidth;
	}
	
	static Image[] getHeroImages(GameCanvas obj)
	{
		return obj.backgrounds;
	}
	
	static Image[] getBirdImages(GameCanvas obj)
	{
		return obj.backgroundImages;
	}
	
	static Image[] getTileImages(GameCanvas obj)
	{
		return obj.sprites;
	}
	
	static Image[] getEffectImages(GameCanvas obj)
	{
		return obj.battleSprites;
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
		return obj.backgroundImages2;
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
	
	static void setCardsA(GameCanvas obj, Effect[] cards)
	{
		obj.cardsA = cards;
	}
	
	static Effect[] getCardsA(GameCanvas obj)
	{
		return obj.cardsA;
	}
	
	static void setCardsB(GameCanvas obj, Effect[] cards)
	{
		obj.cardsB = cards;
	}
	
	static void setCardsC(GameCanvas obj, Effect[] cards)
	{
		obj.cardsC = cards;
	}
	
	static void setCardsD(GameCanvas obj, Effect[] cards)
	{
		obj.cardsD = cards;
	}
	
	// Places the three sprites off screen on a random side, facing inwards
	static void shuffleLayout(GameCanvas obj)
	{
		obj.arrowDir = (byte)GameUtil.randomRange(0, 1);
		
		int y = obj.screenHeight - obj.screenHeight / 4;
		
		if (obj.arrowDir == 0)
		{
			obj.cloudNear.setAnimation(0, true);
			obj.cloudMid.setAnimation(0, true);
			obj.bossSprite.setAnimation(0, true);
			
			obj.cloudNear.setPosition(-50, y);
			obj.cloudMid.setPosition(-30, y);
			obj.bossSprite.setPosition(-10, y + 2);
			return;
		}
		
		obj.cloudNear.setAnimation(2, true);
		obj.cloudMid.setAnimation(2, true);
		obj.bossSprite.setAnimation(2, true);
		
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
		return obj.menuCursor;
	}

	static void loadRecord(GameCanvas obj, int record)
	{
		int recordNum = record;
		int name_hex = 61;
		
		MapScreen.offsetX = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
		MapScreen.offsetY = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
		Actor hero = Actor.findByName("zhouyu");
		hero.setTileX(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		hero.setTileY(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		hero.setPixelX(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		hero.setPixelY(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		hero.setDirection(GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		
		for (int j = 0; j < 3; j++)
		{
			if (!obj.content[recordNum][j].equals("-1"))
			{
				Actor player = Actor.findByName(obj.content[recordNum][j]);
				Actor.addToRoster(obj.content[recordNum][j]);
				
				if (obj.content[recordNum][j].equals("zhouyu"))
				{
					Actor.addStringAttribute(player, "name", "\u8d75\u4e91");
				}

				if (obj.content[recordNum][j].equals("xiaoqiao"))
				{
					Actor.addStringAttribute(player, "name", "\u5c0f\u4e54");
				}
				
				if (obj.content[recordNum][j].equals("diaochan"))
				{
					Actor.addStringAttribute(player, "name", "\u8c82\u8749");
				}
	
				Actor.setIntAttribute(player, "lv", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "hp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "nowhp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "mp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "nowmp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "anger", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "at", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "def", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "dex", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "exp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				Actor.setIntAttribute(player, "nowexp", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
				
				Actor.unlockSkills(player);
				int count = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
				for (int i = 0; i < count; i++)
				{
					int key = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
					int value = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
					player.setSkillLevel(Actor2.byIndex(key), value);
				}

				count = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
				player.clearEffects();
				for (int i = 0; i < count; i++)
				{
					int _effectId = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
					player.effects.addElement(Effect.getByIndex(_effectId));
				}
			}
		}
		
		Actor role = Actor.findByName("zhouyu");
		
		Actor.setIntAttribute(role, "money", GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		
		int effectAmount = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
		Actor.clearGlobalEffects();
		for (int i = 0; i < effectAmount; i += 2)
		{
			Actor.addGlobalEffects(Effect.getByIndex(GameUtil.getInt(obj.recordData[recordNum], ++name_hex)), 
					GameUtil.getInt(obj.recordData[recordNum], ++name_hex));
		}
		
		int chapAmount = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
		
		for (int i = 0; i < chapAmount / 2; i++)
		{
			int key = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
			int value = GameUtil.getInt(obj.recordData[recordNum], ++name_hex);
			Chapter.setState(Chapter.getByIndex(key), value);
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
					obj.batSprites[i].setAnimation(1, true);
				}
				else
				{
					obj.batSprites[i].setX(GameMap.mapWidth << 4);
					obj.batSprites[i].setAnimation(0, true);
				}
			}
			
			for (int i = 0; i < obj.cloudCount; i++)
			{
				obj.backSprites[i] = ResourceLoader.createSpriteWithImage("yun", yunImg);
				obj.backSprites[i].setX(GameUtil.randomRange(0, GameMap.mapWidth << 4));
				obj.backSprites[i].setY(GameUtil.randomRange(0, GameMap.mapHeight << 4));
			}
			obj.loadFlag = (byte)GameUtil.randomRange(1, 5);
			obj.dirFlagB = (byte)GameUtil.randomRange(0, 1);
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
