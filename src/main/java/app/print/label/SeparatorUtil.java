/*
 * Reports whether text is a separator line: at least 30 characters, all one mark from a fixed set
 * of eight.
 */
package app.print.label;

public class SeparatorUtil {
    public static boolean isSeparatorLine(String text) {
        if (text.length() < 30) {
            return false;
        }
        char[] list = new char[]{'-', '=', '*', '#', '+', '_', '.', '~'};
        // '0' marks no match. Example: 30 dashes give true, and 29 dashes give false.
        char theChar = '0';
        char[] chars = text.toCharArray();
        for(char each : list) {
            if (chars[0] == each) {
                theChar = each;
                break;
            }
        }
        //找到
        if (theChar != '0') {
            for(char each: chars) {
                if (each != theChar) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
