/*
 * Reads and writes app settings in the private "qrcodescanner" SharedPreferences file, and seeds
 * that file with default values on first launch. The static getters and putters each open the same
 * file. getString's fallback "NULL" doubles as the marker for an absent key, and initDefaults uses
 * it to detect the first launch. Write failures are caught and logged, so callers of the put
 * methods see no exception.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Objects;

public final class PrefsHelper {

    public static final PrefsHelper INSTANCE = new PrefsHelper();

    private PrefsHelper() {}

    /**
     * Returns 0 when the key is absent.
     */
    public static final int getInt(Context context, String key) {
        return context.getSharedPreferences("qrcodescanner", Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Returns the literal "NULL" both when the key is missing and when reading fails, so a stored
     * value of "NULL" cannot be told apart from no value.
     */
    public static final String getString(Context context, String key) {
        String string = "NULL";
        SharedPreferences sharedPreferences = context.getSharedPreferences("qrcodescanner", Context.MODE_PRIVATE);
        try {
            String value = sharedPreferences.getString(key, string);
            Objects.requireNonNull(value);
            return value;
        } catch (Exception unused) {
            return string;
        }
    }

    public static final void putInt(Context context, String key, int value) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences("qrcodescanner", Context.MODE_PRIVATE).edit();
            edit.putInt(key, value);
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // later read in the same process already sees the value.
            edit.apply();
        } catch (Exception e) {Log.d("Exception Handled","Handled");}
    }

    public static final void putString(Context context, String key, String value) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences("qrcodescanner", Context.MODE_PRIVATE).edit();
            edit.putString(key, value);
            edit.apply();
        } catch (Exception e) {e.printStackTrace();}
    }
    
    public final void initDefaults(Context context) {
        // Defaults are written only on the first launch
        String firstTimeLaunched = getString(context,"FIRST_TIME_LAUNCHED");
        // All defaults are written only when FIRST_TIME_LAUNCHED was never stored, so later
        // launches keep whatever values have since been changed.
        if(firstTimeLaunched.equals("NULL")) {
            putString(context,"Previous_Theme","NIGHT_MODE");
            putString(context,"Current_Theme","HORIZON_BLUE");
            putString(context,"FIRST_TIME_LAUNCHED","True");
            putString(context,"IS_PURCHASE_ACKNOWLEDGED","FALSE");
            putInt(context,"REMAINING_BENCHMARK_TESTS",100);
            putString(context,"INAPP_PURCHASE","NOT_PURCHASED");
            putString(context,"SAVE_BENCHMARK_HISTORY","True");
            putString(context,"MATCH_SYSTEM_THEME","FALSE");
            if (DeviceUtils.INSTANCE.isInstalledFromStore(context)) {
                putString(context,"APP_INSTALLED_FROM_GOOGLE_PLAY","True");
            }else{
                putString(context,"APP_INSTALLED_FROM_GOOGLE_PLAY","FALSE");
            }
            // A failure here is caught so that the remaining defaults below are still written.
            try {
                String packageName = "com.ixtafen.qrcodescannerwithbarcodereaderocr";
                String finalPackageName = DeviceUtils.INSTANCE.getAppPackageName(context);
                if (packageName.equals(finalPackageName)) {
                    putString(context,"APP_PACKAGE_NAME_VERIFICATION_RESULT","True");
                } else {
                    putString(context,"APP_PACKAGE_NAME_VERIFICATION_RESULT","FALSE");
                }
            } catch (Exception e) {e.printStackTrace();}
            putString(context,"PRODUCT_PURCHASED_AND_PENDING","FALSE");
            putInt(context,"RANDOM_FILE_NAME_LENGTH",4);
            putString(context,"PERMISSION_REQUESTED_BEFORE","FALSE");

        }
    }
}
