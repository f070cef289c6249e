/*
 * Wraps one SQLite database and one table of (_id, record blob) rows. open() must run before any
 * other method, because it gets the writable database and creates the table named by tableName
 * when sqlite_master does not list it. Insert, update, query and delete each build an
 * "_id=<rowId>" where clause against tableName. The helper's onCreate is empty, so tables come
 * into being only through open().
 */
package cn.org.bjca.wsecx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBAdapter {
	/**
	 * SQL数据库的适配器
	 */
	private static String TAG = "DBAdapter";
	private static String KEY_ID = "_id";
	private static String KEY_RECORD = "record";
	private static int DATABASE_VERSION = 1;
	private String dbName;
	/**
	 * Must be set before open(), since open checks for and creates this table; every later call
	 * reads it again.
	 */
	public String tableName = "TestTable";

	private SQLiteDatabase database;
	private final Context context;
	private DatabaseHelper helper;

	/**
	 * open swaps "titles" for tableName, e.g. tableName "keys" gives "create table keys (_id ...,
	 * record blob not null);".
	 */
	private String createTableSql = "create table titles (_id integer primary key autoincrement, record blob not null);";

	/**
	 * 构造函数创建helper对象
	 * 
	 * @param ctx
	 * @param dbName
	 */
	public DBAdapter(Context ctx, String dbName) {
		this.context = ctx;
		helper = new DatabaseHelper(context, dbName);
	}

	/**
	 * 删除一行
	 * @param rowId
	 */
	private boolean deleteRow(long rowId) {
		String where = KEY_ID + "=" + rowId;
		// delete returns the number of rows removed, so a missing rowId gives false.
		return database.delete(tableName, where, null) != 0;
	}

	/**
	 * 插入一行
	 * @param record
	 */
	public final long insertRecord(byte[] record) {
		ContentValues values = new ContentValues();
		values.put(KEY_RECORD, record);
		// Returns the new row id, or -1 when SQLite rejects the row.
		return database.insert(tableName, null, values);
	}

	/**
	 * 通过ID查询，返回的是可以从头向后的遍历的游标
	 * @param rowId
	 */
	public final Cursor queryRecord(long rowId) {
		String where = KEY_ID + "=" + rowId;
		// With _id as primary key the result has at most one row.
		Cursor c = database.query(true, tableName, new String[] { KEY_ID,
				KEY_RECORD }, where, null, null, null, null, null);
		if (c != null) {
			// Leaves the cursor on the row when one exists, so callers can read it without moving
			// it first.
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * 打开数据库表格，表不存在时创建
	 */
	public final DBAdapter open() {
		database = helper.getWritableDatabase();

		// Sentinel kept when the database has no tables, so the loop never runs and the table is
		// created.
		String tName = "TABLE_NOT_FOUND";

		Cursor cursor = queryTableNames();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			tName = cursor.getString(cursor.getColumnIndex("name"));

			// On a match tName equals tableName; otherwise it ends up holding the last listed
			// name, which differs and triggers creation.
			if (tName.equals(tableName))
				break;
		}

		if (cursor != null) {
			cursor.close();
		}

		if (!tName.equals(tableName)) {
			String sql = createTableSql.replace("titles", tableName);
			database.execSQL(sql);
		}
		return this;
	}

	/**
	 * 更新
	 * @param rowId
	 * @param record
	 */
	public final boolean updateRecord(long rowId, byte[] record) {
		String where = KEY_ID + "=" + rowId;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_RECORD, record);

		// true when at least one row matched rowId.
		return database.update(tableName, newValues, where, null) != 0;
	}

	/**
	 * 关闭适配器
	 */
	public final void close() {
		database.close();
	}

	/**
	 * 删除表格
	 */
	public final boolean dropTable(String strTable) {
		String sql = "DROP TABLE " + strTable;
		database.execSQL(sql);
		// Always true; a failing DROP surfaces as an exception from execSQL.
		return true;
	}

	/**
	 * 获取表格里的名字
	 */
	public final Cursor queryTableNames() {
		// Lists every table of type 'table' in the database, not only ones made by this adapter.
		Cursor c = database.query("SQLITE_MASTER", new String[] { "name" },
				"type='table'", null, null, null, null);
		return c;
	}

	/**
	 * 选择所有 都返回
	 */
	public final Cursor queryAll() {
		Cursor c = database.query(tableName, new String[] { KEY_ID, KEY_RECORD },
				null, null, null, null, null);
		return c;
	}

	/**
	 * 数据库版本1，onCreate 不建表，表在 open 时按需创建
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Version is fixed at 1, and onCreate and onUpgrade do nothing, so no schema step runs
		 * here.
		 */
		DatabaseHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
