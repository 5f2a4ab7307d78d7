import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText, Runnable, Layout {
    private Image[] sprites = new Image[49];
    private Image[] battleSprites = new Image[15];
    private Image[] backgroundImages2 = new Image[4];
    private Sprite cursorSprite;
    private Graphics graphics;
    private int screenWidth;
    private int screenHeight;
    private int frameCounter;
    private int blinkTimer;
    private int backgroundIndex;
    private int labelX;
    private int labelY;
    private String[] itemNames;
    private int[] itemCounts;
    private int[] itemLevels;
    private int myIndex;
    private int battleRound;
    private int battleCombo;
    private int battleDamage;
    private int actionCursor;
    private int battleMorale;
    private int[] battleCounters = new int[2];
    private int defenderIndex;
    private int panelX;
    private int panelY;
    private String[] enemyNames2 = null;
    private String currentHero;
    private Actor enemyData;
    private Actor2[] buttonList;
    private Actor2[] shopItems;
    private Actor2[] diaochanUnits;
    private int[] cameraOffset = new int[2];
    private Vector itemsAll;
    private Vector allItems = new Vector<Object>();
    private Vector bottleList;
    private Vector itemsEquip;
    private Vector itemsTask;
    private String[] heroIds = null;
    private Effect selectedItem;
    private Actor2[] questHeroes;
    private Effect[] cardsA;
    private Effect[] cardsB;
    private Effect[] cardsC;
    private Effect[] cardsD;
    private Effect effectB = null;
    private Chapter[] quests;
    private byte formationChoice = -1;
    private byte menuMusicId = -1;
    private boolean firstRun = true;
    private boolean inItemView = true;
    MapScreen drawer = new MapScreen();
    private StateInfo state = GameText.stateInitial;

    private void paintItemMenu() {
        int left = this.panelX;
        int top;
        if (this.inItemView) {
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
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.itemsAll, GameText.stateItemList);
        }
        if (this.battleCombo == 1) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.bottleList, GameText.stateItemList);
        }
        if (this.battleCombo == 2) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.allItems, GameText.stateItemList);
        }
        if (this.battleCombo == 3) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.itemsEquip, GameText.stateItemList);
        }
        if (this.battleCombo == 4) {
            this.drawSelectionList(left + 67, top + 35, 106, 20, 5, this.itemsTask, GameText.stateItemList);
        }
        int infoTop = top + 35 + 100 + 10;
        MapScreen.drawFrame(frameImages, 7878429, left + 10, top + 35 + 100 + 10, 156, 53, this.graphics);
        if (this.state != GameText.stateItemTabs && this.selectedItem != null) {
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
                int hp = Effect.getInt(this.selectedItem, "hp");
                int mp = Effect.getInt(this.selectedItem, "mp");
                int attack = Effect.getInt(this.selectedItem, "at");
                int defense = Effect.getInt(this.selectedItem, "def");
                int dexterity = Effect.getInt(this.selectedItem, "dex");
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
                int status = this.selectedItem.getStatus();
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
                this.graphics.drawString("任务物品", this.screenWidth / 2, infoTop + (53 - Layout.FONT_HEIGHT) / 2, 17);
            }
        }
        if (this.state == GameText.stateChooseHero) {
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
        if (this.state == GameText.stateItemActions) {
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
                if (this.inItemView) {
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
        if (this.state == GameText.stateItemAmount) {
            this.drawDamageBox(this.defenderIndex + 1, (this.screenWidth - 56 - 28) / 2, (this.screenHeight - 40) / 2);
        }
        if (this.state == GameText.stateUseConfirm || this.state == GameText.stateDropConfirm) {
            if (this.formationChoice != -1) {
                Image[] boxImages = new Image[]{this.sprites[2], this.sprites[3]};
                this.drawer.drawTitledBox(boxImages, 13929049, GameText.sellResultMessages[this.formationChoice], this.screenWidth / 2, this.screenHeight / 2, this.graphics);
            } else {
                this.drawOptionMenu(GameText.yesNoOptions, this.actionCursor, (this.screenWidth - 56) / 2, (this.screenHeight - 20 * GameText.yesNoOptions.length) / 2);
            }
        }
        if (this.state == GameText.stateSkillList) {
            Image[] boxImages = new Image[]{this.sprites[2], this.sprites[3]};
            int boxX = (this.screenWidth - 80) / 2;
            int boxY = this.screenHeight / 6 + 20;
            MapScreen.drawFrame(boxImages, 13929049, boxX, boxY, 80, 16 * this.questHeroes.length + 8, this.graphics);
            this.graphics.setColor(9714698);
            this.graphics.fillRect(boxX + 4, boxY + 4 + (this.battleMorale << 4), 72, 16);
            this.graphics.setColor(0);
            for (int i = 0; i < this.questHeroes.length; ++i) {
                String name = Actor2.getString(this.questHeroes[i], "name");
                this.drawer.drawGlyphText(name, 12, boxX + 15, boxY + (i << 4) + 6, this.graphics);
            }
        }
        if (this.state == GameText.stateItemInfo) {
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, top + 8, 169, 192, this.graphics);
            String intro = Effect.getString(this.selectedItem, "intro");
            MapScreen.drawCenteredText(intro, this.panelX + 8, top + 8, 169, 192, this.graphics);
        }
        if (this.inItemView) {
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
        this.graphics.fillRect(left + 12, top + 16 + 20 * this.battleCounters[0], 98, 19);
        this.graphics.setColor(0);
        if (this.quests.length > 0) {
            for (int i = 0; i < 8 && i + this.battleCounters[1] < this.quests.length; ++i) {
                String title = Chapter.getTitle(this.quests[i + this.battleCounters[1]]);
                int status = Chapter.getStatus(this.quests[i + this.battleCounters[1]]);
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
            String description = Chapter.getDescription(this.quests[this.battleCounters[0] + this.battleCounters[1]]);
            MapScreen.drawCenteredText(description, this.panelX + 8, this.panelY + 8, 169, 192, this.graphics);
            for (int i = 0; i < this.itemNames.length; ++i) {
                this.drawer.drawGlyphText(this.itemNames[i], 12, left + 30, this.screenHeight / 2 + i * 20 + 10, this.graphics);
                MapScreen.drawNumber(this.sprites[8], 8, left + 110, this.screenHeight / 2 + i * 20 + 3 + 10, this.itemCounts[i], this.graphics);
                MapScreen.drawTiledBar(this.sprites[8], 8, left + 110 + 8, this.screenHeight / 2 + i * 20 + 3 + 10, 10, this.graphics);
                MapScreen.drawNumber(this.sprites[8], 8, left + 110 + (this.itemLevels[i] > 9 ? 24 : 16), this.screenHeight / 2 + i * 20 + 3 + 10, this.itemLevels[i], this.graphics);
            }
        }
        if (this.battleCounters[1] + 8 < this.quests.length) {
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
        this.graphics.fillRect(left + 12, top + 36 + 19 + 20 * this.battleCounters[0], 152, 19);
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
            String name = Effect.getString(goods[i + this.battleCounters[1]], "name");
            int price = Effect.getInt(goods[i + this.battleCounters[1]], "price");
            this.drawer.drawGlyphText(name, 12, left + 16, top + 38 + 21 + i * 20, this.graphics);
            MapScreen.drawNumber(this.sprites[9], 5, left + 153, top + 44 + 19 + i * 20, price, this.graphics);
        }
        if (this.state == GameText.stateShopActions) {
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
        if (this.state == GameText.stateBuyAmount) {
            this.drawDamageBox(this.defenderIndex + 1, (this.screenWidth - 56 - 28) / 2, (this.screenHeight - 40) / 2);
        }
        if (this.state == GameText.stateShopInfo) {
            MapScreen.drawFrame(frameImages, 7878429, this.panelX + 8, top + 8, 169, 192, this.graphics);
            String intro = Effect.getString(this.effectB, "intro");
            MapScreen.drawCenteredText(intro, this.panelX + 8, top + 8, 169, 192, this.graphics);
        }
        if (this.battleCounters[1] + 6 < goods.length) {
            if (this.state == GameText.stateShopList) {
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
            MapScreen.drawFrame(frameImages, 7878429, left + 52, top + 30 + i * 30, 80, Layout.FONT_HEIGHT + 4, this.graphics);
        }
        this.graphics.setColor(15712430);
        this.graphics.fillRect(left + 52 + 3, top + 33 + 30 * this.battleCombo, 74, Layout.FONT_HEIGHT + 4 - 6);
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
            String name = Actor2.getString(skills[i], "name");
            int mpCost = Actor2.getInt(skills[i], "mp");
            int angerCost = Actor2.getInt(skills[i], "anger");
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
        String intro = Actor2.getString(skills[this.battleRound], "introfight");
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
        this.cursorSprite.paint(this.graphics, this.labelX, this.labelY);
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

}
