package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

/****
 * encode Codabar bar codes
 */
public class CodabarWriter
{
	private int cursor = 0; // current pixel index in the bar code bitmap
	
	/**
	 * @param charPattern	"10001010..." like bar
	 * @param barcodePixels	a bitmap 1 pixels high array, later to be stretched
	 */
	private void drawPattern(char[] charPattern, int[] barcodePixels, int width, int height) 
	{
		int size = charPattern.length;
		int count = 1;
		for (int i = 0; i < size; i++)
		{
			if (count % 2 > 0)
			{
				// black bar
				if (charPattern[i] == '1')
				{
					// black pixels (x4) 
					for (int j = 0; j < 4; j++)
					{
						int index = cursor;
						cursor++;
						if (index < width)
						{
							// on the bitmap; past it, createBarcode returns null
							barcodePixels[index] = Color.BLACK;
						}
					}						
				}
				else
				{
					// black pixels (x2)
					for (int j = 0; j < 2; j++)
					{
						int index = cursor;
						cursor++;
						if (index < width)
						{
							// on the bitmap; past it, createBarcode returns null
							barcodePixels[index] = Color.BLACK;
						}
					}									
				}
			}
			else
			{
				// white bar
				if (charPattern[i] == '1')
				{
					// white pixels (x4) 
					for (int j = 0; j < 4; j++)
					{
						int index = cursor;
						cursor++;
						if (index < width)
						{
							// on the bitmap; past it, createBarcode returns null
							barcodePixels[index] = Color.WHITE;
						}
					}						
				}
				else
				{
					// white pixels (x2)
					for (int j = 0; j < 2; j++)
					{
						int index = cursor;
						cursor++;
						if (index < width)
						{
							// on the bitmap; past it, createBarcode returns null
							barcodePixels[index] = Color.WHITE;
						}
					}									
				}				
			}
			count++;
		}
		for (int j = 0; j < 2; j++)
		{
			// add white space to end of a char
			int index = cursor;
			cursor++;
			if (index < width)
			{
				// on the bitmap; past it, createBarcode returns null
				barcodePixels[index] = Color.WHITE;
			}
		}			
	}

