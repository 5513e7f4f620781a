/*
 * Drives a classic Bluetooth serial link to a printer and exposes it as a DataChannel through
 * public fields for the adapter, socket, streams and target address. A caller must fill adapter
 * first, through enableBluetooth or getBondedDevices, because connect, startDiscovery and
 * getRemoteDevice only use it. After that the calls run setAddress, connect, openStreams, and then
 * submit, read or waitForData. On API 31 and above, a missing permission makes a method return
 * false, null, empty or BOND_NONE instead of failing. close resets every field, so the next
 * session has to run the whole sequence again.
 */
package app.printer3;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import app.callback.DataChannel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothTransport implements DataChannel {
    private static final String LOG_TAG = "GcBtPrinter";
    /**
     * This is the well-known Serial Port Profile service UUID, which connect uses to open the
     * RFCOMM socket.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothAdapter adapter = null;
    public BluetoothSocket socket;
    public OutputStream outputStream;
    public InputStream inputStream;
    public String address = null;

    /**
     * Fetches the default adapter on first use and gives false when the device has none. An
     * adapter that is already on gives true. Otherwise enable is asked for only below API 31, with
     * a null context, or when BLUETOOTH_CONNECT is granted. With that permission missing on API
     * 31+, the result stays false.
     */
    public boolean enableBluetooth(Context context) {
        boolean status = false;
        if (adapter == null) adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (adapter.isEnabled()) {
                status = true;
            } else if (Build.VERSION.SDK_INT < 31 || context == null
                    || context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                status = adapter.enable();
            }
            return status;
        } else {
            return status;
        }
    }

    /**
     * A null adapter also gives false, so false does not prove that Bluetooth is on.
     */
    public boolean isAdapterDisabled() {
        boolean status = false;

        if ((adapter != null) && !adapter.isEnabled())
            status = true;

        return status;
    }

    /**
     * The permission check runs only for a non-null context on API 31 and above. A null context
     * goes straight on to the connect.
     */
    public boolean connect(Context context) {
        if (TextUtils.isEmpty(address))
            return false;

        if (Build.VERSION.SDK_INT >= 31) {
            if (context != null) {
                if (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        try {
            // getRemoteDevice rejects a malformed address by throwing, and the catch turns that
            // into false. The insecure socket means no authenticated pairing is required.
            socket = adapter.getRemoteDevice(address).createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        } catch (Exception e) {
            return false;
        }

        // Discovery is cancelled before connecting because an active scan slows the connection.
        // Without BLUETOOTH_SCAN on API 31 and above the cancel is refused and the connect goes on.
        try {
            adapter.cancelDiscovery();
        } catch (SecurityException e) {
        }

        if (socket == null) {
            return false;
        }

        boolean connected = true;
        try {
            // Blocks until the link is up or fails. A failure gives false but leaves the socket in
            // the field, and close clears it later.
            socket.connect();
        } catch (Exception e) {
            connected = false;
        }

        return connected;
    }

    /**
     * Gives true when no socket exists. The field is not cleared here, which is left to close.
     */
    public boolean closeSocket() {
        boolean closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closed = false;
        }

        return closed;
    }

    /**
     * Must follow a successful connect. It fills the streams that submit, read and waitForData
     * depend on.
     */
    public boolean openStreams() {
        if (socket == null)
            return false;

        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public boolean submit(byte[] buffer, int count) {
        if (outputStream == null)
            return false;

        try {
            outputStream.write(buffer, 0, count);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public int read(byte[] buffer, int length) {
        int retVal = -1;

        try {
            retVal = inputStream.read(buffer, 0, length);
        } catch (Exception e) {
            return retVal;
        }

        return retVal;
    }

    // Polls for input until data is available or the timeout elapses
    public boolean waitForData(long timeoutMs) {
        // The elapsed time is measured from entry. Once bytes show up, the loop still sleeps one
        // more 10 ms and then leaves with received still true. With timeoutMs 0, the first poll
        // sleeps, and the second poll finds the time used up and returns whatever it just saw.
        long currentTime = System.currentTimeMillis();
        int count = 0;
        boolean received = true;
        boolean timeout = true;

        // Polls every 10 ms. Returns true as soon as bytes are available. Returns false once
        // timeoutMs has elapsed with nothing read, if available() throws, or when interrupted with
        // nothing read; the interrupt is kept for the caller.
        while (timeout) {
            try {
                count = inputStream.available();
            } catch (Exception e) {
                return false;
            }

            if (count <= 0) {
                timeout = true;
            } else {
                timeout = false;
            }

            if ((System.currentTimeMillis() - currentTime) <= timeoutMs) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return !timeout;
                }
            } else {
                received = !timeout;
                break;
            }
        }

        return received;
    }

    /**
     * Stores null or empty, which clears the target, or any value that contains a colon.
     * "00:11:22:33:44:55" is stored, while "001122334455" is ignored and the earlier address is
     * kept.
     */
    public void setAddress(String bluetoothAddress) {
        if (TextUtils.isEmpty(bluetoothAddress) || bluetoothAddress.contains(":")) {
            address = bluetoothAddress;
        }
    }

    /**
     * Also fills the adapter for later calls. Gives null when there is no adapter, or on API 31+
     * when a non-null context lacks BLUETOOTH_CONNECT.
     */
    public Set<BluetoothDevice> getBondedDevices(Context context) {
        if (adapter == null) adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (Build.VERSION.SDK_INT >= 31 && context != null
                    && context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            return adapter.getBondedDevices();
        }

        return null;
    }

    /**
     * Gives an empty string when permission is missing. Otherwise it passes on getName, which can
     * be null.
     */
    public String getDeviceName(Context context, BluetoothDevice device) {
        String deviceName = "";

        if (Build.VERSION.SDK_INT >= 31 && context != null
                && context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            return deviceName;
        }

        deviceName = device.getName();

        return deviceName;
    }


    public String getDeviceAddress(BluetoothDevice device) {
        return device.getAddress();
    }

    /**
     * release drops the adapter reference in every branch, whether or not the cancel ran. On API
     * 31+ without BLUETOOTH_SCAN, nothing is cancelled.
     */
    public void stopDiscovery(Context context, boolean release) {
        if (adapter != null) {
            if (Build.VERSION.SDK_INT >= 31) {
                if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)) {
                    adapter.cancelDiscovery();
                    if (release) {
                        adapter = null;
                    }
                } else {
                    if (release) {
                        adapter = null;
                    }
                }
            } else {
                adapter.cancelDiscovery();
                if (release) {
                    adapter = null;
                }
            }
        }
    }

    /**
     * A running scan is cancelled first so that a fresh one starts. It does nothing without an
     * adapter, or without BLUETOOTH_SCAN for a non-null context on API 31+.
     */
    public void startDiscovery(Context context) {
        if (adapter != null) {
            if (Build.VERSION.SDK_INT >= 31 && context != null
                    && PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)) {
                return;
            }
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            adapter.startDiscovery();
        }
    }

    /**
     * Gives null until enableBluetooth or getBondedDevices has filled adapter.
     */
    public BluetoothDevice getRemoteDevice(String address) {
        BluetoothDevice device = null;

        if (adapter != null) {
            device = adapter.getRemoteDevice(address);
        }

        return device;
    }


    /**
     * A null device and a missing permission both report BOND_NONE, so a caller cannot tell them
     * apart from an unbonded device.
     */
    public int getBondState(Context context, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return BluetoothDevice.BOND_NONE;
        }

        if (Build.VERSION.SDK_INT >= 31 && context != null
                && PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            return BluetoothDevice.BOND_NONE;
        }

        return bluetoothDevice.getBondState();
    }

    /**
     * The result of closeSocket is ignored. Clearing address and adapter means the next connect
     * needs setAddress and an adapter again.
     */
    public void close() {
        closeSocket();
        adapter = null;
        inputStream = null;
        outputStream = null;
        socket = null;
        address = null;
    }
}
