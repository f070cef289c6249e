/*
 * Scans the running process for keywords. It can search a text file line by line, search the
 * library and jar paths in this process's memory map, try loading named classes, or look for class
 * names in the current call stack. Each scan returns the keywords it matched, with each keyword at
 * most once. Failures are swallowed, leaving an empty or partial result. Holder keeps a lazily
 * created singleton that DeviceChecker touches only to initialise it.
 */
package com.megvii.envcheck;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ProcessScanner {
    private ProcessScanner() {}

    static final class Holder {
        static final ProcessScanner INSTANCE = new ProcessScanner();
    }

    /**
     * Matched keywords are gathered in a HashSet, so each appears once and their order is
     * unspecified. If reading fails partway, keywords matched before the failure are still
     * returned.
     */
    public static List<String> scanFileForMatches(String filename, List<String> keywords) {
        Set<String> keys = new HashSet();
        List<String> list = new ArrayList();

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(filename));

            for (String line; (line = bufferedReader.readLine()) != null;) {
                for (String keyword : keywords) {
                    if (line.contains(keyword)) {
                        keys.add(keyword);
                    }
                }
            }

            bufferedReader.close();
        } catch (Exception exception) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioException) {
                }
            }
        }
        for (String key : keys) {
            list.add(key);
        }
        return list;
    }

    public static List<String> scanMapsForMatches(List<String> keywords) {
        List<String> list = new ArrayList();
        BufferedReader bufferedReader = null;

        try {
            Set<String> keys = new HashSet();
            String filename = "/proc/" + android.os.Process.myPid() + "/maps";
            bufferedReader = new BufferedReader(new FileReader(filename));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Only lines ending in .so or .jar are kept, and only their last space-separated
                // field, the mapped path. For example, "... /system/lib/libc.so" contributes
                // "/system/lib/libc.so".
                if ((line.endsWith(".so")) || (line.endsWith(".jar"))) {
                    int n = line.lastIndexOf(" ");
                    keys.add(line.substring(n + 1));
                }
            }
            bufferedReader.close();
            // Results follow keyword order. Each keyword is added once, on its first path
            // containing it as a substring. A failure while reading the map leaves the list empty.
            for (int j = 0; j < keywords.size(); j++) {
                for (String key : keys) {
                    if (key.contains(keywords.get(j))) {
                        list.add(keywords.get(j));
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return list;
    }

    public static List<String> loadClasses(List<String> keywords) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < keywords.size(); i++) {
            // A name counts as present unless lookup throws ClassNotFoundException. Instantiation
            // or access failures still prove the class exists. Calling newInstance runs the
            // class's static initializer and constructor as a side effect.
            boolean loaded = true;
            try {
                ClassLoader.getSystemClassLoader().loadClass(keywords.get(i)).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                loaded = false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (loaded) {
                list.add(keywords.get(i));
            }
        }
        return list;
    }

    public static List<String> scanStackTrace(List<String> classes) {
        List<String> list = new ArrayList<>();
        try {
            // Throwing and catching a local exception captures the current call stack without
            // needing a thread reference.
            throw new Exception("gg");
        } catch (Exception exception) {
            for (int i = 0; i < classes.size(); i++) {
                StackTraceElement[] traceElements = exception.getStackTrace();
                for (StackTraceElement element : traceElements) {
                    // A frame matches only when its class name is exactly equal, not a prefix or
                    // substring.
                    if (element.getClassName().equals(classes.get(i))) {
                        list.add(classes.get(i));
                        break;
                    }
                }
            }
        }
        return list;
    }
}
