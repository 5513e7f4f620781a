/*
 * Builds a single pixel row of bars for an 11- or 12-character message and passes it to
 * BarcodeCropper to make a Bitmap. encode creates a fresh writer and completes an 11-character
 * message with a computed check digit. It then draws, in order, a start guard, six left characters
 * from the first pattern set, a centre guard, the remaining characters from the third set and an
 * end guard. lookupEncoding and getPattern turn each character into a seven-character pattern.
 * drawModules paints that pattern at the column cursor nColIdx, which every draw on the same
 * writer advances and wraps.
 */
package app.barcode;

import app.print.label.CharArrayUtils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * An instance holds only the column cursor, so one writer per barcode keeps drawing positions
 * independent.
 */
public class UpcAWriter {

	// write position in the pixel row, kept across calls
	private int nColIdx = 0;

	/**
	 * Each pattern character becomes two pixels, black for '1' and white for anything else, so a
	 * seven-character pattern fills 14 pixels. The wrap check runs after every single pixel, so
	 * with an odd width a module can split, its second pixel landing at column 0. pixels needs at
	 * least width entries and width at least 1, or a write throws.
	 */
	private void drawModules(char[] csPattern, int[] pixels, int width, int height) {
		for (char cBarSize : csPattern) {

			if (cBarSize == '1') {
				pixels[nColIdx++] = Color.BLACK;

				if (nColIdx >= width)
					nColIdx = 0;

				pixels[nColIdx++] = Color.BLACK;
			} else {
				pixels[nColIdx++] = Color.WHITE;

				if (nColIdx >= width)
					nColIdx = 0;

				pixels[nColIdx++] = Color.WHITE;
			}

			if (nColIdx >= width)
				nColIdx = 0;
		}
	}

