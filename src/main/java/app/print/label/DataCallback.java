/*
 * Delivers an int code with bytes; PrinterServiceConnection passes 0 or 10 as err.
 */
package app.print.label;

public interface DataCallback {
    void onData(int err, byte[] data);
}
