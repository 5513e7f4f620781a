package app.callback;

/**
 * Result listener; the RESULT constants give the code of the screen that reports: the permission
 * request, the tips dialog or the device list (whose message is the chosen address, or null).
 */
public interface ResultCallback {
    int RESULT_PERMISSION = 0;
    int RESULT_TIPS = 1;
    int RESULT_DEVICE = 2;
    void onResult(int code, String message);
}
