/*
 * Draws a text string as a Code 39 barcode into a single row of ARGB ints and hands that row to
 * BarcodeCropper.createBarBitmap together with the requested width and height. encode builds a
 * table of nine-character patterns. For each input character, lookupCharCodes picks one or two
 * table indexes and getCharPattern turns each index into a pattern. drawPattern paints the
 * pattern's bars and spaces, and fillRun paints the plain white gaps between them. Both painters
 * advance the shared pixelPosition cursor, so the row's layout follows purely from the order of
 * calls on one writer instance. The cursor wraps to column 0 when it reaches canvasWidth.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Class to encode a barcode based on String data.
 * The actual image is drawn to a Bitmap from an int array created by this
 * class, using Code 39 encoding.
 */
public class Code39Writer
{
    /**
     * Next column to paint in the row. drawPattern and fillRun both read and advance it, and each
     * resets it to 0 once it reaches the row width, so every write index stays below canvasWidth.
     */
    private int pixelPosition = 0;

    /**
     * Paints one nine-element pattern starting at pixelPosition. Elements alternate bar, space,
     * bar and so on. A '1' element is 3 px wide and any other character is 2 px, so a pattern
     * covers 18 px plus one more for each '1' it holds.
     */
    private void drawPattern(String variablePatterns, int[] data,
            int canvasWidth, int ImageHeight)
    {
        char values[] = variablePatterns.toCharArray();
        // Counts elements from 1, so odd counts are black bars and even counts are white spaces,
        // and every pattern begins with a bar.
        int i = 1;

        for (char c : values)
        {
            // For a nine-character pattern the odd test is true five times and false four times,
            // giving five bars and four spaces.
            if (i % 2 > 0)
            {
                // Only the character '1' makes a wide element; '0' or any other character falls to
                // the 2 px branch.
                if (c == '1')
                {
                    for (int j = 0; j < 3; j++)
                    {
                        // Takes the current column and moves the cursor on. The wrap check below
                        // runs after the write, so the write index is always in range when
                        // canvasWidth is positive.
                        int x = pixelPosition++;
                        data[x] = Color.BLACK;
                        // Wrapping sends further output to column 0, where it paints over pixels
                        // already drawn instead of failing.
                        if (pixelPosition >= canvasWidth)
                            pixelPosition = 0;
                    }
                }
                else
                {
                    for (int j = 0; j < 2; j++)
                    {
                        int x = pixelPosition++;
                        data[x] = Color.BLACK;
                        if (pixelPosition >= canvasWidth)
                            pixelPosition = 0;
                    }
                }
            }
            else
            // This draws the spaces in between the stripes.
            {
                // Spaces follow the same width rule as bars, 3 px for '1' and 2 px otherwise, but
                // are painted white.
                if (c == '1')
                {
                    // this is a wide width character, draw a wide space
                    for (int j = 0; j < 3; j++)
                    {
                        int x = pixelPosition++;
                        data[x] = Color.WHITE;
                        if (pixelPosition >= canvasWidth)
                            pixelPosition = 0;
                    }
                }
                else
                {
                    // narrow character space
                    for (int j = 0; j < 2; j++)
                    {
                        int x = pixelPosition++;
                        data[x] = Color.WHITE;
                        if (pixelPosition >= canvasWidth)
                            pixelPosition = 0;
                    }
                }
            }
            // Advances for every element, so bar and space positions keep alternating even when a
            // pattern holds characters other than '0' and '1'.
            i++;
        }
    }

    /**
     * Paints width pixels of one color from pixelPosition, wrapping exactly as drawPattern does.
     * encode calls it with 2 and white for every gap.
     */
    private void fillRun(int width, int[] data, int color, int columns)
    {
        int x;
        for (int i = 0; i < width; i++)
        {
            // With width 0 the loop does not run and the cursor does not move.
            x = pixelPosition++;
            data[x] = color;
            // supports wrapping of pixels left on previous row
            if (pixelPosition >= columns)
                pixelPosition = 0;
        }
    }

