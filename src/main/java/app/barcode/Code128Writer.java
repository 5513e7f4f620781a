package app.barcode;

import app.print.label.CharArrayUtils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Writes Code 128 barcodes.
 */
public class Code128Writer
{

   /**
    * Current write position in the pixel row; wraps to 0 at the row width.
    */
   private int position = 0;

   /**
    * Draws an array of bar widths into a pixel row, alternating black bars and white spaces.
    * @param pattern
    * @param bitmap
    * @param maxWidth
    * @param height
    */
   private void drawPattern(char[] pattern, int[] bitmap, int maxWidth, int height)
   {
      int pos = 1;
      for (char pat : pattern) {
         if (pos % 2 > 0) {
            for (int i = 0; i < CharArrayUtils.parseIntOrDefault(String.valueOf(pat), 0) * 2; i++) {
               bitmap[position++] = Color.BLACK;
               if (position >= maxWidth) {
                  position = 0;
               }
            }
         } else {
            for (int i = 0; i < CharArrayUtils.parseIntOrDefault(String.valueOf(pat), 0) * 2; i++) {
               bitmap[position++] = Color.WHITE;
               if (position >= maxWidth) {
                  position = 0;
               }
            }
         }
         pos++;
      }
   }

   /**
    * Maps a character to its Code 128 (code set B) value. Control characters map to Shift (98)
    * plus their code set A value; a second value of -1 means no second code is used. Characters
    * Code 128 cannot hold map to a space.
    * @param msgChar
    * @param firstCode
    * @param secondCode
    */
   private void encodeChar(char msgChar, int []firstCode, int []secondCode)
   {

      int first = 0;
      int second = 0;  //-1 --> code not used
      switch (msgChar) {
         case ' ' :
            first = 0;
            second = -1;
            break;
         case '!' :
            first = 1;
            second = -1;
            break;
         case '"' :
            first = 2;
            second = -1;
            break;
         case '#' :
            first = 3;
            second = -1;
            break;
         case '$' :
            first = 4;
            second = -1;
            break;
         case '%' :
            first = 5;
            second = -1;
            break;
         case '&' :
            first = 6;
            second = -1;
            break;
         case '\'' :
            first = 7;
            second = -1;
            break;
         case '(' :
            first = 8;
            second = -1;
            break;
         case ')' :
            first = 9;
            second = -1;
            break;
         case '*' :
            first = 10;
            second = -1;
            break;
         case '+' :
            first = 11;
            second = -1;
            break;
         case ',' :
            first = 12;
            second = -1;
            break;
         case '-' :
            first = 13;
            second = -1;
            break;
         case '.' :
            first = 14;
            second = -1;
            break;
         case '/' :
            first = 15;
            second = -1;
            break;
         case '0' :
            first = 16;
            second = -1;
            break;
         case '1' :
            first = 17;
            second = -1;
            break;
         case '2' :
            first = 18;
            second = -1;
            break;
         case '3' :
            first = 19;
            second = -1;
            break;
         case '4' :
            first = 20;
            second = -1;
            break;
         case '5' :
            first = 21;
            second = -1;
            break;
         case '6' :
            first = 22;
            second = -1;
            break;
         case '7' :
            first = 23;
            second = -1;
            break;
         case '8' :
            first = 24;
            second = -1;
            break;
         case '9' :
            first = 25;
            second = -1;
            break;
         case ':' :
            first = 26;
            second = -1;
            break;
         case ';' :
            first = 27;
            second = -1;
            break;
         case '<' :
            first = 28;
            second = -1;
            break;
         case '=' :
            first = 29;
            second = -1;
            break;
         case '>' :
            first = 30;
            second = -1;
            break;
         case '?' :
            first = 31;
            second = -1;
            break;
         case '@' :
            first = 32;
            second = -1;
            break;
         case 'A' :
            first = 33;
            second = -1;
            break;
         case 'B' :
            first = 34;
            second = -1;
            break;
         case 'C' :
            first = 35;
            second = -1;
            break;
         case 'D' :
            first = 36;
            second = -1;
            break;
         case 'E' :
            first = 37;
            second = -1;
            break;
         case 'F' :
            first = 38;
            second = -1;
            break;
         case 'G' :
            first = 39;
            second = -1;
            break;
         case 'H' :
            first = 40;
            second = -1;
            break;
         case 'I' :
            first = 41;
            second = -1;
            break;
         case 'J' :
            first = 42;
            second = -1;
            break;
         case 'K' :
            first = 43;
            second = -1;
            break;
         case 'L' :
            first = 44;
            second = -1;
            break;
         case 'M' :
            first = 45;
            second = -1;
            break;
         case 'N' :
            first = 46;
            second = -1;
            break;
         case 'O' :
            first = 47;
            second = -1;
            break;
         case 'P' :
            first = 48;
            second = -1;
            break;
         case 'Q' :
            first = 49;
            second = -1;
            break;
         case 'R' :
            first = 50;
            second = -1;
            break;
         case 'S' :
            first = 51;
            second = -1;
            break;
         case 'T' :
            first = 52;
            second = -1;
            break;
         case 'U' :
            first = 53;
            second = -1;
            break;
         case 'V' :
            first = 54;
            second = -1;
            break;
         case 'W' :
            first = 55;
            second = -1;
            break;
         case 'X' :
            first = 56;
            second = -1;
            break;
         case 'Y' :
            first = 57;
            second = -1;
            break;
         case 'Z' :
            first = 58;
            second = -1;
            break;
         case '[' :
            first = 59;
            second = -1;
            break;
         case '\\' :
            first = 60;
            second = -1;
            break;
         case ']' :
            first = 61;
            second = -1;
            break;
         case '^' :
            first = 62;
            second = -1;
            break;
         case '_' :
            first = 63;
            second = -1;
            break;
         case '`' :
            first = 64;
            second = -1;
            break;
         case 'a' :
            first = 65;
            second = -1;
            break;
         case 'b' :
            first = 66;
            second = -1;
            break;
         case 'c' :
            first = 67;
            second = -1;
            break;
         case 'd' :
            first = 68;
            second = -1;
            break;
         case 'e' :
            first = 69;
            second = -1;
            break;
         case 'f' :
            first = 70;
            second = -1;
            break;
         case 'g' :
            first = 71;
            second = -1;
            break;
         case 'h' :
            first = 72;
            second = -1;
            break;
         case 'i' :
            first = 73;
            second = -1;
            break;
         case 'j' :
            first = 74;
            second = -1;
            break;
         case 'k' :
            first = 75;
            second = -1;
            break;
         case 'l' :
            first = 76;
            second = -1;
            break;
         case 'm' :
            first = 77;
            second = -1;
            break;
         case 'n' :
            first = 78;
            second = -1;
            break;
         case 'o' :
            first = 79;
            second = -1;
            break;
         case 'p' :
            first = 80;
            second = -1;
            break;
         case 'q' :
            first = 81;
            second = -1;
            break;
         case 'r' :
            first = 82;
            second = -1;
            break;
         case 's' :
            first = 83;
            second = -1;
            break;
         case 't' :
            first = 84;
            second = -1;
            break;
         case 'u' :
            first = 85;
            second = -1;
            break;
         case 'v' :
            first = 86;
            second = -1;
            break;
         case 'w' :
            first = 87;
            second = -1;
            break;
         case 'x' :
            first = 88;
            second = -1;
            break;
         case 'y' :
            first = 89;
            second = -1;
            break;
         case 'z' :
            first = 90;
            second = -1;
            break;
         case '{' :
            first = 91;
            second = -1;
            break;
         case '|' :
            first = 92;
            second = -1;
            break;
         case '}' :
            first = 93;
            second = -1;
            break;
         case '~' :
            first = 94;
            second = -1;
            break;
         case '\0' :
            first = 98;
            second = 64;
            break;
         case '\1' :
            first = 98;
            second = 65;
            break;
         case '\2' :
            first = 98;
            second = 66;
            break;
         case '\3' :
            first = 98;
            second = 67;
            break;
         case '\4' :
            first = 98;
            second = 68;
            break;
         case '\5' :
            first = 98;
            second = 69;
            break;
         case '\6' :
            first = 98;
            second = 70;
            break;
         case '\7' :
            first = 98;
            second = 71;
            break;
         case '\u0008' :
            first = 98;
            second = 72;
            break;
         case '\t' :
            first = 98;
            second = 73;
            break;
         case '\n' :
            first = 98;
            second = 74;
            break;
         case '\u000B' :
            first = 98;
            second = 75;
            break;
         case '\u000C' :
            first = 98;
            second = 76;
            break;
         case '\r' :
            first = 98;
            second = 77;
            break;
         case '\u000E' :
            first = 98;
            second = 78;
            break;
         case '\u000F' :
            first = 98;
            second = 79;
            break;
         case '\u0010' :
            first = 98;
            second = 80;
            break;
         case '\u0011' :
            first = 98;
            second = 81;
            break;
         case '\u0012' :
            first = 98;
            second = 82;
            break;
         case '\u0013' :
            first = 98;
            second = 83;
            break;
         case '\u0014' :
            first = 98;
            second = 84;
            break;
         case '\u0015' :
            first = 98;
            second = 85;
            break;
         case '\u0016' :
            first = 98;
            second = 86;
            break;
         case '\u0017' :
            first = 98;
            second = 87;
            break;
         case '\u0018' :
            first = 98;
            second = 88;
            break;
         case '\u0019' :
            first = 98;
            second = 89;
            break;
         case '\u001A' :
            first = 98;
            second = 90;
            break;
         case '\u001B' :
            first = 98;
            second = 91;
            break;
         case '\u001C' :
            first = 98;
            second = 92;
            break;
         case '\u001D' :
            first = 98;
            second = 93;
            break;
         case '\u001E' :
            first = 98;
            second = 94;
            break;
         case '\u001F' :
            first = 98;
            second = 95;
            break;
         case '\u007F' :
            first = 95;
            second = -1;
            break;
         default :
            second = -1;
            break;
      }
      firstCode[0] = first;
      secondCode[0] = second;
   }


