// Held-key state as a bit set, fed by GameCanvas.keyPressed/keyReleased
import javax.microedition.lcdui.Canvas;

public final class InputState {
	static int keys;
	static int upKey = -1;
	static int downKey = -2;
	static int leftKey = -3;
	static int rightKey = -4;
	static int fireKey = -5;
	static int leftSoftKey = -6;
	static int rightSoftKey = -7;
	static boolean inputEnabled = true;
	static boolean paused;
	static int menuMode = 1;
	private static int mode;

	/**
	 * Up, down, left, right, fire and the two soft keys take bits 0x1 to 0x40; digit keys take
	 * 0x200 shifted by the digit, e.g. 2 gives 0x800 and 8 gives 0x20000; any other code gives 0.
	 */
	static int keyMask(int keyCode) {
		if (keyCode == upKey) {
			return 0x1;
		}
		if (keyCode == downKey) {
			return 0x2;
		}
		if (keyCode == leftKey) {
			return 0x4;
		}
		if (keyCode == rightKey) {
			return 0x8;
		}
		if (keyCode == fireKey) {
			return 0x10;
		}
		if (keyCode == leftSoftKey) {
			return 0x20;
		}
		if (keyCode == rightSoftKey) {
			return 0x40;
		}
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return 0x200 << (keyCode - Canvas.KEY_NUM0);
		}
		return 0;
	}

	static void setKeys(int value) {
		// While input is disabled every key reads as released.
		keys = inputEnabled ? value : 0;
	}

	static void clearKeys() {
		keys = 0;
	}

	static void reset() {
		keys = 0;
		inputEnabled = true;
	}

	static void releaseKey(int keyCode) {
		keys &= ~keyMask(keyCode);
	}

	static int moveCursor(int cur, int count) {
		// 0x801 is up or 2 and 0x20002 down or 8; the cursor wraps at both ends.
		if ((keys & 0x801) != 0 && --cur < 0) {
			cur = count - 1;
		}
		if ((keys & 0x20002) != 0 && ++cur >= count) {
			cur = 0;
		}
		return cur;
	}

	static int moveCursorSideways(int cur, int count) {
		// 0x2004 is left or 4 and 0x8008 right or 6, wrapping like moveCursor.
		if ((keys & 0x2004) != 0 && --cur < 0) {
			cur = count - 1;
		}
		if ((keys & 0x8008) != 0 && ++cur >= count) {
			cur = 0;
		}
		return cur;
	}

	/**
	 * pos[0] is the row on screen and pos[1] the scroll offset, so the chosen entry is their sum.
	 * Example with rows 4 and total 6: {3,0} down gives {3,1}, then {3,2}, then stays, as 3+2 is
	 * total-1.
	 */
	static int[] moveGrid(int[] pos, int rows, int total) {
		if ((keys & 0x801) != 0) {
			if (pos[0] > 0) {
				pos[0]--;
			} else if (pos[1] > 0) {
				pos[1]--;
			}
		}
		if ((keys & 0x20002) != 0 && pos[0] + pos[1] < total - 1) {
			if (pos[0] < rows - 1) {
				pos[0]++;
			} else {
				pos[1]++;
			}
		}
		return pos;
	}

	static void setMode(int m) {
		mode = m;
		keys = 0; // a new mode starts with no key held over (the map's LSK must not also open 状态)
	}
}
