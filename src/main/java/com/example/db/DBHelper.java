/*
 * Creates and versions the SQLite file that holds markets and their produce. onCreate builds both
 * tables on first open, and onUpgrade rebuilds only the produce table, so market rows survive an
 * upgrade but saved produce rows do not.
 */
package com.example.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "market.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 4;
	

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS market(" + 
				"id VARCHAR" +  
				", name VARCHAR" +  
				", photo VARCHAR" +  
				", discount VARCHAR" +  
				", distance VARCHAR" +  
				", point VARCHAR"+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS produce(" 
				+ "_id integer PRIMARY KEY AUTOINCREMENT"
				+ ", pid VARCHAR"
				+ ", proname VARCHAR"
				+ ", photo VARCHAR"
				+ ", time VARCHAR"
				+ ", price VARCHAR"
				+ ", raw_price VARCHAR"
				+ ", unit VARCHAR"
				+ " ,marketid VARCHAR"
				+ " ,marketname VARCHAR"
				+ ",vendor VARCHAR"
				+ " )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A file at version 1 to 3 loses its produce rows here. The recreated table must keep the
		// same column order as onCreate, because DBManager inserts by position.
		if(oldVersion<4){
			db.execSQL("drop table if exists produce;");
			db.execSQL("CREATE TABLE IF NOT EXISTS produce(" 
					+ "_id integer PRIMARY KEY AUTOINCREMENT"
					+ ", pid VARCHAR"
					+ ", proname VARCHAR"
					+ ", photo VARCHAR"
					+ ", time VARCHAR"
					+ ", price VARCHAR"
					+ ", raw_price VARCHAR"
					+ ", unit VARCHAR"
					+ " ,marketid VARCHAR"
					+ " ,marketname VARCHAR"
					+ " ,vendor VARCHAR)");
		}
	}

}
