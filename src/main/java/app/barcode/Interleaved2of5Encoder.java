package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Encoda código de barras Interleaved 2 de 5.
 */
public class Interleaved2of5Encoder {

    private int pixelIndex = 0;

    /**
     * Desenha o padrão fornecido: cada '1' vira dois pixels pretos e
     * cada outro caractere dois pixels brancos.
     *
     * @param csPattern  caracteres do padrão a desenhar.
     * @param bitmapPixels    bitmap
     * @param width           largura do bitmap
     * @param height          altura do bitmap
     */
    private void drawBars(char[] csPattern, int[] bitmapPixels, int width, int height) {

        for (char c : csPattern) {
            if (c == '1') {
                for (int j = 0; j < 2; j++) {

                    bitmapPixels[pixelIndex++] = Color.BLACK;

                    if (pixelIndex >= width)
                        pixelIndex = 0;
                }
            } else {
                for (int j = 0; j < 2; j++) {

                    bitmapPixels[pixelIndex++] = Color.WHITE;

                    if (pixelIndex >= width)
                        pixelIndex = 0;
                }
            }
        }
    }

    /**
     * Intercala 2 padrões de código (um preto e um espaço em branco)
     * utilizar a tabela de código no strCharPattern.
     * esses padrões são intercalados.
     *
     * @param csFirstPattern  caracteres de um dígito da tabela de código utilizada.
     * @param csSecondPattern caracteres de um dígito da tabela de código utilizada.
     * @param bitmapPixels    bitmap
     * @param width           largura do bitmap
     * @param height          altura do bitmap
     */
    private void drawInterleaved(char[] csFirstPattern, char[] csSecondPattern,
        int[] bitmapPixels, int width, int height) {
        int nBlackBarIndex = 0, nWhiteBarIndex = 0;
        int nInterleavedIndex = 1;
        int nBlackBarLength = csFirstPattern.length, nWhiteBarLength = csSecondPattern.length;
        int nTotalPatternLen = nBlackBarLength + nWhiteBarLength;

        for (int i = 0; i < nTotalPatternLen; i++) {
            if (nInterleavedIndex % 2 > 0) {
                if (csFirstPattern[nBlackBarIndex] == '1') {
                    for (int j = 0; j < 4; j++) {

                        bitmapPixels[pixelIndex++] = Color.BLACK;

                        if (pixelIndex >= width)
                            pixelIndex = 0;
                    }
                } else {
                    for (int j = 0; j < 2; j++) {

                        bitmapPixels[pixelIndex++] = Color.BLACK;

                        if (pixelIndex >= width)
                            pixelIndex = 0;
                    }
                }
                nBlackBarIndex++;
            } else {
                if (csSecondPattern[nWhiteBarIndex] == '1') {
                    for (int j = 0; j < 4; j++) {

                        bitmapPixels[pixelIndex++] = Color.WHITE;

                        if (pixelIndex >= width)
                            pixelIndex = 0;
                    }
                } else {
                    for (int j = 0; j < 2; j++) {

                        bitmapPixels[pixelIndex++] = Color.WHITE;

                        if (pixelIndex >= width)
                            pixelIndex = 0;
                    }
                }
                nWhiteBarIndex++;
            }
            nInterleavedIndex++;
        }
    }

