/*
 * Models a game unit as a bag of named attributes, stacked sprites, skills and applied effects,
 * and gathers the static logic that acts on units. Movement steps the player eight pixels at a
 * time on the tile map, scrolls MapScreen's offsets and records the exit area the player stands
 * in. processEvents opens and advances dialogues from chapter scripts or from a unit's own talk
 * table, and keeps all of its progress in MapScreen statics between calls. Effects move between a
 * shared pool, where duplicate entries count as quantity, and individual units, whose stats change
 * on the way in and out. startBattle fills MapScreen.fightUnitIndices from the roster and the
 * picked enemies, then sorts it with remapIndices, and every unit is found in ResourceLoader.units
 * at the same slot as its name in ResourceLoader.unitNames.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Each unit-changing static helper reads and writes the fields of the Actor passed to it, while
 * the static fields below (roster, enemyNames, allEffects and the shared sprites) are common to
 * all units.
 */
public final class Actor implements Layout {

    /**
	 * A unit representation used on the map and in fights. Unit state is
	 * stored by index. <br/> <b>NB</b> All static unit modification methods
	 * take the Actor to change as the first parameter.
	 */

    private Vector attributes = new Vector();											// Attribute names and values, stored in pairs
    /**
     * Slot of this unit in ResourceLoader.units; processEvents compares it so the moving unit
     * never talks to itself.
     */
    int index;										// Collection index
    /**
     * Holds each sprite immediately followed by its name string, which is how getLayer finds a
     * sprite: it looks up the name and steps back one slot.
     */
    Vector layers = new Vector(5);											// Visual layers
    int tileX;										// Logic coordinates
    int tileY;
    int pixelX;										// Pixel coordinates
    int pixelY;
    /**
     * Only active units can be talked to, and remapIndices with type "map" builds sort keys only
     * for active units.
     */
    boolean active = false;						// Is shown on the map
    /**
     * Set by startBattle for the party and the picked enemies and cleared by clearFighting;
     * remapIndices with type "fight" sorts only units with this flag set.
     */
    boolean inFight = false;						// Is being used in a battle map
    boolean ready = false;
    /**
     * Direction code 0 right, 1 down, 2 left, 3 up; stepDirection stores it and syncLayer uses it
     * as the map sprite's animation index.
     */
    int direction;									// Direction
    /**
     * Shared by every unit; processEvents sets its animation from column 2 of the current dialogue
     * line.
     */
    static Sprite emoteSprite;								// Reusable sprites
    static Sprite missionSignSprite;
    /**
     * Flat list filled three strings per line; buildScript turns each triple into one row of
     * script, and addOffset reads its size to mark where a talk block starts.
     */
    Vector rawScript = new Vector();					// Script parts
    /**
     * Rows of five columns; buildScript fills columns 0 to 2, which processEvents reads as text,
     * speaker unit index and emote frame.
     */
    String[][] script;								// Constructed script
    private Vector offsets = new Vector();				// Stored offsets
    /**
     * Party member names; addToRoster keeps each name at most once.
     */
    static Vector roster = new Vector();				// Current player party
    /**
     * Enemy names of the current or last battle, set by startBattle or setEnemyNames.
     */
    static String[] enemyNames;
    /**
     * Flat triples of skill object, unlocked flag (1 when unlocked) and level, so a skill at slot
     * i has its flag at i+1 and its level at i+2.
     */
    Vector skills = new Vector();					// Skills: skill, unlocked flag, level
    /**
     * Effects applied to this unit; when only addEffect adds to it, it holds at most one effect
     * per "type" attribute.
     */
    Vector effects = new Vector();
    /**
     * Global pool of effects held by no unit; the same Effect object may appear many times, and
     * the number of copies is its quantity as reported by getEffectsByType, getEffectsByName and
     * countEffects.
     */
    private static Vector allEffects = new Vector(100);
    /**
     * Effect names rolled by rollDrops, each looked up with Effect.findByName.
     */
    String[] dropNames;
    static Sprite encounterSprite;
    public static boolean rewardsPending = false;

    /**
     * The returned slot is also the unit's slot in ResourceLoader.units; -1 for a null or unknown
     * name.
     */
    public static int indexOfName(String name) {
        if (name == null) {
            return -1;
        }
        int nameIndex;
        if ((nameIndex = ResourceLoader.unitNames.indexOf(name)) == -1) {
            return -1;
        }
        return nameIndex;
    }

    /**
     * Resolves the name through the same slot in ResourceLoader.units; null for a null or unknown
     * name, so callers that use the result at once need a known name.
     */
    public static Actor findByName(String name) {
        if (name == null) {
            return null;
        }
        int nameIndex;
        if ((nameIndex = ResourceLoader.unitNames.indexOf(name)) == -1) {
            return null;
        }
        return ResourceLoader.units[nameIndex];
    }

    public final int getTileX() {
        return tileX;
    }

    public final int getTileY() {
        return tileY;
    }

    public final int getPixelX() {
        return pixelX;
    }

    public final int getPixelY() {
        return pixelY;
    }

    public final int getDirection() {
        return direction;
    }

    public final void setTileX(int tileX) {
        this.tileX = tileX;
    }

    public final void setTileY(int tileY) {
        this.tileY = tileY;
    }

    public final void setPixelX(int pixelX) {
        this.pixelX = pixelX;
    }

