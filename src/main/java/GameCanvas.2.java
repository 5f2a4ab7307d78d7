import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends Canvas
  implements GameText, Runnable, Layout
{
  private Midlet midlet;
  private long frameStartTime;
  private long frameDuration;
  private Image[] mainMenuImages = new Image[3];
  private boolean doubleBuffered = isDoubleBuffered();
  private Graphics graphics;
  private Image backBuffer;
  private int walkStep;
  private Sprite[] dialogSprites = new Sprite[3];
  private String[] itemNames;
  private int[] itemCounts;
  private int[] itemLevels;
  private int[][] missionGrid;
  private int pendingAction = -1;
  private int menuCursor;
  private int volumeLevel;
  private int turnIndex;
  private int heroIndex;
  private int battleCombo;
  private int battleDamage;
  private int actionCursor;
  private int battleMorale;
  private int[] battleCounters2 = new int[2];
  private int defenderIndex;
  private boolean quizDone = false;
  private int money;
  private String[] heroNames2 = null;
  private Actor[] allHeroData = null;
  private String[] enemyNames = null;
  private String[] rosterNames = null;
  private Actor activeActor;
  private Sprite enemyAnimator;
  private int[] enemyDamage;
  private boolean critical = false;
  private boolean attacking = false;
  private Effect[] heroDefs;
  private Effect[] armorSlots;
  private Effect[] diaochanItems;
  private int[] propCounters;
  private Actor currentHeroData;
  private Skill[] heroSkills;
  private Vector medicineItems;
  private Vector equipItems = new Vector();
  private Vector scrollItems;
  private Vector itemsEquip;
  private Vector questItems;
  private Vector currentItemList = null;
  private String[] heroIds = null;
  private Effect selectedItem;
  private Skill[] scrollSkills;
  private int selectedCount = 0;
  private Effect[] propItemsAll;
  private Effect[] propItemsWeapon;
  private Effect[] propItemsTransport;
  private Effect[] propItemsMaterial;
  private Effect shopItem = null;
  private int heroCount;
  private int[] changeFlags;
  private Chapter[] quests;
  private byte equipKind = -1;
  private byte sellResult = -1;
  private byte buyResult = -1;
  private boolean shopFromField = true;
  private boolean itemsFromField = true;
  private Vector[] saveSlots = new Vector[2];
  private byte inputMode = 0;
  private byte[] choiceIndices = new byte[5];
  private int[] bonusCounts = new int[5];
  private boolean bossFlag = false;
  private boolean singleTargetThrow = false;
  private boolean exiting = false;
  private int exitCode = 0;
  private StateInfo nextScene = null;
  ResourceLoader keyHandler = new ResourceLoader();
  private MenuSource[] effects = new MenuSource[2];
  private StateInfo state = stateStartup;
  private Image logoImage;
  private Image[] animationImages = new Image[1];
  private Battler enemyBattler = new BattleScene(this);
  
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
        InputState.update();
      }
      else if (this.state == stateMoreGames)
      {
        handleExitPrompt();
        InputState.update();
      }
      else if (this.state == stateReturnToTitle)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          ResourceLoader.loadImages("/mainMenu/", this.mainMenuImages);
          this.state = stateMainMenu;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 3;
          this.state = stateSystemMenu;
        }
        InputState.update();
      }
      else if (this.state == stateMainMenu)
      {
        handleMissionState();
        InputState.update();
      }
      else if (this.state == stateLoadMenu)
      {
        this.menuCursor = InputState.moveCursor(this.menuCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.saveSlots[0].size() != 0) && (this.menuCursor == 0))
          {
            loadGame(0);
            loadTeamUnits();
            LoadingScreen.begin(1);
            this.state = stateLoading;
          }
          if ((this.saveSlots[1].size() != 0) && (this.menuCursor == 1))
          {
            loadGame(1);
            loadTeamUnits();
            LoadingScreen.begin(1);
            this.state = stateLoading;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.menuCursor = 1;
          this.state = stateMainMenu;
        }
        InputState.update();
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
        InputState.update();
      }
      else if (this.state == stateHelpMenu)
      {
        if ((InputState.keys & 0x40) != 0)
        {
          this.menuCursor = 4;
          this.state = stateMainMenu;
        }
        InputState.update();
      }
      else if (this.state == stateAboutMenu)
      {
        this.menuCursor = InputState.moveCursor(this.menuCursor, 3);
        if ((InputState.keys & 0x40) != 0)
        {
          this.menuCursor = 5;
          this.state = stateMainMenu;
        }
        InputState.update();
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
          loadTeamUnits();
          this.quizDone = true;
          LoadingScreen.begin(1);
          this.state = stateLoading;
        }
        InputState.update();
      }
      else if (this.state == stateMap)
      {
        if ((this.pendingAction == -1) && (!MapScreen.dialogueVisible))
        {
          this.walkStep = 0;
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
          this.rosterNames = Actor.getRosterNames();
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
          if (Actor.paused)
          {
            this.missionGrid = Chapter.getMissionGrid();
            this.state = stateChapterInfo;
          }
          else
          {
            this.state = stateMap;
          }
        }
        InputState.update();
      }
      else if (this.state == stateChapterInfo)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          Chapter.resetMissionGrid();
          Actor.paused = false;
          this.state = stateMap;
        }
        InputState.update();
      }
      else if (this.state == stateFieldMenu)
      {
        this.heroIndex = InputState.moveCursor(this.heroIndex, 7);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.itemsFromField = true;
          this.shopFromField = true;
          Util.fillZero(this.battleCounters2, 0);
          this.battleCombo = 0;
          if (this.heroIndex == 0)
          {
            loadHeroNames();
            loadHeroEquips();
            int totalLevel = 0;
            for (int i = 0; i < this.heroNames2.length; i++) {
              totalLevel = Actor.getIntAttribute(Actor.findByName(this.heroNames2[i]), "lv") + totalLevel;
            }
            this.propCounters = getTeamEquipBonus(this.heroNames2[0]);
            this.currentHeroData = this.enemyBattler.createScaled(Actor.findByName("sword"), totalLevel / this.heroNames2.length, false);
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
            this.heroSkills = Actor.getActiveTriggers(this.allHeroData[0]);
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
            this.quests = Chapter.loadQuests();
            this.state = stateQuestList;
          }
          if (this.heroIndex == 5)
          {
            this.heroIndex = 0;
            this.state = stateShop;
          }
          if (this.heroIndex == 6)
          {
            refreshSaveSlots();
            this.heroIndex = 0;
            this.state = stateSystemMenu;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 0;
          this.state = stateMap;
        }
        InputState.update();
      }
      else if (this.state == stateGameOver)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.shopFromField = true;
          this.itemsFromField = true;
          this.animationImages[0] = null;
          GameMap.stopMoving();
          this.keyHandler.clearImages();
          ResourceLoader.loadImages("/mainMenu/", this.mainMenuImages);
          Skill.resetAll();
          this.state = stateMainMenu;
        }
        InputState.update();
      }
      else if (this.state == stateStatus)
      {
        this.heroIndex = InputState.moveCursorSideways(this.heroIndex, this.heroNames2.length);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0)) {
          this.propCounters = getTeamEquipBonus(this.heroNames2[this.heroIndex]);
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.heroIndex = 0;
          this.state = stateFieldMenu;
        }
        InputState.update();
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
        InputState.update();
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
          this.changeFlags = getItemStatDelta(this.heroIndex, (Effect)this.equipItems.elementAt(0));
          this.state = stateEquipList;
        }
        if ((((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) && (((this.heroIndex == 0) && (this.heroDefs[this.battleCombo] != null)) || ((this.heroIndex == 1) && (this.armorSlots[this.battleCombo] != null)) || ((this.heroIndex == 2) && (this.diaochanItems[this.battleCombo] != null)))) {
          this.state = stateUnequip;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 0;
          this.state = stateEquipHero;
        }
        InputState.update();
      }
      else if (this.state == stateUnequip)
      {
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if (this.heroIndex == 0)
          {
            Actor.removeEffect(this.allHeroData[this.heroIndex], this.heroDefs[this.battleCombo]);
            this.heroDefs[this.battleCombo] = null;
          }
          if (this.heroIndex == 1)
          {
            Actor.removeEffect(this.allHeroData[this.heroIndex], this.armorSlots[this.battleCombo]);
            this.armorSlots[this.battleCombo] = null;
          }
          if (this.heroIndex == 2)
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
        InputState.update();
      }
      else if (this.state == stateEquipList)
      {
        this.battleCounters2 = InputState.moveGrid(this.battleCounters2, this.equipItems.size() / 2 > 3 ? 3 : this.equipItems.size() / 2, this.equipItems.size() / 2);
        if (this.battleCounters2[0] < this.equipItems.size())
        {
          this.selectedItem = ((Effect)this.equipItems.elementAt(this.battleCounters2[0] + this.battleCounters2[1] << 1));
          this.changeFlags = getItemStatDelta(this.heroIndex, this.selectedItem);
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
        InputState.update();
      }
      else if (this.state == stateEquipConfirm)
      {
        Object target = null;
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          String equipKindName = Effect.getStringAttribute(this.selectedItem, "type");
          if (this.heroIndex == 0)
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
          if (this.heroIndex == 1)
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
          if (this.heroIndex == 2)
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
            Util.fillZero(this.battleCounters2, 0);
          }
        }
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateEquipList;
        }
        InputState.update();
      }
      else if (this.state == stateSkillHero)
      {
        this.heroIndex = InputState.moveCursorSideways(this.heroIndex, this.heroNames2.length);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0)) {
          this.heroSkills = Actor.getActiveTriggers(this.allHeroData[this.heroIndex]);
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
        InputState.update();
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
        InputState.update();
      }
      else if (this.state == stateSkillInfo)
      {
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateSkillList;
        }
        InputState.update();
      }
      else if (this.state == stateItemCategory)
      {
        this.battleCombo = InputState.moveCursor(this.battleCombo, 5);
        if (((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          Util.fillZero(this.battleCounters2, 0);
          this.selectedItem = null;
          this.state = stateItemList;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 0;
          Util.fillZero(this.battleCounters2, 0);
          this.heroIndex = 3;
          if (this.itemsFromField) {
            this.state = stateFieldMenu;
          } else {
            this.state = stateBattleMenu;
          }
        }
        InputState.update();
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
          this.selectedCount = Util.unboxInt((Integer)this.currentItemList.elementAt((this.battleCounters2[0] + this.battleCounters2[1] << 1) + 1));
          if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
            this.state = stateItemAction;
          }
        }
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x40) != 0))
        {
          Util.fillZero(this.battleCounters2, 0);
          this.state = stateItemCategory;
        }
        InputState.update();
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
        InputState.update();
      }
      else if (this.state == stateSellConfirm)
      {
        int itemIndex = 0;
        this.actionCursor = InputState.moveCursor(this.actionCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.actionCursor == 0) && (this.sellResult == -1))
          {
            int itemPrice = Effect.getIntAttribute(this.selectedItem, "price");
            int realPrice = itemPrice / 4 * (this.defenderIndex + 1);
            this.money += realPrice;
            this.actionCursor = 0;
            this.sellResult = 0;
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
            Util.fillZero(this.battleCounters2, 0);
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
        InputState.update();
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
        InputState.update();
      }
      else if (this.state == stateUseConfirm)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          this.actionCursor = 0;
          if ((this.battleCombo == 0) && (this.actionCursor == 0))
          {
            int type = this.selectedItem.getKind();
            if (type == 3)
            {
              String[] heroNames = Actor.getRosterNames();
              Actor[] usedItemTargets = new Actor[heroNames.length];
              for (int index_2 = 0; index_2 < heroNames.length; index_2++) {
                usedItemTargets[index_2] = Actor.findByName(heroNames[index_2]);
              }
              this.selectedItem.setTargets(usedItemTargets);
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
                this.enemyAnimator.setFrame(0, false);
                Actor.setIntAttribute(this.activeActor, "action", 0);
                if (checkVictory())
                {
                  BattleEffects.clear();
                  this.critical = false;
                  this.attacking = false;
                  this.state = stateVictory;
                }
                else
                {
                  beginTurn(this.rosterNames[this.turnIndex]);
                  this.state = stateBattleTurn;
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
            int type = this.selectedItem.getKind();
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
              Vector nowHpChange = this.selectedItem.getAttributeList("enemy", "nowhp");
              int hpChange = Util.unboxInt((Integer)nowHpChange.elementAt(1));
              for (int i = 0; i < this.enemyDamage.length; i++) {
                this.enemyDamage[i] = Util.abs(hpChange);
              }
              this.enemyAnimator.setFrame(1, false);
              this.selectedItem.setTargets(targets);
              loadSelectedHero();
              Actor.removeGlobalEffects(this.selectedItem, 1);
              this.itemsEquip = Actor.getEffectsByType("\u6295\u63b7");
              this.state = stateThrowAttack;
            }
            else
            {
              this.singleTargetThrow = true;
              this.state = stateBattleTarget;
            }
          }
          if (this.actionCursor == 1) {
            this.state = stateItemAction;
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateItemAction;
        }
        InputState.update();
      }
      else if (this.state == stateUseTarget)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, this.heroIds.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          String equipName = Effect.getStringAttribute(this.selectedItem, "name");
          if (equipName.equals("\u6280\u80fd\u5377\u8f74"))
          {
            this.scrollSkills = Actor.getActiveTriggers(Actor.findByName(this.heroIds[this.actionCursor]));
            this.state = stateScrollSkill;
          }
          else
          {
            Actor[] usedItemTargets = new Actor[1];
            usedItemTargets[0] = Actor.findByName(this.heroIds[this.actionCursor]);
            this.selectedItem.setTargets(usedItemTargets);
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
              this.enemyAnimator.setFrame(0, false);
              Actor.setIntAttribute(this.activeActor, "action", 0);
              if (checkVictory())
              {
                BattleEffects.clear();
                this.critical = false;
                this.attacking = false;
                this.state = stateVictory;
              }
              else
              {
                beginTurn(this.rosterNames[this.turnIndex]);
                this.state = stateBattleTurn;
              }
            }
          }
        }
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateUseConfirm;
        }
        InputState.update();
      }
      else if (this.state == stateScrollSkill)
      {
        this.battleMorale = InputState.moveCursor(this.battleMorale, this.scrollSkills.length);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          Actor usedItemHero = Actor.findByName(this.heroIds[this.actionCursor]);
          int skillLevel = usedItemHero.indexOfName(this.scrollSkills[this.battleMorale]);
          usedItemHero.setStatValue(this.scrollSkills[this.battleMorale], ++skillLevel);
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
        InputState.update();
      }
      else if (this.state == stateItemInfo)
      {
        if ((InputState.keys & 0x40) != 0)
        {
          this.actionCursor = 0;
          this.state = stateItemAction;
        }
        InputState.update();
      }
      else if (this.state == stateQuestList)
      {
        this.battleCounters2 = InputState.moveGrid(this.battleCounters2, this.quests.length < 8 ? this.quests.length : 8, this.quests.length);
        if ((((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) && (this.quests.length > 0))
        {
          Chapter quest = this.quests[(this.battleCounters2[0] + this.battleCounters2[1])];
          int[][] items = quest.getEntries();
          this.itemLevels = new int[items.length];
          this.itemCounts = new int[items.length];
          this.itemNames = new String[items.length];
          for (int i = 0; i < items.length; i++)
          {
            Effect item = Effect.fromId(items[i][0]);
            String itemName = Effect.getStringAttribute(item, "name");
            this.itemNames[i] = itemName;
            this.itemCounts[i] = items[i][1];
            Vector myItems = Actor.getEffectsByName(itemName);
            if (myItems.size() != 0) {
              this.itemLevels[i] = Util.unboxInt((Integer)myItems.elementAt(1));
            }
          }
          this.state = stateQuestInfo;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          Util.fillZero(this.battleCounters2, 0);
          this.heroIndex = 4;
          this.state = stateFieldMenu;
        }
        InputState.update();
      }
      else if (this.state == stateQuestInfo)
      {
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateQuestList;
        }
        InputState.update();
      }
      else if (this.state == stateShop)
      {
        int maxIndex = 0;
        if (this.battleDamage == 0) {
          maxIndex = this.propItemsAll.length;
        }
        if (this.battleDamage == 1) {
          maxIndex = this.propItemsWeapon.length;
        }
        if (this.battleDamage == 2) {
          maxIndex = this.propItemsTransport.length;
        }
        if (this.battleDamage == 3) {
          maxIndex = this.propItemsMaterial.length;
        }
        this.battleCounters2 = InputState.moveGrid(this.battleCounters2, 6, maxIndex);
        if (((InputState.keys & 0x4) != 0) || ((InputState.keys & 0x8) != 0) || ((InputState.keys & 0x2000) != 0) || ((InputState.keys & 0x8000) != 0))
        {
          Util.fillZero(this.battleCounters2, 0);
          this.battleDamage = InputState.moveCursorSideways(this.battleDamage, 4);
        }
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          this.state = stateShopAction;
        }
        if ((InputState.keys & 0x40) != 0)
        {
          Util.fillZero(this.battleCounters2, 0);
          this.battleCombo = 0;
          this.battleDamage = 0;
          this.heroIndex = 5;
          if (this.shopFromField) {
            this.state = stateFieldMenu;
          } else {
            this.state = stateBattleMenu;
          }
        }
        InputState.update();
      }
      else if (this.state == stateShopAction)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, 2);
        shopAction:
        {
          if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
          {
            if (this.battleDamage == 0) {
              this.shopItem = this.propItemsAll[(this.battleCounters2[0] + this.battleCounters2[1])];
            }
            if (this.battleDamage == 1) {
              this.shopItem = this.propItemsWeapon[(this.battleCounters2[0] + this.battleCounters2[1])];
            }
            if (this.battleDamage == 2) {
              this.shopItem = this.propItemsTransport[(this.battleCounters2[0] + this.battleCounters2[1])];
            }
            if (this.battleDamage == 3) {
              this.shopItem = this.propItemsMaterial[(this.battleCounters2[0] + this.battleCounters2[1])];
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
        InputState.update();
      }
      else if (this.state == stateShopInfo)
      {
        if ((InputState.keys & 0x40) != 0) {
          this.state = stateShopAction;
        }
        InputState.update();
      }
      else if (this.state == stateBuyConfirm)
      {
        this.actionCursor = InputState.moveCursor(this.actionCursor, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0))
        {
          if ((this.actionCursor == 0) && (this.buyResult == -1))
          {
            this.actionCursor = 0;
            int itemIndex = 0;
            int itemPrice = Effect.getIntAttribute(this.shopItem, "price");
            if (itemPrice > this.money)
            {
              this.buyResult = 1;
            }
            else
            {
              Actor.addGlobalEffects(this.shopItem, this.defenderIndex + 1);
              this.money -= itemPrice * (this.defenderIndex + 1);
              this.buyResult = 0;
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
        InputState.update();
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
        InputState.update();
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
        InputState.update();
      }
      else if (this.state == stateSaveMenu)
      {
        this.battleCombo = InputState.moveCursor(this.battleCombo, 2);
        if (((InputState.keys & 0x10) != 0) || ((InputState.keys & 0x4000) != 0) || ((InputState.keys & 0x20) != 0)) {
          if (this.saveSlots[this.battleCombo].size() == 0)
          {
            writeRecord(this.effects[this.battleCombo]);
            refreshSaveSlots();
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
        InputState.update();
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
        InputState.update();
      }
      else if (this.state == stateSystemHelp)
      {
        if ((InputState.keys & 0x40) != 0)
        {
          this.battleCombo = 2;
          this.state = stateSystemMenu;
        }
        InputState.update();
      }
      else if (this.state == stateSaveOverwrite)
      {
        handleSelectCommand();
        InputState.update();
      }
      else if (this.state == stateIdle)
      {
        InputState.update();
      }
      else if (this.state == stateBattleMenu)
      {
        handleMenuCommand();
        InputState.update();
      }
      else if (this.state == stateBattleSkill)
      {
        handleSkillSelect();
        InputState.update();
      }
      else if (this.state == stateBattleTurn)
      {
        handleMyTargetSelect();
        InputState.update();
      }
      else if (this.state == stateBattleTarget)
      {
        handleEnemyTargetSelect();
        InputState.update();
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
        InputState.update();
      }
      updateFrame();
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
      g.drawImage(this.backBuffer, 0, 0, 20);
    }
    else
    {
      this.graphics = g;
      g.setFont(Layout.font);
      paintScreen();
    }
    g.setColor(16777215);
    Util.drawStatus(g);
  }
}
