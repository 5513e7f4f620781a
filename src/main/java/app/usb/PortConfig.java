/*
 * Pairs a UsbPort with a Termios object, exposed both as public fields and getters.
 */
package app.usb;

public class PortConfig {
    public Termios termios;
    public UsbPort port;

    public PortConfig(UsbPort port, Termios termios) {
        this.port = port;
        this.termios = termios;
    }

    public Termios getTermios() {
        return termios;
    }

    public UsbPort getPort() {
        return port;
    }
}
