/*
 * Declares a two-way byte channel: read into a buffer up to a size, and submit data of a given
 * length.
 */
package app.callback;

public interface DataChannel {
    int read(byte[] buffer, int readSize);

    boolean submit(byte[] data, int length);
}