	/**
	 * Results come back through the one-element arrays, so callers must pass arrays of length at
	 * least 1. Digits '0' to '9' give their value and -1. Every other listed character gives a
	 * first value of 0x0A or more, and an unlisted one gives 0 and 0. encode reads only the first
	 * value, and getPattern sends anything above 9 to entry 0, so a non-digit is drawn as the
	 * pattern for 0.
	 */
	private void lookupEncoding(char nASCIINumber, int[] nFirstNumber,
			int[] nSecondNumber) {
		int nFirst = 0;
		int nSecond = 0;

		switch (nASCIINumber) {

		case (char) 0:
			nFirst = 0x2A;
			nSecond = 0x1E;
			break;
		case (char) 1:
			nFirst = 0x27;
			nSecond = 0x0A;
			break;

		case (char) 2:
			nFirst = 0x27;
			nSecond = 0x0B;
			break;

		case (char) 3:
			nFirst = 0x27;
			nSecond = 0x0C;
			break;

		case (char) 4:
			nFirst = 0x27;
			nSecond = 0x0D;
			break;

		case (char) 5:
			nFirst = 0x27;
			nSecond = 0x0E;
			break;

		case (char) 6:
			nFirst = 0x27;
			nSecond = 0x0F;
			break;

		case (char) 7:
			nFirst = 0x27;
			nSecond = 0x10;
			break;

		case (char) 8:
			nFirst = 0x27;
			nSecond = 0x11;
			break;

		case (char) 9:
			nFirst = 0x27;
			nSecond = 0x12;
			break;

		case (char) 10:
			nFirst = 0x27;
			nSecond = 0x13;
			break;

		case (char) 11:
			nFirst = 0x27;
			nSecond = 0x14;
			break;

		case (char) 12:
			nFirst = 0x27;
			nSecond = 0x15;
			break;

		case (char) 13:
			nFirst = 0x27;
			nSecond = 0x16;
			break;

		case (char) 14:
			nFirst = 0x27;
			nSecond = 0x17;
			break;

		case (char) 15:
			nFirst = 0x27;
			nSecond = 0x18;
			break;

		case (char) 16:
			nFirst = 0x27;
			nSecond = 0x19;
			break;

		case (char) 17:
			nFirst = 0x27;
			nSecond = 0x1A;
			break;

		case (char) 18:
			nFirst = 0x27;
			nSecond = 0x1B;
			break;

		case (char) 19:
			nFirst = 0x27;
			nSecond = 0x1C;
			break;

		case (char) 20:
			nFirst = 0x27;
			nSecond = 0x1D;
			break;

		case (char) 21:
			nFirst = 0x27;
			nSecond = 0x1E;
			break;

		case (char) 22:
			nFirst = 0x27;
			nSecond = 0x1F;
			break;

		case (char) 23:
			nFirst = 0x27;
			nSecond = 0x20;
			break;

		case (char) 24:
			nFirst = 0x27;
			nSecond = 0x21;
			break;

		case (char) 25:
			nFirst = 0x27;
			nSecond = 0x22;
			break;

		case (char) 26:
			nFirst = 0x27;
			nSecond = 0x23;
			break;

		case (char) 27:
			nFirst = 0x2A;
			nSecond = 0x0A;
			break;

		case (char) 28:
			nFirst = 0x2A;
			nSecond = 0x0B;
			break;

		case (char) 29:
			nFirst = 0x2A;
			nSecond = 0x0C;
			break;

		case (char) 30:
			nFirst = 0x2A;
			nSecond = 0x0D;
			break;

		case (char) 31:
			nFirst = 0x2A;
			nSecond = 0x0E;
			break;

		case ' ':
			nFirst = 0x26;
			nSecond = -1;
			break;

		case '!':
			nFirst = 0x28;
			nSecond = 0x0A;
			break;

		case '"':
			nFirst = 0x28;
			nSecond = 0x0B;
			break;

		case '#':
			nFirst = 0x28;
			nSecond = 0x0C;
			break;

		case '$':
			nFirst = 0x27;
			nSecond = -1;
			break;

		case '%':
			nFirst = 0x2A;
			nSecond = -1;
			break;

		case '&':
			nFirst = 0x28;
			nSecond = 0x0F;
			break;

		case '\'':
			nFirst = 0x28;
			nSecond = 0x10;
			break;

		case '(':
			nFirst = 0x28;
			nSecond = 0x11;
			break;

		case ')':
			nFirst = 0x28;
			nSecond = 0x12;
			break;

		case '*':
			nFirst = 0x28;
			nSecond = 0x13;
			break;

		case '+':
			nFirst = 0x29;
			nSecond = -1;
			break;

		case ',':
			nFirst = 0x28;
			nSecond = 0x15;
			break;

		case '-':
			nFirst = 0x24;
			nSecond = -1;
			break;

		case '.':
			nFirst = 0x25;
			nSecond = -1;
			break;

		case '/':
			nFirst = 0x28;
			nSecond = -1;
			break;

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

		case ':':
			nFirst = 0x28;
			nSecond = 0x23;
			break;

		case ';':
			nFirst = 0x2A;
			nSecond = 0x0F;
			break;

		case '<':
			nFirst = 0x2A;
			nSecond = 0x10;
			break;

		case '=':
			nFirst = 0x2A;
			nSecond = 0x11;
			break;

		case '>':
			nFirst = 0x2A;
			nSecond = 0x12;
			break;

		case '?':
			nFirst = 0x2A;
			nSecond = 0x13;
			break;

		case '@':
			nFirst = 0x2A;
			nSecond = 0x1F;
			break;

		case 'A':
			nFirst = 0x0A;
			nSecond = -1;
			break;

		case 'B':
			nFirst = 0x0B;
			nSecond = -1;
			break;

		case 'C':
			nFirst = 0x0C;
			nSecond = -1;
			break;

		case 'D':
			nFirst = 0x0D;
			nSecond = -1;
			break;

		case 'E':
			nFirst = 0x0E;
			nSecond = -1;
			break;

		case 'F':
			nFirst = 0x0F;
			nSecond = -1;
			break;

		case 'G':
			nFirst = 0x10;
			nSecond = -1;
			break;

		case 'H':
			nFirst = 0x11;
			nSecond = -1;
			break;

		case 'I':
			nFirst = 0x12;
			nSecond = -1;
			break;

		case 'J':
			nFirst = 0x13;
			nSecond = -1;
			break;

		case 'K':
			nFirst = 0x14;
			nSecond = -1;
			break;

		case 'L':
			nFirst = 0x15;
			nSecond = -1;
			break;

		case 'M':
			nFirst = 0x16;
			nSecond = -1;
			break;

		case 'N':
			nFirst = 0x17;
			nSecond = -1;
			break;

		case 'O':
			nFirst = 0x18;
			nSecond = -1;
			break;

		case 'P':
			nFirst = 0x19;
			nSecond = -1;
			break;

		case 'Q':
			nFirst = 0x1A;
			nSecond = -1;
			break;

		case 'R':
			nFirst = 0x1B;
			nSecond = -1;
			break;

		case 'S':
			nFirst = 0x1C;
			nSecond = -1;
			break;

		case 'T':
			nFirst = 0x1D;
			nSecond = -1;
			break;

		case 'U':
			nFirst = 0x1E;
			nSecond = -1;
			break;

		case 'V':
			nFirst = 0x1F;
			nSecond = -1;
			break;

		case 'W':
			nFirst = 0x20;
			nSecond = -1;
			break;

		case 'X':
			nFirst = 0x21;
			nSecond = -1;
			break;

		case 'Y':
			nFirst = 0x22;
			nSecond = -1;
			break;

		case 'Z':
			nFirst = 0x23;
			nSecond = -1;
			break;

		case '[':
			nFirst = 0x2A;
			nSecond = 0x14;
			break;

		case '\\':
			nFirst = 0x2A;
			nSecond = 0x15;
			break;

		case ']':
			nFirst = 0x2A;
			nSecond = 0x16;
			break;

		case '^':
			nFirst = 0x2A;
			nSecond = 0x17;
			break;

		case '_':
			nFirst = 0x2A;
			nSecond = 0x18;
			break;

		case '`':
			nFirst = 0x2A;
			nSecond = 0x20;
			break;

		case 'a':
			nFirst = 0x29;
			nSecond = 0x0A;
			break;

		case 'b':
			nFirst = 0x29;
			nSecond = 0x0B;
			break;

		case 'c':
			nFirst = 0x29;
			nSecond = 0x0C;
			break;

		case 'd':
			nFirst = 0x29;
			nSecond = 0x0D;
			break;

		case 'e':
			nFirst = 0x29;
			nSecond = 0x0E;
			break;

		case 'f':
			nFirst = 0x29;
			nSecond = 0x0F;
			break;

		case 'g':
			nFirst = 0x29;
			nSecond = 0x10;
			break;

		case 'h':
			nFirst = 0x29;
			nSecond = 0x11;
			break;

		case 'i':
			nFirst = 0x29;
			nSecond = 0x12;
			break;

		case 'j':
			nFirst = 0x29;
			nSecond = 0x13;
			break;

		case 'k':
			nFirst = 0x29;
			nSecond = 0x14;
			break;

		case 'l':
			nFirst = 0x29;
			nSecond = 0x15;
			break;

		case 'm':
			nFirst = 0x29;
			nSecond = 0x16;
			break;

		case 'n':
			nFirst = 0x29;
			nSecond = 0x17;
			break;

		case 'o':
			nFirst = 0x29;
			nSecond = 0x18;
			break;

		case 'p':
			nFirst = 0x29;
			nSecond = 0x19;
			break;

		case 'q':
			nFirst = 0x29;
			nSecond = 0x1A;
			break;

		case 'r':
			nFirst = 0x29;
			nSecond = 0x1B;
			break;

		case 's':
			nFirst = 0x29;
			nSecond = 0x1C;
			break;

		case 't':
			nFirst = 0x29;
			nSecond = 0x1D;
			break;

		case 'u':
			nFirst = 0x29;
			nSecond = 0x1E;
			break;

		case 'v':
			nFirst = 0x29;
			nSecond = 0x1F;
			break;

		case 'w':
			nFirst = 0x29;
			nSecond = 0x20;
			break;

		case 'x':
			nFirst = 0x29;
			nSecond = 0x21;
			break;

		case 'y':
			nFirst = 0x29;
			nSecond = 0x22;
			break;

		case 'z':
			nFirst = 0x29;
			nSecond = 0x23;
			break;

		case '{':
			nFirst = 0x2A;
			nSecond = 0x19;
			break;

		case '|':
			nFirst = 0x2A;
			nSecond = 0x1A;
			break;

		case '}':
			nFirst = 0x2A;
			nSecond = 0x1B;
			break;

		case '~':
			nFirst = 0x2A;
			nSecond = 0x1C;
			break;

		case (char) 127:
			nFirst = 0x2A;
			nSecond = 0x1D;
			break;

		default:
			break;
		}

		// Both outputs are written on every path, so values from an earlier call never survive.
		nFirstNumber[0] = nFirst;
		nSecondNumber[0] = nSecond;
	}

