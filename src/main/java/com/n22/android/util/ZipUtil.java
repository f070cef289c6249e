/*
 * Extracts every entry of a zip file under a target directory and creates folders as needed.
 */
package com.n22.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具类
 */
public class ZipUtil {
	/** 把 zipPath 解压到 destDir，保留条目路径 */
	public static void commonUnZip(String destDir, String zipPath, Context context) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			byte[] buff = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are made for each file because an archive may list a file without its
				// folder entry.
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				try {
					int len;
					// zis.read reports end of stream at the end of the current entry, so this loop
					// copies just one file.
					while ((len = zis.read(buff)) > 0) {
						os.write(buff, 0, len);
					}
				} finally {
					CommonUtil.close(os);
				}
			}
		} finally {
			CommonUtil.close(zis);
		}
	}
}
