package com.teldara.meime.utils.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.MainApp;
import com.teldara.meime.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one SQLite database, open before and after login. The logged-in user is the
 * meime_user row whose uid is the one StaticStore keeps; logout() deletes it.
 */
public enum SqliteStore {
	INSTANCE;

	private static final String DB_NAME = "meime.db";
	private static final int DB_VERSION = 1;
	/** Most hot queries kept, one for each bubble of HotSearchActivity. */
	private static final int HOT_SEARCH_MAX = 9;

	private SQLiteOpenHelper helper;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE meime_user (uid INTEGER PRIMARY KEY, userjson TEXT)");
			db.execSQL("CREATE TABLE meime_userconfig (conf_key TEXT PRIMARY KEY, conf_value TEXT)");
			db.execSQL("CREATE TABLE meime_notice (notice_id INTEGER, noticejson TEXT)");
			db.execSQL("CREATE TABLE meime_unread (unread_field TEXT, unread_count INTEGER)");
			db.execSQL("CREATE TABLE meime_hotsearch (hot_id INTEGER PRIMARY KEY AUTOINCREMENT, hot_query TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public synchronized SQLiteDatabase getSqliteDb(Context context) {
		if (helper == null) {
			helper = new DbHelper(context.getApplicationContext());
		}
		return helper.getWritableDatabase();
	}

	/**
	 * Called at login, after StaticStore has kept the uid and oid. All accounts share the one
	 * database, so this only opens it; false when it cannot be opened.
	 */
	public boolean initDatabase(String oid) {
		try {
			return getSqliteDb(MainApp.getContext()).isOpen();
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * Keeps user as the logged-in user, replacing the one kept before.
	 */
	public void setUser(User user, Context context) {
		SQLiteDatabase db = getSqliteDb(context);
		ContentValues cv = new ContentValues();
		cv.put("uid", user.uid);
		cv.put("userjson", JSONObject.toJSONString(user));
		db.beginTransaction();
		try {
			db.delete("meime_user", null, null);
			db.insert("meime_user", null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The kept user whose uid StaticStore holds, or null while nobody is logged in.
	 */
	public User getThisUser(Context context) {
		String uid = StaticStore.getWejoyUid(context);
		if (uid == null) {
			return null;
		}
		Cursor ci = getSqliteDb(context).query("meime_user", new String[]{"userjson"}, "uid=?",
				new String[]{uid}, null, null, null);
		try {
			if (!ci.moveToFirst()) {
				return null;
			}
			return JSONObject.parseObject(ci.getString(0), User.class);
		} finally {
			ci.close();
		}
	}

	public void logout() {
		getSqliteDb(MainApp.getContext()).delete("meime_user", null, null);
	}

	/**
	 * Returns null when key was never set.
	 */
	public String getUserConfig(String key, Context context) {
		Cursor ci = getSqliteDb(context).query("meime_userconfig", new String[]{"conf_value"},
				"conf_key=?", new String[]{key}, null, null, null);
		try {
			return ci.moveToFirst() ? ci.getString(0) : null;
		} finally {
			ci.close();
		}
	}

	public void setUserConfig(String key, String value, Context context) {
		ContentValues cv = new ContentValues();
		cv.put("conf_key", key);
		cv.put("conf_value", value);
		getSqliteDb(context).replace("meime_userconfig", null, cv);
	}

	/**
	 * The cached hot queries in the order they came, those with an id below maxId; Long.MAX_VALUE
	 * reads the whole cache. Empty, never null, when nothing is cached.
	 */
	public List<String> queryHotSearch(Context context, long maxId) {
		List<String> res = new ArrayList<String>();
		Cursor ci = getSqliteDb(context).query("meime_hotsearch", new String[]{"hot_query"}, "hot_id<?",
				new String[]{String.valueOf(maxId)}, null, null, "hot_id", String.valueOf(HOT_SEARCH_MAX));
		try {
			while (ci.moveToNext()) {
				res.add(ci.getString(0));
			}
		} finally {
			ci.close();
		}
		return res;
	}

	/**
	 * Replaces the cached hot queries with the first nine of hots.
	 */
	public void insertHotSearch(Context context, List<String> hots) {
		SQLiteDatabase db = getSqliteDb(context);
		db.beginTransaction();
		try {
			db.delete("meime_hotsearch", null, null);
			for (int i = 0; i < hots.size() && i < HOT_SEARCH_MAX; i++) {
				ContentValues cv = new ContentValues();
				cv.put("hot_query", hots.get(i));
				db.insert("meime_hotsearch", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
