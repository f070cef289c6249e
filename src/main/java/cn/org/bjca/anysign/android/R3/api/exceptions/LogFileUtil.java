package cn.org.bjca.anysign.android.R3.api.exceptions;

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

/**
 * File helpers that catch their own exceptions and report failure through null or false.
 */
public final class LogFileUtil {

	/**
	 * 10 * 1024 * 1024 = 10485760 bytes, the size at which an append target is deleted and
	 * restarted.
	 */
	private static final long maxCacheSize = 10 * 1024 * 1024;

	/**
	 * 将数据写入到Cache文件内
	 * 
	 * @param ctx
	 *            Activity执行环境
	 * @param fileName
	 *            文件名
	 * @param data
	 *            要写入文件的字节流数据
	 * @return Cache文件的Uri，失败返回null
	 */
	private static Uri writeCacheFile(Context ctx, String fileName, byte[] data) {
		try {
			// Relative to the app cache directory; fileName may contain subdirectories, which the
			// mkdirs call below creates.
			String path = ctx.getCacheDir() + "/" + fileName;
			File f = new File(path);
			if (f.exists()) {
				// The old file is removed so no bytes from a longer earlier file remain.
				f.delete();
			}
			f.getParentFile().mkdirs();
			f.createNewFile();
			FileOutputStream fop = new FileOutputStream(f);
			fop.write(data);
			fop.flush();
			fop.close();
			// If write throws, the stream is left open and the method returns null.
			return Uri.fromFile(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回应用缓存目录绝对路径
	 * 
	 * @param ctx
	 *            执行环境
	 * @return 目录绝对路径
	 */
	public static String getCacheDirPath(Context ctx) {
		// The trailing slash lets a file name be appended directly.
		return ctx.getCacheDir() + "/";
	}

	/**
	 * 从raw资源读取文件写入到指定路径</br>
	 * 自动创建上级目录和文件,文件存在时会首先删除已存在文件
	 * 
	 * @param ctx
	 *            Activity执行环境
	 * @param resId
	 *            资源ID
	 * @param fName
	 *            目标文件路径
	 * @return 是否新建了文件，失败false
	 */
	private static boolean copyRawResource(Context ctx, int resId, String fName)
			throws IOException {
		try {
			File f = new File(fName);
			if (f.exists()) {
				f.delete();
			}
			// Creates the missing parent directories of the target.
			f.getParentFile().mkdirs();
			// Gives false if the file could not be created, even though the copy may still
			// succeed.
			boolean created = f.createNewFile();
			InputStream in = ctx.getResources().openRawResource(resId);
			FileOutputStream out = new FileOutputStream(f);
			byte[] buff = new byte[32768];
			int read = 0;
			while ((read = in.read(buff)) != -1) {
				out.write(buff, 0, read);
			}
			in.close();
			out.close();
			return created;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 保存位图到外部存储下的pathName中去（以100%质量保存为jpeg）
	 * 
	 * @param bitmap
	 *            位图原始数据
	 * @param pathName
	 *            图片文件名
	 * @return true 成功 / false 失败
	 */
	private static boolean saveBitmap(Bitmap bitmap, String pathName) {
		boolean isSuccessed = false;
		try {
			// The path is relative to the external storage root, and its parent directory must
			// already exist.
			File file = new File(Environment.getExternalStorageDirectory() + "/"
					+ pathName);
			file.createNewFile();

			FileOutputStream fout = new FileOutputStream(file);
			// 100%保存为jpg
			isSuccessed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccessed;
	}

	private static boolean makeDirs(String dirPath) {
		boolean isSuccessed = false;
		try {
			File file = new File(dirPath);
			if (file.exists()) {
				// An existing path counts as success even if it is a plain file.
				return true;
			}
			// False when the directories could not be created.
			isSuccessed = file.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccessed;
	}

	/**
	 * 将字符串写入到文件指定路径
	 * 
	 * @param text
	 *            写入文件字符串
	 * @param filePath
	 *            文件路径
	 * @return 写入成功 true， 写入失败 false
	 */
	public static boolean writeString(String text, String filePath) {
		// Uses the platform default charset.
		return writeBytes(text.getBytes(), filePath);
	}

	/**
	 * 
	 * @param text
	 *            写入字符串数据
	 * @param filePath
	 *            需要写入文件路径
	 * @param isContiune
	 *            是否追加写入
	 * 
	 * @return 写入成功true / 写入失败 false
	 */

	public static boolean writeStringAppend(String text, String filePath,
			boolean isContiune) {

		// Uses the platform default charset, as writeString does.
		return writeBytesAppend(text.getBytes(), filePath, isContiune);
	}

	/**
	 * 将字节写入到指定文件路径
	 * 
	 * @param buffer
	 *            要写入的字节数据
	 * @param fileName
	 *            文件路径
	 * @return 写入成功 true， 写入失败 false
	 */
	public static boolean writeBytes(byte[] buffer, String fileName) {
		boolean flag = false;
		try {
			// Unlike writeBytesAppend, this creates missing parent directories.
			File f = new File(fileName);
			if (f.exists()) {
				f.delete();
			}
			// Gives false when the parent directory already exists, so the flag depends only on
			// the next line.
			flag = f.getParentFile().mkdirs();
			// Because the file was deleted above, this is true unless creation fails; a failed
			// write after this returns false.
			flag = f.createNewFile();
			FileOutputStream fop = new FileOutputStream(f);
			fop.write(buffer);
			fop.flush();
			fop.close();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 文件超过maxCacheSize时先删除再写入
	 * 
	 * @param buffer
	 *            写入字节数据
	 * @param fileName
	 *            需要写入文件路径
	 * @param isContiune
	 *            是否追加写入
	 * 
	 * @return 写入成功true / 写入失败 false
	 */

	private static boolean writeBytesAppend(byte[] buffer, String fileName,
			boolean isContiune) {
		boolean flag = false;
		try {
			File f = new File(fileName);
			// length() is 0 for a missing file, so a new file is never deleted.
			if (f.length() > maxCacheSize) {
				f.delete();
			}
			// No-op for an existing file. The parent is not created, so a missing directory makes
			// the write throw and the method return false.
			f.createNewFile();
			// When isContiune is false, the existing content is overwritten.
			FileOutputStream fop = new FileOutputStream(f, isContiune);
			fop.write(buffer);
			fop.flush();
			fop.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 读取缓存文件，isRemove为true时读后删除
	 * 
	 * @param ctx
	 *            Activity执行环境
	 * @param filename
	 *            存在于应用文件缓存目录下的文件名
	 * @return 文件数据
	 */
	public static byte[] readCacheFile(Context ctx, String filename,
			boolean isRemove) {
		// Null for a missing file or any read error.
		try {
			String path = ctx.getCacheDir() + "/" + filename;
			File f = new File(path);
			if (!f.exists()) {
				return null;
			}
			FileInputStream fin = new FileInputStream(f);
			// available() is used only as a size hint for the buffer.
			ByteArrayOutputStream data = new ByteArrayOutputStream(
					fin.available());
			byte[] buff = new byte[2048];
			int read = 0;
			while ((read = fin.read(buff)) != -1) {
				data.write(buff, 0, read);
			}
			data.flush();
			data.close();
			fin.close();
			// The file is deleted after reading only when isRemove is set.
			if (isRemove) {
				f.delete();
			}
			return data.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 复制文件
	 * 
	 * @param src
	 *            原始文件路径
	 * @param dest
	 *            目标文件路径
	 * @return <strong>true, 成功</strong> / <strong>false, 失败</strong>
	 */
	public static boolean copyFile(String src, String dest) {
		try {
			File srcFile = new File(src);
			// A missing source or a directory gives false before anything is written.
			if (!srcFile.exists() || !srcFile.isFile()) {
				return false;
			}
			File destFile = new File(dest);
			// Requires the parent directory of dest to exist; an existing dest is overwritten.
			destFile.createNewFile();
			// An existing destination that cannot be written gives false, and the source is left
			// unread.
			if (!destFile.canWrite()) {
				return false;
			}
			FileInputStream in = new FileInputStream(srcFile);
			FileOutputStream out = new FileOutputStream(destFile);
			// Copies in 2048-byte chunks, so files of any size are handled.
			byte[] buff = new byte[2048];
			int read = 0;
			while ((read = in.read(buff)) != -1) {
				out.write(buff, 0, read);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 直接创建并写入文件，不删除已有文件，不创建上级目录
	 * 
	 * @param buffer
	 *            写入字节数组
	 * @param filePath
	 *            文件路径
	 * @return 是否新建了文件
	 */
	@SuppressWarnings("unused")
	private static boolean writeBytesUnchecked(byte[] buffer, String filePath) {
		boolean flag = false;
		try {
			File f = new File(filePath);
			// Gives false for an existing file, which is still overwritten.
			flag = f.createNewFile();
			FileOutputStream fop = new FileOutputStream(f);
			fop.write(buffer);
			fop.flush();
			fop.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 直接创建并写入字符串，不删除已有文件，不创建上级目录
	 * 
	 * @param filePath
	 *            写文件的路径
	 * @return 是否新建了文件
	 */
	@SuppressWarnings("unused")
	private static boolean writeStringUnchecked(String data, String filePath) {
		return writeBytesUnchecked(data.getBytes(), filePath);
	}

}
