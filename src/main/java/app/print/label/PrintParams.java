/*
 * Numeric printer parameters. Several names share a value, such as PARAM_THREE and
 * PARAM_THREE_ALT, which are both 3, so a switch cannot use both as cases.
 */
package app.print.label;

public interface PrintParams {
    int MAX_DENSITY = 50;
    int PRINT_WIDTH_SMALL = 40;
    int PRINT_WIDTH_MEDIUM = 35;
    int PRINT_WIDTH_LARGE = 27;
    int DOTS_PER_LINE = 384;
    int PARAM_TWO = 2;
    int PARAM_ONE = 1;
    int PARAM_THREE = 3;
    int PARAM_THREE_ALT = 3;
    int PARAM_TWO_ALT = 2;
    int PARAM_ONE_ALT = 1;
    int PARAM_FOUR = 4;
    int PARAM_FIVE = 5;
    int PARAM_ZERO = 0;
    int PARAM_SIX = 6;
    int PARAM_SEVEN = 7;
    int PARAM_EIGHT = 8;
    int PARAM_NINE = 9;
    int PARAM_TEN = 10;
}
