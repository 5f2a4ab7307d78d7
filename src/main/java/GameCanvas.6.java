import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText, Runnable, Layout {
    private Image[] buttonImages = new Image[2];
    private Image[] backgroundImages = new Image[1];
    private Image[] sprites = new Image[49];
    private Image[] battleSprites = new Image[15];
    private Image[] backgroundImages2 = new Image[4];
    private Sprite[][] gridSprites = new Sprite[2][3];
    private Sprite[] batSprites;
    private Sprite[] backSprites;
    private Graphics graphics;
    private int screenWidth;
    private int screenHeight;
    private int frameCounter;
    private int blinkTimer;
    private int backgroundIndex;
    private boolean inAction = false;
    private Sprite[] dialogSprites = new Sprite[3];
    private int[] dialogIndexes = new int[2];
    private String[] dialogNames = new String[2];
    private String[][] dialogTexts = new String[2][3];
    private int[][] dialogCodes = new int[2][3];
    private int myIndex;
    private int enemyIndex;
    private int heroIndex;
    private int[] battleCounters = new int[2];
    private int money;
    private int panelX;
    private int panelY;
    private String[] heroNames2 = null;
    private String[] enemyNames = null;
    private String[] enemyNames2 = null;
    private Actor currentHeroData;
    private Actor enemyData;
    private Sprite enemyAnimator;
    private Sprite enemyFightSprite;
    private Actor2 currentUnit;
    private Actor2 enemyAttack;
    private int[] enemyDamage;
    private int[] enemyDamage2;
    private boolean critical = false;
    private boolean attacking = false;
    private Effect selectedItem;
    private boolean firstRun = true;
    private boolean inItemView = true;
    private Vector[] recordLists = new Vector[2];
    private boolean bossFlag = false;
    MapScreen drawer = new MapScreen();
    private StateInfo state = GameText.startNode;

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
            effect = this.currentUnit.getEffect();
            targetMode = this.currentUnit.getTargetMode();
            targetSide = this.currentUnit.getTargetSide();
            caster = this.currentHeroData;
            action = this.currentUnit;
        }

        if (side.equals("enemy")) {
            effect = this.enemyAttack.getEffect();
            targetMode = this.enemyAttack.getTargetMode();
            targetSide = this.enemyAttack.getTargetSide();
            caster = this.enemyData;
            action = this.enemyAttack;
        }

        int multiplier = caster.getTriggerValue(action);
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
        if (this.firstRun || this.inItemView) {
            top = this.screenHeight / 6;
        }

        if (!this.firstRun || !this.inItemView) {
            top = this.screenHeight / 6 - 20;
        }

        if (this.firstRun || this.inItemView) {
            MapScreen.drawFrame(frameImages, 13797723, left, top, 185, 208, this.graphics);
        }

        if (!this.firstRun || !this.inItemView) {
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
        int textY = posY - 32 + (32 - fontSize) / 2;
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
            this.graphics.fillRect(left + 1, top + 1 + 20 * this.battleCounters[0], width - 1, 19);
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

        if (this.battleCounters[1] + rows < entryCount) {
            this.graphics.drawRegion(this.sprites[11], 0, 0, this.sprites[11].getWidth(), this.sprites[11].getHeight(), 5, left + (width - this.sprites[11].getWidth()) / 2, top + 8 + rows * 20 + (this.blinkTimer < 10 ? 1 : 0), 36);
        }

        int visibleCount = entryCount > rows ? rows : entryCount;

        for (int row = 0; row < visibleCount; ++row) {
            Object entry = entries.elementAt((row + this.battleCounters[1]) << 1);
            Effect item = (Effect) entry;
            int amount = GameUtil.unboxInt((Integer) entries.elementAt(((row + this.battleCounters[1]) << 1) + 1));
            String name = Effect.getStringAttribute(item, "name");
            if (GameText.listNode != StateInfo.getParent(this.state) && this.state != GameText.listNode) {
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
        MapScreen.drawFrame(frameImages, 13929049, left, top, 56, (fontHeight + 2) * options.length + 8, this.graphics);
        this.graphics.setColor(9714698);
        this.graphics.fillRect(left + 4, top + 4 + selected * (fontHeight + 2), 48, fontHeight + 2);
        this.graphics.setColor(0);

        for (int i = 0; i < options.length; ++i) {
            this.graphics.drawString(options[i], this.screenWidth / 2, top + i * (fontHeight + 2) + 4, 17);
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
        if ((modifier = this.selectedItem.getModifier(group, key)).size() != 0) {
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
            if (this.recordLists[slot].size() != 0) {
                int minutes;
                if (!this.dialogTexts[slot][0].equals("-1")) {
                    this.gridSprites[slot][0].draw(this.graphics, left + 20, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.sprites[10], 8, left + (this.dialogCodes[slot][0] < 10 ? 24 : 28), top + 30 + slot * 94, this.dialogCodes[slot][0], this.graphics);
                }

                if (!this.dialogTexts[slot][1].equals("-1")) {
                    this.gridSprites[slot][1].draw(this.graphics, left + 39, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.sprites[10], 8, left + (this.dialogCodes[slot][1] < 10 ? 24 : 28) + 23, top + 30 + slot * 94, this.dialogCodes[slot][1], this.graphics);
                }

                if (!this.dialogTexts[slot][2].equals("-1")) {
                    this.gridSprites[slot][2].draw(this.graphics, left + 65, top + 50 + slot * 94);
                    MapScreen.drawNumber(this.sprites[10], 8, left + (this.dialogCodes[slot][2] < 10 ? 24 : 28) + 46, top + 30 + slot * 94, this.dialogCodes[slot][2], this.graphics);
                }

                this.graphics.drawString(this.dialogNames[slot], left + 73 + (120 - this.dialogNames[slot].length() * fontSize) / 2, top + 30 + slot * 94, 20);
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
}
