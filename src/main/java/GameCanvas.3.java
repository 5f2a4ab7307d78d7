import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText, Runnable, Layout {
   private Image[] backgrounds = new Image[3];
   private Image[] sprites = new Image[49];
   private Image[] battleSprites = new Image[15];
   private Image[] backgroundImages2 = new Image[4];
   private Sprite idleSprite;
   private Sprite attackSprite;
   private Sprite cloudNear;
   private Sprite cloudMid;
   private Sprite bossSprite;
   private Graphics graphics;
   private int screenWidth;
   private int screenHeight;
   private int frameCounter;
   private int blinkTimer;
   private int backgroundIndex;
   private boolean inAction = false;
   private Sprite[] dialogSprites = new Sprite[3];
   private int menuCursor;
   private int myIndex;
   private int animFrame;
   private int heroIndex;
   private int battleCombo;
   private int actionCursor;
   private int panelX;
   private int panelY;
   private String[] heroNames2 = null;
   private Actor[] allHeroData = null;
   private String[] enemyNames2 = null;
   private Sprite dialogSprite;
   private Sprite enemyEffect;
   private boolean attacking = false;
   private Vector battleLog = new Vector();
   private byte logScroll;
   private int[] heroBonuses;
   private Actor background;

   private byte battleMusicId = -1;
   private boolean bossFlag = false;
   private boolean skipAttackFlag = false;
   MapScreen drawer = new MapScreen();
   private StateInfo state = GameText.loadingState;
   private Image logoImage;
   private Image[] animationImages = new Image[1];

   private void drawScreen() {
      MapScreen.clearScreen(this.graphics);
      if (state == GameText.loadingState) {
    	  this.graphics.setColor(16777215);
    	  this.graphics.drawString("读取中...", screenWidth / 2, (screenHeight / 2) - 25, 17);
         return;
      }

      if (state == GameText.moreGamesState) {
    	  this.graphics.setColor(16777215);
    	  this.graphics.drawImage(this.logoImage, 0, 0, 20);
    	  this.graphics.drawString("更多精彩游戏", screenWidth / 2, (screenHeight / 2) - 25, 17);
    	  this.graphics.drawString("尽在游戏频道", screenWidth / 2, (screenHeight / 2) - 0, 17);
    	  this.graphics.drawString("wap.games.example\n\n", screenWidth / 2, (screenHeight / 2) + 25, 17);
    	  this.graphics.drawString("确认", 0, screenHeight, 36);
    	  this.graphics.drawString("退出", screenWidth, screenHeight, 40);
         return;
      }

      if (state == GameText.exitConfirmState || state == GameText.returnConfirmState) {
    	  this.graphics.setColor(16777215);
         if(this.state == GameText.exitConfirmState) {
            this.graphics.drawString("是否退出游戏", screenWidth / 2, (screenHeight / 2) - 0, 17);
         } else {
            this.graphics.drawString("是否返回主菜单", screenWidth / 2, (screenHeight / 2) - 0, 17);
         }

         this.graphics.drawString("是", 0, screenHeight, 36);
         this.graphics.drawString("否", screenWidth, screenHeight, 40);
         return;
      }

      if (state == GameText.titleMenuState) {
         System.out.println(new StringBuffer().append("Sound___").append(MusicPlayer.muted).toString());
         this.graphics.drawImage(this.backgrounds[0], 0, 0, 20);
         this.graphics.drawImage(this.backgrounds[1], screenWidth / 2, 140, 17);
         this.graphics.setClip(0, 140 + this.menuCursor * 20, screenWidth, 20);
         this.graphics.drawImage(this.backgrounds[2], screenWidth / 2, 140, 17);
         this.graphics.setClip(0, 0, screenWidth, screenHeight);
      } else {
         if (state == GameText.titleRecordsState) {
            this.graphics.drawImage(this.backgrounds[0], 0, 0, 20);
            this.drawRecords(this.menuCursor);
            this.drawCorners("left", "right");
            return;
         }

         if (state == GameText.volumeState) {
            this.drawVolume();
            return;
         }

         if (state == GameText.helpState) {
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

         if (state == GameText.aboutState) {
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

         if (state == GameText.missionState) {
            this.handleMissionState();
            return;
         }

         if (state == GameText.mapLoadingState) {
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

         if (state == GameText.mapState) {
            this.drawer.paintScene(6, this.graphics);
            this.drawEffectSprites();
            if (ScriptRunner.hasCurrentEntry()) {
               this.drawNameBanner(0, screenHeight - this.sprites[1].getHeight());
               MapScreen.drawOutlinedRectNone(this.graphics);
               this.drawTargetMarker(MapScreen.currentSlot, 0, screenHeight - this.sprites[1].getHeight(), "map");
            }

            if (ScriptRunner.isPaused()) {
               Image[] titleImages = new Image[]{this.sprites[2], this.sprites[3]};
               this.drawer.drawSelectedTitle(titleImages, 13929049, 0, screenHeight / 3, this.graphics);
            }

            if (!ScriptRunner.isScriptRunning()) {
               this.drawCorners("left", (String)null);
            }

            return;
         }

         if (state == GameText.mapDialogState) {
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

         if (state == GameText.rewardState) {
            this.drawRewards();
            return;
         }

         if (state == GameText.partyListState) {
            this.drawPartyList();
            return;
         }

         if (state == GameText.gameOverState) {
            this.graphics.drawImage(this.animationImages[0], -(this.animationImages[0].getWidth() - screenWidth), screenHeight / 2, 6);
            this.graphics.setColor(16777215);
            this.graphics.drawString("游戏结束", screenWidth / 2, screenHeight / 2, 17);
            this.drawCorners("left", (String)null);
            return;
         }

         if (state == GameText.heroStatusState) {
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

         if(state != GameText.gameMenuState && GameText.gameMenuState != StateInfo.getParent(state)) {
            if(state != GameText.questState && GameText.questState != StateInfo.getParent(state)) {
               if(state != GameText.teamState && GameText.teamState != StateInfo.getParent(state)) {
                  if(state != GameText.equipmentState && GameText.equipmentState != StateInfo.getParent(state)) {
                     if(state != GameText.skillState && GameText.skillState != StateInfo.getParent(state)) {
                        if(state == GameText.skillEntryState) {
                           this.drawSkillEntries();
                           return;
                        }

                        if(state != GameText.gameRecordsState && state != GameText.gameRecordsChoiceState) {
                           if(state == GameText.itemState) {
                              this.drawItemMenu();
                              return;
                           }

                           if(state == GameText.gameHelpState) {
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

                           if(state == GameText.battleCommandState) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawBattleScene(0, 0, this.graphics);
                              int spriteX = screenWidth / 6;
                              int spriteY = screenHeight / 8;
                              this.idleSprite.drawAt(this.graphics, screenWidth / 6, screenHeight / 8);
                              if(this.idleSprite.getAnimState() == 2) {
                                 this.graphics.drawImage(this.battleSprites[0], spriteX + 35, spriteY + 20, 20);
                                 this.graphics.setClip(spriteX + 35 + (this.animFrame << 4), spriteY + 20, 16, 37);
                                 this.graphics.drawImage(this.battleSprites[1], spriteX + 35, spriteY + 20, 20);
                                 this.graphics.setClip(0, 0, screenWidth, screenHeight);
                              }

                              this.drawTargetMarker(Actor.indexOfName(this.enemyNames2[this.myIndex]), -screenWidth / 8, screenHeight + 30, "fight");
                              this.drawHeroStats();
                              return;
                           }

                           if(state == GameText.shopState) {
                              this.drawShop();
                              return;
                           }

                           if(state == GameText.myTurnState) {
                              this.paintBattle("my");
                              return;
                           }

                           if(state == GameText.enemyTurnState) {
                              this.paintBattle("enemy");
                              return;
                           }

                           if(state == GameText.myAttackState) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawBattleScene(0, 0, this.graphics);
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

                              if(this.frameCounter >= 5 && this.frameCounter <= 15 && this.attacking && !this.bossFlag && !this.skipAttackFlag) {
                                 this.attackSprite.draw(this.graphics);
                              }

                              this.drawActionBubble("my");
                              return;
                           }

                           if(state == GameText.battleIdleState) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawBattleScene(0, 0, this.graphics);
                              return;
                           }

                           if(state == GameText.enemyAttackState) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawBattleScene(0, 0, this.graphics);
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

                           if(state == GameText.battleLogState || state == GameText.battleLogEndState) {
                              this.graphics.drawImage(this.backgroundImages2[this.backgroundIndex], 0, 0, 20);
                              this.drawTopBar();
                              MapScreen.drawBattleScene(0, 0, this.graphics);
                              if(this.frameCounter > 1) {
                                 this.graphics.drawString((String)this.battleLog.elementAt(this.logScroll), screenWidth / 2, screenHeight - this.sprites[0].getHeight() + (this.sprites[0].getHeight() - Layout.lineHeight) / 2, 17);
                              }

                              return;
                           }

                           if(state == GameText.pausedState) {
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
                        if(this.state == GameText.gameRecordsChoiceState && this.battleMusicId == -1) {
                           this.drawOptionMenu(GameText.yesNoOptions, this.actionCursor, (screenWidth - 56) / 2, (screenHeight - 20 * GameText.buyOptions.length) / 2);
                        }

                        if(this.battleMusicId != -1) {
                           Image[] boxImages = new Image[]{this.sprites[2], this.sprites[3]};
                           this.drawer.drawTitledBox(boxImages, 13929049, GameText.archiveMessages[this.battleMusicId], screenWidth / 2, screenHeight / 2, this.graphics);
                        }

                        this.drawCorners("left", "right");
                        return;
                     }

                     this.drawSkills();
                     return;
                  }

                  this.drawEquipment();
                  return;
               }

               this.drawAddTeam();
               return;
            }

            this.drawQuestList();
            return;
         }

         this.drawMainMenu();
      }

   }
}
