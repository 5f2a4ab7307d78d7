/*
 * Holds one skill's data: its animation, target area, target side, shown values and an effect
 * list, plus a name/value attribute list filled through the static add methods. applyTo hands the
 * effect list to Effect.apply, so a skill changes its targets the same way an item does.
 */
import java.util.Vector;

// A skill (in ResourceLoader.skills, filled by ScriptRunner.loadSkill)
public class Actor2 {
    static Sprite sprite;
    int index;
    int animation;
    int area;
    int duration;
    String targetSide;
    Vector conditions = new Vector();
    Vector showValues = new Vector();
    Vector effects = new Vector();
    /**
     * Names and values alternate; a lookup takes the first entry with that name, so a name added
     * twice keeps its first value.
     */
    private Vector attributes = new Vector();

    public static Actor2 byIndex(int i) {
        return (Actor2) ResourceLoader.skills.elementAt(i);
    }

    public static void addIntAttribute(Actor2 skill, String name, int value) {
        skill.attributes.addElement(name);
        skill.attributes.addElement(GameUtil.boxInt(value));
    }

    public static void addStringAttribute(Actor2 skill, String name, String value) {
        skill.attributes.addElement(name);
        skill.attributes.addElement(value);
    }

    /**
     * Returns -1 when the name is absent or its value was stored as a String; getStringAttribute
     * returns null in the matching cases.
     */
    public static int getIntAttribute(Actor2 skill, String name) {
        int i = skill.attributes.indexOf(name);
        return i != -1 && skill.attributes.elementAt(i + 1) instanceof Integer ? GameUtil.unboxInt((Integer) skill.attributes.elementAt(i + 1)) : -1;
    }

    public static String getStringAttribute(Actor2 skill, String name) {
        int i = skill.attributes.indexOf(name);
        return i != -1 && skill.attributes.elementAt(i + 1) instanceof String ? (String) skill.attributes.elementAt(i + 1) : null;
    }

    public static void newRound() {
    }

    public static void clearBattle() {
    }

    public static void resetAll() {
    }

    public final Vector getShowValues() {
        return showValues;
    }

    public final String getTargetSide() {
        return targetSide;
    }

    public final int getTargetMode() {
        return area;
    }

    public final int getAnimation() {
        return animation;
    }

    public final int getId() {
        return index;
    }

    public final void applyTo(Actor[] targets) {
        Effect.apply(effects, targets);
    }
}
