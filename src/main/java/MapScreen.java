/*
 * Renders the tile-map scene and its overlays on a MIDP Graphics, and steps the counters that
 * drive their animation. All state is static and is read from shared classes: GameMap supplies the
 * tile layers and tileset, ResourceLoader the units, sprites and chapters, and ScriptRunner the
 * script state. Each frame, paintScene draws the map, the units, the circular wipe and the title
 * notice. The update methods advance sprite frames on their own counters, and the draw methods add
 * dialogue, info, title and choice boxes built from drawFrame and GameUtil's text layout.
 * setViewSize, setNoticeBox and the unit index arrays need to be set before paintScene, because
 * clip resets, the notice frame and the unit loops read them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All fields are static, so every instance shares one scene; the instance methods only draw.
 */
public final class MapScreen implements Layout {
    /**
     * Visible area in pixels. Every clip reset restores the clip to 0,0,viewWidth,viewHeight, and
     * boxes are centered within viewWidth.
     */
    static int viewWidth;
    static int viewHeight;
    static int frameCount;
    static int lastFrame;
    /**
     * Camera offset added to each map-space pixel position before drawing. Tiles, free sprites,
     * units, mission signs and emote bubbles use it; fight sprites and scene animations do not.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Advanced once per paintScene with a bound of 12. drawAnimatedTile compares it to a switch
     * point to choose between a tile's two frames.
     */
    private static int animPhase;
    /**
     * Advanced only after the wipe ends; the notice box shows while this is below noticeDuration.
     */
    static int noticeTimer;
    /**
     * Wipe step. The cleared circle's radius is wipeProgress * 16 pixels, and the wipe is drawn
     * only while wipeProgress is below wipeLimit.
     */
    public static int wipeProgress;
    /**
     * Counter shared by both layer names in refreshLayer, so calling it for map and for fight in
     * the same tick advances it twice.
     */
    private static int phase = 0;
    /**
     * When true, paintScene skips tiles, sprites and units, but it still draws the wipe and the
     * notice.
     */
    public static boolean mapHidden = false;
    private static int mapSpriteTimer;
    private static int scriptAnimationTimer;
    public static boolean dialogueVisible = false;
    public static boolean showTitle = false;
    public static boolean showChoices = false;
    public static boolean noticeShowing = false;
    /**
     * Index into ResourceLoader.units of the unit whose lines and emote bubble drawDialogue shows;
     * drawScriptTalk overwrites it.
     */
    public static int speakerIndex;
    static int textBoxX;
    static int textBoxY;
    static int textBoxWidth;
    static int textBoxHeight;
    static String currentTag;
    static String dialogueScript;
    static int scrollStart;
    static int visibleLines;
    static String titleText;
    static String choiceMessage;
    /**
     * Selects the dialogue source in drawDialogue: the speaker unit's own script when true,
     * otherwise the chapter named by dialogueScript.
     */
    static boolean useMapTable = false;
    static int talkIndex;
    /**
     * Indices into ResourceLoader.units. Map units are drawn in paintScene and animated by
     * refreshLayer with "map"; fight units are drawn by drawFightUnits and animated with "fight".
     * Each array must be non-null before those calls read its length.
     */
    static int[] mapUnitIndices;
    static int[] fightUnitIndices;
    private static Image[] noticeFrameImages;
    private static int noticeFillColor;
    private static int noticeX;
    private static int noticeY;
    /**
     * Number of paintScene ticks the notice stays up; setNoticeBox sets it to 20.
     */
    static int noticeDuration;
    public static int wipeLimit;
    /**
     * Screen-space center of the wipe circle.
     */
    static int wipeCenterX, wipeCenterY;

