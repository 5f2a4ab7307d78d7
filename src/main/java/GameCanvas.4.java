import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
		implements GameText, Runnable, Layout {
	private Graphics graphics;
	private int screenWidth, screenHeight;
	private Image[] backgrounds = new Image[3];
	private Image[] sprites = new Image[49];
	private Image cloudImages[] = new Image[14];
	private Sprite[] heroSprites = new Sprite[4];
	private int[][] tmission;
	private int heroIdx;
	private int combo;
	private int condition;
	private int menuCursor = 0, menuOffsetX, menuOffsetY;
	private String[] heroNames2 = null;
	private Actor[] all_h = null;
	private Actor2[] buttonList;
	private Effect[] a_equip_base;
	private Effect[] a_equip;
	private Effect[] a_chest;
	private Actor2[] a_act2;
	private Vector allItems = new Vector();
	private int[] t1;
	private byte result = -1;
	private byte kind = 0;
	private int[] message = new int[5];
	MapScreen drawer = new MapScreen();
	private StateInfo nowState = GameText.nodeAc;

	private void drawLevelUp() {

		graphics.setColor(0xffffff);
		Image ii[] = new Image[2];
		ii[0] = sprites[6];
		ii[1] = sprites[7];
		if (kind < 5) {
			MapScreen.drawFrame(ii, 0xd2895b, 10, 20, screenWidth - 20,
					(LINE_HEIGHT << 2), graphics);
			MapScreen.drawCenteredText(questions[kind], 20, 25, screenWidth - 40,
					(LINE_HEIGHT << 2), graphics);
			int iy;
			iy = screenHeight - (LINE_HEIGHT << 2) - 20;
			MapScreen.drawFrame(ii, 0xd2895b, 10, iy, screenWidth - 20, (LINE_HEIGHT << 2),
					graphics);
			graphics.drawString(heroNames[kind][0], 30, (iy + LINE_HEIGHT),
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString(heroNames[kind][1], 30 + screenWidth / 2,
					(iy + LINE_HEIGHT), Graphics.LEFT | Graphics.TOP);
			graphics.drawString(heroNames[kind][2], 30, (iy + (LINE_HEIGHT << 1)),
					Graphics.LEFT | Graphics.TOP);
			graphics.drawString(heroNames[kind][3], 30 + screenWidth / 2,
					(iy + (LINE_HEIGHT << 1)), Graphics.LEFT | Graphics.TOP);
		}

		for (int i = 0; i < heroSprites.length; i++) {

			heroSprites[i].draw(graphics);
		}
		if (kind == 6) {
			int iy = screenHeight - (LINE_HEIGHT * 7) - 120;
			MapScreen.drawFrame(ii, 0xd2895b, 10, iy + 10, screenWidth - 20,
					(LINE_HEIGHT * 7), graphics);
			graphics.drawString("赵云属性增加！", screenWidth / 2, (iy + LINE_HEIGHT),
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("攻击+" + message[0], screenWidth / 2,
					(iy + (LINE_HEIGHT << 1)), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("防御+" + message[1], screenWidth / 2,
					(iy + LINE_HEIGHT * 3), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("敏捷+" + message[2], screenWidth / 2,
					(iy + (LINE_HEIGHT << 2)), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("生命+" + (message[3] * 10), screenWidth / 2,
					(iy + LINE_HEIGHT * 5), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("法力+" + (message[4] * 10), screenWidth / 2,
					(iy + LINE_HEIGHT * 6), Graphics.TOP | Graphics.HCENTER);
		}
		if (kind >= 5)
			this.drawCorners("left", null);

	}

	private void drawVolume() {
		graphics.drawImage(this.backgrounds[0], 0, 0,
				Graphics.TOP | Graphics.LEFT);
		this.drawPanelBackground();
		int ix = this.menuOffsetX;
		int iy = this.menuOffsetY;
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
						menuOffsetY + 40 + i * 30, Graphics.HCENTER
								| Graphics.TOP);
			}
			if (tmission[i][0] == 1) {
				graphics.drawString("金钱+" + tmission[i][1], screenWidth / 2,
						menuOffsetY + 40 + i * 30, Graphics.HCENTER
								| Graphics.TOP);
			}
			if (tmission[i][0] == 2) {
				Effect et = Effect.getById(tmission[i][1]);
				String name = Effect.getStringAttribute(et, "name");
				graphics.drawString("得到" + name + tmission[i][2] + "个",
						screenWidth / 2, menuOffsetY + 40 + i * 30,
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
		graphics.drawImage(cloudImages[7 + heroIdx],
				(screenWidth / 6 - cloudImages[7 + heroIdx].getWidth()) / 2,
				iy + heroIdx
						* (cloudImages[7 + heroIdx].getHeight() + 7) + 7,
				Graphics.LEFT | Graphics.TOP);

		this.drawCorners(null, "right");

	}

	private void drawPartyDetail() {

		drawer.paintScene(6, graphics);
		drawEffectSprites();

		int ix, iy;
		this.drawPanelBackground();
		ix = menuOffsetX;
		iy = menuOffsetY;

		Image ii[] = new Image[2];
		ii[0] = sprites[4];
		ii[1] = sprites[5];
		drawHeroFrame(ii, ix + 58, iy + 10, true);

		String hTemp[] = new String[3];
		for (int i = 0; i < 3; i++) {
			if (heroIdx == 0 && a_equip_base[i] != null) {
				hTemp[i] = Effect.getStringAttribute(a_equip_base[i], "name");
			}
			if (heroIdx == 1 && a_equip[i] != null) {
				hTemp[i] = Effect.getStringAttribute(a_equip[i], "name");
			}
			if (heroIdx == 2 && a_chest[i] != null) {
				hTemp[i] = Effect.getStringAttribute(a_chest[i], "name");
			}
		}
		for (int i = 0; i < 3; i++) {
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, ix + 11, iy + 35 + i
					* 20, 20, 20, graphics);
			MapScreen.drawOutlinedRect(0xF7FF19, 0x975034, ix + 11 + 20, iy + 35
					+ i * 20, 76, 20, graphics);
		}

		if (this.nowState == GameText.nodeA)
		{
			graphics.setColor(0xefc0ae);
			graphics.fillRect(ix + 12, iy + 36 + 20 * combo, 19, 19);
			graphics.fillRect(ix + 12 + 20, iy + 36 + 20 * combo, 55, 19);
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
		drawSelectionList(ix + 87, iy + 35, 86, 20, 3, allItems,
				GameText.nodeC);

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

		int hh = Actor.getIntAttribute(all_h[heroIdx], "hp");
		int mm = Actor.getIntAttribute(all_h[heroIdx], "mp");
		int aa = Actor.getIntAttribute(all_h[heroIdx], "at");
		int dd = Actor.getIntAttribute(all_h[heroIdx], "def");
		int dex = Actor.getIntAttribute(all_h[heroIdx], "dex");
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
		if (this.nowState == GameText.nodeC) {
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

		if (this.nowState == GameText.nodeB) {
			drawOptionMenu(dismantleOptions, menuCursor,
					(screenWidth - 56) / 2, (screenHeight - 20
							* buyOptions.length) / 2);
		}

		if (this.nowState == GameText.nodeD2) {
			if (result != -1) {
				Image ff[] = new Image[2];
				ff[0] = sprites[2];
				ff[1] = sprites[3];
				drawer.drawTitledBox(ff, 0xd48a59, equipResultMessages[result],
						screenWidth / 2, screenHeight / 2, graphics);
			} else
				drawOptionMenu(equipOptions, menuCursor,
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
		ix = menuOffsetX;
		iy = menuOffsetY; 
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

		if (this.nowState == GameText.nodeZ) {
			graphics.setColor(0xefc0ae);
			if (condition == 0)
				graphics.fillRect(ix + 11, iy + 36 + 20 * combo, 75, 19);
			if (condition == 1)
				graphics.fillRect(ix + 11 + 78, iy + 36 + 20 * combo, 75, 19);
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
		for (i = 0; i < (a_act2.length > 5 ? 5 : a_act2.length); i++) {
			String name = Actor2.getStringAttribute(a_act2[i], "name");
			int length = name.length() * 12;
			drawer.drawGlyphText(name, 12, ix + 10 + (78 - length) / 2, iy + 37
					+ 3 + i * 20, graphics);
		}
		if (a_act2.length > 5)
			for (i = 5; i < a_act2.length; i++) {
				String name = Actor2.getStringAttribute(a_act2[i], "name");
				int length = name.length() * 12;
				drawer.drawGlyphText(name, 12, ix + 10 + (78 - length) / 2 + 78,
						iy + 37 + 3 + (i - 5) * 20, graphics);
			}
		tempa_a2 = null;
		if (this.nowState == GameText.nodeZ) {
			now = Actor2.getById(combo + (condition == 0 ? 0 : 5));
			int hh, mm, jj, ss;
			hh = Actor.findByName(
					heroNames2[heroIdx]).getTriggerValue(now);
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
		if (this.nowState == GameText.nodeA2) {
			int ac = combo + (condition == 0 ? 0 : 5);
			now = buttonList[ac];
			MapScreen.drawFrame(ii, 0x78371d, this.menuOffsetX + 8,
					this.menuOffsetY + 8, 169, 96, graphics);
			MapScreen.drawFrame(ii, 0x78371d, this.menuOffsetX + 8,
					this.menuOffsetY + 104, 169, 96, graphics);

			String name = Actor2.getStringAttribute(now, "intro");
			String name2 = Actor2.getStringAttribute(now, "introfight");

			MapScreen.drawCenteredText(name, this.menuOffsetX + 8,
					this.menuOffsetY + 8, 169, 96, graphics);
			MapScreen
					.drawCenteredText(name2, this.menuOffsetX + 8,
							this.menuOffsetY + 104, 169, 96, graphics);
		}

		if (this.nowState == GameText.nodeA2) {
			this.drawCorners(null, "right");
		} else {
			this.drawCorners("left", "right");
		}

	}

}
