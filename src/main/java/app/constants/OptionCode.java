/*
 * Option codes from off (0) through on (1) to doubled (2).
 */
package app.constants;

public interface OptionCode {
    //0: 关闭
    int OPTION_NONE = 0;
    //1: 开启
    int OPTION_SINGLE = 1;
    //双倍
    int OPTION_DOUBLE = 2;
}
