/*
 * Drives the four SDK screens the way an app would: a PrinterLauncher or ShowStatusActivity call
 * starts an activity intent, nextStarted takes that intent, and Robolectric builds the screen from
 * it. Callbacks append "code:msg" strings to results, so each test checks both which answers came
 * and that no extra answer came later. Two tests open a second screen before the first one pauses,
 * to check that a late pause does not answer the new request. Both status tests end with the
 * static stop so that no status screen stays open.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.printer4.PrinterLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The four screens, each opened from its own start as the SDK opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callbacks in call order and compared as a whole list, so a repeated or extra
     * answer shows up.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Robolectric records activity starts on the application; this takes the oldest unread start,
     * or null when none is waiting.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tipsShowTheMessageAndTheButtonReportsCode1Once() {
        PrinterLauncher.showTips(app, "Turn the printer on", (code, msg) -> results.add(code + ":" + msg));
        // setup() runs create, start and resume, so the button's listener is in place before the
        // click.
        ActivityController<ShowTipsActivity> controller = Robolectric.buildActivity(ShowTipsActivity.class, nextStarted()).setup();
        ShowTipsActivity activity = controller.get();

        assertEquals("Turn the printer on", ((TextView) activity.findViewById(R.id.tv_gc_tips)).getText().toString());
        // The tips screen answers with code 1 and a null message, and it starts finishing.
        activity.findViewById(R.id.bt_gc_btn).performClick();
        assertEquals(Arrays.asList("1:null"), results);
        assertTrue(activity.isFinishing());
        // the app opens the picker before the closing tips screen pauses: the pause must not answer it
        PrinterLauncher.showDevices(app, (code, msg) -> results.add("picker " + code + ":" + msg));
        controller.pause();
        assertEquals(Arrays.asList("1:null"), results);
    }

    @Test
    public void devicesWithoutConnectPermissionCloseAndReportNoSelection() {
        PrinterLauncher.showDevices(app, (code, msg) -> results.add(code + ":" + msg));
        // Only create() runs: without BLUETOOTH_CONNECT granted, the screen finishes there and
        // answers code 2 with a null message.
        ShowDeviceActivity activity = Robolectric.buildActivity(ShowDeviceActivity.class, nextStarted()).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("2:null"), results);
    }

    @Test
    public void devicesListOnlyPairedPrintersAndATapReportsItsAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("MTP58-A");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(headset).setName("Headset");
        // The headset comes first in the bonded set, so it is met before the printer; one adapter
        // row proves it was left out.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>(Arrays.asList(headset, printer));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        PrinterLauncher.showDevices(app, (code, msg) -> results.add(code + ":" + msg));
        ActivityController<ShowDeviceActivity> controller = Robolectric.buildActivity(ShowDeviceActivity.class, nextStarted()).setup();
        ShowDeviceActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_gc_listDevices);
        // The ListView builds no item views until it is laid out; populateItems makes them so that
        // performItemClick can reach row 0.
        shadowOf(list).populateItems();

        assertEquals(1, list.getAdapter().getCount());
        // Each row shows the device name, a newline, then its address; the tap answers code 2 with
        // the address alone.
        assertEquals("MTP58-A\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList("2:00:11:22:33:44:55"), results);
        // a screen opened before the picker pauses gets no answer from it
        PrinterLauncher.showTips(app, "Printer chosen", (code, msg) -> results.add("tips " + code + ":" + msg));
        controller.pause();
        assertEquals(Arrays.asList("2:00:11:22:33:44:55"), results);
    }

    @Test
    public void requestAsksForTheMissingBluetoothPermissionsAndReportsCode0() {
        PrinterLauncher.launchRequest(app, (code, msg) -> results.add(code + ":" + msg));
        ActivityController<ShowRequestActivity> controller = Robolectric.buildActivity(ShowRequestActivity.class, nextStarted()).setup();

        // The screen must ask for fine location, connect and scan, in that order.
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN), Arrays.asList(asked));
        // The answer grants all three; results is checked only after destroy, so the check holds
        // whether the callback fires on the result or on destroy.
        controller.get().onRequestPermissionsResult(20001, asked, new int[]{0, 0, 0});
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(Arrays.asList("0:0"), results);
    }

    @Test
    public void statusShowsTheTooHotMessageWithItsImageAndStopClosesIt() {
        ShowStatusActivity.start(app, ShowStatusActivity.PRINT_STATUS_TOO_HOT, "Too Hot,please wait");
        ShowStatusActivity activity = Robolectric.buildActivity(ShowStatusActivity.class, nextStarted()).setup().get();

        assertEquals("Too Hot,please wait", ((TextView) activity.findViewById(R.id.tv_gc_dialog_txt_content)).getText().toString());
        // The too hot status shows only the hot image; the paper image stays gone.
        assertEquals(View.VISIBLE, ((ImageView) activity.findViewById(R.id.iv_gc_img_hot)).getVisibility());
        assertEquals(View.GONE, ((ImageView) activity.findViewById(R.id.iv_gc_img_paper)).getVisibility());
        // stop() is static, so it closes the status screen that is showing without a handle to it.
        ShowStatusActivity.stop();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStatusShownOverAnotherIsNotOpenedTwice() {
        ShowStatusActivity.start(app, ShowStatusActivity.PRINT_STATUS_SHORT_OF_PAPER, "Short of paper");
        ActivityController<ShowStatusActivity> paper = Robolectric.buildActivity(ShowStatusActivity.class, nextStarted()).setup();
        ShowStatusActivity.start(app, ShowStatusActivity.PRINT_STATUS_TOO_HOT, "Too Hot,please wait");
        // The hot dialog is set up while the paper one is still resumed beneath it.
        Robolectric.buildActivity(ShowStatusActivity.class, nextStarted()).setup();
        // the covered paper dialog closes after the hot one is up
        paper.pause().stop().destroy();

        // The hot dialog is still up, so starting the same status again must launch nothing; the
        // covered paper dialog's earlier close must not have cleared that.
        ShowStatusActivity.start(app, ShowStatusActivity.PRINT_STATUS_TOO_HOT, "Too Hot,please wait");
        assertNull(nextStarted());
        ShowStatusActivity.stop();
    }
}
