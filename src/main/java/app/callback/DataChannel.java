package app.callback;

public interface DataChannel {
    int write(byte[] buffer, int readSize);

    boolean submit(byte[] data, int length);
}
