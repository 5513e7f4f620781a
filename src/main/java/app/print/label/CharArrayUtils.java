/*
 * Provides static helpers that treat char arrays as fixed-size text buffers. They fill, copy and
 * compare ranges, measure NUL-terminated strings, parse decimal and hex digits, write hex text,
 * compute a CRC-16 and convert chars to bytes or strings. Most helpers clamp a length to the array
 * sizes and report errors as -1 or 0 rather than throwing. Position arguments are not
 * range-checked. parseIntOrDefault builds on parseDigits, and charsToString builds on copyChars;
 * the other helpers stand alone.
 */
package app.print.label;

import java.io.UnsupportedEncodingException;

/**
 * 文字配列を操作するクラス.
 */
public class CharArrayUtils
{
    /**
     * 文字配列の所定の番地から指定長の範囲の文字列が一致するかどうか.
     * @param char1 文字列1(文字配列)
     * @param offset1 文字列1の開始位置
     * @param char2 文字列2(文字配列)
     * @param offset2 文字列2の開始位置
     * @param len 長さ
     * @return 相違数が0なら0、一致しない場合は-1
     */
    public static int compareRange(final char[] char1, int offset1,
                                   final char[] char2, int offset2, int len)
    {
        // An empty array makes the result -1 even when len is 0. With non-empty arrays and len 0,
        // the loop does not run and the result is 0.
        if (char1.length == 0 || char2.length == 0)
        {
            return -1;
        }
        for (int i = 0; i < len; i++)
        {
            if (char1[offset1 + i] != char2[offset2 + i])
            {
                return -1;
            }
        }
        return 0;
    }

    /**
     * チャー配列の先頭から指定文字で埋める.
     * @param arrayDst 文字配列
     * @param c 文字
     * @param len 長さ
     * 戻り -1の時はエラー、値が0以上の場合は処理された文字数を返す
     */
    public static int fillChars(char[] arrayDst, char c, int len)
    {
        if (arrayDst.length < 1)
        {
            return -1;
        }
        // Clamping to the array length means the return value is the number of chars actually
        // written, which can be less than the requested len.
        if (len > arrayDst.length)
        {
            len = arrayDst.length;
        }
        for (int i = 0; i < len; i++)
        {
            arrayDst[i] = c;
        }
        return len;
    }

    /**
     * Same as fillChars, but each int is narrowed to char, so only its low 16 bits are stored.
     */
    public static int fillCharsWithInt(char[] arrayDst, int c, int len)
    {
        if (arrayDst.length < 1)
        {
            return -1;
        }
        if (len > arrayDst.length)
        {
            len = arrayDst.length;
        }
        for (int i = 0; i < len; i++)
        {
            arrayDst[i] = (char)c;
        }
        return len;
    }

    /**
     * Writes the char starting at offset. len is clamped against the whole array length, and the
     * starting offset is not counted in that clamp.
     */
    public static int fillCharsAt(char[] arrayDst, int offset, int c, int len)
    {
        if (arrayDst.length < 1)
        {
            return -1;
        }
        if (len > arrayDst.length)
        {
            len = arrayDst.length;
        }
        for (int i = 0; i < len; i++)
        {
            arrayDst[offset + i] = (char)c;
        }
        return len;
    }

    public static int fillInts(int[] arrayDst, int c, int len)
    {
        if (arrayDst.length < 1)
        {
            return -1;
        }
        if (len > arrayDst.length)
        {
            len = arrayDst.length;
        }
        for (int i = 0; i < len; i++)
        {
            arrayDst[i] = c;
        }
        return len;
    }

    /**
     * 所定の長さのデータをコピーする.
     * @param arrayDst コピー先配列
     * @param arraySrc コピー元配列
     * @param len 長さ
     * @return -1ならエラー、0以上ならコピーされた文字数を返す
     */
    public static int copyChars(char[] arrayDst, final char[] arraySrc, int len)
    {
        // Both arrays must be non-empty. The count is limited by the shorter of the two arrays.
        if (arrayDst.length == 0 || arraySrc.length == 0)
        {
            return -1;
        }
        if (len > arrayDst.length)
        {
            len = arrayDst.length;
        }
        if (len > arraySrc.length)
        {
            len = arraySrc.length;
        }
        for (int i = 0; i < len; i++)
        {
            arrayDst[i] = arraySrc[i];
        }
        return len;
    }

