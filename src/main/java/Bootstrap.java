// Renders the 12x12 one-bit glyphs of Layout.glyphs from the device font, one character at a time
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bootstrap {
	private static String chars = "";
	private static Image cell;

	static void init() {
		cell = Image.createImage(12, 12);
	}

	/**
	 * Returns the character's slot in chars; a new character is appended, drawn black on white
	 * into the shared cell (so init must run first), and stored as a bitmap in Layout.glyphs.
	 */
	static int glyphIndex(String oneChar) {
		int index = chars.indexOf(oneChar);
		if (index == -1) {
			index = chars.length();
			chars = chars.concat(oneChar);
			Graphics g = cell.getGraphics();
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 12, 12);
			g.setColor(0);
			g.setFont(Layout.font);
			g.drawString(oneChar, 0, 0, Graphics.TOP | Graphics.LEFT);
			int[] rgb = new int[144];
			cell.getRGB(rgb, 0, 12, 0, 0, 12, 12);
			char[] glyph = new char[24];
			for (int p = 0; p < 144; p++) {
				// Green below half counts as ink.
				if ((rgb[p] & 0xFF00) < 0x8000) {
					// Each row uses two chars, columns 0-7 then 8-11, leftmost in the high bit;
					// p=21 is row 1, column 9, so glyph[3] |= 64.
					glyph[p / 12 * 2 + p % 12 / 8] |= 128 >> (p % 12 % 8);
				}
			}
			Layout.glyphs[index] = glyph;
		}
		return index;
	}
}
