/*
 * Stores drawing projects and their images in a SQLite database. Each public method opens the
 * database through DbHelper, runs one query or write, and closes it before returning, so mSQLiteDB
 * only holds the handle for the current call. Images are kept as PNG bytes in t_Imgs, keyed by
 * project id plus a per-project image number starting at 1. getProList pairs each project name
 * with its image number 1 as a preview. DbHelper creates both tables on first open and drops and
 * recreates them when the version changes.
 */
package com.brataza.cooldoodle.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sybedor.cooldoodle.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DbAdapter {

	private DbHelper mDbHelper;
	private SQLiteDatabase mSQLiteDB;
	private Context mContext;

	public DbAdapter(Context mContext) {
		this.mContext = mContext;
		// Schema version 1 is passed here; raising it makes DbHelper.onUpgrade drop every table
		// and all stored data.
		this.mDbHelper = new DbHelper(mContext, "coolDoodle.db", null,
				1);
		
	}

	/* 插入一条pro纪录 */
	public void addProject(String proName) {
		this.mSQLiteDB = this.mDbHelper.getWritableDatabase();
		// Passing null for the first column lets AUTOINCREMENT assign _id, and proName is bound as
		// a parameter rather than concatenated.
		String sql = "insert into t_Projects values (null, ?)";
		this.mSQLiteDB.execSQL(sql, new Object[] { proName });
		this.mSQLiteDB.close();

	}

	/**
	 * 获得所有项目的名称及首页图片，获得列表
	 */
	public ArrayList<HashMap<String, Object>> getProList() {

		this.mSQLiteDB = this.mDbHelper.getReadableDatabase();
		ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
		// The LEFT JOIN keeps projects that have no image numbered 1; for those rows the Img
		// column comes back null.
		String sql = "select  ProjectName,Img from t_Projects LEFT JOIN t_Imgs"
				+ " on t_Projects.[_id]=t_Imgs.[pro_id] and t_Imgs.[_id]=1";

		Cursor c = this.mSQLiteDB.rawQuery(sql, null); // 读取数据

		if (c.getCount() != 0) // 结果里有数据
		{

			c.moveToFirst();
			do { // 取出所有返回的纪录
				HashMap<String, Object> _maps = new HashMap<String, Object>();
				// 一条纪录就是一个节点
				{
					
					
					String pro_name = c.getString(0);	//项目名称
					_maps.put("pro_name", pro_name);	//放入											
					byte[] b = c.getBlob(1);		//项目首页图片
					Bitmap bmp;
					// A null blob means the project has no image 1 yet, so the bundled ic_pro
					// drawable is used as its preview.
					if (b != null) { // 预览图片
						bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
					} else {
						bmp = BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.ic_pro);
					}
					_maps.put("pro_img", bmp);
				}
				// 把节点加入到列表
				resultList.add(_maps);

			} while (c.moveToNext());
		}
		// 最后释放资料和关闭数据库
		c.close();
		this.mSQLiteDB.close();
		return resultList;

	}

	/**
	 * 按项目编号、编号放入图片
	 * 
	 * @param proID
	 * @param imgID
	 * @param bmp
	 */
	public void putImg(int proID, int imgID, Bitmap bmp) {
		this.mSQLiteDB = this.mDbHelper.getWritableDatabase();

		// 获取该项目已有图片的数量
		String sql = "select count(*) from t_Imgs where pro_id = " + proID;
		Cursor result = mSQLiteDB.rawQuery(sql, null);
		result.moveToFirst();
		// Inserts below number images 1 to count, so the row count doubles as the highest image
		// number in use.
		int maxID = result.getInt(0);
		result.close();
		// Only numbers up to count+1 are accepted; with 3 stored images, imgID 5 closes the
		// database and returns without writing.
		if (imgID > maxID + 1) {
			mSQLiteDB.close();
			return;
		}

		// 生成字节流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		ContentValues cv = new ContentValues();
		cv.put("Img", baos.toByteArray());

		// A positive imgID overwrites that image's bytes, and -1 appends a new image as count+1 (3
		// stored images give _id 4); 0 and other negatives write nothing.
		if (imgID > 0) { // 更新
			String whereClause = "pro_id=? and _id=?";
			String[] whereArgs = { proID + "", imgID + "" };
			mSQLiteDB.update("t_Imgs", cv, whereClause, whereArgs);
		} else if (imgID == -1) // 插入
		{
			cv.put("pro_id", proID);
			cv.put("_id", ++maxID);
			mSQLiteDB.insert("t_Imgs", null, cv);
		}
		mSQLiteDB.close();

	}

	public Bitmap getImgs(int proID, int imgID) {
		this.mSQLiteDB = this.mDbHelper.getReadableDatabase();

		String whereClause = "pro_id=? and _id=?";
		String[] whereArgs = { proID + "", imgID + "" };
		Cursor c = mSQLiteDB.query("t_Imgs", null, whereClause, whereArgs,
				null, null, null);

		Bitmap bmp = null;
		// Anything other than exactly one matching row yields null.
		if (c.getCount() != 1) {
			c.close();
			this.mSQLiteDB.close();
			return bmp;
		}

		c.moveToFirst();

		// The query selects every column, so index 2 is Img, following the pro_id, _id, Img order
		// created in onCreate.
		byte[] b = c.getBlob(2);
		bmp = BitmapFactory.decodeByteArray(b, 0, b.length, null);

		// 最后释放资料和关闭数据库
		c.close();
		this.mSQLiteDB.close();

		return bmp;

	}

	/**
	 * 返回pro_id项目中的所有图片
	 * 
	 * @param proID
	 * @return
	 */
	public ArrayList<Bitmap> getAllImgs(int proID) {
		ArrayList<Bitmap> bList = new ArrayList<Bitmap>();

		this.mSQLiteDB = this.mDbHelper.getReadableDatabase();

		// Ordering by _id puts image number n at list index n-1, matching the numbering putImg
		// uses.
		String sql = "select _id, Img from t_Imgs where pro_id = " + proID
				+ " order by _id";

		Cursor c = this.mSQLiteDB.rawQuery(sql, null); // 读取数据

		if (c.getCount() != 0) // 结果里有数据
		{

			c.moveToFirst();
			do {
				byte[] b = c.getBlob(1);
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length,
						null);
				bList.add(bmp);
			} while (c.moveToNext());

		}

		// 最后释放资料和关闭数据库
		c.close();
		this.mSQLiteDB.close();
		return bList;
	}

	/**
	 * 
	 * SQLiteOpenHelper是SQLiteDatabase的一个帮助类
	 */
	class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建一个数据表
			db.execSQL("CREATE TABLE IF NOT EXISTS t_Projects(_id INTEGER"
					+ " PRIMARY KEY AUTOINCREMENT, ProjectName VARCHAR)");
			// 图片表
			db.execSQL("CREATE TABLE IF NOT EXISTS t_Imgs(pro_id INTEGER,"
					+ " _id INTEGER, Img BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DrawingsDbAdapter", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// Both tables are dropped before onCreate rebuilds them, so an upgrade starts from
			// empty tables.
			db.execSQL("DROP TABLE IF EXISTS t_Projects");
			db.execSQL("DROP TABLE IF EXISTS t_Imgs");

			onCreate(db);
		}

	}

}
