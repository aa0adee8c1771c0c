/*
 * Throttles repeated requests by checking and recording (phone, amount, time) rows in MyDatabase's
 * request log. checkCanSendRequest both queries and inserts. A true result always adds a new row,
 * and a false result leaves the table unchanged.
 */
package com.vallanor.impay.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作
 */
public class DBService {
	/** 同一手机号同一金额的请求，间隔不足此时长（毫秒）时不再发送 */
	private static final long REPEAT_INTERVAL = 60 * 1000;

	private MyDatabase database;

	public DBService(MyDatabase database) {
		this.database = database;
	}

	/**
	 * 一分钟内已发过同一手机号同一金额的请求时返回false；否则记下本次请求并返回true
	 */
	public boolean checkCanSendRequest(String phone, String amount) {
		SQLiteDatabase db = database.getWritableDatabase();
		long now = System.currentTimeMillis();
		// The comparison is strict: at now=200000 the cutoff is 140000, so a row stamped 150000
		// blocks but one stamped exactly 140000 does not.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + MyDatabase.TABLE_REQUEST_LOG
				+ " WHERE phone = ? AND amount = ? AND time > ?",
				new String[] { phone, amount, Long.toString(now - REPEAT_INTERVAL) });
		try {
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				return false;
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		values.put("amount", amount);
		values.put("time", now);
		db.insert(MyDatabase.TABLE_REQUEST_LOG, null, values);
		return true;
	}
}