	// convert a char into 2 codes
	private void charToCodes(char c, int[] nFirstNumber, int[] nSecondNumber) 
	{
		// unknown chars give 0 and 0
		int nFirst = 0;
		int nSecond = 0;
		
		switch (c)
		{	
		case '0':
			nFirst = 0;
			nSecond = -1;
			break;
		case '1':
			nFirst = 1;
			nSecond = -1;
			break;
		case '2':
			nFirst = 2;
			nSecond = -1;
			break;
		case '3':
			nFirst = 3;
			nSecond = -1;
			break;
		case '4':
			nFirst = 4;
			nSecond = -1;
			break;
		case '5':
			nFirst = 5;
			nSecond = -1;
			break;
		case '6':
			nFirst = 6;
			nSecond = -1;
			break;
		case '7':
			nFirst = 7;
			nSecond = -1;
			break;
		case '8':
			nFirst = 8;
			nSecond = -1;
			break;
		case '9':
			nFirst = 9;
			nSecond = -1;
			break;
		case 'A':
		case 'G':
			nFirst = 16;
			nSecond = -1;
			break;
		case 'B':
		case 'H':
			nFirst = 17;
			nSecond = -1;
			break;
		case 'C':
		case 'I':
			nFirst = 18;
			nSecond = -1;
			break;
		case 'D':
		case 'J':
			nFirst = 19;
			nSecond = -1;
			break;
		case 'E':
		case '.':
			nFirst = 14;
			nSecond = -1;
			break;
		case 'F':
		case '+':
			nFirst = 15;
			nSecond = -1;
			break;
		case 'K':
			nFirst = 20;
			nSecond = -1;
			break;
		case 'L':
			nFirst = 21;
			nSecond = -1;
			break;
		case 'M':
			nFirst = 22;
			nSecond = -1;
			break;
		case 'N':
			nFirst = 23;
			nSecond = -1;
			break;
		case 'O':
			nFirst = 24;
			nSecond = -1;
			break;
		case 'P':
			nFirst = 25;
			nSecond = -1;
			break;
		case 'Q':
			nFirst = 26;
			nSecond = -1;
			break;
		case 'R':
			nFirst = 27;
			nSecond = -1;
			break;
		case 'S':
			nFirst = 28;
			nSecond = -1;
			break;
		case 'T':
			nFirst = 29;
			nSecond = -1;
			break;
		case 'U':
			nFirst = 30;
			nSecond = -1;
			break;
		case 'V':
			nFirst = 31;
			nSecond = -1;
			break;
		case 'W':
			nFirst = 32;
			nSecond = -1;
			break;
		case 'X':
			nFirst = 33;
			nSecond = -1;
			break;
		case 'Y':
			nFirst = 34;
			nSecond = -1;
			break;
		case 'Z':
			nFirst = 35;
			nSecond = -1;
			break;
		case '-':
			nFirst = 10;
			nSecond = -1;
			break;
		case ' ':
			nFirst = 38;
			nSecond = -1;
			break;
		case '$':
			nFirst = 11;
			nSecond = -1;
			break;
		case '/':
			nFirst = 13;
			nSecond = -1;
			break;
		case '%':
			nFirst = 42;
			nSecond = -1;
			break;
		case '\0':
			nFirst = 42;
			nSecond = 30;
			break;
		case '\u0001':
			nFirst = 39;
			nSecond = 10;
			break;
		case '\u0002':
			nFirst = 39;
			nSecond = 11;
			break;
		case '\u0003':
			nFirst = 39;
			nSecond = 12;
			break;
		case '\u0004':
			nFirst = 39;
			nSecond = 13;
			break;
		case '\u0005':
			nFirst = 39;
			nSecond = 14;
			break;
		case '\u0006':
			nFirst = 39;
			nSecond = 15;
			break;
		case '\u0007':
			nFirst = 39;
			nSecond = 16;
			break;
		case '\b':
			nFirst = 39;
			nSecond = 17;
			break;
		case '\t':
			nFirst = 39;
			nSecond = 18;
			break;
		case '\n':
			nFirst = 39;
			nSecond = 19;
			break;
		case '\u000b':
			nFirst = 39;
			nSecond = 20;
			break;
		case '\f':
			nFirst = 39;
			nSecond = 21;
			break;
		case '\r':
			nFirst = 39;
			nSecond = 22;
			break;
		case '\u000e':
			nFirst = 39;
			nSecond = 23;
			break;
		case '\u000f':
			nFirst = 39;
			nSecond = 24;
			break;
		case '\u0010':
			nFirst = 39;
			nSecond = 25;
			break;
		case '\u0011':
			nFirst = 39;
			nSecond = 26;
			break;
		case '\u0012':
			nFirst = 39;
			nSecond = 27;
			break;
		case '\u0013':
			nFirst = 39;
			nSecond = 28;
			break;
		case '\u0014':
			nFirst = 39;
			nSecond = 29;
			break;
		case '\u0015':
			nFirst = 39;
			nSecond = 30;
			break;
		case '\u0016':
			nFirst = 39;
			nSecond = 31;
			break;
		case '\u0017':
			nFirst = 39;
			nSecond = 32;
			break;
		case '\u0018':
			nFirst = 39;
			nSecond = 33;
			break;
		case '\u0019':
			nFirst = 39;
			nSecond = 34;
			break;
		case '\u001a':
			nFirst = 39;
			nSecond = 35;
			break;
		case '\u001b':
			nFirst = 42;
			nSecond = 10;
			break;
		case '\u001c':
			nFirst = 42;
			nSecond = 11;
			break;
		case '\u001d':
			nFirst = 42;
			nSecond = 12;
			break;
		case '\u001e':
			nFirst = 42;
			nSecond = 13;
			break;
		case '\u001f':
			nFirst = 42;
			nSecond = 14;
			break;
		case '!':
			nFirst = 40;
			nSecond = 10;
			break;
		case '"':
			nFirst = 40;
			nSecond = 11;
			break;
		case '#':
			nFirst = 40;
			nSecond = 12;
			break;
		case '&':
			nFirst = 40;
			nSecond = 15;
			break;
		case '\'':
			nFirst = 40;
			nSecond = 16;
			break;
		case '(':
			nFirst = 40;
			nSecond = 17;
			break;
		case ')':
			nFirst = 40;
			nSecond = 18;
			break;
		case '*':
			nFirst = 40;
			nSecond = 19;
			break;			
		case ',':
			nFirst = 40;
			nSecond = 21;
			break;
		case ':':
			nFirst = 12;
			nSecond = 35;
			break;
		case ';':
			nFirst = 42;
			nSecond = 15;
			break;
		case '<':
			nFirst = 42;
			nSecond = 16;
			break;
		case '=':
			nFirst = 42;
			nSecond = 17;
			break;
		case '>':
			nFirst = 42;
			nSecond = 18;
			break;
		case '?':
			nFirst = 42;
			nSecond = 19;
			break;
		case '@':
			nFirst = 42;
			nSecond = 31;
			break;
		case '[':
			nFirst = 42;
			nSecond = 20;
			break;
		case '\\':
			nFirst = 42;
			nSecond = 21;
			break;
		case ']':
			nFirst = 42;
			nSecond = 22;
			break;
		case '^':
			nFirst = 42;
			nSecond = 23;
			break;
		case '_':
			nFirst = 42;
			nSecond = 24;
			break;
		case '`':
			nFirst = 42;
			nSecond = 32;
			break;
		case 'a':
			nFirst = 41;
			nSecond = 10;
			break;
		case 'b':
			nFirst = 41;
			nSecond = 11;
			break;
		case 'c':
			nFirst = 41;
			nSecond = 12;
			break;
		case 'd':
			nFirst = 41;
			nSecond = 13;
			break;
		case 'e':
			nFirst = 41;
			nSecond = 14;
			break;
		case 'f':
			nFirst = 41;
			nSecond = 15;
			break;
		case 'g':
			nFirst = 41;
			nSecond = 16;
			break;
		case 'h':
			nFirst = 41;
			nSecond = 17;
			break;
		case 'i':
			nFirst = 41;
			nSecond = 18;
			break;
		case 'j':
			nFirst = 41;
			nSecond = 19;
			break;
		case 'k':
			nFirst = 41;
			nSecond = 20;
			break;
		case 'l':
			nFirst = 41;
			nSecond = 21;
			break;
		case 'm':
			nFirst = 41;
			nSecond = 22;
			break;
		case 'n':
			nFirst = 41;
			nSecond = 23;
			break;
		case 'o':
			nFirst = 41;
			nSecond = 24;
			break;
		case 'p':
			nFirst = 41;
			nSecond = 25;
			break;
		case 'q':
			nFirst = 41;
			nSecond = 26;
			break;
		case 'r':
			nFirst = 41;
			nSecond = 27;
			break;
		case 's':
			nFirst = 41;
			nSecond = 28;
			break;
		case 't':
			nFirst = 41;
			nSecond = 29;
			break;
		case 'u':
			nFirst = 41;
			nSecond = 30;
			break;
		case 'v':
			nFirst = 41;
			nSecond = 31;
			break;
		case 'w':
			nFirst = 41;
			nSecond = 32;
			break;
		case 'x':
			nFirst = 41;
			nSecond = 33;
			break;
		case 'y':
			nFirst = 41;
			nSecond = 34;
			break;
		case 'z':
			nFirst = 41;
			nSecond = 35;
			break;
		case '{':
			nFirst = 42;
			nSecond = 25;
			break;
		case '|':
			nFirst = 42;
			nSecond = 26;
			break;
		case '}':
			nFirst = 42;
			nSecond = 27;
			break;
		case '~':
			nFirst = 42;
			nSecond = 28;
			break;
		case '\u007f':
			nFirst = 42;
			nSecond = 29;
			break;
			
		}
		nFirstNumber[0] = nFirst;
		nSecondNumber[0] = nSecond;
	}
	
