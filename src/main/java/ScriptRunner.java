/*
 * Turns tokenized script files into game state and plays map cutscenes one frame at a time.
 * loadScript walks a map's tokens. Commands such as setMap, setUnit and setIn take effect at once,
 * while set, move, talk, info, play, goto, fight and sleep append int arrays to actions, which are
 * then copied into actionTable. update is called per frame: it runs the row at currentActionIndex,
 * marks finished rows with -1 in column 0 and moves on, and isFinished resets everything once the
 * index passes the end. loadCharacter, loadSkill, loadItem and loadChapter fill units, skills,
 * items and chapters from their own token lists; "if" blocks go through findEndIf,
 * evaluateCondition and runBlock. All state is static and shared between these calls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class ScriptRunner implements Layout {
    /**
     * Last row written in GameMap.entranceAreas; loadScript sets it to -1 and addInEntry
     * pre-increments it, so the first setIn fills row 0.
     */
    private static int inIndex = -1;
    /**
     * Last row written in GameMap.exitAreas, reset and advanced the same way as inIndex by
     * addOutEntry.
     */
    private static int outIndex = -1;
    /**
     * Used by position: 0 '=', 1 '>' and 2 '<' are comparisons in a single condition, while 3 '&'
     * and 4 '|' join conditions in findEndIf and evaluateCondition.
     */
    private static char[] operators = {'=', '>', '<', '&', '|'};
    /**
     * Name of the map being loaded, kept so an "inNum" condition can look up that map's visit
     * count.
     */
    private static String currentMapName = null;
    /**
     * Queue of int[] rows built while loading; only isFinished empties it, and update does nothing
     * more than re-enable input while it is empty.
     */
    static Vector actions = new Vector();
    // Each row: [0] action type (0 move, 1 talk, 2 info, 3 play, 4 goto, 5 fight, 6 sleep, 7 set), -1 once done
    public static int[][] actionTable = null;
    /**
     * Advanced each frame through GameUtil.nextIndex with bound 1; unit move rows step only on
     * frames where it reads 1, while camera moves step on every frame.
     */
    private static int moveTickCounter;
    /**
     * Advanced each frame with bound 2; play rows are only checked on frames where it reads 2.
     */
    private static int playTickCounter;
    /**
     * Frames already spent on the current sleep row; it is set back to 0 when the row completes.
     */
    private static int waitTimer;
    /**
     * Frames the current info row has been shown; the row completes when this reaches 30.
     */
    private static int infoTimer;
    /**
     * Dialog sequence that consecutive talk commands add lines to during loading.
     */
    private static DialogSequence currentTalk;
    /**
     * Sequence being paged during playback; null whenever no talk row is in progress, so the next
     * talk row fetches a fresh one.
     */
    static DialogSequence activeSequence;
    /**
     * Page returned by activeSequence.nextPage(): element 0 is a boxed unit index and element 1 a
     * face index or -1. It becomes null once the sequence has no more pages.
     */
    static Vector currentEntry;
    /**
     * Completed loops of the current play animation, compared against column 2 of the row.
     */
    private static int playCount;
    /**
     * Index into ResourceLoader.sceneAnimations of the animation that the current play row is
     * running.
     */
    static int animationIndex;
    /**
     * Sixth token of the most recent play command, stored while loading.
     */
    static int playDelay;
    /**
     * True while a play row is running, and set false when its loop count is reached.
     */
    static boolean isWaitingForAnimation = false;
    /**
     * Row of actionTable being run; rows before it are done, and isFinished resets it to 0 after
     * the last row.
     */
    private static int currentActionIndex = 0;
    /**
     * Unit index that loadCharacter and its add... helpers write into.
     */
    private static int currentCharacterIndex = -1;
    /**
     * Skill being filled by loadSkill.
     */
    private static Actor2 currentSkill;
    /**
     * Item being filled by loadItem.
     */
    private static Effect currentItem;
    /**
     * Chapter being filled by loadChapter.
     */
    private static Chapter currentChapter;
    /**
     * Skill animation image loaded on the first skill "animation" token and reused by every later
     * skill.
     */
    private static Image cachedImage;
    /**
     * Token index of the previous talk command; addTalk uses it together with lastTalkLength to
     * tell whether a new talk directly follows the last one.
     */
    static int lastTalkIndex = -1;
    /**
     * Token count of the previous talk command, including its closing ";".
     */
    static int lastTalkLength = -1;
    /**
     * True while an info row is counting toward 30 frames.
     */
    static boolean isShowingInfo = false;
    /**
     * Texts of info commands in load order; an info row stores an index into this list.
     */
    static Vector infoMessages = new Vector();
    /**
     * Index into infoMessages of the info row being shown.
     */
    static int pendingInfoIndex;
    /**
     * Pixels moved so far along x by the current move row; set back to 0 when the row's distance
     * is reached.
     */
    private static int moveOffsetX;
    /**
     * Pixels moved so far along y by the current move row, handled like moveOffsetX.
     */
    private static int moveOffsetY;
    /**
     * Names of the enemies in the last fight row, in the row's order.
     */
    static String[] fightEnemyNames;
    /**
     * True while update is stepping through rows; cleared when the queue is empty or finished.
     */
    static boolean isScriptRunning = false;
    /**
     * Flat pairs of [animation name, boxed index of the unit that loaded its image], used by
     * loadCharacter to share images.
     */
    static Vector animationCache = new Vector();
    /**
     * Boxed indices of active units collected by loadScript before they are copied into
     * MapScreen.mapUnitIndices.
     */
    static Vector mapUnitIndices = new Vector();
    /**
     * Set when a fight row starts a battle from the script.
     */
    static boolean isScriptedBattle = false;

    /**
     * True while a dialog page is on screen during a talk row.
     */
    public static boolean hasCurrentEntry() {
        if (currentEntry == null) {
            return false;
        }
        return true;
    }

    public static boolean isScriptedBattle() {
        return isScriptedBattle;
    }

    public static boolean isShowingInfo() {
        return isShowingInfo;
    }

    public static boolean isScriptRunning() {
        return isScriptRunning;
    }

    /**
     * Needs a non-null currentEntry; element 0 of the page is the speaker's unit index.
     */
    public static String getUnitName() {
        int index = GameUtil.unboxInt((Integer) currentEntry.elementAt(0));
        return Actor.getStringAttribute(ResourceLoader.units[index], "name");
    }

    /**
     * Runs one frame of the cutscene. Nothing advances while the map wipe or a notice is still
     * running, and input stays off during that time. Each row-type check begins with isFinished(),
     * because an earlier branch in the same frame may have moved currentActionIndex past the last
     * row. Rows that finish at once can chain within one frame: a set row is placed and the
     * following move row also takes its first step in that frame.
     */
    public static void update(int delta) {
        int faceIndex;
        if (MapScreen.wipeProgress < MapScreen.wipeLimit) {
            InputState.inputEnabled = false;
        } else if (MapScreen.noticeTimer < MapScreen.noticeDuration) {
            InputState.inputEnabled = false;
        } else if (actions.size() == 0) {
            isScriptRunning = false;
            InputState.inputEnabled = true;
            return;
        } else if (isFinished()) {
            isScriptRunning = false;
        } else {
            isScriptRunning = true;
            // Both counters advance before any row runs, so the gating tests below see this
            // frame's values.
            moveTickCounter = GameUtil.nextIndex(moveTickCounter, 1);
            playTickCounter = GameUtil.nextIndex(playTickCounter, 2);
            // A set row places its unit at once and completes within the same frame.
            if (!isFinished() && actionTable[currentActionIndex][0] == 7 && actionTable[currentActionIndex][0] != -1) {
                Actor actor;
                (actor = ResourceLoader.units[actionTable[currentActionIndex][1]]).active = true;
                // Subtracting 0 / tileWidth leaves the column value unchanged, so columns 2 and 3
                // are tile coordinates, and the pixel position is derived from them.
                actor.tileX = actionTable[currentActionIndex][2] - 0 / GameMap.tileWidth;
                actor.tileY = actionTable[currentActionIndex][3] - 0 / GameMap.tileHeight;
                actor.pixelX = actor.tileX * GameMap.tileWidth;
                actor.pixelY = actor.tileY * GameMap.tileHeight;
                actor.direction = actionTable[currentActionIndex][4];
                // Direction -1 means the set command's direction word matched none of the four
                // names, and the map layer is then left as it was.
                if (actor.direction != -1) {
                    Actor.syncLayer(actor, "map");
                }
                // Tile flags are refreshed after the unit lands on its new tile.
                GameMap.updateTileFlags();
                actionTable[currentActionIndex++][0] = -1;
            }
            // Camera moves (column 1 is -1) step on every frame.
            if (!isFinished() && actionTable[currentActionIndex][1] == -1 && actionTable[currentActionIndex][0] == 0) {
                processMove(currentActionIndex);
            }
            // Unit moves step only on frames where moveTickCounter is 1, so the same distance
            // takes more frames than a camera move.
            if (!isFinished() && actionTable[currentActionIndex][1] != -1 && moveTickCounter == 1 && actionTable[currentActionIndex][0] == 0) {
                processMove(currentActionIndex);
            }
            // A play row rewinds its sprite each time the sprite reaches the last frame index in
            // column 1, and counts one loop. For example, a 6-frame sprite set to loop twice
            // stores 5 in column 1; after the second rewind playCount reaches 2, the row completes
            // and playCount returns to 0.
            if (!isFinished() && playTickCounter == 2 && actionTable[currentActionIndex][0] == 3 && actionTable[currentActionIndex][0] != -1) {
                InputState.inputEnabled = false;
                isWaitingForAnimation = true;
                animationIndex = actionTable[currentActionIndex][3];
                Sprite sprite;
                if ((sprite = (Sprite) ResourceLoader.sceneAnimations.elementAt(animationIndex)).getFrame() >= actionTable[currentActionIndex][1]) {
                    sprite.setFrame(0);
                    ++playCount;
                }
                if (playCount >= actionTable[currentActionIndex][2]) {
                    isWaitingForAnimation = false;
                    actionTable[currentActionIndex++][0] = -1;
                    playCount = 0;
                }
            }
            if (!isFinished() && actionTable[currentActionIndex][0] == 1 && actionTable[currentActionIndex][0] != -1) {
                // Dark flag 1 hides the map behind the dialog; flag 0 shows it.
                if (actionTable[currentActionIndex][2] == 1) {
                    MapScreen.mapHidden = true;
                } else {
                    MapScreen.mapHidden = false;
                }
                InputState.inputEnabled = true;
                // On a talk row's first frame the first page is fetched at once and its face, if
                // any, is shown.
                if (activeSequence == null) {
                    if ((faceIndex = GameUtil.unboxInt((Integer) (currentEntry = (activeSequence = DialogSequence.getByIndex(actionTable[currentActionIndex][1])).nextPage()).elementAt(1))) != -1) {
                        Actor.emoteSprite.setAnimation(faceIndex);
                    }
                } else {
                    // Later pages come only when key bit 16 or 16384 is set; the face is updated
                    // when the new page has one.
                    if (((InputState.keys & 16) != 0 || (InputState.keys & 16384) != 0)
                            && (currentEntry = activeSequence.nextPage()) != null
                            && (faceIndex = GameUtil.unboxInt((Integer) currentEntry.elementAt(1))) != -1) {
                        Actor.emoteSprite.setAnimation(faceIndex);
                    }
                    // Fire and KEY_NUM5 are released every frame of a talk row, after the key
                    // test.
                    InputState.releaseKey(InputState.fireKey);
                    InputState.releaseKey(Canvas.KEY_NUM5);
                }
                // A null page means the sequence is exhausted, so the row ends and activeSequence
                // is cleared for the next talk row.
                if (currentEntry == null) {
                    activeSequence = null;
                    ++currentActionIndex;

                    // The map is shown again only when the script ends or when the next row is a
                    // talk or info row with dark flag 0; any other next row leaves mapHidden as it
                    // was.
                    if (isFinished()) {
                        isScriptRunning = false;
                        MapScreen.mapHidden = false;
                    } else if ((actionTable[currentActionIndex][0] == 1 || actionTable[currentActionIndex][0] == 2) && actionTable[currentActionIndex][2] == 0) {
                        MapScreen.mapHidden = false;
                    }
                }
            }
            if (!isFinished() && actionTable[currentActionIndex][0] == 2 && actionTable[currentActionIndex][0] != -1) {
                // infoTimer counts frames with GameUtil.nextIndex bounded by 30, and the message
                // stays up until it reads 30.
                infoTimer = GameUtil.nextIndex(infoTimer, 30);
                isShowingInfo = true;
                InputState.inputEnabled = false;
                pendingInfoIndex = actionTable[currentActionIndex][1];
                if (actionTable[currentActionIndex][2] == 1) {
                    MapScreen.mapHidden = true;
                } else {
                    MapScreen.mapHidden = false;
                }

                if (infoTimer == 30) {
                    infoTimer = 0;
                    // isScriptRunning was set true earlier in this frame, so input is re-enabled
                    // here.
                    InputState.inputEnabled = isScriptRunning;
                    isShowingInfo = false;
                    ++currentActionIndex;
                    actionTable[currentActionIndex - 1][0] = -1;
                    if (isFinished()) {
                        isScriptRunning = false;
                        MapScreen.mapHidden = false;
                    } else if ((actionTable[currentActionIndex][0] == 1 || actionTable[currentActionIndex][0] == 2) && actionTable[currentActionIndex][2] == 0) {
                        MapScreen.mapHidden = false;
                    }
                }
            }
            // A goto row stores the target map index in ResourceLoader.nextMapIndex on each frame
            // it is current.
            if (!isFinished() && actionTable[currentActionIndex][0] == 4 && actionTable[currentActionIndex][0] != -1) {
                ResourceLoader.nextMapIndex = actionTable[currentActionIndex][1];
            }
            // A fight row lists pairs after the count in column 1: unit index at 2+2i and level at
            // 3+2i. With two enemies the pairs sit in columns 2–3 and 4–5, and an eight-column row
            // holds at most three pairs.
            if (!isFinished() && actionTable[currentActionIndex][0] == 5 && actionTable[currentActionIndex][0] != -1) {
                GameMap.enemyNames.removeAllElements();
                fightEnemyNames = new String[actionTable[currentActionIndex][1]];
                // Each enemy is flagged inFight and brought to its level before its name joins
                // GameMap.enemyNames.
                for (int i = 0; i < actionTable[currentActionIndex][1]; i++) {
                    Actor actor;
                    String name = (String) ResourceLoader.unitNames.elementAt(actionTable[currentActionIndex][2 + (i << 1)]); actor = ResourceLoader.units[actionTable[currentActionIndex][2 + (i << 1)]];
                    fightEnemyNames[i] = name;
                    int level = actionTable[currentActionIndex][3 + (i << 1)];
                    actor.inFight = true;
                    Leveler.battler.applyLevel(actor, level, true);
                    GameMap.enemyNames.addElement(name);
                }
                InputState.inputEnabled = true;
                // The battle starts only after every enemy is prepared, with maxEnemies equal to
                // the pair count.
                GameMap.maxEnemies = actionTable[currentActionIndex][1];
                isScriptedBattle = true;
                GameMap.inBattle = true;
                Actor.startBattle();
                ++currentActionIndex;

                actionTable[currentActionIndex - 1][0] = -1;
            }
            // GameUtil.stepIfInRange moves waitTimer within 0 and the frame count in column 1;
            // once waitTimer equals that count, the row completes and the timer is reset.
            if (!isFinished() && actionTable[currentActionIndex][0] == 6 && (waitTimer = GameUtil.stepIfInRange(waitTimer, 0, actionTable[currentActionIndex][1])) == actionTable[currentActionIndex][1]) {
                waitTimer = 0;
                ++currentActionIndex;

                actionTable[currentActionIndex - 1][0] = -1;
            }
        }
    }

    /**
     * This check also has side effects: once every row has run it rewinds the index to 0, empties
     * actions and re-enables input. Every row access in update is guarded by it.
     */
    private static boolean isFinished() {
        boolean done = false;
        if (currentActionIndex >= actionTable.length) {
            currentActionIndex = 0;
            actions.removeAllElements();
            InputState.inputEnabled = true;
            done = true;
        }
        return done;
    }

    /**
     * Advances one move row by one step. The distance is the tile count times the tile size along
     * the moving axis; directions 1 and 3 use tileHeight and 0 and 2 use tileWidth. The row
     * completes when the accumulated offset reaches that distance.
     */
    private static void processMove(int actionIndex) {
        int threshold = 0;
        // A row already marked done is ignored.
        if (actionTable[actionIndex][0] == -1) {
            return;
        }
        InputState.inputEnabled = false;
        int direction;
        if ((direction = actionTable[actionIndex][3]) != 0 && direction != 2) {
            threshold = actionTable[actionIndex][2] * GameMap.tileHeight;
        } else {
            threshold = actionTable[actionIndex][2] * GameMap.tileWidth;
        }
        // Camera move: the map offset shifts half a tile per call. Direction 0 lowers offsetX and
        // direction 2 raises it, so moveOffsetX can go negative and is compared by absolute value.
        // For example, with a 16-pixel tile, a 3-tile move has a threshold of 48 and each step
        // adds 8, so the row completes after 6 calls.
        if (actionTable[actionIndex][1] == -1) {
            if (direction == 0) {
                MapScreen.offsetX -= GameMap.tileWidth / 2;
                moveOffsetX -= GameMap.tileWidth / 2;
            }
            if (direction == 1) {
                MapScreen.offsetY -= GameMap.tileHeight / 2;
                moveOffsetY -= GameMap.tileHeight / 2;
            }
            if (direction == 2) {
                MapScreen.offsetX += GameMap.tileWidth / 2;
                moveOffsetX += GameMap.tileWidth / 2;
            }
            if (direction == 3) {
                MapScreen.offsetY += GameMap.tileHeight / 2;
                moveOffsetY += GameMap.tileHeight / 2;
            }
            if (direction != 0 && direction != 2) {
                if (threshold <= GameUtil.abs(moveOffsetY)) {
                    moveOffsetY = 0;
                    actionTable[actionIndex][0] = -1;
                    ++currentActionIndex;
                }
            } else if (threshold <= GameUtil.abs(moveOffsetX)) {
                moveOffsetX = 0;
                actionTable[actionIndex][0] = -1;
                ++currentActionIndex;
            }
        } else {
            // Unit move: Actor.move steps the unit in the given direction and 8 pixels are counted
            // per call. With a 16-pixel tile, a 2-tile move completes after 4 counted steps.
            int unitIndex = actionTable[actionIndex][1];
            Actor.move(ResourceLoader.units[unitIndex], direction);
            if (direction != 0 && direction != 2) {
                moveOffsetY += 8;
                if (threshold <= moveOffsetY) {
                    moveOffsetY = 0;
                    actionTable[actionIndex][0] = -1;
                    ++currentActionIndex;
                }
            } else {
                moveOffsetX += 8;
                if (threshold <= moveOffsetX) {
                    moveOffsetX = 0;
                    actionTable[actionIndex][0] = -1;
                    ++currentActionIndex;
                }
            }
        }
    }

    /**
     * Loads one map script. Immediate commands change map and unit state as they are read, and
     * timed commands are queued; the queue is then turned into actionTable, the chapter dialog
     * scripts not yet built are built, dialog pages are built, skills are unlocked, and the active
     * units are indexed for the map screen.
     */
    static void loadScript(String[] tokens, String mapName) {
        inIndex = -1;
        outIndex = -1;
        currentMapName = mapName;
        // Clearing both area tables to -1 matters because applyUnit stops scanning at the first
        // row whose map column is -1.
        GameUtil.fillMinusOne(GameMap.exitAreas, -1);

        GameUtil.fillMinusOne(GameMap.entranceAreas, -1);

        int j = 0;
        String prefix = null;
        int i = 0;
        // Command words are matched independently with no else, and the operands that follow a
        // command are tested as commands too.
        for (i = 0; i < tokens.length; ++i) {
            prefix = null;
            if (tokens[i].length() >= 2) {
                prefix = tokens[i].substring(0, 2);
            }
            // findEndIf may queue the if block's commands and returns the index of its endIf. The
            // checks below then test the endIf token, which matches none of them, and ++i resumes
            // after the block.
            if (prefix != null && prefix.equals("if")) {
                i = findEndIf(tokens, i);
            }
            if (tokens[i].equals("name")) {
                GameMap.sceneTitle = tokens[i + 1];
            }
            // Every token up to the next ";" becomes an enemy name.
            if (tokens[i].equals("enemy")) {
                for (j = i + 1; j < tokens.length && !tokens[j].equals(";"); ++j) {
                    GameMap.enemyNames.addElement(tokens[j]);
                }
            }
            // Allocates one two-int spawn point per count given.
            if (tokens[i].equals("mapEnemy")) {
                GameMap.spawnPoints = new int[Integer.parseInt(tokens[i + 1])][2];
            }
            // Commands from setMission through setLv act immediately while loading; those from set
            // onward add a row to actions.
            if (tokens[i].equals("setMission")) {
                applyMission(tokens, i);
            }
            if (tokens[i].equals("setMap")) {
                applyMap(tokens, i);
            }
            if (tokens[i].equals("addTeam")) {
                addTeamMember(tokens, i);
            }
            if (tokens[i].equals("removeTeam")) {
                removeTeamMember(tokens, i);
            }
            if (tokens[i].equals("setIn")) {
                addInEntry(tokens, i);
            }
            if (tokens[i].equals("setOut")) {
                addOutEntry(tokens, i);
            }
            if (tokens[i].equals("setUnit")) {
                applyUnit(tokens, i);
            }
            if (tokens[i].equals("setLv")) {
                applyLevel(tokens, i);
            }
            if (tokens[i].equals("set")) {
                addSet(tokens, i);
            }
            if (tokens[i].equals("move")) {
                addMove(tokens, i);
            }
            if (tokens[i].equals("talk")) {
                addTalk(tokens, i);
            }
            if (tokens[i].equals("info")) {
                addInfo(tokens, i);
            }
            if (tokens[i].equals("play")) {
                addPlayAnimation(tokens, i);
            }
            if (tokens[i].equals("goto")) {
                addGoto(tokens, i);
            }
            if (tokens[i].equals("fight")) {
                addFight(tokens, i);
            }
            if (tokens[i].equals("sleep")) {
                addSleep(tokens, i);
            }
        }
        // The camera is centred on unit 0 and the tile flags are refreshed after every unit has
        // been placed.
        GameMap.moveCamera(ResourceLoader.units[0]);
        GameMap.updateTileFlags();
        currentActionIndex = 0;
        // Rows are eight ints wide, and shorter action arrays leave their unused columns at 0; a
        // two-int goto row, for example, has zeros in columns 2 through 7.
        actionTable = new int[actions.size()][8];
        for (i = 0; i < actionTable.length; ++i) {
            int[] action = (int[]) actions.elementAt(i);
            for (int k = 0; k < action.length; ++k) {
                actionTable[i][k] = action[k];
            }
        }
        String text = null;
        Vector lines;
        int row = 0;
        lines =
                new Vector(80);

        Chapter chapter;
        // Only chapters with raw triples and no built script are processed, and rawScript is set
        // to null afterwards, so each chapter is built once.
        for (j = 0; j < ResourceLoader.chapters.size(); ++j) {
            if ((chapter = (Chapter) ResourceLoader.chapters.elementAt(j)).script == null && chapter.rawScript != null) {
                // rawScript holds triples of [speaker or kind, tag, text]; k points at the text,
                // k-2 at the kind and k-1 at the tag.
                for (int k = 2; k < chapter.rawScript.size(); k += 3) {
                    text = (String) chapter.rawScript.elementAt(k);
                    String kind;
                    // Spoken lines are wrapped to the view width and each wrapped line becomes its
                    // own triple; info and case texts stay whole. The triples in lines are ordered
                    // [text, kind, tag].
                    if (!(kind = (String) chapter.rawScript.elementAt(k - 2)).equals("info") && !kind.equals("case")) {
                        String[] wrapped = GameUtil.wrapText(text, MapScreen.viewWidth);
                        for (int w = 0; w < wrapped.length; ++w) {
                            lines.addElement(wrapped[w]);
                            lines.addElement(chapter.rawScript.elementAt(k - 2));
                            lines.addElement(chapter.rawScript.elementAt(k - 1));
                        }
                    } else {
                        lines.addElement(text);
                        lines.addElement(chapter.rawScript.elementAt(k - 2));
                        lines.addElement(chapter.rawScript.elementAt(k - 1));
                    }
                }
                // Each built row has five strings: [0] text, [1] unit index of the speaker name,
                // [2] tag or "-1", [3] a code 0 to 3 and [4] a marker.
                chapter.script = new String[lines.size() / 3][5];
                row = -1;
                String speaker;
                String tag;
                for (i = 0; i < lines.size(); i += 3) {
                    ++row;
                    speaker = (String) lines.elementAt(i + 1);
                    tag = (String) lines.elementAt(i + 2);
                    // Case and info rows put their kind in the marker; yes and no rows put their
                    // tag there, both with code 0.
                    if (speaker.equals("case") || speaker.equals("info")) {
                        chapter.script[row][0] = (String) lines.elementAt(i);
                        chapter.script[row][1] = Integer.toString(Actor.indexOfName((String) lines.elementAt(i + 1)));
                        chapter.script[row][2] = "-1";
                        chapter.script[row][3] = Integer.toString(0);
                        chapter.script[row][4] = speaker;
                    } else if (tag.equals("yes") || tag.equals("no")) {
                        chapter.script[row][0] = (String) lines.elementAt(i);
                        chapter.script[row][1] = Integer.toString(Actor.indexOfName((String) lines.elementAt(i + 1)));
                        chapter.script[row][2] = "-1";
                        chapter.script[row][3] = Integer.toString(0);
                        chapter.script[row][4] = tag;
                    } else if (tag.equals("begin")) {
                        chapter.script[row][0] = (String) lines.elementAt(i);
                        chapter.script[row][1] = Integer.toString(Actor.indexOfName((String) lines.elementAt(i + 1)));
                        chapter.script[row][2] = "-1";
                        chapter.script[row][3] = Integer.toString(1);
                        chapter.script[row][4] = tag;
                    } else if (tag.equals("complete")) {
                        chapter.script[row][0] = (String) lines.elementAt(i);
                        chapter.script[row][1] = Integer.toString(Actor.indexOfName((String) lines.elementAt(i + 1)));
                        chapter.script[row][2] = "-1";
                        chapter.script[row][3] = Integer.toString(2);
                        chapter.script[row][4] = tag;
                    } else if (tag.equals("end")) {
                        chapter.script[row][0] = (String) lines.elementAt(i);
                        chapter.script[row][1] = Integer.toString(Actor.indexOfName((String) lines.elementAt(i + 1)));
                        chapter.script[row][2] = "-1";
                        chapter.script[row][3] = Integer.toString(3);
                        chapter.script[row][4] = tag;
                    } else {
                        // Any other tag is kept in column 2 with code 0 and marker "-1"; a plain
                        // line's tag is "-1" itself.
                        chapter.script[row][0] = (String) lines.elementAt(i);
                        chapter.script[row][1] = Integer.toString(Actor.indexOfName((String) lines.elementAt(i + 1)));
                        chapter.script[row][2] = (String) lines.elementAt(i + 2);
                        chapter.script[row][3] = Integer.toString(0);
                        chapter.script[row][4] = "-1";
                    }
                }
                // lines is reused for the next chapter, so it is emptied here.
                lines.removeAllElements();
                chapter.rawScript = null;



            }
        }
        // Pages are built for every dialog sequence in ResourceLoader.dialogSequences, including
        // the ones this script's talk commands just added.
        for (i = 0; i < ResourceLoader.dialogSequences.size(); ++i) {
            ((DialogSequence) ResourceLoader.dialogSequences.elementAt(i)).buildPages();
        }
        for (i = 0; i < ResourceLoader.units.length; ++i) {
            Actor.unlockSkills(ResourceLoader.units[i]);
        }
        // Only units marked active by setUnit or set, or by earlier loads, are listed for the map
        // screen.
        for (i = 0; i < ResourceLoader.units.length; ++i) {
            if (ResourceLoader.units[i].active) {
                mapUnitIndices.addElement(GameUtil.boxInt(i));
            }
        }
        MapScreen.mapUnitIndices = new int[mapUnitIndices.size()];
        for (i = 0; i < mapUnitIndices.size(); ++i) {
            int value = GameUtil.unboxInt((Integer) mapUnitIndices.elementAt(i));
            MapScreen.mapUnitIndices[i] = value;
        }
        // The map layer indices are remapped to the new list of map units.
        Actor.remapIndices(MapScreen.mapUnitIndices, "map");
    }

    /**
     * Tokens: chapter name, then the new state number that "if" conditions later compare against.
     */
    private static void applyMission(String[] tokens, int index) {
        Chapter chapter = Chapter.findByName(tokens[index + 1]);
        int value = Integer.parseInt(tokens[index + 2]);
        chapter.state = value;
    }

    /**
     * Turns off camera following and puts the map offset at the given tile column and row, in
     * pixels.
     */
    private static void applyMap(String[] tokens, int index) {
        GameMap.cameraEnabled = false;
        MapScreen.offsetX = Integer.parseInt(tokens[index + 1]) * GameMap.tileWidth;
        MapScreen.offsetY = Integer.parseInt(tokens[index + 2]) * GameMap.tileHeight;
    }

    /**
     * The roster check keeps a name from being added twice.
     */
    private static void addTeamMember(String[] tokens, int index) {
        if (Actor.roster.indexOf(tokens[index + 1]) == -1) {
            Actor.addToRoster(tokens[index + 1]);
        }
    }

    private static void removeTeamMember(String[] tokens, int index) {
        Actor.removeFromRoster(tokens[index + 1]);
    }

    /**
     * Tokens: map name, then four numbers stored as columns 0 to 3; column 4 is the map index.
     * applyUnit reads columns 0 and 1 as the tile origin and columns 2 and 3 as the extent.
     */
    private static void addInEntry(String[] tokens, int index) {
        ++inIndex;

        GameMap.entranceAreas[inIndex][0] = Integer.parseInt(tokens[index + 2]);
        GameMap.entranceAreas[inIndex][1] = Integer.parseInt(tokens[index + 3]);
        GameMap.entranceAreas[inIndex][2] = Integer.parseInt(tokens[index + 4]);
        GameMap.entranceAreas[inIndex][3] = Integer.parseInt(tokens[index + 5]);
        GameMap.entranceAreas[inIndex][4] = GameMap.indexOfMap(tokens[index + 1]);
    }

    /**
     * Same layout as addInEntry, written into GameMap.exitAreas.
     */
    private static void addOutEntry(String[] tokens, int index) {
        ++outIndex;

        GameMap.exitAreas[outIndex][0] = Integer.parseInt(tokens[index + 2]);
        GameMap.exitAreas[outIndex][1] = Integer.parseInt(tokens[index + 3]);
        GameMap.exitAreas[outIndex][2] = Integer.parseInt(tokens[index + 4]);
        GameMap.exitAreas[outIndex][3] = Integer.parseInt(tokens[index + 5]);
        GameMap.exitAreas[outIndex][4] = GameMap.indexOfMap(tokens[index + 1]);
    }

    /**
     * Marks the unit active and places it in one of two ways. If the token after the name is ";",
     * the unit goes to the centre of the entrance area that belongs to the current map; otherwise
     * it goes to the given tile with the given facing. Pixel positions are relative to the map
     * offset.
     */
    private static void applyUnit(String[] tokens, int index) {
        int mapIndex = GameMap.indexOfMap(GameMap.mapName);
        Actor actor = Actor.findByName(tokens[index + 1]);
        boolean atEntrance = false;
        actor.active = true;
        if (tokens[index + 2].equals(";")) {
            atEntrance = true;
        }
        if (atEntrance) {
            int i = 0;
            // Rows are scanned until the first unused one; when several entrances match the
            // current map, the last match decides the position.
            for (i = 0; i < GameMap.entranceAreas.length; ++i) {
                if (GameMap.entranceAreas[i][4] == -1) {
                    break;
                }
                if (GameMap.entranceAreas[i][4] == mapIndex) {
                    // Centre pixel = (2·origin + extent − 1)·tile/2. For example, origin 4, extent
                    // 3 and a 16-pixel tile give (8+3−1)·16/2 = 80, the left edge of tile 5, the
                    // middle of tiles 4–6.
                    actor.pixelX = (2 * GameMap.entranceAreas[i][0] + GameMap.entranceAreas[i][2] - 1) * GameMap.tileWidth / 2
                            - MapScreen.offsetX;
                    actor.pixelY = (2 * GameMap.entranceAreas[i][1] + GameMap.entranceAreas[i][3] - 1) * GameMap.tileHeight / 2
                            - MapScreen.offsetY;
                    actor.tileX = GameUtil.divideRounded(actor.pixelX, GameMap.tileWidth);
                    actor.tileY = GameUtil.divideRounded(actor.pixelY, GameMap.tileHeight);
                    // The sprite layer is drawn one tile above the unit's pixel y.
                    Actor.getLayer(actor, "map").setPosition(actor.pixelX, actor.pixelY - GameMap.tileHeight);
                }
            }
        } else {
            // A facing word that matches none of the four names leaves direction 0, east.
            int direction = 0;
            actor.tileX = Integer.parseInt(tokens[index + 2]);
            actor.tileY = Integer.parseInt(tokens[index + 3]);
            actor.pixelX = actor.tileX * GameMap.tileWidth - MapScreen.offsetX;
            actor.pixelY = actor.tileY * GameMap.tileHeight - MapScreen.offsetY;
            if (tokens[index + 4].equals("east")) {
                direction = 0;
            }
            if (tokens[index + 4].equals("south")) {
                direction = 1;
            }
            if (tokens[index + 4].equals("west")) {
                direction = 2;
            }
            if (tokens[index + 4].equals("north")) {
                direction = 3;
            }
            actor.direction = direction;
            Actor.syncLayer(actor, "map");
        }
    }

    /**
     * The final false marks this as a scripted level change, unlike the true passed when a fight
     * row prepares enemies.
     */
    private static void applyLevel(String[] tokens, int index) {
        Leveler.battler.applyLevel(Actor.findByName(tokens[index + 1]), Integer.parseInt(tokens[index + 2]), false);
    }

    /**
     * Tokens: "scene" or a unit name, tile count, direction word. "scene" makes a camera move (-1
     * in column 1), and an unknown direction word leaves the default 0.
     */
    private static void addMove(String[] tokens, int index) {
        int[] action = new int[4];

        if (tokens[index + 1].equals("scene")) {
            action[0] = 0;
            action[1] = -1;
        } else {
            int unitIndex = Actor.indexOfName(tokens[index + 1]);
            action[0] = 0;
            action[1] = unitIndex;
        }
        action[2] = Integer.parseInt(tokens[index + 2]);
        if (tokens[index + 3].equals("east")) {
            action[3] = 0;
        }
        if (tokens[index + 3].equals("south")) {
            action[3] = 1;
        }
        if (tokens[index + 3].equals("west")) {
            action[3] = 2;
        }
        if (tokens[index + 3].equals("north")) {
            action[3] = 3;
        }
        actions.addElement(action);
    }

    /**
     * Accepted forms: name text ; (four tokens), name face text ; or name text black ; (five), and
     * name face text black ; (six). Later tests override earlier ones, so the longest matching
     * form sets length. The six-token form is not taken when the token four places ahead is
     * "endIf".
     */
    private static void addTalk(String[] tokens, int index) {
        int[] action = new int[3];

        int length = 0;
        if (tokens[index + 3].equals(";")) {
            length = 4;
        }
        if (tokens[index + 4].equals(";")) {
            length = 5;
        }
        if (tokens[index + 5].equals(";") && !tokens[index + 4].equals("endIf")) {
            length = 6;
        }
        // Consecutive talk lines share one dialog sequence
        if (lastTalkIndex == -1 || index > lastTalkIndex + lastTalkLength) {
            // A talk that begins right after the previous one joins the same sequence and queues
            // no row. For example, a talk at token 10 with length 4 covers 10–13, so a talk at 14
            // joins, because 14 > 14 is false.
            currentTalk = new DialogSequence();
            ResourceLoader.dialogSequences.addElement(currentTalk);
            actions.addElement(action);
        }
        // For a joining talk this array is filled but never queued, so the queued row keeps the
        // dark flag of the first talk in the group.
        action[0] = 1;
        action[1] = ResourceLoader.dialogSequences.indexOf(currentTalk);
        int speaker = Actor.indexOfName(tokens[index + 1]);
        int faceIndex = -1;
        int darkBackground = 0;
        String text = null;
        // The four-token form has no face and no dark background.
        if (length == 4) {
            faceIndex = -1;
            text = tokens[index + 2];
        }
        // In the five-token form, "black" in the fourth position means no face with a dark
        // background; otherwise the third token is the face number.
        if (length == 5) {
            if (tokens[index + 3].equals("black")) {
                faceIndex = -1;
                text = tokens[index + 2];
                darkBackground = 1;
            } else {
                faceIndex = Integer.parseInt(tokens[index + 2]);
                text = tokens[index + 3];
            }
        }
        if (length == 6) {
            faceIndex = Integer.parseInt(tokens[index + 2]);
            text = tokens[index + 3];
            darkBackground = 1;
        }
        action[2] = darkBackground;
        currentTalk.addLine(speaker, faceIndex, text);
        // Recorded even for joining talks, so a chain of talks keeps extending the same sequence.
        lastTalkIndex = index;
        lastTalkLength = length;
    }

    /**
     * Accepted forms: text ; gives dark flag 0 and text black ; gives 1. Other shapes keep the
     * default 0. The row refers to the text by its position in infoMessages.
     */
    private static void addInfo(String[] tokens, int index) {
        int[] action;
        (action =
                new int[3])[0] = 2;
        action[1] = infoMessages.size();
        if (tokens[index + 2].equals(";")) {
            action[2] = 0;
        }
        if (tokens[index + 3].equals(";") && tokens[index + 2].equals("black")) {
            action[2] = 1;
        }
        infoMessages.addElement(tokens[index + 1]);
        actions.addElement(action);
    }

    /**
     * Tokens: animation name, tile x, tile y, speed, delay, loop count. The sprite is loaded from
     * /animation/<name>.sprite and .png and placed at the tile's pixel position.
     */
    private static void addPlayAnimation(String[] tokens, int index) {
        int tileX = Integer.parseInt(tokens[index + 2]);
        int tileY = Integer.parseInt(tokens[index + 3]);
        int[] action;
        (action =
                new int[4])[0] = 3;

        Sprite sprite;
        (sprite = new Sprite(new StringBuffer().append("/animation/").append(tokens[index + 1]).append(".sprite").toString(),
                new StringBuffer().append("/animation/").append(tokens[index + 1]).append(".png").toString()))
                .setSpeed(Integer.parseInt(tokens[index + 4]));

        sprite.setX(tileX * GameMap.tileWidth);

        sprite.setY(tileY * GameMap.tileHeight);
        ResourceLoader.sceneAnimations.addElement(sprite);
        playDelay = Integer.parseInt(tokens[index + 5]);
        // The last frame index is stored because update rewinds when getFrame() reaches it.
        action[1] = sprite.getFrameCount() - 1;
        action[2] = Integer.parseInt(tokens[index + 6]);
        action[3] = ResourceLoader.sceneAnimations.size() - 1;
        actions.addElement(action);
    }

    /**
     * The map name is resolved to its index while loading.
     */
    private static void addGoto(String[] tokens, int index) {
        int[] action;
        (action =
                new int[2])[0] = 4;
        action[1] = GameMap.indexOfMap(tokens[index + 1]);
        actions.addElement(action);
    }

    /**
     * The pair count is taken from the distance to the next ";". For example, "fight a 3 b 5 ;"
     * starting at index 0 has its ";" at 5, so (5−0−1)/2 = 2 pairs.
     */
    private static void addFight(String[] tokens, int index) {
        int i = 0;
        int pairCount = 0;
        int[] action;
        (action =
                new int[8])[0] = 5;
        for (i = index; i < tokens.length; ++i) {
            if (tokens[i].equals(";")) {
                pairCount = i;
                break;
            }
        }
        pairCount = (pairCount - index - 1) / 2;
        action[1] = pairCount;
        // Each pair stores the unit index resolved from the name, then its level.
        for (i = 0; i < pairCount; ++i) {
            action[2 + (i << 1)] = Actor.indexOfName(tokens[index + 1 + (i << 1)]);
            action[3 + (i << 1)] = Integer.parseInt(tokens[index + 2 + (i << 1)]);
        }
        actions.addElement(action);
    }

    /**
     * The single operand is the number of frames the sleep row waits.
     */
    private static void addSleep(String[] tokens, int index) {
        int[] action;
        (action =
                new int[2])[0] = 6;
        action[1] = Integer.parseInt(tokens[index + 1]);
        actions.addElement(action);
    }

    /**
     * Tokens: unit name, tile x, tile y, direction word. The unit is marked active while loading
     * so it is counted among the map units; its placement is applied when the row runs.
     */
    private static void addSet(String[] tokens, int index) {
        int[] action = new int[5];

        int direction = -1;
        action[0] = 7;

        action[1] = Actor.indexOfName(tokens[index + 1]);
        action[2] = Integer.parseInt(tokens[index + 2]);
        action[3] = Integer.parseInt(tokens[index + 3]);
        ResourceLoader.units[action[1]].active = true;
        if (tokens[index + 4].equals("east")) {
            direction = 0;
        }
        if (tokens[index + 4].equals("south")) {
            direction = 1;
        }
        if (tokens[index + 4].equals("west")) {
            direction = 2;
        }
        if (tokens[index + 4].equals("north")) {
            direction = 3;
        }
        // -1 remains when no direction word matched, and update then skips syncing the layer.
        action[4] = direction;
        actions.addElement(action);
    }

    /**
     * Loads a unit's definition once; the ready flag makes later calls for the same name return at
     * once. Tile position starts at -1 until a script places the unit. The unit's dialog script is
     * built at the end only if setTalk lines were added.
     */
    static void loadCharacter(String[] tokens, String characterName) {
        currentCharacterIndex = Actor.indexOfName(characterName);
        if (ResourceLoader.units[currentCharacterIndex].ready) {
            return;
        }
        ResourceLoader.units[currentCharacterIndex].ready = true;
        ResourceLoader.units[currentCharacterIndex].index = currentCharacterIndex;
        ResourceLoader.units[currentCharacterIndex].tileX = -1;
        ResourceLoader.units[currentCharacterIndex].tileY = -1;
        String prefix = null;
        int i = 0;
        for (i = 0; i < tokens.length; ++i) {
            prefix = null;
            if (tokens[i].length() >= 2) {
                prefix = tokens[i].substring(0, 2);
            }
            if (prefix != null && prefix.equals("if")) {
                i = findEndIf(tokens, i);
            }
            // animation tokens: layer name, then animation file. Each unit keeps flat [sprite,
            // layer name] pairs in layers.
            if (tokens[i].equals("animation")) {
                int cacheIndex = 0;
                Sprite sprite;
                // Reuse the image already loaded by another unit with the same animation
                if ((cacheIndex = animationCache.indexOf(tokens[i + 2])) == -1) {
                    // First use of this file: a new image is loaded and this unit is recorded as
                    // its owner.
                    sprite = new Sprite("/animation/" + tokens[i + 2] + ".sprite", "/animation/" + tokens[i + 2] + ".png");
                    animationCache.addElement(tokens[i + 2]);
                    animationCache.addElement(GameUtil.boxInt(currentCharacterIndex));
                } else {
                    // When the recorded owner has no "map" layer, the image is loaded again and a
                    // new pair is appended. indexOf still finds the first pair, so later lookups
                    // check the first owner again.
                    Actor owner;
                    if (Actor.getLayer(owner =
                            ResourceLoader.units[GameUtil.unboxInt((Integer) animationCache.elementAt(cacheIndex + 1))], "map") == null) {
                        sprite = new Sprite("/animation/" + tokens[i + 2] + ".sprite", "/animation/" + tokens[i + 2] + ".png");
                        animationCache.addElement(tokens[i + 2]);
                        animationCache.addElement(GameUtil.boxInt(currentCharacterIndex));
                    } else {
                        // Otherwise the new sprite shares the owner's already loaded image.
                        Image image = Actor.getLayer(owner, "map").getImage();
                        sprite = new Sprite("/animation/" + tokens[i + 2] + ".sprite",
                                image);
                    }
                }

                ResourceLoader.units[currentCharacterIndex].layers.addElement(sprite);
                ResourceLoader.units[currentCharacterIndex].layers.addElement(tokens[i + 1]);
            }
            // Numeric values become int attributes; everything else is stored as a string.
            if (tokens[i].equals("attribute")) {
                if (GameUtil.isNumeric(tokens[i + 2])) {
                    Actor.addIntAttribute(ResourceLoader.units[currentCharacterIndex], tokens[i + 1], Integer.parseInt(tokens[i + 2]));
                } else {
                    Actor.addStringAttribute(ResourceLoader.units[currentCharacterIndex], tokens[i + 1], tokens[i + 2]);
                }
            }
            if (tokens[i].equals("setSkill")) {
                addSkills(tokens, i);
            }
            if (tokens[i].equals("setTalk")) {
                addTalkLines(tokens, i);
            }
            if (tokens[i].equals("setEquip")) {
                addEquipment(tokens, i);
            }
            // setThing tokens: item name and a count, passed to Actor.addGlobalEffects.
            if (tokens[i].equals("setThing")) {
                Effect item = Effect.findByName(tokens[i + 1]);
                Actor.addGlobalEffects(item, Integer.parseInt(tokens[i + 2]));
            }
            if (tokens[i].equals("drop")) {
                addDrops(tokens, i);
            }
        }
        if (ResourceLoader.units[currentCharacterIndex].rawScript.size() != 0) {
            Actor.buildScript(ResourceLoader.units[currentCharacterIndex]);
        }
    }

    /**
     * Each index up to ";" adds a triple to skills: the skill, a boxed 0 and a boxed 1.
     */
    private static void addSkills(String[] tokens, int index) {
        for (int i = index + 1; i < tokens.length; ++i) {
            if (tokens[i].equals(";")) {
                break;
            }
            Actor2 skill = Actor2.byIndex(Integer.parseInt(tokens[i]));

            ResourceLoader.units[currentCharacterIndex].skills.addElement(skill);

            ResourceLoader.units[currentCharacterIndex].skills.addElement(GameUtil.boxInt(0));

            ResourceLoader.units[currentCharacterIndex].skills.addElement(GameUtil.boxInt(1));
        }
    }

    /**
     * Each name up to ";" is looked up as an Effect and added to the unit.
     */
    private static void addEquipment(String[] tokens, int index) {
        for (int i = index + 1; i < tokens.length; ++i) {
            if (tokens[i].equals(";")) {
                break;
            }
            Effect item = Effect.findByName(tokens[i]);

            Actor.addEffect(ResourceLoader.units[currentCharacterIndex], item);
        }
    }

    /**
     * Names up to ";" become the unit's dropNames array, and any earlier array is replaced.
     */
    private static void addDrops(String[] tokens, int index) {
        Vector drops = new Vector();
        for (int i = index + 1; i < tokens.length; ++i) {
            if (tokens[i].equals(";")) {
                break;
            }
            drops.addElement(tokens[i]);
        }
        ResourceLoader.units[currentCharacterIndex].dropNames = new String[drops.size()];
        for (int i = 0; i < drops.size(); ++i) {
            ResourceLoader.units[currentCharacterIndex].dropNames[i] = (String) drops.elementAt(i);
        }
    }

    /**
     * Forms: setTalk text ; gives tag "-1", and setTalk tag text ; keeps the tag token. Each
     * wrapped line adds a triple [line, unit index, tag] to the unit's rawScript.
     */
    private static void addTalkLines(String[] tokens, int index) {
        // Guards the index + 2 read at the end of the token list.
        if (index + 2 >= tokens.length) {
            return;
        }
        if (tokens[index + 2].equals(";")) {
            Actor.addOffset(ResourceLoader.units[currentCharacterIndex]);
            String[] wrapped = GameUtil.wrapText(tokens[index + 1], MapScreen.viewWidth);
            for (int i = 0; i < wrapped.length; ++i) {
                ResourceLoader.units[currentCharacterIndex].rawScript.addElement(wrapped[i]);
                ResourceLoader.units[currentCharacterIndex].rawScript.addElement(Integer.toString(currentCharacterIndex));
                ResourceLoader.units[currentCharacterIndex].rawScript.addElement(Integer.toString(-1));
            }
        } else if (tokens[index + 3].equals(";")) {
            // Both forms call Actor.addOffset once per setTalk, before the wrapped lines are
            // added.
            Actor.addOffset(ResourceLoader.units[currentCharacterIndex]);
            String[] wrapped = GameUtil.wrapText(tokens[index + 2], MapScreen.viewWidth);
            for (int i = 0; i < wrapped.length; ++i) {
                ResourceLoader.units[currentCharacterIndex].rawScript.addElement(wrapped[i]);
                ResourceLoader.units[currentCharacterIndex].rawScript.addElement(Integer.toString(currentCharacterIndex));

                ResourceLoader.units[currentCharacterIndex].rawScript.addElement(tokens[index + 1]);
            }
        }
    }

    /**
     * Fills one skill from its tokens. Every skill shares cachedImage and the single
     * Actor2.sprite, both created on the first animation token; later skills store only their
     * animation number.
     */
    static void loadSkill(String[] tokens, int skillIndex) {
        currentSkill = Actor2.byIndex(skillIndex);
        for (int i = 0; i < tokens.length; ++i) {
            if (tokens[i].equals("animation")) {
                if (cachedImage == null) {
                    cachedImage = ResourceLoader.loadImage("/animation/" + tokens[i + 1]);
                }
                if (Actor2.sprite == null) {
                    Actor2.sprite = ResourceLoader.createSpriteWithImage(tokens[i + 1], cachedImage);
                }
                currentSkill.animation = Integer.parseInt(tokens[i + 2]);
            }
            if (tokens[i].equals("attribute")) {
                if (GameUtil.isNumeric(tokens[i + 2])) {
                    Actor2.addIntAttribute(currentSkill, tokens[i + 1], Integer.parseInt(tokens[i + 2]));
                } else {
                    Actor2.addStringAttribute(currentSkill, tokens[i + 1], tokens[i + 2]);
                }
            }
            // Conditions are flat pairs of [name, boxed int].
            if (tokens[i].equals("setFront")) {
                currentSkill.conditions.addElement(tokens[i + 1]);
                currentSkill.conditions.addElement(GameUtil.parseBoxedInt(tokens[i + 2]));
            }
            if (tokens[i].equals("setArea")) {
                currentSkill.area = Integer.parseInt(tokens[i + 1]);
            }
            if (tokens[i].equals("setTime")) {
                currentSkill.duration = Integer.parseInt(tokens[i + 1]);
            }
            if (tokens[i].equals("setGroup")) {
                currentSkill.targetSide = tokens[i + 1];
            }
            // Show values are pairs of [kind, boxed number]. "50%" becomes "%" and 50, while "50"
            // becomes "int" and 50.
            if (tokens[i].equals("setShow")) {
                if (GameUtil.endsWithPercent(tokens[i + 1])) {
                    currentSkill.showValues.addElement("%");
                    String number = tokens[i + 1].substring(0, tokens[i + 1].length() - 1);
                    currentSkill.showValues.addElement(GameUtil.parseBoxedInt(number));
                } else {
                    currentSkill.showValues.addElement("int");
                    currentSkill.showValues.addElement(GameUtil.parseBoxedInt(tokens[i + 1]));
                }
            }
            // Each setEffect adds five elements: the first two tokens, the kind ("%" or "int"),
            // the number, and the fourth token.
            if (tokens[i].equals("setEffect")) {
                currentSkill.effects.addElement(tokens[i + 1]);
                currentSkill.effects.addElement(tokens[i + 2]);
                if (GameUtil.endsWithPercent(tokens[i + 3])) {
                    currentSkill.effects.addElement("%");
                    String number = tokens[i + 3].substring(0, tokens[i + 3].length() - 1);
                    currentSkill.effects.addElement(GameUtil.parseBoxedInt(number));
                } else {
                    currentSkill.effects.addElement("int");
                    currentSkill.effects.addElement(GameUtil.parseBoxedInt(tokens[i + 3]));
                }
                currentSkill.effects.addElement(tokens[i + 4]);
            }
        }
    }

    /**
     * Fills one item: attributes as flat [name, value] pairs, setEffect as five-element groups
     * like loadSkill, setArea and the setDrop chance.
     */
    static void loadItem(String[] tokens, int itemIndex) {
        currentItem = Effect.getByIndex(itemIndex);
        for (int i = 0; i < tokens.length; ++i) {
            if (tokens[i].equals("attribute")) {
                if (GameUtil.isNumeric(tokens[i + 2])) {
                    currentItem.attributes.addElement(tokens[i + 1]);

                    currentItem.attributes.addElement(GameUtil.boxInt(Integer.parseInt(tokens[i + 2])));
                } else {
                    currentItem.attributes.addElement(tokens[i + 1]);
                    currentItem.attributes.addElement(tokens[i + 2]);
                }
            }
            if (tokens[i].equals("setArea")) {
                currentItem.area = Integer.parseInt(tokens[i + 1]);
            }
            if (tokens[i].equals("setEffect")) {
                currentItem.entries.addElement(tokens[i + 1]);
                currentItem.entries.addElement(tokens[i + 2]);
                if (GameUtil.endsWithPercent(tokens[i + 3])) {
                    currentItem.entries.addElement("%");

                    String number = tokens[i + 3].substring(0, tokens[i + 3].length() - 1);
                    currentItem.entries.addElement(GameUtil.parseBoxedInt(number));
                } else {
                    currentItem.entries.addElement("int");
                    currentItem.entries.addElement(GameUtil.parseBoxedInt(tokens[i + 3]));
                }
                currentItem.entries.addElement(tokens[i + 4]);
            }
            // Tokens other than setDrop skip the chance assignment.
            if (!tokens[i].equals("setDrop")) {
                continue;
            }
            currentItem.chance = Integer.parseInt(tokens[i + 1]);
        }
    }

    /**
     * Fills one chapter. setUnitName must come before any setTalk, because setTalk lines are
     * written to the unit at currentChapter.unitIndex.
     */
    static void loadChapter(String[] tokens, int chapterIndex) {
        currentChapter = Chapter.getByIndex(chapterIndex);
        for (int i = 0; i < tokens.length; ++i) {
            if (tokens[i].equals("setUnitName")) {
                currentChapter.unitIndex = Actor.indexOfName(tokens[i + 1]);
            }
            if (tokens[i].equals("setName")) {
                currentChapter.name = tokens[i + 1];
            }
            if (tokens[i].equals("setType")) {
                tokens[i + 1].equals("talk");
                tokens[i + 1].equals("fight");
                tokens[i + 1].equals("thing");
            }
            if (tokens[i].equals("setIntro")) {
                currentChapter.description = tokens[i + 1];
            }
            if (tokens[i].equals("setFront")) {
                currentChapter.requirements.addElement(tokens[i + 1]);
            }
            // Goals are stored as flat pairs of the two tokens.
            if (tokens[i].equals("setNeed")) {
                currentChapter.goals.addElement(tokens[i + 1]);
                currentChapter.goals.addElement(tokens[i + 2]);
            }
            // Money and exp prizes are single boxed ints; a thing prize adds a pair of two boxed
            // ints.
            if (tokens[i].equals("setPrize")) {
                if (tokens[i + 1].equals("money")) {
                    currentChapter.moneyRewards.addElement(GameUtil.boxInt(Integer.parseInt(tokens[i + 2])));
                }
                if (tokens[i + 1].equals("exp")) {
                    currentChapter.expRewards.addElement(GameUtil.boxInt(Integer.parseInt(tokens[i + 2])));
                }
                if (tokens[i + 1].equals("thing")) {
                    currentChapter.itemRewards.addElement(GameUtil.boxInt(Integer.parseInt(tokens[i + 2])));
                    currentChapter.itemRewards.addElement(GameUtil.boxInt(Integer.parseInt(tokens[i + 3])));
                }
            }
            if (tokens[i].equals("setTalk")) {
                // Guards the i + 2 read near the end of the token list.
                if (i + 2 >= tokens.length) {
                    continue;
                }
                // The two- and three-token forms write wrapped lines to the chapter's unit, just
                // like addTalkLines.
                if (tokens[i + 2].equals(";")) {
                    Actor.addOffset(ResourceLoader.units[currentChapter.unitIndex]);

                    String[] wrapped = GameUtil.wrapText(tokens[i + 1], MapScreen.viewWidth);
                    for (int j = 0; j < wrapped.length; ++j) {
                        ResourceLoader.units[currentChapter.unitIndex].rawScript.addElement(wrapped[j]);
                        ResourceLoader.units[currentChapter.unitIndex].rawScript.addElement(Integer.toString(currentChapter.unitIndex));

                        ResourceLoader.units[currentChapter.unitIndex].rawScript.addElement(Integer.toString(-1));
                    }
                    continue;
                }
                if (tokens[i + 3].equals(";")) {
                    Actor.addOffset(ResourceLoader.units[currentChapter.unitIndex]);

                    String[] wrapped = GameUtil.wrapText(tokens[i + 2], MapScreen.viewWidth);
                    for (int j = 0; j < wrapped.length; ++j) {
                        ResourceLoader.units[currentChapter.unitIndex].rawScript.addElement(wrapped[j]);
                        ResourceLoader.units[currentChapter.unitIndex].rawScript.addElement(Integer.toString(currentChapter.unitIndex));
                        ResourceLoader.units[currentChapter.unitIndex].rawScript.addElement(tokens[i + 1]);
                    }
                    continue;
                }
                // The four-token form adds a raw triple [token 2, "-1", token 3] to the chapter;
                // token 1 is not stored.
                if (tokens[i + 4].equals(";")) {
                    if (tokens[i + 2].equals("info")) {
                        currentChapter.rawScript.addElement("info");
                        currentChapter.rawScript.addElement("-1");
                        currentChapter.rawScript.addElement(tokens[i + 3]);
                        continue;
                    }
                    if (tokens[i + 2].equals("case")) {
                        currentChapter.rawScript.addElement("case");
                        currentChapter.rawScript.addElement("-1");
                        currentChapter.rawScript.addElement(tokens[i + 3]);
                        continue;
                    }
                    currentChapter.rawScript.addElement(tokens[i + 2]);
                    currentChapter.rawScript.addElement("-1");
                    currentChapter.rawScript.addElement(tokens[i + 3]);
                    continue;
                }
                // The five-token form adds [token 2, tag, token 4]. For example, "setTalk n hero
                // begin Go ;" gives (hero, begin, Go), which loadScript later turns into a row
                // with code 1.
                if (tokens[i + 5].equals(";")) {
                    if (tokens[i + 3].equals("yes")) {
                        currentChapter.rawScript.addElement(tokens[i + 2]);
                        currentChapter.rawScript.addElement("yes");
                        currentChapter.rawScript.addElement(tokens[i + 4]);
                        continue;
                    }
                    if (tokens[i + 3].equals("no")) {
                        currentChapter.rawScript.addElement(tokens[i + 2]);
                        currentChapter.rawScript.addElement("no");
                        currentChapter.rawScript.addElement(tokens[i + 4]);
                        continue;
                    }
                    if (tokens[i + 3].equals("begin")) {
                        currentChapter.rawScript.addElement(tokens[i + 2]);
                        currentChapter.rawScript.addElement("begin");
                        currentChapter.rawScript.addElement(tokens[i + 4]);
                        continue;
                    }
                    if (tokens[i + 3].equals("complete")) {
                        currentChapter.rawScript.addElement(tokens[i + 2]);
                        currentChapter.rawScript.addElement("complete");
                        currentChapter.rawScript.addElement(tokens[i + 4]);
                        continue;
                    }
                    if (tokens[i + 3].equals("end")) {
                        currentChapter.rawScript.addElement(tokens[i + 2]);
                        currentChapter.rawScript.addElement("end");
                        currentChapter.rawScript.addElement(tokens[i + 4]);
                        continue;
                    }
                    currentChapter.rawScript.addElement(tokens[i + 2]);
                    currentChapter.rawScript.addElement(tokens[i + 3]);
                    currentChapter.rawScript.addElement(tokens[i + 4]);
                }
            }
        }
    }

    // Evaluates an "if" token, runs its block when true and returns the index of the matching "endIf"
    private static int findEndIf(String[] tokens, int index) {
        // Conditions are counted by looking for '&' and '|' in the if token, once for each of the
        // five operators.
        int conditionCount = 0;
        int joinOperator = -1;
        for (int i = 0; i < operators.length; ++i) {
            if (GameUtil.indexOfChar(tokens[index], operators[3], true) != -1) {
                ++conditionCount;
            }
            if (GameUtil.indexOfChar(tokens[index], operators[4], true) != -1) {
                ++conditionCount;
            }
        }
        boolean[] results;
        if (conditionCount > 0) {
            results = new boolean[conditionCount];
        } else {
            results = new boolean[1];
        }
        // evaluateCondition splits on '&' and '|' itself, so every entry holds the value of the
        // whole condition. substring(3, length−1) drops the first three characters and the last
        // one; a token written as if(x=1) yields x=1.
        if (conditionCount > 0) {
            for (int i = 0; i < conditionCount; ++i) {
                int andPosition = GameUtil.indexOfChar(tokens[index], operators[3], true);
                int orPosition = GameUtil.indexOfChar(tokens[index], operators[4], true);
                if (andPosition != -1) {
                    results[i] = evaluateCondition(tokens[index].substring(3, tokens[index].length() - 1));
                    joinOperator = 3;
                }
                if (orPosition != -1) {
                    results[i] = evaluateCondition(tokens[index].substring(3, tokens[index].length() - 1));
                    joinOperator = 4;
                }
            }
        } else {
            results[0] = evaluateCondition(tokens[index].substring(3, tokens[index].length() - 1));
        }
        // All entries are equal, so both the all-true and the any-true tests pass exactly when the
        // condition is true, and the block then runs.
        if (conditionCount > 0) {
            int allTrueCount = 0;

            int anyTrueCount = 0;

            if (joinOperator == 3) {
                for (int i = 0; i < conditionCount; ++i) {
                    if (results[i]) {
                        ++allTrueCount;
                    }
                }
                if (allTrueCount == conditionCount) {
                    runBlock(tokens, index);
                }
            }
            if (joinOperator == 4) {
                for (int i = 0; i < conditionCount; ++i) {
                    if (results[i]) {
                        ++anyTrueCount;
                    }
                }
                if (anyTrueCount > 0) {
                    runBlock(tokens, index);
                }
            }
        } else if (results[0]) {
            runBlock(tokens, index);
        }
        // Returns the first endIf at or after the if token, or -1 when there is none; loadScript
        // resumes after it.
        for (int i = index; i < tokens.length; ++i) {
            if (tokens[i].equals("endIf")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits at the first '|' if there is one, otherwise at the first '&', and recurses. This
     * makes '|' bind looser: "a=1&b=2|c=3" evaluates as (a=1&b=2) || (c=3).
     */
    private static boolean evaluateCondition(String conditionText) {
        int join = conditionText.indexOf(operators[4]) != -1 ? conditionText.indexOf(operators[4]) : conditionText.indexOf(operators[3]);
        if (join != -1) {
            return conditionText.charAt(join) == operators[4] ? evaluateCondition(conditionText.substring(0, join)) || evaluateCondition(conditionText.substring(join + 1))
                    : evaluateCondition(conditionText.substring(0, join)) && evaluateCondition(conditionText.substring(join + 1));
        }
        int position = -1;
        String name = null;
        char operator = 0;
        int value = 0;
        // A later operator found in the text overrides an earlier one. A value that is not numeric
        // stays 0.
        for (int i = 0; i < operators.length; ++i) {
            if ((position = GameUtil.indexOfChar(conditionText, operators[i], true)) != -1) {
                name = conditionText.substring(0, position);
                operator = operators[i];
                if (GameUtil.isNumeric(conditionText.substring(position + 1, conditionText.length()))) {
                    value = Integer.parseInt(conditionText.substring(position + 1, conditionText.length()));
                }
            }
        }
        boolean result = false;

        Chapter chapter;
        // inNum compares the loaded map's visit count using '=', '>' or '<'.
        if (name.equals("inNum")) {
            int mapIndex = GameMap.indexOfMap(currentMapName);
            if (operator == operators[0] && GameMap.visitCounts[mapIndex] == value) {
                result = true;
            }
            if (operator == operators[1] && GameMap.visitCounts[mapIndex] > value) {
                result = true;
            }
            if (operator == operators[2] && GameMap.visitCounts[mapIndex] < value) {
                result = true;
            }
        }
        if (result) {
            return result;
        }

        // Any other name, or a false inNum, falls through to a chapter lookup, which is true when
        // the chapter's state equals the value whatever the operator.
        if ((chapter = Chapter.findByName(name)) != null) {
            if (chapter.state == value) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Applies or queues the commands from the if token up to the first endIf, using the same
     * handlers as loadScript except name, enemy and mapEnemy.
     */
    private static void runBlock(String[] tokens, int index) {
        for (int i = index; i < tokens.length; ++i) {
            if (tokens[i].equals("endIf")) {
                return;
            }
            if (tokens[i].equals("setMap")) {
                applyMap(tokens, i);
            }
            if (tokens[i].equals("setMission")) {
                applyMission(tokens, i);
            }
            if (tokens[i].equals("addTeam")) {
                addTeamMember(tokens, i);
            }
            if (tokens[i].equals("removeTeam")) {
                removeTeamMember(tokens, i);
            }
            if (tokens[i].equals("setIn")) {
                addInEntry(tokens, i);
            }
            if (tokens[i].equals("setOut")) {
                addOutEntry(tokens, i);
            }
            if (tokens[i].equals("setUnit")) {
                applyUnit(tokens, i);
            }
            if (tokens[i].equals("setLv")) {
                applyLevel(tokens, i);
            }
            if (tokens[i].equals("set")) {
                addSet(tokens, i);
            }
            if (tokens[i].equals("move")) {
                addMove(tokens, i);
            }
            if (tokens[i].equals("talk")) {
                addTalk(tokens, i);
            }
            if (tokens[i].equals("info")) {
                addInfo(tokens, i);
            }
            if (tokens[i].equals("play")) {
                addPlayAnimation(tokens, i);
            }
            if (tokens[i].equals("goto")) {
                addGoto(tokens, i);
            }
            if (tokens[i].equals("fight")) {
                addFight(tokens, i);
            }
            if (tokens[i].equals("sleep")) {
                addSleep(tokens, i);
            }
        }
    }
}
