/*
 * Runs the whole game on one canvas. A thread loops in run(): it reads the key bits that
 * keyPressed and keyReleased keep in InputState, lets the handler for the current state change
 * fields and pick the next state, then calls updateState() for per-frame animation and battle
 * timing and repaints through paintScreen(). The state field is the one switch that input, update
 * and paint all share. Sub-screens are grouped with StateInfo.parentOf, so one painter and one
 * update block serve a whole menu family. Menu cursors and cached lists (heroes, items, shop
 * goods, quests) live in fields that must be loaded before the state that reads them is entered.
 * Battles run from stateBattleInit through hero choice, commands, hero action, enemy turn and
 * results, with frameCounter timing each step. Two MenuSource stores hold save records, written by
 * writeRecord and read by refreshSaveSlots, loadGame and loadRecord, and static accessors let
 * other classes reach this canvas's private fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementing GameText and Layout lets the state constants, text tables and layout values such as
 * lineHeight and CHAR_WIDTH be used without a prefix; Runnable supplies the loop that thread runs.
 */
public final class GameCanvas extends Canvas implements GameText, Runnable, Layout
{
    /**
     * Owning application, used for platformRequest and notifyDestroyed when the player leaves the
     * game.
     */
    private Midlet midlet;
    /**
     * Built in the constructor around this canvas but not started there; its run() is the game
     * loop.
     */
    Thread thread;
    InputState input;
  /**
   * Timestamp taken at the top of each loop pass; together with frameDuration it limits the loop
   * to one pass per 33 ms.
   */
  private long frameStartTime;
  private long frameDuration;
    /**
     * Exposed through getButtonImages; drawCorners puts entry 0 in the bottom-left corner and
     * entry 1 in the bottom-right.
     */
    private Image[] buttonImages = new Image[2];
   /**
    * Main menu art: 0 the background, 1 the menu strip, 2 the highlighted strip shown through a
    * one-row clip. It is loaded in run and cleared by prepareMapScreen and by the game-over path.
    */
   private Image[] mainMenuImages = new Image[3];
    /**
     * Exposed through getFaceImages; entry 0 is the portrait drawFace shows for the enemy side
     * when given face index -99.
     */
    private Image enemyFaceImages[] = new Image[1];
   /**
    * Shared interface art indexed by number in every painter: pairs such as 2 and 3, 4 and 5, or 6
    * and 7 are frame images, 8 to 10 are strips passed to drawNumber, 11 is the blinking arrow.
    * Exposed through getMapInterfaceImages.
    */
   private Image[] interfaceImages = new Image[49];
   /**
    * Battle art exposed through getFightInterfaceImages: 0 and 1 the command strip and its
    * highlight, 2 to 4 stat labels, 5 to 10 the bar image pairs, 11 to 13 number strips, 14 the
    * image shown when an attack misses.
    */
   private Image[] battleInterfaceImages = new Image[15];
   /**
    * Four battle backdrops chosen by backgroundIndex; the height of the current one marks where
    * the bottom panel and the stat bars begin.
    */
   private Image[] battleBackgrounds = new Image[4];
    /**
     * Field menu icons: 0 to 6 plain and 7 to 13 the highlighted form of the same entry, picked as
     * 7 + heroIndex.
     */
    private Image fieldMenuImages[] = new Image[14];
   /**
    * Command menu sprite that unfolds frame by frame in stateBattleMenu; the command strip is
    * drawn once it reaches frame 2.
    */
   private Sprite commandMenuSprite;
    /**
     * Battle cursor drawn at cursorX, cursorY; updateFighterSelect restarts it once per six-tick
     * cycle.
     */
    private Sprite cursorSprite;
   /**
    * Hit spark played over the struck fighter: animation 0 when a hero hits, 1 when an enemy hits,
    * 2 for any critical.
    */
   private Sprite attackSprite;
    /**
     * Map sprites of the up to three saved heroes in each save slot, rebuilt by refreshSaveSlots;
     * null where that party place was empty.
     */
    private Sprite[][] recordHeroSprites = new Sprite[2][3];
   /**
    * Walkers shown on the loading screen; they are handed in through the setLoading* setters and
    * placed by placeLoadingWalkers, and drawing skips them while they are null.
    */
   private Sprite loadingZhouyuSprite;
   private Sprite loadingXiaoqiaoSprite;
   private Sprite loadingDiaochanSprite;
    /**
     * Bird and cloud sprites of the current map, created by initScenery; their positions are map
     * pixels and they are drawn shifted by MapScreen.offsetX and offsetY.
     */
    private Sprite[] birdSprites;
    private Sprite[] cloudSprites;
    /**
     * Read once when the canvas is built; when false every frame is drawn into bufferImage and
     * then copied to the screen in paint.
     */
    private boolean doubleBuffered = isDoubleBuffered();
  /**
   * Target of all drawing: the off-screen buffer's Graphics, or the Graphics passed to paint when
   * the platform double-buffers.
   */
  private Graphics graphics;
    private Image bufferImage;
    private int screenWidth;
    private int screenHeight;
	/**
	 * Tick counters advanced with GameUtil.nextIndex; each one sets the rhythm of one animation:
	 * quiz walkers, title sprites, map scenery, command menu and battle cursor.
	 */
	private int animTick5;
	private int animTick10;
	/**
	 * Set to 0 by run with every move request; updateState steps it to 1 and then hands
	 * pendingAction to Actor.move.
	 */
	private int moveDelay;
	private int mapAnimTick;
	private int commandMenuTick;
	private int cursorAnimTick;
   /**
    * Battle timeline counter: each battle state advances it with stepIfInRange and reads ranges of
    * it to decide what to draw and when to move on.
    */
   private int frameCounter;
   /**
    * Cycle counted with a limit of 20; while it is below 10 the arrows are drawn shifted by one
    * pixel, which makes them blink.
    */
   private int blinkTimer;
   /**
    * Index into battleBackgrounds, set from outside through setBackground.
    */
   private int backgroundIndex;
	/**
	 * Two-step counter; the side's skill effect sprite is reset each time it reaches 2.
	 */
	private int skillEffectTick;
    /**
     * Top-left corner of the battle cursor, computed by pointCursorAt from a fighter's sprite.
     */
    private int cursorX;
    private int cursorY;
	/**
	 * Battle sprite positions at battle start, indexed like myNames and initialEnemyNames; attacks
	 * move sprites next to their target and these positions put them back.
	 */
	private int[][] heroStartPositions;
	private int[][] enemyStartPositions;
   /**
    * True while the current action is a skill rather than a plain attack; both the hero path and
    * the enemy path read it and clear it when the effect ends.
    */
   private boolean usingSkill = false;
	/**
	 * Side the chosen hero skill targets, copied from the skill's getTargetSide.
	 */
	private String skillTargetSide = "enemy";
  /**
   * Portrait sprites of the three heroes, indexed 0 to 2 and also reached through getHeroFaces;
   * dialogue and battle screens animate them with animateFace.
   */
  private Sprite[] dialogSprites = new Sprite[3];
    /**
     * Per save slot: play time in seconds, scene title, and three hero names with levels, decoded
     * from record elements 0 to 7 by refreshSaveSlots.
     */
    private int[] recordPlayTimes = new int[2];
    private String[] recordMapNames = new String[2];
	private String[][] recordHeroNames = new String[2][3];
    private int[][] recordHeroLevels = new int[2][3];
	/**
	 * Play seconds each slot held when the canvas was built; writeRecord adds the session time to
	 * it when a filled slot is saved again.
	 */
	private int[] baseTimes = new int[2];
	/**
	 * True while a hero portrait plays its animation once; animateFace starts the run at random
	 * and clears the flag on the last frame.
	 */
	private boolean faceAnimating = false;
	/**
	 * Quiz screen sprites: 0 and 1 the two walkers, 2 and 3 the signs drawn 20 pixels above them.
	 */
	private Sprite[] introSprites = new Sprite[4];
  /**
   * Goal table of the opened quest, three parallel arrays: item name, count required and count
   * held.
   */
  private String[] itemNames;
  private int[] itemCounts;
  private int[] ownedItemCounts;
	/**
	 * Reward rows from Chapter.buildRewardTable; drawRewards reads column 0 as the kind: 0
	 * experience, 1 money, 2 an item.
	 */
	private int[][] missionRewards;
  /**
   * Movement code waiting for the next update, or -1 when none; run only accepts a new request
   * while it is -1.
   */
  private int pendingAction = -1;
  /**
   * Cursor of the main menu and its sub-screens; every screen that returns to the main menu sets
   * it to its own entry so that entry stays highlighted.
   */
  private int menuCursor;
    /**
     * Volume level 0 to 5 on the title volume screen; MusicPlayer works on 0 to 100, so a level is
     * applied times 20.
     */
    private int volumeLevel;
   private int myIndex;
    private int enemyIndex;
   /**
    * Battle command cursor 0 to 5: attack, skill, defend, items, shop, escape, in the order
    * handleMenuCommand acts on them.
    */
   private int commandCursor;
  /**
   * Reused: the field menu cursor while in stateFieldMenu, then the roster index of the hero shown
   * on the status, equip and skill screens.
   */
  private int heroIndex;
    /**
     * Row in the current hero's battle skill list.
     */
    private int skillCursor;
  /**
   * Reused cursor for the second menu level: equip slot, skill row, item category, system menu
   * entry or save slot, depending on state.
   */
  private int subMenuCursor;
  /**
   * Reused: the skill list page (0 or 1), the shop tab (0 to 3) and the system volume level.
   */
  private int tabIndex;
  /**
   * Cursor in small pop-up menus: item actions, yes/no prompts, target heroes.
   */
  private int actionCursor;
  private int scrollSkillCursor;
  /**
   * List position: [0] is the highlighted row on the visible page, [1] the number of entries
   * scrolled past, so the entry shown under the cursor is listCursor[0] + listCursor[1].
   */
  private int[] listCursor = new int[2];
	/**
	 * Counts up to 15 while a result message shows, then updateState clears the message and leaves
	 * the screen.
	 */
	private int messageTimer;
  /**
   * Chosen quantity minus one on the buy and sell count screens.
   */
  private int quantityCursor;
	/**
	 * Set when the quiz ends and loading starts; read through isNewGame and cleared through
	 * clearNewGame.
	 */
	private boolean newGamePending = false;
    /**
     * Moment the canvas was built; writeRecord measures session play time from it.
     */
    private long startTime;
  /**
   * Working copy of the "money" attribute of ResourceLoader.units[0]; each change is clamped to 0
   * to 99999 and written back.
   */
  private int money;
    /**
     * Top-left corner of the 185 by 208 panel most menu screens draw.
     */
    private int panelX;
    private int panelY;
  /**
   * Roster ids and their actors, parallel arrays filled by loadHeroNames for the field menu
   * screens.
   */
  private String[] rosterNames = null;
  private Actor[] allHeroData = null;
  /**
   * Enemies still standing; removeDeadEnemies shrinks it, so an index into it changes meaning as
   * enemies fall.
   */
  private String[] enemyNames = null;
	/**
	 * Enemy list as the battle began, kept whole for start positions, index lookups and drops.
	 */
	private String[] initialEnemyNames = null;
   /**
    * Party ids for the current battle or menu, as Actor.getRosterNames gives them.
    */
   private String[] myNames = null;
    /**
     * Hero whose turn or target is in play, kept in step with currentHeroData and heroFightSprite
     * by loadCurrentFighter and by the enemy turn.
     */
    private String currentHero;
	private String enemyName;
    private Actor currentHeroData;
    private Actor enemyData;
  /**
   * Battle sprites of the current hero and enemy, used for poses, positions and damage numbers.
   */
  private Sprite heroFightSprite;
    private Sprite enemyFightSprite;
	/**
	 * Unlocked skills per hero, filled by loadBattleSkills at battle start.
	 */
	private Actor2[] zhouyuSkills;
    private Actor2[] xiaoqiaoSkills;
    private Actor2[] diaochanSkills;
    /**
     * Skill picked by the hero or the enemy for the current action.
     */
    private Actor2 mySkill;
    private Actor2 enemySkill;
   /**
    * Effect sprites of the two casters; both are taken from Actor2.sprite when a skill is chosen.
    */
   private Sprite mySkillEffect;
   private Sprite enemyEffect;
  /**
   * Damage numbers kept for drawing, indexed by the attacker's index: damageToEnemies by hero
   * slot, damageToHeroes by enemy slot.
   */
  private int[] damageToEnemies;
    private int[] damageToHeroes;
	/**
	 * Enemy action picked by EncounterTable: 0 a plain attack, 1 a skill, -1 none.
	 */
	private int enemyActionKind;
	/**
	 * Defend stance per party slot, set by the defend command and cleared when a new round starts.
	 */
	private boolean[] heroDefending = new boolean[3];
  /**
   * Result of the last hit and critical rolls in applyAttack; a throw sets attackHit directly.
   */
  private boolean critical = false;
  private boolean attackHit = false;
    /**
     * Cost check of the chosen skill: [0] becomes -1 when mana falls short, [1] when anger does;
     * the skill menu shows the matching warning.
     */
    private int[] skillCostFlags = new int[2];
   /**
    * Lines shown one at a time at the bottom of the battle screen, each for 18 frames.
    */
   private Vector battleLog = new Vector();
   /**
    * Index of the battle log line now shown.
    */
   private byte logScroll;
	/**
	 * True when the battle ended by escaping, which skips experience, drops and money in
	 * stateBattleResult.
	 */
	private boolean escaped = false;
  /**
   * Equipped items per hero in three slots (weapon, clothes, shoes) as filterEquips sorts them;
   * the arrays follow hero identity as equipHeroIndex maps it.
   */
  private Effect[] zhouyuEquips;
  private Effect[] xiaoqiaoEquips;
  private Effect[] diaochanEquips;
   /**
    * Equipment totals of the shown hero in hp, mp, at, def, dex order; the status screen subtracts
    * them to show base stats.
    */
   private int[] heroBonuses;
   /**
    * Level-scaled copy of the "sword" actor made when the status screen opens, used as the
    * opponent for the dex and hit figures.
    */
   private Actor referenceEnemy;
  /**
   * Unlocked skills of the hero shown on the skill screens.
   */
  private Actor2[] heroSkills;
  /**
   * Inventory lists by category, each a Vector of alternating Effect and Integer count.
   */
  private Vector medicineItems;
  private Vector equipItems = new Vector();
  private Vector scrollItems;
  private Vector throwItems;
  private Vector questItems;
  /**
   * The inventory list of the selected category while the item list screen runs.
   */
  private Vector currentItemList = null;
  /**
   * Party ids offered as targets when an item or scroll needs one.
   */
  private String[] heroIds = null;
  /**
   * Item under the list cursor; every item action screen works on it.
   */
  private Effect selectedItem;
  /**
   * Skills of the target hero offered by the skill scroll.
   */
  private Actor2[] scrollSkills;
  /**
   * Amount held of selectedItem, taken from the count half of its list pair.
   */
  private int selectedCount = 0;
    /**
     * Shop stock per tab, set from outside through the setShop*Goods setters.
     */
    private Effect[] shopEquipGoods;
    private Effect[] shopMedicineGoods;
    private Effect[] shopScrollGoods;
    private Effect[] shopThrowGoods;
  /**
   * Goods picked in the shop, kept while the quantity is chosen and confirmed.
   */
  private Effect shopItem = null;
  /**
   * Largest quantity the money covers, at most 999.
   */
  private int maxBuyCount;
	/**
	 * Stat change in hp, mp, at, def, dex order that the equip screen shows for the highlighted
	 * item.
	 */
	private int[] equipStatDelta;
  /**
   * Quests in progress, as listed by the quest screen.
   */
  private Chapter[] quests;
  /**
   * Pop-up result codes: -1 none, otherwise an index into the matching message table; updateState
   * sets each back to -1 after 15 steps of messageTimer.
   */
  private byte equipResult = -1;
    private byte sellResult = -1;
    private byte buyResult = -1;
   private byte saveResult = -1;
    /**
     * Whether the shop and the item menu were opened from the field (true) or from battle; layout,
     * the back target and drawPanelBackground all depend on them.
     */
    private boolean shopFromField = true;
  private boolean itemsFromField = true;
    /**
     * Decoded contents of the two save stores; an empty Vector means the slot holds no record.
     */
    private Vector recordData[] = new Vector[2];
	/**
	 * Map name read from a record by loadGame, exposed through getLocationName.
	 */
	private String locationName;
	/**
	 * Scenery counts and movement: each bird has its own direction and speed, all clouds share
	 * one; direction 0 moves right in map pixels.
	 */
	private byte birdCount;
	private byte cloudCount;
	private byte[] birdDirections;
	private byte cloudDirection;
	private byte[] birdSpeeds;
	private byte cloudSpeed;
	/**
	 * Side the loading walkers come from: 0 walk right from the left edge, any other value walk
	 * left.
	 */
	private byte mapSwitchDirection;
  /**
   * Quiz progress: 0 to questions.length - 1 while answering, then one step per confirm through
   * the summary.
   */
  private byte quizStep = 0;
  /**
   * Answer index 0 to 3 chosen for each question.
   */
  private byte[] choiceIndices = new byte[5];
  /**
   * Stat bonuses the quiz grants, five entries in steps of 3; drawQuiz shows entries 3 and 4
   * multiplied by 10.
   */
  private int[] quizStatBonuses = new int[5];
  /**
   * Throw item in flight: aimed at every enemy, or at one chosen enemy; they choose how damage
   * numbers are drawn.
   */
  private boolean allEnemiesThrow = false;
  private boolean singleTargetThrow = false;
  /**
   * Sound flag, volume and state saved by hideNotify, restored when the player confirms on the
   * pause screen.
   */
  private boolean soundOnBeforePause = false;
  private int volumeBeforePause = 0;
  private StateInfo stateBeforePause = null;
  /**
   * Loader instance used for device data and chapter scripts; most loading goes through its static
   * methods.
   */
  ResourceLoader resourceLoader = new ResourceLoader();
   MapScreen drawer = new MapScreen();
    /**
     * Save stores keyed "record1" and "record2"; writeRecord picks the base play time by that key.
     */
    private MenuSource recordStores[] = new MenuSource[2];
  /**
   * Current screen; the input branches, updateState and paintScreen all dispatch on it.
   */
  private StateInfo state = stateStartup;
    private Image logoImage;
  /**
   * Single slot for the game-over image, loaded when a battle is lost.
   */
  private Image[] animationImages = new Image[1];
  /**
   * Battle helper handed to Leveler; the status screen uses it to scale an actor to a level.
   */
  private Battler battler = new BattleScene(this);

/**
 * Sets up screen metrics, the off-screen buffer when needed and the two save stores, then reads
 * the play time already stored in each slot.
 */
public GameCanvas(Midlet midlet)
{
    this.midlet = midlet;
    // Full-screen mode is set before the size is read, so the width and height taken reflect
    // full-screen mode.
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    MapScreen.setViewSize(screenWidth, screenHeight);
    // Panels start a sixth of the way down and are centred by the next assignment: on a 240 by 320
    // screen panelY is 53 and panelX is (240 - 185) / 2 = 27.
    panelY = screenHeight/6;
    // a 185 pixel wide panel, centred horizontally
    panelX = (screenWidth-185)/2;
    Leveler.setBattler(battler);
    resourceLoader.loadDevices("NOKIA");
    // Without platform double buffering drawing goes into this image; its Graphics keeps the font
    // set here, while the other path in paint sets the font on each Graphics it receives.
    if(!doubleBuffered)
    {
        bufferImage = Image.createImage(screenWidth, screenHeight);
        graphics = bufferImage.getGraphics();
        graphics.setFont(Layout.font);
    }
    // The thread is only built here; nothing in this constructor starts it.
    if(thread == null)
        thread = new Thread(this);
    recordStores[0] = new MenuSource("record1");
    recordStores[1] = new MenuSource("record2");
    // Fills recordData, so it must run before the size checks below read it.
    refreshSaveSlots();
    startTime = System.currentTimeMillis();
    // Element 0 of a record is its play time in seconds; it becomes the base added when that slot
    // is saved again.
    if(recordData[0].size() != 0)
        baseTimes[0] = GameUtil.unboxInt((Integer)recordData[0].elementAt(0));
    if(recordData[1].size() != 0)
        baseTimes[1] = GameUtil.unboxInt((Integer)recordData[1].elementAt(0));
    // Input mode 0 for the title screens; opening the field menu later switches to
    // InputState.menuMode.
    InputState.setMode(0);
}

/**
 * Moves the title cursor over seven entries and, on confirm, prepares and enters the chosen
 * screen.
 */
private void handleMainMenu()
{
    // Seven entries in order: new game, load, more games, volume, help, about, exit.
    menuCursor = InputState.moveCursor(menuCursor, 7);
    // Any of the bits 0x10, 0x4000 or 0x20 confirms, as in every menu of this class.
    if((InputState.keys & 16) != 0 || (InputState.keys & 16384) != 0 || (InputState.keys & 32) != 0)
    {
        if(menuCursor == 0)
        {
            // Builds the quiz scene: two walkers and a sign for each; the second sign reuses the
            // first sign's image instead of loading it again.
            introSprites[0] = ResourceLoader.createSprite("zhugeliang");
            introSprites[1] = ResourceLoader.createSprite("sunshangxiang");
            introSprites[2] = ResourceLoader.createSprite("missionSign");
            introSprites[3] = ResourceLoader.createSpriteWithImage("missionSign", introSprites[2].getImage());
            // Half the space left under eight text lines and 40 pixels, used to place the second
            // walker lower than the first.
            int halfGap = (screenHeight - 8 * Layout.lineHeight - 40) / 2;
            // Random start within 10 to screenWidth - 26, the same band at whose edges updateState
            // turns the walkers.
            introSprites[0].setX(GameUtil.randomRange(10, screenWidth - 26));
            introSprites[1].setX(GameUtil.randomRange(10, screenWidth - 26));
            introSprites[0].setY(20 + (Layout.lineHeight << 2) + 25);
            introSprites[1].setY(20 + (Layout.lineHeight << 2) + 20 + halfGap);
            // Signs sit 20 pixels above their walker; updateState keeps their x in step.
            introSprites[2].setPosition(introSprites[0].getX(), introSprites[0].getY() - 20);
            introSprites[3].setPosition(introSprites[1].getX(), introSprites[1].getY() - 20);
            // Random facing: direction 0 walks right by 5 pixels per step, any other value walks
            // left.
            if(GameUtil.randomRange(0, 1) == 0)
                introSprites[0].setDirection(0);
            else
                introSprites[0].setDirection(2);
            if(GameUtil.randomRange(0, 1) == 0)
                introSprites[1].setDirection(0);
            else
                introSprites[1].setDirection(2);
            introSprites[2].setDirection(2);
            introSprites[3].setDirection(2);
            quizStep = 0; GameUtil.fillZero(quizStatBonuses, 0); // a second new game asks the quiz again
            state = GameText.stateQuiz;
        }
        if(menuCursor == 1)
        {
            menuCursor = 0;
            // The chapter list is emptied before the mission scripts are loaded again, so the load
            // screen starts from the reloaded chapters only.
            ResourceLoader.chapters.removeAllElements();
            resourceLoader.loadChapters("/script/mission/", 58);
            state = GameText.stateLoadMenu;
        }
        if(menuCursor == 2)
        {
            // Any failure of the platform request is ignored so quit still runs.
            try
            {
                midlet.platformRequest("\nhttp://wap.games.example/?from=game");
            }
            catch(Exception _ex) { }
            quit();
        }
        if(menuCursor == 3)
        {
            // Volume 0 to 100 becomes a level 0 to 5, for example 60 / 20 = 3.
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

/**
 * On the more-games screen a confirm makes the platform request and quits; the back bit 0x40 quits
 * without it.
 */
private void handleMoreGames()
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


  /**
   * Game loop: handles input for the current state, then updates and repaints once per pass,
   * sleeping so each pass takes at least 33 ms.
   */
  public final void run()
  {
    for (;;)
    {
      this.frameStartTime = System.currentTimeMillis();
      // Exit prompt: confirm loads the more-games art and shows it; back returns to the main menu
      // with Exit (6) still highlighted.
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
        // Each menu branch clears the key bits after using them, so one press acts only once.
        InputState.clearKeys();
      }
      else if (this.state == stateMoreGames)
      {
        handleMoreGames();
        InputState.clearKeys();
      }
      else if (this.state == stateReturnToTitle)
      {
        // Prompt reached from the system menu: confirm reloads the main menu art, freed earlier by
        // prepareMapScreen, and goes to the title; back returns with entry 3 highlighted.
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          ResourceLoader.loadImages("/mainMenu/", this.mainMenuImages);
          this.state = stateMainMenu;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.subMenuCursor = 3;
          this.state = stateSystemMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateMainMenu)
      {
        handleMainMenu();
        InputState.clearKeys();
      }
      else if (this.state == stateLoadMenu)
      {
        // Two slots; only a slot whose record is not empty starts loading.
        this.menuCursor = InputState.moveCursor(this.menuCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.recordData[0].size() != 0) && (this.menuCursor == 0))
          {
            loadGame(0);
            // loadGame decodes the map data first; then the loading screen runs, and updateState
            // enters the map once LoadingScreen.state reaches 2.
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
        // Back highlights Load (1) on the main menu.
        if ((InputState.keys & 0x40) != 0)
        {
          this.menuCursor = 1;
          this.state = stateMainMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateVolumeMenu)
      {
        // Left and right change the level with wraparound over 0 to 5, and the new level is
        // applied at once as level times 20.
        this.volumeLevel = InputState.moveCursorSideways(this.volumeLevel, 6);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x2000) != 0) || ((InputState.keys & 0x8000) != 0)) {
          MusicPlayer.setVolume(this.volumeLevel * 20);
        }
        // Confirm and back both leave, since the volume is already applied.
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
        // About has three pages, switched with the cursor and drawn by paintScreen.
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
        // Each of the bits 0x400, 0x800, 0x1000 and 0x2000 picks answer 0 to 3 for the current
        // question and moves on; the bound check ignores these presses once every question has an
        // answer.
        if (((InputState.keys & 0x400) != 0) && (this.quizStep < questions.length))
        {
          this.choiceIndices[this.quizStep] = 0;
          this.quizStep = ((byte)(this.quizStep + 1));
        }
        if (((InputState.keys & 0x800) != 0) && (this.quizStep < questions.length))
        {
          this.choiceIndices[this.quizStep] = 1;
          this.quizStep = ((byte)(this.quizStep + 1));
        }
        if (((InputState.keys & 0x1000) != 0) && (this.quizStep < questions.length))
        {
          this.choiceIndices[this.quizStep] = 2;
          this.quizStep = ((byte)(this.quizStep + 1));
        }
        if (((InputState.keys & 0x2000) != 0) && (this.quizStep < questions.length))
        {
          this.choiceIndices[this.quizStep] = 3;
          this.quizStep = ((byte)(this.quizStep + 1));
        }
        // After the last answer a confirm tallies the answers once: GameText.heroStats maps
        // question and answer to a code 1 to 5, and code c adds 3 to quizStatBonuses[c - 1]. Two
        // answers with code 2 give quizStatBonuses[1] = 6. quizStep then moves past
        // questions.length onto the summary.
        if ((this.quizStep == questions.length) && (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)))
        {
          for (int questionIndex = 0; questionIndex < this.choiceIndices.length; questionIndex++)
          {
            if (GameText.heroStats[questionIndex][this.choiceIndices[questionIndex]] == 1) {
              this.quizStatBonuses[0] += 3;
            }
            if (GameText.heroStats[questionIndex][this.choiceIndices[questionIndex]] == 2) {
              this.quizStatBonuses[1] += 3;
            }
            if (GameText.heroStats[questionIndex][this.choiceIndices[questionIndex]] == 3) {
              this.quizStatBonuses[2] += 3;
            }
            if (GameText.heroStats[questionIndex][this.choiceIndices[questionIndex]] == 4) {
              this.quizStatBonuses[3] += 3;
            }
            if (GameText.heroStats[questionIndex][this.choiceIndices[questionIndex]] == 5) {
              this.quizStatBonuses[4] += 3;
            }
          }
          this.quizStep = ((byte)(this.quizStep + 1));
        }
        else if ((this.quizStep == 6) && (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)))
        {
          // On step 6, the step drawQuiz shows the bonuses on, a confirm flags a new game for the
          // loader and starts loading.
          this.newGamePending = true;
          LoadingScreen.begin(1);
          this.state = stateLoading;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateMap)
      {
        // A move is taken only when none is waiting and no dialogue shows. Each check overwrites
        // pendingAction, so with several bits held the last matching one wins; updateState passes
        // the code to Actor.move.
        if ((this.pendingAction == -1) && (!MapScreen.dialogueVisible))
        {
          this.moveDelay = 0;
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
        // The map branch never clears the key bits, so a held direction keeps asking for moves
        // until keyReleased drops its bit.
        Actor.processEvents(ResourceLoader.units[0]);
        // When a dialogue opens, a hero speaker (index 0 to 2) restarts its portrait animation and
        // the dialogue state takes over.
        if (MapScreen.dialogueVisible)
        {
          if ((MapScreen.speakerIndex == 0) || (MapScreen.speakerIndex == 1) || (MapScreen.speakerIndex == 2)) {
            this.dialogSprites[MapScreen.speakerIndex].setAnimation(0);
          }
          this.state = stateDialogue;
        }
        // The 0x20 bit opens the field menu only while no dialogue or script runs; money, party
        // and save slots are read fresh first.
        if (((InputState.keys & 0x20) != 0) && (!MapScreen.dialogueVisible) && (!ScriptRunner.isScriptRunning()))
        {
          InputState.setMode(InputState.menuMode);
          this.money = Actor.getIntAttribute(ResourceLoader.units[0], "money");
          this.myNames = Actor.getRosterNames();
          refreshSaveSlots();
          this.state = stateFieldMenu;
        }
      }
      else if (this.state == stateDialogue)
      {
        // Events keep running until the dialogue closes; pending rewards are shown before the map
        // resumes.
        Actor.processEvents(ResourceLoader.units[0]);
        if (!MapScreen.dialogueVisible)
        {
          if ((MapScreen.speakerIndex == 0) || (MapScreen.speakerIndex == 1) || (MapScreen.speakerIndex == 2)) {
            this.dialogSprites[MapScreen.speakerIndex].setAnimation(0);
          }
          if (Actor.rewardsPending)
          {
            this.missionRewards = Chapter.buildRewardTable();
            this.state = stateReward;
          }
          else
          {
            // No rewards pending: straight back to the map.
            this.state = stateMap;
          }
        }
        InputState.clearKeys();
      }
      else if (this.state == stateReward)
      {
        // Confirm applies the rewards and clears Actor.rewardsPending, so they are granted only
        // once.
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
        // heroIndex serves as the field menu cursor over seven entries: status, equip, skills,
        // items, quests, shop, system.
        this.heroIndex = InputState.moveCursor(this.heroIndex, 7);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          // Menus opened from here know they came from the field, and list cursors start at the
          // top.
          this.itemsFromField = true;
          this.shopFromField = true;
          GameUtil.fillZero(this.listCursor, 0);
          this.subMenuCursor = 0;
          if (this.heroIndex == 0)
          {
            // Status: the opponent for the shown chances is the "sword" actor scaled to the
            // party's average level, so levels 4, 6 and 5 give 15 / 3 = 5.
            loadHeroNames();
            // loadHeroEquips reads rosterNames and allHeroData, so loadHeroNames has to run first.
            loadHeroEquips();
            int totalLevel = 0;
            for (int i = 0; i < this.rosterNames.length; i++) {
              totalLevel = Actor.getIntAttribute(Actor.findByName(this.rosterNames[i]), "lv") + totalLevel;
            }
            // heroIndex is 0 in this branch, so the bonuses shown first are those of the first
            // roster hero.
            this.heroBonuses = getHeroEquipBonus(this.rosterNames[0]);
            this.referenceEnemy = this.battler.applyLevel(Actor.findByName("sword"), totalLevel / this.rosterNames.length, false);
            this.state = stateStatus;
          }
          if (this.heroIndex == 1)
          {
            // From here on heroIndex picks a roster hero instead of a field menu entry.
            this.heroIndex = 0;
            loadHeroNames();
            loadHeroEquips();
            loadEquipItems();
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
            // All five item lists are loaded now, because the category screen switches between
            // them without reloading.
            this.medicineItems = Actor.getEffectsByType("\u836f\u54c1");
            loadEquipItems();
            this.scrollItems = Actor.getEffectsByType("\u5377\u8f74");
            this.throwItems = Actor.getEffectsByType("\u6295\u63b7");
            this.questItems = Actor.getEffectsByType("\u4efb\u52a1");
            this.state = stateItemCategory;
          }
          // Quests: only chapters in progress are listed.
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
            // Save slots are reread so the save screen matches what storage holds.
            refreshSaveSlots();
            this.heroIndex = 0;
            this.state = stateSystemMenu;
          }
        }
        // Back returns to the map; heroIndex goes to 0 so the menu reopens on its first entry.
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 0;
          this.state = stateMap;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateGameOver)
      {
        // Confirm leaves the lost battle and returns to the title with fresh main menu art.
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.shopFromField = true;
          this.itemsFromField = true;
          this.animationImages[0] = null;
          GameMap.endBattle();
          refreshHeroStates(); // as a win or an escape does: the fallen heroes stand again with 1 HP and may act
          // The images are cleared before loading again into the same array.
          ResourceLoader.clearImages(this.mainMenuImages);
          ResourceLoader.loadImages("/mainMenu/", this.mainMenuImages);
          Actor2.resetAll();
          this.state = stateMainMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateStatus)
      {
        // Left and right switch heroes with wraparound and recompute the equipment totals shown.
        this.heroIndex = InputState.moveCursorSideways(this.heroIndex, this.rosterNames.length);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0)) {
          this.heroBonuses = getHeroEquipBonus(this.rosterNames[this.heroIndex]);
        }
        // Back returns to the field menu with its first entry highlighted.
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 0;
          this.state = stateFieldMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateEquipHero)
      {
        this.heroIndex = InputState.moveCursorSideways(this.heroIndex, this.rosterNames.length);
        // Down (0x2) or confirm opens the three equipment slots of the shown hero.
        if (((InputState.keys & 0x2) != 0) || ((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.subMenuCursor = 0;
          this.state = stateEquipSlots;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.subMenuCursor = 0;
          // Back leaves heroIndex at 1 so Equip stays highlighted in the field menu.
          this.heroIndex = 1;
          this.state = stateFieldMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateEquipSlots)
      {
        // The 0x1 bit on the first slot returns to hero choice; it is tested before moveCursor,
        // which still runs on the same keys afterwards.
        if (((InputState.keys & 0x1) != 0) && (this.subMenuCursor == 0)) {
          this.state = stateEquipHero;
        }
        this.subMenuCursor = InputState.moveCursor(this.subMenuCursor, 3);
        // The 0x8 bit opens the list of wearables when it has entries, with the first entry's stat
        // change computed for display.
        if (((InputState.keys & 0x8) != 0) && (this.equipItems.size() != 0))
        {
          this.subMenuCursor = 0;
          this.equipStatDelta = getItemStatDelta(equipHeroIndex(), (Effect)this.equipItems.elementAt(0));
          this.state = stateEquipList;
        }
        // Confirm on a slot that holds an item asks whether to take it off; the slot array is
        // chosen by hero identity, not roster position.
        if ((((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) && (((equipHeroIndex() == 0) && (this.zhouyuEquips[this.subMenuCursor] != null)) || ((equipHeroIndex() == 1) && (this.xiaoqiaoEquips[this.subMenuCursor] != null)) || ((equipHeroIndex() == 2) && (this.diaochanEquips[this.subMenuCursor] != null)))) {
          this.state = stateUnequip;
        }
        // Back returns to hero choice with the slot cursor reset.
        if ((InputState.keys & 0x40) != 0)
        {
          this.subMenuCursor = 0;
          this.state = stateEquipHero;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateUnequip)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if (equipHeroIndex() == 0)
          {
            // Removes the item from the hero and empties the slot; loadEquipItems then rereads the
            // inventory, which may list the item again.
            Actor.removeEffect(this.allHeroData[this.heroIndex], this.zhouyuEquips[this.subMenuCursor]);
            this.zhouyuEquips[this.subMenuCursor] = null;
          }
          if (equipHeroIndex() == 1)
          {
            Actor.removeEffect(this.allHeroData[this.heroIndex], this.xiaoqiaoEquips[this.subMenuCursor]);
            this.xiaoqiaoEquips[this.subMenuCursor] = null;
          }
          if (equipHeroIndex() == 2)
          {
            Actor.removeEffect(this.allHeroData[this.heroIndex], this.diaochanEquips[this.subMenuCursor]);
            this.diaochanEquips[this.subMenuCursor] = null;
          }
          loadEquipItems();
          this.state = stateEquipSlots;
        }
        // Back cancels without changes.
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateEquipSlots;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateEquipList)
      {
        // equipItems holds Effect and count pairs, so it has size / 2 entries, shown in at most
        // three rows.
        this.listCursor = InputState.moveGrid(this.listCursor, this.equipItems.size() / 2 > 3 ? 3 : this.equipItems.size() / 2, this.equipItems.size() / 2);
        if (this.listCursor[0] < this.equipItems.size())
        {
          // Addition binds tighter than the shift, so the pair index is (row + offset) * 2: row 1
          // with offset 2 reads element 6, and its count sits at element 7.
          this.selectedItem = ((Effect)this.equipItems.elementAt(this.listCursor[0] + this.listCursor[1] << 1));
          // The stat change is recomputed every frame the cursor is on an entry, which also undoes
          // the sign flip drawEquipMenu applies to it.
          this.equipStatDelta = getItemStatDelta(equipHeroIndex(), this.selectedItem);
        }
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x40) != 0)) {
          this.state = stateEquipSlots;
        }
        // Confirm asks for confirmation only when an item is under the cursor.
        if ((((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) && (this.equipItems != null) && (this.listCursor[0] < this.equipItems.size()) && (this.selectedItem != null)) {
          this.state = stateEquipConfirm;
        }
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateEquipSlots;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateEquipConfirm)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          // The item's "type" decides equipResult: 0 when the type belongs to the shown hero,
          // otherwise a nonzero index into equipResultMessages chosen by type. Whatever the value,
          // its message shows until updateState returns to the list.
          String equipKindName = Effect.getStringAttribute(this.selectedItem, "type");
          if (equipHeroIndex() == 0)
          {
            if ((equipKindName.equals("\u5251")) || (equipKindName.equals("\u7537\u88c5")) || (equipKindName.equals("\u7537\u978b"))) {
              this.equipResult = 0;
            }
            if (equipKindName.equals("\u6247")) {
              this.equipResult = 2;
            }
            if (equipKindName.equals("\u7b1b")) {
              this.equipResult = 3;
            }
            if ((equipKindName.equals("\u5973\u88c5")) || (equipKindName.equals("\u5973\u978b"))) {
              this.equipResult = 4;
            }
          }
          if (equipHeroIndex() == 1)
          {
            if ((equipKindName.equals("\u6247")) || (equipKindName.equals("\u5973\u88c5")) || (equipKindName.equals("\u5973\u978b"))) {
              this.equipResult = 0;
            }
            if ((equipKindName.equals("\u5251")) || (equipKindName.equals("\u7537\u88c5")) || (equipKindName.equals("\u7537\u978b"))) {
              this.equipResult = 1;
            }
            if (equipKindName.equals("\u7b1b")) {
              this.equipResult = 3;
            }
          }
          if (equipHeroIndex() == 2)
          {
            if ((equipKindName.equals("\u7b1b")) || (equipKindName.equals("\u5973\u88c5")) || (equipKindName.equals("\u5973\u978b"))) {
              this.equipResult = 0;
            }
            if ((equipKindName.equals("\u5251")) || (equipKindName.equals("\u7537\u88c5")) || (equipKindName.equals("\u7537\u978b"))) {
              this.equipResult = 1;
            }
            if (equipKindName.equals("\u6247")) {
              this.equipResult = 2;
            }
          }
          // Only a 0 result equips: the hero's "name" attribute is checked once more against each
          // hero's set of types before Actor.addEffect, and then slots, inventory and cursor are
          // refreshed.
          if (this.equipResult == 0)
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
            loadEquipItems();
            // The list cursor goes back to the top since the list has changed.
            GameUtil.fillZero(this.listCursor, 0);
          }
        }
        // Back returns to the list.
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateEquipList;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSkillHero)
      {
        // Left and right switch heroes and reload that hero's unlocked skills.
        this.heroIndex = InputState.moveCursorSideways(this.heroIndex, this.rosterNames.length);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0)) {
          this.heroSkills = Actor.getUnlockedSkills(this.allHeroData[this.heroIndex]);
        }
        if (((InputState.keys & 0x2) != 0) || ((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.subMenuCursor = 0;
          this.tabIndex = 0;
          this.state = stateSkillList;
        }
        // Back keeps Skills (2) highlighted in the field menu.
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
        if (this.tabIndex == 0) {
          // The first page offers up to five rows; the second page, below, holds whatever is left.
          this.subMenuCursor = InputState.moveCursor(this.subMenuCursor, this.heroSkills.length > 5 ? 5 : this.heroSkills.length);
        }
        if (this.tabIndex == 1) {
          this.subMenuCursor = InputState.moveCursor(this.subMenuCursor, this.heroSkills.length - 5);
        }
        // Page switching exists only with more than five skills, and changing page returns to the
        // first row.
        if (this.heroSkills.length > 5)
        {
          this.tabIndex = InputState.moveCursorSideways(this.tabIndex, 2);
          if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0)) {
            this.subMenuCursor = 0;
          }
        }
        // Confirm shows the texts of the selected skill.
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateSkillInfo;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.subMenuCursor = 0;
          this.tabIndex = 0;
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
        // Five categories: medicine, scrolls, equipment, throwables, quest items.
        this.subMenuCursor = InputState.moveCursor(this.subMenuCursor, itemCategoryNames.length);
        if (((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          GameUtil.fillZero(this.listCursor, 0);
          this.selectedItem = null;
          this.state = stateItemList;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.subMenuCursor = 0;
          GameUtil.fillZero(this.listCursor, 0);
          this.heroIndex = 3;
          // Back returns where the item menu was opened from: the field menu with Items (3)
          // highlighted, or the battle command menu.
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
        // The list is chosen by category on every frame, so it follows lists replaced after a use
        // or a sale.
        this.selectedItem = null;
        if (this.subMenuCursor == 0) {
          this.currentItemList = this.medicineItems;
        }
        if (this.subMenuCursor == 1) {
          this.currentItemList = this.scrollItems;
        }
        if (this.subMenuCursor == 2) {
          this.currentItemList = this.equipItems;
        }
        if (this.subMenuCursor == 3) {
          this.currentItemList = this.throwItems;
        }
        if (this.subMenuCursor == 4) {
          this.currentItemList = this.questItems;
        }
        this.listCursor = InputState.moveGrid(this.listCursor, this.currentItemList.size() / 2 > 5 ? 5 : this.currentItemList.size() / 2, this.currentItemList.size() / 2);
        // the list holds item and count pairs
        if (this.currentItemList.size() / 2 != 0)
        {
          this.selectedItem = ((Effect)this.currentItemList.elementAt(this.listCursor[0] + this.listCursor[1] << 1));
          // The count half of the pair is read now because the sell screens and the last-item
          // check depend on it.
          this.selectedCount = GameUtil.unboxInt((Integer)this.currentItemList.elementAt((this.listCursor[0] + this.listCursor[1] << 1) + 1));
          if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
            this.actionCursor = 0;
            this.state = stateItemAction;
          }
        }
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x40) != 0))
        {
          GameUtil.fillZero(this.listCursor, 0);
          this.state = stateItemCategory;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateItemAction)
      {
        // Number of actions per category: medicine and scrolls get use, sell and info; equipment
        // and quest items get sell and info; throwables gain use only in battle. These counts
        // match the option tables paintItemMenu draws.
        int maxIndex = 0;
        if (this.subMenuCursor == 0) {
          maxIndex = 3;
        }
        if (this.subMenuCursor == 1) {
          maxIndex = 3;
        }
        if (this.subMenuCursor == 2) {
          maxIndex = 2;
        }
        if (this.subMenuCursor == 3) {
          maxIndex = this.itemsFromField ? 2 : 3;
        }
        if (this.subMenuCursor == 4) {
          maxIndex = 2;
        }
        this.actionCursor = InputState.moveCursor(this.actionCursor, maxIndex);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if (this.subMenuCursor == 0)
          {
            if (this.actionCursor == 0) {
              this.state = stateUseConfirm;
            }
            if (this.actionCursor == 1) {
              // With only one item held the quantity screen is skipped.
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
          if (this.subMenuCursor == 1)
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
          if (this.subMenuCursor == 2)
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
          if (this.subMenuCursor == 3)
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
          if (this.subMenuCursor == 4)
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
          // The pop-up cursor restarts on the first option for the next screen.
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
        // Yes sells quantityCursor + 1 items at a quarter of the price each, with the quarter
        // rounded down first: price 90 and three items give 90 / 4 * 3 = 66. The sellResult check
        // stops a second sale while the result message shows.
        this.actionCursor = InputState.moveCursor(this.actionCursor, yesNoOptions.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.actionCursor == 0) && (this.sellResult == -1))
          {
            int itemPrice = Effect.getIntAttribute(this.selectedItem, "price");
            int realPrice = itemPrice / 4 * (this.quantityCursor + 1);
            this.money += realPrice;
            this.actionCursor = 0;
            this.sellResult = 0;
            // The sold amount is removed from the shared inventory before the category list below
            // is refreshed.
            Actor.removeGlobalEffects(this.selectedItem, this.quantityCursor + 1);
            this.selectedItem = null;
            // Money stays within 0 to 99999 before it is written back.
            if (this.money >= 99999) {
              this.money = 99999;
            }
            if (this.money < 0) {
              this.money = 0;
            }
            Actor.setIntAttribute(ResourceLoader.units[0], "money", this.money);
            if (this.subMenuCursor == 0) {
              this.medicineItems = Actor.getEffectsByType("\u836f\u54c1");
            }
            if (this.subMenuCursor == 1) {
              this.scrollItems = Actor.getEffectsByType("\u5377\u8f74");
            }
            if (this.subMenuCursor == 2) {
              loadEquipItems();
            }
            if (this.subMenuCursor == 3) {
              this.throwItems = Actor.getEffectsByType("\u6295\u63b7");
            }
            if (this.subMenuCursor == 4) {
              this.questItems = Actor.getEffectsByType("\u4efb\u52a1");
            }
            GameUtil.fillZero(this.listCursor, 0);
          }
          // No, and back as well, return to the quantity screen.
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
        // The quantity wraps within 0 to selectedCount - 1; the amount used is one more.
        this.quantityCursor = InputState.moveCursorSideways(this.quantityCursor, this.selectedCount);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateSellConfirm;
        }
        // Back resets the quantity and returns to the action menu.
        if ((InputState.keys & 0x40) != 0)
        {
          this.quantityCursor = 0;
          this.actionCursor = 0;
          this.state = stateItemAction;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateUseConfirm)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, yesNoOptions.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          // Medicine with target mode 3 acts on the whole party at once; any other mode asks for a
          // target first.
          if ((this.subMenuCursor == 0) && (this.actionCursor == 0))
          {
            int targetMode = this.selectedItem.getTargetMode();
            if (targetMode == 3)
            {
              String[] heroNames = Actor.getRosterNames();
              Actor[] usedItemTargets = new Actor[heroNames.length];
              for (int heroSlot = 0; heroSlot < heroNames.length; heroSlot++) {
                usedItemTargets[heroSlot] = Actor.findByName(heroNames[heroSlot]);
              }
              this.selectedItem.applyTo(usedItemTargets);
              // Healing can pass the maximum, so current hp and mp are clamped after the use.
              clampHeroHpMp();
              // Runs before the removal because it reads the count still held: a count of 1 means
              // this use empties the stack, so the list cursor goes back to the top.
              resetCursorIfLastItem();
              Actor.removeGlobalEffects(this.selectedItem, 1);
              this.medicineItems = Actor.getEffectsByType("\u836f\u54c1");
              // In battle, using an item is the hero's action: the hero is marked done and the
              // enemy turn starts once every hero has acted.
              if (this.itemsFromField)
              {
                this.state = stateItemList;
              }
              else
              {
                this.actionCursor = 0;
                // Refreshes enemyName and enemyData from enemyIndex so the enemy fields stay
                // current.
                loadCurrentFighter("enemy");
                this.heroFightSprite.setAnimation(0, false);
                Actor.setIntAttribute(this.currentHeroData, "action", 0);
                if (allHeroesActed())
                {
                  EncounterTable.resetPool();
                  this.critical = false;
                  this.attackHit = false;
                  this.state = stateEnemyTurn;
                }
                else
                {
                  // Otherwise the cursor goes back to the current party slot for the next hero
                  // pick.
                  pointCursorAt(this.myNames[this.myIndex]);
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
          // Scrolls go on to target choice; when No was chosen, the check below sends the player
          // back instead.
          if (this.subMenuCursor == 1)
          {
            this.heroIds = Actor.getRosterNames();
            this.state = stateUseTarget;
          }
          // A throwable in battle: mode 1 hits one chosen enemy, any other mode hits every enemy
          // still listed.
          if ((this.subMenuCursor == 3) && (this.actionCursor == 0) && (!this.itemsFromField))
          {
            int targetMode = this.selectedItem.getTargetMode();
            loadCurrentFighter("enemy");
            this.attackHit = true;
            if (targetMode != 1)
            {
              this.allEnemiesThrow = true;
              Actor[] targets = new Actor[this.enemyNames.length];
              for (int i = 0; i < this.enemyNames.length; i++) {
                targets[i] = Actor.findByName(this.enemyNames[i]);
              }
              this.damageToEnemies = new int[this.enemyNames.length];
              // getAttributeChange gives the unit at element 0 and the amount at element 1; the
              // damage shown is its absolute value, the same for every enemy.
              Vector nowHpChange = this.selectedItem.getAttributeChange("enemy", "nowhp");
              int hpChange = GameUtil.unboxInt((Integer)nowHpChange.elementAt(1));
              for (int i = 0; i < this.damageToEnemies.length; i++) {
                this.damageToEnemies[i] = GameUtil.abs(hpChange);
              }
              // Animation 1 is the casting pose; stateHeroAction waits for it to end before
              // showing numbers.
              this.heroFightSprite.setAnimation(1, false);
              this.selectedItem.applyTo(targets);
              resetCursorIfLastItem();
              Actor.removeGlobalEffects(this.selectedItem, 1);
              this.throwItems = Actor.getEffectsByType("\u6295\u63b7");
              this.state = stateHeroAction;
            }
            else
            {
              // A single-target throw is finished by handleEnemyTargetSelect once an enemy is
              // chosen.
              this.singleTargetThrow = true;
              this.state = stateSelectEnemy;
            }
          }
          // No returns to the action menu.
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
        // The cursor here indexes heroIds, and the item's name decides what confirm does.
        this.actionCursor = InputState.moveCursor(this.actionCursor, this.heroIds.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          // The item whose name equals this literal opens a skill choice for the picked hero; any
          // other item is applied to that hero directly.
          String usedItemName = Effect.getStringAttribute(this.selectedItem, "name");
          if (usedItemName.equals("\u6280\u80fd\u5377\u8f74"))
          {
            this.scrollSkills = Actor.getUnlockedSkills(Actor.findByName(this.heroIds[this.actionCursor]));
            this.state = stateScrollSkill;
          }
          else
          {
            Actor[] usedItemTargets = new Actor[1];
            usedItemTargets[0] = Actor.findByName(this.heroIds[this.actionCursor]);
            // Applies to the one chosen hero, clamps hp and mp, and consumes one item.
            this.selectedItem.applyTo(usedItemTargets);
            clampHeroHpMp();
            resetCursorIfLastItem();
            Actor.removeGlobalEffects(this.selectedItem, 1);
            if (this.subMenuCursor == 0) {
              this.medicineItems = Actor.getEffectsByType("\u836f\u54c1");
            }
            if (this.subMenuCursor == 1) {
              this.scrollItems = Actor.getEffectsByType("\u5377\u8f74");
            }
            // As with party medicine, in battle this use ends the hero's turn.
            if (this.itemsFromField)
            {
              this.state = stateItemList;
            }
            else
            {
              this.actionCursor = 0;
              loadCurrentFighter("enemy");
              this.heroFightSprite.setAnimation(0, false);
              Actor.setIntAttribute(this.currentHeroData, "action", 0);
              if (allHeroesActed())
              {
                EncounterTable.resetPool();
                this.critical = false;
                this.attackHit = false;
                this.state = stateEnemyTurn;
              }
              else
              {
                pointCursorAt(this.myNames[this.myIndex]);
                this.state = stateSelectHero;
              }
            }
          }
        }
        // Back returns to the use prompt.
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateUseConfirm;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateScrollSkill)
      {
        // Raises the chosen skill of the target hero by one level and uses up one scroll.
        this.scrollSkillCursor = InputState.moveCursor(this.scrollSkillCursor, this.scrollSkills.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          // The target hero is the one picked on the previous screen, still held in actionCursor.
          Actor usedItemHero = Actor.findByName(this.heroIds[this.actionCursor]);
          int skillLevel = usedItemHero.getSkillLevel(this.scrollSkills[this.scrollSkillCursor]);
          usedItemHero.setSkillLevel(this.scrollSkills[this.scrollSkillCursor], ++skillLevel);
          resetCursorIfLastItem();
          Actor.removeGlobalEffects(this.selectedItem, 1);
          this.scrollItems = Actor.getEffectsByType("\u5377\u8f74");
          this.scrollSkillCursor = 0;
          this.state = stateItemList;
        }
        // Back returns to target choice with both cursors reset.
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.scrollSkillCursor = 0;
          this.state = stateUseTarget;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateItemInfo)
      {
        // Back returns to the action menu.
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateItemAction;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateQuestList)
      {
        // Up to eight rows; quests are a plain array, so the index is row plus offset without
        // doubling.
        this.listCursor = InputState.moveGrid(this.listCursor, this.quests.length < 8 ? this.quests.length : 8, this.quests.length);
        // Confirm on an empty quest list does nothing.
        if ((((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) && (this.quests.length > 0))
        {
          Chapter quest = this.quests[(this.listCursor[0] + this.listCursor[1])];
          // Each goal row is an item index and the count required; the held count comes from the
          // inventory pair and stays 0 when the item is not held.
          int[][] items = quest.getGoals();
          this.ownedItemCounts = new int[items.length];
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
              this.ownedItemCounts[i] = GameUtil.unboxInt((Integer)myItems.elementAt(1));
            }
          }
          this.state = stateQuestInfo;
        }
        // Back returns with Quests (4) highlighted.
        if ((InputState.keys & 0x40) != 0)
        {
          GameUtil.fillZero(this.listCursor, 0);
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
        // The number of goods in the current tab bounds the six-row grid.
        int maxIndex = 0;
        if (this.tabIndex == 0) {
          maxIndex = this.shopEquipGoods.length;
        }
        if (this.tabIndex == 1) {
          maxIndex = this.shopMedicineGoods.length;
        }
        if (this.tabIndex == 2) {
          maxIndex = this.shopScrollGoods.length;
        }
        if (this.tabIndex == 3) {
          maxIndex = this.shopThrowGoods.length;
        }
        this.listCursor = InputState.moveGrid(this.listCursor, 6, maxIndex);
        // Left and right change tab with wraparound over four tabs and return to the top of the
        // list.
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x2000) != 0) || ((InputState.keys & 0x8000) != 0))
        {
          GameUtil.fillZero(this.listCursor, 0);
          this.tabIndex = InputState.moveCursorSideways(this.tabIndex, 4);
        }
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateShopAction;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          GameUtil.fillZero(this.listCursor, 0);
          this.subMenuCursor = 0;
          this.tabIndex = 0;
          this.heroIndex = 5;
          // Back returns to the field menu with Shop (5) highlighted, or to the battle menu.
          if (this.shopFromField) {
            this.state = stateFieldMenu;
          } else {
            this.state = stateBattleMenu;
          }
        }
        InputState.clearKeys();
      }
      else if (this.state == stateShopAction)
      {
        // Two actions: buy, or show the goods' text.
        this.actionCursor = InputState.moveCursor(this.actionCursor, buyOptions.length);
        // The labelled block lets the buy choice jump past the back check on the same frame.
        shopAction:
        {
          if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
          {
            // The goods are looked up from tab and cursor only on confirm.
            if (this.tabIndex == 0) {
              this.shopItem = this.shopEquipGoods[(this.listCursor[0] + this.listCursor[1])];
            }
            if (this.tabIndex == 1) {
              this.shopItem = this.shopMedicineGoods[(this.listCursor[0] + this.listCursor[1])];
            }
            if (this.tabIndex == 2) {
              this.shopItem = this.shopScrollGoods[(this.listCursor[0] + this.listCursor[1])];
            }
            if (this.tabIndex == 3) {
              this.shopItem = this.shopThrowGoods[(this.listCursor[0] + this.listCursor[1])];
            }
            if (this.actionCursor == 0)
            {
              // actionCursor stays 1 through the count screen, so the yes/no prompt that follows
              // opens on its second option.
              this.actionCursor = 1;
              // The largest affordable count is money / price, capped at 999: 550 money at price
              // 100 gives 5.
              int itemPrice = Effect.getIntAttribute(this.shopItem, "price");
              this.maxBuyCount = this.money / itemPrice;
              if (this.maxBuyCount >= 999) {
                this.maxBuyCount = 999;
              }
              this.state = stateBuyCount;
              break shopAction;
            }
            // Info shows the goods' intro text.
            if (this.actionCursor == 1) {
              this.state = stateShopInfo;
            }
          }
          // Back returns to the goods list.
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
        this.actionCursor = InputState.moveCursor(this.actionCursor, yesNoOptions.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.actionCursor == 0) && (this.buyResult == -1))
          {
            this.actionCursor = 0;
            int itemPrice = Effect.getIntAttribute(this.shopItem, "price");
            // Refuses only when a single unit costs more than the money held; otherwise adds the
            // quantity and takes price times quantity, so 3 at 100 costs 300.
            if (itemPrice > this.money)
            {
              this.buyResult = 1;
            }
            else
            {
              Actor.addGlobalEffects(this.shopItem, this.quantityCursor + 1);
              this.money -= itemPrice * (this.quantityCursor + 1);
              this.buyResult = 0;
            }
            // Money stays within 0 to 99999 before it is written back.
            if (this.money >= 99999) {
              this.money = 99999;
            }
            if (this.money < 0) {
              this.money = 0;
            }
            Actor.setIntAttribute(ResourceLoader.units[0], "money", this.money);
          }
          // No returns to the buy or info choice.
          if (this.actionCursor == 1)
          {
            this.actionCursor = 0;
            this.state = stateShopAction;
          }
        }
        // Back returns to the quantity screen.
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateBuyCount;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateBuyCount)
      {
        // The quantity wraps within 0 to maxBuyCount - 1; the amount bought is one more.
        this.quantityCursor = InputState.moveCursorSideways(this.quantityCursor, this.maxBuyCount);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateBuyConfirm;
        }
        // Back resets the quantity and returns to the buy or info choice.
        if ((InputState.keys & 0x40) != 0)
        {
          this.quantityCursor = 0;
          this.state = stateShopAction;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSystemMenu)
      {
        // Four entries: save, volume, help, return to title.
        this.subMenuCursor = InputState.moveCursor(this.subMenuCursor, systemMenuItems.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if (this.subMenuCursor == 0) {
            this.state = stateSaveMenu;
          }
          if (this.subMenuCursor == 1)
          {
            this.subMenuCursor = 0;
            // tabIndex is reused as the volume level 0 to 5 here.
            this.tabIndex = MusicPlayer.getVolume() / 20;
            this.state = stateSystemVolume;
          }
          if (this.subMenuCursor == 2) {
            this.state = stateSystemHelp;
          }
          if (this.subMenuCursor == 3) {
            this.state = stateReturnToTitle;
          }
          // Resetting after the choice makes the next screen start from its first row.
          this.subMenuCursor = 0;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 6;
          this.tabIndex = 0;
          this.subMenuCursor = 0;
          this.state = stateFieldMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSaveMenu)
      {
        this.subMenuCursor = InputState.moveCursor(this.subMenuCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          // An empty slot is written at once; a filled slot asks before overwriting, with No (1)
          // preselected.
          if (this.recordData[this.subMenuCursor].size() == 0)
          {
            writeRecord(this.recordStores[this.subMenuCursor]);
            refreshSaveSlots();
            // saveResult shows the message until updateState returns to the save screen.
            this.saveResult = 0;
          }
          else
          {
            this.actionCursor = 1;
            this.state = stateSaveOverwrite;
          }
        }
        // Back returns to the system menu.
        if ((InputState.keys & 0x40) != 0)
        {
          this.subMenuCursor = 0;
          this.actionCursor = 0;
          this.state = stateSystemMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSystemVolume)
      {
        this.tabIndex = InputState.moveCursorSideways(this.tabIndex, 6);
        // Left and right apply the new level at once.
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x2000) != 0) || ((InputState.keys & 0x8000) != 0)) {
          MusicPlayer.setVolume(this.tabIndex * 20);
        }
        // Any confirm or back returns with Volume (1) highlighted.
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0) || ((InputState.keys & 0x40) != 0))
        {
          this.subMenuCursor = 1;
          this.state = stateSystemMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSystemHelp)
      {
        // Back returns with Help (2) highlighted.
        if ((InputState.keys & 0x40) != 0)
        {
          this.subMenuCursor = 2;
          this.state = stateSystemMenu;
        }
        InputState.clearKeys();
      }
      else if (this.state == stateSaveOverwrite)
      {
        handleSaveOverwrite();
        InputState.clearKeys();
      }
      else if (this.state == stateBattleInit)
      {
        // Keys pressed while a battle is being set up are dropped; updateState does the set-up
        // work.
        InputState.clearKeys();
      }
      else if (this.state == stateBattleMenu)
      {
        // Battle input is handled by the methods below, one per battle screen.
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
          // The assignment inside the condition restores MusicPlayer.soundOn, and the saved volume
          // is set only when sound was on.
          if (MusicPlayer.soundOn = this.soundOnBeforePause) {
            MusicPlayer.setVolume(this.volumeBeforePause);
          }
          // Returns to whatever screen hideNotify interrupted.
          this.state = this.stateBeforePause;
        }
        InputState.clearKeys();
      }
      // Update runs after input, and serviceRepaints waits for the paint to finish, so each pass
      // draws the state just updated.
      updateState();
      repaint();
      serviceRepaints();
      // Sleeps the rest of 33 ms: a pass that took 12 ms sleeps 21 ms, and a pass over 33 ms
      // starts the next one at once.
      this.frameDuration = (System.currentTimeMillis() - this.frameStartTime);
      if (this.frameDuration < 33L) {
        sleep(33L - this.frameDuration);
      }
    }
  }
  
  /**
   * Called when the canvas is hidden: saves audio and the current state and stops all music; the
   * guard keeps a second call from overwriting the saved state with the pause screen.
   */
  public final void hideNotify()
  {
    if (this.state != statePaused)
    {
      InputState.paused = true;
      this.soundOnBeforePause = MusicPlayer.soundOn;
      this.volumeBeforePause = MusicPlayer.getVolume();
      this.stateBeforePause = this.state;
      MusicPlayer.stopAll();
      // Loading and the main menu keep running without the pause screen, though their music is
      // stopped as well.
      if ((this.state != stateLoading) && (this.state != stateMainMenu)) {
        this.state = statePaused;
      }
    }
  }
  
  /**
   * Nothing resumes here; play continues only after a confirm on the pause screen.
   */
  public final void showNotify() {}
  
  /**
   * Sets the pressed key's bit in InputState.keys; the handlers test these bits on each pass.
   */
  public final void keyPressed(int keyCode)
  {
    InputState.setKeys(InputState.keys |= InputState.keyMask(keyCode));
  }
  
  public final void keyReleased(int keyCode)
  {
    // XOR with all ones inverts the mask, so only this key's bit is cleared: keys 0x30 with mask
    // 0x10 become 0x20.
    InputState.setKeys(InputState.keys &= (InputState.keyMask(keyCode) ^ 0xFFFFFFFF));
  }
  
  /**
   * Waits two seconds before and after notifyDestroyed.
   */
  private void quit()
  {
    sleep(2000L);
    this.midlet.notifyDestroyed();
    sleep(2000L);
  }
  
  /**
   * An interruption only shortens the sleep; the exception is ignored.
   */
  private static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (Exception localException) {}
  }
  
  /**
   * Draws through paintScreen, into the buffer and then onto the screen when the platform lacks
   * double buffering, or straight onto g otherwise; the status overlay is drawn last in white in
   * both cases.
   */
  public final void paint(Graphics g)
  {
    if (!this.doubleBuffered)
    {
      paintScreen();
      g.drawImage(this.bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      // graphics is pointed at this paint's Graphics so every helper draws there.
      this.graphics = g;
      g.setFont(Layout.font);
      paintScreen();
    }
    g.setColor(16777215);
    GameUtil.drawStatus(g);
  }

   /**
    * Clears the screen and draws the current state; states of one menu family share a painter
    * chosen through StateInfo.parentOf, and each branch returns so later painters cannot draw over
    * it.
    */
   private void paintScreen() {
      MapScreen.clearScreen(this.graphics);
      // Startup shows only a loading text.
      if (state == GameText.stateStartup) {
    	  this.graphics.setColor(16777215);
    	  this.graphics.drawString("读取中...", screenWidth / 2, (screenHeight / 2) - 25, Graphics.TOP | Graphics.HCENTER);
         return;
      }

      if (state == GameText.stateMoreGames) {
    	  this.graphics.setColor(16777215);
    	  // The more-games screen draws its image and text, with soft key captions in the bottom
    	  // corners.
    	  this.graphics.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    	  this.graphics.drawString("更多精彩游戏", screenWidth / 2, (screenHeight / 2) - 25, Graphics.TOP | Graphics.HCENTER);
    	  this.graphics.drawString("尽在游戏频道", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    	  this.graphics.drawString("wap.games.example\n\n", screenWidth / 2, (screenHeight / 2) + 25, Graphics.TOP | Graphics.HCENTER);
    	  this.graphics.drawString("确认", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    	  this.graphics.drawString("退出", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
         return;
      }

      // Shared yes/no prompt for quitting the game and for returning to the title; only the
      // question differs.
      if (state == GameText.stateExitConfirm || state == GameText.stateReturnToTitle) {
    	  this.graphics.setColor(16777215);
         if(this.state == GameText.stateExitConfirm) {
            this.graphics.drawString("是否退出游戏", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
         } else {
            this.graphics.drawString("是否返回主菜单", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
         }

         this.graphics.drawString("是", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         this.graphics.drawString("否", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
         return;
      }

      if (state == GameText.stateMainMenu) {
         // Prints the sound flag to standard output on every main menu frame.
         System.out.println("Sound___" + MusicPlayer.soundOn);
         this.graphics.drawImage(this.mainMenuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
         this.graphics.drawImage(this.mainMenuImages[1], screenWidth / 2, 140, Graphics.TOP | Graphics.HCENTER);
         // The clip keeps one 20-pixel row of the highlighted strip: cursor 3 shows rows 200 to
         // 220, drawn over the plain strip.
         this.graphics.setClip(0, 140 + this.menuCursor * 20, screenWidth, 20);
         this.graphics.drawImage(this.mainMenuImages[2], screenWidth / 2, 140, Graphics.TOP | Graphics.HCENTER);
         // The clip is reset so later drawing is not cut off.
         this.graphics.setClip(0, 0, screenWidth, screenHeight);
      } else {
         if (state == GameText.stateLoadMenu) {
            this.graphics.drawImage(this.mainMenuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawRecords(this.menuCursor);
            this.drawCorners("left", "right");
            return;
         }

         // Title volume screen.
         if (state == GameText.stateVolumeMenu) {
            this.drawVolume();
            return;
         }

         // Help lists the controls over the title background, in rows lineHeight + 4 apart.
         if (state == GameText.stateHelpMenu) {
            this.graphics.drawImage(this.mainMenuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawPanelBackground();
            int left = this.panelX;
            MapScreen.drawFrame(new Image[]{this.interfaceImages[4], this.interfaceImages[5]}, 7878429, this.panelX + 47 + 11, this.panelY + 10, 60, Layout.lineHeight + 4, this.graphics);
            this.graphics.setColor(0);
            this.graphics.drawString("帮助", screenWidth / 2, this.panelY + 10 + 3, Graphics.TOP | Graphics.HCENTER);
            this.graphics.drawString("上下左右/2846键：", left + 7, this.panelY + 10 + 30, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("控制移动", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4), Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("中间/5键：", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("对话/确定", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 3, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("左软键：菜单/确定", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<2), Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("右软键：取消", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 5, Graphics.TOP | Graphics.LEFT);
            this.drawCorners(null, "right");
            return;
         }

         if (state == GameText.stateAboutMenu) {
            this.graphics.drawImage(this.mainMenuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawPanelBackground();
            int left = this.panelX;
            MapScreen.drawFrame(new Image[]{this.interfaceImages[4], this.interfaceImages[5]}, 7878429, this.panelX + 47 + 11, this.panelY + 10, 60, Layout.lineHeight + 4, this.graphics);
            this.graphics.drawString("关于", screenWidth / 2, this.panelY + 10 + 3, Graphics.TOP | Graphics.HCENTER);
            // About text is split over three pages chosen by menuCursor.
            if(this.menuCursor == 0) {
               this.graphics.drawString("游戏名称：", left + 7, this.panelY + 10 + 30, Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("念奴娇-大话赤壁", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4), Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("开发商：示例网", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("示例网", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 3, Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("科技有限公司", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<2), Graphics.TOP | Graphics.LEFT);
            }

            if(this.menuCursor == 1) {
               this.graphics.drawString("软件著作权人", left + 7, this.panelY + 10 + 30, Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("客服电话：", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4), Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("000-", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("00000000", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 3, Graphics.TOP | Graphics.LEFT);
            }

            if(this.menuCursor == 2) {
               this.graphics.drawString("客服邮箱:", left + 7, this.panelY + 10 + 30, Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("support@", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4), Graphics.TOP | Graphics.LEFT);
               this.graphics.drawString("mail.example", left + 7, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), Graphics.TOP | Graphics.LEFT);
            }

            MapScreen.drawDownArrow(screenWidth / 2, this.panelY + 197, 4, 1, 16252697, this.graphics);
            this.drawCorners(null, "right");
            return;
         }

         if (state == GameText.stateQuiz) {
            this.drawQuiz();
            return;
         }

         // Loading screen: the walkers appear only once they have been handed in through the
         // setters.
         if (state == GameText.stateLoading) {
            MapScreen.clearScreen(this.graphics);
            this.graphics.setColor(16777215);
            this.graphics.drawString("读取中，请稍后", screenWidth / 2, screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
            if (this.loadingZhouyuSprite != null) {
               this.loadingZhouyuSprite.draw(this.graphics);
            }

            if (this.loadingXiaoqiaoSprite != null) {
               this.loadingXiaoqiaoSprite.draw(this.graphics);
            }

            if (this.loadingDiaochanSprite != null) {
               this.loadingDiaochanSprite.draw(this.graphics);
            }

            return;
         }

         // Map: scene, drifting scenery, then any script talk with speaker banner and portrait,
         // the script info box, and the menu corner only while no script runs.
         if (state == GameText.stateMap) {
            this.drawer.paintScene(6, this.graphics);
            this.drawScenery();
            if (ScriptRunner.hasCurrentEntry()) {
               this.drawNameBanner(0, screenHeight - this.interfaceImages[1].getHeight());
               MapScreen.drawScriptTalk(this.graphics);
               this.drawFace(MapScreen.speakerIndex, 0, screenHeight - this.interfaceImages[1].getHeight(), "map");
            }

            // The script info box is centred a third of the way down the screen.
            if (ScriptRunner.isShowingInfo()) {
               Image[] titleImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
               this.drawer.drawScriptInfo(titleImages, 13929049, 0, screenHeight / 3, this.graphics);
            }

            if (!ScriptRunner.isScriptRunning()) {
               this.drawCorners("left", null);
            }

            return;
         }

         if (state == GameText.stateDialogue) {
            this.drawer.paintScene(6, this.graphics);
            this.drawScenery();
            // The frame images stay null unless a title or choices show; drawTitle and drawChoices
            // receive the array either way.
            Image[] titleImages = new Image[2];
            if (MapScreen.showTitle) {
               titleImages[0] = this.interfaceImages[2];
               titleImages[1] = this.interfaceImages[3];
            }

            if (MapScreen.showChoices) {
               titleImages[0] = this.interfaceImages[2];
               titleImages[1] = this.interfaceImages[3];
            }

            // The banner and portrait come before the dialogue text, so the text lands on top of
            // them.
            this.drawNameBanner(0, screenHeight - this.interfaceImages[1].getHeight());
            this.drawFace(MapScreen.speakerIndex, 0, screenHeight - this.interfaceImages[1].getHeight(), "map");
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
            this.drawFieldMenu();
            return;
         }

         // The game-over image is placed so its right edge meets the screen's: a 300-pixel image
         // on a 240-pixel screen starts at x -60.
         if (state == GameText.stateGameOver) {
            this.graphics.drawImage(this.animationImages[0], -(this.animationImages[0].getWidth() - screenWidth), screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            this.graphics.setColor(16777215);
            this.graphics.drawString("游戏结束", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            this.drawCorners("left", null);
            return;
         }

         if (state == GameText.stateStatus) {
            this.drawer.paintScene(6, this.graphics);
            this.drawScenery();
            this.drawPanelBackground();
            Image[] frameImages = new Image[]{this.interfaceImages[4], this.interfaceImages[5]};
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 10, this.panelY + 10, 60, 60, this.graphics);
            // The portrait is clipped to the 54-pixel inside of the 60-pixel frame; each hero's
            // image gets its own offset.
            this.graphics.setClip(this.panelX + 10 + 3, this.panelY + 10 + 3, 54, 54);
            if (this.rosterNames[this.heroIndex].equals("zhouyu")) {
               this.graphics.drawImage(this.dialogSprites[0].getImage(), this.panelX - 30, this.panelY - 12, Graphics.TOP | Graphics.LEFT);
            }

            if (this.rosterNames[this.heroIndex].equals("xiaoqiao")) {
               this.graphics.drawImage(this.dialogSprites[1].getImage(), this.panelX - 30, this.panelY - 15, Graphics.TOP | Graphics.LEFT);
            }

            if (this.rosterNames[this.heroIndex].equals("diaochan")) {
               this.graphics.drawImage(this.dialogSprites[2].getImage(), this.panelX - 20, this.panelY - 15, Graphics.TOP | Graphics.LEFT);
            }

            this.graphics.setClip(0, 0, screenWidth, screenHeight);
            this.drawHeroFrame(frameImages, this.panelX + 10, this.panelY + 10 + 60, false);
            // Level box to the right of the portrait.
            MapScreen.drawOutlinedRect(16252697, 9916468, this.panelX + 10 + 80, this.panelY + 10, 60, 16, this.graphics);
            this.graphics.drawImage(this.interfaceImages[15], this.panelX + 10 + 80 + 8, this.panelY + 10 + 3, Graphics.TOP | Graphics.LEFT);
            int level = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "lv");
            int rowHeight = this.interfaceImages[16].getHeight();
            MapScreen.drawNumber(this.interfaceImages[8], 8, this.panelX + 10 + 80 + 45, this.panelY + 10 + 5, level, this.graphics);
            MapScreen.drawOutlinedRect(16252697, 9916468, this.panelX + 10 + 70, this.panelY + 10 + 20, 83, 58, this.graphics);
            this.graphics.drawImage(this.interfaceImages[16], this.panelX + 10 + 75, this.panelY + 38, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.interfaceImages[17], this.panelX + 10 + 75, this.panelY + 38 + rowHeight + 5, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.interfaceImages[18], this.panelX + 10 + 75, this.panelY + 38 + (rowHeight << 1) + 10, Graphics.TOP | Graphics.LEFT);
            // Bars are scaled to 50 pixels and skipped at zero; the current value, strip cell 10
            // and the maximum are drawn to their right.
            int maxHp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "hp");
            int hp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "nowhp");
            int maxMp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "mp");
            int mp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "nowmp");
            int anger = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "anger");
            frameImages[0] = this.interfaceImages[19];
            frameImages[1] = this.interfaceImages[20];
            if (hp != 0) {
               MapScreen.drawHorizontalBar(frameImages, this.panelX + 110, this.panelY + 45, GameUtil.scale(hp, maxHp, 50), this.graphics);
            }

            MapScreen.drawNumber(this.interfaceImages[9], 5, this.panelX + 152, this.panelY + 38, maxHp, this.graphics);
            MapScreen.drawStripCell(this.interfaceImages[9], 5, this.panelX + 132, this.panelY + 38, 10, this.graphics);
            MapScreen.drawNumber(this.interfaceImages[9], 5, this.panelX + 127, this.panelY + 38, hp, this.graphics);
            frameImages[0] = this.interfaceImages[21];
            frameImages[1] = this.interfaceImages[22];
            if (mp != 0) {
               MapScreen.drawHorizontalBar(frameImages, this.panelX + 110, this.panelY + 45 + rowHeight + 5, GameUtil.scale(mp, maxMp, 50), this.graphics);
            }

            MapScreen.drawNumber(this.interfaceImages[9], 5, this.panelX + 152, this.panelY + 38 + rowHeight + 5, maxMp, this.graphics);
            MapScreen.drawStripCell(this.interfaceImages[9], 5, this.panelX + 132, this.panelY + 38 + rowHeight + 5, 10, this.graphics);
            MapScreen.drawNumber(this.interfaceImages[9], 5, this.panelX + 127, this.panelY + 38 + rowHeight + 5, mp, this.graphics);
            frameImages[0] = this.interfaceImages[23];
            frameImages[1] = this.interfaceImages[24];
            // Anger is scaled against a fixed 100.
            if (anger != 0) {
               MapScreen.drawHorizontalBar(frameImages, this.panelX + 110, this.panelY + 45 + (rowHeight << 1) + 10, GameUtil.scale(anger, 100, 50), this.graphics);
            }

            MapScreen.drawNumber(this.interfaceImages[9], 5, this.panelX + 152, this.panelY + 38 + (rowHeight << 1) + 10, 100, this.graphics);
            MapScreen.drawStripCell(this.interfaceImages[9], 5, this.panelX + 132, this.panelY + 38 + (rowHeight << 1) + 10, 10, this.graphics);
            MapScreen.drawNumber(this.interfaceImages[9], 5, this.panelX + 127, this.panelY + 38 + (rowHeight << 1) + 10, anger, this.graphics);
            int maxExp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "exp");
            int exp = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "nowexp");
            // Experience row below the three bars, its bar 120 pixels long.
            this.graphics.drawImage(this.interfaceImages[25], this.panelX + 12, this.panelY + 95, Graphics.TOP | Graphics.LEFT);
            frameImages[0] = this.interfaceImages[26];
            frameImages[1] = this.interfaceImages[27];
            if (exp != 0) {
               MapScreen.drawHorizontalBar(frameImages, this.panelX + 43, this.panelY + 101, GameUtil.scale(exp, maxExp, 120), this.graphics);
            }

            MapScreen.drawNumber(this.interfaceImages[9], 5, this.panelX + 127, this.panelY + 94, maxExp, this.graphics);
            MapScreen.drawStripCell(this.interfaceImages[9], 5, this.panelX + 92, this.panelY + 94, 10, this.graphics);
            MapScreen.drawNumber(this.interfaceImages[9], 5, this.panelX + 82, this.panelY + 94, exp, this.graphics);
            frameImages[0] = this.interfaceImages[4];
            frameImages[1] = this.interfaceImages[5];
            // Attribute box: at, def and dex on the left, the three chances on the right.
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 10, this.panelY + 111, 156, 70, this.graphics);
            this.graphics.drawImage(this.interfaceImages[28], this.panelX + 15, this.panelY + 110 + 10, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.interfaceImages[29], this.panelX + 15, this.panelY + 110 + 10 + rowHeight + 8, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.interfaceImages[30], this.panelX + 15, this.panelY + 110 + 10 + (rowHeight << 1) + 16, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.interfaceImages[31], this.panelX + 10 + 87, this.panelY + 110 + 10, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.interfaceImages[32], this.panelX + 10 + 87, this.panelY + 110 + 10 + rowHeight + 8, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.interfaceImages[33], this.panelX + 10 + 87, this.panelY + 110 + 10 + (rowHeight << 1) + 16, Graphics.TOP | Graphics.LEFT);
            // Base attack is the stored value minus the equipment total, and the total follows in
            // the other digit strip only when positive: with at 45 and a +12 weapon, 33 and 12 are
            // shown.
            int stat = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "at") - this.heroBonuses[2];
            MapScreen.drawNumber(this.interfaceImages[8], 8, this.panelX + 15 + 40, this.panelY + 110 + 13, stat, this.graphics);
            if(this.heroBonuses[2] > 0) {
               MapScreen.drawStripCell(this.interfaceImages[10], 8, this.panelX + 25 + 38, this.panelY + 110 + 13, 10, this.graphics);
               MapScreen.drawNumber(this.interfaceImages[10], 8, this.panelX + 25 + 38 + 24, this.panelY + 110 + 13, this.heroBonuses[2], this.graphics);
            }

            stat = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "def") - this.heroBonuses[3];
            MapScreen.drawNumber(this.interfaceImages[8], 8, this.panelX + 15 + 40, this.panelY + 110 + 13 + rowHeight + 8, stat, this.graphics);
            if(this.heroBonuses[3] > 0) {
               MapScreen.drawStripCell(this.interfaceImages[10], 8, this.panelX + 25 + 38, this.panelY + 110 + 13 + rowHeight + 8, 10, this.graphics);
               MapScreen.drawNumber(this.interfaceImages[10], 8, this.panelX + 25 + 38 + 24, this.panelY + 110 + 13 + rowHeight + 8, this.heroBonuses[3], this.graphics);
            }

            stat = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "dex") - this.heroBonuses[4];
            MapScreen.drawNumber(this.interfaceImages[8], 8, this.panelX + 15 + 40, this.panelY + 110 + 13 + (rowHeight << 1) + 16, stat, this.graphics);
            if(this.heroBonuses[4] > 0) {
               MapScreen.drawStripCell(this.interfaceImages[10], 8, this.panelX + 25 + 38, this.panelY + 110 + 13 + (rowHeight << 1) + 16, 10, this.graphics);
               MapScreen.drawNumber(this.interfaceImages[10], 8, this.panelX + 25 + 38 + 24, this.panelY + 110 + 13 + (rowHeight << 1) + 16, this.heroBonuses[4], this.graphics);
            }

            // chance from the dex gap between hero and opponent, clamped to 1..80
            int dexChance = 0;
            int heroDex = Actor.getIntAttribute(this.allHeroData[this.heroIndex], "dex");
            int enemyDex = Actor.getIntAttribute(this.referenceEnemy, "dex");
            // With hero dex 40 and opponent dex 60: (60 - 50) / 10 + 10 = 11.
            dexChance = (enemyDex - (heroDex + enemyDex) / 2) / 10 + 10;
            if(dexChance <= 0) {
               dexChance = 1;
            }

            if(dexChance > 80) {
               dexChance = 80;
            }

            // The hit and critical figures use the same formulas as applyAttack, here against the
            // reference enemy.
            int hitChance = this.calcHitChance(this.allHeroData[this.heroIndex], this.referenceEnemy);
            int critRate = this.calcCritRate(this.allHeroData[this.heroIndex]);
            // Each chance is followed by strip cell 11.
            MapScreen.drawNumber(this.interfaceImages[8], 8, this.panelX + 10 + 87 + 40, this.panelY + 110 + 13, critRate, this.graphics);
            MapScreen.drawStripCell(this.interfaceImages[8], 8, this.panelX + 10 + 87 + 48, this.panelY + 110 + 13, 11, this.graphics);
            MapScreen.drawNumber(this.interfaceImages[8], 8, this.panelX + 10 + 87 + 40, this.panelY + 110 + 13 + rowHeight + 8, dexChance, this.graphics);
            MapScreen.drawStripCell(this.interfaceImages[8], 8, this.panelX + 10 + 87 + 48, this.panelY + 110 + 13 + rowHeight + 8, 11, this.graphics);
            MapScreen.drawNumber(this.interfaceImages[8], 8, this.panelX + 10 + 87 + 40, this.panelY + 110 + 13 + (rowHeight << 1) + 16, hitChance, this.graphics);
            MapScreen.drawStripCell(this.interfaceImages[8], 8, this.panelX + 10 + 87 + 48, this.panelY + 110 + 13 + (rowHeight << 1) + 16, 11, this.graphics);
            // Money box at the foot of the panel.
            this.drawMoneyBox(this.panelX + 48, this.panelY + 170 + 13);
            // With more than one hero, side arrows blink: they shift by one pixel during the first
            // 10 of the 20 blink steps, the left arrow mirrored with transform 2.
            if(this.rosterNames.length > 1) {
               this.graphics.drawImage(this.interfaceImages[11], this.panelX + 150 + (this.blinkTimer < 10?-1:0) + 10, this.panelY + 187 + 10, Graphics.BOTTOM | Graphics.LEFT);
               this.graphics.drawRegion(this.interfaceImages[11], 0, 0, this.interfaceImages[11].getWidth(), this.interfaceImages[11].getHeight(), 2, this.panelX + 10 + (this.blinkTimer < 10?1:0), this.panelY + 187 + 10, Graphics.BOTTOM | Graphics.LEFT);
            }

            this.drawCorners(null, "right");
            return;
         }

         // The nesting sends every state whose parent is a menu family to that family's painter,
         // testing equip, skill, item, quest and shop in turn; only states outside those families
         // reach the checks inside.
         if(state != GameText.stateEquipHero && GameText.stateEquipHero != StateInfo.parentOf(state)) {
            if(state != GameText.stateSkillHero && GameText.stateSkillHero != StateInfo.parentOf(state)) {
               if(state != GameText.stateItemCategory && GameText.stateItemCategory != StateInfo.parentOf(state)) {
                  if(state != GameText.stateQuestList && GameText.stateQuestList != StateInfo.parentOf(state)) {
                     if(state != GameText.stateShop && GameText.stateShop != StateInfo.parentOf(state)) {
                        if(state == GameText.stateSystemMenu) {
                           this.paintSystemMenu();
                           return;
                        }

                        // Save screens fall through to the shared record drawing after this block.
                        if(state != GameText.stateSaveMenu && state != GameText.stateSaveOverwrite) {
                           if(state == GameText.stateSystemVolume) {
                              this.paintVolume();
                              return;
                           }

                           if(state == GameText.stateSystemHelp) {
                              this.drawer.paintScene(6, this.graphics);
                              this.drawScenery();
                              this.drawPanelBackground();
                              int left = this.panelX;
                              MapScreen.drawFrame(new Image[]{this.interfaceImages[4], this.interfaceImages[5]}, 7878429, this.panelX + 47 + 11, this.panelY + 15, 60, Layout.lineHeight + 4, this.graphics);
                              this.graphics.setColor(0);
                              this.graphics.drawString("帮助", screenWidth / 2, this.panelY + 15 + 3, Graphics.TOP | Graphics.HCENTER);
                              this.graphics.drawString("上下左右/2468键：", left + 10, this.panelY + 10 + 30, Graphics.TOP | Graphics.LEFT);
                              this.graphics.drawString("控制移动", left + 10, this.panelY + 10 + 30 + (Layout.lineHeight+4), Graphics.TOP | Graphics.LEFT);
                              this.graphics.drawString("中间/5键：对话/确定", left + 10, this.panelY + 10 + 30 + (Layout.lineHeight+4<<1), Graphics.TOP | Graphics.LEFT);
                              this.graphics.drawString("左软键：菜单/确定", left + 10, this.panelY + 10 + 30 + (Layout.lineHeight+4) * 3, Graphics.TOP | Graphics.LEFT);
                              this.graphics.drawString("右软键：取消", left + 10, this.panelY + 10 + 30 + (Layout.lineHeight+4<<2), Graphics.TOP | Graphics.LEFT);
                              this.drawCorners(null, "right");
                              return;
                           }

                           // Battle command menu: the strip shows once the unfolding sprite
                           // reaches frame 2, and a clip 16 pixels wide reveals the highlighted
                           // command at 16 * commandCursor, so cursor 3 sits 48 pixels in.
                           if(state == GameText.stateBattleMenu) {
                              this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                              this.drawBottomPanel();
                              MapScreen.drawFightUnits(0, 0, this.graphics);
                              int spriteX = screenWidth / 6;
                              int spriteY = screenHeight / 8;
                              this.commandMenuSprite.draw(this.graphics, spriteX, spriteY);
                              if(this.commandMenuSprite.getFrame() == 2) {
                                 this.graphics.drawImage(this.battleInterfaceImages[0], spriteX + 35, spriteY + 20, Graphics.TOP | Graphics.LEFT);
                                 this.graphics.setClip(spriteX + 35 + (this.commandCursor << 4), spriteY + 20, 16, 37);
                                 this.graphics.drawImage(this.battleInterfaceImages[1], spriteX + 35, spriteY + 20, Graphics.TOP | Graphics.LEFT);
                                 this.graphics.setClip(0, 0, screenWidth, screenHeight);
                              }

                              // Portrait of the acting hero, looked up by id.
                              this.drawFace(Actor.indexOfName(this.myNames[this.myIndex]), -screenWidth / 8, screenHeight + 30, "fight");
                              this.drawHeroStats();
                              return;
                           }

                           if(state == GameText.stateBattleSkill) {
                              this.paintBattleSkillMenu();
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

                           // Hero action by frameCounter: a skill's effect from 5 on and its
                           // numbers from 25 to 35; a plain attack or throw shows damage from 5 to
                           // 15.
                           if(state == GameText.stateHeroAction) {
                              this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                              this.drawBottomPanel();
                              MapScreen.drawFightUnits(0, 0, this.graphics);
                              if(this.usingSkill) {
                                 if(this.frameCounter >= 5) {
                                    this.mySkillEffect.draw(this.graphics);
                                 }

                                 if(this.frameCounter >= 25 && this.frameCounter <= 35) {
                                    this.drawSkillNumbers("my");
                                 }
                              } else if(this.frameCounter >= 5 && this.frameCounter <= 15) {
                                 this.drawAttackResult("enemy");
                              }

                              // Throws set their own flags, so the hit spark shows only for
                              // attacks that hit.
                              if(this.frameCounter >= 5 && this.frameCounter <= 15 && this.attackHit && !this.allEnemiesThrow && !this.singleTargetThrow) {
                                 this.attackSprite.draw(this.graphics);
                              }

                              // The action caption is drawn in every frame of the action.
                              this.drawActionMessage("my");
                              return;
                           }

                           if(state == GameText.stateEnemyTurn) {
                              this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                              this.drawBottomPanel();
                              MapScreen.drawFightUnits(0, 0, this.graphics);
                              return;
                           }

                           // Enemy action: the skill effect from frame 5, then the spark and the
                           // numbers between 5 and 15.
                           if(state == GameText.stateEnemyAttack) {
                              this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                              this.drawBottomPanel();
                              MapScreen.drawFightUnits(0, 0, this.graphics);
                              if(this.usingSkill && this.frameCounter >= 5) {
                                 this.enemyEffect.draw(this.graphics);
                              }

                              if(this.frameCounter >= 5 && this.frameCounter <= 15) {
                                 if(this.attackHit) {
                                    this.attackSprite.draw(this.graphics);
                                 }

                                 if(this.usingSkill) {
                                    this.drawSkillNumbers("enemy");
                                 } else {
                                    this.drawAttackResult("my");
                                 }
                              }

                              this.drawActionMessage("enemy");
                              return;
                           }

                           // Log and result screens show the current log line once frameCounter
                           // passes 1, centred in the bottom panel.
                           if(state == GameText.stateBattleLog || state == GameText.stateBattleResult) {
                              this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                              this.drawBottomPanel();
                              MapScreen.drawFightUnits(0, 0, this.graphics);
                              if(this.frameCounter > 1) {
                                 this.graphics.drawString((String)this.battleLog.elementAt(this.logScroll), screenWidth / 2, screenHeight - this.interfaceImages[0].getHeight() + (this.interfaceImages[0].getHeight() - Layout.lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
                              }

                              return;
                           }

                           if(state == GameText.statePaused) {
                              this.graphics.fillRect(0, 0, screenWidth, screenHeight);
                              this.graphics.setColor(16777215);
                              this.graphics.drawString("游戏暂停", screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
                              this.graphics.drawString("按数字键5继续", screenWidth / 2, 90, Graphics.TOP | Graphics.HCENTER);
                              return;
                           }
                           // Any other state draws nothing beyond the cleared screen.
                           return;
                        }

                        // Save screens: the slot summaries, the overwrite prompt while no result
                        // shows, then the result message on top.
                        this.drawer.paintScene(6, this.graphics);
                        this.drawScenery();
                        this.drawRecords(this.subMenuCursor);
                        if(this.state == GameText.stateSaveOverwrite && this.saveResult == -1) {
                           this.drawOptionMenu(GameText.yesNoOptions, this.actionCursor, (screenWidth - 56) / 2, (screenHeight - 20 * GameText.buyOptions.length) / 2);
                        }

                        if(this.saveResult != -1) {
                           Image[] boxImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
                           this.drawer.drawTitledBox(boxImages, 13929049, GameText.saveResultMessages[this.saveResult], screenWidth / 2, screenHeight / 2, this.graphics);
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

            this.drawSkillMenu();
            return;
         }

         this.drawEquipMenu();
      }

   }

	/**
	 * Quiz screen: question box at the top, four answers in a two-by-two grid in a box at the
	 * bottom, the walking sprites, and on step 6 the stat summary.
	 */
	private void drawQuiz() {

		graphics.setColor(0xffffff);
		Image frameImages[] = new Image[2];
		frameImages[0] = interfaceImages[6];
		frameImages[1] = interfaceImages[7];
		// Question and answers show only while questions remain.
		if (quizStep < questions.length) {
			MapScreen.drawFrame(frameImages, 0xd2895b, 10, 20, screenWidth - 20,
					(lineHeight << 2), graphics);
			MapScreen.drawCenteredText(questions[quizStep], 20, 25, screenWidth - 40,
					(lineHeight << 2), graphics);
			// The answer box sits 20 pixels above the bottom edge and is four lines tall.
			int boxTop;
			boxTop = screenHeight - (lineHeight << 2) - 20;
			MapScreen.drawFrame(frameImages, 0xd2895b, 10, boxTop, screenWidth - 20, (lineHeight << 2),
					graphics);
			// Answers 0 and 1 share the first row and 2 and 3 the second; the right column starts
			// at half the width plus 30.
			graphics.drawString(quizAnswers[quizStep][0], 30, (boxTop + lineHeight),
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString(quizAnswers[quizStep][1], 30 + screenWidth / 2,
					(boxTop + lineHeight), Graphics.LEFT | Graphics.TOP);
			graphics.drawString(quizAnswers[quizStep][2], 30, (boxTop + (lineHeight << 1)),
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString(quizAnswers[quizStep][3], 30 + screenWidth / 2,
					(boxTop + (lineHeight << 1)), Graphics.LEFT | Graphics.TOP);
		}

		// All four quiz sprites are drawn on every quiz frame.
		for (int i = 0; i < introSprites.length; i++) {

			introSprites[i].draw(graphics);
		}
		// Step 6 lists the gains; the last two bonus entries are shown times 10, so a bonus of 6
		// reads +60.
		if (quizStep == 6) {
			int boxTop = screenHeight - (lineHeight * 7) - 120;
			MapScreen.drawFrame(frameImages, 0xd2895b, 10, boxTop + 10, screenWidth - 20,
					(lineHeight * 7), graphics);
			graphics.drawString("赵云属性增加！", screenWidth / 2, (boxTop + lineHeight),
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("攻击+" + quizStatBonuses[0], screenWidth / 2,
					(boxTop + (lineHeight << 1)), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("防御+" + quizStatBonuses[1], screenWidth / 2,
					(boxTop + lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("敏捷+" + quizStatBonuses[2], screenWidth / 2,
					(boxTop + (lineHeight << 2)), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("生命+" + (quizStatBonuses[3] * 10), screenWidth / 2,
					(boxTop + lineHeight * 5), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("法力+" + (quizStatBonuses[4] * 10), screenWidth / 2,
					(boxTop + lineHeight * 6), Graphics.TOP | Graphics.HCENTER);
		}
		// The confirm corner appears once every question has an answer.
		if (quizStep >= questions.length)
			this.drawCorners("left", null);

	}

	/**
	 * Five rising bars, each 14 pixels right of and 8 taller than the last, with one recoloured
	 * per 20 volume: at volume 60 the first three.
	 */
	private void drawVolume() {
		graphics.drawImage(this.mainMenuImages[0], 0, 0,
				Graphics.TOP | Graphics.LEFT);
		this.drawPanelBackground();
		int left = this.panelX;
		int top = this.panelY;
		graphics.drawString("音量大小", screenWidth / 2, top + 40,
				Graphics.HCENTER | Graphics.TOP);
		// The bars share a base line at top + 125: bar i starts at top + 120 - 8i and is 5 + 8i
		// tall.
		for (int i = 0; i < 5; i++) {
			graphics.fillRect(left + 55 + i * 14, top + 120 - (i << 3), 10,
					5 + (i << 3));
		}
		for (int i = 0; i < (MusicPlayer.getVolume()) / 20; i++) {
			graphics.setColor(0x78371d);
			graphics.fillRect(left + 55 + i * 14, top + 120 - (i << 3), 10,
					5 + (i << 3));
		}

		this.drawCorners("left", "right");
	}

	/**
	 * One reward row per 30 pixels: experience, money, or an item.
	 */
	private void drawRewards() {

		drawer.paintScene(6, graphics);
		drawScenery();
		this.drawPanelBackground();
		for (int i = 0; i < missionRewards.length; i++) {
			if (missionRewards[i][0] == 0) {
				graphics.drawString("经验值+" + missionRewards[i][1], screenWidth / 2,
						panelY + 40 + i * 30, Graphics.HCENTER
								| Graphics.TOP);
			}
			if (missionRewards[i][0] == 1) {
				graphics.drawString("金钱+" + missionRewards[i][1], screenWidth / 2,
						panelY + 40 + i * 30, Graphics.HCENTER
								| Graphics.TOP);
			}
			// Item rewards give the item index in column 1 and the count in column 2.
			if (missionRewards[i][0] == 2) {
				Effect rewardItem = Effect.getByIndex(missionRewards[i][1]);
				String name = Effect.getStringAttribute(rewardItem, "name");
				graphics.drawString("得到" + name + missionRewards[i][2] + "个",
						screenWidth / 2, panelY + 40 + i * 30,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
		this.drawCorners("left", null);
	}

	/**
	 * Draws the seven field menu icons in a strip a sixth of the screen wide along the lower half,
	 * then the highlighted icon over the selected entry.
	 */
	private void drawFieldMenu() {

		drawer.paintScene(6, graphics);
		drawScenery();

		Image frameImages[] = new Image[2];
		frameImages[0] = interfaceImages[2];
		frameImages[1] = interfaceImages[3];
		// Top of the strip: on a 320-pixel screen, 320 - 160 + 26 = 186.
		int menuTop = screenHeight - (screenHeight / 2) + screenHeight / 12;
		MapScreen.drawFrame(frameImages, 0xd48a59, 0, menuTop, screenWidth / 6, screenHeight / 2
				- screenHeight / 12, graphics);

		for (int i = 0; i < 7; i++) {
			graphics.drawImage(fieldMenuImages[i],
					(screenWidth / 6 - fieldMenuImages[i].getWidth()) / 2, menuTop + i
							* (fieldMenuImages[i].getHeight() + 7) + 7,
					Graphics.LEFT | Graphics.TOP);
		}
		graphics.drawImage(fieldMenuImages[7 + heroIndex],
				(screenWidth / 6 - fieldMenuImages[7 + heroIndex].getWidth()) / 2,
				menuTop + heroIndex
						* (fieldMenuImages[7 + heroIndex].getHeight() + 7) + 7,
				Graphics.LEFT | Graphics.TOP);

		this.drawCorners(null, "right");

	}

	private void drawEquipMenu() {

		drawer.paintScene(6, graphics);
		drawScenery();

		int left, top;
		this.drawPanelBackground();
		left = panelX;
		top = panelY;

		Image frameImages[] = new Image[2];
		frameImages[0] = interfaceImages[4];
		frameImages[1] = interfaceImages[5];
		drawHeroFrame(frameImages, left + 58, top + 10, true);

		String equippedNames[] = new String[3];
		for (int i = 0; i < 3; i++) {
			if (equipHeroIndex() == 0 && zhouyuEquips[i] != null) {
				equippedNames[i] = Effect.getStringAttribute(zhouyuEquips[i], "name");
			}
			if (equipHeroIndex() == 1 && xiaoqiaoEquips[i] != null) {
				equippedNames[i] = Effect.getStringAttribute(xiaoqiaoEquips[i], "name");
			}
			if (equipHeroIndex() == 2 && diaochanEquips[i] != null) {
				equippedNames[i] = Effect.getStringAttribute(diaochanEquips[i], "name");
			}
		}
		for (int i = 0; i < 3; i++) {
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, left + 11, top + 35 + i
					* 20, 20, 20, graphics);
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, left + 11 + 20, top + 35
					+ i * 20, 76, 20, graphics);
		}

		if (this.state == GameText.stateEquipSlots)
		{
			graphics.setColor(0xefc0ae);
			graphics.fillRect(left + 12, top + 36 + 20 * subMenuCursor, 19, 19);
			graphics.fillRect(left + 12 + 20, top + 36 + 20 * subMenuCursor, 55, 19);
			graphics.setColor(0x000000);
		}
		for (int i = 0; i < 3; i++) {
			graphics.drawImage(interfaceImages[i + 43],
					left + 11 + (20 - interfaceImages[i + 43].getWidth()) / 2,
					top + 35 +  (20 - interfaceImages[i + 43].getHeight()) / 2+ i * 20,
					Graphics.LEFT | Graphics.TOP);
			if (equippedNames[i] != null) {

				drawer.drawGlyphText(equippedNames[i], 12, left + 11 + 20
						+ (56 - equippedNames[i].length() * 12) / 2, top + 40 + i * 20,
						graphics);
			}

		}
		drawSelectionList(left + 87, top + 35, 86, 20, 3, equipItems,
				GameText.stateEquipList);

		MapScreen.drawFrame(frameImages, 0x78371d, left + 10, top + 35 + (60) + 10, 60 + 105,
				93, graphics);
		// row spacing of the five attribute icons inside the 93-pixel box
		int rowSpacing = (93 - interfaceImages[16].getHeight() * 5) / 6 + interfaceImages[16].getHeight();
		graphics.drawImage(interfaceImages[16], left + 20, top + 35 + (60) + 18,
				Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(interfaceImages[17], left + 20, top + 35 + (60) + 18+rowSpacing, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(interfaceImages[28], left + 20, top + 35 + (60) + 18+(rowSpacing<<1),
				Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(interfaceImages[29], left + 20, top + 35 + (60) + 18+rowSpacing*3,
				Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(interfaceImages[30], left + 20, top + 35 + (60) + 18+(rowSpacing<<2),
				Graphics.LEFT | Graphics.TOP);

		int hp = Actor.getIntAttribute(allHeroData[heroIndex], "hp");
		int mp = Actor.getIntAttribute(allHeroData[heroIndex], "mp");
		int attack = Actor.getIntAttribute(allHeroData[heroIndex], "at");
		int defense = Actor.getIntAttribute(allHeroData[heroIndex], "def");
		int dex = Actor.getIntAttribute(allHeroData[heroIndex], "dex");
		MapScreen.drawNumber(interfaceImages[8], 8, left + 80, top + 37 + (60) + 18, hp,
				graphics);
		MapScreen.drawNumber(interfaceImages[8], 8, left + 80, top + 37 + (60) + 18+rowSpacing, mp,
				graphics);
		MapScreen.drawNumber(interfaceImages[8], 8, left + 80, top + 37 + (60) + 18+(rowSpacing<<1), attack,
				graphics);
		MapScreen.drawNumber(interfaceImages[8], 8, left + 80, top + 37 + (60) + 18+rowSpacing*3, defense,
				graphics);
		MapScreen.drawNumber(interfaceImages[8], 8, left + 80, top + 37 + (60) + 18+(rowSpacing<<2), dex,
				graphics);
		if (this.state == GameText.stateEquipList) {
			for (int i = 0; i < 5; i++) {
				if (equipStatDelta[i ] < 0) {
					MapScreen.drawStripCell(interfaceImages[10], 8, left + 140 - 32, top + 37
							+ (60) + 18 + rowSpacing * i, 11, graphics);
					equipStatDelta[i] = -equipStatDelta[i];

				} else {
					MapScreen.drawStripCell(interfaceImages[10], 8, left + 140 - 32, top + 37
							+ (60) + 18 + rowSpacing * i, 10, graphics);
				}
			}
			MapScreen.drawNumber(interfaceImages[10], 8, left + 140, top + 37 + (60) + 18, equipStatDelta[0],
					graphics);
			MapScreen.drawNumber(interfaceImages[10], 8, left + 140, top + 37 + (60) + 18+rowSpacing, equipStatDelta[1],
					graphics);
			MapScreen.drawNumber(interfaceImages[10], 8, left + 140, top + 37 + (60) + 18+(rowSpacing<<1), equipStatDelta[2],
					graphics);
			MapScreen.drawNumber(interfaceImages[10], 8, left + 140, top + 37 + (60) + 18+rowSpacing*3, equipStatDelta[3],
					graphics);
			MapScreen.drawNumber(interfaceImages[10], 8, left + 140, top + 37 + (60) + 18+(rowSpacing<<2), equipStatDelta[4],
					graphics);
		}

		if (this.state == GameText.stateUnequip) {
			drawOptionMenu(dismantleOptions, actionCursor,
					(screenWidth - 56) / 2, (screenHeight - 20
							* buyOptions.length) / 2);
		}

		if (this.state == GameText.stateEquipConfirm) {
			if (equipResult != -1) {
				Image boxImages[] = new Image[2];
				boxImages[0] = interfaceImages[2];
				boxImages[1] = interfaceImages[3];
				drawer.drawTitledBox(boxImages, 0xd48a59, equipResultMessages[equipResult],
						screenWidth / 2, screenHeight / 2, graphics);
			} else
				drawOptionMenu(equipOptions, actionCursor,
						(screenWidth - 56) / 2, (screenHeight - 20
								* buyOptions.length) / 2);

		}

		this.drawCorners("left", "right");
	}

	private void drawSkillMenu() {

		Actor2 selectedSkill = null;
		drawer.paintScene(6, graphics);
		drawScenery();
		this.drawPanelBackground();
		int left, top;
		left = panelX;
		top = panelY; 
		Image frameImages[] = new Image[2];
		frameImages[0] = interfaceImages[4];
		frameImages[1] = interfaceImages[5];
		drawHeroFrame(frameImages, left + 58, top + 10, true);

		for (int i = 0; i < 5; i++) {
			// 第一个元素(x,y.w,h)
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, left + 10, top + 35 + i
					* 20, 76, 20, graphics);
		}
		for (int i = 0; i < 5; i++) {
			// 第二个元素(x,y...)
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, left + 10 + 78, top + 35
					+ i * 20, 76, 20, graphics);
		}

		if (this.state == GameText.stateSkillList) {
			graphics.setColor(0xefc0ae);
			if (tabIndex == 0)
				graphics.fillRect(left + 11, top + 36 + 20 * subMenuCursor, 75, 19);
			if (tabIndex == 1)
				graphics.fillRect(left + 11 + 78, top + 36 + 20 * subMenuCursor, 75, 19);
			graphics.setColor(0x000000);

		}

		frameImages = new Image[2];
		frameImages[0] = interfaceImages[4];
		frameImages[1] = interfaceImages[5];
		MapScreen.drawFrame(frameImages, 0x78371d, left + 10, top + 35 + (100) + 10, 156, 53,
				graphics);

		int i;
		for (i = 0; i < (heroSkills.length > 5 ? 5 : heroSkills.length); i++) {
			String name = Actor2.getStringAttribute(heroSkills[i], "name");
			int textWidth = name.length() * 12;
			drawer.drawGlyphText(name, 12, left + 10 + (78 - textWidth) / 2, top + 37
					+ 3 + i * 20, graphics);
		}
		if (heroSkills.length > 5)
			for (i = 5; i < heroSkills.length; i++) {
				String name = Actor2.getStringAttribute(heroSkills[i], "name");
				int textWidth = name.length() * 12;
				drawer.drawGlyphText(name, 12, left + 10 + (78 - textWidth) / 2 + 78,
						top + 37 + 3 + (i - 5) * 20, graphics);
			}
		if (this.state == GameText.stateSkillList) {
			selectedSkill = heroSkills[subMenuCursor + (tabIndex == 0 ? 0 : 5)];
			int skillLevel, mpCost, angerCost, infoY;
			skillLevel = Actor.findByName(
					rosterNames[heroIndex]).getSkillLevel(selectedSkill);
			mpCost = Actor2.getIntAttribute(selectedSkill, "mp");
			angerCost = Actor2.getIntAttribute(selectedSkill, "anger");
			infoY = top + 45 + 100 + (53 - interfaceImages[15].getHeight()) / 2;
			graphics.drawImage(interfaceImages[15], left + 24, infoY,
					Graphics.LEFT | Graphics.TOP);
			MapScreen.drawNumber(interfaceImages[8], 8, left + 74, infoY + 2, skillLevel, graphics);
			if (mpCost != -1) {
				graphics.drawImage(interfaceImages[17], left + 24 + 70, infoY,
						Graphics.LEFT | Graphics.TOP);
				MapScreen.drawNumber(interfaceImages[8], 8, left + 79 + 70, infoY + 2, mpCost,
						graphics);

			}
			if (angerCost != -1) {
				graphics.drawImage(interfaceImages[18], left + 24 + 70, infoY,
						Graphics.LEFT | Graphics.TOP);
				MapScreen.drawNumber(interfaceImages[8], 8, left + 79 + 70, infoY + 2, angerCost,
						graphics);
			}

		}
		if (this.state == GameText.stateSkillInfo) {
			int skillIndex = subMenuCursor + (tabIndex == 0 ? 0 : 5);
			selectedSkill = heroSkills[skillIndex];
			MapScreen.drawFrame(frameImages, 0x78371d, this.panelX + 8,
					this.panelY + 8, 169, 96, graphics);
			MapScreen.drawFrame(frameImages, 0x78371d, this.panelX + 8,
					this.panelY + 104, 169, 96, graphics);

			String name = Actor2.getStringAttribute(selectedSkill, "intro");
			String fightIntro = Actor2.getStringAttribute(selectedSkill, "introfight");

			MapScreen.drawCenteredText(name, this.panelX + 8,
					this.panelY + 8, 169, 96, graphics);
			MapScreen
					.drawCenteredText(fightIntro, this.panelX + 8,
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
            this.drawScenery();
            this.drawPanelBackground();
        } else {
            top = this.panelY - 20;
            this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawBottomPanel();
            MapScreen.drawFightUnits(0, 0, this.graphics);
            this.drawPanelBackground();
            this.graphics.drawString("使用物品", this.screenWidth / 2, this.screenHeight - this.interfaceImages[0].getHeight() + 12, Graphics.TOP | Graphics.HCENTER);
        }
        Image[] frameImages = new Image[]{this.interfaceImages[4], this.interfaceImages[5]};
        this.drawMoneyBox(left + 48, top + 11);
        for (int i = 0; i < itemCategoryNames.length; ++i) {
            MapScreen.drawOutlinedRect(16252697, 9916468, left + 11, top + 35 + i * 20, 56, 20, this.graphics);
        }
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 12, top + 36 + 20 * this.subMenuCursor, 55, 19);
        this.graphics.setColor(0);
        for (int i = 0; i < itemCategoryNames.length; ++i) {
            this.drawer.drawGlyphText(GameText.itemCategoryNames[i], 12, left + 11 + 16, top + 35 + i * 20 + 4, this.graphics);
        }
        if (this.subMenuCursor == 0) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.medicineItems, GameText.stateItemList);
        }
        if (this.subMenuCursor == 1) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.scrollItems, GameText.stateItemList);
        }
        if (this.subMenuCursor == 2) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.equipItems, GameText.stateItemList);
        }
        if (this.subMenuCursor == 3) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.throwItems, GameText.stateItemList);
        }
        if (this.subMenuCursor == 4) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.questItems, GameText.stateItemList);
        }
        int infoTop = top + 35 + 100 + 10;
        MapScreen.drawFrame(frameImages, 7878429, left + 10, infoTop, 156, 53, this.graphics);
        if (this.state != GameText.stateItemCategory && this.selectedItem != null) {
            if (this.subMenuCursor == 0) {
                this.drawItemModifier(16, "my", "nowhp", left + 18, infoTop + 19);
                this.drawItemModifier(17, "my", "nowmp", left + 93, infoTop + 19);
            }
            if (this.subMenuCursor == 1) {
                this.drawItemModifier(15, "my", "skilllv", left + 30, infoTop + 19);
                this.drawItemModifier(16, "my", "hp", left + 30, infoTop + 19);
                this.drawItemModifier(17, "my", "mp", left + 30, infoTop + 19);
                this.drawItemModifier(28, "my", "at", left + 30, infoTop + 19);
                this.drawItemModifier(29, "my", "def", left + 30, infoTop + 19);
                this.drawItemModifier(30, "my", "dex", left + 30, infoTop + 19);
                this.graphics.drawImage(this.interfaceImages[46], left + 120, infoTop + 19, Graphics.TOP | Graphics.LEFT);
            }
            if (this.subMenuCursor == 2) {
                int hp = Effect.getIntAttribute(this.selectedItem, "hp");
                int mp = Effect.getIntAttribute(this.selectedItem, "mp");
                int attack = Effect.getIntAttribute(this.selectedItem, "at");
                int defense = Effect.getIntAttribute(this.selectedItem, "def");
                int dexterity = Effect.getIntAttribute(this.selectedItem, "dex");
                this.graphics.drawImage(this.interfaceImages[16], left + 15, infoTop + 10, Graphics.TOP | Graphics.LEFT);
                this.graphics.drawImage(this.interfaceImages[17], left + 15 + 50, infoTop + 10, Graphics.TOP | Graphics.LEFT);
                this.graphics.drawImage(this.interfaceImages[28], left + 15, infoTop + 33, Graphics.TOP | Graphics.LEFT);
                this.graphics.drawImage(this.interfaceImages[29], left + 15 + 50, infoTop + 33, Graphics.TOP | Graphics.LEFT);
                this.graphics.drawImage(this.interfaceImages[30], left + 15 + 100, infoTop + 33, Graphics.TOP | Graphics.LEFT);
                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 15 + 38, infoTop + 13, hp, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 15 + 88, infoTop + 13, mp, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 15 + 38, infoTop + 36, attack, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 15 + 88, infoTop + 36, defense, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 15 + 138, infoTop + 36, dexterity, this.graphics);
            }
            if (this.subMenuCursor == 3) {
                int targetMode = this.selectedItem.getTargetMode();
                this.drawItemModifier(16, "enemy", "nowhp", left + 35, infoTop + 19);
                // the icon strip holds two 12 pixel frames; the clip picks one by status
                if (targetMode == 1) {
                    this.graphics.setClip(left + 125, infoTop + 19, 12, 11);
                    this.graphics.drawImage(this.interfaceImages[47], left + 125, infoTop + 19, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.graphics.setClip(left + 125, infoTop + 19, 12, 11);
                    this.graphics.drawImage(this.interfaceImages[47], left + 125 - 12, infoTop + 19, Graphics.TOP | Graphics.LEFT);
                }
                this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
            if (this.subMenuCursor == 4) {
                this.graphics.drawString("任务物品", this.screenWidth / 2, infoTop + (53 - Layout.lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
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
            if (this.subMenuCursor == 0) {
                options = GameText.itemOptions;
            }
            if (this.subMenuCursor == 1) {
                options = GameText.itemOptions;
            }
            if (this.subMenuCursor == 2) {
                options = GameText.sellOptions;
            }
            if (this.subMenuCursor == 3) {
                if (this.itemsFromField) {
                    options = GameText.sellOptions;
                } else {
                    options = GameText.itemOptions;
                }
            }
            if (this.subMenuCursor == 4) {
                options = GameText.sellOptions;
            }
            this.drawOptionMenu(options, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * options.length) / 2);
        }
        if (this.state == GameText.stateSellCount) {
            this.drawAmountBox(this.quantityCursor + 1, (this.screenWidth - 56 - 28) / 2, (this.screenHeight - 40) / 2);
        }
        if (this.state == GameText.stateUseConfirm || this.state == GameText.stateSellConfirm) {
            if (this.sellResult != -1) {
                Image[] boxImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
                this.drawer.drawTitledBox(boxImages, 13929049, GameText.sellResultMessages[this.sellResult], this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            } else {
                this.drawOptionMenu(GameText.yesNoOptions, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * GameText.yesNoOptions.length) / 2);
            }
        }
        if (this.state == GameText.stateScrollSkill) {
            Image[] boxImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
            int boxX = (this.screenWidth - 80) / 2;
            int boxY = this.screenHeight / 6 + 20;
            MapScreen.drawFrame(boxImages, 13929049, boxX, boxY, 80, 16 * this.scrollSkills.length + 8, this.graphics);
            this.graphics.setColor(9714698);
            this.graphics.fillRect(boxX + 4, boxY + 4 + (this.scrollSkillCursor << 4), 72, 16);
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
        this.drawScenery();
        this.drawPanelBackground();
        Image[] frameImages = new Image[]{this.interfaceImages[4], this.interfaceImages[5]};
        int left = this.panelX;
        int top = this.panelY;
        for (int i = 0; i < 8; ++i) {
            MapScreen.drawOutlinedRect(16252697, 9916468, left + 11, top + 15 + i * 20, 153, 20, this.graphics);
            this.graphics.setColor(16252697);
            this.graphics.drawLine(left + 110, top + 15, left + 110, top + 15 + 160);
            this.graphics.setColor(0);
        }
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 12, top + 16 + 20 * this.listCursor[0], 98, 19);
        this.graphics.setColor(0);
        if (this.quests.length > 0) {
            for (int i = 0; i < 8 && i + this.listCursor[1] < this.quests.length; ++i) {
                String title = Chapter.getName(this.quests[i + this.listCursor[1]]);
                int status = Chapter.getState(this.quests[i + this.listCursor[1]]);
                this.graphics.drawString(title, left + 12 + (100 - title.length() * Layout.CHAR_WIDTH) / 2, top + 15 + i * 20 + 2, Graphics.TOP | Graphics.LEFT);
                if (status == 1) {
                    this.graphics.drawString("开始", left + 110 + (53 - 2 * Layout.CHAR_WIDTH) / 2, top + 15 + i * 20 + 2, Graphics.TOP | Graphics.LEFT);
                }
                if (status == 2) {
                    this.graphics.drawString("完成", left + 110 + (53 - 2 * Layout.CHAR_WIDTH) / 2, top + 15 + i * 20 + 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (this.state == GameText.stateQuestInfo) {
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, this.panelY + 8, 169, 96, this.graphics);
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, this.panelY + 104, 169, 96, this.graphics);
            String description = Chapter.getDescription(this.quests[this.listCursor[0] + this.listCursor[1]]);
            MapScreen.drawCenteredText(description, this.panelX + 8, this.panelY + 8, 169, 192, this.graphics);
            for (int i = 0; i < this.itemNames.length; ++i) {
                this.drawer.drawGlyphText(this.itemNames[i], 12, left + 30, this.screenHeight / 2 + i * 20 + 10, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[8], 8, left + 110, this.screenHeight / 2 + i * 20 + 3 + 10, this.itemCounts[i], this.graphics);
                MapScreen.drawStripCell(this.interfaceImages[8], 8, left + 110 + 8, this.screenHeight / 2 + i * 20 + 3 + 10, 10, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[8], 8, left + 110 + (this.ownedItemCounts[i] > 9 ? 24 : 16), this.screenHeight / 2 + i * 20 + 3 + 10, this.ownedItemCounts[i], this.graphics);
            }
        }
        if (this.listCursor[1] + 8 < this.quests.length) {
            this.graphics.drawRegion(this.interfaceImages[11], 0, 0, this.interfaceImages[11].getWidth(), this.interfaceImages[11].getHeight(), 5, this.screenWidth / 2, top + 195 + (this.blinkTimer < 10 ? 1 : 0), Graphics.BOTTOM | Graphics.HCENTER);
        }
        this.drawCorners("left", "right");
    }

    private void paintShop() {
        int left = this.panelX;
        int top;
        if (this.shopFromField) {
            top = this.panelY;
            this.drawer.paintScene(6, this.graphics);
            this.drawScenery();
            this.drawPanelBackground();
        } else {
            top = this.panelY - 20;
            this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawBottomPanel();
            MapScreen.drawFightUnits(0, 0, this.graphics);
            this.drawPanelBackground();
            this.graphics.drawString("购买道具", this.screenWidth / 2, this.screenHeight - this.interfaceImages[0].getHeight() + 12, Graphics.TOP | Graphics.HCENTER);
        }
        Image[] frameImages = new Image[]{this.interfaceImages[4], this.interfaceImages[5]};
        this.drawMoneyBox(left + 48, top + 11);
        MapScreen.drawOutlinedRect(16252697, 9916468, left + 11, top + 35, 153, 19, this.graphics);
        this.graphics.setColor(16252697);
        this.graphics.drawLine(left + 11 + 38, top + 35, left + 11 + 38, top + 35 + 19);
        this.graphics.drawLine(left + 11 + 76, top + 35, left + 11 + 76, top + 35 + 19);
        this.graphics.drawLine(left + 11 + 114, top + 35, left + 11 + 114, top + 35 + 19);
        this.graphics.setColor(0);
        for (int i = 0; i < 4; ++i) {
            this.graphics.drawImage(this.interfaceImages[i + 35], left + 18 + i * 38, top + 39, Graphics.TOP | Graphics.LEFT);
        }
        this.graphics.drawImage(this.interfaceImages[39 + this.tabIndex], left + 18 + this.tabIndex * 38, top + 39, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 6; ++i) {
            MapScreen.drawOutlinedRect(16252697, 9916468, left + 11, top + 35 + 19 + i * 20, 153, 20, this.graphics);
        }
        Effect[] goods = null;
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 12, top + 36 + 19 + 20 * this.listCursor[0], 152, 19);
        this.graphics.setColor(0);
        if (this.tabIndex == 0) {
            goods = this.shopEquipGoods;
        }
        if (this.tabIndex == 1) {
            goods = this.shopMedicineGoods;
        }
        if (this.tabIndex == 2) {
            goods = this.shopScrollGoods;
        }
        if (this.tabIndex == 3) {
            goods = this.shopThrowGoods;
        }
        for (int i = 0; i < 6; ++i) {
            String name = Effect.getStringAttribute(goods[i + this.listCursor[1]], "name");
            int price = Effect.getIntAttribute(goods[i + this.listCursor[1]], "price");
            this.drawer.drawGlyphText(name, 12, left + 16, top + 38 + 21 + i * 20, this.graphics);
            MapScreen.drawNumber(this.interfaceImages[9], 5, left + 153, top + 44 + 19 + i * 20, price, this.graphics);
        }
        if (this.state == GameText.stateShopAction) {
            this.drawOptionMenu(GameText.buyOptions, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * GameText.buyOptions.length) / 2);
        }
        if (this.state == GameText.stateBuyConfirm) {
            if (this.buyResult != -1) {
                Image[] boxImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
                this.drawer.drawTitledBox(boxImages, 13929049, GameText.buyResultMessages[this.buyResult], this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            } else {
                this.drawOptionMenu(GameText.yesNoOptions, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * GameText.buyOptions.length) / 2);
            }
        }
        if (this.state == GameText.stateBuyCount) {
            this.drawAmountBox(this.quantityCursor + 1, (this.screenWidth - 56 - 28) / 2, (this.screenHeight - 40) / 2);
        }
        if (this.state == GameText.stateShopInfo) {
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, top + 8, 169, 192, this.graphics);
            String intro = Effect.getStringAttribute(this.shopItem, "intro");
            MapScreen.drawCenteredText(intro, this.panelX + 8, top + 8, 169, 192, this.graphics);
        }
        if (this.listCursor[1] + 6 < goods.length) {
            if (this.state == GameText.stateShop) {
                this.graphics.drawRegion(this.interfaceImages[11], 0, 0, this.interfaceImages[11].getWidth(), this.interfaceImages[11].getHeight(), 5, this.screenWidth / 2, top + 190 + (this.blinkTimer < 10 ? 1 : 0), Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (this.shopFromField) {
            if (this.state == GameText.stateShopInfo) {
                this.drawCorners(null, "right");
            } else {
                this.drawCorners("left", "right");
            }
        }
    }

    private void paintSystemMenu() {
        this.drawer.paintScene(6, this.graphics);
        this.drawScenery();
        this.drawPanelBackground();
        Image[] frameImages = new Image[]{this.interfaceImages[4], this.interfaceImages[5]};
        int left = this.panelX;
        int top = this.panelY;
        for (int i = 0; i < systemMenuItems.length; ++i) {
            MapScreen.drawFrame(frameImages, 7878429, left + 52, top + 30 + i * 30, 80, Layout.lineHeight + 4, this.graphics);
        }
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 52 + 3, top + 33 + 30 * this.subMenuCursor, 74, Layout.lineHeight + 4 - 6);
        this.graphics.setColor(0);
        for (int i = 0; i < systemMenuItems.length; ++i) {
            this.graphics.drawString(GameText.systemMenuItems[i], this.screenWidth / 2, top + 32 + i * 30, Graphics.TOP | Graphics.HCENTER);
        }
        this.drawCorners("left", "right");
    }

    private void paintVolume() {
        this.drawer.paintScene(6, this.graphics);
        this.drawScenery();
        this.drawPanelBackground();
        int left = this.panelX;
        int top = this.panelY;
        this.graphics.drawString("音量大小", this.screenWidth / 2, top + 40, Graphics.TOP | Graphics.HCENTER);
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

    private void paintBattleSkillMenu() {
        this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
        this.drawBottomPanel();
        MapScreen.drawFightUnits(0, 0, this.graphics);
        Image[] boxImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
        Actor2[] skills = null;
        int boxX = (this.screenWidth - 110) / 2;
        int boxY = this.screenHeight / 6;
        int count = 0;
        if (this.currentHero.equals("zhouyu")) {
            skills = this.zhouyuSkills;
            count = this.zhouyuSkills.length;
        }
        if (this.currentHero.equals("xiaoqiao")) {
            skills = this.xiaoqiaoSkills;
            count = this.xiaoqiaoSkills.length;
        }
        if (this.currentHero.equals("diaochan")) {
            skills = this.diaochanSkills;
            count = this.diaochanSkills.length;
        }
        MapScreen.drawFrame(boxImages, 13929049, boxX, boxY, 110, count * 16 + 8, this.graphics);
        this.graphics.setColor(9714698);
        this.graphics.fillRect(boxX + 4, boxY + 4 + (this.skillCursor << 4), 102, 16);
        this.graphics.setColor(0);
        for (int i = 0; i < skills.length; ++i) {
            String name = Actor2.getStringAttribute(skills[i], "name");
            int mpCost = Actor2.getIntAttribute(skills[i], "mp");
            int angerCost = Actor2.getIntAttribute(skills[i], "anger");
            int textX = boxX + 13;
            if (mpCost != -1) {
                this.graphics.setColor(0);
                this.drawer.drawGlyphText(name, 12, textX, boxY + (i << 4) + 6, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[48], 5, textX + 78, boxY + (i << 4) + 10, mpCost, this.graphics);
            }
            if (angerCost != -1) {
                this.graphics.setColor(0);
                this.drawer.drawGlyphText(name, 12, textX, boxY + (i << 4) + 6, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[9], 5, textX + 78, boxY + (i << 4) + 10, angerCost, this.graphics);
            }
        }
        String intro = Actor2.getStringAttribute(skills[this.skillCursor], "introfight");
        int height = this.battleBackgrounds[this.backgroundIndex].getHeight();
        this.graphics.setColor(0);
        MapScreen.drawCenteredText(intro, 0, height, this.screenWidth, this.screenHeight - height, this.graphics);
        if (this.frameCounter < 10) {
            if (this.skillCostFlags[0] == -1) {
                this.drawer.drawTitledBox(boxImages, 13929049, "法力不够", this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            }
            if (this.skillCostFlags[1] == -1) {
                this.drawer.drawTitledBox(boxImages, 13929049, "怒气不够", this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            }
        }
    }

    private void paintBattle(String side) {
        this.graphics.drawImage(this.battleBackgrounds[this.backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
        this.drawBottomPanel();
        MapScreen.drawFightUnits(0, 0, this.graphics);
        this.cursorSprite.draw(this.graphics, this.cursorX, this.cursorY);
        if (side.equals("my")) {
            this.drawFace(Actor.indexOfName(this.myNames[this.myIndex]), -this.screenWidth / 8, this.screenHeight + 30, "fight");
        }
        if (side.equals("enemy")) {
            this.drawFace(-99, -this.screenWidth / 8, this.screenHeight + 20, "fight");
        }
        Image[] barImages = new Image[2];
        int barX = this.screenWidth / 3;
        int height = this.battleBackgrounds[this.backgroundIndex].getHeight();
        if (side.equals("my")) {
            this.drawHeroStats();
        }
        if (side.equals("enemy")) {
            this.graphics.drawImage(this.battleInterfaceImages[2], barX + 2, height + 20, Graphics.TOP | Graphics.LEFT);
            int hp = Actor.getIntAttribute(this.enemyData, "hp");
            int nowHp = Actor.getIntAttribute(this.enemyData, "nowhp");
            barImages[0] = this.battleInterfaceImages[5];
            barImages[1] = this.battleInterfaceImages[6];
            int barLength;
            if ((barLength = GameUtil.scale(nowHp, hp, 80)) > 0) {
                MapScreen.drawHorizontalBar(barImages, barX + 16, height + 22, barLength, this.graphics);
            }
            MapScreen.drawNumber(this.battleInterfaceImages[11], 5, barX + 115, height + 22, nowHp, this.graphics);
            MapScreen.drawStripCell(this.battleInterfaceImages[11], 5, barX + 122, height + 22, 10, this.graphics);
            MapScreen.drawNumber(this.battleInterfaceImages[11], 5, barX + 144, height + 22, hp, this.graphics);
        }
    }


    private void drawActionMessage(String side) {
        Actor2 action = null;
        String actorName = null;
        String actionName = null;
        if (side.equals("my")) {
            actorName = Actor.getStringAttribute(this.currentHeroData, "name");
            action = mySkill;
        }

        if (side.equals("enemy")) {
            actorName = Actor.getStringAttribute(this.enemyData, "name1");
            action = enemySkill;
        }

        if (action != null) {
            actionName = Actor2.getStringAttribute(action, "name");
        }

        if (usingSkill) {
            graphics.drawString(actorName + "使用" + actionName, screenWidth / 2, screenHeight - interfaceImages[0].getHeight() + 12, Graphics.TOP | Graphics.HCENTER);
        } else if (attackHit) {
            if (critical) {
                graphics.drawString(actorName + "暴击！", screenWidth / 2, screenHeight - interfaceImages[0].getHeight() + 12, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawString(actorName + "发动普通攻击", screenWidth / 2, screenHeight - interfaceImages[0].getHeight() + 12, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            graphics.drawString(actorName + "攻击被闪避", screenWidth / 2, screenHeight - interfaceImages[0].getHeight() + 12, Graphics.TOP | Graphics.HCENTER);
        }

    }

    private void drawAttackResult(String side) {
        Sprite target = null;
        int[] damages = null;
        int index = -1;
        if (side.equals("my")) {
            target = this.heroFightSprite;
            damages = damageToHeroes;
            index = this.enemyIndex;
        }

        if (side.equals("enemy")) {
            target = enemyFightSprite;
            damages = damageToEnemies;
            index = this.myIndex;
        }

        int posX;
        int posY;
        if (attackHit) {
            if (critical) {
                posX = target.getX() + 25;
                posY = target.getY() - (frameCounter * 3) - 80;
                MapScreen.drawStripCell(this.battleInterfaceImages[13], 18, posX - (damages[index] < 1000 ? 54 : 72), posY, 11, this.graphics);
                MapScreen.drawNumber(this.battleInterfaceImages[13], 18, posX, posY, damages[index], this.graphics);
            } else if (this.allEnemiesThrow) {
                // every enemy on the field gets its own damage number
                for (int i = 0; i < damages.length; ++i) {
                    Actor enemy = Actor.findByName(this.enemyNames[i]);
                    Sprite fightLayer = Actor.getLayer(enemy, "fight");
                    posX = fightLayer.getX() + 20;
                    posY = fightLayer.getY() - (this.frameCounter << 1) - 60;
                    MapScreen.drawStripCell(this.battleInterfaceImages[12], 10, posX - 40, posY, 11, this.graphics);
                    MapScreen.drawNumber(this.battleInterfaceImages[12], 10, posX, posY, damages[i], this.graphics);
                }
            } else {
                posX = target.getX() + 20;
                posY = target.getY() - (this.frameCounter << 1) - 60;
                MapScreen.drawStripCell(this.battleInterfaceImages[12], 10, posX - 40, posY, 11, this.graphics);
                MapScreen.drawNumber(this.battleInterfaceImages[12], 10, posX, posY, damages[index], this.graphics);
            }
        } else {
            posX = target.getX() - 20;
            posY = target.getY() - (this.frameCounter << 1) - 70;
            this.graphics.drawImage(this.battleInterfaceImages[14], posX, posY, Graphics.TOP | Graphics.LEFT);
        }

    }

    private void drawSkillNumbers(String side) {
        Vector showValues = null;
        int targetMode = -1;
        String targetSide = null;
        Actor caster = null;
        Actor2 action = null;
        if (side.equals("my")) {
            showValues = this.mySkill.getShowValues();
            targetMode = this.mySkill.getTargetMode();
            targetSide = this.mySkill.getTargetSide();
            caster = this.currentHeroData;
            action = this.mySkill;
        }

        if (side.equals("enemy")) {
            showValues = this.enemySkill.getShowValues();
            targetMode = this.enemySkill.getTargetMode();
            targetSide = this.enemySkill.getTargetSide();
            caster = this.enemyData;
            action = this.enemySkill;
        }

        int multiplier = caster.getSkillLevel(action);
        if (multiplier == 0) {
            multiplier = 1;
        }

        // effect holds the unit ("%" for percentages) followed by the base amount
        String unit = (String) showValues.elementAt(0);
        int baseAmount = GameUtil.unboxInt((Integer) showValues.elementAt(1));
        int amount = baseAmount * multiplier;
        Sprite targetSprite;
        String[] targetNames;
        if (side.equals("my")) {
            if (targetSide.equals("my")) {
                targetSprite = this.heroFightSprite;
                targetNames = this.myNames;
            } else {
                targetSprite = this.enemyFightSprite;
                targetNames = this.enemyNames;
            }
        } else if (targetSide.equals("enemy")) {
            targetSprite = this.heroFightSprite;
            targetNames = this.myNames;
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
                posY = fightLayer.getY() - (this.frameCounter << 1) - (this.usingSkill ? 30 : 60);
                if (amount > 0) {
                    MapScreen.drawStripCell(this.battleInterfaceImages[12], 10, posX - 40, posY, 10, this.graphics);
                } else {
                    MapScreen.drawStripCell(this.battleInterfaceImages[12], 10, posX - 40, posY, 11, this.graphics);
                }

                MapScreen.drawNumber(this.battleInterfaceImages[12], 10, posX, posY, GameUtil.abs(amount), this.graphics);
                if (unit.equals("%")) {
                    MapScreen.drawStripCell(this.battleInterfaceImages[12], 10, posX + 10, posY, 12, this.graphics);
                }
            }

        } else {
            posX = targetSprite.getX() + 20;
            posY = targetSprite.getY() - (this.frameCounter << 1) - (this.usingSkill ? 30 : 60);
            if (amount > 0) {
                MapScreen.drawStripCell(this.battleInterfaceImages[12], 10, posX - 40, posY, 10, this.graphics);
            } else {
                MapScreen.drawStripCell(this.battleInterfaceImages[12], 10, posX - 40, posY, 11, this.graphics);
            }

            MapScreen.drawNumber(this.battleInterfaceImages[12], 10, posX, posY, GameUtil.abs(amount), this.graphics);
            if (unit.equals("%")) {
                MapScreen.drawStripCell(this.battleInterfaceImages[12], 10, posX + 10, posY, 12, this.graphics);
            }

        }
    }

    private void drawHeroStats() {
        int left = this.screenWidth / 3;
        int top = this.battleBackgrounds[this.backgroundIndex].getHeight();
        this.graphics.drawImage(this.battleInterfaceImages[2], left, top + 7, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(this.battleInterfaceImages[3], left, top + 20, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(this.battleInterfaceImages[4], left, top + 32, Graphics.TOP | Graphics.LEFT);
        int maxHp = Actor.getIntAttribute(this.currentHeroData, "hp");
        int hp = Actor.getIntAttribute(this.currentHeroData, "nowhp");
        int maxMp = Actor.getIntAttribute(this.currentHeroData, "mp");
        int mp = Actor.getIntAttribute(this.currentHeroData, "nowmp");
        int anger = Actor.getIntAttribute(this.currentHeroData, "anger");
        Image[] barImages = new Image[2];
        barImages[0] = this.battleInterfaceImages[5];
        barImages[1] = this.battleInterfaceImages[6];
        int hpBarWidth = GameUtil.scale(hp, maxHp, 80);
        if (hpBarWidth > 0) {
            MapScreen.drawHorizontalBar(barImages, left + 16, top + 10, hpBarWidth, this.graphics);
        }

        barImages[0] = this.battleInterfaceImages[7];
        barImages[1] = this.battleInterfaceImages[8];
        int mpBarWidth = GameUtil.scale(mp, maxMp, 80);
        if (mpBarWidth > 0) {
            MapScreen.drawHorizontalBar(barImages, left + 16, top + 22, mpBarWidth, this.graphics);
        }

        barImages[0] = this.battleInterfaceImages[9];
        barImages[1] = this.battleInterfaceImages[10];
        if (anger > 0) {
            MapScreen.drawHorizontalBar(barImages, left + 16, top + 34, GameUtil.scale(anger, 100, 80), this.graphics);
        }

        MapScreen.drawNumber(this.battleInterfaceImages[11], 5, left + 115, top + 10, hp, this.graphics);
        MapScreen.drawStripCell(this.battleInterfaceImages[11], 5, left + 122, top + 10, 10, this.graphics);
        MapScreen.drawNumber(this.battleInterfaceImages[11], 5, left + 144, top + 10, maxHp, this.graphics);
        MapScreen.drawNumber(this.battleInterfaceImages[11], 5, left + 115, top + 22, mp, this.graphics);
        MapScreen.drawStripCell(this.battleInterfaceImages[11], 5, left + 122, top + 22, 10, this.graphics);
        MapScreen.drawNumber(this.battleInterfaceImages[11], 5, left + 144, top + 22, maxMp, this.graphics);
        MapScreen.drawNumber(this.battleInterfaceImages[11], 5, left + 115, top + 34, anger, this.graphics);
        MapScreen.drawStripCell(this.battleInterfaceImages[11], 5, left + 122, top + 34, 10, this.graphics);
        MapScreen.drawNumber(this.battleInterfaceImages[11], 5, left + 144, top + 34, 100, this.graphics);
    }

    private void drawPanelBackground() {
        Image[] frameImages = new Image[]{this.interfaceImages[6], this.interfaceImages[7]};
        Image[] altFrameImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
        int left = this.panelX;
        int top = 0;
        if (this.shopFromField || this.itemsFromField) {
            top = this.panelY;
        }

        if (!this.shopFromField || !this.itemsFromField) {
            top = this.panelY - 20;
        }

        if (this.shopFromField || this.itemsFromField) {
            MapScreen.drawFrame(frameImages, 13797723, left, top, 185, 208, this.graphics);
        }

        if (!this.shopFromField || !this.itemsFromField) {
            MapScreen.drawFrame(altFrameImages, 13797723, left, top, 185, 208, this.graphics);
        }

    }

    private void drawBottomPanel() {
        Image[] frameImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
        MapScreen.drawFrame(frameImages, 13929049, 0, this.battleBackgrounds[this.backgroundIndex].getHeight(), this.screenWidth, this.screenHeight - this.battleBackgrounds[this.backgroundIndex].getHeight(), this.graphics);
    }

    private void drawNameBanner(int posX, int posY) {
        String name = null;

        int textX;
        if (MapScreen.showChoices) {
            return;
        }

        if (ScriptRunner.hasCurrentEntry()) {
            name = ScriptRunner.getUnitName();
        } else if (MapScreen.speakerIndex != -1) {
            Actor unit = ResourceLoader.units[MapScreen.speakerIndex];
            name = Actor.getStringAttribute(unit, "name");
        }

        Image[] barImages = new Image[2];
        barImages[0] = this.interfaceImages[0];
        barImages[1] = this.interfaceImages[1];
        MapScreen.drawHorizontalBar(barImages, 0, posY, this.screenWidth, this.graphics);
        barImages[0] = this.interfaceImages[2];
        barImages[1] = this.interfaceImages[3];
        MapScreen.drawFrame(barImages, 13929049, this.screenWidth - 80, posY - 32, 80, 32, this.graphics);
        textX = this.screenWidth - 80 + 40;
        int textY = posY - 32 + (32 - CHAR_WIDTH) / 2;
        if (MapScreen.speakerIndex != -1) {
            this.graphics.drawString(name, textX, textY, Graphics.TOP | Graphics.HCENTER);
        }

    }

    private void drawFace(int faceIndex, int posX, int posY, String mode) {
        if (faceIndex == -1) {
            return;
        }

        if (faceIndex >= 3) {
            return;
        }

        int offsetX = 0;
        int offsetY = 0;
        if (mode.equals("fight")) {
            offsetX = 10;
            offsetY = -8;
        }

        if (faceIndex == 0) {
            this.dialogSprites[0].draw(this.graphics, posX, posY - this.dialogSprites[0].getImage().getHeight());
        }

        if (faceIndex == 1) {
            this.dialogSprites[1].draw(this.graphics, posX, posY - this.dialogSprites[1].getImage().getHeight() + (offsetY / 2));
        }

        if (faceIndex == 2) {
            this.dialogSprites[2].draw(this.graphics, posX + offsetX, posY - this.dialogSprites[2].getImage().getHeight() + offsetY);
        }

        if (faceIndex == -99) {
            this.graphics.drawImage(this.enemyFaceImages[0], posX, posY - this.enemyFaceImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }

    }

    private void drawCorners(String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            this.graphics.drawImage(this.buttonImages[0], 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (rightLabel != null) {
            this.graphics.drawImage(this.buttonImages[1], this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }

    }

    private void drawHeroFrame(Image[] frameImages, int left, int top, boolean showArrows) {
        MapScreen.drawFrame(frameImages, 7878429, left, top, 60, 20, this.graphics);
        if (this.rosterNames[this.heroIndex].equals("zhouyu")) {
            this.graphics.drawImage(this.interfaceImages[12], left + 16, top + 4, Graphics.TOP | Graphics.LEFT);
        }

        if (this.rosterNames[this.heroIndex].equals("xiaoqiao")) {
            this.graphics.drawImage(this.interfaceImages[13], left + 16, top + 4, Graphics.TOP | Graphics.LEFT);
        }

        if (this.rosterNames[this.heroIndex].equals("diaochan")) {
            this.graphics.drawImage(this.interfaceImages[14], left + 16, top + 4, Graphics.TOP | Graphics.LEFT);
        }

        if (showArrows) {
            if (this.rosterNames.length > 1) {
                this.graphics.drawImage(this.interfaceImages[11], left + 76 + (this.blinkTimer < 10 ? -1 : 0), top + 15, Graphics.BOTTOM | Graphics.LEFT);
                this.graphics.drawRegion(this.interfaceImages[11], 0, 0, this.interfaceImages[11].getWidth(), this.interfaceImages[11].getHeight(), 2, left - 20 + (this.blinkTimer < 10 ? 1 : 0), top + 15, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    private void drawMoneyBox(int left, int top) {
        MapScreen.drawOutlinedRect(16252697, 9916468, left, top, 80, 16, this.graphics);
        this.graphics.drawImage(this.interfaceImages[34], left + 4, top + 15, Graphics.BOTTOM | Graphics.LEFT);
        MapScreen.drawNumber(this.interfaceImages[8], 8, left + 60, top + 5, this.money, this.graphics);
    }

    private void drawSelectionList(int left, int top, int width, int height, int rows, Vector entries, StateInfo ownerState) {
        MapScreen.drawOutlinedRect(16252697, 9916468, left, top, width, rows * 20, this.graphics);
        if (this.state == ownerState) {
            this.graphics.setColor(15712430);
            this.graphics.fillRect(left + 1, top + 1 + 20 * this.listCursor[0], width - 1, 19);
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

        if (this.listCursor[1] + rows < entryCount) {
            this.graphics.drawRegion(this.interfaceImages[11], 0, 0, this.interfaceImages[11].getWidth(), this.interfaceImages[11].getHeight(), 5, left + (width - this.interfaceImages[11].getWidth()) / 2, top + 8 + rows * 20 + (this.blinkTimer < 10 ? 1 : 0), Graphics.BOTTOM | Graphics.LEFT);
        }

        int visibleCount = entryCount > rows ? rows : entryCount;

        for (int row = 0; row < visibleCount; ++row) {
            Object entry = entries.elementAt((row + this.listCursor[1]) << 1);
            Effect item = (Effect) entry;
            int amount = GameUtil.unboxInt((Integer) entries.elementAt(((row + this.listCursor[1]) << 1) + 1));
            String name = Effect.getStringAttribute(item, "name");
            if (GameText.stateEquipHero != StateInfo.parentOf(this.state) && this.state != GameText.stateEquipHero) {
                this.drawer.drawGlyphText(name, 12, left + (width - name.length() * 12) / 2 - 16, top + 5 + row * 20, this.graphics);
                MapScreen.drawStripCell(this.interfaceImages[9], 5, left + 70 - 8, top + 8 + row * 20, 11, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 84, top + 8 + row * 20, amount, this.graphics);
            } else {
                this.drawer.drawGlyphText(name, 12, left + (width - name.length() * 12) / 2 - 8, top + 5 + row * 20, this.graphics);
                MapScreen.drawStripCell(this.interfaceImages[9], 5, left + 57, top + 8 + row * 20, 11, this.graphics);
                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 69, top + 8 + row * 20, amount, this.graphics);
            }
        }

    }

    private void drawOptionMenu(String[] options, int selected, int left, int top) {
        Image[] frameImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
        MapScreen.drawFrame(frameImages, 13929049, left, top, 56, (lineHeight + 2) * options.length + 8, this.graphics);
        this.graphics.setColor(9714698);
        this.graphics.fillRect(left + 4, top + 4 + selected * (lineHeight + 2), 48, lineHeight + 2);
        this.graphics.setColor(0);

        for (int i = 0; i < options.length; ++i) {
            this.graphics.drawString(options[i], this.screenWidth / 2, top + i * (lineHeight + 2) + 4, Graphics.TOP | Graphics.HCENTER);
        }

    }

    private void drawAmountBox(int value, int left, int top) {
        Image[] frameImages = new Image[]{this.interfaceImages[2], this.interfaceImages[3]};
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

        int arrowY = top + (40 - this.interfaceImages[11].getHeight()) / 2;
        MapScreen.drawFrame(frameImages, 13929049, left, top, 84, 40, this.graphics);
        MapScreen.drawNumber(this.interfaceImages[8], 8, numberX - 1, arrowY + 1, value, this.graphics);
        this.graphics.drawImage(this.interfaceImages[11], left + 68 + (this.blinkTimer < 10 ? -1 : 0), arrowY, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawRegion(this.interfaceImages[11], 0, 0, this.interfaceImages[11].getWidth(), this.interfaceImages[11].getHeight(), 2, left + 12 + (this.blinkTimer < 10 ? 1 : 0), arrowY, Graphics.TOP | Graphics.LEFT);
    }

    private void drawItemModifier(int iconIndex, String group, String key, int left, int top) {
        Vector modifier;
        if ((modifier = this.selectedItem.getAttributeChange(group, key)).size() != 0) {
            String unit = (String) modifier.elementAt(0);
            int amount = GameUtil.unboxInt((Integer) modifier.elementAt(1));
            this.graphics.drawImage(this.interfaceImages[iconIndex], left, top, Graphics.TOP | Graphics.LEFT);
            if (unit.equals("%")) {
                MapScreen.drawStripCell(this.interfaceImages[9], 5, left + 57, top + 3, 14, this.graphics);
            }

            MapScreen.drawStripCell(this.interfaceImages[9], 5, left + 30, top + 3, amount > 0 ? 12 : 13, this.graphics);
            MapScreen.drawNumber(this.interfaceImages[9], 5, left + 50, top + 3, GameUtil.abs(amount), this.graphics);
        }

    }

    private void drawRecords(int selected) {
        this.drawPanelBackground();
        int left = this.panelX;
        int top = this.panelY;
        Image[] frameImages = new Image[]{this.interfaceImages[4], this.interfaceImages[5]};
        MapScreen.drawFrame(frameImages, 7878429, left + 11, top + 15, 162, 84, this.graphics);
        MapScreen.drawFrame(frameImages, 7878429, left + 11, top + 104 + 5, 162, 84, this.graphics);
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 14, top + 18 + selected * 94, 156, 78);
        this.graphics.setColor(0);

        for (int slot = 0; slot < 2; ++slot) {
            if (this.recordData[slot].size() != 0) {
                int minutes;
                if (!this.recordHeroNames[slot][0].equals("-1")) {
                    this.recordHeroSprites[slot][0].draw(this.graphics, left + 20, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.interfaceImages[10], 8, left + (this.recordHeroLevels[slot][0] < 10 ? 24 : 28), top + 30 + slot * 94, this.recordHeroLevels[slot][0], this.graphics);
                }

                if (!this.recordHeroNames[slot][1].equals("-1")) {
                    this.recordHeroSprites[slot][1].draw(this.graphics, left + 39, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.interfaceImages[10], 8, left + (this.recordHeroLevels[slot][1] < 10 ? 24 : 28) + 23, top + 30 + slot * 94, this.recordHeroLevels[slot][1], this.graphics);
                }

                if (!this.recordHeroNames[slot][2].equals("-1")) {
                    this.recordHeroSprites[slot][2].draw(this.graphics, left + 65, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.interfaceImages[10], 8, left + (this.recordHeroLevels[slot][2] < 10 ? 24 : 28) + 46, top + 30 + slot * 94, this.recordHeroLevels[slot][2], this.graphics);
                }

                this.graphics.drawString(this.recordMapNames[slot], left + 73 + (120 - this.recordMapNames[slot].length() * CHAR_WIDTH) / 2, top + 30 + slot * 94, Graphics.TOP | Graphics.LEFT);
                // play time stored in seconds, shown as mm:ss
                minutes = this.recordPlayTimes[slot] / 60;
                int seconds = this.recordPlayTimes[slot] - minutes * 60;
                if (minutes < 10) {
                    MapScreen.drawNumber(this.interfaceImages[9], 5, left + 105, top + 73 + slot * 94, 0, this.graphics);
                }

                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 110, top + 73 + slot * 94, minutes, this.graphics);
                if (seconds < 10) {
                    MapScreen.drawNumber(this.interfaceImages[9], 5, left + 130, top + 73 + slot * 94, 0, this.graphics);
                }

                MapScreen.drawNumber(this.interfaceImages[9], 5, left + 135, top + 73 + slot * 94, seconds, this.graphics);
                MapScreen.drawStripCell(this.interfaceImages[9], 5, left + 120, top + 73 + slot * 94, 15, this.graphics);
            } else {
                this.graphics.drawString("没有记录", this.screenWidth / 2, top + 50 + slot * 94, Graphics.TOP | Graphics.HCENTER);
            }
        }

    }

    private void drawScenery() {
        if (this.birdSprites != null || this.cloudSprites != null) {
            if (!MapScreen.mapHidden && !MapScreen.noticeShowing) {
                if (MapScreen.wipeProgress < MapScreen.wipeLimit) {
                    return;
                }

                for (int i = 0; i < this.birdSprites.length; ++i) {
                    if (this.birdSprites[i] != null) {
                        this.birdSprites[i].draw(this.graphics, this.birdSprites[i].getX() + MapScreen.offsetX, this.birdSprites[i].getY() + MapScreen.offsetY);
                    }
                }

                for (int i = 0; i < this.cloudSprites.length; ++i) {
                    if (this.cloudSprites[i] != null) {
                        this.cloudSprites[i].draw(this.graphics, this.cloudSprites[i].getX() + MapScreen.offsetX, this.cloudSprites[i].getY() + MapScreen.offsetY);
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
						if (recordHeroSprites[i][j] != null) {
							recordHeroSprites[i][j].nextFrame();
						}
					}
				}
			}
		} else if (state == stateQuiz) {
			animTick5 = GameUtil.nextIndex(animTick5, 5);
			// 每5帧更新一次主角和副角
			if (animTick5 == 5) {
				for (int i = 0; i < introSprites.length; i++) {
					introSprites[i].nextFrame();
				}
				if (quizStep < questions.length)
					{
					// 主角移动
					if (introSprites[0].getDirection() == 0)
						introSprites[0].setX(introSprites[0].getX() + 5);
					else
						introSprites[0].setX(introSprites[0].getX() - 5);

					// 副角移动
					if (introSprites[1].getDirection() == 0)
						introSprites[1].setX(introSprites[1].getX() + 5);
					else
						introSprites[1].setX(introSprites[1].getX() - 5);

					// 5%变换方向，到达边缘时也变换
					if ((GameUtil.randomRange(0, 100) < 5)
							|| (introSprites[0].getX() <= 10)
							|| (introSprites[0].getX() >= screenWidth - 26)) // 0.05的概率改变朝向
					{
						if (introSprites[0].getDirection() == 0)
							introSprites[0].setDirection(2);
						else
							introSprites[0].setDirection(0);
					}

					if ((GameUtil.randomRange(0, 100) < 5)
							|| (introSprites[1].getX() <= 10)
							|| (introSprites[1].getX() >= screenWidth - 26)) // 0.05的概率改变朝向
					{
						if (introSprites[1].getDirection() == 0)
							introSprites[1].setDirection(2);
						else
							introSprites[1].setDirection(0);
					}

					// 剑跟随人物
					introSprites[2].setX(introSprites[0].getX());
					introSprites[3].setX(introSprites[1].getX());
				}
			} else {
				if (quizStep == questions.length) {
					// a主角b副角c主剑d副剑的位置
					introSprites[0].setPosition(screenWidth / 2 - 30, screenHeight / 2 - 20);
					introSprites[1].setPosition(screenWidth / 2 + 10, screenHeight / 2 - 20);
					introSprites[2].setPosition(introSprites[0].getX(), introSprites[0].getY() - 20);
					introSprites[3].setPosition(introSprites[1].getX(), introSprites[1].getY() - 20);

					introSprites[0].setDirection(1);
					introSprites[1].setDirection(1);
					introSprites[2].setDirection(0);
					introSprites[3].setDirection(0);

				}
			}
		} else if (state == stateMap) {
			mapAnimTick = GameUtil.nextIndex(mapAnimTick, 10);
			if (mapAnimTick == 10) {
				// 鸟移动
				if (birdSprites != null || cloudSprites != null) {
					for (int i = 0; i < birdSprites.length; i++) {
						int tempPosX = birdSprites[i].getX();
						int tempPosY = birdSprites[i].getY();
						if (tempPosX <= -birdSprites[i].getWidth()
								|| tempPosX >= GameMap.mapWidth << 4) {
							birdDirections[i] = (byte) GameUtil.randomRange(0, 1);
							if (birdDirections[i] == 0) {
								tempPosX = 0;
								birdSprites[i].setAnimation(1, true);
							} else {
								tempPosX = GameMap.mapWidth << 4;
								birdSprites[i].setAnimation(0, true);
							}
							tempPosY = GameUtil.randomRange(0, GameMap.mapHeight << 4);
							birdSprites[i].setY(tempPosY);
							tempPosY = birdSprites[i].getY();
							birdSpeeds[i] = (byte) GameUtil.randomRange(10, 25);
						}
						birdSprites[i].setPosition(tempPosX + (birdDirections[i] == 0 ? birdSpeeds[i]
										: -birdSpeeds[i]), tempPosY);
						birdSprites[i].nextFrame();
					}

					for (int i = 0; i < cloudSprites.length; i++) {
						int tempPosX = cloudSprites[i].getX();
						int tempPosY = cloudSprites[i].getY();

						if (tempPosX <= -cloudSprites[i].getWidth()
								|| tempPosX >= GameMap.mapWidth << 4) {
							if (cloudDirection == 0) {
								tempPosX = 0;
							} else {
								tempPosX = GameMap.mapWidth << 4;
							}

							tempPosY = GameUtil.randomRange(0, GameMap.mapHeight << 4);
							cloudSprites[i].setY(tempPosY);
							tempPosY = cloudSprites[i].getY();
							cloudSpeed = (byte) GameUtil.randomRange(1, 5);
						}

						cloudSprites[i].setPosition(tempPosX + (cloudDirection == 0 ? cloudSpeed
										: -cloudSpeed), tempPosY);
						cloudSprites[i].nextFrame();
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
				shopFromField = false;
				allEnemiesThrow = false;
				singleTargetThrow = false;
				state = stateBattleInit;
			}

			animateFace(MapScreen.speakerIndex); // 更新地图上人物移动等动画
			ScriptRunner.update(1); // 自动运行主脚本
			MapScreen.updateScriptAnimation(); // 更新地图触发事件
			MapScreen.refreshLayer(2, "map"); // 地图画面更新
			MapScreen.updateMapSprites(10); // 更新对话显示

			// 帧主角转向的时间处理
			if (moveDelay < 1) {
				moveDelay++;
			}

			if (moveDelay == 1) {
				moveDelay = 0;
				// 主角的转向动作
				Actor.move(ResourceLoader.units[0], pendingAction);
				pendingAction = -1;
			}
		} else if (state == stateDialogue) {
			animateFace(MapScreen.speakerIndex);
			MapScreen.updateScriptAnimation();
			MapScreen.refreshLayer(2, "map");
			// 显示对话框
			MapScreen.updateMapSprites(10);
		} else if ((state == stateFieldMenu) || (stateFieldMenu == StateInfo.parentOf(state))
				|| (stateEquipHero == StateInfo.parentOf(state))
				|| (stateSkillHero == StateInfo.parentOf(state))
				|| (stateItemCategory == StateInfo.parentOf(state))
				|| (stateQuestList == StateInfo.parentOf(state))
				|| (stateShop == StateInfo.parentOf(state))
				|| (stateSystemMenu == StateInfo.parentOf(state))) {
			blinkTimer = GameUtil.nextIndex(blinkTimer, 20);
			if (equipResult != -1) {
				messageTimer = GameUtil.stepIfInRange(messageTimer, 0, 15);

				if (messageTimer == 15) {
					equipResult = -1;
					selectedItem = null;
					messageTimer = 0;
					state = stateEquipList;
				}
			}

			if (buyResult != -1) {
				messageTimer = GameUtil.stepIfInRange(messageTimer, 0, 15);
				if (messageTimer == 15) {
					selectedItem = null;
					quantityCursor = 0;
					messageTimer = 0;
					buyResult = -1;
					state = stateShop;
				}
			}

			// 若是阵型切换
			if (sellResult != -1) {
				messageTimer = GameUtil.stepIfInRange(messageTimer, 0, 15);
				if (messageTimer == 15) {
					shopItem = null;
					quantityCursor = 0;
					messageTimer = 0;
					// 清除开关
					sellResult = -1;
					state = stateItemCategory;
				}
			}

			if (saveResult != -1) {
				messageTimer = GameUtil.stepIfInRange(messageTimer, 0, 15);
				if (messageTimer == 15) {
					actionCursor = 0;
					subMenuCursor = 0;
					messageTimer = 0;
					// 清除开关
					saveResult = -1;
					state = stateSaveMenu;
				}
			}

			if (state == stateSaveMenu) {
				if (blinkTimer == 0 || blinkTimer == 10) {
					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 3; j++) {
							// 只有有助阵的队员才要刷新
							if (recordHeroSprites[i][j] != null) {
								recordHeroSprites[i][j].nextFrame();
							}
						}
					}
				}
			}
		} else if (state == stateLoading) // 地图切换动画
		{
			if (loadingZhouyuSprite == null) {
				return;
			}
			mapAnimTick = GameUtil.nextIndex(mapAnimTick, 10);
			if (mapAnimTick == 10) {
				if (mapSwitchDirection == 0) {
					if (loadingZhouyuSprite.getX() >= screenWidth
							&& loadingXiaoqiaoSprite.getX() >= screenWidth
							&& loadingDiaochanSprite.getX() >= screenWidth) {
						loadingZhouyuSprite.setX(-60);
						loadingXiaoqiaoSprite.setX(-40);
						loadingDiaochanSprite.setX(-20);
					}
				} else {
					if (loadingZhouyuSprite.getX() <= 0
							&& loadingXiaoqiaoSprite.getX() <= 0
							&& loadingDiaochanSprite.getX() <= 0) {
						loadingZhouyuSprite.setX(screenWidth + 60);
						loadingXiaoqiaoSprite.setX(screenWidth + 40);
						loadingDiaochanSprite.setX(screenWidth + 20);
					}
				}

				loadingZhouyuSprite.setX(loadingZhouyuSprite.getX() + (mapSwitchDirection == 0 ? 8 : -8));
				loadingXiaoqiaoSprite.setX(loadingXiaoqiaoSprite.getX() + (mapSwitchDirection == 0 ? 8 : -8));
				loadingDiaochanSprite.setX(loadingDiaochanSprite.getX() + (mapSwitchDirection == 0 ? 8 : -8));

				loadingZhouyuSprite.nextFrame();
				loadingXiaoqiaoSprite.nextFrame();
				loadingDiaochanSprite.nextFrame();
			}

			if (LoadingScreen.state == 2) {
				prepareMapScreen();
				mapAnimTick = 0;
				state = stateMap;
			}

		} else if (state == stateBattleInit) // 战斗初始化
		{
			// 取得敌方和我方的名字
			enemyNames = Actor.getEnemyNames();
			initialEnemyNames = enemyNames;
			myNames = Actor.getRosterNames();

			damageToEnemies = new int[myNames.length];
			damageToHeroes = new int[enemyNames.length];

			loadCurrentFighter("my");

			if (commandMenuSprite == null) {
				commandMenuSprite = ResourceLoader.createSprite("zhujian");
			}
			// 取得箭头
			if (cursorSprite == null) {
				cursorSprite = ResourceLoader.createSprite("jiantouFight");
			}

			if (attackSprite == null) {
				attackSprite = ResourceLoader.createSprite("daji");
			}

			heroStartPositions = new int[myNames.length][2];
			enemyStartPositions = new int[enemyNames.length][2];

			for (int i = 0; i < heroStartPositions.length; i++) {
				Actor hero = Actor.findByName(myNames[i]);
				Sprite tempFighter = Actor.getLayer(hero, "fight");

				heroStartPositions[i][0] = tempFighter.getX();
				heroStartPositions[i][1] = tempFighter.getY();
			}

			for (int i = 0; i < enemyStartPositions.length; i++) {
				Actor enemy = Actor.findByName(enemyNames[i]);
				Sprite tempFighter = Actor.getLayer(enemy, "fight");
				enemyStartPositions[i][0] = tempFighter.getX();
				enemyStartPositions[i][1] = tempFighter.getY();
			}

			loadBattleSkills();
			pointCursorAt(myNames[0]);
			MapScreen.refreshLayer(2, "fight");
			state = stateSelectHero;
		} else if (state == stateBattleMenu) {
			commandMenuTick = GameUtil.nextIndex(commandMenuTick, 4);
			// 游標稍微往前伸
			if (commandMenuTick == 2) {
				if (commandMenuSprite.getFrame() < (commandMenuSprite.getFrameCount() - 1)) {
					commandMenuSprite.nextFrame();
				}
			}
			MapScreen.refreshLayer(5, "fight");
		} else if (state == stateBattleSkill) // 选择技能
		{
			// 刷新升级的字
			MapScreen.refreshLayer(5, "fight");
			frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 10);
		} else if (state == stateSelectHero) {
			updateFighterSelect();
		} else if (state == stateSelectEnemy) {
			updateFighterSelect();
		} else if (state == stateHeroAction) {
			MapScreen.refreshLayer(5, "fight");

			if (heroFightSprite.getFrame() == (heroFightSprite.getFrameCount() - 1)) {
				frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 5);
			}

			if (frameCounter >= 5) {
				// 攻击开始
				if (!usingSkill) {
					frameCounter = GameUtil.stepIfInRange(frameCounter, 5, 20);
					attackSprite.nextFrame();

					if (frameCounter == 20) {
						frameCounter = 0; // 复帧率计数器
						removeDeadEnemies();
						updateHeroPose(); // 重找一轮目标
						int myFighterIndex = indexOfName(currentHero, "my");

						heroFightSprite.setPosition(heroStartPositions[myFighterIndex][0],
								heroStartPositions[myFighterIndex][1]);

						if (allHeroesActed()) {
							EncounterTable.resetPool();
							critical = false;
							attackHit = false;
							state = stateEnemyTurn;
						} else {
							pointCursorAt(myNames[myIndex]);
							state = stateSelectHero;
						}

						// 判断战斗是否结束
						int battleOutcome = checkBattleEnd();

						if (battleOutcome == 0) {
							state = stateBattleResult;
						}

						// 玩家死亡会到死亡字幕
						if (battleOutcome == 1) {
							// 死字幕
							animationImages[0] = ResourceLoader
									.loadImage("/startAnimation/0");
							state = stateGameOver;
						}
					}
				}
				if (usingSkill) // 技能攻击
				{
					frameCounter = GameUtil.stepIfInRange(frameCounter, 5, 30);
					if (frameCounter >= 30) {
						// 待动画播放完，就给予计数器+5的终点，从而退出
						if (mySkillEffect.getFrame() == (mySkillEffect.getFrameCount() - 1)) {
							// 让技能动作再等待
							frameCounter = GameUtil.stepIfInRange(frameCounter,30, 35);
						}
						if (frameCounter == 35) {
							frameCounter = 0; // 玩家的计数器置零
							usingSkill = false; // 改为普通攻击模式

							removeDeadEnemies();

							updateHeroPose(); // 每回都重找攻击目标

							mySkillEffect.setFrame(0);
							heroFightSprite.setAnimation(0, false); // 原地动作退回

							int myFighterIndex = indexOfName(currentHero, "my");
							heroFightSprite
									.setPosition(heroStartPositions[myFighterIndex][0],heroStartPositions[myFighterIndex][1]);

							if (allHeroesActed()) {
								EncounterTable.resetPool();
								critical = false;
								attackHit = false;
								state = stateEnemyTurn;
							} else {
								pointCursorAt(myNames[myIndex]);
								state = stateSelectHero;
							}

							// 判断战斗是否结束
							int battleOutcome = checkBattleEnd();

							if (battleOutcome == 0) {
								state = stateBattleResult;
							}

							// 玩家死亡会到死亡字幕
							if (battleOutcome == 1) {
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
				EncounterTable.setSkillChance(30);
				EncounterTable.pickEnemyAction();
				enemyName = EncounterTable.getSelectedName();
				if (enemyName != null) {
					enemyData = Actor.findByName(enemyName);

					enemyFightSprite = Actor.getLayer(
							Actor.findByName(enemyName), "fight");

					enemyActionKind = EncounterTable.getActionType();

					String[] targetNames = EncounterTable.getTargetNames();

					if (enemyActionKind != -1) {
						if (targetNames.length == 1) {
							// 目标已无血量时换一个还活着的
							int targetHp = Actor.getIntAttribute(Actor.findByName(targetNames[0]), "nowhp");
							while (targetHp <= 0) {
								for (int k = 0; k < myNames.length; k++) {
									if (!targetNames[0].equals(myNames[k])) {
										targetHp = Actor.getIntAttribute(Actor.findByName(myNames[k]), "nowhp");
										if (targetHp > 0) {
											targetNames[0] = myNames[k];
											break;
										}
									}
								}
								break;
							}
						}
					}

					if (enemyActionKind == 0) {
						currentHero = targetNames[0];
						currentHeroData = Actor.findByName(currentHero);
						heroFightSprite = Actor.getLayer(Actor.findByName(currentHero), "fight");
						for (int k = 0; k < myNames.length; k++)
							if (myNames[k].equals(currentHero)) {
								myIndex = k;
								break;
							}
					}
					if (enemyActionKind == 1) {
						if (targetNames.length == 1) {
							currentHero = targetNames[0];
							currentHeroData = Actor.findByName(currentHero);
							heroFightSprite = Actor.getLayer(Actor.findByName(currentHero), "fight");
							for (int k = 0; k < myNames.length; k++)
								if (myNames[k].equals(currentHero)) {
									myIndex = k;
									break;
								}
						}
						usingSkill = true;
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
						heroDefending[0] = false;
						heroDefending[1] = false;
						heroDefending[2] = false;
						state = stateSelectHero;
					}
				} else {
					// 怪物攻击自己的单体目标
					if (!usingSkill) //是否用绝技
					{
						enemyFightSprite.setAnimation(1, false);

						if (enemyName.equals("sword") || enemyName.equals("gun") || enemyName.equals("thief")
								|| enemyName.equals("bear") || enemyName.equals("tiger")
								|| enemyName.equals("wolf")) {

							int X = heroFightSprite.getX() - screenWidth / 8;
							int Y = heroFightSprite.getY();

							setSpritePos(enemyName, X, Y);
						}

						applyAttack("enemy");
						Sprite heroLayer = Actor.getLayer(currentHeroData, "fight");

						attackSprite.setFrame(0);

						if (critical) {
							attackSprite.setAnimation(2, false);
						} else {
							attackSprite.setAnimation(1, false);
						}

						attackSprite.setX(heroLayer.getX());
						attackSprite.setY(heroLayer.getY());
					} else {
						enemyFightSprite.setAnimation(1, false);
						Actor2 selectedSkill = EncounterTable.getSelectedSkill();
						enemySkill = selectedSkill;
						enemyEffect = Actor2.sprite;
						enemyEffect.setAnimation(selectedSkill.getAnimation(), false);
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
				heroFightSprite.setAnimation(4, false);
			}

			if (frameCounter >= 5) {
				// 攻击开始
				if (!usingSkill) {
					frameCounter = GameUtil.stepIfInRange(frameCounter, 5, 15);
					attackSprite.nextFrame();

					if (frameCounter == 15) {
						frameCounter = 0;
						refreshHeroStates();
						enemyFightSprite.setAnimation(0, false);

						int enemyFighterIndex = indexOfName(enemyName, "enemy");
						enemyFightSprite.setPosition(enemyStartPositions[enemyFighterIndex][0], enemyStartPositions[enemyFighterIndex][1]);
						if (enemyName != null) {
							state = stateEnemyTurn;
						}
					}
				}

				// 怪物绝技攻击
				if (usingSkill) {
					frameCounter = GameUtil.stepIfInRange(frameCounter, 5, 15);

					if (frameCounter >= 15) {
						// 待动画播放完，就给予计数器+5的终点，从而退出
						if (enemyEffect.getFrame() == (enemyEffect.getFrameCount() - 1)) {
							// 让技能动作再等待几帧
							frameCounter = GameUtil.stepIfInRange(frameCounter, 15, 20);
						}
						if (frameCounter == 20) {
							frameCounter = 0; // 敌的帧率计数器清0

							usingSkill = false; // 恢复普通模式
							// 技能图像数据清0
							enemyEffect.setFrame(0);
							enemyEffect.setTransform(0);

							refreshHeroStates();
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
				updateHeroPose();
				// 刷新我方战斗状态
				Actor.setIntAttribute(currentHeroData, "action", 0);
				loadCurrentFighter("enemy");
				if (allHeroesActed()) {
					EncounterTable.resetPool();
					state = stateEnemyTurn;
				} else {
					state = stateSelectHero;
				}
			}
		} else if (state == stateBattleResult) // 战后结算
		{
			int totalLevel = 0;
			frameCounter = GameUtil.stepIfInRange(frameCounter, 0, 1);

			if (frameCounter == 1) {
				if (!escaped) // 非逃跑玩家获得经验
				{
					for (int i = 0; i < myNames.length; i++) {
						Actor enemy = Actor.findByName(myNames[i]);

						// 经验值表示
						String myName = Actor.getStringAttribute(enemy, "name");
						int myLevel = Actor.getIntAttribute(enemy, "lv");
						totalLevel += myLevel;

						int nowExp = Actor.getIntAttribute(enemy, "nowexp");
						int gained = myLevel * myLevel;
						Actor.setIntAttribute(enemy, "nowexp", nowExp + gained);
						battleLog.addElement(myName + "获得经验值" + gained);

						// 我方有升级
						if (Actor.levelUp(myNames[i])) {
							battleLog.addElement(myName + "升为" + (++myLevel) + "级");
						}
					}

					// 统计掉落物品，名称与数量成对存放
					Vector totalItems = new Vector();
					for (int i = 0; i < initialEnemyNames.length; i++) {
						Actor defeatedEnemy = Actor.findByName(initialEnemyNames[i]);

						String[] droppedNames = defeatedEnemy.rollDrops();
						int tempCount = 0;

						for (int k = 0; k < droppedNames.length; k++) {
							if ((tempCount = GameUtil.countOccurrences(totalItems, droppedNames[k])) > 0) {
								tempCount = Integer.parseInt((String) totalItems.elementAt(totalItems.indexOf(droppedNames[k]) + 1)) + 1;
								int dropIndex = totalItems.indexOf(droppedNames[k]);
								totalItems.setElementAt(Integer.toString(tempCount), dropIndex + 1);
							} else {
								totalItems.addElement(droppedNames[k]);
								totalItems.addElement(Integer.toString(1));
							}
						}
					}

					for (int i = 0; i < totalItems.size(); i += 2) {
						String dropLine = totalItems.elementAt(i) + "×" + totalItems.elementAt(i + 1);

						battleLog.addElement(dropLine);
					}

					// 按平均等级获得金钱
					int average = (totalLevel) / myNames.length;

					money = Actor.getIntAttribute(ResourceLoader.units[0], "money");

					money += (average * 10);

					if (money >= 99999) {
						money = 99999;
					}
					if (money < 0) {
						money = 0;
					}

					Actor.setIntAttribute(ResourceLoader.units[0], "money", money);
					battleLog.addElement("获得金钱" + average * 10);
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
					refreshHeroStates();

					Actor2.clearBattle();

					// 回到地图
					state = stateMap;
				}
			}
		}
		return;
	}

	private void updateFighterSelect() {
		cursorAnimTick = GameUtil.nextIndex(cursorAnimTick, 6);
		if (cursorAnimTick == 3)
			this.cursorSprite.reset();

		animateFace(myIndex);

		MapScreen.refreshLayer(5, "fight");
	}

	private void updateSkillEffects(int slot, String side) {
		skillEffectTick = GameUtil.nextIndex(skillEffectTick, 2);
		if (skillEffectTick == 2) {
			if (side.equals("my"))
				this.mySkillEffect.reset();
			if (side.equals("enemy"))
				this.enemyEffect.reset();
		}
	}

	private void handleSaveOverwrite() {
		actionCursor = InputState.moveCursor(actionCursor, yesNoOptions.length);

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			if (actionCursor == 0) {
				writeRecord(recordStores[subMenuCursor]);
				refreshSaveSlots();
				saveResult = 0;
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
		commandCursor = InputState.moveCursorSideways(commandCursor, 6);

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			critical = false;
			attackHit = false;
			allEnemiesThrow = false;
			singleTargetThrow = false;
			subMenuCursor = 0;

			if (commandCursor == 0) {
				usingSkill = false;

				pointCursorAt(enemyNames[0]);
				loadCurrentFighter("enemy");
				state = GameText.stateSelectEnemy;
			}

			if (commandCursor == 1) {
				usingSkill = true;
				frameCounter = 0;
				skillCursor = 0;
				pointCursorAt(enemyNames[0]);
				loadCurrentFighter("enemy");

				state = GameText.stateBattleSkill;
			}

			if (commandCursor == 2) {
				heroDefending[myIndex] = true;
				updateHeroPose();

				Actor.setIntAttribute(currentHeroData, "action", 0);
				loadCurrentFighter("enemy");

				if (allHeroesActed()) {
					EncounterTable.resetPool();
					state = GameText.stateEnemyTurn;
				} else {
					state = GameText.stateSelectHero;
				}
			}

			if (commandCursor == 3) {
				money = Actor.getIntAttribute(ResourceLoader.units[0], "money");
				medicineItems = Actor.getEffectsByType("药品");
				loadEquipItems();

				scrollItems = Actor.getEffectsByType("卷轴");
				throwItems = Actor.getEffectsByType("投掷");
				questItems = Actor.getEffectsByType("任务");

				itemsFromField = false;
				state = GameText.stateItemCategory;
			}

			if (commandCursor == 4) {
				money = Actor.getIntAttribute(ResourceLoader.units[0], "money");
				shopFromField = false;
				state = GameText.stateShop;
			}

			if (commandCursor == 5) {
				if (EncounterTable.rollEscape()) {
					escaped = true;
					GameMap.endBattle();
					refreshHeroStates();
					state = GameText.stateBattleResult;
				} else {
					escaped = false;
					battleLog.addElement("逃跑失败");
					state = GameText.stateBattleLog;
				}
			}

			commandCursor = 0;
			frameCounter = 0;
			skillCostFlags[0] = 0;
			skillCostFlags[1] = 0;
			commandMenuTick = 0;
			commandMenuSprite.setFrame(0);
		}

		if ((InputState.keys & 0x0040) != 0) {
			commandMenuTick = 0;
			commandMenuSprite.setFrame(0);
			dialogSprites[myIndex].setFrame(0);
			state = GameText.stateSelectHero;
		}
	}

	private void handleSkillSelect() {
		if (currentHero.equals("zhouyu")) {
			skillCursor = InputState.moveCursor(skillCursor,
					zhouyuSkills.length);
		}

		if (currentHero.equals("xiaoqiao")) {
			skillCursor = InputState.moveCursor(skillCursor,
					xiaoqiaoSkills.length);
		}

		if (currentHero.equals("diaochan")) {
			skillCursor = InputState.moveCursor(skillCursor,
					diaochanSkills.length);
		}

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			usingSkill = true;
			Actor2 skill = null;

			if (currentHero.equals("zhouyu"))
				skill = zhouyuSkills[skillCursor];
			if (currentHero.equals("xiaoqiao")) {
				skill = xiaoqiaoSkills[skillCursor];
			}

			if (currentHero.equals("diaochan")) {
				skill = diaochanSkills[skillCursor];
			}

			skillCostFlags[0] = 0;
			this.skillCostFlags[1] = 0;

			int heroMp = Actor.getIntAttribute(this.currentHeroData, "nowmp");
			int heroAnger = Actor.getIntAttribute(this.currentHeroData, "anger");

			int skillMp = Actor2.getIntAttribute(skill, "mp");
			int skillAnger = Actor2.getIntAttribute(skill, "anger");

			// -1 marks a cost the hero cannot pay
			if (skillMp != -1 && skillMp > heroMp) {
				this.skillCostFlags[0] = -1;
			}

			if (skillAnger != -1 && skillAnger > heroAnger) {
				this.skillCostFlags[1] = -1;
			}


			if ((skillCostFlags[0] == -1) || (skillCostFlags[1] == -1)) {
				usingSkill = false;
				frameCounter = 0;
				return;
			}

			skillTargetSide = skill.getTargetSide();
			int skillTargetMode = skill.getTargetMode();
			this.mySkill = skill;
			this.mySkillEffect = Actor2.sprite;
			this.mySkillEffect.setAnimation(skill.getAnimation(), false);
			if (skillTargetSide.equals("enemy")) {
				if (skillTargetMode < 3) {
					state = GameText.stateSelectEnemy;
				} else {
					pointCursorAt(myNames[myIndex]);
					heroFightSprite.setAnimation(1, false);
					applySkill("my", "enemy");

					state = GameText.stateHeroAction;
				}
			}

			if (skillTargetSide.equals("my")) {
				pointCursorAt(myNames[myIndex]);
				if (skillTargetMode < 3) {
					state = GameText.stateSelectHero;
				} else {
					heroFightSprite.setAnimation(1, false);
					applySkill("my", "my");
					state = GameText.stateHeroAction;
				}
			}

			Actor.setIntAttribute(currentHeroData, "action", 0);
		}

		if ((InputState.keys & 0x0040) != 0) {
			usingSkill = false;
			state = GameText.stateBattleMenu;
		}
	}

	private void handleMyTargetSelect() {
		myIndex = InputState.moveCursor(myIndex, myNames.length);
		myIndex = InputState.moveCursorSideways(myIndex, myNames.length);

		if (((InputState.keys & 0x0001) != 0)
				|| ((InputState.keys & 0x0002) != 0)
				|| ((InputState.keys & 0x0004) != 0)
				|| ((InputState.keys & 0x0008) != 0)) {
			dialogSprites[myIndex].setFrame(0);
		}

		pointCursorAt(myNames[myIndex]);
		if (!usingSkill)
			loadCurrentFighter("my");

		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			if (usingSkill) {
				heroFightSprite.setAnimation(1, false);
				applySkill("my", "my");
				state = GameText.stateHeroAction;
			} else if (Actor.getIntAttribute(currentHeroData, "action") == 1) {
				dialogSprites[myIndex].setFrame(0);
				commandMenuTick = 0;
				state = GameText.stateBattleMenu;
			}
		}
		if (((InputState.keys & 0x0040) != 0) && (usingSkill))
			state = GameText.stateBattleMenu;
	}

	private void handleEnemyTargetSelect() {
		enemyIndex = InputState.moveCursor(enemyIndex, enemyNames.length);
		enemyIndex = InputState.moveCursorSideways(enemyIndex, enemyNames.length);

		pointCursorAt(enemyNames[enemyIndex]);
		loadCurrentFighter("enemy");
		if (((InputState.keys & 0x0010) != 0)
				|| ((InputState.keys & 0x4000) != 0)
				|| ((InputState.keys & 0x0020) != 0)) {
			commandMenuTick = 0;
			pointCursorAt(myNames[myIndex]);

			if (!singleTargetThrow) {
				if (!usingSkill) {
					heroFightSprite.setAnimation(2, false);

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

				if (usingSkill) {
					heroFightSprite.setAnimation(1, false);
					applySkill("my", "enemy");
				}
			} else {
				heroFightSprite.setAnimation(1, false);

				Actor[] targets = new Actor[1];
				targets[0] = Actor.findByName(enemyNames[enemyIndex]);

				damageToEnemies = new int[myNames.length];
				Vector nowHpValues = selectedItem.getAttributeChange("enemy", "nowhp");
				int hpChange = GameUtil
						.unboxInt((Integer) nowHpValues.elementAt(1));
				damageToEnemies[myIndex] = GameUtil.abs(hpChange);
				selectedItem.applyTo(targets);
				resetCursorIfLastItem();
				Actor.removeGlobalEffects(this.selectedItem, 1);
				throwItems = Actor.getEffectsByType("投掷");
				state = GameText.stateHeroAction;
			}

			Actor.setIntAttribute(currentHeroData, "action", 0);
			enemyIndex = 0;
			state = GameText.stateHeroAction;
		}

		if ((InputState.keys & 0x0040) != 0) {
			usingSkill = false;
			Actor.setIntAttribute(currentHeroData, "action", 1);
			pointCursorAt(myNames[myIndex]);
			state = GameText.stateBattleMenu;
		}
	}

	private void prepareMapScreen() {
		ResourceLoader.clearImages(this.animationImages);
		ResourceLoader.clearImages(this.mainMenuImages);
		Image[] images = { this.interfaceImages[2], this.interfaceImages[3] };
		MapScreen.setNoticeBox(images, 13929049, 20, screenWidth / 2,
				screenHeight / 2);
	}

	private void pointCursorAt(String name) {
		Actor actor = Actor.findByName(name);
		Sprite sprite = Actor.getLayer(actor, "fight");

		this.cursorX = (sprite.getX() + sprite.getWidth() / 4 - 15);
		this.cursorY = (sprite.getY() - 75);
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
			for (int k = 0; k < myNames.length; k++) {
				if (myNames[k].equals(name)) {
					found = k;
					break;
				}
			}
		}

		if (side.equals("enemy")) { // in the battle's first list, the order of enemyStartPositions, not the list that loses the dead
			for (int k = 0; k < initialEnemyNames.length; k++) {
				if (initialEnemyNames[k].equals(name))
					return k;
			}
			return found;
		}

		return found;
	}

	private void loadCurrentFighter(String side) {
		if (side.equals("my")) {
			this.currentHero = myNames[myIndex];
			this.currentHeroData = Actor.findByName(this.currentHero);
			Actor actor = Actor.findByName(this.currentHero);
			this.heroFightSprite = Actor.getLayer(actor, "fight");
		}

		if (side.equals("enemy")) {
			this.enemyName = enemyNames[enemyIndex];
			this.enemyData = Actor.findByName(enemyName);
			Actor actor = Actor.findByName(enemyName);
			this.enemyFightSprite = Actor.getLayer(actor, "fight");
		}
	}

	private void loadBattleSkills() {
		if (myNames.length == 1) {
			Actor hero = Actor.findByName("zhouyu");
			Actor2[] zhouyuUnlockedSkills = Actor.getUnlockedSkills(hero);
			this.zhouyuSkills = zhouyuUnlockedSkills;
		}

		if (myNames.length == 2) {
			Actor hero = Actor.findByName("zhouyu");
			Actor2[] zhouyuUnlockedSkills = Actor.getUnlockedSkills(hero);
			this.zhouyuSkills = zhouyuUnlockedSkills;

			if (myNames[1].equals("xiaoqiao")) {
				Actor xiaoqiao = Actor.findByName("xiaoqiao");
				Actor2[] xiaoqiaoUnlockedSkills = Actor.getUnlockedSkills(xiaoqiao);
				this.xiaoqiaoSkills = xiaoqiaoUnlockedSkills;
			} else {
				Actor diaochan = Actor.findByName("diaochan");
				Actor2[] diaochanUnlockedSkills = Actor.getUnlockedSkills(diaochan);
				this.diaochanSkills = diaochanUnlockedSkills;
			}
		}

		if (myNames.length == 3) {
			Actor hero = Actor.findByName("zhouyu");
			Actor2[] zhouyuUnlockedSkills = Actor.getUnlockedSkills(hero);
			this.zhouyuSkills = zhouyuUnlockedSkills;

			Actor xiaoqiao = Actor.findByName("xiaoqiao");
			Actor2[] xiaoqiaoUnlockedSkills = Actor.getUnlockedSkills(xiaoqiao);
			this.xiaoqiaoSkills = xiaoqiaoUnlockedSkills;

			Actor diaochan = Actor.findByName("diaochan");
			Actor2[] diaochanUnlockedSkills = Actor.getUnlockedSkills(diaochan);
			this.diaochanSkills = diaochanUnlockedSkills;
		}
	}

	// the equipment arrays and wear rules are kept per hero (0 Zhou Yu, 1 Xiao Qiao, 2 Diao Chan), not per place in the party
	private int equipHeroIndex() {
		String name = rosterNames[heroIndex];
		return name.equals("zhouyu") ? 0 : name.equals("xiaoqiao") ? 1 : 2;
	}

	private int[] getHeroEquipBonus(String name) {
		int[] stats = new int[5];
		Effect[] items = null;

		if (name.equals("zhouyu"))
			items = zhouyuEquips;
		if (name.equals("xiaoqiao"))
			items = xiaoqiaoEquips;
		if (name.equals("diaochan"))
			items = diaochanEquips;

		for (int index = 0; index < 3; index++) {
			if (items[index] != null)
				stats = applyItemStats(items[index], stats, "add");
		}
		return stats;
	}

	private int[] getItemStatDelta(int heroNumber, Effect item) {
		int[] stats = new int[5];
		String type = Effect.getStringAttribute(item, "type");
		Effect[] items = null;
		if (heroNumber == 0)
			items = zhouyuEquips;
		if (heroNumber == 1)
			items = xiaoqiaoEquips;
		if (heroNumber == 2)
			items = diaochanEquips;

		for (int j = 0; j < items.length; j++) {
			if ((items[j] != null)
					&& (type.equals(Effect.getStringAttribute(items[j], "type")))) {
				int[] zeros = new int[5];
				int[] ownBase = new int[5];
				int[] equippedStats = applyItemStats(items[j], zeros, "add");
				int[] result = applyItemStats(item, ownBase, "add");
				for (int k = 0; k < 5; k++) {
					result[k] -= equippedStats[k];
				}
				return result;
			}
		}
		return applyItemStats(item, stats, "add");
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
		rosterNames = Actor.getRosterNames();
		allHeroData = new Actor[rosterNames.length];
		for (int index = 0; index < rosterNames.length; index++)
			allHeroData[index] = Actor.findByName(rosterNames[index]);
	}

	private void loadHeroEquips() {
		for (int index = 0; index < rosterNames.length; index++) {
			if (rosterNames[index].equals("zhouyu"))
				zhouyuEquips = filterEquips(Actor.getEffects(allHeroData[index]));
			if (rosterNames[index].equals("xiaoqiao"))
				xiaoqiaoEquips = filterEquips(Actor.getEffects(allHeroData[index]));
			if (rosterNames[index].equals("diaochan"))
				diaochanEquips = filterEquips(Actor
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

	private void loadEquipItems() {
		equipItems.removeAllElements();
		Vector swordItems = Actor.getEffectsByType("剑");
		GameUtil.addAllVector(equipItems, swordItems);
		Vector fanItems = Actor.getEffectsByType("扇");
		GameUtil.addAllVector(equipItems, fanItems);
		Vector fluteItems = Actor.getEffectsByType("笛");
		GameUtil.addAllVector(equipItems, fluteItems);

		Vector maleClothes = Actor.getEffectsByType("男装");
		GameUtil.addAllVector(equipItems, maleClothes);
		Vector maleShoes = Actor.getEffectsByType("男鞋");
		GameUtil.addAllVector(equipItems, maleShoes);

		Vector femaleClothes = Actor.getEffectsByType("女装");
		GameUtil.addAllVector(equipItems, femaleClothes);
		Vector femaleShoes = Actor.getEffectsByType("女鞋");
		GameUtil.addAllVector(equipItems, femaleShoes);
	}

	private boolean allHeroesActed() {
		for (int index = 0; index < myNames.length; index++) {
			if (Actor.getIntAttribute(Actor
					.findByName(myNames[index]), "action") == 1) {
				return false;
			}
		}
		return true;
	}

	private void removeDeadEnemies() {
		Vector alive = new Vector(3);
		for (int index = 0; index < enemyNames.length; index++) {
			Actor enemy;
			if (Actor.getIntAttribute(enemy = Actor
					.findByName(enemyNames[index]), "nowhp") <= 0)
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

	private void refreshHeroStates() {
		for (int index = 0; index < myNames.length; index++) {
			Actor actor;
			int hp = Actor.getIntAttribute(actor = Actor
					.findByName(myNames[index]), "nowhp");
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

	private void updateHeroPose() {
		int hp = Actor.getIntAttribute(currentHeroData, "nowhp");
		int maxHp = Actor.getIntAttribute(currentHeroData, "hp");

		if (hp <= 0) {
			heroFightSprite.setAnimation(5, false);
			return;
		}

		if (GameUtil.scale(hp, maxHp, 100) <= 30) {
			heroFightSprite.setAnimation(3, false);
			return;
		}

		heroFightSprite.setAnimation(0, false);
	}

	private void applyAttack(String side) {
		int[] damages = null;
		int attackerIndex = -1;
		int defenderIndex = -1;
		Actor attacker = null;
		String[] defenderNames = null;

		if (side.equals("my")) {
			damages = damageToEnemies = new int[myNames.length];
			attackerIndex = myIndex;
			defenderIndex = enemyIndex;
			attacker = currentHeroData;
			defenderNames = enemyNames;
		}

		if (side.equals("enemy")) {
			damages = damageToHeroes;
			attackerIndex = enemyIndex;
			defenderIndex = myIndex;
			attacker = enemyData;
			defenderNames = myNames;
		}

		Actor defender = Actor.findByName(defenderNames[defenderIndex]);
		damages[attackerIndex] = Actor.getIntAttribute(attacker, "at");

		int defense = Actor.getIntAttribute(defender, "def");

		int hitChance = calcHitChance(attacker, defender);
		int critChance = calcCritRate(attacker);

		if (GameUtil.randomRange(0, 100) <= hitChance) {
			attackHit = true;
			if (GameUtil.randomRange(0, 100) <= critChance)
				critical = true;
		}

		int hpLeft = Actor.getIntAttribute(defender, "nowhp");

		if (attackHit) {
			if (critical) {
				damages[attackerIndex] <<= 1;
			}
		} else {
			damages[attackerIndex] = 0;
		}

		damages[attackerIndex] -= defense / 10;

		// A defending hero takes a tenth of the damage
		if ((side.equals("enemy")) && (heroDefending[defenderIndex]))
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

		for (int idx = 0; idx < myNames.length; idx++) {
			if (Actor.getIntAttribute(Actor
					.findByName(myNames[idx]), "nowhp") > 0) {
				heroAlive++;
			}
		}

		for (int idx = 0; idx < enemyNames.length; idx++) {
			if (Actor.getIntAttribute(Actor
					.findByName(enemyNames[idx]), "nowhp") > 0) {
				enemyAlive++;
			}
		}

		if (enemyAlive == 0)
			result = 0;
		if (heroAlive == 0)
			result = 1;
		return result;
	}

	private void applySkill(String casterSide, String targetSide)
	{
		Actor2 skill = null;
		Sprite targetSprite = null;
		Sprite effectSprite = null;
		Actor caster = null;
		String[] targetNames = null;
		int targetIndex = -1;
		
		if (casterSide.equals("my"))
		{
			skill = mySkill;
			caster = currentHeroData;
			effectSprite = mySkillEffect;
		}
		
		if (casterSide.equals("enemy"))
		{
			skill = enemySkill;
			caster = enemyData;
			effectSprite = enemyEffect;
		}
		
		if (targetSide.equals("my"))
		{
			targetSprite = heroFightSprite;
			targetNames = myNames;
			targetIndex = myIndex;
		}
		
		if (targetSide.equals("enemy"))
		{
			targetSprite = enemyFightSprite;
			targetNames = enemyNames;
			targetIndex = enemyIndex;
		}
		
		int myMp = Actor.getIntAttribute(caster, "nowmp");
		int myAnger = Actor.getIntAttribute(caster, "anger");
		int consumeMp = Actor2.getIntAttribute(skill, "mp");
		int consumeAnger = Actor2.getIntAttribute(skill, "anger");
		int count = caster.getSkillLevel(skill);
		if (count == 0)
		{
			count = 1;
		}
		if (casterSide.equals("my"))
		{
			if (consumeMp != -1)
			{
				Actor.setIntAttribute(caster, "nowmp", myMp - consumeMp);
			}
			if (consumeAnger != -1)
			{
				Actor.setIntAttribute(caster, "anger", myAnger - consumeAnger);
			}
		}
		
		Actor[] targetArray;
		int effect_x;
		int effect_y;
		// Skills with three or more targets hit the whole side
		if (skill.getTargetMode() >= 3)
		{
			targetArray = new Actor[targetNames.length];
			for (int i = 0; i < targetArray.length; i++)
			{
				targetArray[i] = Actor.findByName(targetNames[i]);
			}
			if (targetSprite.getX() < screenWidth / 2)
			{
				effect_x = 50;
			}
			else
			{
				effect_x = screenWidth / 2 + 70;
			}
			effect_y = screenHeight - interfaceImages[0].getHeight() - 30;
		}
		else
		{
			targetArray = new Actor[1];
			targetArray[0] = Actor.findByName(targetNames[targetIndex]);
			effect_x = targetSprite.getX();
			effect_y = targetSprite.getY();
		}
		
		effectSprite.setPosition(effect_x, effect_y);
		
		for (int i = 0; i < count; i++)
		{
			skill.applyTo(targetArray);
		}
		
		if (targetSide.equals("my") && casterSide.equals("my"))
		{
			clampHeroHpMp();
		}
	}
	
	// Clamps current hp and mp of every team member to their maximums
	private static void clampHeroHpMp()
	{
		String[] teamNames = Actor.getRosterNames();
		for (int i = 0; i < teamNames.length; i++)
		{
			Actor member = Actor.findByName(teamNames[i]);
			
			int maxHpValue = Actor.getIntAttribute(member, "hp");
			int currentHpValue = Actor.getIntAttribute(member, "nowhp");
			
			int mpMax = Actor.getIntAttribute(member, "mp");
			int mpCurrent = Actor.getIntAttribute(member, "nowmp");
			
			if (currentHpValue >= maxHpValue)
			{
				Actor.setIntAttribute(member, "nowhp", maxHpValue);
			}
			if (mpCurrent >= mpMax)
			{
				Actor.setIntAttribute(member, "nowmp", mpMax);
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
			Actor member = Actor.findByName(team[i]);
			ms.writeInt(Actor.getIntAttribute(member, "lv"));
			ms.writeInt(Actor.getIntAttribute(member, "hp"));
			ms.writeInt(Actor.getIntAttribute(member, "nowhp"));
			ms.writeInt(Actor.getIntAttribute(member, "mp"));
			ms.writeInt(Actor.getIntAttribute(member, "nowmp"));
			ms.writeInt(Actor.getIntAttribute(member, "anger"));
			ms.writeInt(Actor.getIntAttribute(member, "at"));
			ms.writeInt(Actor.getIntAttribute(member, "def"));
			ms.writeInt(Actor.getIntAttribute(member, "dex"));
			ms.writeInt(Actor.getIntAttribute(member, "exp"));
			ms.writeInt(Actor.getIntAttribute(member, "nowexp"));
			
			Actor2[] skills = Actor.getUnlockedSkills(member);
			ms.writeInt(skills.length);
			for (int j = 0; j < skills.length; j++)
			{
				ms.writeInt(skills[j].getId());
				ms.writeInt(member.getSkillLevel(skills[j]));
			}
			
			Effect[] effects = Actor.getEffects(member);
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
			int chapterIndex = ResourceLoader.chapters.indexOf(chapter);
			int value = Chapter.getState(chapterArray[i]);
			ms.writeInt(chapterIndex);
			ms.writeInt(value);
		}
		ms.finish();
	}
	
	private void loadGame(int recordNum)
	{
		int readPos = 7;
		locationName = GameUtil.getString(recordData[recordNum], ++readPos);
		int amount = GameUtil.getInt(recordData[recordNum], ++readPos);
		int[] visit = new int[amount];
		for (int i = 0; i < amount; i++)
		{
			visit[i] = GameUtil.getInt(recordData[recordNum], ++readPos);
		}
		
		GameMap.setVisitCounts(visit);
	}
	
	private void refreshSaveSlots()
	{
		recordData[0] = recordStores[0].readAll();
		recordData[1] = recordStores[1].readAll();
		
		for (int i = 0; i < 2; i++)
		{
			recordHeroSprites[i][0] = null;
			recordHeroSprites[i][1] = null;
			recordHeroSprites[i][2] = null;
		}
		
		for (int i = 0; i < 2; i++)
		{
			if (recordData[i].size() != 0)
			{
				recordPlayTimes[i] = GameUtil.getInt(recordData[i], 0);
				recordMapNames[i] = (String)recordData[i].elementAt(1);
				recordHeroNames[i][0] = (String)recordData[i].elementAt(2);
				recordHeroLevels[i][0] = GameUtil.getInt(recordData[i], 3);
				recordHeroNames[i][1] = (String)recordData[i].elementAt(4);
				recordHeroLevels[i][1] = GameUtil.getInt(recordData[i], 5);
				recordHeroNames[i][2] = (String)recordData[i].elementAt(6);
				recordHeroLevels[i][2] = GameUtil.getInt(recordData[i], 7);
				
				for (int j = 0; j < 3; j++)
				{
					if (!recordHeroNames[i][j].equals("-1"))
					{
						Actor hero = Actor.findByName(recordHeroNames[i][j]);
						Sprite mapSprite = Actor.getLayer(hero, "map");
						
						if (mapSprite != null)
						{
							Image mapImage = mapSprite.getImage();
							recordHeroSprites[i][j] = new Sprite("/animation/" + recordHeroNames[i][j] + ".sprite", mapImage);
						}
						else
						{
							recordHeroSprites[i][j] = new Sprite("/animation/" + recordHeroNames[i][j] + ".sprite", "/animation/" + recordHeroNames[i][j] + ".png");
						}
						
						recordHeroSprites[i][j].setLoops(1);
					}
				}
			}
		}
	}
	
	private void animateFace(int index)
	{
		if (index == -1)
		{
			return;
		}
		
		if (index >= 3)
		{
			return;
		}
		
		if (GameUtil.randomRange(0, 100) < 1 && !faceAnimating)
		{
			faceAnimating = true;
		}
		
		if (faceAnimating && index != -1)
		{
			dialogSprites[index].nextFrame();
			if (dialogSprites[index].getFrame() >= dialogSprites[index].getFrameCount() - 1)
			{
				dialogSprites[index].setFrame(0);
				faceAnimating = false;
			}
		}
	}
	
	private void resetCursorIfLastItem()
	{
		String itemName = Effect.getStringAttribute(selectedItem, "name");
		Vector itemEntry = Actor.getEffectsByName(itemName);
		int count = GameUtil.unboxInt((Integer)itemEntry.elementAt(1));
		if (count == 1)
		{
			GameUtil.fillZero(listCursor, 0);
		}
	}
	
	private static int calcCritRate(Actor attacker)
	{
		int attack = Actor.getIntAttribute(attacker, "at");
		int rate = attack / 30 + 10;
		if (rate > 90)
		{
			rate = 90;
		}
		return rate;
	}
	
	private static int calcHitChance(Actor attacker, Actor defender)
	{
		int attackerDex = Actor.getIntAttribute(attacker, "dex");
		int rate = 100 - ((attackerDex - (Actor.getIntAttribute(defender, "dex") + attackerDex) / 2) / 10 + 15);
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
	
	static Image[] getMainMenuImages(GameCanvas obj)
	{
		return obj.mainMenuImages;
	}
	
	static Image[] getFaceImages(GameCanvas obj)
	{
		return obj.enemyFaceImages;
	}
	
	static Image[] getMapInterfaceImages(GameCanvas obj)
	{
		return obj.interfaceImages;
	}
	
	static Image[] getFightInterfaceImages(GameCanvas obj)
	{
		return obj.battleInterfaceImages;
	}
	
	static Image[] getFieldMenuImages(GameCanvas obj)
	{
		return obj.fieldMenuImages;
	}
	
	static Image[] getButtonImages(GameCanvas obj)
	{
		return obj.buttonImages;
	}
	
	static Image[] getBattleBackgrounds(GameCanvas obj)
	{
		return obj.battleBackgrounds;
	}
	
	static int getBackground(GameCanvas obj)
	{
		return obj.backgroundIndex;
	}
	
	static Sprite[] getHeroFaces(GameCanvas obj)
	{
		return obj.dialogSprites;
	}
	
	static void setLoadingZhouyu(GameCanvas obj, Sprite sprite)
	{
		obj.loadingZhouyuSprite = sprite;
	}
	
	static void setLoadingXiaoqiao(GameCanvas obj, Sprite sprite)
	{
		obj.loadingXiaoqiaoSprite = sprite;
	}
	
	static void setLoadingDiaochan(GameCanvas obj, Sprite sprite)
	{
		obj.loadingDiaochanSprite = sprite;
	}
	
	static void setShopEquipGoods(GameCanvas obj, Effect[] goods)
	{
		obj.shopEquipGoods = goods;
	}
	
	static Effect[] getShopEquipGoods(GameCanvas obj)
	{
		return obj.shopEquipGoods;
	}
	
	static void setShopMedicineGoods(GameCanvas obj, Effect[] goods)
	{
		obj.shopMedicineGoods = goods;
	}
	
	static void setShopScrollGoods(GameCanvas obj, Effect[] goods)
	{
		obj.shopScrollGoods = goods;
	}
	
	static void setShopThrowGoods(GameCanvas obj, Effect[] goods)
	{
		obj.shopThrowGoods = goods;
	}
	
	// Places the three sprites off screen on a random side, facing inwards
	static void placeLoadingWalkers(GameCanvas obj)
	{
		obj.mapSwitchDirection = (byte)GameUtil.randomRange(0, 1);
		
		int y = obj.screenHeight - obj.screenHeight / 4;
		
		if (obj.mapSwitchDirection == 0)
		{
			obj.loadingZhouyuSprite.setAnimation(0, true);
			obj.loadingXiaoqiaoSprite.setAnimation(0, true);
			obj.loadingDiaochanSprite.setAnimation(0, true);
			
			obj.loadingZhouyuSprite.setPosition(-50, y);
			obj.loadingXiaoqiaoSprite.setPosition(-30, y);
			obj.loadingDiaochanSprite.setPosition(-10, y + 2);
			return;
		}
		
		obj.loadingZhouyuSprite.setAnimation(2, true);
		obj.loadingXiaoqiaoSprite.setAnimation(2, true);
		obj.loadingDiaochanSprite.setAnimation(2, true);
		
		obj.loadingZhouyuSprite.setPosition(obj.screenWidth + 40, y);
		obj.loadingXiaoqiaoSprite.setPosition(obj.screenWidth + 20, y);
		obj.loadingDiaochanSprite.setPosition(obj.screenWidth - 2, y + 2);
	}
	
	static boolean isNewGame(GameCanvas obj)
	{
		return obj.newGamePending;
	}
	
	static int[] getQuizStatBonuses(GameCanvas obj)
	{
		return obj.quizStatBonuses;
	}
	
	static String getLocationName(GameCanvas obj)
	{
		return obj.locationName;
	}
	
	static int getMenuCursor(GameCanvas obj)
	{
		return obj.menuCursor;
	}

	static void loadRecord(GameCanvas obj, int recordNum)
	{
		int readPos = 61;
		
		MapScreen.offsetX = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
		MapScreen.offsetY = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
		Actor hero = Actor.findByName("zhouyu");
		hero.setTileX(GameUtil.getInt(obj.recordData[recordNum], ++readPos));
		hero.setTileY(GameUtil.getInt(obj.recordData[recordNum], ++readPos));
		hero.setPixelX(GameUtil.getInt(obj.recordData[recordNum], ++readPos));
		hero.setPixelY(GameUtil.getInt(obj.recordData[recordNum], ++readPos));
		hero.setDirection(GameUtil.getInt(obj.recordData[recordNum], ++readPos));
		
		for (int j = 0; j < 3; j++)
		{
			if (!obj.recordHeroNames[recordNum][j].equals("-1"))
			{
				Actor player = Actor.findByName(obj.recordHeroNames[recordNum][j]);
				Actor.addToRoster(obj.recordHeroNames[recordNum][j]);
				
				if (obj.recordHeroNames[recordNum][j].equals("zhouyu"))
				{
					Actor.addStringAttribute(player, "name", "\u8d75\u4e91");
				}

				if (obj.recordHeroNames[recordNum][j].equals("xiaoqiao"))
				{
					Actor.addStringAttribute(player, "name", "\u5c0f\u4e54");
				}
				
				if (obj.recordHeroNames[recordNum][j].equals("diaochan"))
				{
					Actor.addStringAttribute(player, "name", "\u8c82\u8749");
				}
	
				Actor.setIntAttribute(player, "lv", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "hp", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "nowhp", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "mp", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "nowmp", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "anger", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "at", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "def", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "dex", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "exp", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				Actor.setIntAttribute(player, "nowexp", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
				
				Actor.unlockSkills(player);
				int count = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
				for (int i = 0; i < count; i++)
				{
					int key = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
					int value = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
					player.setSkillLevel(Actor2.byIndex(key), value);
				}

				count = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
				player.clearEffects();
				for (int i = 0; i < count; i++)
				{
					int effectId = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
					player.effects.addElement(Effect.getByIndex(effectId));
				}
			}
		}
		
		Actor role = Actor.findByName("zhouyu");
		
		Actor.setIntAttribute(role, "money", GameUtil.getInt(obj.recordData[recordNum], ++readPos));
		
		int effectAmount = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
		Actor.clearGlobalEffects();
		for (int i = 0; i < effectAmount; i += 2)
		{
			Actor.addGlobalEffects(Effect.getByIndex(GameUtil.getInt(obj.recordData[recordNum], ++readPos)), 
					GameUtil.getInt(obj.recordData[recordNum], ++readPos));
		}
		
		int chapAmount = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
		
		for (int i = 0; i < chapAmount / 2; i++)
		{
			int key = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
			int value = GameUtil.getInt(obj.recordData[recordNum], ++readPos);
			Chapter.setState(Chapter.getByIndex(key), value);
		}
	}
	
	// Creates the birds and clouds drifting over outdoor maps
	static void initScenery(GameCanvas obj)
	{
		obj.birdSprites = null;
		obj.cloudSprites = null;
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
			
			Image birdImage = ResourceLoader.loadImage("/animation/niao");
			Image cloudImage = ResourceLoader.loadImage("/animation/yun");
			obj.birdSprites = new Sprite[obj.birdCount];
			obj.cloudSprites = new Sprite[obj.cloudCount];
			obj.birdSpeeds = new byte[obj.birdCount];
			obj.birdDirections = new byte[obj.birdCount];
			
			for (int i = 0; i < obj.birdCount; i++)
			{
				obj.birdSprites[i] = ResourceLoader.createSpriteWithImage("niao", birdImage);
				obj.birdSprites[i].setX(GameUtil.randomRange(0, GameMap.mapWidth << 4));
				obj.birdSprites[i].setY(GameUtil.randomRange(0, GameMap.mapHeight << 4));
				obj.birdSpeeds[i] = (byte)GameUtil.randomRange(10, 25);
				obj.birdDirections[i] = (byte)GameUtil.randomRange(0, 1);
				
				if (obj.birdDirections[i] == 0)
				{
					obj.birdSprites[i].setX(0);
					obj.birdSprites[i].setAnimation(1, true);
				}
				else
				{
					obj.birdSprites[i].setX(GameMap.mapWidth << 4);
					obj.birdSprites[i].setAnimation(0, true);
				}
			}
			
			for (int i = 0; i < obj.cloudCount; i++)
			{
				obj.cloudSprites[i] = ResourceLoader.createSpriteWithImage("yun", cloudImage);
				obj.cloudSprites[i].setX(GameUtil.randomRange(0, GameMap.mapWidth << 4));
				obj.cloudSprites[i].setY(GameUtil.randomRange(0, GameMap.mapHeight << 4));
			}
			obj.cloudSpeed = (byte)GameUtil.randomRange(1, 5);
			obj.cloudDirection = (byte)GameUtil.randomRange(0, 1);
		}
	}
	
	static void clearNewGame(GameCanvas obj, boolean b)
	{
		obj.newGamePending = false;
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
	
	static Sprite getLoadingZhouyu(GameCanvas obj)
	{
		return obj.loadingZhouyuSprite;
	}
	
	static Sprite getLoadingXiaoqiao(GameCanvas obj)
	{
		return obj.loadingXiaoqiaoSprite;
	}

	static Sprite getLoadingDiaochan(GameCanvas obj)
	{
		return obj.loadingDiaochanSprite;
	}
}
