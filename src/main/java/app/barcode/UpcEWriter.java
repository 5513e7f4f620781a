/*
 * Renders a six-digit UPC-E code as one row of black and white pixels and passes that row to
 * BarcodeCropper to build a Bitmap. The static encode method first checks the input. It then
 * expands the digits to an 11-digit UPC-A form and computes that form's check digit. The check
 * digit picks, for each data digit, which of two 7-module tables draws it. Every module goes
 * through drawPattern, which moves the xPosition cursor held by a writer created fresh for each
 * call, so the quiet zone, start guard, six digits and end guard must be drawn in that order, 58
 * modules and 116 pixels in all.
 */
package app.barcode;

import app.print.label.CharArrayUtils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class UpcEWriter {
    /**
     * Index of the next pixel to write in the row. It starts at 0 for each new writer, and only
     * drawPattern advances and wraps it, so each pattern continues from where the previous one
     * stopped.
     */
    private int xPosition = 0;

    // Each module is drawn two pixels wide; the position wraps to the start of the row when it reaches the width.
    private void drawPattern(char[] csPattern, int[] pixels, int width, int height) {
        // Example: "101" writes black, black, white, white, black, black and moves the cursor by
        // 6. The height argument plays no part in the drawing.
        for (char module : csPattern) {
            if (module == '1') {
                pixels[xPosition++] = Color.BLACK;
                // The cursor is also checked between the two writes of a module, not only after
                // them, so an odd width still keeps the second write inside the array.
                if (xPosition >= width) {
                    xPosition = 0;
                }
                pixels[xPosition++] = Color.BLACK;
            } else {
                pixels[xPosition++] = Color.WHITE;
                if (xPosition >= width) {
                    xPosition = 0;
                }
                pixels[xPosition++] = Color.WHITE;
            }
            if (xPosition >= width) {
                xPosition = 0;
            }
        }
    }

    // Maps an ASCII character to a pair of pattern indices; -1 in the second one means a single index is enough.
    private void getEncodingCodes(char asciiChar, int[] shiftCharOut, int[] shiftIndexOut) {
        // Results leave through the first slot of each one-element array, since Java has no output
        // parameters. Digits '0' to '9' (codes 48 to 57) give their numeric value 0 to 9, and 'A'
        // to 'Z' (65 to 90) give 10 to 35, each with a second value of -1. encode reads only the
        // first value.
        int shiftChar;
        int shiftIndex;
        switch (asciiChar) {
            case 0:
                shiftChar = 42;
                shiftIndex = 30;
                break;
            case 1:
                shiftChar = 39;
                shiftIndex = 10;
                break;
            case 2:
                shiftChar = 39;
                shiftIndex = 11;
                break;
            case 3:
                shiftChar = 39;
                shiftIndex = 12;
                break;
            case 4:
                shiftChar = 39;
                shiftIndex = 13;
                break;
            case 5:
                shiftChar = 39;
                shiftIndex = 14;
                break;
            case 6:
                shiftChar = 39;
                shiftIndex = 15;
                break;
            case 7:
                shiftChar = 39;
                shiftIndex = 16;
                break;
            case 8:
                shiftChar = 39;
                shiftIndex = 17;
                break;
            case 9:
                shiftChar = 39;
                shiftIndex = 18;
                break;
            case 10:
                shiftChar = 39;
                shiftIndex = 19;
                break;
            case 11:
                shiftChar = 39;
                shiftIndex = 20;
                break;
            case 12:
                shiftChar = 39;
                shiftIndex = 21;
                break;
            case 13:
                shiftChar = 39;
                shiftIndex = 22;
                break;
            case 14:
                shiftChar = 39;
                shiftIndex = 23;
                break;
            case 15:
                shiftChar = 39;
                shiftIndex = 24;
                break;
            case 16:
                shiftChar = 39;
                shiftIndex = 25;
                break;
            case 17:
                shiftChar = 39;
                shiftIndex = 26;
                break;
            case 18:
                shiftChar = 39;
                shiftIndex = 27;
                break;
            case 19:
                shiftChar = 39;
                shiftIndex = 28;
                break;
            case 20:
                shiftChar = 39;
                shiftIndex = 29;
                break;
            case 21:
                shiftChar = 39;
                shiftIndex = 30;
                break;
            case 22:
                shiftChar = 39;
                shiftIndex = 31;
                break;
            case 23:
                shiftChar = 39;
                shiftIndex = 32;
                break;
            case 24:
                shiftChar = 39;
                shiftIndex = 33;
                break;
            case 25:
                shiftChar = 39;
                shiftIndex = 34;
                break;
            case 26:
                shiftChar = 39;
                shiftIndex = 35;
                break;
            case 27:
                shiftChar = 42;
                shiftIndex = 10;
                break;
            case 28:
                shiftChar = 42;
                shiftIndex = 11;
                break;
            case 29:
                shiftChar = 42;
                shiftIndex = 12;
                break;
            case 30:
                shiftChar = 42;
                shiftIndex = 13;
                break;
            case 31:
                shiftChar = 42;
                shiftIndex = 14;
                break;
            case 32:
                shiftChar = 38;
                shiftIndex = -1;
                break;
            case 33:
                shiftChar = 40;
                shiftIndex = 10;
                break;
            case 34:
                shiftChar = 40;
                shiftIndex = 11;
                break;
            case 35:
                shiftChar = 40;
                shiftIndex = 12;
                break;
            case 36:
                shiftChar = 39;
                shiftIndex = -1;
                break;
            case 37:
                shiftChar = 42;
                shiftIndex = -1;
                break;
            case 38:
                shiftChar = 40;
                shiftIndex = 15;
                break;
            case 39:
                shiftChar = 40;
                shiftIndex = 16;
                break;
            case 40:
                shiftChar = 40;
                shiftIndex = 17;
                break;
            case 41:
                shiftChar = 40;
                shiftIndex = 18;
                break;
            case 42:
                shiftChar = 40;
                shiftIndex = 19;
                break;
            case 43:
                shiftChar = 41;
                shiftIndex = -1;
                break;
            case 44:
                shiftChar = 40;
                shiftIndex = 21;
                break;
            case 45:
                shiftChar = 36;
                shiftIndex = -1;
                break;
            case 46:
                shiftChar = 37;
                shiftIndex = -1;
                break;
            case 47:
                shiftChar = 40;
                shiftIndex = -1;
                break;
            case 48:
                shiftChar = 0;
                shiftIndex = -1;
                break;
            case 49:
                shiftChar = 1;
                shiftIndex = -1;
                break;
            case 50:
                shiftChar = 2;
                shiftIndex = -1;
                break;
            case 51:
                shiftChar = 3;
                shiftIndex = -1;
                break;
            case 52:
                shiftChar = 4;
                shiftIndex = -1;
                break;
            case 53:
                shiftChar = 5;
                shiftIndex = -1;
                break;
            case 54:
                shiftChar = 6;
                shiftIndex = -1;
                break;
            case 55:
                shiftChar = 7;
                shiftIndex = -1;
                break;
            case 56:
                shiftChar = 8;
                shiftIndex = -1;
                break;
            case 57:
                shiftChar = 9;
                shiftIndex = -1;
                break;
            case 58:
                shiftChar = 40;
                shiftIndex = 35;
                break;
            case 59:
                shiftChar = 42;
                shiftIndex = 15;
                break;
            case 60:
                shiftChar = 42;
                shiftIndex = 16;
                break;
            case 61:
                shiftChar = 42;
                shiftIndex = 17;
                break;
            case 62:
                shiftChar = 42;
                shiftIndex = 18;
                break;
            case 63:
                shiftChar = 42;
                shiftIndex = 19;
                break;
            case 64:
                shiftChar = 42;
                shiftIndex = 31;
                break;
            case 65:
                shiftChar = 10;
                shiftIndex = -1;
                break;
            case 66:
                shiftChar = 11;
                shiftIndex = -1;
                break;
            case 67:
                shiftChar = 12;
                shiftIndex = -1;
                break;
            case 68:
                shiftChar = 13;
                shiftIndex = -1;
                break;
            case 69:
                shiftChar = 14;
                shiftIndex = -1;
                break;
            case 70:
                shiftChar = 15;
                shiftIndex = -1;
                break;
            case 71:
                shiftChar = 16;
                shiftIndex = -1;
                break;
            case 72:
                shiftChar = 17;
                shiftIndex = -1;
                break;
            case 73:
                shiftChar = 18;
                shiftIndex = -1;
                break;
            case 74:
                shiftChar = 19;
                shiftIndex = -1;
                break;
            case 75:
                shiftChar = 20;
                shiftIndex = -1;
                break;
            case 76:
                shiftChar = 21;
                shiftIndex = -1;
                break;
            case 77:
                shiftChar = 22;
                shiftIndex = -1;
                break;
            case 78:
                shiftChar = 23;
                shiftIndex = -1;
                break;
            case 79:
                shiftChar = 24;
                shiftIndex = -1;
                break;
            case 80:
                shiftChar = 25;
                shiftIndex = -1;
                break;
            case 81:
                shiftChar = 26;
                shiftIndex = -1;
                break;
            case 82:
                shiftChar = 27;
                shiftIndex = -1;
                break;
            case 83:
                shiftChar = 28;
                shiftIndex = -1;
                break;
            case 84:
                shiftChar = 29;
                shiftIndex = -1;
                break;
            case 85:
                shiftChar = 30;
                shiftIndex = -1;
                break;
            case 86:
                shiftChar = 31;
                shiftIndex = -1;
                break;
            case 87:
                shiftChar = 32;
                shiftIndex = -1;
                break;
            case 88:
                shiftChar = 33;
                shiftIndex = -1;
                break;
            case 89:
                shiftChar = 34;
                shiftIndex = -1;
                break;
            case 90:
                shiftChar = 35;
                shiftIndex = -1;
                break;
            case 91:
                shiftChar = 42;
                shiftIndex = 20;
                break;
            case 92:
                shiftChar = 42;
                shiftIndex = 21;
                break;
            case 93:
                shiftChar = 42;
                shiftIndex = 22;
                break;
            case 94:
                shiftChar = 42;
                shiftIndex = 23;
                break;
            case 95:
                shiftChar = 42;
                shiftIndex = 24;
                break;
            case 96:
                shiftChar = 42;
                shiftIndex = 32;
                break;
            case 97:
                shiftChar = 41;
                shiftIndex = 10;
                break;
            case 98:
                shiftChar = 41;
                shiftIndex = 11;
                break;
            case 99:
                shiftChar = 41;
                shiftIndex = 12;
                break;
            case 100:
                shiftChar = 41;
                shiftIndex = 13;
                break;
            case 101:
                shiftChar = 41;
                shiftIndex = 14;
                break;
            case 102:
                shiftChar = 41;
                shiftIndex = 15;
                break;
            case 103:
                shiftChar = 41;
                shiftIndex = 16;
                break;
            case 104:
                shiftChar = 41;
                shiftIndex = 17;
                break;
            case 105:
                shiftChar = 41;
                shiftIndex = 18;
                break;
            case 106:
                shiftChar = 41;
                shiftIndex = 19;
                break;
            case 107:
                shiftChar = 41;
                shiftIndex = 20;
                break;
            case 108:
                shiftChar = 41;
                shiftIndex = 21;
                break;
            case 109:
                shiftChar = 41;
                shiftIndex = 22;
                break;
            case 110:
                shiftChar = 41;
                shiftIndex = 23;
                break;
            case 111:
                shiftChar = 41;
                shiftIndex = 24;
                break;
            case 112:
                shiftChar = 41;
                shiftIndex = 25;
                break;
            case 113:
                shiftChar = 41;
                shiftIndex = 26;
                break;
            case 114:
                shiftChar = 41;
                shiftIndex = 27;
                break;
            case 115:
                shiftChar = 41;
                shiftIndex = 28;
                break;
            case 116:
                shiftChar = 41;
                shiftIndex = 29;
                break;
            case 117:
                shiftChar = 41;
                shiftIndex = 30;
                break;
            case 118:
                shiftChar = 41;
                shiftIndex = 31;
                break;
            case 119:
                shiftChar = 41;
                shiftIndex = 32;
                break;
            case 120:
                shiftChar = 41;
                shiftIndex = 33;
                break;
            case 121:
                shiftChar = 41;
                shiftIndex = 34;
                break;
            case 122:
                shiftChar = 41;
                shiftIndex = 35;
                break;
            case 123:
                shiftChar = 42;
                shiftIndex = 25;
                break;
            case 124:
                shiftChar = 42;
                shiftIndex = 26;
                break;
            case 125:
                shiftChar = 42;
                shiftIndex = 27;
                break;
            case 126:
                shiftChar = 42;
                shiftIndex = 28;
                break;
            case 127:
                shiftChar = 42;
                shiftIndex = 29;
                break;
            // Any char code above 127 lands here and yields 0 for both outputs, so encode draws it
            // from the same table entry as the digit 0.
            default:
                shiftChar = 0;
                shiftIndex = 0;
                break;
        }
        shiftCharOut[0] = shiftChar;
        shiftIndexOut[0] = shiftIndex;
    }

    /**
     * Returns the 7-module pattern at patternIndex + offset. encode passes offset 0 for an 'O'
     * parity slot and 10 for an 'E' slot, so the digit 3 reads entry 3 or entry 13. An index above
     * 43 is reset to 0 before the offset is added.
     */
    private String getPatternWithOffset(char patternIndex, String[] strCharPattern, int offset) {
        if (patternIndex > 43) {
            patternIndex = 0;
        }
        return strCharPattern[patternIndex + offset];
    }

    /**
     * encode calls this with the ten parity strings and the check digit as index. An index above 9
     * falls back to entry 0 rather than reading past the table.
     */
    private String getPattern(char patternIndex, String[] strCharPattern) {
        if (patternIndex > 9) {
            patternIndex = 0;
        }
        return strCharPattern[patternIndex];
    }

    // UPC check digit over the first 11 digits of the expanded message.
    private int computeCheckDigit(char[] message, String[] strCharPattern, int[] pixels, int width, int height) {
        // Digits at positions 0, 2, 4, 6, 8 and 10 are weighted 3 and the other five weighted 1;
        // only the first 11 characters of message are read. Each character is parsed on its own,
        // with 0 passed to the helper as the fallback value.
        int evenSum = 0;
        int oddSum = 0;

        for (int index = 0; index < 11; index++) {
            int digit = CharArrayUtils.parseIntOrDefault(String.valueOf(message[index]), 0);
            if (index % 2 == 0) {
                evenSum += digit;
            } else {
                oddSum += digit;
            }

        }

        // % binds tighter than -, so this is 10 minus the last digit of the weighted total.
        // Example: "01234500006" has even-position digits 0+2+4+0+0+6 = 12 and odd-position digits
        // 1+3+5+0+0 = 9, giving 3*12 + 9 = 45 and 10 - 5 = 5. A total ending in 0 gives 10, which
        // the return maps to 0.
        int sum = 10 - ((evenSum * 3) + oddSum) % 10;
        return sum == 10 ? 0 : sum;
    }

    /**
     * Returns null for null, empty or wrongly sized input. Otherwise it returns the bitmap built
     * from one pixel row of the given width. A height below 8 is replaced with
     * BarcodeCropper.DEFAULT_HEIGHT before any other check, and that adjusted height is what
     * reaches createBarBitmap.
     */
    public static Bitmap encode(String string, int width, int height) {
        // Thirty 7-module patterns, written as '1' for black and '0' for white. A digit value d is
        // drawn from entry d in an 'O' slot and from entry d + 10 in an 'E' slot.
        String[] strCharPattern = new String[29 + 1];
        int[] pixels;
        int index = 0;
        // Parity layouts indexed by the check digit. Each has six letters, one per data digit in
        // order, and each letter decides which half of strCharPattern draws that digit.
        String[] strPattern = new String[9 + 1];
        int[] firstCode = new int[1];
        int[] secondCode = new int[1];
        if (height < 8) {
            height = BarcodeCropper.DEFAULT_HEIGHT;
        }

        if (string == null || string.length() < 1) {
            return null;
        }

        strPattern[0] = "EEEOOO";
        strPattern[1] = "EEOEOO";
        strPattern[2] = "EEOOEO";
        strPattern[3] = "EEOOOE";
        strPattern[4] = "EOEEOO";
        strPattern[5] = "EOOEEO";
        strPattern[6] = "EOOOEE";
        strPattern[7] = "EOEOEO";
        strPattern[8] = "EOEOOE";
        strPattern[9] = "EOOEOE";


        strCharPattern[0] = "0001101";
        strCharPattern[1] = "0011001";
        strCharPattern[2] = "0010011";
        strCharPattern[3] = "0111101";
        strCharPattern[4] = "0100011";
        strCharPattern[5] = "0110001";
        strCharPattern[6] = "0101111";
        strCharPattern[7] = "0111011";
        strCharPattern[8] = "0110111";
        strCharPattern[9] = "0001011";
        strCharPattern[10] = "0100111";
        strCharPattern[11] = "0110011";
        strCharPattern[12] = "0011011";
        strCharPattern[13] = "0100001";
        strCharPattern[14] = "0011101";
        strCharPattern[15] = "0111001";
        strCharPattern[16] = "0000101";
        strCharPattern[17] = "0010001";
        strCharPattern[18] = "0001001";
        strCharPattern[19] = "0010111";
        strCharPattern[20] = "1110010";
        strCharPattern[21] = "1100110";
        strCharPattern[22] = "1101100";
        strCharPattern[23] = "1000010";
        strCharPattern[24] = "1011100";
        strCharPattern[25] = "1001110";
        strCharPattern[26] = "1010000";
        strCharPattern[27] = "1000100";
        strCharPattern[28] = "1001000";
        strCharPattern[29] = "1110100";
        char[] message = string.toCharArray();
        int len = message.length;
        // Only six characters, or eight whose first is dropped below, are encoded. Any other
        // length returns null before any pixel is drawn.
        if (len != 6 && len != 8) {
            return null;
        }
        String pattern = "";

        // One row of width pixels. The cursor wraps inside it, so all 58 modules at two pixels
        // each fit without wrapping only when width is at least 116.
        pixels = new int[width];
        // With eight characters the first is dropped and seven remain. The expansion and the
        // drawing loop read only the first six, so the last input character is never read.
        if (len == 8) {
            message = string.substring(1).toCharArray();
        }

        UpcEWriter writer = new UpcEWriter();
        // Seven white modules (14 pixels) come first, then the 101 start guard. Both must be drawn
        // before the digits because the cursor only moves forward.
        writer.drawPattern("0000000".toCharArray(), pixels, width, height);
        writer.drawPattern("101".toCharArray(), pixels, width, height);
        // Expand the UPC-E digits to the 11-digit UPC-A form for the check digit.
        switch (message[5]) {
            // The last digit decides where zeros are inserted, and each case puts a leading 0
            // first so the result is 11 characters long. For last digits 0, 1 and 2, that digit
            // moves to the fourth place: "123450" becomes "01200000345".
            case '0':
            case '1':
            case '2':
                pattern = String.format("0%c%c%c0000%c%c%c", message[0], message[1], message[5], message[2], message[3], message[4]);
                break;
            case '3':
                // Last digit 3 keeps three leading data digits and pads five zeros before the next
                // two: "123453" becomes "01230000045".
                pattern = String.format("0%c%c%c00000%c%c", message[0], message[1], message[2], message[3], message[4]);
                break;
            case '4':
                // Last digit 4 keeps four leading data digits, then five zeros, then the fifth
                // digit: "123454" becomes "01234000005".
                pattern = String.format("0%c%c%c%c00000%c", message[0], message[1], message[2], message[3], message[4]);
                break;
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                // Last digits 5 to 9 keep the first five data digits and put the last one after
                // four zeros: "123456" becomes "01234500006", whose check digit works out to 5.
                pattern = String.format("0%c%c%c%c%c0000%c", message[0], message[1], message[2], message[3], message[4], message[5]);
                break;
        }
        // The check digit selects the odd/even parity of the six data digits.
        char[] patternChars = writer.getPattern((char) writer.computeCheckDigit(pattern.toCharArray(), strCharPattern, pixels, width, height), strPattern).toCharArray();
        // index and index1 both start at 0 and rise together, so patternChars[index] is the parity
        // letter for message[index1]. Continuing the example, check digit 5 selects "EOOEEO". The
        // first digit '1' falls in an 'E' slot and reads entry 11, and the second digit '2' falls
        // in an 'O' slot and reads entry 2.
        for (int index1 = 0; index1 < 6; index1++) {
            // 79 and 69 are the char codes of 'O' and 'E'. getEncodingCodes turns the digit
            // character into its numeric value, and getPatternWithOffset then adds 0 or 10 to pick
            // the table entry.
            if (patternChars[index] == 79) {
                writer.getEncodingCodes(message[index1], firstCode, secondCode);
                writer.drawPattern(writer.getPatternWithOffset((char) firstCode[0], strCharPattern, 0).toCharArray(), pixels, width, height);
            } else if (patternChars[index] == 69) {
                writer.getEncodingCodes(message[index1], firstCode, secondCode);
                writer.drawPattern(writer.getPatternWithOffset((char) firstCode[0], strCharPattern, 10).toCharArray(), pixels, width, height);
            }
            index++;
        }
        // The 010101 end guard closes the row at module 58. The whole row and the adjusted height
        // then go to BarcodeCropper.createBarBitmap.
        writer.drawPattern("010101".toCharArray(), pixels, width, height);
        return BarcodeCropper.createBarBitmap(pixels, width, height);
    }
}