	/**
	 * Indexes the 30-entry pattern table, where offset 0 holds the EAN-13 L set, 10 the G set and
	 * 20 the R set.
	 */
	private String getPattern(char ch, String[] strCharPattern, int nOffset) {
		int nMaxDigit = 0x09;

		// Values above 9 fall back to entry nOffset, the pattern for 0 in that set.
		if (ch > nMaxDigit)
			ch = 0;

		// nOffset must be 0, 10 or 20 to stay within the 30 entries; for example 7 with offset 20
		// reads entry 27, "1000100".
		return strCharPattern[ch + nOffset];
	}

	/**
	 * Values above 9 fall back to entry 0; in encode each letter of the result picks offset 0 for
	 * 'A' or 10 for 'B'.
	 */
	private String getParityPattern(char ch, String[] strCharPattern) {
		int nMaxDigit = 0x09;

		if (ch > nMaxDigit)
			ch = 0;

		return strCharPattern[ch];
	}

	/**
	 * Weights positions 0, 2, …, 10 by 3 and positions 1, 3, …, 9 by 1, then draws the check digit
	 * from offset 20 at the current column. m_csMessage needs at least 11 characters or indexing
	 * throws.
	 */
	private void drawChecksum(char[] m_csMessage, String[] strCharPattern,
			int[] pixels, int width, int height) {
		int evenSum = 0;
		int oddSum = 0;
		char[] digit = new char[2];

		for (int count = 0; count < 11; count++) {
			digit[0] = m_csMessage[count];
			int digitValue = CharArrayUtils.parseIntOrDefault(String.valueOf(digit[0]), 0);
			if (count % 2 == 0) {
				evenSum += digitValue;
			} else {
				oddSum += digitValue;
			}
		}
		int checksumDigit = (3 * evenSum) + oddSum;
		checksumDigit %= 10;
		// Ten minus the remainder is the amount that lifts the weighted total to a multiple of 10;
		// a remainder of 0 gives 10, reset to 0 below.
		checksumDigit = 10 - checksumDigit;
		if (checksumDigit == 10) {
			checksumDigit = 0;
		}

		drawModules(getPattern((char) checksumDigit, strCharPattern, 20)
				.toCharArray(), pixels, width, height);
	}
	