    public final void setPixelY(int pixelY) {
        this.pixelY = pixelY;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Appends name and value as two adjacent entries with no duplicate check, so if a name is
     * added twice the first pair is the one every lookup finds.
     */
    public static void addIntAttribute(Actor actor, String name, int value) {
        actor.attributes.addElement(name);
        actor.attributes.addElement(GameUtil.boxInt(value));
    }

    public static void addStringAttribute(Actor actor, String name, String value) {
        actor.attributes.addElement(name);
        actor.attributes.addElement(value);
    }

    /**
     * Replaces the slot right after the first entry equal to name, so the name must already have
     * been added with addIntAttribute or addStringAttribute.
     */
    public static void setIntAttribute(Actor actor, String name, int value) {
        actor.attributes.setElementAt(GameUtil.boxInt(value), actor.attributes.indexOf(name) + 1);
    }

    public static void setStringAttribute(Actor actor, String name, String value) {
        actor.attributes.setElementAt(value, actor.attributes.indexOf(name) + 1);
    }

    public static void setEmoteSprite(String name) {
        emoteSprite = ResourceLoader.createSprite(name);
    }

    public static void setMissionSignSprite(String name) {
        missionSignSprite = ResourceLoader.createSprite(name);
    }

    /**
     * Reads the slot after the first entry equal to the name and returns -1 when the name is
     * absent or the value is not an Integer, so a stored -1 cannot be told apart from a missing
     * attribute; addEffect and removeEffect rely on this -1 to skip stats the unit lacks.
     */
    public static int getIntAttribute(Actor actor, String attributeName) {
        int attrIndex;
        if ((attrIndex = actor.attributes.indexOf(attributeName)) == -1) {
            return -1;
        }

        if (!(actor.attributes.elementAt(attrIndex + 1) instanceof Integer)) {
            return -1;
        }

        return GameUtil.unboxInt((Integer) actor.attributes.elementAt(attrIndex + 1));
    }

    /**
     * Same lookup as getIntAttribute for String values; null when the name is absent or the value
     * is not a String.
     */
    public static String getStringAttribute(Actor actor, String attributeName) {
        int attrIndex;
        if ((attrIndex = actor.attributes.indexOf(attributeName)) == -1) {
            return null;
        }

        if (!(actor.attributes.elementAt(attrIndex + 1) instanceof String)) {
            return null;
        }

        return actor.attributes.elementAt(attrIndex + 1).toString();
    }

    /**
     * The sprite is stored just before its name, hence the minus one; an unknown name gives -1 - 1
     * = -2 and returns null.
     */
    public static Sprite getLayer(Actor actor, String layerName) {
        int layerIndex;
        if ((layerIndex = actor.layers.indexOf(layerName) - 1) == -2) {
            return null;
        }

        if (actor.layers.size() == 0) {
            return null;
        }

        return (Sprite) actor.layers.elementAt(layerIndex);
    }

    /**
	 * Move the initiator ("player") unit to a specified direction; provided
	 * that it is not out of scrolling bounds and doesn't hit a blocked area.
	 *
	 * @param	actor	the unit to move
	 * @param	currentDirection	a direction code (0 - right, 1 - down,
	 *        2 - left, 3 - up)
	 */

    public static void move(Actor actor, int currentDirection) {
        // Don't move if no direction was provided or a battle is starting
        if (currentDirection == -1 || GameMap.inBattle || ScriptRunner.hasCurrentEntry()) {
            // Returning here also skips the exit-area check below, so ResourceLoader.nextMapIndex
            // is left as it was.
            return;
        }

        // Allowed scrolling space
        int mapMaxX = GameMap.mapWidth * GameMap.tileWidth;
        // Map size in pixels; added to the current scroll offset to tell whether the view can
        // still scroll right or down.
        int mapMaxY = GameMap.mapHeight * GameMap.tileHeight;

        // Move
        if (currentDirection == 0) {
            // Right: the unit always steps, and once it is at or past the threshold 120 - offsetX
            // the view also scrolls by 8 pixels, but only while the map's right edge, mapMaxX +
            // offsetX, is still beyond viewWidth. Example: mapMaxX 320, offsetX -192 and viewWidth
            // 128 give 128, not greater, so scrolling stops there.
            if (actor.pixelX < 120 - MapScreen.offsetX) {
                stepDirection(actor, currentDirection);
            } else {
                stepDirection(actor, currentDirection);
                if (mapMaxX + MapScreen.offsetX > MapScreen.viewWidth) {
                    MapScreen.offsetX -= 8;
                }
            }
        }

        // Down works the same way on the vertical axis with the threshold 160 - offsetY and
        // viewHeight.
        if (currentDirection == 1) {
            if (actor.pixelY < 160 - MapScreen.offsetY) {
                stepDirection(actor, currentDirection);
            } else {
                stepDirection(actor, currentDirection);
                if (mapMaxY + MapScreen.offsetY > MapScreen.viewHeight) {
                    MapScreen.offsetY -= 8;
                }
            }
        }

        // Left: scrolling back raises offsetX by 8 only while it is negative, so the offset never
        // goes above 0.
        if (currentDirection == 2) {
            if (actor.pixelX > 120 - MapScreen.offsetX) {
                stepDirection(actor, currentDirection);
            } else {
                stepDirection(actor, currentDirection);
                if (MapScreen.offsetX < 0) {
                    MapScreen.offsetX += 8;
                }
            }
        }

        // Up mirrors left for offsetY.
        if (currentDirection == 3) {
            if (actor.pixelY > 160 - MapScreen.offsetY) {
                stepDirection(actor, currentDirection);
            } else {
                stepDirection(actor, currentDirection);
                if (MapScreen.offsetY < 0) {
                    MapScreen.offsetY += 8;
                }
            }

        }

        // Record the area the unit stands in
        for (int i = 0; i < GameMap.exitAreas.length; i++) {
            // Each exit area row is tile x, tile y, width, height and target map index; the bounds
            // are turned into pixels and shifted left by 8 and up by one tile. Example with
            // 16-pixel tiles, x 2 and width 3: pixelX from 2*16-8 = 24 to 5*16-8 = 72. The first
            // matching area sets ResourceLoader.nextMapIndex and ends the method.
            if (actor.pixelX >= (GameMap.exitAreas[i][0] * GameMap.tileWidth - 8)
                    && actor.pixelX <= ((GameMap.exitAreas[i][0] + GameMap.exitAreas[i][2]) * GameMap.tileWidth - 8)
                    && actor.pixelY >= (GameMap.exitAreas[i][1] * GameMap.tileHeight - GameMap.tileHeight)
                    && actor.pixelY <= ((GameMap.exitAreas[i][1] + GameMap.exitAreas[i][3]) * GameMap.tileHeight) - GameMap.tileHeight) {
                ResourceLoader.nextMapIndex = GameMap.exitAreas[i][4];
                return;
            }
        }
    }

    /**
     * Called for the player unit: first opens a dialogue when a talk key is pressed next to
     * another active unit, then, while a dialogue is visible, advances it on talk or choice keys
     * and applies each line's tag, speaker and emote frame. Progress lives in MapScreen statics,
     * so a dialogue spans many calls.
     */
    public static void processEvents(Actor actor) {
        // While a script runs nothing happens, including the key release at the end.
        if (ScriptRunner.isScriptRunning) {
            return;
        }

        int x1 = actor.pixelX;
        int y1 = actor.pixelY;

        // Key bits 0x10 or 0x4000 start a conversation, and only when no dialogue is already open.
        if (!MapScreen.dialogueVisible && ((InputState.keys & 0x10) != 0 || (InputState.keys & 0x4000) != 0)) {
            for (int i = 0; i < ResourceLoader.units.length; i++) {
                if (actor.index != ResourceLoader.units[i].index) {
                    if (!ResourceLoader.units[i].active) {
                        continue;
                    }

                    int x2 = ResourceLoader.units[i].pixelX;
                    int y2 = ResourceLoader.units[i].pixelY;

                    // Proximity box: within one tile either side horizontally, and from two tiles
                    // above to one tile below vertically. Example with 16-pixel tiles and the
                    // other unit at (100, 100): x from 84 to 116, y from 68 to 116. The first
                    // active unit inside the box is the one spoken to.
                    if (x1 <= x2 + GameMap.tileWidth && x1 >= x2 - GameMap.tileWidth && y1 <= y2 + GameMap.tileHeight && y1 >= y2 - GameMap.tileHeight * 2) {
                        // Chapters whose unitIndex is this unit are checked in list order; the
                        // first one that makes the dialogue visible supplies the script and ends
                        // the search.
                        for (int n = 0; n < ResourceLoader.chapters.size(); n++) {
                            Chapter chapter;
                            if ((chapter = (Chapter) ResourceLoader.chapters.elementAt(n)).unitIndex == i) {
                                boolean requirementsMet = false;
                                boolean canBegin = false;
                                // A chapter can begin only from state 0 with a non-null
                                // requirement list: an empty list passes, otherwise every named
                                // chapter must be in state 3. Example: requirements a and b with a
                                // at 3 and b at 1 give endedCount 1 of 2, so it cannot begin.
                                if (chapter.state == 0 && chapter.requirements != null) {
                                    int endedCount = 0;
                                    if (chapter.requirements.size() != 0) {
                                        for (int k = 0; k < chapter.requirements.size(); k++) {
                                            String requiredChapter = (String) chapter.requirements.elementAt(k);
                                            if (Chapter.findByName(requiredChapter).state == 3) {
                                                endedCount++;
                                            }
                                        }

                                        if (endedCount == chapter.requirements.size()) {
                                            requirementsMet = true;
                                        }
                                    } else {
                                        requirementsMet = true;
                                    }
                                    canBegin = requirementsMet;
                                }

                                // A chapter that can begin opens the dialogue at the current
                                // scrollStart.
                                MapScreen.dialogueVisible = canBegin;

                                // Otherwise, for a chapter not in state 3, the first script line
                                // whose tag parses to the chapter's current state becomes the
                                // start line; with no such line the dialogue stays closed for this
                                // chapter.
                                if (!canBegin) {
                                    int stateLine = -1;
                                    if (chapter.state != 3 && chapter.requirements != null) {
                                        for (int k = 0; k < chapter.script.length; k++) {
                                            if (Chapter.parseState(chapter.script[k][4]) == chapter.state) {
                                                stateLine = k;
                                                break;
                                            }
                                        }
                                    }

                                    int matchedLine;
                                    if ((matchedLine = stateLine) != -1) {
                                        MapScreen.scrollStart = matchedLine;
                                        MapScreen.dialogueVisible = true;
                                    }
                                }
                            }

                            if (MapScreen.dialogueVisible) {
                                MapScreen.dialogueScript = chapter.name;
                                // The first speaker shown is the unit index in column 1 of the
                                // start line.
                                MapScreen.speakerIndex = Integer.parseInt(chapter.script[MapScreen.scrollStart][1]);
                                break;
                            }
                        }

                        // With no chapter dialogue, a unit that has its own script talks from its
                        // map table: one talk block is picked at random from its offsets and shown
                        // from that block's first row. The break ends the search at the first unit
                        // in range even when it has nothing to say.
                        if (!MapScreen.dialogueVisible) {
                            if (ResourceLoader.units[i].script != null) {
                                MapScreen.dialogueVisible = true;
                                MapScreen.useMapTable = true;
                                MapScreen.speakerIndex = i;
                                MapScreen.talkIndex = GameUtil.randomRange(0, ResourceLoader.units[i].offsets.size() - 1);
                                MapScreen.scrollStart = Actor.getOffset(ResourceLoader.units[i], MapScreen.talkIndex);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // When the dialogue opened in this same call, the talk key is still set, so this block
        // runs at once and processes the opening line.
        if (MapScreen.dialogueVisible) {
            // The talk keys and the choice keys 0x20 and 0x40 all advance the dialogue.
            if (((InputState.keys & 0x10) != 0 || (InputState.keys & 0x4000) != 0) || (InputState.keys & 0x20) != 0 || (InputState.keys & 0x40) != 0) {
                Chapter chapter = Chapter.findByName(MapScreen.dialogueScript);
                if (MapScreen.showChoices) {
                    if (((InputState.keys & 0x10) != 0 || (InputState.keys & 0x4000) != 0)) {
                        // Returns before the key release at the end of the method.
                        return;
                    } else if ((InputState.keys & 0x20) != 0) {
                        MapScreen.showChoices = false;
                        chapter.state = 1;
                    }
                    if ((InputState.keys & 0x40) != 0) {
                        MapScreen.showChoices = false;
                        chapter.state = 0;

                        int offsetCount = 0;
                        int offsetIncrement = MapScreen.scrollStart + 1;
                        while (offsetIncrement < chapter.script.length) {
                            if (chapter.script[offsetIncrement][4].equals("no")) {
                                break;
                            }
                            offsetCount++;
                            offsetIncrement++;
                        }

                        MapScreen.scrollStart += offsetCount;
                    }
                }

                // Advances by the number of lines the dialogue box last showed.
                MapScreen.scrollStart += MapScreen.visibleLines;

                if (!MapScreen.useMapTable) {

                    // Past the last chapter line the dialogue closes, each MapScreen dialogue flag
                    // and counter is reset, and the chapter is passed to Chapter.refresh.
                    if (MapScreen.scrollStart >= chapter.script.length) {
                        MapScreen.dialogueVisible = false;
                        MapScreen.showTitle = false;
                        MapScreen.showChoices = false;
                        MapScreen.useMapTable = false;
                        MapScreen.scrollStart = 0;
                        MapScreen.visibleLines = 0;
                        Chapter.refresh(chapter);
                        return;
                    }
                } else {
                    // Find the end point in a map table and compare it with a scrollStart
                    if (MapScreen.scrollStart >= ResourceLoader.units[MapScreen.speakerIndex].script.length) {
                        MapScreen.dialogueVisible = false;
                        MapScreen.useMapTable = false;
                        MapScreen.talkIndex = 0;
                        MapScreen.scrollStart = 0;
                        MapScreen.visibleLines = 0;
                        return;
                    } else {
                        // The next talk block's starting row is where this block ends; getOffset
                        // gives -1 for the last block, so the last block ends only at the script
                        // length checked above.
                        int mapScriptEnd = getOffset(ResourceLoader.units[MapScreen.speakerIndex], MapScreen.talkIndex + 1);
                        if (MapScreen.scrollStart >= mapScriptEnd && mapScriptEnd != -1) {
                            MapScreen.dialogueVisible = false;
                            MapScreen.useMapTable = false;
                            MapScreen.talkIndex = 0;
                            MapScreen.scrollStart = 0;
                            MapScreen.visibleLines = 0;
                            return;
                        }
                    }
                }


                // Chapter lines carry a tag in column 4; the tags no, begin, complete and end mark
                // lines for one chapter state, and reaching one whose state differs from the
                // chapter's closes the dialogue and refreshes the chapter.
                if (!MapScreen.useMapTable) {
                    String command = null;
                    if ((command = chapter.script[MapScreen.scrollStart][4]).equals("no") || command.equals("begin") || command.equals("complete") || command.equals("end")) {
                        if (chapter.state != Chapter.parseState(command)) {
                            MapScreen.dialogueVisible = false;
                            MapScreen.showTitle = false;
                            MapScreen.showChoices = false;
                            MapScreen.useMapTable = false;
                            MapScreen.scrollStart = 0;
                            MapScreen.visibleLines = 0;

                            Chapter.refresh(chapter);
                            return;
                        }
                    }

                    // An "info" line shows its column 0 text as a title and a "case" line shows it
                    // as a choice prompt; each flag is cleared on any other line.
                    if (command.equals("info")) {
                        MapScreen.showTitle = true;
                        MapScreen.titleText = chapter.script[MapScreen.scrollStart][0];
                    } else {
                        MapScreen.showTitle = false;
                    }

                    if (command.equals("case")) {
                        MapScreen.showChoices = true;
                        MapScreen.choiceMessage = chapter.script[MapScreen.scrollStart][0];
                    } else {
                        MapScreen.showChoices = false;
                    }
                }


                // Move the speaker's face
                if (!MapScreen.useMapTable) {
                    // The speaker follows column 1 of the current line, read from the chapter
                    // script or from the script of the unit currently in speakerIndex.
                    if (MapScreen.speakerIndex != Integer.parseInt(chapter.script[MapScreen.scrollStart][1])) {
                    	MapScreen.speakerIndex = Integer.parseInt(chapter.script[MapScreen.scrollStart][1]);
                    }
                } else if (MapScreen.speakerIndex != Integer.parseInt(ResourceLoader.units[MapScreen.speakerIndex].script[MapScreen.scrollStart][1])) {
                	MapScreen.speakerIndex = Integer.parseInt(ResourceLoader.units[MapScreen.speakerIndex].script[MapScreen.scrollStart][1]);
                }

                if (!MapScreen.useMapTable) {
                	// The current tag is kept only for chapter dialogue.
                	MapScreen.currentTag = chapter.script[MapScreen.scrollStart][4];
                }

                // Column 2 holds the emote frame; -1 leaves the emote sprite's animation
                // unchanged.
                int frameIndex = 0;
                if (!MapScreen.useMapTable) {
                    frameIndex = Integer.parseInt(chapter.script[MapScreen.scrollStart][2]);
                } else {
                    frameIndex = Integer.parseInt(ResourceLoader.units[MapScreen.speakerIndex].script[MapScreen.scrollStart][2]);
                }

                if (frameIndex != -1) {
                    emoteSprite.setAnimation(frameIndex);
                }
            }
        }

        // Clears the fire key and Canvas.KEY_NUM5 from the input state at the end of each call
        // that gets this far.
        InputState.releaseKey(InputState.fireKey);
        InputState.releaseKey(Canvas.KEY_NUM5);
    }

    /**
     * Raises the level by one when nowexp has reached exp: all effects are taken off so
     * Leveler.battler.applyLevel works on base stats, nowexp is reset to 0, current HP and MP are
     * refilled, and the effects are put back. Any surplus experience is dropped, so one call gives
     * at most one level. Since removeEffect pools each effect and addEffect takes it out again,
     * pool counts end unchanged.
     */
    public static boolean levelUp(String actorName) {
        Actor actor = Actor.findByName(actorName);
        int nowExp = Actor.getIntAttribute(actor, "nowexp");
        int expAttr = Actor.getIntAttribute(actor, "exp");
        int lvAttr = Actor.getIntAttribute(actor, "lv");

        if (nowExp >= expAttr) {
            Effect[] unitEffects = Actor.getEffects(actor);
            for (int i = 0; i < unitEffects.length; i++) {
                Actor.removeEffect(actor, unitEffects[i]);
            }

            lvAttr++;

            actor = Leveler.battler.applyLevel(actor, lvAttr, false);
            Actor.setIntAttribute(actor, "nowexp", 0);

            int hpAttr = Actor.getIntAttribute(actor, "hp");
            int mpAttr = Actor.getIntAttribute(actor, "mp");
            int atkAttr = Actor.getIntAttribute(actor, "at");
            int defAttr = Actor.getIntAttribute(actor, "def");
            int agilAttr = Actor.getIntAttribute(actor, "dex");
            // Each stat is written back as read; copying the maxima into nowhp and nowmp is what
            // refills the unit.
            Actor.setIntAttribute(actor, "hp", hpAttr);
            Actor.setIntAttribute(actor, "nowhp", hpAttr);
            Actor.setIntAttribute(actor, "mp", mpAttr);
            Actor.setIntAttribute(actor, "nowmp", mpAttr);
            Actor.setIntAttribute(actor, "at", atkAttr);
            Actor.setIntAttribute(actor, "def", defAttr);
            Actor.setIntAttribute(actor, "dex", agilAttr);

            for (int i = 0; i < unitEffects.length; i++) {
                Actor.addEffect(actor, unitEffects[i]);
            }

            return true;
        }

        return false;
    }

    /**
	 * Return an array of selected actor names.
	 *
	 * @return	a String[] of selected actor names.
	 */

    public static String[] getEnemyNames() {
        return enemyNames;
    }

    /**
	 * Return an array of joined actors.
	 *
	 * @return	a String[] of joined actor names.
	 */

    public static String[] getRosterNames() {
        // Builds a new array on each call, so changing it does not change the roster.
        String[] roster = new String[Actor.roster.size()];
        for (int i = 0; i < Actor.roster.size(); i++) {
            roster[i] = (String) Actor.roster.elementAt(i);
        }

        return roster;
    }

    /**
     * Checks each skill's conditions, stored as attribute name and minimum value pairs, against
     * the unit's int attributes. Each met condition writes a 1 into the next slot of completed, so
     * unmet ones leave trailing zeros; when GameUtil.allEqual accepts the array for 1, the flag at
     * i+1 becomes 1. Example: conditions lv 5 and at 20 with lv 6 and at 15 give [1, 0]. Flags are
     * only set here, never cleared.
     */
    public static void unlockSkills(Actor actor) {
        if (actor.skills.size() == 0) {
            return;
        }

        for (int i = 0; i < actor.skills.size(); i += 3) {
            Actor2 skill = (Actor2) actor.skills.elementAt(i);
            int[] completed = new int[skill.conditions.size() / 2];
            int completedIndex = -1;
            for (int q = 0; q < skill.conditions.size(); q += 2) {
                String unitAttribute = (String) skill.conditions.elementAt(q);
                int requiredValue = GameUtil.unboxInt((Integer) skill.conditions.elementAt(q + 1));

                if (Actor.getIntAttribute(actor, unitAttribute) >= requiredValue) {
                    completedIndex++;
                    completed[completedIndex] = 1;
                }
            }

            if (GameUtil.allEqual(completed, 1)) {
                actor.skills.setElementAt(GameUtil.boxInt(1), i + 1);
            }
        }
    }

    /**
     * Returns the skills whose flag at i+1 is 1, in list order; null when the unit has no skills
     * and an empty array when none is unlocked.
     */
    public static Actor2[] getUnlockedSkills(Actor actor) {
        Actor2[] unlocked = null;
        if (actor.skills.size() == 0) {
            return null;
        }

        Vector unlockedVector = new Vector();
        for (int i = 0; i < actor.skills.size(); i += 3) {
            Actor2 skill = (Actor2) actor.skills.elementAt(i);
            if (GameUtil.getInt(actor.skills, i + 1) == 1) {
                unlockedVector.addElement(skill);
            }
        }

        unlocked = new Actor2[unlockedVector.size()];
        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = (Actor2) unlockedVector.elementAt(i);
        }

        return unlocked;
    }

    /**
     * Takes every third entry, which is each skill object; null when there are none.
     */
    public static Actor2[] getAllSkills(Actor actor) {
        Actor2[] allSkills = null;
        if (actor.skills.size() == 0) {
            return null;
        }

        Vector skillsVector = new Vector();
        for (int i = 0; i < actor.skills.size(); i += 3) {
            skillsVector.addElement(actor.skills.elementAt(i));
        }

        allSkills = new Actor2[skillsVector.size()];
        for (int i = 0; i < allSkills.length; i++) {
            allSkills[i] = (Actor2) skillsVector.elementAt(i);
        }

        return allSkills;
    }

    /**
	 * Get the level of a skill.
	 *
	 * @param	skill	a skill to query
	 * @return int	the skill's level
	 */

    public final int getSkillLevel(Actor2 skill) {
        // The level sits two slots after the skill, so the skill must be in this unit's list.
        int levelIndex = skills.indexOf(skill) + 2;
        return GameUtil.unboxInt((Integer) skills.elementAt(levelIndex));
    }

    /**
	 * Set a skill's level.
	 *
	 * @param	skill	a queried skill
	 * @param	value	a new level
	 */

    public final void setSkillLevel(Actor2 skill, int value) {
        int levelIndex = skills.indexOf(skill) + 2;
        skills.setElementAt(GameUtil.boxInt(value), levelIndex);
    }

    /**
     * Returns a snapshot, so callers can remove effects while walking it, as levelUp does.
     */
    public static Effect[] getEffects(Actor actor) {
        Effect[] unitEffects = new Effect[actor.effects.size()];
        for (int i = 0; i < actor.effects.size(); i++) {
            unitEffects[i] = (Effect) actor.effects.elementAt(i);
        }
        return unitEffects;
    }

    /**
     * Moves an effect from the pool onto the unit: one pooled copy is removed if present, the
     * first applied effect of the same "type" is taken off through removeEffect, which pools it
     * and reverses its stats, then each int-valued effect attribute is added to the unit's
     * attribute of that name. Example: an effect with at 5 on a unit with at 10 leaves at 15.
     */
    public static void addEffect(Actor actor, Effect effect) {
        if (Actor.allEffects.indexOf(effect) != -1) {
            Actor.allEffects.removeElement(effect); // Take the effect out of the global pool
        }

        // Remove older effects
        String effectType = Effect.getStringAttribute(effect, "type");
        for (int i = 0; i < actor.effects.size(); i++) {
            Effect unitEffect;
            if (Effect.getStringAttribute(unitEffect = (Effect) actor.effects.elementAt(i), "type").equals(effectType)) {
                Actor.removeEffect(actor, unitEffect);
                break;
            }
        }

        actor.effects.addElement(effect);

        // Apply the effect
        for (int i = 0; i < effect.attributes.size(); i += 2) {
            // String-valued entries such as "type" and "name" are skipped; only Integer values
            // change stats, and only on attributes the unit has.
            if (!(effect.attributes.elementAt(i + 1) instanceof String)) {
                String attribute = (String) effect.attributes.elementAt(i);
                int statChange = Effect.getIntAttribute(effect, attribute);
                int value;
                if ((value = Actor.getIntAttribute(actor, attribute)) != -1) {
                    Actor.setIntAttribute(actor, attribute, value + statChange);
                }
            }
        }
    }

    /**
     * Reverses addEffect's stat step: the effect goes back into the pool, leaves the unit, and
     * each int-valued attribute is subtracted from the unit's matching stat.
     */
    public static void removeEffect(Actor actor, Effect effect) {
        Actor.allEffects.addElement(effect);
        actor.effects.removeElement(effect);

        // Un-apply the effect
        for (int i = 0; i < effect.attributes.size(); i += 2) {
            if (!(effect.attributes.elementAt(i + 1) instanceof String)) {
                String attribute = (String) effect.attributes.elementAt(i);
                int statChange = Effect.getIntAttribute(effect, attribute);
                int value;
                if ((value = Actor.getIntAttribute(actor, attribute)) != -1) {
                    Actor.setIntAttribute(actor, attribute, value - statChange);
                }
            }
        }
    }

    /**
     * Empties the list without reversing stat changes or returning the effects to the pool.
     */
    public final void clearEffects() {
        effects.removeAllElements();
    }

    /**
     * Adds amount copies of the same Effect object to the pool, then passes each in-progress
     * chapter in state 1 to Chapter.refresh.
     */
    public static void addGlobalEffects(Effect effect, int amount) {
        // Add without checks
        for (int i = 0; i < amount; i++) {
            Actor.allEffects.addElement(effect);
        }

        // Refresh all chapters
        Chapter[] chapters = Chapter.getInProgress();
        for (int c = 0; c < chapters.length; c++) {
            if (chapters[c].state == 1) Chapter.refresh(chapters[c]);
        }
	}

    /**
     * Each removeElement call drops one copy, so at most amount copies go and extra calls find
     * nothing once the copies run out; state-1 in-progress chapters are refreshed afterwards.
     */
    public static void removeGlobalEffects(Effect effect, int amount) {
        // Remove without checks
        for (int i = 0; i < amount; i++) {
            Actor.allEffects.removeElement(effect);
        }

        // Refresh all chapters
        Chapter[] chapters = Chapter.getInProgress();
        for (int c = 0; c < chapters.length; c++) {
            if (chapters[c].state == 1) Chapter.refresh(chapters[c]);
        }
	}

    public static void clearGlobalEffects() {
        allEffects.removeAllElements();
    }

    /**
     * Groups pool entries of the given type into effect-then-count pairs in order of first
     * appearance. Example: a pool A, B, A, all of that type, gives A, 2, B, 1.
     */
    public static Vector getEffectsByType(String type) {
        Vector result = new Vector();

        for (int g = 0; g < Actor.allEffects.size(); g++) {
            Effect globalEffect;
            if (Effect.getStringAttribute(globalEffect = (Effect) Actor.allEffects.elementAt(g), "type").equals(type)) {
                int foundIndex;

                // Add items or count them, if already added
                if ((foundIndex = result.indexOf(globalEffect)) == -1) {
                    result.addElement(globalEffect); // An effect
                    result.addElement(GameUtil.boxInt(1)); // A quantity
                } else {
                    int occurences = GameUtil.unboxInt((Integer) result.elementAt(foundIndex + 1));
                    occurences++;
                    result.setElementAt(GameUtil.boxInt(occurences), foundIndex + 1);
                }
            }
        }

        return result;
    }

    /**
     * Same grouping as getEffectsByType, matched on the "name" attribute.
     */
    public static Vector getEffectsByName(String name) {
        Vector result = new Vector();

        for (int g = 0; g < Actor.allEffects.size(); g++) {
            Effect globalEffect;
            if (Effect.getStringAttribute(globalEffect = (Effect) Actor.allEffects.elementAt(g), "name").equals(name)) {
                int foundIndex;

                if ((foundIndex = result.indexOf(globalEffect)) == -1) {
                    result.addElement(globalEffect);
                    result.addElement(GameUtil.boxInt(1));
                } else {
                    int occurences = GameUtil.unboxInt((Integer) result.elementAt(foundIndex + 1));
                    occurences++;
                    result.setElementAt(GameUtil.boxInt(occurences), foundIndex + 1);
                }
            }
        }

        return result;
    }

    /**
     * Groups the whole pool into effect-then-count pairs regardless of type or name.
     */
    public static Vector countEffects() {
        Vector result = new Vector();

        for (int g = 0; g < Actor.allEffects.size(); g++) {
            Effect globalEffect = (Effect) Actor.allEffects.elementAt(g);
            int foundIndex;

            if ((foundIndex = result.indexOf(globalEffect)) == -1) {
                result.addElement(globalEffect);
                result.addElement(GameUtil.boxInt(1));
            } else {
                int occurences = GameUtil.unboxInt((Integer) result.elementAt(foundIndex + 1));
                occurences++;
                result.setElementAt(GameUtil.boxInt(occurences), foundIndex + 1);
            }
        }

        return result;
    }

    /**
	 * Take the unit out of the current fight.
	 *
	 * @param	lootRate	unused
	 * @see		#startBattle
	 */

    public final void clearFighting(boolean lootRate) {
        // Unit was not participating in a fight
        if (inFight == false) {
            return;
        }

        inFight = false;
    }

    public static void setEnemyNames(String[] names) {
        enemyNames = names;
    }

    /**
	 * Picks drops at random by their chance and adds each picked one to
	 * the global effects.
	 *
	 * @return	a String[] of the picked drop names
	 */

    public final String[] rollDrops() {
        Vector pickedCandidates = new Vector();
        for (int i = 0; i < dropNames.length; i++) {
            Effect drop = Effect.findByName(dropNames[i]);
            boolean picked = false;
            // Each drop is rolled on its own with GameUtil.randomRange(0, 100), and a roll no
            // greater than the drop's chance picks it. Each picked drop adds one pool copy, which
            // also refreshes state-1 chapters once per picked drop.
            if (GameUtil.randomRange(0, 100) <= drop.chance) {
                picked = true;
            }

            if (picked) {
                addGlobalEffects(drop, 1);
                pickedCandidates.addElement(dropNames[i]);
            }
        }

        String[] selectedNames = new String[pickedCandidates.size()];
        for (int i = 0; i < selectedNames.length; i++) {
            selectedNames[i] = (String) pickedCandidates.elementAt(i);
        }

        return selectedNames;
    }

    /**
	 * Initialize a battle of allied and hostile units. The party is marked as
	 * fighting; unless a script supplies the enemy team, enemies are picked
	 * at random and levelled to the party's average level. The unit indices
	 * are stored sorted in MapScreen.fightUnitIndices.
	 */

    static void startBattle() {
        // Party slots come first; this array is sized at twice the party for now and replaced
        // below once the enemy count is known.
        MapScreen.fightUnitIndices = new int[Actor.roster.size() << 1];
        // Mark the party as fighting
        for (int i = 0; i < Actor.roster.size(); i++) {
            Actor actor = Actor.findByName((String) Actor.roster.elementAt(i));
            actor.inFight = true;
            MapScreen.fightUnitIndices[i] = Actor.indexOfName((String) Actor.roster.elementAt(i));
        }

        if (!ScriptRunner.isScriptRunning) { // Normal encounter
            // Random encounters get escape chance 30; scripted ones below get 0.
            EncounterTable.setEscapeChance(30);

            Vector pickedNames = null;
            pickedNames = new Vector(GameMap.maxEnemies);

            int averageLevel = 0;
            int enemyCount = 0; // the number of allowed enemies
            for (int i = 0; i < Actor.roster.size(); i++) {
                Actor actor = Actor.findByName((String) Actor.roster.elementAt(i));
                averageLevel += Actor.getIntAttribute(actor, "lv");
            }

            // Integer average of party levels, raised to 1 when it comes out 0. Example: levels 3
            // and 4 give 7 / 2 = 3.
            if ((averageLevel = averageLevel / Actor.roster.size()) == 0) {
                averageLevel = 1;
            }

            // A party of maxEnemies or more meets maxEnemies enemies; a smaller party meets a
            // random count from GameUtil.randomRange(1, party size).
            if (Actor.roster.size() >= GameMap.maxEnemies) { // Large party: deploy the maximum number
                enemyCount = GameMap.maxEnemies;
            } else { // Otherwise deploy a random number
                enemyCount = GameUtil.randomRange(1, Actor.roster.size());
            }


            for (int i = 0; i < enemyCount; i++) {
                int unpickedCount = 0; // the map may list fewer distinct enemies than are to be deployed
                for (int j = 0; j < GameMap.enemyNames.size(); j++) {
                    if (pickedNames.indexOf(GameMap.enemyNames.elementAt(j)) == -1) {
                        unpickedCount++;
                    }
                }
                // Stopping once every listed name is picked keeps the redraw loop below from
                // running without end.
                if (unpickedCount == 0) {
                    break;
                }
                int randomReserveIndex = GameUtil.randomRange(0, GameMap.enemyNames.size() - 1);
                String candidate = (String) GameMap.enemyNames.elementAt(randomReserveIndex);

                // Redraws until it hits an unpicked name, so each enemy appears at most once per
                // battle.
                while (pickedNames.indexOf(candidate) != -1) {
                    randomReserveIndex = GameUtil.randomRange(0, GameMap.enemyNames.size() - 1);
                    candidate = (String) GameMap.enemyNames.elementAt(randomReserveIndex);
                }

                pickedNames.addElement(candidate);

                Actor actor;
                (actor = findByName(candidate)).inFight = true;
                // Each picked enemy joins the fight and is levelled to the party average through
                // Leveler.battler with the flag true, where levelUp passes false.
                Leveler.battler.applyLevel(actor, averageLevel, true);
            }

            String[] selectedNames = new String[pickedNames.size()];
            for (int i = 0; i < pickedNames.size(); i++) {
                selectedNames[i] = (String) pickedNames.elementAt(i);
            }

            Actor.enemyNames = selectedNames;
        } else { // Scripted encounter
            EncounterTable.setEscapeChance(0);
            // Scripted battles take their enemy names from ScriptRunner as they are.
            Actor.enemyNames = ScriptRunner.fightEnemyNames;
        }

        // layoutFight runs before remapIndices, which sorts by each fighting unit's fight sprite
        // position.
        Leveler.battler.layoutFight();

        int[] unitIndices = new int[Actor.roster.size() + Actor.enemyNames.length]; // a scripted team may outnumber the party
        // Party indices are copied into the final array and enemy indices follow them.
        System.arraycopy(MapScreen.fightUnitIndices, 0, unitIndices, 0, Actor.roster.size());
        MapScreen.fightUnitIndices = unitIndices;
        for (int i = 0; i < Actor.enemyNames.length; i++) {
            MapScreen.fightUnitIndices[i + Actor.roster.size()] = Actor.indexOfName(Actor.enemyNames[i]);
        }

        // Remap the array if needed
        remapIndices(MapScreen.fightUnitIndices, "fight");
    }

    /**
     * Names already in the roster are ignored.
     */
    public static void addToRoster(String name) {
        if (Actor.roster.indexOf(name) == -1) {
            Actor.roster.addElement(name);
        }
    }

    static void removeFromRoster(String name) {
        Actor.roster.removeElement(name);
    }

    public static void clearRoster() {
        Actor.roster.removeAllElements();
    }

    /**
	 * Move the unit to a next cell according to its current direction.
	 */

    private static void stepDirection(Actor actor, int direction) {
        int newTileX = 0;
        int newTileY = 0;
        int gridTargetX = actor.pixelX;
        int gridTargetY = actor.pixelY;
        int nextTileX = 0;
        int nextTileY = 0;
        // Direction is stored before any bound or tile check, so the unit faces the new way even
        // when it cannot move.
        actor.direction = direction;

        if (direction == 0) {
            gridTargetX += 8;
        }
        if (direction == 1) {
            gridTargetY += 8;
        }
        if (direction == 2) {
            gridTargetX -= 8;
        }
        if (direction == 3) {
            gridTargetY -= 8;
        }

        // Get the target block
        newTileX = gridTargetX / GameMap.tileWidth;
        newTileY = gridTargetY / GameMap.tileHeight;

        // Shift by the scroll offset
        int shiftedX = gridTargetX + MapScreen.offsetX;
        int shiftedY = gridTargetY + MapScreen.offsetY;
        nextTileX = shiftedX / GameMap.tileWidth;
        nextTileY = shiftedY / GameMap.tileHeight;

        // Swap out the direction graphics
        Actor.syncLayer(actor, "map");

        // Stay inside the map bounds
        if (shiftedX < 0 || shiftedX >= (GameMap.mapWidth * GameMap.tileWidth) + MapScreen.offsetX - GameMap.tileWidth
                || shiftedY < 0 || shiftedY >= (GameMap.mapHeight * GameMap.tileHeight) + MapScreen.offsetY - GameMap.tileHeight) {
            // Leaving the map stops the step; the direction change and sprite swap above still
            // stand.
            return;
        }

        // Check the tiles under the unit's left and right edge
        if (GameMap.layers[2][newTileX][newTileY + 1] != 0 && GameMap.layers[2][(shiftedX + 12 - MapScreen.offsetX) / GameMap.tileWidth][newTileY + 1] != 0) {
            // Reached only when layer 2 of the map is non-zero one row below the target at the
            // target column and at the column 12 pixels to its right. Example with 16-pixel tiles
            // and target x 40: columns 40 / 16 = 2 and 52 / 16 = 3.
            actor.tileX = nextTileX;
            actor.tileY = nextTileY;
            // shiftedX - offsetX equals the unshifted target, so pixel coordinates stay unshifted
            // while tileX and tileY above use the scrolled position.
            actor.pixelX = shiftedX - MapScreen.offsetX;
            actor.pixelY = shiftedY - MapScreen.offsetY;

            // Move the map sprite
            Actor.getLayer(actor, "map").setPosition(actor.pixelX, actor.pixelY - GameMap.tileHeight);
        }
    }

    /**
     * Sets the named layer's animation to the direction code only when it differs; the named layer
     * must exist.
     */
    static void syncLayer(Actor actor, String layerName) {
        Sprite mapSprite;
        if ((mapSprite = Actor.getLayer(actor, layerName)).getAnimation() != actor.direction) {
            mapSprite.setAnimation(actor.direction);
        }
    }

    /**
     * Sorts the given unit indices in place by a key from each unit's position: for "map", active
     * units keyed by GameUtil.quadraticValue from (0, 0) to their pixel position; for "fight",
     * units in a fight keyed by their fight sprite position. Units at (-1, -1) get keys -1, -2 and
     * so on in order of appearance. Returns the same array.
     */
    static int[] remapIndices(int[] unitIndices, String type) {
        int[] sortKeys = new int[unitIndices.length];
        Hashtable unitBySortKey = new Hashtable();
        int idx = 0;

        // Build a sort key for each unit
        for (int i = 0; i < unitIndices.length; i++) {
            Actor unit = ResourceLoader.units[unitIndices[i]];
            if (type.equals("map")) {
                if (unit.active) {
                    int mapSortKey = 0;
                    if (unit.tileX == -1 && unit.tileY == -1) {
                        mapSortKey = --idx;
                    } else {
                        mapSortKey = GameUtil.quadraticValue(0, 0, unit.pixelX, unit.pixelY);
                    }
                    unitBySortKey.put(GameUtil.boxInt(mapSortKey), GameUtil.boxInt(unitIndices[i]));
                    sortKeys[i] = mapSortKey;
                }
            }

            if (type.equals("fight")) {
                if (unit.inFight) {
                    Sprite fightSprite = null;
                    fightSprite = Actor.getLayer(unit, "fight");
                    int fightSortKey = 0;
                    if (fightSprite.getX() == -1 && fightSprite.getY() == -1) {
                        fightSortKey = --idx;
                    } else {
                        fightSortKey = GameUtil.quadraticValue(0, 0, fightSprite.getX(), fightSprite.getY());
                    }

                    unitBySortKey.put(GameUtil.boxInt(fightSortKey), GameUtil.boxInt(unitIndices[i]));
                    sortKeys[i] = fightSortKey;
                }
            }
        }

        Object boxedIndex = null;
        // Only the keys are sorted; each sorted key is then turned back into a unit index through
        // the table.
        GameUtil.insertionSort(sortKeys);
        for (int i = 0; i < unitIndices.length; i++) {
            boxedIndex = unitBySortKey.get(GameUtil.boxInt(sortKeys[i]));
            unitIndices[i] = GameUtil.unboxInt((Integer) boxedIndex);
        }

        return unitIndices;
    }

    /**
     * Turns the flat raw script into rows, one per three entries, with columns 3 and 4 left null.
     * With no raw script it does nothing and script stays null, which processEvents reads as a
     * unit with nothing to say. Example: 9 entries give 3 rows.
     */
    static void buildScript(Actor actor) {
        if (actor.rawScript.size() == 0) {
            return;
        }

        actor.script = new String[actor.rawScript.size() / 3][5];
        int k = -1;
        for (int i = 0; i < actor.rawScript.size(); i += 3) {
            k++;
            actor.script[k][0] = (String) actor.rawScript.elementAt(i);
            actor.script[k][1] = (String) actor.rawScript.elementAt(i + 1);
            actor.script[k][2] = (String) actor.rawScript.elementAt(i + 2);
        }
    }

    /**
     * Records the row where the next talk block starts, which is the number of whole rows in the
     * raw script so far, so it must be called before that block's lines are added. Example: 6 raw
     * entries give offset 2.
     */
    static void addOffset(Actor actor) {
        int scriptRawSize;
        if ((scriptRawSize = actor.rawScript.size()) == 0) {
            actor.offsets.addElement(GameUtil.boxInt(0));
        } else {
            actor.offsets.addElement(GameUtil.boxInt(scriptRawSize / 3));
        }
    }

    /**
     * Returns the starting row of talk block index, or -1 when there is no such block;
     * processEvents reads -1 for index + 1 as the last block running to the end of the script.
     */
    static int getOffset(Actor actor, int index) {
        if (index >= actor.offsets.size()) {
            return -1;
        }

        return GameUtil.unboxInt((Integer) actor.offsets.elementAt(index));
    }
}