    /**
     * 特定の番地から所定の長さのデータをコピーする.
     * @param arrayDst コピー先配列
     * @param posDst コピー先番地
     * @param arraySrc コピー元配列
     * @param posSrc コピー元番地
     * @param len 長さ
     * @return コピーされた文字数。2つの配列サイズいずれかの制限がある
     */
    public static int copyCharsAt(char[] arrayDst, int posDst, final char[] arraySrc, int posSrc, int len)
    {
        // Unlike copyChars, empty arrays give 0 here rather than -1. The clamp uses the full array
        // lengths and does not subtract posDst or posSrc.
        if (arrayDst.length == 0 || arraySrc.length == 0)
        {
            return 0;
        }
        if (len > arrayDst.length)
        {
            len = arrayDst.length;
        }
        if (len > arraySrc.length)
        {
            len = arraySrc.length;
        }
        for (int i = 0; i < len; i++)
        {
            arrayDst[posDst + i] = arraySrc[posSrc + i];
        }
        return len;
    }

    /**
     * 両方の配列で同じ要素数までを検査する.
     * @param arrayDst
     * @param arraySrc
     * @param len 長さ
     * @return 配列が空ならエラー(-1)、１～指定長まで相違があれば相違位置+1を返します。内容が一致すれば0
     */
    public static int firstDifference(final char[] arrayDst,
                                      final char[] arraySrc, int len)
    {
        if (arrayDst.length == 0 || arraySrc.length == 0 || len < 1)
        {
            return -1;
        }
        if (len > arrayDst.length)
        {
            len = arrayDst.length;
        }
        if (len > arraySrc.length)
        {
            len = arraySrc.length;
        }
        int i;
        for (i = 0; i < len; i++)
        {
            if (arrayDst[i] != arraySrc[i])
            {
                break;
            }
        }
        // The result is the 1-based position of the first mismatch. For example, comparing "abc"
        // with "abd" for 3 chars stops at i = 2 and returns 3.
        if (i < len)
        {
            return i + 1;
        }
        return 0;
    }

    /**
     * 特定の開始番地から指定長までの⽂字列に相違がないか判定する.
     * @param arrayDst
     * @param posDst
     * @param arraySrc
     * @param posSrc
     * @param len
     * @return 配列が空ならエラー(-1)、１～指定長まで相違があれば相違位置+1を返します。内容が一致すれば0
     */
    public static int firstDifferenceAt(final char[] arrayDst, int posDst,
                                        final char[] arraySrc, int posSrc, int len)
    {
        if (arrayDst.length == 0 || arraySrc.length == 0 || len < 1)
        {
            return -1;
        }
        if (len > arrayDst.length)
        {
            len = arrayDst.length;
        }
        if (len > arraySrc.length)
        {
            len = arraySrc.length;
        }
        int i;
        for (i = 0; i < len; i++)
        {
            if (arrayDst[posDst + i] != arraySrc[posSrc + i])
            {
                break;
            }
        }
        // Returns the 1-based position within the compared range, counted from posDst and posSrc,
        // not an absolute index.
        if (i < len)
        {
            return i + 1;
        }
        return 0;
    }

    /**
     * NULLターミネーターを含むC形式の文字列の実長を取得する.
     * @param array
     * @return 配列がNULLなら0、それ以外ならNULLを含まない長さを返す
     */
    public static int cStringLength(char[] array)
    {
        if (array == null)
        {
            return 0;
        }
        int offset = 0;
        int len = array.length;
        // Stops at the first '\0'. The result is that index, or the full array length when the
        // array holds no terminator.
        for (offset = 0; offset < len; offset++)
        {
            if (array[offset] == (char)0)
             {
                break;
            }
        }
        return offset;
    }

    /**
     * 数字の文字配列を整数に読み込む.
     * @param array 文字配列
     * @param len 指定長
     * @return 先頭から指定長まで、または数字以外の文字が現れるまでを解釈した値
     */
    public static int parseDecimal(final char[] array, int len)
    {
        // Digits are read until the first non-digit, so "12a" gives 12. An empty run gives 0,
        // which cannot be told apart from "0".
        int result = 0;
        for (int i = 0; i < len; i++)
        {
            if (array[i] < '0' || array[i] > '9')
            {
                break;
            }
            result *= 10;
            result += array[i] - '0';
        }
        return result;
    }

