/*
 * Drawing surface that PagedSignView forwards its content, paging and history calls to.
 */
package cn.org.bjca.anysign.android.R3.api.canvas.base;

import android.graphics.Bitmap;

public interface SignRenderer {
	boolean hasContent();

	Bitmap renderSignature(int left, int top, int scale, String commitment);

	void clear();

	void pageUp();

	void pageDown();

	void undo();

	void redo();

	int getContentWidth();

	Bitmap getThumbnail();
}
