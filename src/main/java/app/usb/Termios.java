package app.usb;

/**
 * Serial line settings of a port. Stop bits use the line coding's values (0 one, 1 one and a
 * half, 2 two); data bits outside 5 to 7 mean 8.
 */
public class Termios {
    public int baudRate;
    public int flowControl;
    public int parity;
    public int stopBits;
    public int dataBits;

    public Termios(int baudRate, int flowControl, int parity, int stopBits, int dataBits) {
        this.baudRate = baudRate;
        this.flowControl = flowControl;
        this.parity = parity;
        this.stopBits = stopBits;
        this.dataBits = dataBits;
    }
}
