package app.barcode;

import app.print.label.CharArrayUtils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Encoda um código de barras EAN-8.
 */
public class Ean8Encoder {
    private int pixelIndex = 0;
    private void drawBars(char[] csPattern, int[] bitmapPixels, int width, int height) {

        for (char c : csPattern) {
            if (c == '1') {

                bitmapPixels[pixelIndex++] = Color.BLACK;

                if (pixelIndex >= width)
                    pixelIndex = 0;

                bitmapPixels[pixelIndex++] = Color.BLACK;


            } else {

                bitmapPixels[pixelIndex++] = Color.WHITE;

                if (pixelIndex >= width)
                    pixelIndex = 0;

                bitmapPixels[pixelIndex++] = Color.WHITE;
            }
            if (pixelIndex >= width) {
                pixelIndex = 0;
            }
        }
    }

    private void lookupDigitCodes(char nASCIINumber, int[] nFirstNumber, int[] nSecondNumber) {
        // caracteres com um único código deixam o segundo valor em -1
        int nFirstNum = 0, nSecondNum = -1;
        switch (nASCIINumber) {
            case '\0':
                nFirstNum = '*';
                nSecondNum = 30;
                break;
            case '\u0001':
                nFirstNum = 39;
                nSecondNum = 10;
                break;
            case '\u0002':
                nFirstNum = 39;
                nSecondNum = 11;
                break;
            case '\u0003':
                nFirstNum = 39;
                nSecondNum = 12;
                break;
            case '\u0004':
                nFirstNum = 39;
                nSecondNum = 13;
                break;
            case '\u0005':
                nFirstNum = 39;
                nSecondNum = 14;
                break;
            case '\u0006':
                nFirstNum = 39;
                nSecondNum = 15;
                break;
            case '\u0007':
                nFirstNum = 39;
                nSecondNum = 16;
                break;
            case '\b':
                nFirstNum = 39;
                nSecondNum = 17;
                break;
            case '\t':
                nFirstNum = 39;
                nSecondNum = 18;
                break;
            case '\n':
                nFirstNum = 39;
                nSecondNum = 19;
                break;
            case '\u000b':
                nFirstNum = 39;
                nSecondNum = 20;
                break;
            case '\f':
                nFirstNum = 39;
                nSecondNum = 21;
                break;
            case '\r':
                nFirstNum = 39;
                nSecondNum = 22;
                break;
            case '\u000e':
                nFirstNum = 39;
                nSecondNum = 23;
                break;
            case '\u000f':
                nFirstNum = 39;
                nSecondNum = 24;
                break;
            case '\u0010':
                nFirstNum = 39;
                nSecondNum = 25;
                break;
            case '\u0011':
                nFirstNum = 39;
                nSecondNum = 26;
                break;
            case '\u0012':
                nFirstNum = 39;
                nSecondNum = 27;
                break;
            case '\u0013':
                nFirstNum = 39;
                nSecondNum = 28;
                break;
            case '\u0014':
                nFirstNum = 39;
                nSecondNum = 29;
                break;
            case '\u0015':
                nFirstNum = 39;
                nSecondNum = 30;
                break;
            case '\u0016':
                nFirstNum = 39;
                nSecondNum = 31;
                break;
            case '\u0017':
                nFirstNum = 39;
                nSecondNum = 32;
                break;
            case '\u0018':
                nFirstNum = 39;
                nSecondNum = 33;
                break;
            case '\u0019':
                nFirstNum = 39;
                nSecondNum = 34;
                break;
            case '\u001a':
                nFirstNum = 39;
                nSecondNum = 35;
                break;
            case '\u001b':
                nFirstNum = '*';
                nSecondNum = 10;
                break;
            case '\u001c':
                nFirstNum = '*';
                nSecondNum = 11;
                break;
            case '\u001d':
                nFirstNum = '*';
                nSecondNum = 12;
                break;
            case '\u001e':
                nFirstNum = '*';
                nSecondNum = 13;
                break;
            case '\u001f':
                nFirstNum = '*';
                nSecondNum = 14;
                break;
            case '!':
                nFirstNum = '(';
                nSecondNum = 10;
                break;
            case '"':
                nFirstNum = '(';
                nSecondNum = 11;
                break;
            case '#':
                nFirstNum = '(';
                nSecondNum = 12;
                break;
            case '&':
                nFirstNum = '(';
                nSecondNum = 15;
                break;
            case '\'':
                nFirstNum = '(';
                nSecondNum = 16;
                break;
            case '(':
                nFirstNum = '(';
                nSecondNum = 17;
                break;
            case ')':
                nFirstNum = '(';
                nSecondNum = 18;
                break;
            case '*':
                nFirstNum = '(';
                nSecondNum = 19;
                break;
            case ',':
                nFirstNum = '(';
                nSecondNum = 21;
                break;
            case ':':
                nFirstNum = '(';
                nSecondNum = 35;
                break;
            case ';':
                nFirstNum = '*';
                nSecondNum = 15;
                break;
            case '<':
                nFirstNum = '*';
                nSecondNum = 16;
                break;
            case '=':
                nFirstNum = '*';
                nSecondNum = 17;
                break;
            case '>':
                nFirstNum = '*';
                nSecondNum = 18;
                break;
            case '?':
                nFirstNum = '*';
                nSecondNum = 19;
                break;
            case '@':
                nFirstNum = '*';
                nSecondNum = 31;
                break;
            case '[':
                nFirstNum = '*';
                nSecondNum = 20;
                break;
            case '\\':
                nFirstNum = '*';
                nSecondNum = 21;
                break;
            case ']':
                nFirstNum = '*';
                nSecondNum = 22;
                break;
            case '^':
                nFirstNum = '*';
                nSecondNum = 23;
                break;
            case '_':
                nFirstNum = '*';
                nSecondNum = 24;
                break;
            case '`':
                nFirstNum = '*';
                nSecondNum = 32;
                break;
            case 'a':
                nFirstNum = ')';
                nSecondNum = 10;
                break;
            case 'b':
                nFirstNum = ')';
                nSecondNum = 11;
                break;
            case 'c':
                nFirstNum = ')';
                nSecondNum = 12;
                break;
            case 'd':
                nFirstNum = ')';
                nSecondNum = 13;
                break;
            case 'e':
                nFirstNum = ')';
                nSecondNum = 14;
                break;
            case 'f':
                nFirstNum = ')';
                nSecondNum = 15;
                break;
            case 'g':
                nFirstNum = ')';
                nSecondNum = 16;
                break;
            case 'h':
                nFirstNum = ')';
                nSecondNum = 17;
                break;
            case 'i':
                nFirstNum = ')';
                nSecondNum = 18;
                break;
            case 'j':
                nFirstNum = ')';
                nSecondNum = 19;
                break;
            case 'k':
                nFirstNum = ')';
                nSecondNum = 20;
                break;
            case 'l':
                nFirstNum = ')';
                nSecondNum = 21;
                break;
            case 'm':
                nFirstNum = ')';
                nSecondNum = 22;
                break;
            case 'n':
                nFirstNum = ')';
                nSecondNum = 23;
                break;
            case 'o':
                nFirstNum = ')';
                nSecondNum = 24;
                break;
            case 'p':
                nFirstNum = ')';
                nSecondNum = 25;
                break;
            case 'q':
                nFirstNum = ')';
                nSecondNum = 26;
                break;
            case 'r':
                nFirstNum = ')';
                nSecondNum = 27;
                break;
            case 's':
                nFirstNum = ')';
                nSecondNum = 28;
                break;
            case 't':
                nFirstNum = ')';
                nSecondNum = 29;
                break;
            case 'u':
                nFirstNum = ')';
                nSecondNum = 30;
                break;
            case 'v':
                nFirstNum = ')';
                nSecondNum = 31;
                break;
            case 'w':
                nFirstNum = ')';
                nSecondNum = 32;
                break;
            case 'x':
                nFirstNum = ')';
                nSecondNum = 33;
                break;
            case 'y':
                nFirstNum = ')';
                nSecondNum = 34;
                break;
            case 'z':
                nFirstNum = ')';
                nSecondNum = 35;
                break;
            case '{':
                nFirstNum = '*';
                nSecondNum = 25;
                break;
            case '|':
                nFirstNum = '*';
                nSecondNum = 26;
                break;
            case '}':
                nFirstNum = '*';
                nSecondNum = 27;
                break;
            case '~':
                nFirstNum = '*';
                nSecondNum = 28;
                break;
            case '\u007f':
                nFirstNum = '*';
                nSecondNum = 29;
                break;
            case '+':
                nFirstNum = ')';
                break;
            case ' ':
                nFirstNum = 38;
                break;
            case '$':
                nFirstNum = 39;
                break;
            case '-':
                nFirstNum = 36;
                break;
            case '.':
                nFirstNum = 37;
                break;
            case '/':
                nFirstNum = '(';
                break;
            case '%':
                nFirstNum = '*';
                break;
            case '0':
                nFirstNum = 0;
                break;
            case '1':
                nFirstNum = 1;
                break;
            case '2':
                nFirstNum = 2;
                break;
            case '3':
                nFirstNum = 3;
                break;
            case '4':
                nFirstNum = 4;
                break;
            case '5':
                nFirstNum = 5;
                break;
            case '6':
                nFirstNum = 6;
                break;
            case '7':
                nFirstNum = 7;
                break;
            case '8':
                nFirstNum = 8;
                break;
            case '9':
                nFirstNum = 9;
                break;
            case 'A':
                nFirstNum = 10;
                break;
            case 'B':
                nFirstNum = 11;
                break;
            case 'C':
                nFirstNum = 12;
                break;
            case 'D':
                nFirstNum = 13;
                break;
            case 'E':
                nFirstNum = 14;
                break;
            case 'F':
                nFirstNum = 15;
                break;
            case 'G':
                nFirstNum = 16;
                break;
            case 'H':
                nFirstNum = 17;
                break;
            case 'I':
                nFirstNum = 18;
                break;
            case 'J':
                nFirstNum = 19;
                break;
            case 'K':
                nFirstNum = 20;
                break;
            case 'L':
                nFirstNum = 21;
                break;
            case 'M':
                nFirstNum = 22;
                break;
            case 'N':
                nFirstNum = 23;
                break;
            case 'O':
                nFirstNum = 24;
                break;
            case 'P':
                nFirstNum = 25;
                break;
            case 'Q':
                nFirstNum = 26;
                break;
            case 'R':
                nFirstNum = 27;
                break;
            case 'S':
                nFirstNum = 28;
                break;
            case 'T':
                nFirstNum = 29;
                break;
            case 'U':
                nFirstNum = 30;
                break;
            case 'V':
                nFirstNum = 31;
                break;
            case 'W':
                nFirstNum = 32;
                break;
            case 'X':
                nFirstNum = 33;
                break;
            case 'Y':
                nFirstNum = 34;
                break;
            case 'Z':
                nFirstNum = 35;
                break;
            default:
                // caractere desconhecido: ambos os valores ficam em 0
                nSecondNum = 0;
                break;
        }
        nFirstNumber[0] = nFirstNum;
        nSecondNumber[0] = nSecondNum;
    }


