/*
 * Wraps System.arraycopy but skips the copy when the length is negative, so it does not throw in
 * that case.
 */
package app.printer4;

public class ArrayUtils {
    public static void copy(byte[] source, int sourcePos, byte[] dest, int destPos, int length) {
        if (length >= 0) {
            System.arraycopy(source, sourcePos, dest, destPos, length);
        }
    }
}
