package com.megvii.envcheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Looks for another program's process running under this app's UID (an app cloner or a virtual
 * environment hosting the app). Processes of the app itself ("name" or "name:suffix") don't count.
 */
final class SameUidChecker {
    /**
     * This is FALSE until init() runs. Each init() rescans and replaces the result.
     */
    private static Boolean sameUid = Boolean.FALSE;

    private SameUidChecker() {}

    static void init() {
        int myPid = android.os.Process.myPid();
        String myUid = String.valueOf(android.os.Process.myUid());
        String myName = appName(readFirstLine("/proc/" + myPid + "/cmdline"));
        boolean found = false;
        File[] dirs = new File("/proc").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                String name = dir.getName();
                // Only numeric /proc entries are processes. Our own pid is skipped, though its
                // name would match anyway.
                if (!name.matches("\\d+") || name.equals(String.valueOf(myPid))) {
                    continue;
                }
                // An unreadable status gives a null uid, which never matches. An unreadable
                // cmdline gives "", which counts as a different program.
                if (myUid.equals(uidOf(new File(dir, "status").getPath()))
                        && !myName.equals(appName(readFirstLine(new File(dir, "cmdline").getPath())))) {
                    found = true;
                    break;
                }
            }
        }
        sameUid = found;
    }

    static Boolean isSameUid() {
        return sameUid;
    }

    /** The real UID from the "Uid:" line of /proc/<pid>/status, or null. */
    private static String uidOf(String statusPath) {
        try (BufferedReader reader = new BufferedReader(new FileReader(statusPath))) {
            for (String line; (line = reader.readLine()) != null;) {
                if (line.startsWith("Uid:")) {
                    // For example, "Uid:\t10123\t10123\t10123\t10123" gives "10123", the first of
                    // the four ids.
                    return line.substring(4).trim().split("\\s+")[0];
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    /** The program name of a command line: the first NUL-separated word, before any ':' process suffix. */
    private static String appName(String cmdline) {
        // For example, "com.x:push\0arg" gives "com.x", and an empty cmdline gives "".
        String name = cmdline.split("\0", 2)[0];
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(0, colon);
    }
}
