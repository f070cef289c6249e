/*
 * Presents one table of the fixed database BJCADB as a store of byte records. open() builds a
 * DBAdapter, points it at the named table and opens it, creating the table if needed; insert,
 * update, readRecord and query then go through that adapter until close. listTables opens its own
 * adapter just to read table names, then closes it.
 */
package cn.org.bjca.wsecx.db.record;

import android.content.Context;
import android.database.Cursor;
import cn.org.bjca.wsecx.db.DBAdapter;

/**
 *<p>类RecordStore封装了对物理DB表格中记录的操作</p>
 * 
 */
public final class RecordStore {
	private String tableName;
	private DBAdapter adapter;
	private Context context;
	private String dbName;

	/**
	 *open方法打开指定的表，不存在时创建
	 * @param key_name
	 * @param cx
	 */
	public static RecordStore open(String key_name, Context cx) {
		RecordStore rs = new RecordStore();

		String dbName = "BJCADB";
		rs.adapter = new DBAdapter(cx, dbName);
		rs.setContext(cx);
		// Set before adapter.open(), which creates the table under this name.
		rs.adapter.tableName = key_name;
		rs.adapter.open();

		return rs;
	}

	/**
	 * 以数组返回DB的所有表格名字。
	 * @param cx
	 */
	public static String[] listTables(Context cx) {
		RecordStore rs = new RecordStore();
		String dbName = "BJCADB";
		rs.adapter = new DBAdapter(cx, dbName);

		// open() runs with the adapter's default table name, so that table is created if absent
		// and appears in the returned list.
		rs.adapter.open();

		Cursor c = rs.adapter.queryTableNames();

		int i = 0;
		// One slot per table, filled in cursor order.
		String[] tableNames = new String[c.getCount()];
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			tableNames[i++] = c.getString(c.getColumnIndex("name"));
		}
		rs.adapter.close();
		c.close();

		return tableNames;
	}

	private void setContext(Context cx){
		context = cx;
	}
	private Context getContext(){
		return context;
	}

	
	/**
	 * 使用调用者提供的buffer,从开头拷贝numBytes字节,并插入到指定的record store。
	 * @param data
	 * @param offset
	 * @param numBytes
	 */
	public final long insert(byte[] data, int offset, int numBytes) {
		byte[] byteData = null;
		// The record column is declared not null, so this insert is rejected and returns -1.
		if (data == null)
			return adapter.insertRecord(byteData);
		else {
			byteData = new byte[numBytes];
			// Throws IndexOutOfBoundsException when numBytes exceeds data.length.
			System.arraycopy(data, 0, byteData, 0, numBytes);
			return adapter.insertRecord(byteData);
		}

	}

	/**
	 * 返回Cursor  类型是CursorHolder
	 */
	public final CursorHolder query() {
		// The caller owns this cursor and releases it through CursorHolder.close().
		Cursor c= adapter.queryAll();
		
		CursorHolder ch=new CursorHolder();
		ch.setCursor(c);
		
		return ch;
	}


	/**
	 * 更新
	 * @param recordId
	 * @param newData
	 * @param offset
	 * @param numBytes
	 */
	public final void update(int recordId, byte[] newData, int offset,
			int numBytes) {
		byte[] byteData = new byte[numBytes];
		System.arraycopy(newData, 0, byteData, 0, numBytes);
		// An id with no row changes nothing, and no result is returned.
		adapter.updateRecord(recordId, byteData);
	}

	/**
	 * dropTable　删除表
	 * @param strTable
	 */
	public final boolean dropTable(String strTable) {
		return adapter.dropTable(strTable);
	}

	/**
	 * 读取记录
	 * @param recordId
	 */
	public final byte[] readRecord(int recordId) {
		Cursor cursor = adapter.queryRecord(recordId);
		byte[] byteData = null;
		// moveToFirst is false when no row has this id, so a missing id yields null.
		if (cursor.moveToFirst()) {
			byteData = cursor.getBlob(cursor.getColumnIndex("record"));
		}

		cursor.close();
		return byteData;
	}

	/**
	 * close当前Adapter 
	 */
	public final void close() {
		adapter.close();
	}
}
