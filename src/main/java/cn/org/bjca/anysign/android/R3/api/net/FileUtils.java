/*
 * File helpers that write, append, read and copy byte content under the app cache directory or any
 * given path. Every I/O failure is caught, printed and turned into a false or null return rather
 * than thrown. The class also serves as the result type FormPostThread builds for each HTTP
 * outcome, from a numeric code and a payload. The static CODE_ fields list those codes in the
 * order the thread's literals use.
 */
package cn.org.bjca.anysign.android.R3.api.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils
{
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. writeBytesAppend deletes a file longer than this before
     * writing, so appended content then starts again in an empty file.
     */
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;

    /**
     * The codes chain upward from 0: success 0, no data 1, server error 2, socket timeout 3,
     * connect timeout 4, other exception 5, no network 6, connection refused 7. These are the
     * literal values FormPostThread passes.
     */
    private static int CODE_SUCCESS = 0;

    private static int CODE_NO_DATA = CODE_SUCCESS + 1;

    private static int CODE_SERVER_ERROR = CODE_NO_DATA + 1;

    private static int CODE_SOCKET_TIMEOUT = CODE_SERVER_ERROR + 1;

    private static int CODE_CONNECT_TIMEOUT = CODE_SOCKET_TIMEOUT + 1;

    private static int CODE_EXCEPTION = CODE_CONNECT_TIMEOUT + 1;

    private static int CODE_NO_NETWORK = CODE_EXCEPTION + 1;

    private static int CODE_CONNECTION_REFUSED = CODE_NO_NETWORK + 1;

    private int code;

    /**
     * In FormPostThread results this is the response body as bytes for code 0, or a message string
     * for any other code.
     */
    private Object payload;

    public FileUtils()
    {
        super();
    }

    public FileUtils(final int code,
                     final Object payload)
    {
    }

    /**
     * Replaces the named file under the cache directory with content and returns its file Uri, or
     * null on any failure. A fileName containing slashes gets its subdirectories created by
     * mkdirs.
     */
    private static Uri writeCacheFile(final Context context,
                                      final String fileName,
                                      final byte[] content)
    {
        try
        {
            final String filePath = context.getCacheDir() + "/" + fileName;
            final File file = new File(filePath);
            if (file.exists())
                file.delete();
            file.getParentFile().mkdirs();

            file.createNewFile();
            final FileOutputStream fos = new FileOutputStream(file);
            fos.write(content);
            fos.flush();
            fos.close();
            return Uri.fromFile(file);
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ends with a slash so that a caller can append a bare file name, matching the paths that
     * writeCacheFile and readCacheFile build.
     */
    public static String getCacheDirPath(final Context context)
    {
        return context.getCacheDir() + "/";
    }

    /**
     * Copies a raw resource to filePath in 32 KB chunks. Because the old file is deleted first,
     * createNewFile normally returns true. Any exception yields false.
     */
    @SuppressWarnings("unused")
    private static boolean copyRawResource(final Context context,
                                           final int id,
                                           final String filePath)
            throws IOException
    {
        try
        {
            final File file = new File(filePath);
            if (file.exists())
                file.delete();
            file.getParentFile().mkdirs();

            final boolean result = file.createNewFile();
            final InputStream is = context.getResources().openRawResource(id);
            final FileOutputStream fos = new FileOutputStream(file);
            final byte[] buffer = new byte[32768];
            int readed = 0;
            while ((readed = is.read(buffer)) != -1)
                fos.write(buffer, 0, readed);

            is.close();
            fos.close();

            return result;

        } catch (final Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into a file at the root of external storage.
     * The result is compress's own success flag, and it is false on any exception.
     */
    private static boolean saveBitmapToSdcard(final Bitmap b,
                                              final String strFileName)
    {
        boolean rs = false;
        try
        {
            final File file = new File(Environment.getExternalStorageDirectory() + "/" + strFileName);
            file.createNewFile();
            final FileOutputStream fos = new FileOutputStream(file);
            rs = b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it.
     */
    private static boolean makeDirs(final String dirPath)
    {
        try
        {

            final File file = new File(dirPath);
            return file.exists() ? true : file.mkdirs();
        } catch (final Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getBytes uses the platform default charset. The file is then replaced through writeBytes.
     */
    public static boolean writeString(final String content,
                                      final String filePath)
    {
        return FileUtils.writeBytes(content.getBytes(), filePath);
    }

    /**
     * The string bytes use the default charset. With bAppend false, the file is truncated and
     * holds only this content.
     */
    public static boolean writeStringAppend(final String content,
                                            final String filePath,
                                            final boolean bAppend)

    {
        return FileUtils.writeBytesAppend(content.getBytes(), filePath, bAppend);
    }

    public static boolean writeBytes(final byte[] content,
                                     final String filePath)
    {

        boolean rs = false;
        try
        {
            // A bare file name has no parent, so getParentFile returns null. The resulting
            // exception is caught and the method returns false.
            final File file = new File(filePath);
            if (file.exists())
                file.delete();
            // The result reflects only the last createNewFile call, so a successful write reports
            // true only when the file was newly created; with the delete above that is normally
            // the case. A failed write reports false.
            rs = file.getParentFile().mkdirs();

            rs = file.createNewFile();
            final FileOutputStream fos = new FileOutputStream(file);
            fos.write(content);
            fos.flush();
            fos.close();
        } catch (final Exception e)
        {
            e.printStackTrace();
            rs = false;
        }
        return rs;
    }

    /**
     * Unlike writeBytes, this does not create parent directories, so a missing parent makes the
     * stream constructor throw and the method return false. A file that does not exist has length
     * 0 and is never deleted.
     */
    private static boolean writeBytesAppend(final byte[] content,
                                            final String filePath,
                                            final boolean bAppend)
    {
        boolean rs = false;
        try
        {
            final File file = new File(filePath);
            if (file.length() > FileUtils.MAX_FILE_SIZE)
                file.delete();

            // This has no effect when the file already exists, so appending continues at the
            // current end.
            file.createNewFile();
            final FileOutputStream fos = new FileOutputStream(file, bAppend);
            fos.write(content);
            fos.flush();
            fos.close();
            rs = true;
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Reads the file, and deletes it when remove is set, so it can be read only once; returns null
     * if it is missing or on error.
     */
    public static byte[] readCacheFile(final Context context,
                                       final String fileName,
                                       final boolean remove)
    {
        try
        {
            final String filePath = context.getCacheDir() + "/" + fileName;
            final File file = new File(filePath);
            if (!file.exists())
                return null;

            final FileInputStream fis = new FileInputStream(file);
            // available() only sizes the initial buffer. The loop reads until end of stream, so
            // the full content is read even when the estimate is low.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(fis.available());
            int readed = 0;
            final byte[] buffer = new byte[2048];
            while ((readed = fis.read(buffer)) != -1)
                baos.write(buffer, 0, readed);
            baos.flush();
            baos.close();
            fis.close();

            // Deletion happens only after both streams are closed and all bytes are in memory.
            if (remove)
                file.delete();
            return baos.toByteArray();
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites dstPath with the bytes of srcPath. It returns false when the source is missing or
     * not a regular file, when the destination cannot be written, or on any exception.
     */
    public static boolean copyFile(final String srcPath,
                                   final String dstPath)
    {

        boolean bRet = true;
        try
        {
            final File file = new File(srcPath);
            if (!file.exists() || !file.isFile())
                return false;

            final File newFile = new File(dstPath);

            // Creating the destination first lets canWrite test the actual file, because canWrite
            // is false for a path that does not exist.
            newFile.createNewFile();
            if (!newFile.canWrite())
                return false;

            final FileInputStream fis = new FileInputStream(file);
            final FileOutputStream fos = new FileOutputStream(newFile);
            int readed = 0;
            final byte[] buffer = new byte[2048];
            while ((readed = fis.read(buffer)) != -1)
                fos.write(buffer, 0, readed);
            fos.flush();
            fos.close();
            fis.close();
        } catch (final Exception e)
        {
            e.printStackTrace();
            bRet = false;
        }

        return bRet;
    }

    /**
     * Unlike writeBytes, this does not delete the file first; the stream truncates it. The return
     * is createNewFile's result, so rewriting an existing file reports false even when the write
     * succeeds.
     */
    private static boolean writeBytesOverwrite(final byte[] content,
                                               final String filePath)
    {

        boolean rs = false;
        try
        {
            final File file = new File(filePath);
            rs = file.createNewFile();
            final FileOutputStream fos = new FileOutputStream(file);
            fos.write(content);
            fos.flush();
            fos.close();
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * The string bytes use the default charset before being passed to writeBytesOverwrite.
     */
    @SuppressWarnings("unused")
    private static boolean writeStringOverwrite(final String content,
                                                final String filePath)

    {
        return FileUtils.writeBytesOverwrite(content.getBytes(), filePath);
    }
}
