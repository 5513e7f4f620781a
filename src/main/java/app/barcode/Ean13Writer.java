package app.barcode;

import app.print.label.CharArrayUtils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Ean13Writer {

	private int position = 0;
	
	private void drawPattern(char[] csPattern, int[] pixels, int iImageWidth, int iImageHeight) {
        for (char ch : csPattern) {
            if (ch == '1') {
                pixels[position++] = Color.BLACK;
                if (position >= iImageWidth) position = 0;
                pixels[position++] = Color.BLACK;
            } else {
                pixels[position++] = Color.WHITE;
                if (position >= iImageWidth) position = 0;
                pixels[position++] = Color.WHITE;
            }
            if (position >= iImageWidth) position = 0;
        }
	}
    
    // Maps a digit to its value 0-9; any other character gets a value above 9 (or 0),
    // which getParityPattern draws as digit 0. The second index is not read here.
    private void encodeChar(char ch, int[] iFirstIndex, int[] iSecondIndex) {
        int iFirst = 0;
        int iSecond = 0;
        
        switch (ch) {
            case '0' :
                iFirst = 0;
                iSecond = -1;
                break;
            case '1' :
                iFirst = 1;
                iSecond = -1;
                break;
            case '2' :
                iFirst = 2;
                iSecond = -1;
                break;
            case '3' :
                iFirst = 3;
                iSecond = -1;
                break;
            case '4' :
                iFirst = 4;
                iSecond = -1;
                break;
            case '5' :
                iFirst = 5;
                iSecond = -1;
                break;
            case '6' :
                iFirst = 6;
                iSecond = -1;
                break;
            case '7' :
                iFirst = 7;
                iSecond = -1;
                break;
            case '8' :
                iFirst = 8;
                iSecond = -1;
                break;
            case '9' :
                iFirst = 9;
                iSecond = -1;
                break;
            case 'A' :
                iFirst = 10;
                iSecond = -1;
                break;
            case 'B' :
                iFirst = 11;
                iSecond = -1;
                break;
            case 'C' :
                iFirst = 12;
                iSecond = -1;
                break;
            case 'D' :
                iFirst = 13;
                iSecond = -1;
                break;
            case 'E' :
                iFirst = 14;
                iSecond = -1;
                break;
            case 'F' :
                iFirst = 15;
                iSecond = -1;
                break;
            case 'G' :
                iFirst = 16;
                iSecond = -1;
                break;
            case 'H' :
                iFirst = 17;
                iSecond = -1;
                break;
            case 'I' :
                iFirst = 18;
                iSecond = -1;
                break;
            case 'J' :
                iFirst = 19;
                iSecond = -1;
                break;
            case 'K' :
                iFirst = 20;
                iSecond = -1;
                break;
            case 'L' :
                iFirst = 21;
                iSecond = -1;
                break;
            case 'M' :
                iFirst = 22;
                iSecond = -1;
                break;
            case 'N' :
                iFirst = 23;
                iSecond = -1;
                break;
            case 'O' :
                iFirst = 24;
                iSecond = -1;
                break;
            case 'P' :
                iFirst = 25;
                iSecond = -1;
                break;
            case 'Q' :
                iFirst = 26;
                iSecond = -1;
                break;
            case 'R' :
                iFirst = 27;
                iSecond = -1;
                break;
            case 'S' :
                iFirst = 28;
                iSecond = -1;
                break;
            case 'T' :
                iFirst = 29;
                iSecond = -1;
                break;
            case 'U' :
                iFirst = 30;
                iSecond = -1;
                break;
            case 'V' :
                iFirst = 31;
                iSecond = -1;
                break;
            case 'W' :
                iFirst = 32;
                iSecond = -1;
                break;
            case 'X' :
                iFirst = 33;
                iSecond = -1;
                break;
            case 'Y' :
                iFirst = 34;
                iSecond = -1;
                break;
            case 'Z' :
                iFirst = 35;
                iSecond = -1;
                break;
            case '-' :
                iFirst = 36;
                iSecond = -1;
                break;
            case '.' :
                iFirst = 37;
                iSecond = -1;
                break;
            case ' ' :
                iFirst = 38;
                iSecond = -1;
                break;
            case '$' :
                iFirst = 39;
                iSecond = -1;
                break;
            case '/' :
                iFirst = 40;
                iSecond = -1;
                break;
            case '+' :
                iFirst = 41;
                iSecond = -1;
                break;
            case '%' :
                iFirst = 42;
                iSecond = -1;
                break;
            case '\u001b' :
                iFirst = 42;
                iSecond = 10;
                break;
            case '\u001c' :
                iFirst = 42;
                iSecond = 11;
                break;
            case '\u001d' :
                iFirst = 42;
                iSecond = 12;
                break;
            case '\u001e' :
                iFirst = 42;
                iSecond = 13;
                break;
            case '\u001f' :
                iFirst = 42;
                iSecond = 14;
                break;
            case '\u007f' :
                iFirst = 42;
                iSecond = 29;
                break;
            case '@' :
                iFirst = 42;
                iSecond = 31;
                break;
            case '`' :
                iFirst = 42;
                iSecond = 32;
                break;
            case ':' :
                iFirst = 40;
                iSecond = 35;
                break;
            case '!' :
                iFirst = 40;
                iSecond = 10;
                break;
            case '"' :
                iFirst = 40;
                iSecond = 11;
                break;
            case '#' :
                iFirst = 40;
                iSecond = 12;
                break;
            case '&' :
                iFirst = 40;
                iSecond = 15;
                break;
            case '\'' :
                iFirst = 40;
                iSecond = 16;
                break;
            case '(' :
                iFirst = 40;
                iSecond = 17;
                break;
            case ')' :
                iFirst = 40;
                iSecond = 18;
                break;
            case '*' :
                iFirst = 40;
                iSecond = 19;
                break;
            case ',' :
                iFirst = 40;
                iSecond = 21;
                break;
            case '\u0000' :
                iFirst = 42;
                iSecond = 30;
                break;
            case '\u0001' :
                iFirst = 39;
                iSecond = 10;
                break;
            case '\u0002' :
                iFirst = 39;
                iSecond = 11;
                break;
            case '\u0003' :
                iFirst = 39;
                iSecond = 12;
                break;
            case '\u0004' :
                iFirst = 39;
                iSecond = 13;
                break;
            case '\u0005' :
                iFirst = 39;
                iSecond = 14;
                break;
            case '\u0006' :
                iFirst = 39;
                iSecond = 15;
                break;
            case '\u0007' :
                iFirst = 39;
                iSecond = 16;
                break;
            case '\b' :
                iFirst = 39;
                iSecond = 17;
                break;
            case '\t' :
                iFirst = 39;
                iSecond = 18;
                break;
            case '\n' :
                iFirst = 39;
                iSecond = 19;
                break;
            case '\u000b' :
                iFirst = 39;
                iSecond = 20;
                break;
            case '\f' :
                iFirst = 39;
                iSecond = 21;
                break;
            case '\r' :
                iFirst = 39;
                iSecond = 22;
                break;
            case '\u000e' :
                iFirst = 39;
                iSecond = 23;
                break;
            case '\u000f' :
                iFirst = 39;
                iSecond = 24;
                break;
            case '\u0010' :
                iFirst = 39;
                iSecond = 25;
                break;
            case '\u0011' :
                iFirst = 39;
                iSecond = 26;
                break;
            case '\u0012' :
                iFirst = 39;
                iSecond = 27;
                break;
            case '\u0013' :
                iFirst = 39;
                iSecond = 28;
                break;
            case '\u0014' :
                iFirst = 39;
                iSecond = 29;
                break;
            case '\u0015' :
                iFirst = 39;
                iSecond = 30;
                break;
            case '\u0016' :
                iFirst = 39;
                iSecond = 31;
                break;
            case '\u0017' :
                iFirst = 39;
                iSecond = 32;
                break;
            case '\u0018' :
                iFirst = 39;
                iSecond = 33;
                break;
            case '\u0019' :
                iFirst = 39;
                iSecond = 34;
                break;
            case '\u001a' :
                iFirst = 39;
                iSecond = 35;
                break;
            case ';' :
                iFirst = 42;
                iSecond = 15;
                break;
            case '<' :
                iFirst = 42;
                iSecond = 16;
                break;
            case '=' :
                iFirst = 42;
                iSecond = 17;
                break;
            case '>' :
                iFirst = 42;
                iSecond = 18;
                break;
            case '?' :
                iFirst = 42;
                iSecond = 19;
                break;
            case '[' :
                iFirst = 42;
                iSecond = 20;
                break;
            case '\\' :
                iFirst = 42;
                iSecond = 21;
                break;
            case ']' :
                iFirst = 42;
                iSecond = 22;
                break;
            case '^' :
                iFirst = 42;
                iSecond = 23;
                break;
            case '_' :
                iFirst = 42;
                iSecond = 24;
                break;
            case '{' :
                iFirst = 42;
                iSecond = 25;
                break;
            case '|' :
                iFirst = 42;
                iSecond = 26;
                break;
            case '}' :
                iFirst = 42;
                iSecond = 27;
                break;
            case '~' :
                iFirst = 42;
                iSecond = 28;
                break;
            case 'a' :
                iFirst = 41;
                iSecond = 10;
                break;
            case 'b' :
                iFirst = 41;
                iSecond = 11;
                break;
            case 'c' :
                iFirst = 41;
                iSecond = 12;
                break;
            case 'd' :
                iFirst = 41;
                iSecond = 13;
                break;
            case 'e' :
                iFirst = 41;
                iSecond = 14;
                break;
            case 'f' :
                iFirst = 41;
                iSecond = 15;
                break;
            case 'g' :
                iFirst = 41;
                iSecond = 16;
                break;
            case 'h' :
                iFirst = 41;
                iSecond = 17;
                break;
            case 'i' :
                iFirst = 41;
                iSecond = 18;
                break;
            case 'j' :
                iFirst = 41;
                iSecond = 19;
                break;
            case 'k' :
                iFirst = 41;
                iSecond = 20;
                break;
            case 'l' :
                iFirst = 41;
                iSecond = 21;
                break;
            case 'm' :
                iFirst = 41;
                iSecond = 22;
                break;
            case 'n' :
                iFirst = 41;
                iSecond = 23;
                break;
            case 'o' :
                iFirst = 41;
                iSecond = 24;
                break;
            case 'p' :
                iFirst = 41;
                iSecond = 25;
                break;
            case 'q' :
                iFirst = 41;
                iSecond = 26;
                break;
            case 'r' :
                iFirst = 41;
                iSecond = 27;
                break;
            case 's' :
                iFirst = 41;
                iSecond = 28;
                break;
            case 't' :
                iFirst = 41;
                iSecond = 29;
                break;
            case 'u' :
                iFirst = 41;
                iSecond = 30;
                break;
            case 'v' :
                iFirst = 41;
                iSecond = 31;
                break;
            case 'w' :
                iFirst = 41;
                iSecond = 32;
                break;
            case 'x' :
                iFirst = 41;
                iSecond = 33;
                break;
            case 'y' :
                iFirst = 41;
                iSecond = 34;
                break;
            case 'z' :
                iFirst = 41;
                iSecond = 35;
                break;
        }
        
        iFirstIndex[0] = iFirst;
        iSecondIndex[0] = iSecond;
    }
	
	private String getParityPattern(int iValue, String[] strsPatterns, int iOffset) {
		int i = iValue;
		if (i > 9) {
			i = 0;
		}
		
		return strsPatterns[i+iOffset];
	}
	
	private String getDigitPattern(int iValue, String[] strsPatterns) {
		int i = iValue;
		if (i > 9) {
			i = 0;
		}
		
		return strsPatterns[i];
	}
	
	private void drawCheckDigit(char[] barcodeNo, String[] strsDigitPatternSet, int[] pixels, int iWidth, int iHeight) {
		int iSumEven = 0;
		int iSumOdd = 0;
		
		// Sum the digits at even and odd positions
		for (int i = 0; i < 12; ++i) {
			int iDigit = CharArrayUtils.parseIntOrDefault(String.valueOf(barcodeNo[i]), 0);
			if (i % 2 == 0) {
				iSumEven += iDigit;
			} else {
				iSumOdd += iDigit;
			}
			
		}
		
		int iSum = iSumEven + 3 * iSumOdd;
		
		int iCheckDigit = 10 - (iSum % 10);
		if (iCheckDigit == 10) iCheckDigit = 0;
		
		drawPattern(getParityPattern(iCheckDigit, strsDigitPatternSet, 20).toCharArray(), pixels, iWidth, iHeight);
	}
	
	public static Bitmap encodeBitmap(String barcodeNo, int iWidth, int iHeight) {
		Ean13Writer w = new Ean13Writer();
		int[] iFirstIndex = new int[1];
		int[] iSecondIndex = new int[1];
		if (iHeight < 8) {
			iHeight = BarcodeCropper.DEFAULT_HEIGHT;
		}
		
		if (barcodeNo == null || barcodeNo.length() < 1) return null;
		
		String[] strsParitySet = { "AAAAAA", "AABABB", "AABBAB", "AABBBA", "ABAABB", "ABBAAB", "ABBBAA", "ABABAB", "ABABBA", "ABBABA" };
		String[] strsDigitPatternSet = {"0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111", "0111011", "0110111", "0001011",
										"0100111", "0110011", "0011011", "0100001", "0011101", "0111001", "0000101", "0010001", "0001001", "0010111",
										"1110010", "1100110", "1101100", "1000010", "1011100", "1001110", "1010000", "1000100", "1001000", "1110100"};
		char c;
		char[] csTargetText = barcodeNo.toCharArray();
		int iCodeLength = csTargetText.length;
		int iFirstDigit = CharArrayUtils.parseIntOrDefault(String.valueOf(csTargetText[0]), -1);
        int[] pixels = null;
		if (iFirstDigit >= 0 && (iCodeLength == 12 || iCodeLength == 13)) {
    		char[] csParityPatternSet = w.getDigitPattern(iFirstDigit, strsParitySet).toCharArray();
    		pixels = new int[iWidth];
            w.drawPattern("00000000000".toCharArray(), pixels, iWidth, iHeight);  // Start gap
            
            w.drawPattern("101".toCharArray(), pixels, iWidth, iHeight);  // Start pattern
            int iParityCounter = 0;
            for (int i = 1; i < 7; ++i) {
                c = csTargetText[i];
                if (csParityPatternSet[iParityCounter] == 'A') {
                    w.encodeChar(c, iFirstIndex, iSecondIndex);
                    w.drawPattern(w.getParityPattern(iFirstIndex[0], strsDigitPatternSet, 0).toCharArray(), pixels, iWidth, iHeight);
                } else if (csParityPatternSet[iParityCounter] == 'B') {
                    w.encodeChar(c, iFirstIndex, iSecondIndex);
                    w.drawPattern(w.getParityPattern(iFirstIndex[0], strsDigitPatternSet, 10).toCharArray(), pixels, iWidth, iHeight);
                }
                iParityCounter++;
            }
            
            w.drawPattern("01010".toCharArray(), pixels, iWidth, iHeight);  // Middle pattern
            
            for (int i = 7; i < 12; ++i) {
                c = csTargetText[i];
                w.encodeChar(c, iFirstIndex, iSecondIndex);
                w.drawPattern(w.getParityPattern(iFirstIndex[0], strsDigitPatternSet, 20).toCharArray(), pixels, iWidth, iHeight);
            }
        
            w.drawCheckDigit(csTargetText, strsDigitPatternSet, pixels, iWidth, iHeight);
            
            w.drawPattern("101".toCharArray(), pixels, iWidth, iHeight);  // Stop pattern
            return BarcodeCropper.createBarBitmap(pixels, iWidth, iHeight);
		}
		return null;
	}

}