    /**
     * Maps a char to one or two indexes into the pattern table and returns them through the first
     * element of each array. firstIndex gets the main index, secondIndex a second one, or -1 when
     * one pattern is enough. Digits map to 0-9 and upper-case letters to 10-35. Most other
     * characters become one of the indexes held in the named locals below, followed by an index
     * from 10-35.
     */
    private void lookupCharCodes(char _char, long[] firstIndex, long[] secondIndex)
    {
        // Stays 0 for any char the switch does not list, which selects patterns[0].
        long c1 = 0L;
        // -1 marks characters encoded by a single pattern
        long c2 = -1L;
        // These locals are indexes into the pattern table that encode builds, not char codes. Each
        // one is also the single index that the matching punctuation char itself maps to.
        long dash = 36L;
        long dollar = 39L;
        long percent = 42L;
        long space = 38L;
        long period = 37L;
        long slash = 40L;
        long plus = 41L;

        // Case labels are the numeric char values, so 48 to 57 are '0' to '9' and 65 to 90 are 'A'
        // to 'Z'.
        switch (_char)
        {
        case 48:
            c1 = 0L;
            break;
        case 49:
            c1 = 1L;
            break;
        case 50:
            c1 = 2L;
            break;
        case 51:
            c1 = 3L;
            break;
        case 52:
            c1 = 4L;
            break;
        case 53:
            c1 = 5L;
            break;
        case 54:
            c1 = 6L;
            break;
        case 55:
            c1 = 7L;
            break;
        case 56:
            c1 = 8L;
            break;
        case 57:
            c1 = 9L;
            break;
        case 65:
            c1 = 10L;
            break;
        case 66:
            c1 = 11L;
            break;
        case 67:
            c1 = 12L;
            break;
        case 68:
            c1 = 13L;
            break;
        case 69:
            c1 = 14L;
            break;
        case 70:
            c1 = 15L;
            break;
        case 71:
            c1 = 16L;
            break;
        case 72:
            c1 = 17L;
            break;
        case 73:
            c1 = 18L;
            break;
        case 74:
            c1 = 19L;
            break;
        case 75:
            c1 = 20L;
            break;
        case 76:
            c1 = 21L;
            break;
        case 77:
            c1 = 22L;
            break;
        case 78:
            c1 = 23L;
            break;
        case 79:
            c1 = 24L;
            break;
        case 80:
            c1 = 25L;
            break;
        case 81:
            c1 = 26L;
            break;
        case 82:
            c1 = 27L;
            break;
        case 83:
            c1 = 28L;
            break;
        case 84:
            c1 = 29L;
            break;
        case 85:
            c1 = 30L;
            break;
        case 86:
            c1 = 31L;
            break;
        case 87:
            c1 = 32L;
            break;
        case 88:
            c1 = 33L;
            break;
        case 89:
            c1 = 34L;
            break;
        case 90:
            c1 = 35L;
            break;
        // Code 0 is the only control code paired with the percent index; codes 1 to 26 follow
        // below.
        case 0:
            c1 = percent;
            c2 = 30L;
            break;
        // Control codes 1 to 26 pair the dollar index with 10 to 35 in order. For example, code 1
        // gives 39 then 10, and code 26 gives 39 then 35.
        case 1:
            c1 = dollar;
            c2 = 10L;
            break;
        case 2:
            c1 = dollar;
            c2 = 11L;
            break;
        case 3:
            c1 = dollar;
            c2 = 12L;
            break;
        case 4:
            c1 = dollar;
            c2 = 13L;
            break;
        case 5:
            c1 = dollar;
            c2 = 14L;
            break;
        case 6:
            c1 = dollar;
            c2 = 15L;
            break;
        case 7:
            c1 = dollar;
            c2 = 16L;
            break;
        case 8:
            c1 = dollar;
            c2 = 17L;
            break;
        case 9:
            c1 = dollar;
            c2 = 18L;
            break;
        case 10:
            c1 = dollar;
            c2 = 19L;
            break;
        case 11:
            c1 = dollar;
            c2 = 20L;
            break;
        case 12:
            c1 = dollar;
            c2 = 21L;
            break;
        case 13:
            c1 = dollar;
            c2 = 22L;
            break;
        case 14:
            c1 = dollar;
            c2 = 23L;
            break;
        case 15:
            c1 = dollar;
            c2 = 24L;
            break;
        case 16:
            c1 = dollar;
            c2 = 25L;
            break;
        case 17:
            c1 = dollar;
            c2 = 26L;
            break;
        case 18:
            c1 = dollar;
            c2 = 27L;
            break;
        case 19:
            c1 = dollar;
            c2 = 28L;
            break;
        case 20:
            c1 = dollar;
            c2 = 29L;
            break;
        case 21:
            c1 = dollar;
            c2 = 30L;
            break;
        case 22:
            c1 = dollar;
            c2 = 31L;
            break;
        case 23:
            c1 = dollar;
            c2 = 32L;
            break;
        case 24:
            c1 = dollar;
            c2 = 33L;
            break;
        case 25:
            c1 = dollar;
            c2 = 34L;
            break;
        case 26:
            c1 = dollar;
            c2 = 35L;
            break;
        // Codes 27 to 31 pair the percent index with 10 to 14.
        case 27:
            c1 = percent;
            c2 = 10L;
            break;
        case 28:
            c1 = percent;
            c2 = 11L;
            break;
        case 29:
            c1 = percent;
            c2 = 12L;
            break;
        case 30:
            c1 = percent;
            c2 = 13L;
            break;
        case 31:
            c1 = percent;
            c2 = 14L;
            break;
        case 32:
            // Space, '$', '%', '+', '-', '.' and '/' each leave c2 at -1 and are drawn with one
            // pattern.
            c1 = space;
            break;
        case 33:
            // Most other punctuation from 33 to 44 pairs the slash index with a letter index, for
            // example '!' (33) gives 40 then 10.
            c1 = slash;
            c2 = 10L;
            break;
        case 34:
            c1 = slash;
            c2 = 11L;
            break;
        case 35:
            c1 = slash;
            c2 = 12L;
            break;
        case 36:
            c1 = dollar;
            break;
        case 37:
            c1 = percent;
            break;
        case 38:
            c1 = slash;
            c2 = 15L;
            break;
        case 39:
            c1 = slash;
            c2 = 16L;
            break;
        case 40:
            c1 = slash;
            c2 = 17L;
            break;
        case 41:
            c1 = slash;
            c2 = 18L;
            break;
        case 42:
            c1 = slash;
            c2 = 19L;
            break;
        case 43:
            c1 = plus;
            break;
        case 44:
            c1 = slash;
            c2 = 21L;
            break;
        case 45:
            c1 = dash;
            break;
        case 46:
            c1 = period;
            break;
        case 47:
            c1 = slash;
            break;
        case 58:
            // ':' (58) pairs slash with 35, while ';' to '?' (59 to 63) pair percent with 15 to
            // 19.
            c1 = slash;
            c2 = 35L;
            break;
        case 59:
            c1 = percent;
            c2 = 15L;
            break;
        case 60:
            c1 = percent;
            c2 = 16L;
            break;
        case 61:
            c1 = percent;
            c2 = 17L;
            break;
        case 62:
            c1 = percent;
            c2 = 18L;
            break;
        case 63:
            c1 = percent;
            c2 = 19L;
            break;
        case 64:
            c1 = percent;
            c2 = 31L;
            break;
        case 91:
            c1 = percent;
            c2 = 20L;
            break;
        case 92:
            c1 = percent;
            c2 = 21L;
            break;
        case 93:
            c1 = percent;
            c2 = 22L;
            break;
        case 94:
            c1 = percent;
            c2 = 23L;
            break;
        case 95:
            c1 = percent;
            c2 = 24L;
            break;
        case 96:
            c1 = percent;
            c2 = 32L;
            break;
        case 97:
            // Lower-case 'a' to 'z' (97 to 122) pair the plus index with 10 to 35. For example,
            // 'a' gives 41 then 10, so it is drawn as patterns[41] followed by patterns[10].
            c1 = plus;
            c2 = 10L;
            break;
        case 98:
            c1 = plus;
            c2 = 11L;
            break;
        case 99:
            c1 = plus;
            c2 = 12L;
            break;
        case 100:
            c1 = plus;
            c2 = 13L;
            break;
        case 101:
            c1 = plus;
            c2 = 14L;
            break;
        case 102:
            c1 = plus;
            c2 = 15L;
            break;
        case 103:
            c1 = plus;
            c2 = 16L;
            break;
        case 104:
            c1 = plus;
            c2 = 17L;
            break;
        case 105:
            c1 = plus;
            c2 = 18L;
            break;
        case 106:
            c1 = plus;
            c2 = 19L;
            break;
        case 107:
            c1 = plus;
            c2 = 20L;
            break;
        case 108:
            c1 = plus;
            c2 = 21L;
            break;
        case 109:
            c1 = plus;
            c2 = 22L;
            break;
        case 110:
            c1 = plus;
            c2 = 23L;
            break;
        case 111:
            c1 = plus;
            c2 = 24L;
            break;
        case 112:
            c1 = plus;
            c2 = 25L;
            break;
        case 113:
            c1 = plus;
            c2 = 26L;
            break;
        case 114:
            c1 = plus;
            c2 = 27L;
            break;
        case 115:
            c1 = plus;
            c2 = 28L;
            break;
        case 116:
            c1 = plus;
            c2 = 29L;
            break;
        case 117:
            c1 = plus;
            c2 = 30L;
            break;
        case 118:
            c1 = plus;
            c2 = 31L;
            break;
        case 119:
            c1 = plus;
            c2 = 32L;
            break;
        case 120:
            c1 = plus;
            c2 = 33L;
            break;
        case 121:
            c1 = plus;
            c2 = 34L;
            break;
        case 122:
            c1 = plus;
            c2 = 35L;
            break;
        case 123:
            c1 = percent;
            c2 = 25L;
            break;
        case 124:
            c1 = percent;
            c2 = 26L;
            break;
        case 125:
            c1 = percent;
            c2 = 27L;
            break;
        case 126:
            c1 = percent;
            c2 = 28L;
            break;
        case 127:
            c1 = percent;
            c2 = 29L;
            break;
        // Any char not listed, including every code above 127, gives c1 = 0 and c2 = -1. encode
        // then draws patterns[0] once for it rather than skipping it.
        default:
            break;
        }

        // Results go back through element 0 of the caller's arrays, overwriting whatever the
        // previous character left there.
        firstIndex[0] = c1;
        secondIndex[0] = c2;
    }

