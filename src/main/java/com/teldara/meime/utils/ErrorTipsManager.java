/*
 * Shows short error toasts on the main thread, limiting each message code to one toast per 5000
 * ms. Both processError overloads check and update errorMsgDict, which maps each code to its last
 * display time. They then post a message to a new MErrHandler bound to the context's main looper,
 * so they can be called from any thread. All custom texts share the WHAT_SOME_COMMON key and
 * therefore one time window.
 */
package com.teldara.meime.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.concurrent.ConcurrentHashMap;

public class ErrorTipsManager
{
	public static final int		WHAT_SOME_WRONG		= 0x9873;
	public static final int		WHAT_SOME_NETERROR	= 0x9874;
	public static final int		WHAT_SOME_NOMORE	= 0x9875;
	public static final int		WHAT_SOME_COMMON		= 0x9999;
	/**
	 * Message code mapped to the epoch millis when its toast was last queued.
	 */
	public static ConcurrentHashMap<Integer,Long> errorMsgDict = new ConcurrentHashMap<Integer,Long>();
	
	public static void processError(Context context, String text)
	{
		Long lastShow = errorMsgDict.get(WHAT_SOME_COMMON);
		if(lastShow == null || System.currentTimeMillis() - lastShow > 5000)
		{
			errorMsgDict.put(WHAT_SOME_COMMON, System.currentTimeMillis());
			MErrHandler handler = new MErrHandler(context);
			Message msg = handler.obtainMessage(WHAT_SOME_COMMON);
			msg.obj = text;
			msg.sendToTarget();
		}
	}
	
	public static void processError(Context context, int what)
	{
		Long lastShow = errorMsgDict.get(what);
		// A code with no case in handleMessage still gets its timestamp recorded, but no toast
		// appears.
		if(lastShow == null || System.currentTimeMillis() - lastShow > 5000)
		{
			errorMsgDict.put(what, System.currentTimeMillis());
			MErrHandler handler = new MErrHandler(context);
			Message msg = handler.obtainMessage(what);
			msg.obj = context;
			msg.sendToTarget();
		}
	}
	
	private static class MErrHandler extends Handler
	{
		Context context = null;
		
		public MErrHandler(Context context)
		{
			// Binding to the main looper makes handleMessage, and so Toast.show, run on the UI
			// thread whichever thread called processError.
			super(context.getMainLooper());
			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case WHAT_SOME_COMMON:
					String text = (String)msg.obj;
					if(context != null)
						Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					break;
				case WHAT_SOME_WRONG:
					if(context != null)
						Toast.makeText(context, "出错啦...", Toast.LENGTH_SHORT).show();
					break;
				case WHAT_SOME_NETERROR:
					if(context != null)
						Toast.makeText(context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				case WHAT_SOME_NOMORE:
					if(context != null)
						Toast.makeText(context, "没有更多啦", Toast.LENGTH_SHORT).show();
					break;
					
			}
		};
	}
}
