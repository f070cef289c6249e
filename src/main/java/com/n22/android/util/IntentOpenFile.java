/*
 * Builds a view intent whose MIME type comes from the file extension and whose URI depends on
 * where the file lies.
 */
package com.n22.android.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 按扩展名生成打开文件的 Intent；Path 根目录下的文件经 FileProvider（files-path "bdfz"）以 content:// 交给查看程序，
 * 7.0 以上不允许 file:// 出应用
 */
public class IntentOpenFile {
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		// Without a dot, lastIndexOf gives -1, so the whole name becomes the extension. An unknown
		// extension leaves the type null.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		String root = Path.getRootPath();
		Uri uri = filePath.startsWith(root)
				? Uri.parse("content://com.ixralix.msales.prod.provider/bdfz/" + Uri.encode(filePath.substring(root.length()), "/"))
				: Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context start the intent, and the read grant lets the
		// viewer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		return intent;
	}
}