	/**
	 * 	0 -> "0000011"
	 * 	1 -> "0000110"
	 *  2 -> "0001001"
	 *  3 -> "1100000"
	 *  4 -> "0010010"
	 *  5 -> "1000010"
	 *  6 -> "0100001"
	 *  7 -> "0100100"
	 *  8 -> "0110000"
	 *  9 -> "1001000"
	 *  10 -> "0001100"
	 *  11 -> "0011000"
	 *  12 -> "1000101"
	 *  13 -> "1010001"
	 *  14 -> "1010100"
	 *  15 -> "0010101"
	 *  16 -> "0011010"
	 *  17 -> "0101001"
	 *  18 -> "0001011"
	 *  19 -> "0001110"
	 * @param patternIndex
	 * @param strCharPattern
	 * @return the pattern at the given index
	 */
	private String getPattern(int patternIndex, String[] strCharPattern)
	{
		if (patternIndex >= strCharPattern.length) // out of range, use the first pattern
		{
			patternIndex = 0;
		}
		return strCharPattern[patternIndex];
	}
	
	public static Bitmap createBarcode(String barcodeString, int width, int height)
	{
		int[] nFirstNumber = new int[1];
		int[] nSecondNumber = new int[1];
		
		if (height < 8)
		{
			height = BarcodeCropper.DEFAULT_HEIGHT;
		}
		
		if (barcodeString != null && barcodeString.length() >= 1)
		{
			String[] strCharPattern = new String[20];
			// 0 -> "0000011"
			strCharPattern[0] = "0000011";
			// 1 -> "0000110"
			strCharPattern[1] = "0000110";
			// 2 -> "0001001"
			strCharPattern[2] = "0001001";
			// 3 -> "1100000"
			strCharPattern[3] = "1100000";
			// 4 -> "0010010"
			strCharPattern[4] = "0010010";
			// 5 -> "1000010"
			strCharPattern[5] = "1000010";
			// 6 -> "0100001"
			strCharPattern[6] = "0100001";
			// 7 -> "0100100"
			strCharPattern[7] = "0100100";
			// 8 -> "0110000"
			strCharPattern[8] = "0110000";
			// 9 -> "1001000"
			strCharPattern[9] = "1001000";
			// 10 -> "0001100"
			strCharPattern[10] = "0001100";
			// 11 -> "0011000"
			strCharPattern[11] = "0011000";
			// 12 -> "1000101"
			strCharPattern[12] = "1000101";
			// 13 -> "1010001"
			strCharPattern[13] = "1010001";
			// 14 -> "1010100"
			strCharPattern[14] = "1010100";
			// 15 -> "0010101"
			strCharPattern[15] = "0010101";
			// 16 -> "0011010"
			strCharPattern[16] = "0011010";
			// 17 -> "0101001"
			strCharPattern[17] = "0101001";
			// 18 -> "0001011"
			strCharPattern[18] = "0001011";
			// 19 -> "0001110"
			strCharPattern[19] = "0001110";

			int[] barcodePixels = new int[width];
			
			char[] charStr = barcodeString.toCharArray();
			CodabarWriter encoder = new CodabarWriter();
			
			for (char c: charStr)
			{
				encoder.charToCodes(c, nFirstNumber, nSecondNumber);
				String strPattern = encoder.getPattern(nFirstNumber[0], strCharPattern);
				encoder.drawPattern(strPattern.toCharArray(), barcodePixels, width, height);
			}
			
			if (encoder.cursor > width)
			{
				// the bars need more pixels than the width
				return null;
			}
			// crop the blank areas around the bars and stretch to the height
			return BarcodeCropper.createBarBitmap(barcodePixels, width, height);
		}
		return null;
	}
}
