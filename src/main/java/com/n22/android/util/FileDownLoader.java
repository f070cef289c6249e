/*
 * Streams one HTTP download to dir/name after passing the URL through HttpUtil.route. When a
 * context has been set, it broadcasts the percentage as it goes.
 */
package com.n22.android.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：写入 dir+name，以广播 SYS_UPDATE（progress 0..100）通知进度，成功返回 "end"
 */
public class FileDownLoader {
	private Context context;

	/**
	 * Without a context the download still works but sends no broadcasts.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public String downloadFile(String url, String dir, String name) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.route(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// Any status other than 200 throws before the directory or file is touched.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("下载失败：" + conn.getResponseCode() + " " + url);
		}
		new File(dir).mkdirs();
		// This is -1 when the server sends no length. Progress then stays 0 until the closing 100.
		long total = conn.getContentLengthLong();
		long done = 0;
		int last = -1;
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(new File(dir, name));
		try {
			byte[] buff = new byte[8192];
			int len;
			while ((len = is.read(buff)) > 0) {
				fos.write(buff, 0, len);
				done += len;
				// For example, 512 of 2048 bytes gives 25. Only changes are broadcast, so the
				// stream sends at most one intent per percent.
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				if (progress != last) {
					last = progress;
					sendProgress(progress);
				}
			}
		} finally {
			CommonUtil.close(fos);
			CommonUtil.close(is);
			conn.disconnect();
		}
		// This is sent even if the loop already reported 100, so listeners can see 100 twice.
		sendProgress(100);
		return "end";
	}

	private void sendProgress(int progress) {
		if (context != null) {
			context.sendBroadcast(new Intent("SYS_UPDATE").putExtra("progress", progress));
		}
	}
}
