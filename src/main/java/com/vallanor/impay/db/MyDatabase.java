/*
 * Opens the app's SQLite file, which holds one table, request_log, that DBService reads and writes
 * to throttle duplicate requests. getInstance keeps one helper per application context. A schema
 * version change drops and recreates the table, losing every logged row.
 */
package com.vallanor.impay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class MyDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "impay.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_REQUEST_LOG = "request_log";

	private static MyDatabase instance;
	private Context context;

	private MyDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized MyDatabase getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The key is the application context, so an Activity passed in is never stored; a
		// different application context replaces the cached helper.
		if (instance == null || instance.context != app) {
			instance = new MyDatabase(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 支付请求记录：手机号、金额（分）、发送时间（毫秒）
		db.execSQL("CREATE TABLE " + TABLE_REQUEST_LOG
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, amount TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUEST_LOG);
		onCreate(db);
	}
}
