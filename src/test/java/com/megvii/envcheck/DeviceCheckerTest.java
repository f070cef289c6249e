/*
 * Exercises DeviceChecker's environment checks against states set up through Robolectric shadows,
 * or the real host process where a check reads it. checkFeature returns a list that is empty when
 * nothing is flagged and otherwise holds the flagged value, such as a sensor count, "false" for
 * missing hardware, "true" for a shared uid, or the matched keyword. Other tests call the package,
 * file-keyword, property and shell helpers directly. The shell-based package count is checked
 * through a Robolectric shadow of ShellUtil.
 */
package com.megvii.envcheck;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * For checks that take no keyword list, null is passed.
     */
    private List<String> check(String feature) {
        return DeviceChecker.checkFeature(context, feature, null);
    }

    @Test
    public void fewSensorsAreReportedAsEmulatorLike() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Seven sensors are reported as "7". Adding an eighth, a light sensor, clears both the
        // sensor-count report and the light-sensor report.
        for (int i = 0; i < 7; i++) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        assertEquals(singletonList("7"), check("HARDWARE_SENSOR"));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertEquals(emptyList(), check("HARDWARE_SENSOR"));
        assertEquals(emptyList(), check("HARDWARE_LIGHTSENSOR"));
    }

    @Test
    public void onlyMissingHardwareIsReported() {
        // Only features set to false are reported. No light sensor is registered in this test, so
        // HARDWARE_LIGHTSENSOR reports "false".
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera.flash", false);
        assertEquals(emptyList(), check("HARDWARE_CAMERA"));
        assertEquals(singletonList("false"), check("HARDWARE_LIGHT"));
        assertEquals(singletonList("false"), check("HARDWARE_LIGHTSENSOR"));
    }

    @Test
    public void anotherProgramOnTheAppUidIsReported() throws Exception {
        // Uses the JVM's real pid so that the checker's process scans look at this process.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String uid = null;
        for (String line : Files.readAllLines(new File("/proc/self/status").toPath())) {
            // The Uid: line lists real, effective, saved and filesystem uids. For example,
            // "Uid:\t1000\t1000\t1000\t1000" yields "1000", the real uid.
            if (line.startsWith("Uid:")) uid = line.substring(4).trim().split("\\s+")[0];
        }
        // A child process started by the test runs under the same uid, so the real uid has another
        // process to find. It is destroyed in finally even if an assertion fails.
        Process other = new ProcessBuilder("sleep", "30").start();
        try {
            ShadowProcess.setUid(Integer.parseInt(uid));
            assertEquals(singletonList("true"), check("HARDWARE_SAMEUID"));
            // Shifting the uid by 54321 gives one that no process is expected to hold, so nothing
            // is reported.
            ShadowProcess.setUid(Integer.parseInt(uid) + 54321);
            assertEquals(emptyList(), check("HARDWARE_SAMEUID"));
        } finally {
            other.destroy();
        }
    }

    /** A hook class whose constructor throws when the check makes one. */
    public static class Hook {
        public Hook() {
            throw new IllegalStateException("hooked");
        }
    }

    @Test
    public void processScansFindLoadedLibrariesClassesAndCallers() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // The JVM process has libjvm loaded, while libxposed_art is absent, so only the first
        // keyword is returned.
        assertEquals(singletonList("libjvm"),
                DeviceChecker.checkFeature(context, "DYNAMIC_KEY", asList("libjvm", "libxposed_art")));
        // Only names that resolve to a class on the class path are returned.
        assertEquals(singletonList("java.util.ArrayList"), DeviceChecker.checkFeature(context, "FRAME_CLASSLOADER",
                asList("java.util.ArrayList", "de.robv.android.xposed.XposedBridge")));
        assertEquals(singletonList(Hook.class.getName()), DeviceChecker.checkFeature(context, "FRAME_CLASSLOADER",
                singletonList(Hook.class.getName())));
        // The test class itself is on the calling stack, so its name is found and the other one is
        // not.
        assertEquals(singletonList(getClass().getName()), DeviceChecker.checkFeature(context, "FRAME_STACK",
                asList(getClass().getName(), "de.robv.android.xposed.XposedBridge")));
    }

    @Test
    public void installedPackagesAndFileKeywordsAreFound() throws Exception {
        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        xposed.applicationInfo = new ApplicationInfo();
        xposed.applicationInfo.packageName = xposed.packageName;
        shadowOf(context.getPackageManager()).installPackage(xposed);
        assertEquals(singletonList(xposed.packageName), DeviceChecker.findInstalledPackages(context,
                asList("com.topjohnwu.magisk", xposed.packageName)));

        File maps = File.createTempFile("maps", null);
        // The keyword matches as a substring of the library path, frida inside frida-agent-64.so.
        Files.write(maps.toPath(), "7f00 r-xp /data/local/tmp/frida-agent-64.so\n".getBytes());
        assertEquals(singletonList("frida"), DeviceChecker.scanFileForKeywords(maps.getPath(), asList("frida", "substrate")));
        maps.delete();
    }

    @Test
    public void roSecureIsReportedOnlyWhenZero() {
        // The property value is returned only when it is "0". For "1", getProperty returns null.
        ShadowSystemProperties.override("ro.secure", "0");
        assertEquals("0", DeviceChecker.getProperty("ro.secure"));
        ShadowSystemProperties.override("ro.secure", "1");
        assertNull(DeviceChecker.getProperty("ro.secure"));
    }

    @Test(timeout = 60000)
    public void shellOutputIsReturned() {
        assertEquals("package:a\n", ShellUtil.execShell("echo package:a"));
        // more than a pipe holds, on stdout and on stderr
        String out = ShellUtil.execShell("seq 30000; seq 30000 >&2");
        assertEquals(30000, out.split("\n").length);
        assertTrue(out.endsWith("\n30000\n"));
    }

    /** A device whose `pm list package -3` lists two third-party packages. */
    @Implements(ShellUtil.class)
    public static class TwoPackagesShell {
        @Implementation
        protected static String execShell(String command) {
            // Only the exact command string gets the two-line answer, and any other command gets
            // null.
            return "pm list package -3".equals(command) ? "package:com.a\npackage:com.b\n" : null;
        }
    }

    @Test
    @Config(shadows = TwoPackagesShell.class, instrumentedPackages = "com.megvii.envcheck")
    public void thirdPartyPackagesAreCounted() {
        assertEquals(singletonList("2"), DeviceChecker.countPackages("PM_LIST_PACKAGE"));
    }
}