    private String getDigitPattern(int digit, String[] strCharPattern, int baseIndex) {
        int index = (digit > 9) ? 0 : digit;
        return strCharPattern[index + baseIndex];
    }

    /**
     * Calcula e desenha o dígito de verificação. (módulo 10)
     *
     * @param strCharsFor5678 caracteres de dados (os 7 dígitos, sem o dígito de verificação)
     * @param strCharPattern  padrão de código de barras
     * @param bitmapPixels    imagem de bitmap
     * @param width           largura de bitmap desejada
     * @param height          altura desejada do bitmap
     */
    private void drawWithChecksum(
        char[] strCharsFor5678,
        String[] strCharPattern,
        int[] bitmapPixels,
        int width, int height) {
        // calcule a soma de verificação para o código de barras. (anexar 0 se o dígito de verificação = 10)
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            char chDigitcheckSum = strCharsFor5678[i];
            int nDigit = CharArrayUtils.parseIntOrDefault(String.valueOf(chDigitcheckSum), 0);
            if (i % 2 == 0) {
                sum += nDigit * 3;
            } else {
                sum += nDigit;
            }
        }
        int checkSum = 10 - (sum % 10);
        if (checkSum == 10) {
            checkSum = 0;
        }
        drawBars(getDigitPattern(checkSum, strCharPattern, 20).toCharArray(), bitmapPixels, width, height);
    }


    /**
     * Cria uma imagem matricial de um código de barras EAN-8.
     *
     * @param toEncodeString Os números para exibir no código de barras.
     * @param width      A largura desejada da imagem do bitmap.
     * @param height     A altura desejada da imagem do bitmap.
     * @return Bitmap representando o código de barras. Null caso os parâmetros não sejam válidos.
     */
    public static Bitmap createBarcodeBitmap(String toEncodeString, int width, int height) {

        int[] nFirstNumber = new int[1], nSecondNumber = new int[1];
        char[] strCharsFor5678;
        char[] strCharsFor1234;
        String[] strCharPattern = new String[30];
        int i;

        if (height < 8)
            height = BarcodeCropper.DEFAULT_HEIGHT;

        if (toEncodeString != null && toEncodeString.length() >= 7) {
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



            strCharsFor1234 = toEncodeString.toCharArray();
            strCharsFor5678 = toEncodeString.toCharArray();
            int[] bitmapPixels = new int[width];


            Ean8Encoder encoder = new Ean8Encoder();
            encoder.drawBars("0000000".toCharArray(), bitmapPixels, width, height);
            encoder.drawBars("101".toCharArray(), bitmapPixels, width, height);

            for (i = 0; i < 4; i++) {
                encoder.lookupDigitCodes(strCharsFor1234[i], nFirstNumber, nSecondNumber);
                encoder.drawBars(encoder.getDigitPattern(nFirstNumber[0], strCharPattern, 0).toCharArray(), bitmapPixels, width, height);
             }

            // Center guard
            encoder.drawBars("01010".toCharArray(), bitmapPixels, width, height);

            // Desenhe os dígitos 5 a 7
            for (i = 4; i < 7; i++) {
                encoder.lookupDigitCodes(strCharsFor5678[i], nFirstNumber, nSecondNumber);
                encoder.drawBars(encoder.getDigitPattern(nFirstNumber[0], strCharPattern, 20).toCharArray(), bitmapPixels, width, height);
            }

            // Desenhe soma de verificação
            encoder.drawWithChecksum(strCharsFor5678, strCharPattern, bitmapPixels, width, height);

            // Desenhe guarda final
            encoder.drawBars("101".toCharArray(), bitmapPixels, width, height);

            return BarcodeCropper.createBarBitmap(bitmapPixels, width, height);
        }
        return null;
    }
}
