/*
 * Binary mode codes: 0 means off and 1 means on.
 */
package app.constants;

public interface ModeCode {
    int MODE_OFF = 0;
    int MODE_ON = 1;
}
