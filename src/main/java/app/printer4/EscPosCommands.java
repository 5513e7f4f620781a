/*
 * Builds short ESC/POS-style printer command byte sequences and packs text-style flags into one
 * mode value. buildCommand picks a command by a CMD_ selector, writes its bytes at the start of a
 * new 20-byte array and reports how many are used through outLength[0], so callers must send only
 * that prefix. getTextStyle ORs one bit per flag into a value sized for the single parameter byte
 * that CMD_MODE writes.
 */
package app.printer4;

public class EscPosCommands {


    /**
     * These are selectors for the switch in buildCommand, not bytes sent to the printer; any other
     * value produces an empty command.
     */
    public static final int CMD_INIT = 0;
    public static final int CMD_FEED = 1;
    public static final int CMD_LEFT_MARGIN = 2;
    public static final int CMD_PRINT_WIDTH = 3;
    public static final int CMD_REVERSE = 4;
    public static final int CMD_LINE_SPACING = 5;
    public static final int CMD_ALIGN = 6;
    public static final int CMD_DOUBLE_STRIKE = 7;
    public static final int CMD_BARCODE = 8;
    public static final int CMD_PAPER_STATUS = 9;
    public static final int CMD_BARCODE_WIDTH = 10;
    public static final int CMD_BARCODE_HEIGHT = 11;
    public static final int CMD_HRI_POSITION = 12;
    public static final int CMD_MODE = 13;


    /**
     * The array is always 20 bytes and the longest case writes 4, so every byte past outLength[0]
     * is zero. outLength needs at least one element, and only the line-spacing and barcode cases
     * read param2.
     */
    public static byte[] buildCommand(int commandType, int param1, int param2, byte[] outLength) {
        byte[] command = new byte[20];
        int index = 0;

        switch (commandType) {
            case CMD_INIT:
                command[index++] = 0x1b;
                command[index++] = 0x40;
                break;

            case CMD_FEED:
                command[index++] = 0x1b;
                command[index++] = 0x4a;
                // The cast keeps only the low 8 bits, so a feed of 300 is sent as 44.
                command[index++] = (byte) param1;
                break;

            case CMD_LEFT_MARGIN:
                command[index++] = 0x1d;
                command[index++] = 0x4c;
                // Two bytes, low byte first: 300 is sent as 44 then 1.
                command[index++] = (byte) (param1 % 256);
                command[index++] = (byte) (param1 / 256);
                break;

            case CMD_PRINT_WIDTH:
                command[index++] = 0x1d;
                command[index++] = 0x57;
                // This uses the same low-byte-first split as the left margin; values above 65535
                // wrap because the high byte is cast too, e.g. 70000 sends 112 then 17.
                command[index++] = (byte) (param1 % 256);
                command[index++] = (byte) (param1 / 256);
                break;

            case CMD_REVERSE:
                command[index++] = 0x1d;
                command[index++] = 0x42;
                command[index++] = (byte) param1;
                break;

            case CMD_LINE_SPACING:
                // A param2 of 1 sends the parameterless 0x1b 0x32 form and ignores param1; any
                // other param2 sends 0x1b 0x33 followed by param1.
                if (1 == param2) {
                    command[index++] = 0x1b;
                    command[index++] = 0x32;
                } else {
                    command[index++] = 0x1b;
                    command[index++] = 0x33;
                    command[index++] = (byte) param1;
                }
                break;

            case CMD_ALIGN:
                command[index++] = 0x1b;
                command[index++] = 0x61;
                command[index++] = (byte) param1;
                break;

            case CMD_DOUBLE_STRIKE:
                command[index++] = 0x1b;
                command[index++] = 0x47;
                command[index++] = (byte) param1;
                break;

            case CMD_BARCODE:
                command[index++] = 0x1d;
                command[index++] = 0x6b;
                // The result ends after these four bytes; no barcode content is written here.
                command[index++] = (byte) param1;
                command[index++] = (byte) param2;
                break;

            case CMD_PAPER_STATUS:
                command[index++] = 0x1b;
                command[index++] = 0x76;
                break;

            case CMD_BARCODE_WIDTH:
                command[index++] = 0x1d;
                command[index++] = 0x77;
                command[index++] = (byte) param1;
                break;

            case CMD_BARCODE_HEIGHT:
                command[index++] = 0x1d;
                command[index++] = 0x68;
                command[index++] = (byte) param1;
                break;

            case CMD_HRI_POSITION:
                command[index++] = 0x1d;
                command[index++] = 0x48;
                command[index++] = (byte) param1;
                break;

            case CMD_MODE:
                command[index++] = 0x1b;
                command[index++] = 0x21;
                command[index++] = (byte) param1;
                break;

            default:
                // An unknown selector leaves index at 0, so outLength[0] is 0 and nothing should
                // be sent.
                break;
        }

        outLength[0] = (byte) index;
        return command;
    }

    /**
     * For example, width plus bold gives 0x20 | 0x08 = 0x28, which is 40; all five flags give
     * 0xB9, which is returned as -71.
     */
    public static int getTextStyle(boolean width,
                                   boolean height,
                                   boolean bold,
                                   boolean underline,
                                   boolean minifont) {
        byte[] style = new byte[1];
        style[0] = 0;
        if (width) {
            style[0] |= 0x20;
        }
        if (height) {
            style[0] |= 0x10;
        }
        if (underline) {
            // 0x80 is the byte's sign bit, so underline alone returns -128 rather than 128 once
            // style[0] is widened to int.
            style[0] |= 0x80;
        }
        if (bold) {
            style[0] |= 0x8;
        }
        if (minifont) {
            style[0] |= 0x1;
        }
        return style[0];
    }
}
