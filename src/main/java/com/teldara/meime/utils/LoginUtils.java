/*
 * Login helpers. One appends a row holding text and a logo resource id, as strings, to a list of
 * maps. The other reports a user as logged in only when a stored uid exists and the local database
 * also returns that user's record.
 */
package com.teldara.meime.utils;

import android.content.Context;

import com.teldara.meime.domain.User;
import com.teldara.meime.utils.sqlite.SqliteStore;
import com.teldara.meime.utils.sqlite.StaticStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginUtils {
	private static final String TENCENT_APPID = "YOUR_TENCENT_APP_ID";
	
	public static void initListData(List<Map<String, String>> listData, String text, int logoResId)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", text);
		map.put("logo", String.valueOf(logoResId));
		listData.add(map);
	}
	
	public static boolean isLogined(Context context)
	{
		boolean result = true;
		String uid = StaticStore.getWejoyUid(context);
		if(uid == null)
		{
			result = false;
		}
		else
		{
				User user = SqliteStore.INSTANCE.getThisUser(context);
				if(user == null)
					result = false;
		}
		return result;
	}
}