    /**
     * Buscar um caractere alfanumérico correspondente para Interleaved 2 de 5.
     *
     * @param nASCIINumber Caractere deve pesquisar.<br>
     *                     Números de '0' a '9' são válidos.
     * @param nFirstNumber Ponteiro para armazenar o valor inteiro de um caractere alfanumérico.<br>
     *                     Números de 0 a 9 correspondem a caracteres de '0' a '9'.
     */
    private void lookupDigitValue(char nASCIINumber, int[] nFirstNumber) {
        int nFirstNum = 0;
        switch (nASCIINumber) {
            case '!':
            case '"':
            case '#':
            case '&':
            case '\'':
            case '(':
            case ')':
            case '*':
            case ',':
            case '/':
            case ':':
                nFirstNum = '(';
                break;
            case ';':
            case '<':
            case '=':
            case '>':
            case '?':
            case '@':
            case '[':
            case '\\':
            case ']':
            case '^':
            case '_':
            case '`':
            case '{':
            case '|':
            case '}':
            case '~':
            case '\u007f':
                nFirstNum = '*';
                break;
            case '\0':
            case '%':
            case '\u001b':
            case '\u001c':
            case '\u001d':
            case '\u001e':
            case '\u001f':
                nFirstNum = '*';
                break;
            case '\u0001':
            case '\u0002':
            case '\u0003':
            case '\u0004':
            case '\u0005':
            case '\u0006':
            case '\u0007':
            case '\b':
            case '\t':
            case '\n':
            case '\u000b':
            case '\f':
            case '\r':
            case '\u000e':
            case '\u000f':
            case '\u0010':
            case '\u0011':
            case '\u0012':
            case '\u0013':
            case '\u0014':
            case '\u0015':
            case '\u0016':
            case '\u0017':
            case '\u0018':
            case '\u0019':
            case '\u001a':
            case '$':
                nFirstNum = 39;
                break;
            case '+':
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
            case 'g':
            case 'h':
            case 'i':
            case 'j':
            case 'k':
            case 'l':
            case 'm':
            case 'n':
            case 'o':
            case 'p':
            case 'q':
            case 'r':
            case 's':
            case 't':
            case 'u':
            case 'v':
            case 'w':
            case 'x':
            case 'y':
            case 'z':
                nFirstNum = ')';
                break;
            case ' ':
                nFirstNum = '&';
                break;
            case '-':
                nFirstNum = 36;
                break;
            case '.':
                nFirstNum = 37;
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
        }
        nFirstNumber[0] = nFirstNum;
    }

    /**
     * Devolve um padrão de código de barras de um número.
     *
     * @param digit          Número para procurar (0 - 9 são números válidos; os demais usam o padrão de 0).
     * @param strCharPattern Tabela de caracteres para pesquisar.
     * @return Padrão de código de barras.
     */
    private String getDigitPattern(int digit, String[] strCharPattern) {
        int index = (digit > 9) ? 0 : digit;
        return strCharPattern[index];
    }

    /**
     * Gera um código de barras Interleaved 2-of-5.
     *
     * @param toEncodeString Números para exibir no código de barras.
     * @param width          Largura desejada do código de barras.
     * @param height         Altura desejada do código de barras.
     * @return Bitmap representando o código de barras. Nulo é retornado caso os parâmetros não estiverem válidos.
     */
    public static Bitmap createBarcodeBitmap(String toEncodeString, int width, int height) {
         int[] nFirstNumber = new int[1], nSecondNumber = new int[1];
         int i;
         String[] strCharPattern = new String[10];

        if (height < 8)
            height = BarcodeCropper.DEFAULT_HEIGHT;

        if (toEncodeString != null && toEncodeString.length() >= 1) {
            strCharPattern[0] = "00110";
            strCharPattern[1] = "10001";
            strCharPattern[2] = "01001";
            strCharPattern[3] = "11000";
            strCharPattern[4] = "00101";
            strCharPattern[5] = "10100";
            strCharPattern[6] = "01100";
            strCharPattern[7] = "00011";
            strCharPattern[8] = "10010";
            strCharPattern[9] = "01010";

            char[] strCharsFor = toEncodeString.toCharArray();
            int nLen = strCharsFor.length;
            int[] bitmapPixels = new int[width];

             Interleaved2of5Encoder encoder = new Interleaved2of5Encoder();
            encoder.drawBars("1010".toCharArray(), bitmapPixels, width, height);  // Start guard

            if (nLen % 2 > 0) {// Caso ímpar, prefixar com o número 0 (zero) para transformá-lo em um número par.
                i = 1;  // iniciar no segundo caractere (o 1º caractere é tratado aqui)
                encoder.lookupDigitValue(strCharsFor[0], nSecondNumber);
                encoder.drawInterleaved(encoder.getDigitPattern(0, strCharPattern).toCharArray(), encoder.getDigitPattern(nSecondNumber[0], strCharPattern).toCharArray(), bitmapPixels, width, height);
            } else {
                i = 0;
            }
            for (; i < nLen; i++) {
                encoder.lookupDigitValue(strCharsFor[i++], nFirstNumber);
                encoder.lookupDigitValue(strCharsFor[i], nSecondNumber);
                encoder.drawInterleaved(encoder.getDigitPattern(nFirstNumber[0], strCharPattern).toCharArray(), encoder.getDigitPattern(nSecondNumber[0], strCharPattern).toCharArray(), bitmapPixels, width, height);
            }
            encoder.drawBars("1101".toCharArray(), bitmapPixels, width, height);  // Stop guard

            return BarcodeCropper.createBarBitmap(bitmapPixels, width, height);
        }
        return null;
    }
}
