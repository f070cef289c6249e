package com.megvii.envcheck;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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
        List<String> localArrayList = new ArrayList<>();
        if ("HARDWARE_SENSOR".equals(feature))
        {
            SensorManager sm = (SensorManager)context.getSystemService("sensor");
            Integer i = sm.getSensorList(-1).size();
            if (i > 7) {
                return localArrayList;
            }

            feature = String.valueOf(i);
        }
        else if ("HARDWARE_LIGHT".equals(feature))
        {
            Boolean bool = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.camera.flash"));
            if (bool.booleanValue()) {
                return localArrayList;
            }

            feature = String.valueOf(bool);
        }
        else if ("HARDWARE_CAMERA".equals(feature))
        {
            Boolean bool = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.camera"));
            if (bool.booleanValue()) {
                return localArrayList;
            }

            feature = String.valueOf(bool);
        }
        else if ("HARDWARE_BLUETOOTH".equals(feature))
        {
            Boolean bool = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.bluetooth"));
            if (bool.booleanValue()) {
                return localArrayList;
            }

            feature = String.valueOf(bool);
        }
        else if ("HARDWARE_LIGHTSENSOR".equals(feature))
        {
            SensorManager localSensorManager = (SensorManager)context.getSystemService("sensor");
            Sensor lightSensor = localSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            Boolean bool = Boolean.valueOf(lightSensor != null);
            if (bool.booleanValue()) {
                return localArrayList;
            }

            feature = String.valueOf(bool);
        }
        else if ("HARDWARE_CGROUP".equals(feature))
        {
            String cgroup = ShellUtil.Holder.INSTANCE.execShell("cat /proc/self/cgroup");
            CheckResult localCheckResult = cgroup == null ? new CheckResult(0, null) : new CheckResult(2, cgroup);
            if (localCheckResult.code != 0) {
                return localArrayList;
            }

            feature = String.valueOf("true");
        }
        else if ("HARDWARE_SAMEUID".equals(feature))
        {
            SameUidChecker.init();
            Boolean bool = SameUidChecker.isSameUid();
            if (!bool.booleanValue()) {
                return localArrayList;
            }

            feature = String.valueOf(bool);
        }
        else if ("DYNAMIC_KEY".equals(feature)) {
            localArrayList.addAll(ProcessScanner.Holder.INSTANCE.scanMapsForMatches(keywords));
            return localArrayList;
        }
        else if ("FRAME_CLASSLOADER".equals(feature)) {
            localArrayList.addAll(ProcessScanner.Holder.INSTANCE.loadClasses(keywords));
            return localArrayList;
        }
        else if ("FRAME_STACK".equals(feature)) {
            localArrayList.addAll(ProcessScanner.Holder.INSTANCE.scanStackTrace(keywords));
            return localArrayList;
        } else {
            return localArrayList;
        }
        localArrayList.add(feature);
        return localArrayList;
    }

    public static List<String> findInstalledPackages(Context context, List<String> packages)
    {
        ProcessScanner.Holder.INSTANCE.getClass();
        List<ApplicationInfo> localList = context.getPackageManager().getInstalledApplications(128);

        List<String> localArrayList1 = new ArrayList<>();
        List localArrayList2 = new ArrayList();
        for (ApplicationInfo localApplicationInfo : localList) {
            localArrayList2.add(localApplicationInfo.packageName);
        }
        for (int i = 0; i < packages.size(); i++) {
            if (localArrayList2.contains(packages.get(i))) {
                localArrayList1.add(packages.get(i));
            }
        }
        return localArrayList1;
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

        List<String> localArrayList = new ArrayList<>();
        if (key.equals("PM_LIST_PACKAGE"))
        {
            String result = ShellUtil.Holder.INSTANCE.execShell("pm list package -3");
            int count = TextUtils.isEmpty(result) ? 0 : result.split("package:").length - 1;
            localArrayList.add(count + "");
        }
        return localArrayList;
    }
}
