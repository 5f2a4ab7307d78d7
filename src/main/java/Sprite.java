// Animated sprite cut from a PNG grid, described by a .sprite text file:
// frame,<w>,<h>[,<refX>,<refY>]; then anim,<cell>,...; per animation (x,y is where the reference pixel is drawn)
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	private Image image;
	private int width;
	private int height;
	private int refX;
	private int refY;
	private int[][] anims;
	private int x;
	private int y;
	private int anim;
	private int frame;
	private boolean loop = true;
	private int loops;
	private int played;
	private int speed = 1;
	private int tick;
	private int mode;
	private int direction;

	public Sprite(String spriteName, String pngName) {
		try {
			image = Image.createImage(pngName);
		} catch (Exception e) {
		}
		load(spriteName);
	}

	public Sprite(String spriteName, Image img) {
		image = img;
		load(spriteName);
	}

	/**
	 * ';' ends a statement and ',' splits fields; line breaks are dropped and fields trimmed. A
	 * statement starting with anim adds a cell list, any other sets the frame size and, with five
	 * fields, the reference point. Example: frame,16,24,8,24;anim,0,1,2; gives 16x24 cells,
	 * reference (8,24) and animation 0 made of cells 0,1,2. A read or parse error ends loading
	 * with the animations found so far.
	 */
	private void load(String spriteName) {
		Vector list = new Vector();
		Vector fields = new Vector();
		StringBuffer token = new StringBuffer();
		try {
			InputStream in = getClass().getResourceAsStream(spriteName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int k;
			while ((k = in.read()) != -1) {
				out.write(k);
			}
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == ',' || c == ';') {
					fields.addElement(token.toString().trim());
					token.setLength(0);
					if (c == ';') {
						if (fields.elementAt(0).equals("anim")) {
							int[] cells = new int[fields.size() - 1];
							for (int j = 0; j < cells.length; j++) {
								cells[j] = Integer.parseInt((String) fields.elementAt(j + 1));
							}
							list.addElement(cells);
						} else {
							width = Integer.parseInt((String) fields.elementAt(1));
							height = Integer.parseInt((String) fields.elementAt(2));
							if (fields.size() > 4) {
								refX = Integer.parseInt((String) fields.elementAt(3));
								refY = Integer.parseInt((String) fields.elementAt(4));
							}
						}
						fields.removeAllElements();
					}
				} else if (c != '\r' && c != '\n') {
					token.append(c);
				}
			}
		} catch (Exception e) {
		}
		anims = new int[list.size()][];
		list.copyInto(anims);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Image getImage() {
		return image;
	}

	public void setAnimation(int a) {
		setAnimation(a, true);
	}

	public void setAnimation(int a, boolean loop) {
		anim = a;
		this.loop = loop;
		frame = 0;
		tick = 0;
		played = 0;
	}

	public int getAnimation() {
		return anim;
	}

	/**
	 * Direction numbers are used as animation numbers; the animation restarts only when it
	 * changes, so repeated calls keep the cycle going.
	 */
	public void setDirection(int d) {
		direction = d;
		if (anim != d) {
			setAnimation(d);
		}
	}

	public int getDirection() {
		return direction;
	}

	public int getFrame() {
		return frame;
	}

	public void setFrame(int f) {
		frame = f;
	}

	public int getFrameCount() {
		return anims[anim].length;
	}

	/**
	 * A frame advances once every speed calls. At the last frame a looping animation restarts,
	 * forever when loops is 0, else until loops plays are done: loops 3 restarts twice and then
	 * holds the last frame; a non-looping one holds it at once.
	 */
	public void nextFrame() {
		if (++tick < speed) {
			return;
		}
		tick = 0;
		if (frame < anims[anim].length - 1) {
			frame++;
		} else if (loop && (loops == 0 || ++played < loops)) {
			frame = 0;
		}
	}

	public void setSpeed(int ticks) {
		speed = ticks;
	}

	public void setLoops(int n) {
		loops = n;
		played = 0;
	}

	public void setTransform(int transform) {
		mode = transform;
	}

	public void reset() {
		setAnimation(0);
	}

	public void draw(Graphics g) {
		draw(g, x, y);
	}

	/**
	 * Cells are numbered row by row across the image: with a 64-pixel-wide image and 16x24 cells
	 * there are 4 columns, so cell 5 is cut at (16,24). The current transform is passed to
	 * drawRegion.
	 */
	public void draw(Graphics g, int x, int y) {
		int cell = anims[anim][frame];
		int cols = image.getWidth() / width;
		g.drawRegion(image, cell % cols * width, cell / cols * height, width, height, mode, x - refX, y - refY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Boxes start at position minus reference point; the strict comparisons mean boxes that only
	 * touch do not collide.
	 */
	public boolean collidesWith(Sprite other) {
		int left = x - refX;
		int top = y - refY;
		int otherLeft = other.x - other.refX;
		int otherTop = other.y - other.refY;
		return left < otherLeft + other.width && otherLeft < left + width && top < otherTop + other.height && otherTop < top + height;
	}
}
