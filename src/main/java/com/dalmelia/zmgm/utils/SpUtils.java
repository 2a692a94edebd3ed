/*
 * Stores values in SharedPreferences: objects and lists as JSON strings through fastjson, and ints
 * and strings directly in a preferences file named "value". Every write uses commit, which saves
 * synchronously on the calling thread.
 */
package com.dalmelia.zmgm.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SpUtils {
	public static void addJsonObjToSp(String spName, String key, Object obj) {
		String json = JSONObject.toJSONString(obj);
		Log.d("json___", json);
		UIUtils.getContext()
				.getSharedPreferences(spName, Activity.MODE_PRIVATE).edit()
				.putString(key, json).commit();
	}
	
	/**
	 * The passed object only supplies its runtime class for parsing. A missing or empty entry
	 * returns null before the object is touched.
	 */
	public static Object getObjFromSp(Context context, String spName, String key, Object object){
		String json = context.getSharedPreferences(spName, Activity.MODE_PRIVATE).getString(key, "");
		if(TextUtils.isEmpty(json)){
			return null;
		}else{
			return JSONObject.parseObject(json, object.getClass());
		}
	}
	public static <T> List<T> getObjListFromSp(String spName, String key, Class<T> clazz){
		return getObjListFromSp(UIUtils.getContext(), spName, key, clazz);
	}
	
	
	/**
	 * A missing or empty key returns null rather than an empty list; otherwise the stored JSON
	 * array is parsed into elements of clazz.
	 */
	public static <T> List<T> getObjListFromSp(Context context, String spName, String key, Class<T> clazz){
		String json = context.getSharedPreferences(spName, Activity.MODE_PRIVATE).getString(key, "");
		Log.d("json___", json);
		if(TextUtils.isEmpty(json)){
			return null;
		}else{
			return JSONObject.parseArray(json, clazz);
		}
			
	}
	
	public static void putIntValuetoSp(String key,int result){
		UIUtils.getContext().getSharedPreferences("value", Activity.MODE_PRIVATE).edit().putInt(key, result).commit();
	}
	
	/**
	 * Returns 0 for a key that was never stored, which is the value ImageUtils' screen-width
	 * sizing divides when nothing was saved.
	 */
	public static int getIntValueFromSP(String key){
		return UIUtils.getContext().getSharedPreferences("value", Activity.MODE_PRIVATE).getInt(key, 0);
	}
	
	public static void putStringValuetoSp(String key,String value){
		UIUtils.getContext().getSharedPreferences("value", Activity.MODE_PRIVATE).edit().putString(key, value).commit();
	}
	
	public static String getStringValueFromSp(String key){
		return UIUtils.getContext().getSharedPreferences("value", Activity.MODE_PRIVATE).getString(key, "");
	}
	
}
