/*
 * Groups the Android USB objects for one device. The manager, context and device are given at
 * construction; the interface, connection and two endpoints are supplied later through setters.
 * Until those setters run, their getters return null, so a caller must fill them before reading
 * them.
 */
package app.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbPort {
    private UsbDevice device;
    private UsbManager manager;
    private Context context;
    private UsbInterface usbInterface;
    /**
     * Set from outside; the class never opens or closes the connection itself.
     */
    private UsbDeviceConnection connection;
    /**
     * The write and read endpoints are stored independently, and either stays null if never set.
     */
    private UsbEndpoint writeEndpoint;
    private UsbEndpoint readEndpoint;
    public UsbPort(UsbManager usbManager, Context context, UsbDevice device) {
        this.manager = usbManager;
        this.context = context;
        this.device = device;
    }

    public UsbInterface getUsbInterface() {
        return usbInterface;
    }

    public void setUsbInterface(UsbInterface usbInterface) {
        this.usbInterface = usbInterface;
    }

    public UsbDeviceConnection getConnection() {
        return connection;
    }

    public void setConnection(UsbDeviceConnection connection) {
        this.connection = connection;
    }

    public UsbEndpoint getWriteEndpoint() {
        return writeEndpoint;
    }

    public void setWriteEndpoint(UsbEndpoint usbWriteEndpoint) {
        this.writeEndpoint = usbWriteEndpoint;
    }

    public UsbEndpoint getReadEndpoint() {
        return readEndpoint;
    }

    public void setReadEndpoint(UsbEndpoint usbReadEndpoint) {
        this.readEndpoint = usbReadEndpoint;
    }

    public UsbManager getManager() {
        return manager;
    }

    public Context getContext() {
        return context;
    }

    public UsbDevice getDevice() {
        return device;
    }
}
