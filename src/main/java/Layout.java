// Text layout constants shared by the drawing classes
import javax.microedition.lcdui.Font;

public interface Layout {
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	int lineHeight = font.getHeight();
	int CHAR_WIDTH = font.charWidth('\u6c49');
	char[][] glyphs = new char[512][];
}
