package com.n22.android.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 *         文件路径处理类
 */
public class Path {

	static String rootPath = "/data/data/com.ixralix.msales.prod/files/bdfz/";
	static String h5rootPath = "file:/data/data/com.ixralix.msales.prod/files/bdfz/";

	public static void setRootPath(String root) {
		rootPath = root;
	}

	public static String getRootPath() {
		// Setters change only the stored roots; each getter goes through getPath, which creates
		// the folder before returning.
		return getPath(rootPath, null,1);
	}

	/**
	 * Lets another app (the installer, a file viewer) open one downloaded file: the folders above it
	 * get o+x and the file o+r; nothing else in the private files folder is opened up.
	 */
	public static void shareDownload(Context context, String file) throws IOException {
		Runtime runtime = Runtime.getRuntime();
		runtime.exec(new String[]{"chmod", "o+x", context.getFilesDir() + "", getRootPath(), getRootPath() + "download"});
		runtime.exec(new String[]{"chmod", "o+r", file});
	}

	public static void setH5rootPath(String root) {
		h5rootPath = root;
	}

	public static String getH5rootPath() {
		return getPath(h5rootPath, null,2);
	}

	public static String getCaSignature() {
		return getPath(rootPath, "signature/",1);
	}

	public static String getH5CaSignature() {
		return getPath(h5rootPath, "signature/",2);
	}

	public static String getCaPhoto() {
		return getPath(rootPath, "photo/",1);
	}

	public static String getH5CaPhoto() {
		return getPath(h5rootPath, "photo/",2);
	}

	/**
	 * @param head   根路径，为空时使用默认路径
	 * @param tail   子目录，可为空
	 * @param kind   需要的路径，file还是h5
	 * @return 拼接后的路径，对应文件夹不存在时会先创建
	 */
	public static String getPath(String head, String tail,int kind) {
		// An empty or null head falls back to the built-in root; kind 1 picks the plain file
		// path, any other value the file: prefixed form for H5.
		String root = "";
		//先初始化root值，总路劲
		if(CheckUtil.isEmpty(head)){
			if(kind==1){
				root="/data/data/com.ixralix.msales.prod/files/bdfz/";
			}else{
				root="file:/data/data/com.ixralix.msales.prod/files/bdfz/";
			}
		}else{
			root=head;
		}
		if (CheckUtil.isEmpty(tail)) {
			File file = new File(root);
			//判断文件夹是否存在
			if (!file.exists()) {
				//文件夹不存在就创建
				file.mkdirs();
			}
			return root;
		} else {
			// tail is appended as is, so it must end with "/" to yield a directory path like
			// "bdfz/signature/".
			File file = new File(root + tail);
			//判断文件夹是否存在
			if (!file.exists()) {
				//文件夹不存在就创建
				file.mkdirs();
			}
			return root + tail;
		}
	}

}