   /**
    * Returns the bar/space width pattern for a Code 128 value; values above 106 fall back to 0.
    *
    * @param index
    * @param patterns   array of strings which contain the widths of the bars and spaces of a Code 128 barcode
    * @return pattern
    */
   private String getPattern(int index, String[] patterns)
   {
      if (index > 106) {
         index = 0;
      }
      return patterns[index];
   }


   /**
    * Computes the checksum of the message and draws its pattern.
    *
    * @param chars     - the char array to encode
    * @param patterns  - the Code 128 width patterns
    * @param bitmap    - pixel row to draw into
    * @param maxWidth  - px
    * @param height    - px
    */
   private void encodeMessage(char[] chars, String[] patterns, int[] bitmap, int maxWidth, int height)
   {
      int pos = 1;
      int sum = 104; // start code value
      int[] firstCode = new int[1];
      int[] secondCode = new int[1];
      for (char msgChar : chars) {
         encodeChar(msgChar, firstCode, secondCode);
         sum += pos * firstCode[0];
         pos++;
         if (secondCode[0] != -1) {
            sum += pos * secondCode[0];
            pos++;
         }
      }
      int checkSum = (sum % 103);
      drawPattern(getPattern(checkSum, patterns).toCharArray(), bitmap, maxWidth, height);
   }

