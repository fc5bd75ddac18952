package wj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id for this install, made on the first sync and kept in SharedPreferences.
 */
public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String sOpenUDID;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_KEY, id).apply();
		}
		sOpenUDID = id;
	}

	/**
	 * null until sync has run.
	 */
	public static String getOpenUDID() {
		return sOpenUDID;
	}
}
