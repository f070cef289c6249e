/*
 * Recursively copies one directory tree onto another, and reads a whole file into memory.
 */
package com.n22.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {
	/** 把 srcDir 下的内容合并复制到 destDir（同名文件覆盖） */
	public static void copy(String srcDir, String destDir) throws IOException {
		// listFiles is null when srcDir is missing or is not a directory, and that becomes an
		// IOException.
		File[] files = new File(srcDir).listFiles();
		if (files == null) {
			throw new IOException("目录不存在：" + srcDir);
		}
		File dest = new File(destDir);
		// Files already in destDir that srcDir lacks are left in place.
		dest.mkdirs();
		for (File file : files) {
			File target = new File(dest, file.getName());
			if (file.isDirectory()) {
				// Each subdirectory is copied by recursion into the directory of the same name
				// under dest.
				copy(file.getPath(), target.getPath());
			} else {
				InputStream is = new FileInputStream(file);
				OutputStream os = new FileOutputStream(target);
				try {
					byte[] buff = new byte[8192];
					int len;
					while ((len = is.read(buff)) > 0) {
						os.write(buff, 0, len);
					}
				} finally {
					CommonUtil.close(os);
					CommonUtil.close(is);
				}
			}
		}
	}

	/** 读取整个文件，失败返回 null */
	public static byte[] loadFileByte(String path) {
		try {
			return java.nio.file.Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
