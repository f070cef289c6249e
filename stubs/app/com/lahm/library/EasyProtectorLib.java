// Stand-in for the EasyProtector library (not served): real root and emulator checks.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Stand-in for the EasyProtector library (not served by any registry): real, simple checks of
 * the device for root (su binaries, test-keys build) and for an emulator (its build properties).
 */
public class EasyProtectorLib {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};

    public static boolean checkIsRoot() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String found = null;
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) {
            found = "fingerprint " + Build.FINGERPRINT;
        } else if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")) {
            found = "model " + Build.MODEL;
        } else if (Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")) {
            found = "hardware " + Build.HARDWARE;
        } else if (Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")) {
            found = "product " + Build.PRODUCT;
        }
        if (found != null && callback != null) {
            callback.findEmulator(found);
        }
        return found != null;
    }

    public interface EmulatorCheckCallback {
        void findEmulator(String emulatorInfo);
    }
}
