/*
 * Pairs a query cursor with a counter that nextSequence hands out starting at 1 and then
 * increments; getCount reports 0 while no cursor is set.
 */
package cn.org.bjca.wsecx.db.record;

import android.database.Cursor;

/**
 * 持有查询结果的游标和记录序号
 * 
 */
public final class CursorHolder {
	private int sequence = 1;
	private Cursor cursor = null;

	private Cursor getCursor() {
		return cursor;
	}

	/**
	 * 获得cursor里内容长度
	 */
	public final int getCount() {
		if (getCursor() != null)
			return getCursor().getCount();
		else
			return 0;
	}

	/**
	 * 设置C
	 * @param p
	 */
	public final void setCursor(Cursor p) {
		cursor = p;
	}

	/**
	 * 获取序列
	 */
	public final int nextSequence() {
		return sequence++;
	}

	/**
	 * 关闭C 
	 */
	public final void close() {
		cursor.close();
	}
}
