/*
 * Stores and reads one printer MAC address string in a private SharedPreferences file.
 * getSavedMacAddress returns null until saveMacAddress has stored a value.
 */
package app.printer4;

import android.content.Context;

public class PrinterPrefs {

    private static final String PREFS_NAME = "gc_ebprinter_pref";
    private static final String KEY_PRINTER_MAC = "printer_mac_addr";

    public static String getSavedMacAddress(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_PRINTER_MAC, null);
    }

    public static void saveMacAddress(Context context, String mac) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PRINTER_MAC, mac)
                .apply();
    }
}