    public static void setViewSize(final int width, final int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * The first argument is not used, and textBoxX is always 0. drawDialogue passes these four
     * values to GameUtil.layoutTextLines.
     */
    public static void setTextBox(final int ignored, final int boxY, final int boxWidth, final int boxHeight) {
        textBoxX = 0;
        textBoxY = boxY;
        textBoxWidth = boxWidth;
        textBoxHeight = boxHeight;
    }

    /**
     * Advances its counters before drawing, so the animation phase, the wipe and the notice timer
     * each move once per call. The drawing order is: ground layer, free sprites, upper layer, then
     * units with their mission signs. Upper-layer cells marked in layer 2 are then redrawn over
     * the units, followed by the scene animation. The wipe and the notice go on top last.
     */
    public final void paintScene(final int ignored, final Graphics gfx) {
        MapScreen.animPhase = GameUtil.nextIndex(MapScreen.animPhase, 12);
        // The notice timer waits until the wipe has reached wipeLimit, so the title notice appears
        // only after the wipe has finished.
        MapScreen.wipeProgress = GameUtil.stepIfInRange(MapScreen.wipeProgress, 0, MapScreen.wipeLimit);
        if (MapScreen.wipeProgress >= MapScreen.wipeLimit) {
            MapScreen.noticeTimer = GameUtil.stepIfInRange(MapScreen.noticeTimer, 0, MapScreen.noticeDuration);
        }
        if (!MapScreen.mapHidden) {
            // Ground layer 0. A cell is skipped unless its top-left corner lies within one tile
            // outside the view, and -1 marks an empty cell.
            for (int cellY = 0; cellY < GameMap.mapHeight; ++cellY) {
                for (int cellX = 0; cellX < GameMap.mapWidth; ++cellX) {
                    final int screenX = cellX * GameMap.tileWidth + offsetX;
                    final int screenY = cellY * GameMap.tileHeight + offsetY;
                    if (screenX >= -GameMap.tileWidth && screenX <= MapScreen.viewWidth + GameMap.tileWidth && screenY >= -GameMap.tileHeight && screenY <= MapScreen.viewHeight + GameMap.tileHeight && GameMap.layers[0][cellX][cellY] != -1) {
                        // divMod receives the tileset's column count and the tile id, and its two
                        // results are used as the source column and row. The whole sheet is drawn
                        // shifted left and up by that many tiles, so only the wanted tile falls
                        // inside the one-cell clip.
                        final int[] divmod = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, GameMap.layers[0][cellX][cellY]);
                        final int sourceCol = divmod[0];
                        final int sourceRow = divmod[1];
                        gfx.setClip(screenX, screenY, GameMap.tileWidth, GameMap.tileWidth);
                        // Ids above 1000 are not sheet positions. They are keys into
                        // GameMap.mapAnimations and are drawn through drawAnimatedTile with switch
                        // point 6.
                        if (GameMap.layers[0][cellX][cellY] > 1000) {
                            this.drawAnimatedTile(6, GameMap.layers[0][cellX][cellY], screenX, screenY, gfx);
                        }
                        else {
                            gfx.drawImage(GameMap.mapImage, screenX - GameMap.tileWidth * sourceCol, screenY - GameMap.tileWidth * sourceRow, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
            // Restore the full-view clip before drawing sprites, because the tile loop leaves the
            // clip on the last cell.
            gfx.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
            // spriteList stores a sprite and its name in alternating slots, so only even indices
            // hold sprites. A sprite at exactly (-1, -1) is skipped.
            for (int f = 0; f < ResourceLoader.spriteList.size(); f += 2) {
                final Sprite s = (Sprite)ResourceLoader.spriteList.elementAt(f);
                if (s.getX() != -1 || s.getY() != -1) {
                    s.draw(gfx, s.getX() + MapScreen.offsetX, s.getY() + MapScreen.offsetY);
                }
            }
            // Upper layer 1 is drawn over the free sprites but below the units, and unlike layer 0
            // it is not culled to the view.
            for (int cellY = 0; cellY < GameMap.mapHeight; ++cellY) {
                for (int cellX = 0; cellX < GameMap.mapWidth; ++cellX) {
                    final int screenX = cellX * GameMap.tileWidth + MapScreen.offsetX;
                    final int screenY = cellY * GameMap.tileHeight + MapScreen.offsetY;
                    if (GameMap.layers[1][cellX][cellY] != -1) {
                        final int[] divmod = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, GameMap.layers[1][cellX][cellY]);
                        final int sourceCol = divmod[0];
                        final int sourceRow = divmod[1];
                        gfx.setClip(screenX, screenY, GameMap.tileWidth, GameMap.tileWidth);
                        if (GameMap.layers[1][cellX][cellY] > 1000) {
                            this.drawAnimatedTile(6, GameMap.layers[1][cellX][cellY], screenX, screenY, gfx);
                        }
                        else {
                            gfx.drawImage(GameMap.mapImage, screenX - GameMap.tileWidth * sourceCol, screenY - GameMap.tileWidth * sourceRow, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
            gfx.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
            final int dif = 6;
            final int[][] tiles = new int[6][2];
            // Each map unit with a tile position is drawn with its top one tile above pixelY.
            // Units whose tileX or tileY is -1 are not drawn at all.
            for (int u = 0; u < MapScreen.mapUnitIndices.length; ++u) {
                final int unitIndex = MapScreen.mapUnitIndices[u];
                final int pixelX = ResourceLoader.units[unitIndex].pixelX;
                final int pixelY = ResourceLoader.units[unitIndex].pixelY;
                // baseX and baseY come from GameUtil.divideRounded, so modX and modY can be
                // negative; their signs tell on which side of the base cell the unit lies. For
                // example, with tileWidth 16, if divideRounded gives 3 for pixelX 45, modX is -3
                // and the left-side cases below add column 2.
                final int baseX = GameUtil.divideRounded(pixelX, GameMap.tileWidth);
                final int baseY = GameUtil.divideRounded(pixelY, GameMap.tileHeight);
                final int modX = pixelX - baseX * GameMap.tileWidth;
                final int modY = pixelY - baseY * GameMap.tileHeight;
                if (ResourceLoader.units[unitIndex].tileX != -1 && ResourceLoader.units[unitIndex].tileY != -1) {
                    final Sprite mapSprite = Actor.getLayer(ResourceLoader.units[unitIndex], "map");
                    mapSprite.draw(gfx, pixelX + MapScreen.offsetX, pixelY - GameMap.tileHeight + MapScreen.offsetY);
                    // The first chapter tied to this unit picks the mission-sign animation from
                    // its state 0 to 3; any other state keeps the sign's previous animation. The
                    // sign is drawn two tiles and 4 pixels above pixelY.
                    for (int i = 0; i < ResourceLoader.chapters.size(); ++i) {
                        if (((Chapter)ResourceLoader.chapters.elementAt(i)).unitIndex == unitIndex) {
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
                            Actor.missionSignSprite.draw(gfx, pixelX + MapScreen.offsetX, pixelY - 2 * GameMap.tileHeight + MapScreen.offsetY - 4);
                            break;
                        }
                    }
                    // Collect the cells the unit overlaps so their upper layer can be redrawn over it
                    GameUtil.fillMinusOne(tiles, -1);
                    // The signs of modX and modY select exactly one of these nine cases, each
                    // listing up to four cells. Slots a case does not set keep the values written
                    // by fillMinusOne, and negative coordinates fail the bounds check below.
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
                    // A listed cell is repainted only if it lies inside the map and layer 2 holds
                    // 1 there. Its layer-1 tile is redrawn over the unit, and the clip is reset
                    // before the next cell.
                    for (int t = 0; t < tiles.length; ++t) {
                        final int tileY = tiles[t][1];
                        final int tileX = tiles[t][0];
                        final int dx = tileX * GameMap.tileWidth + MapScreen.offsetX;
                        final int dy = tileY * GameMap.tileHeight + MapScreen.offsetY;
                        if (tileX >= 0 && tileX < GameMap.mapWidth && tileY >= 0 && tileY < GameMap.mapHeight && GameMap.layers[2][tileX][tileY] == 1) {
                            final int[] pair = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, GameMap.layers[1][tileX][tileY]);
                            final int col2 = pair[0];
                            final int row2 = pair[1];
                            gfx.setClip(dx, dy, GameMap.tileWidth, GameMap.tileWidth);
                            if (GameMap.layers[1][tileX][tileY] > 1000) {
                                this.drawAnimatedTile(dif, GameMap.layers[1][tileX][tileY], dx, dy, gfx);
                            }
                            else {
                                gfx.drawImage(GameMap.mapImage, dx - GameMap.tileWidth * col2, dy - GameMap.tileHeight * row2, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        gfx.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
                    }
                }
            }
            // The current scene animation is drawn at its own position without the camera offset,
            // and only while ScriptRunner waits for it.
            if (ResourceLoader.sceneAnimations.size() != 0 && ScriptRunner.isWaitingForAnimation) {
                final Sprite es = (Sprite)ResourceLoader.sceneAnimations.elementAt(ScriptRunner.animationIndex);
                final int dx2 = es.getX();
                final int dy2 = es.getY();
                es.draw(gfx, dx2, dy2);
            }
        }
        if (MapScreen.wipeProgress < MapScreen.wipeLimit) {
            // Circular wipe: fill everything outside a circle of the current radius, row by row
            final int circleRadius = MapScreen.wipeProgress << 4;
            final int circleCenterY = MapScreen.wipeCenterY;
            final int circleCenterX = MapScreen.wipeCenterX;
            final int bottomEdge = MapScreen.viewHeight;
            final int rightEdge = MapScreen.viewWidth;
            int circleX = 0;
            int circleY = circleRadius;
            int lastX = -1;
            int lastY = -1;
            // Midpoint circle walk over one octant. p is the decision value, and dA and dB are its
            // increments for a step that keeps or lowers circleY. Each step fills the rows at plus
            // and minus circleY out to circleX and the rows at plus and minus circleX out to
            // circleY, so one octant covers every row the circle crosses.
            int p = 1 - circleRadius;
            int dA = 3;
            int dB = circleRadius * -2 + 5;
            // Rows wholly above and below the circle are filled as two rectangles. The loop then
            // fills, in the current color, only the rows the circle crosses, outside its edge.
            gfx.fillRect(0, 0, rightEdge, circleCenterY - circleRadius);
            gfx.fillRect(0, circleCenterY + circleRadius, rightEdge, bottomEdge - (circleCenterY + circleRadius));
            while (true) {
                final int xp = circleCenterX + circleX;
                final int xn = circleCenterX - circleX;
                // Despite their names, yp and yn are x coordinates: the circle's horizontal extent
                // on the rows at plus and minus circleX.
                final int yp = circleCenterX + circleY;
                final int yn = circleCenterX - circleY;
                // lastY and lastX stop a row being drawn twice when circleY or circleX repeats
                // across steps. At 0 the two mirrored rows coincide, so only the center row is
                // drawn.
                if (lastY != circleY) {
                    if (circleY > 0) {
                        gfx.drawLine(0, circleCenterY - circleY, xn, circleCenterY - circleY);
                        gfx.drawLine(xp, circleCenterY - circleY, rightEdge, circleCenterY - circleY);
                        gfx.drawLine(0, circleCenterY + circleY, xn, circleCenterY + circleY);
                        gfx.drawLine(xp, circleCenterY + circleY, rightEdge, circleCenterY + circleY);
                    }
                    else {
                        gfx.drawLine(0, circleCenterY, xn, circleCenterY);
                        gfx.drawLine(xp, circleCenterY, rightEdge, circleCenterY);
                    }
                    lastY = circleY;
                }
                if (lastX != circleX) {
                    // When circleX equals circleY, the rows at plus and minus circleX are the rows
                    // already drawn for circleY.
                    if (circleX != circleY) {
                        if (circleX > 0) {
                            gfx.drawLine(0, circleCenterY - circleX, yn, circleCenterY - circleX);
                            gfx.drawLine(yp, circleCenterY - circleX, rightEdge, circleCenterY - circleX);
                            gfx.drawLine(0, circleCenterY + circleX, yn, circleCenterY + circleX);
                            gfx.drawLine(yp, circleCenterY + circleX, rightEdge, circleCenterY + circleX);
                        }
                        else {
                            gfx.drawLine(0, circleCenterY, yn, circleCenterY);
                            gfx.drawLine(yp, circleCenterY, rightEdge, circleCenterY);
                        }
                    }
                    lastX = circleX;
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
                    --circleY;
                }
                // Stops once circleX passes circleY, the end of the octant.
                if (++circleX > circleY) {
                    break;
                }
                continue;
            }
        }
        // The notice shows GameMap.sceneTitle centered horizontally, with its frame centered
        // vertically on the text line. For a box 40 high with lineHeight 16, the frame starts 12
        // pixels above noticeY. noticeShowing reports whether the notice is up.
        if (MapScreen.wipeProgress >= MapScreen.wipeLimit) {
            if (MapScreen.noticeTimer < MapScreen.noticeDuration) {
                MapScreen.noticeShowing = true;
                final int[] measure = GameUtil.measureBox(GameMap.sceneTitle, MapScreen.noticeX, MapScreen.noticeY, MapScreen.viewWidth, true);
                drawFrame(MapScreen.noticeFrameImages, MapScreen.noticeFillColor, (MapScreen.viewWidth - measure[2]) / 2, MapScreen.noticeY - (measure[3] - Layout.lineHeight) / 2, measure[2], measure[3], gfx);
                gfx.drawString(GameMap.sceneTitle, MapScreen.noticeX, MapScreen.noticeY, Graphics.TOP | Graphics.HCENTER);
            }
            else {
                MapScreen.noticeShowing = false;
            }
        }
    }

    /**
     * Same layout as the notice: frame size from GameUtil.measureBox, frame centered across the
     * view, and text centered on centerX.
     */
    public final void drawTitledBox(final Image[] images, final int fillColor, final String s, final int centerX, final int textY, final Graphics graphics) {
        final int[] measure = GameUtil.measureBox(s, centerX, textY, MapScreen.viewWidth, true);
        drawFrame(images, fillColor, (MapScreen.viewWidth - measure[2]) / 2, textY - (measure[3] - Layout.lineHeight) / 2, measure[2], measure[3], graphics);
        graphics.drawString(s, centerX, textY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Looks up tileId in column 3 of GameMap.mapAnimations and takes its frames from columns 1 and
     * 2. The loop does not stop early, so the last matching row wins, and if no row matches, both
     * frames are tile 0. animPhase at or past frameSwitchPhase selects the column-1 frame; lower
     * values select the column-2 frame.
     */
    private void drawAnimatedTile(final int frameSwitchPhase, final int tileId, final int x, final int y, final Graphics graphics) {
        final int[] frameTiles = new int[2];
        for (int i = 0; i < GameMap.mapAnimations.length; ++i) {
            if (GameMap.mapAnimations[i][3] == tileId) {
                frameTiles[0] = GameMap.mapAnimations[i][1];
                frameTiles[1] = GameMap.mapAnimations[i][2];
            }
        }
        final int frameX;
        final int frameY;
        if (MapScreen.animPhase >= frameSwitchPhase) {
            final int[] divMod = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, frameTiles[0]);
            frameX = divMod[0];
            frameY = divMod[1];
        }
        else {
            final int[] divMod2 = GameUtil.divMod(GameMap.mapImage.getWidth() / GameMap.tileWidth, frameTiles[1]);
            frameX = divMod2[0];
            frameY = divMod2[1];
        }
        // The caller has already set the clip to the destination cell, so only the chosen frame
        // shows.
        graphics.drawImage(GameMap.mapImage, x - GameMap.tileWidth * frameX, y - GameMap.tileWidth * frameY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Must be called before paintScene reaches the notice, because it supplies the frame images.
     * The third argument is not used, and the duration is fixed at 20 ticks.
     */
    public static void setNoticeBox(final Image[] array, final int fillColor, final int ignored, final int x, final int y) {
        MapScreen.noticeFrameImages = array;
        MapScreen.noticeFillColor = fillColor;
        MapScreen.noticeDuration = 20;
        MapScreen.noticeX = x;
        MapScreen.noticeY = y;
    }

    /**
     * Advances the shared phase counter and steps frames only on the tick where it equals
     * interval. For "map", Actor.remapIndices runs on mapUnitIndices first, then each active
     * unit's map layer advances. For "fight", each unit with inFight set advances its fight layer.
     */
    public static void refreshLayer(final int interval, final String layerName) {
        MapScreen.phase = GameUtil.nextIndex(MapScreen.phase, interval);
        if (MapScreen.phase == interval) {
            if (layerName.equals("map")) {
                Actor.remapIndices(MapScreen.mapUnitIndices, "map");
                for (int i = 0; i < MapScreen.mapUnitIndices.length; ++i) {
                    if (ResourceLoader.units[MapScreen.mapUnitIndices[i]].active) {
                        Actor.getLayer(ResourceLoader.units[MapScreen.mapUnitIndices[i]], layerName).nextFrame();
                    }
                }
            }
            if (layerName.equals("fight")) {
                for (int j = 0; j < MapScreen.fightUnitIndices.length; ++j) {
                    if (ResourceLoader.units[MapScreen.fightUnitIndices[j]].inFight) {
                        Actor.getLayer(ResourceLoader.units[MapScreen.fightUnitIndices[j]], layerName).nextFrame();
                    }
                }
            }
        }
    }

    /**
     * The timer advances on every call, even when there are no scene animations. The current
     * animation steps one frame only on ticks where the timer equals ScriptRunner.playDelay.
     */
    public static void updateScriptAnimation() {
        MapScreen.scriptAnimationTimer = GameUtil.nextIndex(MapScreen.scriptAnimationTimer, ScriptRunner.playDelay);
        if (ResourceLoader.sceneAnimations.size() == 0) {
            return;
        }
        if (ScriptRunner.isWaitingForAnimation) {
            final Sprite es = (Sprite)ResourceLoader.sceneAnimations.elementAt(ScriptRunner.animationIndex);
            if (MapScreen.scriptAnimationTimer == ScriptRunner.playDelay) {
                es.nextFrame();
            }
        }
    }

    /**
     * Every sprite in spriteList advances a frame on ticks where the timer equals 10. A sprite
     * whose paired name equals GameMap.enemySpriteName is first moved by GameMap.moveEnemySprite.
     */
    public static void updateMapSprites(final int n) {
        MapScreen.mapSpriteTimer = GameUtil.nextIndex(MapScreen.mapSpriteTimer, 10);
        for (int i = 0; i < ResourceLoader.spriteList.size(); i += 2) {
            final Sprite s = (Sprite)ResourceLoader.spriteList.elementAt(i);
            final String spriteName = (String)ResourceLoader.spriteList.elementAt(i + 1);
            if (MapScreen.mapSpriteTimer == 10) {
                if (spriteName.equals(GameMap.enemySpriteName)) {
                    GameMap.moveEnemySprite(s);
                }
                s.nextFrame();
            }
        }
    }

    /**
     * Leaves the color set to black.
     */
    public static void clearScreen(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
    }

    /**
     * array[0] is the end cap and array[1] the middle piece. The middle count rounds up: barWidth
     * 100, cap 8 and middle 10 give 84 / 10 = 8 remainder 4, so 9 pieces start at x + 8. The right
     * cap, mirrored with transform 2 (Sprite.TRANS_MIRROR) and anchored at its top right to x +
     * barWidth, covers the overrun. The clamp on barWidth comes after the count, so it moves only
     * the right cap.
     */
    public static void drawHorizontalBar(final Image[] array, final int x, final int y, int barWidth, final Graphics graphics) {
        final int width = array[1].getWidth();
        int middleCount = (barWidth - 2 * array[0].getWidth()) / width;
        if ((barWidth - 2 * array[0].getWidth()) % width != 0) {
            ++middleCount;
        }
        if (barWidth < array[0].getWidth() + 1) {
            barWidth = array[0].getWidth() + 1;
        }
        for (int i = 0; i < middleCount; ++i) {
            graphics.drawImage(array[1], x + i * width + array[0].getWidth(), y, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(array[0], x, y, Graphics.TOP | Graphics.LEFT);
        final Graphics graphics2 = graphics;
        final Image image = array[0];
        final int n5 = 0;
        final int n6 = 0;
        final int width2 = array[0].getWidth();
        final int height = array[0].getHeight();
        final int n7 = 2;
        final int n8 = x + barWidth;
        final int n9 = y;
        graphics2.drawRegion(image, n5, n6, width2, height, n7, n8, n9, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * array[0] is a corner piece and array[1] an edge piece. Edges are tiled by the edge piece's
     * width in both directions, because the side pieces are rotated by 90 or 270 degrees and so
     * stand width2 tall. The box is filled with color first, then the edges, then the corners on
     * top, and the color is left black.
     */
    public static void drawFrame(final Image[] array, final int color, final int x, final int y, final int boxWidth, final int boxHeight, final Graphics graphics) {
        final int width = array[0].getWidth();
        final int height = array[0].getHeight();
        final int width2 = array[1].getWidth();
        final int height2 = array[1].getHeight();
        // Example: boxWidth 100 with a 16-pixel edge piece gives 6 top and bottom pieces covering
        // 96 pixels. The remainder of 4 adds one more piece flush with the right end, at x + 84.
        final int tilesAcross = boxWidth / width2;
        final int tilesDown = boxHeight / width2;
        final int remainderX = boxWidth % width2;
        final int remainderY = boxHeight % width2;
        graphics.setColor(color);
        graphics.fillRect(x, y, boxWidth, boxHeight);
        graphics.setColor(0);
        for (int i = 0; i < tilesAcross; ++i) {
            graphics.drawImage(array[1], x + i * width2, y, Graphics.TOP | Graphics.LEFT);
        }
        // Bottom edge: transform 3 is Sprite.TRANS_ROT180, anchored at its bottom left to y +
        // boxHeight.
        for (int j = 0; j < tilesAcross; ++j) {
            final Graphics graphics2 = graphics;
            final Image image = array[1];
            final int n9 = 0;
            final int n10 = 0;
            final int n11 = width2;
            final int n12 = height2;
            final int n13 = 3;
            final int n14 = x + j * width2;
            final int n15 = y + boxHeight;
            graphics2.drawRegion(image, n9, n10, n11, n12, n13, n14, n15, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (remainderX > 0) {
            graphics.drawImage(array[1], x + boxWidth - width2, y, Graphics.TOP | Graphics.LEFT);
            final Graphics graphics3 = graphics;
            final Image image2 = array[1];
            final int n16 = 0;
            final int n17 = 0;
            final int n18 = width2;
            final int n19 = height2;
            final int n20 = 3;
            final int n21 = x + boxWidth - width2;
            final int n22 = y + boxHeight;
            graphics3.drawRegion(image2, n16, n17, n18, n19, n20, n21, n22, Graphics.BOTTOM | Graphics.LEFT);
        }
        // The left edge uses transform 6 (TRANS_ROT270). The right edge uses transform 5
        // (TRANS_ROT90), anchored at its top right to x + boxWidth.
        for (int k = 0; k < tilesDown; ++k) {
            final Graphics graphics4 = graphics;
            final Image image3 = array[1];
            final int n23 = 0;
            final int n24 = 0;
            final int n25 = width2;
            final int n26 = height2;
            final int n27 = 6;
            final int n28 = x;
            final int n29 = y + k * width2;
            graphics4.drawRegion(image3, n23, n24, n25, n26, n27, n28, n29, Graphics.TOP | Graphics.LEFT);
        }
        for (int l = 0; l < tilesDown; ++l) {
            final Graphics graphics5 = graphics;
            final Image image4 = array[1];
            final int n30 = 0;
            final int n31 = 0;
            final int n32 = width2;
            final int n33 = height2;
            final int n34 = 5;
            final int n35 = x + boxWidth;
            final int n36 = y + l * width2;
            graphics5.drawRegion(image4, n30, n31, n32, n33, n34, n35, n36, Graphics.TOP | Graphics.RIGHT);
        }
        // A leftover height adds one more side piece on each side, flush with the bottom.
        if (remainderY > 0) {
            final Graphics graphics6 = graphics;
            final Image image5 = array[1];
            final int n37 = 0;
            final int n38 = 0;
            final int n39 = width2;
            final int n40 = height2;
            final int n41 = 6;
            final int n42 = x;
            final int n43 = y + boxHeight - width2;
            graphics6.drawRegion(image5, n37, n38, n39, n40, n41, n42, n43, Graphics.TOP | Graphics.LEFT);
            final Graphics graphics7 = graphics;
            final Image image6 = array[1];
            final int n44 = 0;
            final int n45 = 0;
            final int n46 = width2;
            final int n47 = height2;
            final int n48 = 5;
            final int n49 = x + boxWidth;
            final int n50 = y + boxHeight - width2;
            graphics7.drawRegion(image6, n44, n45, n46, n47, n48, n49, n50, Graphics.TOP | Graphics.RIGHT);
        }
        // Corners: top left as is, bottom left TRANS_ROT270 (6), top right TRANS_MIRROR (2),
        // bottom right TRANS_ROT180 (3).
        graphics.drawImage(array[0], x, y, Graphics.TOP | Graphics.LEFT);
        final Graphics graphics8 = graphics;
        final Image image7 = array[0];
        final int n51 = 0;
        final int n52 = 0;
        final int n53 = width;
        final int n54 = height;
        final int n55 = 6;
        final int n56 = x;
        final int n57 = y + boxHeight;
        graphics8.drawRegion(image7, n51, n52, n53, n54, n55, n56, n57, Graphics.BOTTOM | Graphics.LEFT);
        final Graphics graphics9 = graphics;
        final Image image8 = array[0];
        final int n58 = 0;
        final int n59 = 0;
        final int n60 = width;
        final int n61 = height;
        final int n62 = 2;
        final int n63 = x + boxWidth;
        final int n64 = y;
        graphics9.drawRegion(image8, n58, n59, n60, n61, n62, n63, n64, Graphics.TOP | Graphics.RIGHT);
        final Graphics graphics10 = graphics;
        final Image image9 = array[0];
        final int n65 = 0;
        final int n66 = 0;
        final int n67 = width;
        final int n68 = height;
        final int n69 = 3;
        final int n70 = x + boxWidth;
        final int n71 = y + boxHeight;
        graphics10.drawRegion(image9, n65, n66, n67, n68, n69, n70, n71, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * MIDP drawRect outlines a width+1 by height+1 area, so the border reaches one pixel past the
     * fill at the right and bottom. The color is reset to black.
     */
    public static void drawOutlinedRect(final int borderColor, final int fillColor, final int x, final int y, final int width, final int height, final Graphics graphics) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(0);
    }

    /**
     * Draws up to visibleLines rows of the current script, starting at scrollStart. Rows hold the
     * text in column 0 and the emote index in column 2; chapter rows also hold the speaker in
     * column 1 and a tag in column 4. Drawing stops at the first empty or out-of-range row.
     * visibleLines drops by one when a row for another speaker, another tag or the next talk ends
     * the page.
     */
    public static void drawDialogue(final Graphics graphics) {
        if (!MapScreen.dialogueVisible) {
            return;
        }
        final Chapter chapter = Chapter.findByName(MapScreen.dialogueScript);
        // layoutTextLines returns the text x, the first-line y, the line count and the extra
        // spacing. visibleLines is reset here on every call before any reduction.
        final int[] layoutButtons = GameUtil.layoutTextLines(MapScreen.textBoxX, MapScreen.textBoxY, MapScreen.textBoxWidth, MapScreen.textBoxHeight);
        final int textX = layoutButtons[0];
        final int textY = layoutButtons[1];
        MapScreen.visibleLines = layoutButtons[2];
        final int lineSpacing = layoutButtons[3];
        for (int j = MapScreen.scrollStart; j < MapScreen.visibleLines + MapScreen.scrollStart; ++j) {
            if (!MapScreen.useMapTable) {
                if (j >= chapter.script.length || chapter.script[j][0] == null) {
                    return;
                }
            }
            else if (j >= ResourceLoader.units[MapScreen.speakerIndex].script.length || ResourceLoader.units[MapScreen.speakerIndex].script[j][0] == null) {
                return;
            }
            if (!MapScreen.useMapTable && MapScreen.speakerIndex != Integer.parseInt(chapter.script[j][1])) {
                --MapScreen.visibleLines;
                return;
            }
            if (MapScreen.useMapTable) {
                // In a unit's own script, rows from the offset returned for talkIndex + 1 onward
                // belong to the next talk; -1 means no limit.
                final int offset = Actor.getOffset(ResourceLoader.units[MapScreen.speakerIndex], MapScreen.talkIndex + 1);
                if (j >= offset && offset != -1) {
                    --MapScreen.visibleLines;
                    return;
                }
            }
            if (!MapScreen.useMapTable && MapScreen.currentTag != chapter.script[j][4]) {
                --MapScreen.visibleLines;
                return;
            }
            // The emote decision reads the page's first row, not row j. The bubble is drawn two
            // tiles above the speaker on each line's pass.
            int index = 0;
            if (!MapScreen.useMapTable) {
                index = Integer.parseInt(chapter.script[MapScreen.scrollStart][2]);
            }
            else {
                index = Integer.parseInt(ResourceLoader.units[MapScreen.speakerIndex].script[MapScreen.scrollStart][2]);
            }
            if (index != -1) {
                final int bubbleX = ResourceLoader.units[MapScreen.speakerIndex].pixelX + MapScreen.offsetX;
                final int bubbleY = ResourceLoader.units[MapScreen.speakerIndex].pixelY + MapScreen.offsetY - 2 * GameMap.tileHeight;
                Actor.emoteSprite.draw(graphics, bubbleX, bubbleY);
            }
            // While a title or choice box is up, the emote is still drawn but the dialogue text is
            // not.
            if (MapScreen.showTitle) {
                continue;
            }
            if (MapScreen.showChoices) {
                continue;
            }
            if (MapScreen.useMapTable) {
                // Line k of the page sits at textY + k * (lineSpacing + lineHeight). With spacing
                // 4 and lineHeight 16, the third line is 40 pixels down.
                graphics.drawString(ResourceLoader.units[MapScreen.speakerIndex].script[j][0], textX, textY + (j - MapScreen.scrollStart) * lineSpacing + (j - MapScreen.scrollStart) * Layout.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            else {
                graphics.drawString(chapter.script[j][0], textX, textY + (j - MapScreen.scrollStart) * lineSpacing + (j - MapScreen.scrollStart) * Layout.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * ScriptRunner.currentEntry holds the speaker index and emote index as Integers in slots 0 and
     * 1, and the lines from slot 2 on. This method sets speakerIndex as a side effect and places
     * the lines with DialogSequence's layout values.
     */
    public static void drawScriptTalk(final Graphics graphics) {
        if (ScriptRunner.currentEntry == null) {
            return;
        }
        final int speaker = GameUtil.unboxInt((Integer)ScriptRunner.currentEntry.elementAt(0));
        final int face = GameUtil.unboxInt((Integer)ScriptRunner.currentEntry.elementAt(1));
        MapScreen.speakerIndex = speaker;
        if (face != -1) {
            final int bubbleX = ResourceLoader.units[speaker].pixelX + MapScreen.offsetX;
            final int bubbleY = ResourceLoader.units[speaker].pixelY + MapScreen.offsetY - 2 * GameMap.tileHeight;
            Actor.emoteSprite.draw(graphics, bubbleX, bubbleY);
        }
        for (int i = 2; i < ScriptRunner.currentEntry.size(); ++i) {
            graphics.drawString((String)ScriptRunner.currentEntry.elementAt(i), DialogSequence.textX, DialogSequence.textY + (i - 2) * DialogSequence.lineSpacing + (i - 2) * Layout.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Shows the pending info message in a frame whose measured width is capped at viewWidth minus
     * an eighth, centered across the view with its top at y.
     */
    public final void drawScriptInfo(final Image[] images, final int fillColor, final int n, final int y, final Graphics graphics) {
        if (!ScriptRunner.isShowingInfo) {
            return;
        }
        final int margin = MapScreen.viewWidth / 8;
        final String s = (String)ScriptRunner.infoMessages.elementAt(ScriptRunner.pendingInfoIndex);
        final int[] measure = GameUtil.measureBox(s, 0, y, MapScreen.viewWidth - margin, true);
        drawFrame(images, fillColor, (MapScreen.viewWidth - measure[2]) / 2, y, measure[2], measure[3], graphics);
        drawWrappedText(s, (MapScreen.viewWidth - measure[2]) / 2, y, measure[2], measure[3], graphics);
    }

    public final void drawTitle(final Image[] images, final int fillColor, final int n, final int y, final Graphics graphics) {
        if (!MapScreen.showTitle) {
            return;
        }
        final int margin = MapScreen.viewWidth / 8;
        final int[] measure = GameUtil.measureBox(MapScreen.titleText, 0, y, MapScreen.viewWidth - margin, true);
        drawFrame(images, fillColor, (MapScreen.viewWidth - measure[2]) / 2, y, measure[2], measure[3], graphics);
        drawWrappedText(MapScreen.titleText, (MapScreen.viewWidth - measure[2]) / 2, y, measure[2], measure[3], graphics);
    }

    /**
     * The choice box has a fixed width of 185, with the message measured against 169, which leaves
     * 8 pixels on each side. Its height adds one line plus 4 for the options row. With viewWidth
     * 240, the box starts at x 27.
     */
    public final void drawChoices(final Image[] images, final int fillColor, final int n, final int y, final int n3, final Graphics graphics) {
        if (!MapScreen.showChoices) {
            return;
        }
        final int[] measure = GameUtil.measureBox(MapScreen.choiceMessage, 0, y, 169, false);
        drawFrame(images, fillColor, 0 + (MapScreen.viewWidth - 185) / 2, y, 185, measure[3] + Layout.lineHeight + 4, graphics);
        drawWrappedText(MapScreen.choiceMessage, 0 + (MapScreen.viewWidth - 185) / 2, y, measure[2], measure[3], graphics);
        final int boxX = (MapScreen.viewWidth - 185) / 2;
        // Two option labels share the row below the message. One sits 8 pixels in from the left;
        // the other ends 8 pixels from the right, sized for two characters of CHAR_WIDTH each.
        final int optionY = y + measure[3];
        graphics.drawString("\u63a5\u53d7", boxX + 8, optionY, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("\u62d2\u7edd", boxX + 185 - 8 - (Layout.CHAR_WIDTH << 1), optionY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Wraps to the box width less viewWidth/16 and draws as many lines as layoutTextLines reports.
     */
    private static void drawWrappedText(final String s, final int x, final int y, final int width, final int height, final Graphics graphics) {
        final int[] layoutButtons = GameUtil.layoutTextLines(x, y, width, height);
        final int textX = layoutButtons[0];
        final int textY = layoutButtons[1];
        final int lineCount = layoutButtons[2];
        final int lineSpacing = layoutButtons[3];
        final String[] lines = GameUtil.wrapText(s, width - MapScreen.viewWidth / 16);
        for (int i = 0; i < lineCount; ++i) {
            graphics.drawString(lines[i], textX, textY + i * lineSpacing + i * Layout.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Fight sprites are drawn at their own positions without the camera offset; the first two
     * arguments are not used.
     */
    public static void drawFightUnits(final int ignored, final int ignored2, final Graphics graphics) {
        for (int i = 0; i < MapScreen.fightUnitIndices.length; ++i) {
            final int unitIndex = MapScreen.fightUnitIndices[i];
            if (ResourceLoader.units[unitIndex].inFight) {
                final Sprite fightSprite = Actor.getLayer(ResourceLoader.units[unitIndex], "fight");
                fightSprite.draw(graphics, fightSprite.getX(), fightSprite.getY());
            }
        }
    }

    /**
     * image is a strip of cells indexed by digit, each digitWidth wide. digits holds the value
     * least significant first and is drawn leftward from rightX: 305 gives {5, 0, 3}, with 5 at
     * rightX, 0 at rightX - w and 3 at rightX - 2w. Each digit is clipped to its cell, and the
     * strip is shifted left by digit * digitWidth. Negative values draw nothing.
     */
    public static void drawNumber(final Image image, final int digitWidth, final int rightX, final int y, final int value, final Graphics graphics) {
        final int height = image.getHeight();
        int[] digits = null;
        if (value <= 9 && value >= 0) {
            digits = new int[] { value };
        }
        if (value <= 99 && value >= 10) {
            digits = new int[] { value % 10, value / 10 };
        }
        if (value <= 999 && value >= 100) {
            digits = new int[] { value % 100 % 10, (value / 10) % 10, value / 100 };
        }
        if (value <= 9999 && value >= 1000) {
            digits = new int[] { value % 1000 % 100 % 10, (value / 10) % 100 % 10, (value / 100) % 10, value / 1000 };
        }
        if (value < 999999 && value >= 10000) {
            digits = new int[] { value % 10000 % 1000 % 100 % 10, (value / 10) % 1000 % 100 % 10, (value / 100) % 100 % 10, (value / 1000) % 10, value / 10000 };
        }
        // For values of 100000 and up, this branch runs after the five-digit one and replaces its
        // result with six digits.
        if (value >= 100000) {
            digits = new int[] { value % 100000 % 10000 % 1000 % 100 % 10, (value / 10) % 10000 % 1000 % 100 % 10, (value / 100) % 1000 % 100 % 10, (value / 1000) % 100 % 10, (value / 10000) % 10, value / 100000 };
        }
        if (digits == null) {
            return;
        }
        for (int i = 0; i < digits.length; ++i) {
            graphics.setClip(rightX - i * digitWidth, y, digitWidth, height);
            graphics.drawImage(image, rightX - i * digitWidth - digits[i] * digitWidth, y, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
    }

    /**
     * Same clip trick for any strip: cell cellIndex of image is shown at x, y, and the full-view
     * clip is then restored.
     */
    public static void drawStripCell(final Image image, final int cellWidth, final int x, final int y, final int cellIndex, final Graphics graphics) {
        graphics.setClip(x, y, cellWidth, image.getHeight());
        graphics.drawImage(image, x - cellIndex * cellWidth, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, MapScreen.viewWidth, MapScreen.viewHeight);
    }

    /**
     * The two triangles join into one downward arrow with its tip at (tipX, tipY), 8 pixels wide
     * and 4 tall. The color is then left white (16777215 is 0xFFFFFF).
     */
    public static void drawDownArrow(final int tipX, final int tipY, final int ignored, final int ignored2, final int color, final Graphics graphics) {
        graphics.setColor(color);
        graphics.fillTriangle(tipX, tipY, tipX - 4, tipY - 4, tipX, tipY - 4);
        graphics.fillTriangle(tipX, tipY, tipX + 4, tipY - 4, tipX, tipY - 4);
        graphics.setColor(16777215);
    }

    /**
     * Unlike drawWrappedText, this wraps to the full width and draws every wrapped line, whatever
     * count layoutTextLines returns.
     */
    public static void drawCenteredText(final String s, final int x, final int y, final int width, final int height, final Graphics graphics) {
        final int[] layoutButtons = GameUtil.layoutTextLines(x, y, width, height);
        final String[] lines = GameUtil.wrapText(s, width);
        for (int i = 0; i < lines.length; ++i) {
            graphics.drawString(lines[i], layoutButtons[0], layoutButtons[1] + (layoutButtons[3] + Layout.lineHeight) * i, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Draws each character from a 12x12 one-bit bitmap font, pixel by pixel
    public final void drawGlyphText(final String s, final int n, final int x, final int y, final Graphics graphics) {
        for (int i = 0; i < s.length(); ++i) {
            final String substring = s.substring(i, i + 1);
            // glyphs is indexed by Bootstrap.glyphIndex of the single character, and each glyph
            // advances 12 pixels.
            final char[] glyphBits = Layout.glyphs[Bootstrap.glyphIndex(substring)];
            final int glyphX = x + i * 12;
            final int glyphSize = 12;
            // Rows are packed into whole bytes: (12 - 1) / 8 + 1 = 2 per row, so each glyph reads
            // 24 entries.
            final int bytesPerRow = (glyphSize - 1) / 8 + 1;
            for (int j = 0; j < glyphSize; ++j) {
                for (int k = 0; k < bytesPerRow; ++k) {
                    for (int l = 0; l < 8; ++l) {
                        // 128 >> l tests bits from the most significant down, and each set bit is
                        // plotted as a one-pixel line at column k * 8 + l.
                        if ((glyphBits[j * bytesPerRow + k] & 128 >> l) != 0x0) {
                            graphics.drawLine(glyphX + (k << 3) + l, y + j, glyphX + (k << 3) + l, y + j);
                        }
                    }
                }
            }
        }
    }
}