    /**
     * CRC16をかける.
     * @param array
     * @param offset
     * @param len
     * @return
     */
    public static int crc16(final char[] array, int offset, int len)
    {
        // Computes CRC-16 MSB-first with polynomial 0x1021 and an initial value of 0. Each char is
        // XORed into bits 8-15 and then shifted 8 times. Bits above 15 never feed back into the
        // low 16 bits, so only the low byte of each char affects the result after the final mask.
        char bit;
        int crc = 0;
        while (--len >= 0)
        {
            crc = crc ^ array[offset++] << 8;
            bit = 8;
            do
            {
                if ((crc & 0x8000) > 0)
                {
                    crc = crc << 1 ^ 0x1021;
                }
                else
                {
                    crc = crc << 1;
                }
            }
            while (--bit > 0);
        }
        return crc & 0xffff;
    }

    /**
     * 整数値を文字の16進数表現に変換する.
     * @param v 値
     * @param array 出力先文字配列
     * @param pos 出力先文字配列上の格納位置
     * @param width 出力するバイト数。上位バイトから1バイトにつき2文字を格納する。1未満なら何もしない
     * @return 格納した文字数
     */
    public static int toHexAscii(int v, char[] array, int pos, int width)
    {
        int offset = 0;
        if (width < 1)
        {
            return 0;
        }
        char[] code = new char[0x10];
        code[0x00] = '0';
        code[0x01] = '1';
        code[0x02] = '2';
        code[0x03] = '3';
        code[0x04] = '4';
        code[0x05] = '5';
        code[0x06] = '6';
        code[0x07] = '7';
        code[0x08] = '8';
        code[0x09] = '9';
        code[0x0a] = 'a';
        code[0x0b] = 'b';
        code[0x0c] = 'c';
        code[0x0d] = 'd';
        code[0x0e] = 'e';
        code[0x0f] = 'f';
        do
        {
            // Takes byte number width-1 (most significant first) by shifting 8 bits per byte. For
            // example, v = 0x1A2B with width 2 gives 0x1A and then 0x2B, which are written as
            // "1a2b" in lowercase, and the method returns 4.
            int shift = (width - 1) << 3;
            int shiftedValue = v >> shift;
            int xh = (shiftedValue >> 4) & 0x0f;
            int xl = (shiftedValue & 0x0f);
            array[pos + offset] = code[xh];
            array[pos + offset + 1] = code[xl];
            offset += 2;
            width--;
        }
        while (width > 0);
        return offset;
    }

    public static boolean isPositive(int n)
    {
        return n > 0;
    }

    /**
     * 16進数の文字列を数値に変換する.
     * @param arraySrc 文字配列
     * @return
     */
    public static int parseHex(final char[] arraySrc)
    {
        int result = 0;
        int i;

        if (arraySrc == null)
        {
            return 0;
        }
        final int maxLen = 8;
        // At most 8 digits are read, which is 32 bits. Parsing stops at the first non-hex char,
        // and both letter cases are accepted, so "1F" and "1f" both give 31.
        final int len = arraySrc.length < maxLen ? arraySrc.length : maxLen;
        for (i = 0; i < len; i++)
        {
            char c = arraySrc[i];
            if (c >= '0' && c <= '9')
            {
                result = (result << 4) + c - '0';
            }
            else if (c >= 'A' && c <= 'F')
            {
                result = (result << 4) + c - 'A' + 10;
            }
            else if (c >= 'a' && c <= 'f')
            {
                result = (result << 4) + c - 'a' + 10;
            }
            else
            {
                break;
            }
        }
        return result;
    }

    /**
     * 10進数を意味する文字列を整数に変換する.符号は扱わない
     * @param array 文字配列
     * @param offset 先頭位置
     * @param len 長さ
     * @return 先頭から数字が続く範囲を解釈した値。配列がNULLか長さが1未満なら0
     */
    public static int parseDecimalAt(final char[] array, int offset, int len)
    {
        int result = 0;
        // Like parseDecimal, but it starts at offset and returns 0 for a null array or a len below
        // 1.
        if (array == null || len < 1)
        {
            return 0;
        }
        char c;
        for (int i = 0; i < len; i++)
        {
            c = array[offset + i];
            if (c < '0' || c > '9')
            {
                break;
            }
            result *= 10;
            result += c - '0';
        }
        return result;
    }

