/*
 * Draws a Code 93 barcode as one row of pixels and passes it to BarcodeCropper to build a bitmap.
 * encodeToBitmap maps each character through lookupCode to one or two symbol values, and
 * getCharPattern turns each value into a nine-module pattern. fillPixels writes every module as
 * two pixels into a row exactly as wide as the requested width. The row always follows one order:
 * start pattern, data symbols, two check symbols from appendCheckDigits, then the stop pattern.
 * The write cursor lives in the instance, so each encodeToBitmap call uses a fresh encoder whose
 * cursor starts at 0.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Code93Encoder {
  /**
   * Index in the row where the next pixel goes; every fillPixels call continues from where the
   * previous one stopped, so patterns land one after another.
   */
  private int pixelPos = 0;

  // Writes every module of the pattern as two pixels, black for '1' and white for '0',
  // wrapping back to the start of the row when the width is reached.
  private void fillPixels(String pattern, int[] pixels, int width, int height) {
    // Any character other than '1' is drawn white, so the pattern strings only need '1' and '0'.
    char[] modules = pattern.toCharArray();
    for (int i = 0; i < modules.length; i++) {
      int pos;
      // For a pattern "110" starting at cursor 0, pixels 0 to 3 turn black and pixels 4 and 5 turn
      // white, leaving the cursor at 6.
      if (modules[i] == '1') {
        pos = this.pixelPos;
        this.pixelPos = pos + 1;
        pixels[pos] = Color.BLACK;
        // If the second pixel of the pair would fall at or past the row end, the cursor returns to
        // 0, so the write stays inside the array.
        if (pos + 1 >= width)
          this.pixelPos = 0; 
        pos = this.pixelPos;
        this.pixelPos = pos + 1;
        pixels[pos] = Color.BLACK;
      } else {
        pos = this.pixelPos;
        this.pixelPos = pos + 1;
        pixels[pos] = Color.WHITE;
        if (pos + 1 >= width)
          this.pixelPos = 0; 
        pos = this.pixelPos;
        this.pixelPos = pos + 1;
        pixels[pos] = Color.WHITE;
      }  
      // This wrap runs after each pair, so the next module starts at 0. For example, with width 10
      // and cursor 8, pixels 8 and 9 are written, the cursor reaches 10 and resets here.
      if (this.pixelPos >= width)
        this.pixelPos = 0; 
    }
  }

  // Maps a character to its Code 93 symbol values; a second value of -1 means a single symbol is enough.
  private void lookupCode(char character, long[] firstCode, long[] secondCode) {
    // second starts at 0 and the default branch leaves it there. A character with no case
    // therefore yields the two values 0 and 0, and pattern 0 is drawn twice.
    long first = 0L, second = 0L;
    // Cases are character codes; the results are symbol values 0 to 46 that index the pattern
    // table built in encodeToBitmap.
    switch(character) {
      default:
        first = 0L;
        break;
      // Digits '0' to '9' (48 to 57) and capitals 'A' to 'Z' (65 to 90) map straight to values 0
      // to 35 with no second symbol.
      case 48:
        first = 0L;
        second = -1L;
        break;
      case 49:
        first = 1L;
        second = -1L;
        break;
      case 50:
        first = 2L;
        second = -1L;
        break;
      case 51:
        first = 3L;
        second = -1L;
        break;
      case 52:
        first = 4L;
        second = -1L;
        break;
      case 53:
        first = 5L;
        second = -1L;
        break;
      case 54:
        first = 6L;
        second = -1L;
        break;
      case 55:
        first = 7L;
        second = -1L;
        break;
      case 56:
        first = 8L;
        second = -1L;
        break;
      case 57:
        first = 9L;
        second = -1L;
        break;
      case 65:
        first = 10L;
        second = -1L;
        break;
      case 66:
        first = 11L;
        second = -1L;
        break;
      case 67:
        first = 12L;
        second = -1L;
        break;
      case 68:
        first = 13L;
        second = -1L;
        break;
      case 69:
        first = 14L;
        second = -1L;
        break;
      case 70:
        first = 15L;
        second = -1L;
        break;
      case 71:
        first = 16L;
        second = -1L;
        break;
      case 72:
        first = 17L;
        second = -1L;
        break;
      case 73:
        first = 18L;
        second = -1L;
        break;
      case 74:
        first = 19L;
        second = -1L;
        break;
      case 75:
        first = 20L;
        second = -1L;
        break;
      case 76:
        first = 21L;
        second = -1L;
        break;
      case 77:
        first = 22L;
        second = -1L;
        break;
      case 78:
        first = 23L;
        second = -1L;
        break;
      case 79:
        first = 24L;
        second = -1L;
        break;
      case 80:
        first = 25L;
        second = -1L;
        break;
      case 81:
        first = 26L;
        second = -1L;
        break;
      case 82:
        first = 27L;
        second = -1L;
        break;
      case 83:
        first = 28L;
        second = -1L;
        break;
      case 84:
        first = 29L;
        second = -1L;
        break;
      case 85:
        first = 30L;
        second = -1L;
        break;
      case 86:
        first = 31L;
        second = -1L;
        break;
      case 87:
        first = 32L;
        second = -1L;
        break;
      case 88:
        first = 33L;
        second = -1L;
        break;
      case 89:
        first = 34L;
        second = -1L;
        break;
      case 90:
        first = 35L;
        second = -1L;
        break;
      // NUL is written as the pair 44 and 30.
      case 0:
        first = 44L;
        second = 30L;
        break;
      case 32:
        first = 38L;
        second = -1L;
        break;
      case 36:
        first = 39L;
        second = -1L;
        break;
      case 37:
        first = 42L;
        second = -1L;
        break;
      case 43:
        first = 41L;
        second = -1L;
        break;
      case 45:
        first = 36L;
        second = -1L;
        break;
      case 46:
        first = 37L;
        second = -1L;
        break;
      case 47:
        first = 40L;
        second = -1L;
        break;
      // Codes 1 to 26 are written as value 43 followed by 10 to 35, the values of 'A' to 'Z'.
      case 1:
        first = 43L;
        second = 10L;
        break;
      case 2:
        first = 43L;
        second = 11L;
        break;
      case 3:
        first = 43L;
        second = 12L;
        break;
      case 4:
        first = 43L;
        second = 13L;
        break;
      case 5:
        first = 43L;
        second = 14L;
        break;
      case 6:
        first = 43L;
        second = 15L;
        break;
      case 7:
        first = 43L;
        second = 16L;
        break;
      case 8:
        first = 43L;
        second = 17L;
        break;
      case 9:
        first = 43L;
        second = 18L;
        break;
      case 10:
        first = 43L;
        second = 19L;
        break;
      case 11:
        first = 43L;
        second = 20L;
        break;
      case 12:
        first = 43L;
        second = 21L;
        break;
      case 13:
        first = 43L;
        second = 22L;
        break;
      case 14:
        first = 43L;
        second = 23L;
        break;
      case 15:
        first = 43L;
        second = 24L;
        break;
      case 16:
        first = 43L;
        second = 25L;
        break;
      case 17:
        first = 43L;
        second = 26L;
        break;
      case 18:
        first = 43L;
        second = 27L;
        break;
      case 19:
        first = 43L;
        second = 28L;
        break;
      case 20:
        first = 43L;
        second = 29L;
        break;
      case 21:
        first = 43L;
        second = 30L;
        break;
      case 22:
        first = 43L;
        second = 31L;
        break;
      case 23:
        first = 43L;
        second = 32L;
        break;
      case 24:
        first = 43L;
        second = 33L;
        break;
      case 25:
        first = 43L;
        second = 34L;
        break;
      case 26:
        first = 43L;
        second = 35L;
        break;
      // Codes 27 to 31 and several punctuation marks below use 44 as the first value; others from
      // here on use 45.
      case 27:
        first = 44L;
        second = 10L;
        break;
      case 28:
        first = 44L;
        second = 11L;
        break;
      case 29:
        first = 44L;
        second = 12L;
        break;
      case 30:
        first = 44L;
        second = 13L;
        break;
      case 31:
        first = 44L;
        second = 14L;
        break;
      case 33:
        first = 45L;
        second = 10L;
        break;
      case 34:
        first = 45L;
        second = 11L;
        break;
      case 35:
        first = 45L;
        second = 12L;
        break;
      case 38:
        first = 45L;
        second = 15L;
        break;
      case 39:
        first = 45L;
        second = 16L;
        break;
      case 40:
        first = 45L;
        second = 17L;
        break;
      case 41:
        first = 45L;
        second = 18L;
        break;
      case 42:
        first = 45L;
        second = 19L;
        break;
      case 44:
        first = 45L;
        second = 21L;
        break;
      case 58:
        first = 45L;
        second = 35L;
        break;
      case 59:
        first = 44L;
        second = 15L;
        break;
      case 60:
        first = 44L;
        second = 16L;
        break;
      case 61:
        first = 44L;
        second = 17L;
        break;
      case 62:
        first = 44L;
        second = 18L;
        break;
      case 63:
        first = 44L;
        second = 19L;
        break;
      case 64:
        first = 44L;
        second = 31L;
        break;
      case 91:
        first = 44L;
        second = 20L;
        break;
      case 92:
        first = 44L;
        second = 21L;
        break;
      case 93:
        first = 44L;
        second = 22L;
        break;
      case 94:
        first = 44L;
        second = 23L;
        break;
      case 95:
        first = 44L;
        second = 24L;
        break;
      case 96:
        first = 44L;
        second = 32L;
        break;
      // Lowercase 'a' to 'z' (97 to 122) become 46 followed by the value of the matching capital,
      // e.g. 'c' (99) gives 46 and 12.
      case 97:
        first = 46L;
        second = 10L;
        break;
      case 98:
        first = 46L;
        second = 11L;
        break;
      case 99:
        first = 46L;
        second = 12L;
        break;
      case 100:
        first = 46L;
        second = 13L;
        break;
      case 101:
        first = 46L;
        second = 14L;
        break;
      case 102:
        first = 46L;
        second = 15L;
        break;
      case 103:
        first = 46L;
        second = 16L;
        break;
      case 104:
        first = 46L;
        second = 17L;
        break;
      case 105:
        first = 46L;
        second = 18L;
        break;
      case 106:
        first = 46L;
        second = 19L;
        break;
      case 107:
        first = 46L;
        second = 20L;
        break;
      case 108:
        first = 46L;
        second = 21L;
        break;
      case 109:
        first = 46L;
        second = 22L;
        break;
      case 110:
        first = 46L;
        second = 23L;
        break;
      case 111:
        first = 46L;
        second = 24L;
        break;
      case 112:
        first = 46L;
        second = 25L;
        break;
      case 113:
        first = 46L;
        second = 26L;
        break;
      case 114:
        first = 46L;
        second = 27L;
        break;
      case 115:
        first = 46L;
        second = 28L;
        break;
      case 116:
        first = 46L;
        second = 29L;
        break;
      case 117:
        first = 46L;
        second = 30L;
        break;
      case 118:
        first = 46L;
        second = 31L;
        break;
      case 119:
        first = 46L;
        second = 32L;
        break;
      case 120:
        first = 46L;
        second = 33L;
        break;
      case 121:
        first = 46L;
        second = 34L;
        break;
      case 122:
        first = 46L;
        second = 35L;
        break;
      case 123:
        first = 44L;
        second = 25L;
        break;
      case 124:
        first = 44L;
        second = 26L;
        break;
      case 125:
        first = 44L;
        second = 27L;
        break;
      case 126:
        first = 44L;
        second = 28L;
        break;
      case 127:
        first = 44L;
        second = 29L;
        break;
    } 
    // Results go back through one-element arrays that callers reuse, and each call overwrites both
    // of them.
    firstCode[0] = first;
    secondCode[0] = second;
  }
  
  /**
   * Values above 46 ('.') fall back to index 0, so patterns[47] is never returned here. lookupCode
   * yields at most 46, and check values are taken modulo 47.
   */
  private String getCharPattern(char code, String[] patterns) {
    char c = code;
    if (code > '.')
      c = '\0'; 
    return patterns[c];
  }
  
  // Appends the two check characters (weights up to 20, then up to 15), both modulo 47.
  private void appendCheckDigits(char[] message, int length, String[] patterns, int[] pixels, int width, int height) {
    // The first check weights symbols 1, 2, … 20 from the rightmost symbol leftward, then wrap to
    // 1.
    long weight = 1L, sum = 0L;
    long[] firstCode = new long[1], secondCode = new long[1];
    int i;
    // Walks right to left. For a two-symbol character the second symbol sits to its right, so it
    // takes the current weight before the first symbol does.
    for (i = length; i >= 1; i--) {
      lookupCode(message[i - 1], firstCode, secondCode);
      if (secondCode[0] != -1L) {
        sum += weight * secondCode[0];
        weight++;
        if (weight > 20L)
          weight = 1L; 
      } 
      sum += firstCode[0] * weight;
      weight++;
      if (weight > 20L)
        weight = 1L; 
    } 
    // For "AB" (values 10 and 11): B gets weight 1 giving 11, A gets weight 2 giving 20, and the
    // sum 31 mod 47 = 31 is drawn as the first check symbol.
    sum %= 47L;
    fillPixels(getCharPattern((char) sum, patterns), pixels, width, height);
    // sum is not cleared, so the first check value is carried into this total. Weights restart at
    // 2 and wrap after 15. Continuing "AB": 31 + 2·11 + 3·10 = 83, and 83 mod 47 = 36.
    weight = 2L;
    while (length >= 1) {
      lookupCode(message[length - 1], firstCode, secondCode);
      if (secondCode[0] != -1L) {
        sum += weight * secondCode[0];
        weight++;
        if (weight > 15L)
          weight = 1L; 
      } 
      sum += firstCode[0] * weight;
      weight++;
      if (weight > 15L)
        weight = 1L; 
      // length is the parameter copy, so counting it down here leaves the caller's value
      // untouched.
      length--;
    } 
    sum %= 47L;
    fillPixels(getCharPattern((char) sum, patterns), pixels, width, height);
  }
  
  /**
   * Returns null for empty text. The row and the bitmap share the given width, and heights below 8
   * are replaced by the cropper's default.
   */
  public static Bitmap encodeToBitmap(String text, int width, int height) {
    long[] firstCode = new long[1];
    long[] secondCode = new long[1];
    // toCharArray runs before the length check, so text must be non-null.
    char[] chars = text.toCharArray();
    if (height < 8)
      height = BarcodeCropper.DEFAULT_HEIGHT; 
    if (text.length() < 1)
      return null; 
    // Indexed by symbol value; getCharPattern reads this table, and entry 47 is the same pattern
    // as the start character.
    String[] patterns = new String[48];
    patterns[0] = "100010100";
    patterns[1] = "101001000";
    patterns[2] = "101000100";
    patterns[3] = "101000010";
    patterns[4] = "100101000";
    patterns[5] = "100100100";
    patterns[6] = "100100010";
    patterns[7] = "101010000";
    patterns[8] = "100010010";
    patterns[9] = "100001010";
    patterns[10] = "110101000";
    patterns[11] = "110100100";
    patterns[12] = "110100010";
    patterns[13] = "110010100";
    patterns[14] = "110010010";
    patterns[15] = "110001010";
    patterns[16] = "101101000";
    patterns[17] = "101100100";
    patterns[18] = "101100010";
    patterns[19] = "100110100";
    patterns[20] = "100011010";
    patterns[21] = "101011000";
    patterns[22] = "101001100";
    patterns[23] = "101000110";
    patterns[24] = "100101100";
    patterns[25] = "100010110";
    patterns[26] = "110110100";
    patterns[27] = "110110010";
    patterns[28] = "110101100";
    patterns[29] = "110100110";
    patterns[30] = "110010110";
    patterns[31] = "110011010";
    patterns[32] = "101101100";
    patterns[33] = "101100110";
    patterns[34] = "100110110";
    patterns[35] = "100111010";
    patterns[36] = "100101110";
    patterns[37] = "111010100";
    patterns[38] = "111010010";
    patterns[39] = "111001010";
    patterns[40] = "101101110";
    patterns[41] = "101110110";
    patterns[42] = "110101110";
    patterns[43] = "100100110";
    patterns[44] = "111011010";
    patterns[45] = "111010110";
    patterns[46] = "100110010";
    patterns[47] = "101011110";
    // One row of width pixels. A message with n symbols needs 2 × (9 + 9n + 18 + 10) pixels, so
    // "AB" needs 110. If the row is narrower, fillPixels wraps and later modules overwrite earlier
    // pixels.
    int[] pixels = new int[width];
    // A new instance gives a cursor at 0, so drawing always starts at the row's left edge.
    Code93Encoder code93Encoder = new Code93Encoder();
    // start character
    code93Encoder.fillPixels("101011110", pixels, width, height);
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      // firstCode and secondCode are reused for every character; lookupCode overwrites both before
      // they are read.
      code93Encoder.lookupCode(chars[i], firstCode, secondCode);
      code93Encoder.fillPixels(code93Encoder.getCharPattern((char) firstCode[0], patterns), pixels, width, height);
      // A second value of -1 means the character needs only one symbol, so only shifted characters
      // (and ones with no case) draw a second pattern.
      if (secondCode[0] != -1L)
        code93Encoder.fillPixels(code93Encoder.getCharPattern((char) secondCode[0], patterns), pixels, width, height); 
    } 
    // The check symbols are computed over the same characters and drawn right after the data,
    // before the stop pattern.
    code93Encoder.appendCheckDigits(chars, length, patterns, pixels, width, height);
    // stop character followed by the termination bar
    code93Encoder.fillPixels("1010111101", pixels, width, height);
    // The filled row is handed over as the single line of bar colours for the bitmap at the chosen
    // width and height.
    return BarcodeCropper.createBarBitmap(pixels, width, height);
  }
}
