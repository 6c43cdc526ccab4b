package com.wc.lxc.duoshanutils.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PREF_FILE holds single values and CONTACT_LIST holds string lists.
 */
public class SharedPrefsUtil {
	public static final String PREF_FILE = "SharedPrefs";
	public static final String CONTACT_LIST = "PrefsContactList";

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE).edit();
		sp.putString(key, value);
		// commit() writes synchronously and blocks until the write finishes.
		sp.commit();
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE).edit();
		sp.putInt(key, value);
		sp.commit();
	}

	public static void removeKey(Context context, String key) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE).edit();
		sp.remove(key);
		sp.commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE).edit();
		sp.putBoolean(key, value);
		sp.commit();
	}

	public static String getString(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		// Returns -1 when the key is absent.
		return sp.getInt(key, -1);
	}

	public static int getInt(Context context, String key, int defualValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defualValue);
	}

	public static void putStrListValue(Context context, String key,
									   List<String> strList) {
		// A null list leaves storage untouched. An empty list still clears this key's items and
		// stores size 0.
		if (null == strList) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(CONTACT_LIST,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sp = prefs.edit();
		// Clears only this key's old items; the lists of other keys stay.
		for (int i = 0, oldSize = prefs.getInt(key + "size", 0); i < oldSize; i++) {
			sp.remove(key + i);
		}

		// 保存STR的个数
		int size = strList.size();
		// Layout: key+"size" holds the count and key+i holds each item. Example: key "a" with
		// ["x","y"] stores asize=2, a0="x", a1="y".
		sp.putInt(key + "size", size);

		// 保存STR本身
		for (int i = 0; i < size; i++) {
			sp.putString(key + i, strList.get(i));
		}
		sp.commit();
	}

	public static List<String> getStrListValue(Context context, String key) {
		List<String> strList = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences(CONTACT_LIST,
				Context.MODE_PRIVATE);
		// 获取STR的个数
		int size = sp.getInt(key + "size", 0);
		for (int i = 0; i < size; i++) {
			// Missing items come back as null.
			strList.add(sp.getString(key + i, null));
		}
		return strList;
	}

	public static void changeListItem(Context context, String key, String str, String newStr) {
		LogL.d("devuser changeListItem :" + str +"; "+newStr);
		SharedPreferences sp = context.getSharedPreferences(CONTACT_LIST,
				Context.MODE_PRIVATE);
		// 获取STR的个数
		int size = sp.getInt(key + "size", 0);

		// An empty stored list returns early, so newStr is never added to it.
		if(size == 0) {
			return;
		}

		List<String> strList = getStrListValue(context, key);
		// Removes only the first occurrence of str. newStr goes to the front, and an empty newStr
		// simply deletes str.
		strList.remove(str);
		if(!TextUtils.isEmpty(newStr)) {
			strList.add(0,newStr);
		}
		putStrListValue(context,key,strList);
	}

}