    public static String charsToString(final char[] array, int len)
    {
        if (array == null || len < 1)
        {
            return "";
        }
        // The string always has len chars. If the array is shorter, copyChars fills only
        // array.length of them and the rest stay '\0'; for example, "abc" with len 5 yields "abc"
        // followed by two NUL chars.
        char[] arrayTmp = new char[len];
        copyChars(arrayTmp, array, len);
        return String.valueOf(arrayTmp);
    }

    /**
     * UTF-8文字列をデコードする.日本語生成のために。
     * @param array 文字配列
     * @param len 長さ
     * @return デコードした文字列。失敗時は空文字列
     */
    public static String decodeUtf8(final char[] array, int len)
    {
        if (array == null || len < 1)
        {
            return "";
        }
        // Each char is narrowed to its low byte before decoding, so the array is expected to hold
        // one byte value per char.
        byte[] bytearray = new byte[len];
        //キャストによる変換
        for (int i = 0; i < len; i++)
        {
            bytearray[i] = (byte)array[i];
        }
        String sRet = "";
        try
        {
            // Malformed UTF-8 does not throw here; String replaces it with U+FFFD. Only an
            // unsupported charset name reaches the catch, which leaves the empty result.
            sRet = new String(bytearray, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return sRet;
    }

    /**
     * Keeps only the low byte of each char in array[offset..offset+len). Returns null for a null
     * array or a len below 1.
     */
    public static byte[] toBytes(final char[] array, int offset, int len)
    {
        if (array == null || len < 1)
        {
            return null;
        }
        byte[] bytearray = new byte[len];
        //キャストによる変換
        for (int i = 0; i < len; i++)
        {
            bytearray[i] = (byte)array[offset + i];
        }
        return bytearray;
    }

    /**
     * 数値変換(Decimal).
     * @param array     文字配列
     * @param offset    開始番地
     * @param len       長さ
     * @return 数字が一つもなければ-1
     */
    public static int parseDigits(final char[] array, int offset, int len)
    {
        int result = 0;
        if (array == null || offset >= array.length)
        {
            return -1;
        }
        int arraytop = array.length;
        // The scan end is capped at the array end, so a len running past it is cut short rather
        // than indexing out of bounds.
        int maxoffset = offset + len;
        if (maxoffset > arraytop)
        {
            maxoffset = arraytop;
        }
        int pos = offset;
        boolean bdigitfound = false;
        while (pos < maxoffset)
        {
            char c = array[pos];
            if (!(c >= '0' && c <= '9'))
            {
                break;
            }
            bdigitfound = true;
            result = result * 10 + (c - '0');
            pos++;
        }

        // -1 marks "no digit at offset", which lets callers tell that case apart from a parsed 0.
        if (!bdigitfound)
        {
            return -1;
        }
        return result;
    }

    /**
     * 数字系文字列を解釈する.
     * @param s 数字を表す文字列を入力する. 頭にマイナスを含むことができるが途中からでは不可.
     * @param dflt 数値として解釈できない場合の既定値
     * @return 解釈した値。失敗したらdefaultが返ります。
     */
    public static int parseIntOrDefault(String s, int dflt)
    {
        if (s == null)
        {
            return dflt;
        }
        int len = s.length();
        if (len < 1)
        {
            return dflt;
        }
        int signdecimal = 1;
        int offset = 0;
        // Only a leading '-' is treated as a sign. For example, "-12" parses the digits from
        // offset 1 and gives -12, while a lone "-" leaves no digit, so parseDigits returns -1 and
        // dflt is used.
        if (s.charAt(0) == '-')
        {
            signdecimal = -1;
            len--;
            offset = 1;
        }

        // Trailing non-digits are ignored, so "12x" gives 12. Only a string without a leading
        // digit falls back to dflt.
        int val = parseDigits(s.toCharArray(), offset, len);
        if (val < 0)
        {
            return dflt;
        }
        return signdecimal * val;
    }


}
