package com.l99.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences. put, remove and clear go to one
 * shared editor and take effect at the next commit(); get reads what was last committed.
 */
public class ConfigWrapper {
	private static SharedPreferences		s_preferences;
	private static SharedPreferences.Editor	s_editor;

	/** Called once from Application.onCreate, before any get or put. */
	public static void initialize(Context context) {
		s_preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		s_editor = s_preferences.edit();
	}

	public static String get(String key, String defValue) {
		return s_preferences.getString(key, defValue);
	}

	public static boolean get(String key, boolean defValue) {
		return s_preferences.getBoolean(key, defValue);
	}

	public static int get(String key, int defValue) {
		return s_preferences.getInt(key, defValue);
	}

	public static long get(String key, long defValue) {
		return s_preferences.getLong(key, defValue);
	}

	public static void put(String key, String value) {
		s_editor.putString(key, value);
	}

	public static void put(String key, boolean value) {
		s_editor.putBoolean(key, value);
	}

	public static void put(String key, int value) {
		s_editor.putInt(key, value);
	}

	public static void put(String key, long value) {
		s_editor.putLong(key, value);
	}

	public static void remove(String key) {
		s_editor.remove(key);
	}

	/** Removes every key; values put in the same commit are kept. */
	public static void clear() {
		s_editor.clear();
	}

	public static void commit() {
		s_editor.commit();
	}
}
