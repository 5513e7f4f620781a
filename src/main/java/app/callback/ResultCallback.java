package app.callback;

/**
 * Result listener; the STATUS constants supply codes 0, 1 and 2.
 */
public interface ResultCallback {
    int STATUS_OK = 0;
    int STATUS_CANCELLED = 1;
    int STATUS_ERROR = 2;
    void onResult(int code, String message);
}
