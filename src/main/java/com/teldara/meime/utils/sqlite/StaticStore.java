/*
 * Persists app settings, counters, cached strings and login details as key/value pairs in one
 * SharedPreferences file named by PREFERENCES_NAME, so every method opens the same store. Each
 * setter opens the file, puts one value (two in keepOtherInfo) through an Editor and calls commit,
 * which writes synchronously before returning. Each getter reads one key and falls back to a fixed
 * default when the key is absent. clear wipes every key at once, after which all getters return
 * their defaults. Only getWejoyUid, getOId, getOtherTypeId, getLatestVersionCheckTime, getSinceID
 * and getSession guard against a null Context; every other method calls into the Context directly.
 */
package com.teldara.meime.utils.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldara.meime.MainApp;

public class StaticStore {
    /**
     * Every method passes this name to getSharedPreferences, so all keys below share one file and
     * clear removes them together.
     */
    private static final String PREFERENCES_NAME = "com_wejoy_sdk_android";

    /**
     * Stores the mode string as-is under usrconf_popmsg_switch; getPopMessageSwitch returns "on"
     * until something has been stored.
     */
    public static void setPopMessageSwitch(Context context, String mode) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("usrconf_popmsg_switch", mode);
        editor.commit();
    }
    /**
     * Reads usrconf_max_readed_vote_id with default 0; this key is separate from max_vote_id used
     * by getMaxVoteId, so writing one never changes the other.
     */
    public static long getMaxReadedVoteId(Context context){
    	 SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
    	                Context.MODE_APPEND);
    	long maxid= pref.getLong("usrconf_max_readed_vote_id", (long)0);
    	return maxid;
    }
    public static void setMaxReadedVoteId(Context context,long maxid){
    	SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putLong("usrconf_max_readed_vote_id", maxid);
	    editor.commit();
    }
    /**
     * Unread count under usrconf_new_vote_unread, default 0; it is independent of
     * vote_unread_count, which getVoteUnreadCount and saveVoteUnreadCount use.
     */
    public static int getNewVoteUnread(Context context){
    	 SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
    	                Context.MODE_APPEND);
    	int unread= pref.getInt("usrconf_new_vote_unread", 0);
    	return unread;
    }
    public static void setNewVoteUnread(Context context,int unread){
    	SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("usrconf_new_vote_unread", unread);
	    editor.commit();
    }
   

    public static String getPopMessageSwitch(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String value = pref.getString("usrconf_popmsg_switch", "on");
        return value;
    }
    
    /**
     * Stored under usrconf_push_switch; getPushSwitch falls back to "on" when nothing has been
     * saved.
     */
    public static void setPushSwitch(Context context, String mode) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("usrconf_push_switch", mode);
        editor.commit();
    }
    
    public static String getPushSwitch(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String value = pref.getString("usrconf_push_switch", "on");
        return value;
    }
    
    public static void setNightMode(Context context, String mode) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("night_mode", mode);
        editor.commit();
    }
    
    /**
     * Returns the empty string, not null, when no night mode has been saved.
     */
    public static String getNightMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String value = pref.getString("night_mode", "");
        return value;
    }
    
    public static void setOpenAppTimes(Context context, int num) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("open_app_times", num);
        editor.commit();
    }
    
    /**
     * Defaults to 1 rather than 0, so a caller sees 1 before any setOpenAppTimes call.
     */
    public static int getOpenAppTimes(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        int num = pref.getInt("open_app_times", 1);
        return num;
    }
    
    public static void setLastRefuseTime(Context context, long time) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("last_refuse_time", time);
        editor.commit();
    }
    
    /**
     * Defaults to 1, not 0, when no refusal time has been stored under last_refuse_time.
     */
    public static long getLastRefuseTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        long time = pref.getLong("last_refuse_time", 1);
        return time;
    }
    
    public static void setHotNavCache(Context context, String hotNavCache) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("hot_nav_cache", hotNavCache);
        editor.commit();
    }
    
    /**
     * Returns the empty string rather than null when no cache has been saved, so callers can test
     * with isEmpty instead of a null check.
     */
    public static String getHotNavCache(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String value = pref.getString("hot_nav_cache", "");
        return value;
    }
    
    public static void saveMyAtOption(Context context, String mode) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("my_at_option", mode);
        editor.commit();
    }
    
    public static String getMyAtOption(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String value = pref.getString("my_at_option", "");
        return value;
    }
    
    public static void saveFlowMode(Context context, String mode) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("flow_mode", mode);
        editor.commit();
    }
    
    public static void saveMaxVoteId(Context context, long voteId) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("max_vote_id", voteId);
        editor.commit();
    }
    
    /**
     * Reads max_vote_id, the key written by saveMaxVoteId, and returns 0 when no id is stored.
     */
    public static long getMaxVoteId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        long voteId = pref.getLong("max_vote_id", 0);
        return voteId;
    }
    
    public static void saveVoteUnreadCount(Context context, int newVoteCount) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("vote_unread_count", newVoteCount);
        editor.commit();
    }
    
    public static int getVoteUnreadCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        int count = pref.getInt("vote_unread_count", 0);
        return count;
    }

    /**
     * The key is spelled uesr_login_type and getLoginType reads the same spelling, so renaming one
     * without the other would lose stored values.
     */
    public static void keepLoginType(Context context, String typeName) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uesr_login_type", typeName);
        editor.commit();
    }

    /**
     * Returns null, not an empty string, when no login type has been stored.
     */
    public static String getLoginType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String typeName = pref.getString("uesr_login_type", null);
        return typeName;
    }

    public static void keepWejoyUid(Context context, String uid) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("wejoy_uid", uid);
        editor.commit();
    }

    /**
     * Reads cmt with default 0, adds one and commits, so the first call stores 1 and a stored 4
     * becomes 5; resetCmt sets it back to 0 and getCmt reads it.
     */
    public static void increaseCmt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        int cmtTotal = pref.getInt("cmt", 0);
        cmtTotal++;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("cmt", cmtTotal);
        editor.commit();
    }

    public static void resetCmt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("cmt", 0);
        editor.commit();
    }

    public static int getCmt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        int cmtTotal = pref.getInt("cmt", 0);
        return cmtTotal;
    }

    /**
     * Returns null for a null context. Otherwise the passed context is only checked, the read goes
     * through MainApp.getContext(), and "0000" comes back when keepWejoyUid has stored nothing.
     */
    public static String getWejoyUid(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences pref = MainApp.getContext().getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String uid = pref.getString("wejoy_uid", "0000");
        return uid;
    }

    /**
     * 记录第三方登录信息
     *
     * @param context
     * @param oid    第三方登录id
     * @param typeId 当前登录类型
     */
    public static void keepOtherInfo(Context context, String oid, String typeId) {
        // Both values go into one Editor and one commit, so oid and typeId are written together.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("oid", oid);
        editor.putString("typeId", typeId);
        editor.commit();
    }

    /**
     * Returns null for a null context and "0000000" when no oid has been kept.
     */
    public static String getOId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String oid = pref.getString("oid", "0000000");
        return oid;
    }

    /**
     * Returns null both for a null context and when no typeId has been kept, so callers cannot
     * tell the two cases apart.
     */
    public static String getOtherTypeId(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_APPEND);
            String typeId = pref.getString("typeId", null);
            return typeId;
        }
        return null;
    }

    public static void setLatestVersionCheckTime(Context context, long versionCheck) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("versionCheck", versionCheck);
        editor.commit();
    }

    /**
     * Returns 0 both for a null context and when no check time has been stored under versionCheck.
     */
    public static long getLatestVersionCheckTime(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_APPEND);
            long versionCheck = pref.getLong("versionCheck", 0);
            return versionCheck;
        }
        return 0;
    }

    /**
     * Removes every key in the shared file, including session, uid, login details and counters;
     * afterwards each getter returns its default, e.g. getWejoyUid gives "0000" and
     * getPopMessageSwitch gives "on".
     */
    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public static void keepSinceId(Context context, final String since_id) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("since_id", since_id);
        editor.commit();
    }

    /**
     * Returns null for a null context or when keepSinceId has stored no since_id.
     */
    public static String getSinceID(Context context) {
        String since_id = null;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_APPEND);
            since_id = pref.getString("since_id", null);

        }
        return since_id;
    }

    /**
     * The session string lives in the shared file, so clear removes it along with every other key.
     */
    public static void keepSession(Context context, String session) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("session", session);
        editor.commit();
    }

    public static String getSession(Context context) {
        String session = null;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_APPEND);
            session = pref.getString("session", null);

        }
        return session;
    }
}