    /**
     * Uses the char's numeric value as the table index, so '+' (43) and an index cast to char both
     * work. Any value above 43 falls back to patterns[0].
     */
    private String getCharPattern(char _char, String[] patterns)
    {
        // Widening from char gives a value from 0 to 65535, so only the upper bound needs
        // checking.
        int offset = _char;

        if (offset > 43)
            offset = 0;

        // Every value that reaches here lies between 0 and 43, and all of those slots are filled
        // in encode.
        return patterns[offset];
    }

    /**
     * Encodes a String of any length into Bitmap image using Code 39 encoding.
     * 
     * @param barcodeContent
     *            String containing the text to encode; ASCII characters are
     *            supported.
     * @param canvasWidth
     *            int containing the desired width of the barcode. If it is too
     *            small, the barcode wraps around to the start of the row and
     *            overwrites it, making the barcode look mangled.
     * @param canvasHeight
     *            int containing the desired height of the barcode in pixels;
     *            values below 8 are replaced by 80
     * @return Bitmap image of the Code 39 barcode, or null if the content is
     *         null or empty
     */
    public static Bitmap encode(String barcodeContent, int canvasWidth,
            int canvasHeight)
    {
        // One-element arrays act as out parameters for lookupCharCodes. They are reused for every
        // character, so their values must be read before the next lookup.
        long[] firstIndex = new long[1], secondIndex = new long[1];
        // The table is built again on each call. In each nine-character entry, '1' marks a wide
        // element and '0' a narrow one, as drawPattern reads them.
        String[] patterns = new String[48];
        patterns[0] = "000110100";
        patterns[1] = "100100001";
        patterns[2] = "001100001";
        patterns[3] = "101100000";
        patterns[4] = "000110001";
        patterns[5] = "100110000";
        patterns[6] = "001110000";
        patterns[7] = "000100101";
        patterns[8] = "100100100";
        patterns[9] = "001100100";
        patterns[10] = "100001001";
        patterns[11] = "001001001";
        patterns[12] = "101001000";
        patterns[13] = "000011001";
        patterns[14] = "100011000";
        patterns[15] = "001011000";
        patterns[16] = "000001101";
        patterns[17] = "100001100";
        patterns[18] = "001001100";
        patterns[19] = "000011100";
        patterns[20] = "100000011";
        patterns[21] = "001000011";
        patterns[22] = "101000010";
        patterns[23] = "000010011";
        patterns[24] = "100010010";
        patterns[25] = "001010010";
        patterns[26] = "000000111";
        patterns[27] = "100000110";
        patterns[28] = "001000110";
        patterns[29] = "000010110";
        patterns[30] = "110000001";
        patterns[31] = "011000001";
        patterns[32] = "111000000";
        patterns[33] = "010010001";
        patterns[34] = "110010000";
        patterns[35] = "011010000";
        patterns[36] = "010000101";
        patterns[37] = "110000100";
        patterns[38] = "011000100";
        patterns[39] = "010101000";
        patterns[40] = "010100010";
        patterns[41] = "010001010";
        patterns[42] = "000101010";
        patterns[43] = "010010100";
        patterns[44] = "111011010";
        patterns[45] = "111010110";
        patterns[46] = "100110010";
        patterns[47] = "101011110";

        // Heights from 0 to 7 and all negative heights are replaced before anything is drawn.
        if (canvasHeight < 8)
        {
            canvasHeight = BarcodeCropper.DEFAULT_HEIGHT;
        }

        // This check comes after the height fix and before any allocation, so null or empty
        // content costs no drawing work.
        if (barcodeContent == null || barcodeContent.length() < 1)
        {
            /**
             * if this is empty just return a null object
             */
            return null;
        }

        char[] data = barcodeContent.toCharArray();

        // The whole barcode is one row as wide as the canvas. A canvasWidth of 0 makes the first
        // write throw ArrayIndexOutOfBoundsException, and a negative width makes this allocation
        // throw NegativeArraySizeException.
        int[] barcode = new int[canvasWidth];

        // A new writer per call means pixelPosition starts at 0 for this barcode and is not shared
        // with other encode calls.
        Code39Writer barcodeWriter = new Code39Writer();

        // '+' has char value 43, so the same entry, patterns[43], opens the barcode and closes it
        // at the end.
        String charPattern = barcodeWriter.getCharPattern('+', patterns);

        barcodeWriter.drawPattern(charPattern, barcode, canvasWidth,
                canvasHeight);

        // Layout is the start pattern, a 2 px gap, then each character's one or two patterns, 2 px
        // apart and followed by 2 px, then 2 more px and the stop pattern. For "A": 21 + 2 + 21 + 2 + 2 + 21
        // = 69 px, so a canvasWidth below 69 wraps.
        barcodeWriter.fillRun(2, barcode, Color.WHITE, canvasWidth);

        // Characters are drawn left to right in input order. Each one costs at least one pattern
        // plus the 2 px trailing gap.
        for (int i = 0; i < data.length; i++)
        {
            barcodeWriter.lookupCharCodes(data[i], firstIndex, secondIndex);

            // Indexes from lookupCharCodes run from 0 to 42, so the cast to char keeps their value
            // and getCharPattern uses them directly.
            charPattern = barcodeWriter.getCharPattern((char) firstIndex[0], patterns);

            barcodeWriter.drawPattern(charPattern, barcode, canvasWidth,
                    canvasHeight);

            // Characters mapped to a single pattern leave -1 here. All others draw a second
            // pattern after its own 2 px gap, so the character takes 44 px plus the gap when both
            // patterns hold three wide elements.
            if (secondIndex[0] != -1)
            {
                // The gap between a character's two patterns is painted before the second pattern,
                // so the two are never drawn touching.
                barcodeWriter.fillRun(2, barcode, Color.WHITE, canvasWidth);
                charPattern = barcodeWriter.getCharPattern((char) secondIndex[0],
                        patterns);
                barcodeWriter.drawPattern(charPattern, barcode, canvasWidth,
                        canvasHeight);
            }
            // Runs for both one-pattern and two-pattern characters, so the next character or the
            // closing gap always starts after this white run.
            barcodeWriter.fillRun(2, barcode, Color.WHITE, canvasWidth);
        }

        // Together with the last character's trailing gap, this puts 4 white px before the closing
        // pattern.
        barcodeWriter.fillRun(2, barcode, Color.WHITE, canvasWidth);

        charPattern = barcodeWriter.getCharPattern('+', patterns);

        // always trailing off with the start/stop pattern
        barcodeWriter.drawPattern(charPattern, barcode, canvasWidth,
                canvasHeight);

        // The finished row, width and adjusted height are passed on, and BarcodeCropper produces
        // the Bitmap that encode returns.
        return BarcodeCropper.createBarBitmap(barcode, canvasWidth,
                canvasHeight);
    }
}
