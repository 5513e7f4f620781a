/*
 * Two global static switches for logging and debug, both on initially.
 */
package app.print.label;

public class Flags {

    public static boolean loggingEnabled = true;
    public static boolean debugEnabled = true;
}
