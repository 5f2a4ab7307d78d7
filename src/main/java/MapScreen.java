import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen implements Layout {
    static int viewWidth;
    static int viewHeight;
    static int frameCount;
    static int lastFrame;
    public static int offsetX;
    public static int offsetY;
    private static int animPhase;
    static int fadeProgress;
    public static int wipeProgress;
    private static int phase = 0;
    public static boolean mapHidden = false;
    private static int textTimer;
    private static int selectTimer;
    public static boolean dialogueVisible = false;
    public static boolean showTitle = false;
    public static boolean showChoices = false;
    public static boolean fadeActive = false;
    public static int currentSlot;
    static int textPosition;
    static int textBoxW;
    static int textBoxH;
    static int textBoxGap;
    static String currentSpeaker;
    static String dialogueScript;
    static int scrollStart;
    static int visibleLines;
    static String titleText;
    static String choiceMessage;
    static boolean useMapTable = false;
    static int currentIndex;
    static int[] mapCellIndices;
    static int[] fightCellIndices;
    private static Image[] menuImages;
    private static int menuImageType;
    private static int noticeX;
    private static int noticeY;
    static int fadeLimit;
    public static int wipeLimit;
    static int wipeCenter, wipeCenterY;

    public static void setViewSize(final int width, final int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static void setTextBox(final int ignored, final int boxW, final int boxH, final int gap) {
        textPosition = 0;
        textBoxW = boxW;
        textBoxH = boxH;
        textBoxGap = gap;
    }

    public final void paintScene(final int ignored, final Graphics gfx) {
        MapScreen.animPhase = GameUtil.nextIndex(MapScreen.animPhase, 12);
        MapScreen.wipeProgress = GameUtil.stepIfInRange(MapScreen.wipeProgress, 0, MapScreen.wipeLimit);
        if (MapScreen.wipeProgress >= MapScreen.wipeLimit) {
            MapScreen.fadeProgress = GameUtil.stepIfInRange(MapScreen.fadeProgress, 0, MapScreen.fadeLimit);
        }
        if (!MapScreen.mapHidden) {
            for (int cellY = 0; cellY < GameMap.mapHeight; ++cellY) {
                for (int cellX = 0; cellX < GameMap.mapWidth; ++cellX) {
                    final int screenX = cellX * GameMap.tileWidth + offsetX;
                    final int screenY = cellY * GameMap.tileHeight + offsetY;
                    if (screenX >= -GameMap.tileWidth && screenX <= MapScreen.viewWidth + GameMap.tileWidth && screenY >= -GameMap.tileHeight && screenY <= MapScreen.viewHeight + GameMap.tileHeight && GameMap.layers[0][cellX][cellY] != -1) {
                        final int[] divmod = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, GameMap.layers[0][cellX][cellY]);
                        final int row = divmod[0];
                        final int col = divmod[1];
                        gfx.setClip(screenX, screenY, GameMap.tileWidth, GameMap.tileWidth);
                        if (GameMap.layers[0][cellX][cellY] > 1000) {
                            this.drawMarker(6, GameMap.layers[0][cellX][cellY], screenX, screenY, gfx);
                        }
                        else {
                            gfx.drawImage(GameMap.mapImage, screenX - GameMap.tileWidth * row, screenY - GameMap.tileWidth * col, 30 - 10);
                        }
                    }
                }
            }
            gfx.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
            final Graphics g = gfx;
            for (int f = 0; f < ResourceLoader.spriteList.size(); f += 2) {
                final Sprite s = (Sprite)ResourceLoader.spriteList.elementAt(f);
                if (s.getX() != -1 || s.getY() != -1) {
                    s.draw(g, s.getX() + MapScreen.offsetX, s.getY() + MapScreen.offsetY);
                }
            }
            for (int cellY = 0; cellY < GameMap.mapHeight; ++cellY) {
                for (int cellX = 0; cellX < GameMap.mapWidth; ++cellX) {
                    final int screenX = cellX * GameMap.tileWidth + MapScreen.offsetX;
                    final int screenY = cellY * GameMap.tileHeight + MapScreen.offsetY;
                    if (GameMap.layers[1][cellX][cellY] != -1) {
                        final int[] divmod = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, GameMap.layers[1][cellX][cellY]);
                        final int row = divmod[0];
                        final int col = divmod[1];
                        gfx.setClip(screenX, screenY, GameMap.tileWidth, GameMap.tileWidth);
                        if (GameMap.layers[1][cellX][cellY] > 1000) {
                            this.drawMarker(6, GameMap.layers[1][cellX][cellY], screenX, screenY, gfx);
                        }
                        else {
                            gfx.drawImage(GameMap.mapImage, screenX - GameMap.tileWidth * row, screenY - GameMap.tileWidth * col, 30 - 10);
                        }
                    }
                }
            }
            gfx.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
            final Graphics g2 = gfx;
            final int dif = 6;
            final int[][] tiles = new int[6][2];
            for (int u = 0; u < MapScreen.mapCellIndices.length; ++u) {
                final int a = MapScreen.mapCellIndices[u];
                final int pixelX = ResourceLoader.units[a].pixelX;
                final int pixelY = ResourceLoader.units[a].pixelY;
                final int baseX = GameUtil.divideRounded(pixelX, GameMap.tileWidth);
                final int baseY = GameUtil.divideRounded(pixelY, GameMap.tileHeight);
                final int modX = pixelX - baseX * GameMap.tileWidth;
                final int modY = pixelY - baseY * GameMap.tileHeight;
                if (ResourceLoader.units[a].tileX != -1 && ResourceLoader.units[a].tileY != -1) {
                    final Sprite mapSprite = Actor.getLayer(ResourceLoader.units[a], "map");
                    mapSprite.draw(g2, pixelX + MapScreen.offsetX, pixelY - GameMap.tileHeight + MapScreen.offsetY);
                    for (int i = 0; i < ResourceLoader.chapters.size(); ++i) {
                        if (((Chapter)ResourceLoader.chapters.elementAt(i)).unitIndex == a) {
                            if (((Chapter)ResourceLoader.chapters.elementAt(i)).state == 0) {
                                Actor.missionSignSprite.setAnimation(0);
                            }
                            if (((Chapter)ResourceLoader.chapters.elementAt(i)).state == 1) {
                                Actor.missionSignSprite.setAnimation(1);
                            }
                            if (((Chapter)ResourceLoader.chapters.elementAt(i)).state == 2) {
                                Actor.missionSignSprite.setAnimation(2);
                            }
                            if (((Chapter)ResourceLoader.chapters.elementAt(i)).state == 3) {
                                Actor.missionSignSprite.setAnimation(3);
                            }
                            Actor.missionSignSprite.draw(g2, pixelX + MapScreen.offsetX, pixelY - 2 * GameMap.tileHeight + MapScreen.offsetY - 4);
                            break;
                        }
                    }
                    // Collect the cells the unit overlaps so their upper layer can be redrawn over it
                    GameUtil.fillMinusOne(tiles, -1);
                    if (modX == 0 && modY == 0) {
                        tiles[0][0] = baseX;
                        tiles[0][1] = baseY;
                        tiles[1][0] = baseX;
                        tiles[1][1] = baseY + 1;
                    }
                    if (modX < 0 && modY == 0) {
                        tiles[0][0] = baseX - 1;
                        tiles[0][1] = baseY;
                        tiles[1][0] = baseX;
                        tiles[1][1] = baseY;
                        tiles[2][0] = baseX;
                        tiles[2][1] = baseY + 1;
                        tiles[3][0] = baseX - 1;
                        tiles[3][1] = baseY + 1;
                    }
                    if (modX > 0 && modY == 0) {
                        tiles[0][0] = baseX + 1;
                        tiles[0][1] = baseY;
                        tiles[1][0] = baseX;
                        tiles[1][1] = baseY;
                        tiles[2][0] = baseX;
                        tiles[2][1] = baseY + 1;
                        tiles[3][0] = baseX + 1;
                        tiles[3][1] = baseY + 1;
                    }
                    if (modX == 0 && modY < 0) {
                        tiles[0][0] = baseX;
                        tiles[0][1] = baseY - 1;
                        tiles[1][0] = baseX;
                        tiles[1][1] = baseY;
                        tiles[2][0] = baseX;
                        tiles[2][1] = baseY + 1;
                    }
                    if (modX == 0 && modY > 0) {
                        tiles[0][0] = baseX;
                        tiles[0][1] = baseY;
                        tiles[1][0] = baseX;
                        tiles[1][1] = baseY + 1;
                        tiles[2][0] = baseX;
                        tiles[2][1] = baseY + 2;
                    }
                    if (modX < 0 && modY < 0) {
                        tiles[0][0] = baseX - 1;
                        tiles[0][1] = baseY - 1;
                        tiles[1][0] = baseX;
                        tiles[1][1] = baseY - 1;
                        tiles[2][0] = baseX;
                        tiles[2][1] = baseY;
                        tiles[3][0] = baseX - 1;
                        tiles[3][1] = baseY;
                    }
                    if (modX > 0 && modY < 0) {
                        tiles[0][0] = baseX;
                        tiles[0][1] = baseY - 1;
                        tiles[1][0] = baseX + 1;
                        tiles[1][1] = baseY - 1;
                        tiles[2][0] = baseX + 1;
                        tiles[2][1] = baseY;
                        tiles[3][0] = baseX;
                        tiles[3][1] = baseY;
                    }
                    if (modX < 0 && modY > 0) {
                        tiles[0][0] = baseX - 1;
                        tiles[0][1] = baseY;
                        tiles[1][0] = baseX;
                        tiles[1][1] = baseY;
                        tiles[2][0] = baseX;
                        tiles[2][1] = baseY + 1;
                        tiles[3][0] = baseX - 1;
                        tiles[3][1] = baseY + 1;
                    }
                    if (modX > 0 && modY > 0) {
                        tiles[0][0] = baseX;
                        tiles[0][1] = baseY;
                        tiles[1][0] = baseX + 1;
                        tiles[1][1] = baseY;
                        tiles[2][0] = baseX + 1;
                        tiles[2][1] = baseY + 1;
                        tiles[3][0] = baseX;
                        tiles[3][1] = baseY + 1;
                    }
                    for (int t = 0; t < 6; ++t) {
                        final int lx = tiles[t][0];
                        final int ly = tiles[t][1];
                        final Graphics g3 = g2;
                        final int n2 = ly;
                        final int n3 = lx;
                        final int n4 = dif;
                        final MapScreen mapScreen2 = this;
                        final int dx = n3 * GameMap.tileWidth + MapScreen.offsetX;
                        final int dy = n2 * GameMap.tileHeight + MapScreen.offsetY;
                        if (n3 >= 0 && n3 < GameMap.mapWidth && n2 >= 0 && n2 < GameMap.mapHeight && GameMap.layers[2][n3][n2] == 1) {
                            final int[] pair = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, GameMap.layers[1][n3][n2]);
                            final int col2 = pair[0];
                            final int row2 = pair[1];
                            g3.setClip(dx, dy, GameMap.tileWidth, GameMap.tileWidth);
                            if (GameMap.layers[1][n3][n2] > 1000) {
                                mapScreen2.drawMarker(n4, GameMap.layers[1][n3][n2], dx, dy, g3);
                            }
                            else {
                                g3.drawImage(GameMap.mapImage, dx - GameMap.tileWidth * col2, dy - GameMap.tileHeight * row2, 30 - 10);
                            }
                        }
                        g3.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
                    }
                }
            }
            final Graphics g4 = gfx;
            if (ResourceLoader.sceneAnimations.size() != 0 && ScriptRunner.isWaitingForAnimation) {
                final Sprite es = (Sprite)ResourceLoader.sceneAnimations.elementAt(ScriptRunner.animationIndex);
                final int dx2 = es.getX();
                final int dy2 = es.getY();
                es.draw(g4, dx2, dy2);
            }
        }
        if (MapScreen.wipeProgress < MapScreen.wipeLimit) {
            // Circular wipe: fill everything outside a circle of the current radius, row by row
            final int b = MapScreen.viewWidth;
            final int h = MapScreen.viewHeight;
            final int ox = MapScreen.wipeCenter;
            final int oy = MapScreen.wipeCenterY;
            final int radius = MapScreen.wipeProgress << 4;
            final Graphics g5 = gfx;
            final int x6 = radius;
            final int y6 = oy;
            final int x7 = ox;
            final int x8 = h;
            final int x9 = b;
            int i2 = 0;
            int y10 = x6;
            int lastX = -1;
            int lastY = -1;
            int p = 1 - x6;
            int dA = 3;
            int dB = x6 * -2 + 5;
            g5.fillRect(0, 0, x9, y6 - x6);
            g5.fillRect(0, y6 + x6, x9, x8 - (y6 + x6));
            while (true) {
                final int xp = x7 + i2;
                final int xn = x7 - i2;
                final int yp = x7 + y10;
                final int yn = x7 - y10;
                if (lastY != y10) {
                    if (y10 > 0) {
                        g5.drawLine(0, y6 - y10, xn, y6 - y10);
                        g5.drawLine(xp, y6 - y10, x9, y6 - y10);
                        g5.drawLine(0, y6 + y10, xn, y6 + y10);
                        g5.drawLine(xp, y6 + y10, x9, y6 + y10);
                    }
                    else {
                        g5.drawLine(0, y6, xn, y6);
                        g5.drawLine(xp, y6, x9, y6);
                    }
                    lastY = y10;
                }
                if (lastX != i2) {
                    if (i2 != y10) {
                        if (i2 > 0) {
                            g5.drawLine(0, y6 - i2, yn, y6 - i2);
                            g5.drawLine(yp, y6 - i2, x9, y6 - i2);
                            g5.drawLine(0, y6 + i2, yn, y6 + i2);
                            g5.drawLine(yp, y6 + i2, x9, y6 + i2);
                        }
                        else {
                            g5.drawLine(0, y6, yn, y6);
                            g5.drawLine(yp, y6, x9, y6);
                        }
                    }
                    lastX = i2;
                }
                if (p < 0) {
                    p = p + dA;
                    dA = dA + 2;
                    dB = dB + 2;
                }
                else {
                    p = p + dB;
                    dA = dA + 2;
                    dB = dB + 4;
                    --y10;
                }
                if (++i2 > y10) {
                    break;
                }
                continue;
            }
        }
        if (MapScreen.wipeProgress >= MapScreen.wipeLimit) {
            if (MapScreen.fadeProgress < MapScreen.fadeLimit) {
                MapScreen.fadeActive = true;
                final Graphics g6 = gfx;
                final int[] measure = GameUtil.measureBox(GameMap.sceneTitle, MapScreen.noticeX, MapScreen.noticeY, MapScreen.viewWidth, true);
                drawFrame(MapScreen.menuImages, MapScreen.menuImageType, (MapScreen.viewWidth - measure[2]) / 2, MapScreen.noticeY - (measure[3] - Layout.lineHeight) / 2, measure[2], measure[3], g6);
                g6.drawString(GameMap.sceneTitle, MapScreen.noticeX, MapScreen.noticeY, 17);
            }
            else {
                MapScreen.fadeActive = false;
            }
        }
    }

    public final void drawTitledBox(final Image[] images, final int type, final String s, final int n, final int n2, final Graphics graphics) {
        final int[] measure = GameUtil.measureBox(s, n, n2, MapScreen.viewWidth, true);
        drawFrame(images, type, (MapScreen.viewWidth - measure[2]) / 2, n2 - (measure[3] - Layout.lineHeight) / 2, measure[2], measure[3], graphics);
        graphics.drawString(s, n, n2, 17);
    }

    private void drawMarker(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int[] array = new int[2];
        for (int i = 0; i < GameMap.mapAnimations.length; ++i) {
            if (GameMap.mapAnimations[i][3] == n2) {
                array[0] = GameMap.mapAnimations[i][1];
                array[1] = GameMap.mapAnimations[i][2];
            }
        }
        final int frameX;
        final int frameY;
        if (MapScreen.animPhase >= n) {
            final int[] divMod = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, array[0]);
            frameX = divMod[0];
            frameY = divMod[1];
        }
        else {
            final int[] divMod2 = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, array[1]);
            frameX = divMod2[0];
            frameY = divMod2[1];
        }
        graphics.drawImage(GameMap.mapImage, n3 - GameMap.tileWidth * frameX, n4 - GameMap.tileWidth * frameY, 30 - 10);
    }

    public static void setMenuImages(final Image[] array, final int n, final int ignored, final int n2, final int n3) {
        MapScreen.menuImages = array;
        MapScreen.menuImageType = n;
        MapScreen.fadeLimit = 20;
        MapScreen.noticeX = n2;
        MapScreen.noticeY = n3;
    }

    public static void refreshLayer(final int n, final String anObject) {
        MapScreen.phase = GameUtil.nextIndex(MapScreen.phase, n);
        if (MapScreen.phase == n) {
            if (anObject.equals("map")) {
                Actor.remapIndices(MapScreen.mapCellIndices, "map");
                for (int i = 0; i < MapScreen.mapCellIndices.length; ++i) {
                    if (ResourceLoader.units[MapScreen.mapCellIndices[i]].active) {
                        Actor.getLayer(ResourceLoader.units[MapScreen.mapCellIndices[i]], anObject).nextFrame();
                    }
                }
            }
            if (anObject.equals("fight")) {
                for (int j = 0; j < MapScreen.fightCellIndices.length; ++j) {
                    if (ResourceLoader.units[MapScreen.fightCellIndices[j]].inFight) {
                        Actor.getLayer(ResourceLoader.units[MapScreen.fightCellIndices[j]], anObject).nextFrame();
                    }
                }
            }
        }
    }

    public static void updateSelection() {
        MapScreen.selectTimer = GameUtil.nextIndex(MapScreen.selectTimer, ScriptRunner.playDelay);
        if (ResourceLoader.sceneAnimations.size() == 0) {
            return;
        }
        if (ScriptRunner.isWaitingForAnimation) {
            final Sprite es = (Sprite)ResourceLoader.sceneAnimations.elementAt(ScriptRunner.animationIndex);
            if (MapScreen.selectTimer == ScriptRunner.playDelay) {
                es.nextFrame();
            }
        }
    }

    public static void updateTexts(final int n) {
        MapScreen.textTimer = GameUtil.nextIndex(MapScreen.textTimer, 10);
        for (int i = 0; i < ResourceLoader.spriteList.size(); i += 2) {
            final Sprite s = (Sprite)ResourceLoader.spriteList.elementAt(i);
            final String anObject = (String)ResourceLoader.spriteList.elementAt(i + 1);
            if (MapScreen.textTimer == 10) {
                if (anObject.equals(GameMap.enemySpriteName)) {
                    GameMap.moveEnemySprite(s);
                }
                s.nextFrame();
            }
        }
    }

    public static void clearScreen(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
    }

    public static void drawHorizontalBar(final Image[] array, final int n, final int n2, int n3, final Graphics graphics) {
        final int width = array[1].getWidth();
        int n4 = (n3 - 2 * array[0].getWidth()) / width;
        if ((n3 - 2 * array[0].getWidth()) % width != 0) {
            ++n4;
        }
        if (n3 < array[0].getWidth() + 1) {
            n3 = array[0].getWidth() + 1;
        }
        for (int i = 0; i < n4; ++i) {
            graphics.drawImage(array[1], n + i * width + array[0].getWidth(), n2, 30 - 10);
        }
        graphics.drawImage(array[0], n, n2, 30 - 10);
        final Graphics graphics2 = graphics;
        final Image image = array[0];
        final int n5 = 0;
        final int n6 = 0;
        final int width2 = array[0].getWidth();
        final int height = array[0].getHeight();
        final int n7 = 2;
        final int n8 = n + n3;
        final int n9 = n2;
        graphics2.drawRegion(image, n5, n6, width2, height, n7, n8, n9, 24);
    }

    public static void drawFrame(final Image[] array, final int color, final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int width = array[0].getWidth();
        final int height = array[0].getHeight();
        final int width2 = array[1].getWidth();
        final int height2 = array[1].getHeight();
        final int n5 = n3 / width2;
        final int n6 = n4 / width2;
        final int n7 = n3 % width2;
        final int n8 = n4 % width2;
        graphics.setColor(color);
        graphics.fillRect(n, n2, n3, n4);
        graphics.setColor(0);
        for (int i = 0; i < n5; ++i) {
            graphics.drawImage(array[1], n + i * width2, n2, 30 - 10);
        }
        for (int j = 0; j < n5; ++j) {
            final Graphics graphics2 = graphics;
            final Image image = array[1];
            final int n9 = 0;
            final int n10 = 0;
            final int n11 = width2;
            final int n12 = height2;
            final int n13 = 3;
            final int n14 = n + j * width2;
            final int n15 = n2 + n4;
            graphics2.drawRegion(image, n9, n10, n11, n12, n13, n14, n15, 36);
        }
        if (n7 > 0) {
            graphics.drawImage(array[1], n + n3 - width2, n2, 30 - 10);
            final Graphics graphics3 = graphics;
            final Image image2 = array[1];
            final int n16 = 0;
            final int n17 = 0;
            final int n18 = width2;
            final int n19 = height2;
            final int n20 = 3;
            final int n21 = n + n3 - width2;
            final int n22 = n2 + n4;
            graphics3.drawRegion(image2, n16, n17, n18, n19, n20, n21, n22, 36);
        }
        for (int k = 0; k < n6; ++k) {
            final Graphics graphics4 = graphics;
            final Image image3 = array[1];
            final int n23 = 0;
            final int n24 = 0;
            final int n25 = width2;
            final int n26 = height2;
            final int n27 = 6;
            final int n28 = n;
            final int n29 = n2 + k * width2;
            graphics4.drawRegion(image3, n23, n24, n25, n26, n27, n28, n29, 20);
        }
        for (int l = 0; l < n6; ++l) {
            final Graphics graphics5 = graphics;
            final Image image4 = array[1];
            final int n30 = 0;
            final int n31 = 0;
            final int n32 = width2;
            final int n33 = height2;
            final int n34 = 5;
            final int n35 = n + n3;
            final int n36 = n2 + l * width2;
            graphics5.drawRegion(image4, n30, n31, n32, n33, n34, n35, n36, 24);
        }
        if (n8 > 0) {
            final Graphics graphics6 = graphics;
            final Image image5 = array[1];
            final int n37 = 0;
            final int n38 = 0;
            final int n39 = width2;
            final int n40 = height2;
            final int n41 = 6;
            final int n42 = n;
            final int n43 = n2 + n4 - width2;
            graphics6.drawRegion(image5, n37, n38, n39, n40, n41, n42, n43, 20);
            final Graphics graphics7 = graphics;
            final Image image6 = array[1];
            final int n44 = 0;
            final int n45 = 0;
            final int n46 = width2;
            final int n47 = height2;
            final int n48 = 5;
            final int n49 = n + n3;
            final int n50 = n2 + n4 - width2;
            graphics7.drawRegion(image6, n44, n45, n46, n47, n48, n49, n50, 24);
        }
        graphics.drawImage(array[0], n, n2, 30 - 10);
        final Graphics graphics8 = graphics;
        final Image image7 = array[0];
        final int n51 = 0;
        final int n52 = 0;
        final int n53 = width;
        final int n54 = height;
        final int n55 = 6;
        final int n56 = n;
        final int n57 = n2 + n4;
        graphics8.drawRegion(image7, n51, n52, n53, n54, n55, n56, n57, 36);
        final Graphics graphics9 = graphics;
        final Image image8 = array[0];
        final int n58 = 0;
        final int n59 = 0;
        final int n60 = width;
        final int n61 = height;
        final int n62 = 2;
        final int n63 = n + n3;
        final int n64 = n2;
        graphics9.drawRegion(image8, n58, n59, n60, n61, n62, n63, n64, 24);
        final Graphics graphics10 = graphics;
        final Image image9 = array[0];
        final int n65 = 0;
        final int n66 = 0;
        final int n67 = width;
        final int n68 = height;
        final int n69 = 3;
        final int n70 = n + n3;
        final int n71 = n2 + n4;
        graphics10.drawRegion(image9, n65, n66, n67, n68, n69, n70, n71, 40);
    }

    public static void drawOutlinedRect(final int color, final int color2, final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        graphics.setColor(color2);
        graphics.fillRect(n, n2, n3, n4);
        graphics.setColor(color);
        graphics.drawRect(n, n2, n3, n4);
        graphics.setColor(0);
    }

    public static void drawDialogue(final Graphics graphics) {
        if (!MapScreen.dialogueVisible) {
            return;
        }
        final Chapter parse = Chapter.findByName(MapScreen.dialogueScript);
        final int[] layoutButtons = GameUtil.layoutButtons(MapScreen.textPosition, MapScreen.textBoxW, MapScreen.textBoxH, MapScreen.textBoxGap);
        final int n = layoutButtons[0];
        final int n2 = layoutButtons[1];
        MapScreen.visibleLines = layoutButtons[2];
        final int n3 = layoutButtons[3];
        for (int j = MapScreen.scrollStart; j < MapScreen.visibleLines + MapScreen.scrollStart; ++j) {
            if (!MapScreen.useMapTable) {
                if (j >= parse.script.length || parse.script[j][0] == null) {
                    return;
                }
            }
            else if (j >= ResourceLoader.units[MapScreen.currentSlot].script.length || ResourceLoader.units[MapScreen.currentSlot].script[j][0] == null) {
                return;
            }
            if (!MapScreen.useMapTable && MapScreen.currentSlot != Integer.parseInt(parse.script[j][1])) {
                --MapScreen.visibleLines;
                return;
            }
            if (MapScreen.useMapTable) {
                final int offset = Actor.getOffset(ResourceLoader.units[MapScreen.currentSlot], MapScreen.currentIndex + 1);
                if (j >= offset && offset != -1) {
                    --MapScreen.visibleLines;
                    return;
                }
            }
            if (!MapScreen.useMapTable && MapScreen.currentSpeaker != parse.script[j][4]) {
                --MapScreen.visibleLines;
                return;
            }
            int index = 0;
            if (!MapScreen.useMapTable) {
                index = Integer.parseInt(parse.script[MapScreen.scrollStart][2]);
            }
            else {
                index = Integer.parseInt(ResourceLoader.units[MapScreen.currentSlot].script[MapScreen.scrollStart][2]);
            }
            if (index != -1) {
                final int n4 = ResourceLoader.units[MapScreen.currentSlot].pixelX + MapScreen.offsetX;
                final int n5 = ResourceLoader.units[MapScreen.currentSlot].pixelY + MapScreen.offsetY - 2 * GameMap.tileHeight;
                Actor.emoteSprite.draw(graphics, n4, n5);
            }
            if (MapScreen.showTitle) {
                continue;
            }
            if (MapScreen.showChoices) {
                continue;
            }
            if (MapScreen.useMapTable) {
                graphics.drawString(ResourceLoader.units[MapScreen.currentSlot].script[j][0], n, n2 + (j - MapScreen.scrollStart) * n3 + (j - MapScreen.scrollStart) * Layout.lineHeight, 16 | 1);
            }
            else {
                graphics.drawString(parse.script[j][0], n, n2 + (j - MapScreen.scrollStart) * n3 + (j - MapScreen.scrollStart) * Layout.lineHeight, 16 | 1);
            }
        }
    }

    public static void drawPlayerInfo(final Graphics graphics) {
        if (ScriptRunner.currentEntry == null) {
            return;
        }
        final int unbox = GameUtil.unboxInt((Integer)ScriptRunner.currentEntry.elementAt(0));
        final int unbox2 = GameUtil.unboxInt((Integer)ScriptRunner.currentEntry.elementAt(1));
        MapScreen.currentSlot = unbox;
        if (unbox2 != -1) {
            final int n = ResourceLoader.units[unbox].pixelX + MapScreen.offsetX;
            final int n2 = ResourceLoader.units[unbox].pixelY + MapScreen.offsetY - 2 * GameMap.tileHeight;
            Actor.emoteSprite.draw(graphics, n, n2);
        }
        for (int i = 2; i < ScriptRunner.currentEntry.size(); ++i) {
            graphics.drawString((String)ScriptRunner.currentEntry.elementAt(i), DialogSequence.textX, DialogSequence.textY + (i - 2) * DialogSequence.lineSpacing + (i - 2) * Layout.lineHeight, 16 | 1);
        }
    }

    public final void drawSelectedTitle(final Image[] images, final int type, final int n, final int n2, final Graphics graphics) {
        if (!ScriptRunner.isShowingInfo) {
            return;
        }
        final int n3 = MapScreen.viewWidth / 8;
        final String s = (String)ScriptRunner.infoMessages.elementAt(ScriptRunner.pendingInfoIndex);
        final int[] measure = GameUtil.measureBox(s, 0, n2, MapScreen.viewWidth - n3, true);
        drawFrame(images, type, 0 + (MapScreen.viewWidth - measure[2]) / 2, n2, measure[2], measure[3], graphics);
        drawWrappedText(s, 0 + (MapScreen.viewWidth - measure[2]) / 2, n2, measure[2], measure[3], graphics);
    }

    public final void drawTitle(final Image[] images, final int type, final int n, final int n2, final Graphics graphics) {
        if (!MapScreen.showTitle) {
            return;
        }
        final int n3 = MapScreen.viewWidth / 8;
        final int[] measure = GameUtil.measureBox(MapScreen.titleText, 0, n2, MapScreen.viewWidth - n3, true);
        drawFrame(images, type, 0 + (MapScreen.viewWidth - measure[2]) / 2, n2, measure[2], measure[3], graphics);
        drawWrappedText(MapScreen.titleText, 0 + (MapScreen.viewWidth - measure[2]) / 2, n2, measure[2], measure[3], graphics);
    }

    public final void drawChoices(final Image[] images, final int type, final int n, final int n2, final int n3, final Graphics graphics) {
        if (!MapScreen.showChoices) {
            return;
        }
        final int[] measure = GameUtil.measureBox(MapScreen.choiceMessage, 0, n2, 169, false);
        drawFrame(images, type, 0 + (MapScreen.viewWidth - 185) / 2, n2, 185, measure[3] + Layout.lineHeight + 4, graphics);
        drawWrappedText(MapScreen.choiceMessage, 0 + (MapScreen.viewWidth - 185) / 2, n2, measure[2], measure[3], graphics);
        final int n4 = (MapScreen.viewWidth - 185) / 2;
        final int n5 = n2 + measure[3];
        graphics.drawString("\u63a5\u53d7", n4 + 8, n5, 4 | 16);
        graphics.drawString("\u62d2\u7edd", n4 + 185 - 8 - (Layout.CHAR_WIDTH << 1), n5, 4 | 16);
    }

    private static void drawWrappedText(final String s, final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int[] layoutButtons = GameUtil.layoutButtons(n, n2, n3, n4);
        final int n5 = layoutButtons[0];
        final int n6 = layoutButtons[1];
        final int n7 = layoutButtons[2];
        final int n8 = layoutButtons[3];
        final String[] wrapText = GameUtil.wrapText(s, n3 - MapScreen.viewWidth / 16);
        for (int i = 0; i < n7; ++i) {
            graphics.drawString(wrapText[i], n5, n6 + i * n8 + i * Layout.lineHeight, 16 | 1);
        }
    }

    public static void drawFightCells(final int ignored, final int ignored2, final Graphics graphics) {
        for (int i = 0; i < MapScreen.fightCellIndices.length; ++i) {
            final int a = MapScreen.fightCellIndices[i];
            if (ResourceLoader.units[a].inFight) {
                final Sprite fightSprite = Actor.getLayer(ResourceLoader.units[a], "fight");
                fightSprite.draw(graphics, 0 + fightSprite.getX(), 0 + fightSprite.getY());
            }
        }
    }

    public static void drawNumber(final Image image, final int n, final int n2, final int n3, final int n4, final Graphics clip) {
        final int height = image.getHeight();
        int[] array = null;
        if (n4 <= 9 && n4 >= 0) {
            array = new int[] { n4 };
        }
        if (n4 <= 99 && n4 >= 10) {
            array = new int[] { n4 % 10, n4 / 10 };
        }
        if (n4 <= 999 && n4 >= 100) {
            array = new int[] { n4 % 100 % 10, (n4 / 10 | 0) % 10, n4 / 100 };
        }
        if (n4 <= 9999 && n4 >= 1000) {
            array = new int[] { n4 % 1000 % 100 % 10, (n4 / 10 | 0) % 100 % 10, (n4 / 100 | 0) % 10, n4 / 1000 };
        }
        if (n4 < 999999 && n4 >= 10000) {
            array = new int[] { n4 % 10000 % 1000 % 100 % 10, (n4 / 10 | 0) % 1000 % 100 % 10, (n4 / 100 | 0) % 100 % 10, (n4 / 1000 | 0) % 10, n4 / 10000 };
        }
        if (n4 >= 100000) {
            array = new int[] { n4 % 100000 % 10000 % 1000 % 100 % 10, (n4 / 10 | 0) % 10000 % 1000 % 100 % 10, (n4 / 100 | 0) % 1000 % 100 % 10, (n4 / 1000 | 0) % 100 % 10, (n4 / 10000 | 0) % 10, n4 / 100000 };
        }
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            clip.setClip(n2 - i * n, n3, n, height);
            clip.drawImage(image, n2 - i * n - array[i] * n, n3, 30 - 10);
        }
        clip.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
    }

    public static void drawTiledBar(final Image image, final int n, final int n2, final int n3, final int n4, final Graphics clip) {
        clip.setClip(n2, n3, n, image.getHeight());
        clip.drawImage(image, n2 - n4 * n, n3, 30 - 10);
        clip.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
    }

    public static void drawArrows(final int n, final int n2, final int ignored, final int ignored2, final int color, final Graphics graphics) {
        graphics.setColor(color);
        graphics.fillTriangle(n, n2, n - 4, n2 - 4, n, n2 - 4);
        graphics.fillTriangle(n, n2, n + 4, n2 - 4, n, n2 - 4);
        graphics.setColor(16777215);
    }

    public static void drawCenteredText(final String s, final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int[] layoutButtons = GameUtil.layoutButtons(n, n2, n3, n4);
        final String[] wrapText = GameUtil.wrapText(s, n3);
        for (int i = 0; i < wrapText.length; ++i) {
            graphics.drawString(wrapText[i], layoutButtons[0], layoutButtons[1] + (layoutButtons[3] + Layout.lineHeight) * i, 16 | 1);
        }
    }

    // Draws each character from a 12x12 one-bit bitmap font, pixel by pixel
    public final void drawGlyphText(final String s, final int n, final int n2, final int n3, final Graphics graphics) {
        for (int i = 0; i < s.length(); ++i) {
            final String substring = s.substring(i, i + 1);
            final char[] array = Layout.glyphs[Bootstrap.glyphIndex(substring)];
            final Graphics graphics2 = graphics;
            final int n4 = n3;
            final int n5 = n2 + i * 12;
            final int n6 = 12;
            final int n7 = (n6 - 1) / 8 + 1;
            for (int j = 0; j < n6; ++j) {
                for (int k = 0; k < n7; ++k) {
                    for (int l = 0; l < 8; ++l) {
                        if ((array[j * n7 + k] & 128 >> l) != 0x0) {
                            graphics2.drawLine(n5 + (k << 3) + l, n4 + j, n5 + (k << 3) + l, n4 + j);
                        }
                    }
                }
            }
        }
    }
}
