/*
 * Provides two system-query helpers. One reads Android system properties through reflection. The
 * other runs a command in an sh child process and returns its standard output as a string. Both
 * return null on failure instead of throwing. Holder keeps a lazily created singleton that callers
 * only touch to initialise it.
 */
package com.megvii.envcheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public final class ShellUtil {
    private ShellUtil() {}

    static final class Holder {
        static final ShellUtil INSTANCE = new ShellUtil();
    }



    private static String readStream(BufferedInputStream bis) {
        // Reads 512-byte chunks until read returns 0 or -1. An exception ends the loop and returns
        // whatever was read so far.
        byte[] buffer = new byte[512];
        StringBuilder sb = new StringBuilder();
        try {
            int len;
            do {
                len = bis.read(buffer);
                if (len > 0) {
                    sb.append(new String(buffer, 0, len));
                }
            } while (len > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    public static String getSystemProperty(String propName) {
        String value = null;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure, such as a missing class or method, returns null.
            Class systemProperties = Class.forName("android.os.SystemProperties");

            Method get = systemProperties.getMethod("get", new Class[] { String.class });


            Object systemPropertiesObj = get.invoke(null, new Object[] { propName });
            if (systemPropertiesObj != null) {
                value = (String)systemPropertiesObj;
            }
        } catch (Throwable local) {
        }
        return value;
    }

    /**
     * 执行shell
     */
    public static String execShell(String command) {
        Process process = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            bos = new BufferedOutputStream(process.getOutputStream());
            bis = new BufferedInputStream(process.getInputStream());
            // Sending the shell's standard error to /dev/null means only standard output is
            // captured.
            bos.write("exec 2>/dev/null\n".getBytes());
            bos.write(command.getBytes());
            bos.write('\n');
            bos.flush();
            // Closing standard input signals end of input, so the shell exits after the command
            // and the read loop below reaches end of stream.
            bos.close();
            String result = readStream(bis);
            // The output is read before waitFor, so a full output pipe cannot stall the child
            // while this thread waits.
            process.waitFor();
            return result;
        } catch (Exception e) {
            // Any failure returns null. DeviceChecker's cgroup check treats that null as a flagged
            // result.
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // Destroying the process ensures the child ends even when an exception cut the
                // exchange short.
                process.destroy();
            }
        }
    }
}