	/**
	 * Non-digits count as 0, so letters or spaces in an 11-character message add nothing to the
	 * sums.
	 */
	private int digitValue(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';

		return 0;
	}

	/**
	 * Only an 11-character string gains a check digit; any other length is returned as given, so a
	 * 12-character message keeps its own last character.
	 */
	private String appendChecksum(String s)
	{
		final int len = s.length();

		if (len != 11)
			return s;

		final char[] cs = s.toCharArray();

		// compute evenSum
		int evenSum = 0;
		for (int i = 0; i < len; i += 2)
		{
			evenSum += digitValue(cs[i]);
		}
		
		// compute oddSum
		int oddSum = 0;
		for (int i = 1; i < len; i += 2)
		{
			oddSum += digitValue(cs[i]);
		}
		
		// compute checksum
		int checksumDigit = (3 * evenSum) + oddSum;
		// Example: for "12345678901" the even positions sum to 26 and the odd ones to 20, so 3×26
		// + 20 = 98, 98 % 10 = 8 and 10 − 8 = 2, giving "123456789012".
		checksumDigit %= 10;
		checksumDigit = 10 - checksumDigit;
		// An all-zero input gives remainder 0 and thus 10, folded back so the result stays one
		// digit.
		if (checksumDigit == 10) {
			checksumDigit = 0;
		}
		
		final char checksum = (char) (checksumDigit + '0');
				
		return s + String.valueOf( checksum );
	}
	
