/*
 * Starts the permission-request, tips and device-list screens and hands their outcome to one
 * stored ResultCallback; it also checks Bluetooth permission and lists paired Bluetooth and
 * attached USB devices as display strings. Each launcher saves its callback in the single static
 * listener before starting its screen, and notifyResult later calls that listener once and clears
 * it. If a second screen is launched before the first reports, the earlier callback is replaced
 * and is never called.
 */
package app.printer4;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evsavex.gcprinter.ShowDeviceActivity;
import com.evsavex.gcprinter.ShowRequestActivity;
import com.evsavex.gcprinter.ShowTipsActivity;

import app.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrinterLauncher {
    /**
     * One slot is shared by every screen: the latest launch wins, and the slot is emptied after
     * one delivery or by clearListener.
     */
    private static ResultCallback listener;

    public static void launchRequest(Context context, ResultCallback callback) {
        // Unlike the other launchers, a null callback here keeps whatever listener was already
        // stored.
        if (callback != null) {
            listener = callback;
        }

        Intent intent = new Intent(context, ShowRequestActivity.class);
        // The type extra tells the screen which request to make: 0 here with no ids, and 1 with
        // vid and pid in launchUsbRequest.
        intent.putExtra("type", 0);
        // The flag is needed because context may not be an Activity, and starting an activity from
        // such a context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchUsbRequest(Context context, int vid, int pid, ResultCallback callback) {
        listener = callback;
        Intent intent = new Intent(context, ShowRequestActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("vid", vid);
        intent.putExtra("pid", pid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void notifyResult(int code, String message) {
        if (listener != null) {
            listener.onResult(code, message);
            // The listener is cleared only after onResult returns, so a callback stored from
            // inside onResult, for example by calling showTips, is wiped here.
            listener = null;
        }
    }

    public static void showTips(Context context, String message, ResultCallback callback) {
        listener = callback;
        ShowTipsActivity.start(context, message);
    }

    public static void showDevices(Context context, ResultCallback callback) {
        listener = callback;
        ShowDeviceActivity.start(context);
    }

    public static void clearListener() {
        listener = null;
    }

    public static boolean hasBluetoothPermission(Context ctx) {
        // From Android 12, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted; earlier
        // releases check only fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Each entry is the device name, a newline and the address. With isCheckDev true, only named
     * devices whose name contains MTP58 (case-sensitive) are kept; with false, an unnamed device
     * gets a single space as its name.
     */
    public static List<String> getBluetoothPrinters(Context context, boolean isCheckDev) {
        List<String> printerList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Without BLUETOOTH_CONNECT on Android 12 and later, the list comes back truly
                // empty, without the message added below.
                return printerList;
            }
        }

        // 获取蓝牙适配器
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        // 获取已配对的蓝牙设备
        ArrayList<BluetoothDevice> mDeviceList;
        // A device without Bluetooth has no adapter and so no paired devices.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter != null ? mBluetoothAdapter.getBondedDevices() : new HashSet<>();
        mDeviceList = new ArrayList<>(pairedDevices);
        for (BluetoothDevice device : mDeviceList) {
            String deviceName = device.getName();
            if (TextUtils.isEmpty(deviceName)) {
                if (isCheckDev) {
                    continue;
                } else {
                    deviceName = " ";
                }
            }
            if (isCheckDev && !deviceName.contains("MTP58")) {
                continue;
            }
            printerList.add(deviceName + "\n" + device.getAddress());
        }

        // 如果没有找到可用设备，显示提示信息
        if (printerList.isEmpty()) {
            // After the permission check the result is never empty, so callers must recognise this
            // message rather than test isEmpty.
            printerList.add("No available paired Bluetooth printers found");
        }

        return printerList;
    }

    /**
     * Lists every attached USB device without filtering, each as product name, a space, a newline,
     * then the decimal vendor and product ids. A null product name shows as "null" through string
     * concatenation, and with no devices the list is empty.
     */
    public static List<String> getUsbPrinters(Context context) {
        List<String> usbList = new ArrayList<>();
        UsbManager usbManager = (UsbManager) context.getApplicationContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (device != null) {
                usbList.add(device.getProductName() + " \n" + "VENDOR_ID:" + device.getVendorId() + " PRODUCT_ID:" + device.getProductId());
            }
        }
        return usbList;
    }
}
