/*
 * Outcome codes: 0 for success, 1 for busy, -1 for error.
 */
package app.constants;

public interface ResultCode {
    int OK = 0;
    int BUSY = 1;
    int ERROR = -1;
}
