/*
 * Collects one talk's lines as speaker, face and text triples, then buildPages wraps each text to
 * the box width and cuts it into pages, which nextPage hands out in order until it returns null.
 * The box position and line spacing land in static fields shared with whatever draws the text.
 */
import java.util.Vector;

// One scripted talk: lines added while the scene script is parsed, played as pages that fit the talk box
public class DialogSequence {
    static int textX;
    static int textY;
    static int lineSpacing;
    private Vector lines = new Vector();
    private Vector pages = new Vector();
    private int page;

    public static DialogSequence getByIndex(int i) {
        return (DialogSequence) ResourceLoader.dialogSequences.elementAt(i);
    }

    public final void addLine(int speaker, int face, String text) {
        lines.addElement(GameUtil.boxInt(speaker));
        lines.addElement(GameUtil.boxInt(face));
        lines.addElement(text);
    }

    /**
     * Each page is a Vector of speaker, face, then at most box[2] wrapped lines, and every text
     * starts a new page, so one page never mixes speakers. Example: box[2] 3 and a text wrapping
     * to 5 lines gives pages of 3 and 2 lines.
     */
    public final void buildPages() {
        int[] box = GameUtil.layoutTextLines(MapScreen.textBoxX, MapScreen.textBoxY, MapScreen.textBoxWidth, MapScreen.textBoxHeight);
        textX = box[0];
        textY = box[1];
        lineSpacing = box[3];
        for (int i = 0; i < lines.size(); i += 3) {
            String[] wrapped = GameUtil.wrapText((String) lines.elementAt(i + 2), MapScreen.textBoxWidth - MapScreen.viewWidth / 16);
            for (int j = 0; j < wrapped.length; j++) {
                if (j % box[2] == 0) {
                    Vector entry = new Vector();
                    entry.addElement(lines.elementAt(i));
                    entry.addElement(lines.elementAt(i + 1));
                    pages.addElement(entry);
                }
                ((Vector) pages.lastElement()).addElement(wrapped[j]);
            }
        }
    }

    public final Vector nextPage() {
        return page < pages.size() ? (Vector) pages.elementAt(page++) : null;
    }
}
