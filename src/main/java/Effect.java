/*
 * Describes an item: name/value attributes, an effect list and a target area, with static lookups
 * over the master list by index, name or type. Effect.apply, also used by skills, walks an effect
 * list in groups of five and changes each target's integer attributes; getAttributeChange reads
 * the same groups to show one change.
 */
import java.util.Vector;

// An item or piece of equipment (master copies in ResourceLoader.items, filled by ScriptRunner.loadItem)
public class Effect {
    int index;
    Vector attributes = new Vector();
    Vector entries = new Vector();
    int area;
    int chance;

    public static Effect getByIndex(int i) {
        return (Effect) ResourceLoader.items.elementAt(i);
    }

    public static Effect findByName(String name) {
        for (int i = 0; i < ResourceLoader.items.size(); i++) {
            if (name.equals(getStringAttribute(getByIndex(i), "name"))) {
                return getByIndex(i);
            }
        }
        return null;
    }

    /**
     * The first entry with the name wins; a missing name or a value of the other type gives null
     * here and -1 from getIntAttribute.
     */
    public static String getStringAttribute(Effect effect, String name) {
        int i = effect.attributes.indexOf(name);
        return i != -1 && effect.attributes.elementAt(i + 1) instanceof String ? (String) effect.attributes.elementAt(i + 1) : null;
    }

    public static int getIntAttribute(Effect effect, String name) {
        int i = effect.attributes.indexOf(name);
        return i != -1 && effect.attributes.elementAt(i + 1) instanceof Integer ? GameUtil.unboxInt((Integer) effect.attributes.elementAt(i + 1)) : -1;
    }

    public static Effect[] findAllByType(String type) {
        Vector found = new Vector();
        for (int i = 0; i < ResourceLoader.items.size(); i++) {
            if (type.equals(getStringAttribute(getByIndex(i), "type"))) {
                found.addElement(getByIndex(i));
            }
        }
        Effect[] items = new Effect[found.size()];
        found.copyInto(items);
        return items;
    }

    /**
     * Entries come in groups of five: side, attribute, "%" or another operator, amount, and a
     * fifth value not read here. An attribute starting with "now" is kept within 0 and its
     * maximum, e.g. nowhp 30, hp 80, "%" 50: 30 + 80*50/100 = 70, kept in 0..80; any other
     * operator just adds the amount.
     */
    static void apply(Vector entries, Actor[] targets) {
        for (int t = 0; t < targets.length; t++) {
            for (int i = 0; i < entries.size(); i += 5) {
                String attr = (String) entries.elementAt(i + 1);
                String maxAttr = attr.startsWith("now") ? attr.substring(3) : attr;
                int value = Actor.getIntAttribute(targets[t], attr);
                int max = Actor.getIntAttribute(targets[t], maxAttr);
                int amount = GameUtil.unboxInt((Integer) entries.elementAt(i + 3));
                // A target lacking the attribute is left alone.
                if (value == -1) {
                    continue;
                }
                value += entries.elementAt(i + 2).equals("%") ? max * amount / 100 : amount;
                if (!maxAttr.equals(attr) && max != -1) {
                    value = Math.max(0, Math.min(value, max));
                }
                Actor.setIntAttribute(targets[t], attr, value);
            }
        }
    }

    public final void applyTo(Actor[] targets) {
        apply(entries, targets);
    }

    /**
     * Returns operator and amount of the first group matching both side and attribute, or an empty
     * Vector.
     */
    public final Vector getAttributeChange(String side, String attr) {
        Vector result = new Vector();
        for (int i = 0; i < entries.size(); i += 5) {
            if (side.equals(entries.elementAt(i)) && attr.equals(entries.elementAt(i + 1))) {
                result.addElement(entries.elementAt(i + 2));
                result.addElement(entries.elementAt(i + 3));
                break;
            }
        }
        return result;
    }

    public final int getTargetMode() {
        return area;
    }

    /**
     * Position in the master list, so -1 for an Effect not held there.
     */
    public final int getId() {
        return ResourceLoader.items.indexOf(this);
    }
}
