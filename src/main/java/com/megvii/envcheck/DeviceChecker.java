/*
 * Runs device environment checks, each selected by a feature or key string, and returns a list of
 * hits. An empty list means nothing was flagged. The hardware checks add the observed value only
 * when it looks unusual. The keyword checks delegate to ProcessScanner, and the shell and property
 * checks go through ShellUtil. Reading Holder.INSTANCE at the top of each method initialises that
 * holder class and creates its singleton; the getClass() result is discarded.
 */
package com.megvii.envcheck;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DeviceChecker {
    public static List<String> checkFeature(Context context, String feature, List<String> keywords)
    {
        Singleton.Holder.INSTANCE.getClass();
        List<String> hits = new ArrayList<>();
        if ("HARDWARE_SENSOR".equals(feature))
        {
            SensorManager sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            // More than 7 sensors passes. For example, 5 sensors adds the hit "5".
            int count = sm.getSensorList(Sensor.TYPE_ALL).size();
            if (count > 7) {
                return hits;
            }

            feature = String.valueOf(count);
        }
        else if ("HARDWARE_LIGHT".equals(feature))
        {
            // A device with a camera flash passes. One without it adds the hit "false". The camera
            // and Bluetooth branches follow the same pattern.
            Boolean bool = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.camera.flash"));
            if (bool.booleanValue()) {
                return hits;
            }

            feature = String.valueOf(bool);
        }
        else if ("HARDWARE_CAMERA".equals(feature))
        {
            Boolean bool = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.camera"));
            if (bool.booleanValue()) {
                return hits;
            }

            feature = String.valueOf(bool);
        }
        else if ("HARDWARE_BLUETOOTH".equals(feature))
        {
            Boolean bool = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.bluetooth"));
            if (bool.booleanValue()) {
                return hits;
            }

            feature = String.valueOf(bool);
        }
        else if ("HARDWARE_LIGHTSENSOR".equals(feature))
        {
            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            Boolean bool = Boolean.valueOf(lightSensor != null);
            if (bool.booleanValue()) {
                return hits;
            }

            feature = String.valueOf(bool);
        }
        else if ("HARDWARE_CGROUP".equals(feature))
        {
            String cgroup = ShellUtil.Holder.INSTANCE.execShell("cat /proc/self/cgroup");
            // execShell returns null only when starting or talking to the shell throws. Any
            // output, even an empty string, gives code 2 and passes, so "true" is added only when
            // the shell call failed.
            CheckResult result = cgroup == null ? new CheckResult(0, null) : new CheckResult(2, cgroup);
            if (result.code != 0) {
                return hits;
            }

            feature = "true";
        }
        else if ("HARDWARE_SAMEUID".equals(feature))
        {
            // init is called on every check, before isSameUid is queried. The hit "true" is added
            // only when isSameUid reports true.
            SameUidChecker.init();
            Boolean bool = SameUidChecker.isSameUid();
            if (!bool.booleanValue()) {
                return hits;
            }

            feature = String.valueOf(bool);
        }
        else if ("DYNAMIC_KEY".equals(feature)) {
            // The keyword features return ProcessScanner's matches directly and never reach the
            // shared add below.
            hits.addAll(ProcessScanner.Holder.INSTANCE.scanMapsForMatches(keywords));
            return hits;
        }
        else if ("FRAME_CLASSLOADER".equals(feature)) {
            hits.addAll(ProcessScanner.Holder.INSTANCE.loadClasses(keywords));
            return hits;
        }
        else if ("FRAME_STACK".equals(feature)) {
            hits.addAll(ProcessScanner.Holder.INSTANCE.scanStackTrace(keywords));
            return hits;
        } else {
            // An unrecognised feature yields an empty list.
            return hits;
        }
        // Reached only from a hardware branch that flagged something. At this point feature holds
        // the observed value, not the feature name.
        hits.add(feature);
        return hits;
    }

    public static List<String> findInstalledPackages(Context context, List<String> packages)
    {
        ProcessScanner.Holder.INSTANCE.getClass();
        // The result follows the order of the requested list and keeps its duplicates. For
        // example, a request of [a, b, a] with only a installed gives [a, a].
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        List<String> found = new ArrayList<>();
        List<String> installed = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            installed.add(app.packageName);
        }
        for (int i = 0; i < packages.size(); i++) {
            if (installed.contains(packages.get(i))) {
                found.add(packages.get(i));
            }
        }
        return found;
    }

    public static List<String> scanFileForKeywords(String path, List<String> keywords)
    {
        ProcessScanner.Holder.INSTANCE.getClass();

        return ProcessScanner.scanFileForMatches(path, keywords);
    }

    public static boolean fileExists(String path)
    {
        ProcessScanner.Holder.INSTANCE.getClass();

        return new File(path).exists();
    }

    public static String getProperty(String property)
    {
        ProcessScanner.Holder.INSTANCE.getClass();
        ShellUtil.Holder.INSTANCE.getClass();

        String value = ShellUtil.getSystemProperty(property);
        // ro.secure is reported only when its value is "0" and becomes null otherwise. Any other
        // property is returned as read, or as null if the reflective lookup failed.
        if ((property.equals("ro.secure")) && (value != null)) {
            if ("0".equals(value)) {
                value = "0";
            } else {
                value = null;
            }
        }
        return value;
    }

    public static List<String> countPackages(String key)
    {
        Singleton.Holder.INSTANCE.getClass();

        List<String> counts = new ArrayList<>();
        if (key.equals("PM_LIST_PACKAGE"))
        {
            String result = ShellUtil.Holder.INSTANCE.execShell("pm list package -3");
            // Each listed package begins with "package:", so splitting leaves a leading empty
            // piece. For example, "package:a\npackage:b" splits into 3 pieces, giving a count of
            // 2. Empty or null output counts as 0, and any other key returns an empty list.
            int count = TextUtils.isEmpty(result) ? 0 : result.split("package:").length - 1;
            counts.add(count + "");
        }
        return counts;
    }
}
