/*
 * Loads fixed-grid bitmap fonts from images into up to 16 numbered slots and draws or measures
 * text with them. loadFont picks a free slot and derives the cell size and each glyph's position
 * in the image from the image size. It records these in static per-font tables indexed by font id.
 * The measuring, drawing and wrapping methods read those tables without checks, so callers must
 * use an id that loadFont returned. Every glyph has the same cell width, so widths depend only on
 * character counts and spacing. Glyph order comes from the 80-character string used in the static
 * block and in loadFont.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    private BitmapFont() {}

    /**
     * A non-null entry marks a used font id. The other tables hold two bytes per id, hence 32
     * entries for 16 fonts.
     */
    private static BitmapImage[] fontImages = new BitmapImage[16];
    // per font: cell width at [id * 2], cell height at [id * 2 + 1]
    private static byte[] cellSize = new byte[32];
    // per font: horizontal spacing at [id * 2], vertical spacing at [id * 2 + 1]
    private static byte[] spacing = new byte[32];
    // per font: x and y of each glyph inside the font image
    private static short[][] glyphOffsets = new short[16][];
    /**
     * Only loadFont synchronizes on this lock. Every other method reads the tables without it.
     */
    private static final Object lock;
    
    static final byte[] charIndex;
    
    static {
    	
    	// Maps a character code from 0 to 255 to its position in the glyph string, or to -1 if
    	// there is no glyph. For example, 'A' maps to 10 and space maps to 36.
    	charIndex = new byte[256];
    	for(int i=0; i<charIndex.length; i++)
    		charIndex[i] = -1;
    	
    	for(int i=0; i < "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz".length(); i++) {
    		char c = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz".charAt(i);
    		charIndex[ c ] = (byte) i;
    	}
    	
        lock = new Object();
    }

    /**
     * Returns -1 on any exception. That includes a full slot table (IOException) and an image
     * narrower than 8 pixels, where the cell width is 0 and the division that follows throws
     * ArithmeticException.
     */
    public static final int tryLoadFont(BitmapImage image) {
        try {
            return loadFont(image);
        } catch (Exception exception) {
            return -1;
        }
    }

    public static final int loadFont(BitmapImage image) throws IOException {
        synchronized (lock) {
            int fontId = -1;
            // Takes the lowest free slot. Nothing in this class clears a slot, so at most 16 loads
            // can succeed.
            for (int slot = 0; slot < fontImages.length; slot++) {
                if (fontImages[slot] == null) {
                    fontId = slot;
                    break;
                }
            }
            if (fontId == -1)
                throw new IOException();

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            // The image is treated as having eight glyph columns.
            int cellWidth = imageWidth / 8;
            // glyphs per row, then number of rows, then the height of one row
            int cellHeight = imageWidth / cellWidth;
            cellHeight = ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz".length() + (cellHeight - 1))
                    / cellHeight;
            // Worked example for a 64x100 image: cell width 8, 8 glyphs per row, (80 + 7) / 8 = 10
            // rows, so cell height is 100 / 10 = 10.
            cellHeight = imageHeight / cellHeight;
            int charCount = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz".length();

            cellSize[fontId * 2] = (byte) cellWidth;
            cellSize[fontId * 2 + 1] = (byte) cellHeight;
            // A new font starts with no spacing. Calling setSpacing before loadFont would be
            // overwritten here.
            spacing[fontId * 2] = 0;
            spacing[fontId * 2 + 1] = 0;
            glyphOffsets[fontId] = new short[charCount * 2];
            for (int n = 0; n < charCount; n++) {
                // Glyph n sits at column n % perRow and row n / perRow. For example, n = 9 with 8
                // per row and 8x10 cells gives the offset (8, 10).
                glyphOffsets[fontId][n * 2] = (short) ((n % (imageWidth / cellWidth)) * cellWidth);
                glyphOffsets[fontId][n * 2 + 1] = (short) ((n / (imageWidth / cellWidth)) * cellHeight);
            }
            // The slot is taken only once the image has been measured, so a failed load leaves it free.
            fontImages[fontId] = image;

            return fontId;
        }
    }

    public static final void setSpacing(int fontId, int horizontal, int vertical) {
        // The values are truncated to a byte, and fontId is not range-checked.
        spacing[fontId << 1] = (byte) horizontal;
        spacing[(fontId << 1) + 1] = (byte) vertical;
    }

    public static final int getStringWidth(int fontId, String s) {
        return measureString(fontId, s, 0, s.length());
    }

    public static final int measureString(int fontId, String s, int offset, int length) {
        // The text and offset are ignored because every glyph has the same width. Spacing sits
        // only between characters: 5 characters with cell 8 and spacing 1 give 5*8 + 4*1 = 44.
        return length * cellSize[fontId << 1] + (length - 1) * spacing[fontId << 1];
    }

    public static final int getCellWidth(int fontId, char c) {
        // This is the advance for any character, independent of c. wrapChars adds it once per
        // character, so a wrapped line counts trailing spacing that measureString leaves out.
        return cellSize[fontId << 1] + spacing[fontId << 1];
    }

    public static final int measureChars(int fontId, char chars[], int offset, int length) {
        return length * cellSize[fontId << 1] + (length - 1) * spacing[fontId << 1];
    }

    public static final int getCellHeight(int fontId) {
        // The line height includes the vertical spacing.
        return cellSize[(fontId << 1) + 1] + spacing[(fontId << 1) + 1];
    }

    public static final void drawString(Surface surface, int fontId, String s, int x, int y,
            int anchor) {
        drawStringAligned(surface, fontId, s, 0, s.length(), x, y, anchor);
    }

    public static final void drawChars(Surface surface, int fontId, char chars[],
            int offset, int length, int x, int y, int anchor) {
        // With no BOTTOM, VCENTER, RIGHT or HCENTER bit set, (x, y) is the top-left corner.
        // Vertical shifts use the full line height, spacing included. The RIGHT and HCENTER tests
        // run independently of each other.
        BitmapImage image = fontImages[fontId];
        short offsets[] = glyphOffsets[fontId];
        int fullHeight = cellSize[(fontId << 1) + 1] + spacing[(fontId << 1) + 1];
        // With both BOTTOM and VCENTER set, only BOTTOM counts.
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= fullHeight;
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= fullHeight >> 1;
        if ((anchor & Graphics.RIGHT) != 0)
            x -= measureChars(fontId, chars, offset, length);
        if ((anchor & Graphics.HCENTER) != 0)
            x -= measureChars(fontId, chars, offset, length) >> 1;
        int cellWidth = cellSize[fontId << 1];
        int cellHeight = cellSize[(fontId << 1) + 1];
        int charSpacing = spacing[fontId << 1];
        // Each glyph is copied from its cell in the font image. The pen then moves by cell width
        // plus spacing, also for characters drawn as a space.
        for (int n = 0; n < length; n++) {
            char c = chars[offset + n];
            // characters without a glyph are drawn as a space
            if (c >= charIndex.length || c < 0 || charIndex[c] == -1
                    || (charIndex[c] << 1) >= glyphOffsets[fontId].length) {
                c = ' ';
            }
            // After the substitution above, an unmapped character takes the space glyph, index 36.
            byte glyph = charIndex[c];
            if (glyph != -1)
                image.drawRegion(surface, x, y, cellWidth, cellHeight,
                        offsets[glyph << 1],
                        offsets[(glyph << 1) + 1]);
            x += cellWidth + charSpacing;
        }

    }

    public static final void drawStringAligned(Surface surface, int fontId, String s, int offset, int length,
            int x, int y, int anchor) {
        // Works the same as drawChars but reads from a String range and measures with
        // measureString.
        BitmapImage image = fontImages[fontId];
        short offsets[] = glyphOffsets[fontId];
        int fullHeight = cellSize[(fontId << 1) + 1] + spacing[(fontId << 1) + 1];
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= fullHeight;
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= fullHeight >> 1;
        if ((anchor & Graphics.RIGHT) != 0)
            x -= measureString(fontId, s, offset, length);
        if ((anchor & Graphics.HCENTER) != 0)
            x -= measureString(fontId, s, offset, length) >> 1;
        int cellWidth = cellSize[fontId << 1];
        int cellHeight = cellSize[(fontId << 1) + 1];
        int charSpacing = spacing[fontId << 1];
        for (int n = 0; n < length; n++) {
            char c = s.charAt(offset + n);
            // characters without a glyph are drawn as a space
            if (c >= charIndex.length || c < 0 || charIndex[c] == -1
                    || (charIndex[c] << 1) >= glyphOffsets[fontId].length) {
                c = ' ';
            }
            byte glyph = charIndex[c];
            if (glyph != -1) {
                image.drawRegion(surface, x, y, cellWidth, cellHeight,
                        offsets[glyph << 1],
                        offsets[(glyph << 1) + 1]);

            }
            x += cellWidth + charSpacing;
        }

    }

    public static final int[] wrapText(String s, int fontId, int maxWidth, boolean keepWords) {
        // toCharArray gives a separate array, so wrapChars replacing characters above 255 leaves s
        // unchanged. A null Font makes every width come from getCellWidth.
        return wrapChars(s.toCharArray(), null, fontId, maxWidth, keepWords);
    }

    // Returns the start index of every line.
    private static final int[] wrapChars(char chars[],
            Font font, int fontId, int maxWidth, boolean keepWords) {
        // The method adds character widths until a line overflows, then starts the next line after
        // the last whitespace in it. If there is none and keepWords is false, it breaks at the
        // overflowing character. It then rescans from the new line start.
        int length = chars.length;
        int lineStarts[] = new int[10];
        int lineCount = 0;
        int lastBreakable = -1;
        int lineWidth = 0;
        boolean needBreak = false;
        // This is a per-call cache of widths by character code, where 0 means not yet measured.
        // Widths are stored as bytes.
        byte widths[] = new byte[256];
        lineStarts[lineCount++] = 0;
        for (int n = 0; n < length; n++) {
            char c = chars[n];
            if (c >= widths.length) {
                // The replacement makes the character usable as an index into widths and turns it
                // into a break point.
                chars[n] = ' ';
                c = chars[n];
            }
            if (widths[c] == 0)
                widths[c] = (byte) (font != null ? font.charWidth(c)
                        : getCellWidth(fontId, c));
            lineWidth += widths[c];
            // Characters up to ' ', including '\n', are break points and never trigger an overflow
            // break themselves. A '\n' forces a break unless it is the last character.
            if (c <= ' ') {
                lastBreakable = n;
                if (c == '\n' && n + 1 < length)
                    needBreak = true;
            } else if (lineWidth > maxWidth)
                needBreak = true;
            // When no break is possible, needBreak stays set, so each later character retries.
            // With keepWords, an overlong word runs on until the next whitespace.
            if (needBreak) {
                boolean broken = false;
                if (lineCount >= lineStarts.length) {
                    // The line-start table grows 10 entries at a time.
                    int grown[] = new int[lineStarts.length + 10];
                    System.arraycopy(lineStarts, 0, grown, 0, lineStarts.length);
                    lineStarts = grown;
                }
                if (lastBreakable >= lineStarts[lineCount - 1]) {
                    lineStarts[lineCount] = lastBreakable + 1;
                    broken = true;
                } else if (!keepWords && n > lineStarts[lineCount - 1]) {
                    // A line keeps at least its first character, even one wider than maxWidth.
                    lineStarts[lineCount] = n;
                    broken = true;
                }
                if (broken) {
                    // Setting n to start - 1 lets the loop's n++ rescan from the new line start.
                    // Trace for "AB CD" with width 8 and maxWidth 20: C reaches 32, the line
                    // breaks after the space at 2, the second line starts at 3, and the result is
                    // [0, 3].
                    n = lineStarts[lineCount++] - 1;
                    lineWidth = 0;
                    needBreak = false;
                }
            }
        }

        int result[] = new int[lineCount];
        // The table is trimmed to the line count. Empty input yields [0].
        System.arraycopy(lineStarts, 0, result, 0, lineCount);
        return result;
    }
}
