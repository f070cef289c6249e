/*
 * Static wrapper over android.util.Log that forwards a message only while the shared DEBUG flag is
 * true, plus a reflective field dumper for objects. Every logging overload reads the flag through
 * isDebug(), so setDebug or a direct write to the public DEBUG field switches all output at once.
 * Any exception raised while logging is swallowed, so a logging call never throws to its caller.
 */
package io.za.zhs.log;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * 日志类
 */
public class ZALog {
    /**
     * Default tag for the one-argument overloads; getSimpleName resolves it to "ZALog".
     */
    private final static String TAG = ZALog.class.getSimpleName();
    /**
     * Public and non-final, so callers may flip it directly instead of using setDebug; it starts
     * false, so nothing is printed until it is enabled.
     */
    public static boolean DEBUG = false;

    public static void v(String tag, String msg) {
        try {
            if (isDebug()) {
                Log.v(tag, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void i(String tag, String msg) {
        try {
            if (isDebug()) {
                Log.i(tag, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void d(String tag, String msg) {
        try {
            if (isDebug()) {
                Log.d(tag, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void e(String tag, String msg) {
        try {
            if (isDebug()) {
                Log.e(tag, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        try {
            if (isDebug()) {
                Log.e(tag, msg, throwable);
            }
        } catch (Exception e) {
        }
    }

    public static void w(String tag, String msg) {
        try {
            if (isDebug()) {
                Log.w(tag, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void v(String msg) {
        try {
            if (isDebug()) {
                Log.v(TAG, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void d(String msg) {
        try {
            if (isDebug()) {
                Log.d(TAG, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void e(String msg) {
        try {
            if (isDebug()) {
                Log.e(TAG, msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs only the throwable's localized message, with no stack trace; a null exp throws
     * NullPointerException inside the try, which the catch absorbs, so nothing is printed.
     */
    public static void e(Throwable exp) {
        try {
            if (isDebug()) {
                Log.e(TAG, exp.getLocalizedMessage());
            }
        } catch (Exception e) {
        }
    }

    public static void i(String msg) {
        try {
            if (isDebug()) {
                Log.i(TAG, msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 通过反射把对象的字段拼成 "名:值, " 形式的字符串
     *
     * @param object 要输出的对象
     * @return 字段内容
     */
    public static String toString(Object object) {
        // Only fields declared on the runtime class are listed, not inherited ones. A null object
        // throws NullPointerException here, outside any catch.
        Class<?> clas = object.getClass();
        StringBuilder sb = new StringBuilder();
        Field[] fields = clas.getDeclaredFields();
        for (Field field : fields) {
            // Needed to read private fields. If field.get still fails, the name and colon have
            // already been appended but no separator, leaving a partial entry.
            field.setAccessible(true);
            try {
                sb.append(field.getName());
                sb.append(":");
                sb.append(field.get(object));
                sb.append(", ");
            } catch (Exception e) {
            }
        }
        // 去掉末尾的分隔符
        int lastSeparator = sb.lastIndexOf(", ");
        // Example: fields a=1 and b=2 give "a:1, b:2, "; lastIndexOf finds the separator at 8, and
        // deleting up to length 10 leaves "a:1, b:2". With no fields the index is -1 and an empty
        // string is returned.
        if (lastSeparator >= 0) {
            sb.delete(lastSeparator, sb.length());
        }
        return sb.toString();
    }

    public static void setDebug(boolean debug) {
        ZALog.DEBUG = debug;
    }

    public static boolean isDebug() {
        return DEBUG;
    }
}