   /**
    * Takes any input-String and converts it into a Code128-Barcode useable for printing
    * @param msg
    * @param maxWidth
    * @param height
    * @return barcodePic, or null for a null or empty message
    */
   public static Bitmap encode(String msg, int maxWidth, int height)
   {
      int[] firstCode = new int[1];
      int[] secondCode = new int[1];
      if (height < 8) {
         height = BarcodeCropper.DEFAULT_HEIGHT;
      }
      if ((msg == null) || (msg.length() < 1)) {
         return null;
      }
      String[] patterns = new String[107];
         patterns[0] = "212222"; patterns[1] = "222122"; patterns[2] = "222221"; patterns[3] = "121223"; patterns[4] = "121322";
         patterns[5] = "131222"; patterns[6] = "122213"; patterns[7] = "122312"; patterns[8] = "132212"; patterns[9] = "221213";
         patterns[10] = "221312"; patterns[11] = "231212"; patterns[12] = "112232"; patterns[13] = "122132"; patterns[14] = "122231";
         patterns[15] = "113222"; patterns[16] = "123122"; patterns[17] = "123221"; patterns[18] = "223211"; patterns[19] = "221132";
         patterns[20] = "221231"; patterns[21] = "213212"; patterns[22] = "223112"; patterns[23] = "312131"; patterns[24] = "311222";
         patterns[25] = "321122"; patterns[26] = "321221"; patterns[27] = "312212"; patterns[28] = "322112"; patterns[29] = "322211";
         patterns[30] = "212123"; patterns[31] = "212321"; patterns[32] = "232121"; patterns[33] = "111323"; patterns[34] = "131123";
         patterns[35] = "131321"; patterns[36] = "112313"; patterns[37] = "132113"; patterns[38] = "132311"; patterns[39] = "211313";
         patterns[40] = "231113"; patterns[41] = "231311"; patterns[42] = "112133"; patterns[43] = "112331"; patterns[44] = "132131";
         patterns[45] = "113123"; patterns[46] = "113321"; patterns[47] = "133121"; patterns[48] = "313121"; patterns[49] = "211331";
         patterns[50] = "231131"; patterns[51] = "213113"; patterns[52] = "213311"; patterns[53] = "213131"; patterns[54] = "311123";
         patterns[55] = "311321"; patterns[56] = "331121"; patterns[57] = "312113"; patterns[58] = "312311"; patterns[59] = "332111";
         patterns[60] = "314111"; patterns[61] = "221411"; patterns[62] = "431111"; patterns[63] = "111224"; patterns[64] = "111422";
         patterns[65] = "121124"; patterns[66] = "121421"; patterns[67] = "141122"; patterns[68] = "141221"; patterns[69] = "112214";
         patterns[70] = "112412"; patterns[71] = "122114"; patterns[72] = "122411"; patterns[73] = "142112"; patterns[74] = "142211";
         patterns[75] = "241211"; patterns[76] = "221114"; patterns[77] = "413111"; patterns[78] = "241112"; patterns[79] = "134111";
         patterns[80] = "111242"; patterns[81] = "121142"; patterns[82] = "121241"; patterns[83] = "114212"; patterns[84] = "124112";
         patterns[85] = "124211"; patterns[86] = "411212"; patterns[87] = "421112"; patterns[88] = "421211"; patterns[89] = "212141";
         patterns[90] = "214121"; patterns[91] = "412121"; patterns[92] = "111143"; patterns[93] = "111341"; patterns[94] = "131141";
         patterns[95] = "114113"; patterns[96] = "114311"; patterns[97] = "411113"; patterns[98] = "411311"; patterns[99] = "113141";
         patterns[100] = "114131"; patterns[101] = "311141"; patterns[102] = "411131"; patterns[103] = "211412"; patterns[104] = "211214";
         patterns[105] = "211232";
         patterns[106] = "2331112";

      char[] chars = msg.toCharArray();
      int[] bitmap = new int[maxWidth];
      Code128Writer writer = new Code128Writer();
      int len = chars.length;
      writer.drawPattern(writer.getPattern(104, patterns).toCharArray(), bitmap, maxWidth, height);
      for (int index = 0; index < len; index++) {
         writer.encodeChar(chars[index], firstCode, secondCode);
         writer.drawPattern(writer.getPattern(firstCode[0], patterns).toCharArray(), bitmap, maxWidth, height);
         if (secondCode[0] != -1) {
            writer.drawPattern(writer.getPattern(secondCode[0], patterns).toCharArray(), bitmap, maxWidth, height);
         }
      }
      writer.encodeMessage(chars, patterns, bitmap, maxWidth, height);
      writer.drawPattern(writer.getPattern(106, patterns).toCharArray(), bitmap, maxWidth, height);
      // Turn the pixel row into a bitmap
      return BarcodeCropper.createBarBitmap(bitmap, maxWidth, height);
   }

}
