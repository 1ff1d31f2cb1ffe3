/*
 * Wraps one SharedPreferences file, named by DES_KEY and opened in private mode, for string,
 * boolean and int values. Each instance keeps a single editor, so putVal calls are only staged
 * until commit() writes them. Getters return null, 0 or false for absent keys.
 */
package com.example.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件Util，主要用于Sp的轻量级的信息存储和读取
 */

public class SpUtil 
{
	 private SharedPreferences.Editor editor = null;
	 
	private Context context;
	private SharedPreferences sp;

	public SpUtil(Context c) {
		context = c;
		sp = context.getSharedPreferences(Constant.ConValue.DES_KEY, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void putVal(String key, String value) {
		editor.putString(key, value);
	}
	
	public void putVal(String key, boolean value) {
		editor.putBoolean(key, value);
	}
	
	public void putVal(String key, int value) {
		editor.putInt(key, value);
	}


	public String getString(String key) {
		return sp.getString(key, null);
	}
	
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}
	
	public Boolean getBool(String key) {
		return sp.getBoolean(key, false);
	}
	
	 /**
     * 提交保存的配置文件
     */
    public void commit() { editor.commit(); }
}
