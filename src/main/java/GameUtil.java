/*
 * Static helpers for random numbers, small integer arithmetic, array and Vector copying, and text
 * wrapping and box measuring. Text measurement uses the font and lineHeight inherited from Layout.
 * One Random instance is shared by every caller of randomRange.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameUtil implements Layout {
	/**
	 * A single generator for the whole program, so each randomRange call advances the sequence for
	 * everyone.
	 */
	private static Random random = new Random();
	private static String statusText = "";

	public static int abs(int value) {
        return value >= 0 ? value : -value;
    }

    /**
     * result[0] is the remainder and result[1] the quotient, so divMod(10, 37) gives {7, 3}. Any
     * value below the divisor, including negatives, gives {value, 0}, and a zero divisor with
     * value >= 0 throws ArithmeticException.
     */
    public static int[] divMod(int divisor, int value) {
        int[] result = new int[2];
        if (value < divisor) {
            result[0] = value;
            result[1] = 0;
        } else {
            result[0] = value % divisor;
            result[1] = value / divisor;
        }

        return result;
    }

    /**
     * The unsigned shift clears the sign bit, so the modulo is non-negative over a span of
     * max-min+1 values. For example, randomRange(-3, 3) yields -3..3, while max = min-1 makes the
     * span 0 and throws ArithmeticException.
     */
    public static int randomRange(int min, int max) {
        int randomValue = random.nextInt() >>> 1;
        return randomValue % (max + 1 - min) + min;
    }

    public static void fillZero(int[] items, int ignored) {
        for (int i = 0; i < items.length; i++) {
            items[i] = 0;
        }
    }

    /**
     * Each row is filled to its own length, so jagged arrays are handled.
     */
    public static void fillMinusOne(int[][] matrix, int cols) {
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                matrix[i][j] = -1;
            }
        }
    }

    /**
     * Copies target[i].length ints per row, so each source row must be at least that long and
     * target needs as many rows as source, or arraycopy throws.
     */
    public static void copy2D(int[][] target, int[][] source) {
        for (int i = 0; i < source.length; i++) {
            System.arraycopy(source[i], 0, target[i], 0, target[i].length);
        }
    }

    /**
     * An empty array counts 0 matches against length 0 and returns true.
     */
    public static boolean allEqual(int[] array, int expected) {
        boolean allEqual = false;

        int count = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == expected) {
                count++;
            }
        }

        if (count == array.length) {
            allEqual = true;
        }

        return allEqual;
    }

    /**
     * Sorts ascending in place, and equal values keep their order.
     */
    public static void insertionSort(int[] array) {
        for (int i = 1; i < array.length; i++) {
            int j = i;
            while ((j > 0) && (array[j] < array[j - 1])) {
                int temp = array[j];
                array[j] = array[j - 1];
                array[j - 1] = temp;
                j--;
            }
        }
    }

    /**
     * Computes base*weight/range using 10 fractional bits: scale(50, 200, 100) gives 51200*100/200
     * = 25600, shifted right by 10 to 25. base*weight above 2^21 overflows the intermediate, and a
     * range of 0 throws.
     */
    public static int scale(int base, int range, int weight) {
    	return ((base<<10)*weight/range)>>10;
    }

    public static Integer boxInt(int value) {
        Integer boxed = null;
        boxed = new Integer(value);
        return boxed;
    }

    public static int unboxInt(Integer value) {
        return value.intValue();
    }

    /**
     * Throws NumberFormatException for text that is not an int.
     */
    public static Integer parseBoxedInt(String value) {
        int parsed = Integer.parseInt(value);
        return boxInt(parsed);
    }

    /**
     * max is inclusive, so values cycle 0..max: nextIndex(2, 2) returns 0.
     */
    public static int nextIndex(int current, int max) {
        if (current < max) {
            current++;
        } else {
            current = 0;
        }
        return current;
    }

    /**
     * Steps only when min <= value < max, so the result stops at max and values below min are left
     * as they are.
     */
    public static int stepIfInRange(int value, int min, int max) {
        if ((value < max) && (value >= min)) {
            value++;
        }
        return value;
    }

    /**
     * For base 3 and offset 2 the result is 9 + 4 + 2 = 15.
     */
    public static int quadraticValue(int ignored1, int ignored2, int base, int offset) {
        return base * base + offset * offset + offset;
    }

    /**
     * Rounds up only when the remainder is strictly above half the divisor. So 8/3 gives 3 but 7/2
     * stays 3, and negative numerators never round, since their remainder is negative.
     */
    public static int divideRounded(int numerator, int divisor) {
        int quotient = numerator / divisor;
        int remainder = numerator % divisor;
        if (remainder > (divisor / 2)) {
            quotient++;
        }
        return quotient;
    }

    /**
     * With trueForFirst it stops at the first match; otherwise it keeps scanning and returns the
     * last one. A missing char gives -1.
     */
    public static int indexOfChar(String text, char ch, boolean trueForFirst) {
        int index = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ch) {
                index = i;
                if (trueForFirst) {
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Widths accumulate until they reach maxWidth; the line then ends before char i, and i-- makes
     * that char start the next line. With maxWidth 30 and 12-pixel chars, the third char brings
     * the total to 36, so the first two chars form a line.
     */
    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector(10, 1);
        int startIndex = 0;
        int lineWidth = 0;
        int charsInLine = 0;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            lineWidth += font.charWidth(ch);
            charsInLine++;

            if (lineWidth >= maxWidth) {
                lines.addElement(text.substring(i - charsInLine + 1, i));
                i--;
                startIndex += charsInLine - 1;
                lineWidth = 0;
                charsInLine = 0;
            }
        }

        // Adds the tail after the last break; empty text yields an empty array.
        if (startIndex < text.length()) {
            lines.addElement(text.substring(startIndex, text.length()));
        }

        String[] result = new String[lines.size()];
        for(int i=0;i<lines.size();i++){
        	result[i] = (String)lines.elementAt(i);
        }
        return result;
    }

    /**
     * Returns {center x, first line y, line count, gap}, with the leftover height split into
     * count+1 equal gaps. For example, height 100 with lineHeight 20 gives 5 lines and gap 0,
     * which is below 4, so it falls to 4 lines with gap 20/5 = 4.
     */
    public static int[] layoutTextLines(int x, int y, int width, int height) {
        int[] result = new int[4];

        int count = height / lineHeight;
        int spacing = (height - count * lineHeight) / (count + 1);

        if (spacing < 4) {
            count--;
            spacing = (height - count * lineHeight) / (count + 1);
        }

        result[0] = x + width / 2;
        result[1] = y + spacing;
        result[2] = count;
        result[3] = spacing;

        return result;
    }

    /**
     * The line count is the ceiling of total width over maxWidth. The box is padded 8 on each side
     * and has a 4-pixel gap around every line. Text 50 wide with maxWidth 120 is one line: with
     * singleLine the box is 66 wide, otherwise 136, and in both cases it is lineHeight+8 tall.
     */
    public static int[] measureBox(String text, int x, int y, int maxWidth,
            boolean singleLine) {
        int[] result = new int[4];
        int textWidth = 0;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            textWidth += font.charWidth(ch);
        }

        int lineCount = textWidth / maxWidth;
        if ((textWidth % maxWidth) != 0) {
            lineCount++;
        }

        int adjustedWidth = textWidth;
        if ((lineCount != 1) || (!singleLine)) {
            adjustedWidth = maxWidth;
        }

        result[0] = x - 8;
        result[1] = y + 4;
        result[2] = adjustedWidth + 16;
        result[3] = lineHeight * lineCount + 4 * (lineCount + 1);

        return result;
    }

    /**
     * Only the digits 0-9 pass, so signs fail, and an empty string returns true.
     */
    public static boolean isNumeric(String value) {
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch > '9' || ch < '0') {
                return false;
            }
        }
        return true;
    }

    public static boolean endsWithPercent(String value) {
        boolean result = false;
        // An empty string throws StringIndexOutOfBoundsException here.
        char lastChar = value.charAt(value.length() - 1);
        if (lastChar == '%') {
            result = true;
        }
        return result;
    }

    public static int getInt(Vector vector, int index) {
    	Integer value = null;
    	value = (Integer) vector.elementAt(index);
    	// Auto-unboxing throws NullPointerException for a null element, and the cast throws for a
    	// non-Integer.
    	return value;     
    }

    public static void addAllArray(Vector vector, Object[] array) {
        for (int i = 0; i < array.length; i++) {
            vector.addElement(array[i]);
        }
    }

    public static void addAllVector(Vector target, Vector source) {
    	for (int i = 0; i < source.size(); i++) {
            target.addElement(source.elementAt(i));
        }
    }

    public static String getString(Vector vector, int index) {
        return (String) vector.elementAt(index);
    }

    public static int countOccurrences(Vector vector, Object object) {
        int count = 0;
        for (int i = 0; i < vector.size(); i++) {
            // Calls equals on each element, so a null element throws NullPointerException.
            if (vector.elementAt(i).equals(object))
                count++;
        }
        return count;
    }

    public static void drawStatus(Graphics g) {
        g.setColor(0x000000);
        // Drawn in black at (0, 20), anchored top-left.
        g.drawString(statusText, 0, 20, Graphics.TOP | Graphics.LEFT);
    }
}