	/**
	 * Returns null for a null or empty message or a length other than 11 or 12. height below 8 is
	 * replaced first. A negative width throws at row allocation, which comes before the length
	 * check.
	 */
	public static Bitmap encode(String message,int width,int height) {
		int[] nFirstNumber = new int[1];
		int[] nSecondNumber = new int[1];
		if (height < 8) height = BarcodeCropper.DEFAULT_HEIGHT;

		if (message == null || message.length() < 1)
			return null;

		String[] strParityPattern = new String[] {"AAAAAA", "AABABB",
			"AABBAB", "AABBBA", "ABAABB", "ABBAAB", "ABBBAA", "ABABAB",
			"ABABBA", "ABBABA",};

		String[] strCharPattern = new String[] {
			// Representation     Value
				"0001101", // 0
				"0011001", // 1
				"0010011", // 2
				"0111101", // 3
				"0100011", // 4
				"0110001", // 5
				"0101111", // 6
				"0111011", // 7
				"0110111", // 8
				"0001011", // 9
				"0100111", // 0 (G set)
				"0110011", // 1 (G set)
				"0011011", // 2 (G set)
				"0100001", // 3 (G set)
				"0011101", // 4 (G set)
				"0111001", // 5 (G set)
				"0000101", // 6 (G set)
				"0010001", // 7 (G set)
				"0001001", // 8 (G set)
				"0010111", // 9 (G set)
				"1110010", // 0 (R set)
				"1100110", // 1 (R set)
				"1101100", // 2 (R set)
				"1000010", // 3 (R set)
				"1011100", // 4 (R set)
				"1001110", // 5 (R set)
				"1010000", // 6 (R set)
				"1000100", // 7 (R set)
				"1001000", // 8 (R set)
				"1110100", // 9 (R set)
		};

		String strEncoding;
		int nLenght;

		int lenght = message.toCharArray().length;
		// With a 12-char message the row takes 3 + 6×7 + 5 + 6×7 + 3 = 95 modules, i.e. 190
		// pixels. A smaller width wraps and overwrites from column 0.
		int []pixels = new int[width];
		if (lenght != 11 && lenght != 12) {
			return null;
		}
		// A fresh writer starts nColIdx at 0, so each barcode begins at column 0 whatever earlier
		// calls drew.
		UpcAWriter writer = new UpcAWriter();


		// An 11-character message becomes 12 here, so nLenght is 12 for both accepted lengths and
		// the right half draws characters 6 to 11.
		char[] csMessage = writer.appendChecksum(message).toCharArray();
		nLenght = csMessage.length;
		// Index 0 yields "AAAAAA", so each of the six left characters takes the 'A' branch and
		// uses offset 0.
		strEncoding = writer.getParityPattern((char) 0, strParityPattern);
		int nCount = 0;
		char[] csEncoding = strEncoding.toCharArray();
		writer.drawModules("101".toCharArray(), pixels, width, height);


		// nCount moves in step with nIdx, walking the parity string beside the message.
		for (int nIdx = 0; nIdx < 6; nIdx++) {
			if (csEncoding[nCount] == 'A') {
				writer.lookupEncoding(csMessage[nIdx], nFirstNumber,
						nSecondNumber);

				writer.drawModules(writer.getPattern((char) nFirstNumber[0],
								strCharPattern, 0).toCharArray(), pixels, width,height);
			} else if (csEncoding[nCount] == 'B') {
				writer.lookupEncoding(csMessage[nIdx], nFirstNumber,
						nSecondNumber);

				writer.drawModules(writer.getPattern((char) nFirstNumber[0],
								strCharPattern, 10).toCharArray(), pixels, width,height);
			}
			nCount++;
		}
		// The centre guard sits between character 5 and character 6.
		writer.drawModules("01010".toCharArray(), pixels, width,height);
		// Right-hand characters use offset 20; for example '2' reads entry 22, "1101100".
		for (int nIdx = 6; nIdx < nLenght; nIdx++) {
			writer.lookupEncoding(csMessage[nIdx], nFirstNumber, nSecondNumber);

			writer.drawModules(writer.getPattern((char) nFirstNumber[0],
					strCharPattern, 20).toCharArray(), pixels, width, height);
		}
		writer.drawModules("101".toCharArray(), pixels, width, height);
		// The Bitmap is built from this one row together with width and height.
		return BarcodeCropper.createBarBitmap(pixels, width, height);
	}
}
