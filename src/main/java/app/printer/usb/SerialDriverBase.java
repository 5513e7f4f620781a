/*
 * Declares the per-port driver steps a serial-over-USB driver adds to UsbTransport, each taking a
 * PortConfig and returning an int status.
 */
package app.printer.usb;

import app.usb.PortConfig;
import app.usb.Termios;

public abstract class SerialDriverBase extends UsbTransport
{
    public abstract int initialize(PortConfig serialPort);

    public abstract int open(PortConfig serialPort);

    public abstract int configure(PortConfig serialPort, Termios termios);

    public abstract int release(PortConfig serialPort);

    public abstract int applyLineSettings(PortConfig serialPort, Termios termios);

}
