/*
 * Shared numeric constants: mode codes from 0 to 9 with MIN and MAX aliases plus one extended
 * code, and dot counts for two line widths. It also holds a named set of characters in
 * U+02EF..U+02FF, bounded by SPECIAL_CHAR_MIN and SPECIAL_CHAR_MAX.
 */
package app.print.label;

public interface PrinterConstants {

    int MODE_NONE = 0x00;
    /**
     * MODE_MIN equals MODE_ONE and MODE_MAX equals MODE_NINE, so both names give the same value in
     * range checks.
     */
    int MODE_MIN = 0x01;
    int MODE_ONE = 0x01;
    int MODE_TWO = 0x02;
    int MODE_THREE = 0x03;
    int MODE_FOUR = 0x04;
    int MODE_FIVE = 0x05;
    int MODE_SIX = 0x06;
    int MODE_SEVEN = 0x07;

    int MODE_EIGHT = 0x08;
    int MODE_NINE = 0x09;
    int MODE_MAX = 0x09;
    /**
     * 0x81 lies above MODE_MAX, so a MIN..MAX range check rejects it.
     */
    int MODE_EXTENDED = 0x81;

    int LINE_DOTS_NARROW = 384;

    int LINE_DOTS_WIDE = 576;

    // Special characters in the U+02EF..U+02FF range
    char SPECIAL_CHAR_MIN = (char) 0x02ef;

    char SPECIAL_CHAR_02EF = (char) 0x02ef;

    char SPECIAL_CHAR_02F0 = (char) 0x02f0;

    char SPECIAL_CHAR_02F1 = (char) 0x02f1;

    char SPECIAL_CHAR_02F2 = (char) 0x02f2;

    char SPECIAL_CHAR_02F3 = (char) 0x02f3;

    char SPECIAL_CHAR_02F4 = (char) 0x02f4;

    char SPECIAL_CHAR_02F5 = (char) 0x02f5;

    char SPECIAL_CHAR_02F7 = (char) 0x02f7;

    char SPECIAL_CHAR_02F8 = (char) 0x02f8;

    char SPECIAL_CHAR_02F9 = (char) 0x02f9;

    char SPECIAL_CHAR_02FA = (char) 0x02fa;

    char SPECIAL_CHAR_02FB = (char) 0x02fb;

    char SPECIAL_CHAR_02FC = (char) 0x02fc;

    char SPECIAL_CHAR_02FD = (char) 0x02fd;

    char SPECIAL_CHAR_02FE = (char) 0x02fe;

    char SPECIAL_CHAR_02FF = (char) 0x02ff;

    char SPECIAL_CHAR_MAX = (char) 0x02ff;
}
