/*
 * Static helpers for an Android app: Chinese time formatting, image-loader option presets, file
 * creation, deletion, reading and copying, string checks, screen and unit conversions, resource
 * lookup by reflection, and opening a customer-chat screen. Several time methods share one static
 * Calendar through getCalendar. Each of them first calls setTime and then reads fields, so a
 * reading holds only until the next setTime. The file helpers build on one another:
 * makesureFileExist calls makesureParentExist and createNewFile, which wraps __createNewFile, and
 * failures there surface as RuntimeException. A fixed pool of 12 threads and two Random instances
 * are exposed as public statics for other code.
 */
package com.teldara.meime.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCUserConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.teldara.meime.MainApp;
import com.teldara.meime.R;
import com.teldara.meime.domain.User;
import com.teldara.meime.utils.sqlite.SqliteStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil
{
	public static final String WEJOY_AUDIO_PREFIX = "wejoy_audio";

	/**
	 * Shared by isToday, getDisplayTime, getVoteDisplayTime and getPrenticeDetailDisplayTime via
	 * getCalendar. Each of these overwrites its time, so its fields must be read before any other
	 * such call.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Fixed pool of 12 worker threads open to any caller; tasks beyond 12 wait in the pool's
	 * queue.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(12);
	public static Random random = new Random();
	static Random randomSeed = new Random();
	/**
	 * Durations in milliseconds, e.g. MIN_5 is 300000 and DAY_1 is 86400000; getLeftTime divides
	 * by HOUR_1 and DAY_1.
	 */
	public static final long	MIN_5			= 1000 * 60 * 5;
	public static final long	MIN_10			= 1000 * 60 * 10;
	public static final long	MIN_20			= 1000 * 60 * 20;
	public static final long	MIN_30			= 1000 * 60 * 30;
	public static final long	HOUR_1			= 1000 * 60 * 60;
	public static final long	DAY_1			= 1000 * 60 * 60 * 24;
	/**
	 * Detail levels for getLeftTime: MS (0xFFFF) is above SEC (0xFFFE), so the MS level passes
	 * both checks and gets the seconds text plus milliseconds.
	 */
	public static int LEFT_TIME_MS = 0xFFFF;
	public static int LEFT_TIME_SEC = 0xFFFE;
	public final static int SOUND_VOTE					= 0xA001;

	/**
	 * 判断是否为今天
	 * 
	 * @param timestamp
	 * @return true今天 false不是
	 * */
	public static boolean isToday(long timestamp) {
		// 获得系统日历
		Calendar calendar = CommonUtil.getCalendar();
		// 设置保存的时间
		calendar.setTime(new java.util.Date(timestamp));
		// 获取年
		int saveYear = calendar.get(Calendar.YEAR);
		// 获取这一年的第多少天
		int saveDay = calendar.get(Calendar.DAY_OF_YEAR);
		// 设置当前时间
		calendar.setTime(new java.util.Date(System.currentTimeMillis()));
		// 今年
		int thisYear = calendar.get(Calendar.YEAR);
		// 今天是这一年的第几天
		int thisDay = calendar.get(Calendar.DAY_OF_YEAR);
		// True only when both the year and the day-of-year match in the default time zone. For
		// example, 23:59 yesterday and 00:01 today differ in day-of-year and give false.
		return (thisYear == saveYear) && (thisDay == saveDay);
    }

	/**
	 * Renders the whole window, through the root view's drawing cache, into a PNG under the
	 * general cache directory, named by the current millis. Returns that path, or null when no
	 * bitmap is produced or writing throws.
	 */
	public static String snapScreen(View v){
		String fname = SDCardUtil.GENERAL_CACHE_DIR + File.separator + System.currentTimeMillis() + ".png";
		View view = v.getRootView();
		view.setDrawingCacheEnabled(true);// 允许当前窗口保存缓存信息，这样getDrawingCache才会返回一个Bitmap
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();// 获得缓存信息
		if (bmp != null) {
			System.out.println("bitmapgot!");
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(fname);
				// The quality value 100 has no effect for PNG, which is lossless.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				System.out.println("file" + fname + "output done.");
				return fname;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("bitmap is NULL!");
		}
		return null;
	}

	public static DisplayImageOptions getBigImageOptions()
	{
		return getBigImageOptions(false);
	}
	
	public static DisplayImageOptions getBigImageOptions(boolean degrade)
	{
		DisplayImageOptions.Builder builder = getBasicImageOptionsBuilder();
		// A fade duration of 0 ms shows the image at once.
		builder.displayer(new FadeInBitmapDisplayer(0));
		return builder.build();
	}

	public static DisplayImageOptions getListImageOptions()
	{
		return getListImageOptions(100);
	}

	public static DisplayImageOptions getListImageOptions(int delay)
	{
		DisplayImageOptions.Builder builder = getBasicImageOptionsBuilder();
		builder.displayer(new SimpleBitmapDisplayer());
		// The launcher icon is shown both while loading and when loading fails.
		builder.showImageOnLoading(R.drawable.ic_launcher);
		builder.showImageOnFail(R.drawable.ic_launcher);
		return builder.build();
	}

	public static DisplayImageOptions getRoundedUserFaceImageOptions()
	{
		DisplayImageOptions.Builder builder = getBasicImageOptionsBuilder();
		builder.showImageOnLoading(R.drawable.default_avatar_round);
		builder.showImageOnFail(R.drawable.default_avatar_round);
		// Corner radius of 360 px rounds the avatar's corners; the round default avatar covers
		// loading and failure.
		builder.displayer(new RoundedBitmapDisplayer(360));
		return builder.build();
	}
	
	/**
	 * Base for every preset here: caches in memory and on disk, applies EXIF orientation, and
	 * scales to exactly the target size. It also decodes as RGB_565, which is 2 bytes per pixel
	 * with no alpha.
	 */
	private static DisplayImageOptions.Builder getBasicImageOptionsBuilder()
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true);
		return builder;
	}

	/**
	 * Requires an Activity context; any other Context fails the cast with ClassCastException.
	 * Returns the default display's width in pixels.
	 */
	public static final int getWindowsWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 判断一个字符串是否为空字符串
	 * 
	 * @param str
	 * @return 不为空true, 为空false
	 */
	public static boolean isStringNotNull(String str) {
		boolean result = true;
		// Null, the literal text "null" in any letter case, and blank or whitespace-only text all
		// count as empty, so "NULL" and "  " both give false.
		if (str == null || "null".equalsIgnoreCase(str) || "".equals(str.trim())) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 计算一个字符串的长度，大于0xFF的字符(如汉字)记为2个，其余记为1个
	 * @param msg String
	 * @return int
	 */
	public static int textLength(String msg){
		int length = 0;
		for(int i = 0 ; i < msg.length(); i++){
			// For example, "ab中文" gives 6. Each UTF-16 unit counts separately, so a surrogate pair
			// counts 4, and a null msg throws NullPointerException.
			if(msg.charAt(i) > 0xFF){
				length += 2;
			}else{
				length +=1;
			}
		} 
		return length;
	}
	
	public static Calendar getCalendar()
	{
		// Lazily recreates the shared instance if it is null; otherwise returns the same object
		// every time.
		if(calendar == null)
			calendar = Calendar.getInstance();
		return calendar;
	}

	public static String getLeftTime(long time)
	{
		// Defaults to the seconds level, so there is no millisecond suffix.
		return getLeftTime(time,CommonUtil.LEFT_TIME_SEC);
	}
	
	public static String getLeftTime(long time,int showLevel)
	{
		// time is an absolute epoch-millis deadline; when it is now or already past, the result
		// stays an empty string.
		long leftTime = time - System.currentTimeMillis();
		String result = "";
		if(leftTime > 0)
		{
			// E.g. 90061001 ms left gives 1天1小时1分1秒, plus ".001" at the MS level.
			int day = (int)(leftTime / DAY_1);
			leftTime = leftTime % DAY_1;
			int hour = (int)(leftTime / HOUR_1);
			leftTime = leftTime % HOUR_1;
			int min = (int)(leftTime / (60 * 1000)); 
			leftTime = leftTime % (60 * 1000);
			int sec = (int)(leftTime / (1000));
			int ms = (int)(leftTime % (1000));
			// The padded strings are used only when day is 0. For example, 3725000 ms left gives
			// 1小时02分05秒 and 125000 gives 02分05秒, while the day form prints raw numbers.
			String minstr = min < 10 ? "0" + min:"" + min;
			String secstr = sec < 10 ? "0" + sec:"" + sec;
			// A showLevel below LEFT_TIME_SEC skips both blocks and returns an empty string.
			if(showLevel >= CommonUtil.LEFT_TIME_SEC)
			{
				if(day > 0)
					result = day + "天" + hour + "小时" + min + "分" + sec + "秒";
				else
					if(hour > 0)
						result = hour + "小时" + minstr + "分" + secstr + "秒";
					else
						result = minstr + "分" + secstr + "秒";
			}
			if(showLevel >= CommonUtil.LEFT_TIME_MS)
			{
				// Pads milliseconds to three digits, e.g. 7 becomes 007 and 45 becomes 045.
				String msstr = ms < 10 ? "00" + ms:ms < 100 ? "0" + ms : "" + ms;
				result += "." + msstr;
			}
		}
		return result;
	}
	
	/**
	 * Multiplies by screen density and adds 0.5 before truncating, which rounds positive values to
	 * nearest. For example, 3 dip at density 1.5 is 4.5, which gives 5 px.
	 */
	public static int dip2px( Context context, float dipValue){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue * scale + 0.5f);
	}
	
	/**
	 * Inverse of dip2px with the same rounding: 5 px at density 1.5 is 3.33, which gives 3 dip.
	 */
	public static int px2dip(Context context, float pxValue){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Formats as 今天, or as M月D日 plus two spaces, then the period word and 24-hour hour from
	 * getAMPMString, then a colon and a two-digit minute. For example, today at 14:05 gives
	 * 今天下午14:05. Today is judged by comparing a fresh Calendar with the shared one.
	 */
	public static String getDisplayTime(long time)
	{
		getCalendar().setTime(new Date(time));
		int min = getCalendar().get(Calendar.MINUTE);
		String minstr = min < 10 ? "0" + min : "" + min;
		
		String s = (Calendar.getInstance().get(Calendar.YEAR) == getCalendar().get(Calendar.YEAR) && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == getCalendar().get(Calendar.DAY_OF_YEAR) ? 
			"今天" : getCalendar().get(Calendar.MONTH)+1 + "月" + getCalendar().get(Calendar.DAY_OF_MONTH) + "日  ") + 
			 getAMPMString(getCalendar()) + ":" + minstr;
		return s;
	}

	/**
	 * Buckets the 24-hour hour: 0–4 凌晨, 5–9 早上, 10–11 上午, 12 中午, 13–19 下午, 20–23 晚上. The hour is
	 * appended unpadded, e.g. 9 gives 早上9.
	 */
	private static String getAMPMString(Calendar calendar)
	{
		String s = "";
		if(calendar.get(Calendar.HOUR_OF_DAY) <= 4)
			s = "凌晨";
		else
			if(calendar.get(Calendar.HOUR_OF_DAY) <= 9)
				s = "早上";
			else
				if(calendar.get(Calendar.HOUR_OF_DAY) <= 11)
					s = "上午";
				else
					if(calendar.get(Calendar.HOUR_OF_DAY) == 12)
						s = "中午";
					else
						if(calendar.get(Calendar.HOUR_OF_DAY) <= 19)
							s = "下午";
						else
							s = "晚上";
		return s + calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static String getVoteDisplayTime(long time)
	{
		String s = "";
		getCalendar().setTime(new Date(time));
		// A different calendar year falls back to the full getDisplayTime form, so a time from
		// yesterday across New Year shows a date.
		if(Calendar.getInstance().get(Calendar.YEAR) != getCalendar().get(Calendar.YEAR))
			s = getDisplayTime(time);
		else
		{
			// Within the same year the day-of-year difference is bucketed: 0, then 1, 2–7, 8–14,
			// 15–30, 31–90 and over 90. For example, 10 days ago gives 1周之前.
			int daysInterval = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - getCalendar().get(Calendar.DAY_OF_YEAR);		//with in this year
			if(daysInterval == 0)
				s = "今天";
			else
				if(daysInterval <= 1)
					s = "1天之前";
				else
					if(daysInterval <= 7)
						s = "几天之前";
					else
						if(daysInterval <= 14)
							s = "1周之前";
						else
							if(daysInterval <= 30)
								s = "2周之前";
							else
								if(daysInterval <= 90)
									s = "1个月之前";
								else
									s = "几个月之前";
		}
		return s;
	}


	/**
	 * true if filepath isn't NULL and file is existed!<BR>
	 */
	public static boolean doesExisted(String filepath)
	{
		// Null or empty paths give false without touching the file system.
		if(TextUtils.isEmpty(filepath))
			return false;
		return doesExisted(new File(filepath));
	}
	
	/**
	 * true if file isn't NULL and file is existed!<BR>
	 */
	public static boolean doesExisted(File file)
	{
		return file != null && file.exists();
	}

	/**
	 * Tries up to maxRetryCount deletions back to back with no delay, treating counts below 1 as
	 * 5. Returns true only if a delete succeeded. A null file, a directory or a missing path ends
	 * at once with false.
	 */
	public static boolean deleteDependon(File file, int maxRetryCount) {
		if (maxRetryCount < 1) {
            maxRetryCount = 5;
        }
		boolean isDeleted = false;
		if (file != null) {
			int retryCount = 1;
			while (!isDeleted && retryCount <= maxRetryCount) {
				// The check runs on every pass, so a file removed elsewhere between attempts also
				// ends the loop with false.
				if (file.isFile() && file.exists()){
					isDeleted = file.delete();
					if (!isDeleted) {
						retryCount++;
						continue;
					}
				} else {
					break;
				}
			}
		}
		return isDeleted;
	}

	/**
	 * Try to delete the file while it isn't empty and be deleted, 
	 * at most {@code maxRetryCount} times<BR>
	 */
	public static boolean deleteDependon(String filepath, int maxRetryCount)
	{
		if(TextUtils.isEmpty(filepath))
			return false;
		return deleteDependon(new File(filepath), maxRetryCount);
	}

	/**
	 * Try to delete the file while it isn't empty and be deleted, 
	 * at most retry 5 times<BR>
	 */
	public static boolean deleteDependon(String filepath)
	{
		// 0 is below 1, so the File overload turns it into the default of 5 attempts.
		return deleteDependon(filepath, 0);
	}

	/**
	 * Acts only when the file is missing: parents are made first, then an empty file, so an
	 * existing file keeps its content. Throws RuntimeException when either step fails.
	 */
	public static void makesureFileExist(File file)
	{
		if(file != null && !file.exists())
		{
			makesureParentExist(file);
			createNewFile(file);
		}
	}
	
	public static void makesureParentExist(File file)
	{
		if(file != null)
		{
			File parent = file.getParentFile();
			if(parent != null && !parent.exists() ){
				mkdirs(parent);
			}
		}
	}

	public static void makesureFileExist(String filePath)
	{
		if(filePath != null)
			makesureFileExist(new File(filePath));
	}
	
	/**
	 * Throws RuntimeException only when the directory is missing and mkdirs fails; an existing
	 * directory is left alone.
	 */
	public static void mkdirs(File dir) {
		if (dir != null) {
			if(!dir.exists() && !dir.mkdirs()){
				throw new RuntimeException("fail to make " + dir.getAbsolutePath());
			}
		}
	}

	/**
	 * Turns a false result from __createNewFile into RuntimeException. Unlike makesureFileExist,
	 * it replaces an existing file with an empty one.
	 */
	public static void createNewFile(File file) {
		if (file != null) {
			if(!__createNewFile(file)){
				throw new RuntimeException(file.getAbsolutePath() + " doesn't be created!");
			}
		}
	}

	/**
	 * No-op for null or a missing file; a failed delete throws RuntimeException.
	 */
	public static void delete(File f) {
		if (f != null && f.exists()) {
			if(!f.delete()){
				throw new RuntimeException(f.getAbsolutePath() + " doesn't be deleted!");
			}
		}
	}

	/**
	 * Makes parent directories, deletes any existing file (throwing if that fails) and creates a
	 * fresh empty one. An IOException from creation is printed and yields false.
	 */
	public static boolean __createNewFile(File file)
	{
		boolean result = false;
		if (file != null) {
			makesureParentExist(file);
			if (file.exists()) {
				delete(file);
			}
			try {
				result = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Sizes the buffer from available() and reads into it with one read call. Returns null when
	 * the file can't be opened; the exception is printed.
	 */
	public static byte[] readFile(String filepath)
	{
		byte[] fbuf = null;
		FileInputStream inStream = null;
		try
		{
			inStream = new FileInputStream(new File(filepath));
			fbuf = new byte[inStream.available()];
			inStream.read(fbuf);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(inStream != null)
				try
				{
					inStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		return fbuf;
	}
	
	/**
	 * rapid copy file, from source to target
	 */
	public static void fastCopy(String source, String target, boolean append)
	{
		fastCopy(new File(source), new File(target), append);
	}

	/**
	 * warning: the sourceFile must exist.
	 */
	public static void fastCopy(File aSourceFile, File aTargetFile, boolean aAppend) 
	{
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			long bytesTransferred;
			inStream = new FileInputStream(aSourceFile);
			inChannel = inStream.getChannel();
			outStream = new FileOutputStream(aTargetFile, aAppend);
			outChannel = outStream.getChannel();
			bytesTransferred = 0;
			// Loops because one transferTo call may move fewer bytes than asked; each pass resumes
			// at the count already copied.
			while (bytesTransferred < inChannel.size()) {
				bytesTransferred += inChannel.transferTo(bytesTransferred,
						inChannel.size() - bytesTransferred, outChannel);
			}

		} catch (Exception e) {
			DebugUtil.error(e.getMessage());
		} finally {
			try {
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
				if (inStream != null)
					inStream.close();
				if (outStream != null)
					outStream.close();
			} catch (Exception e) {
				DebugUtil.error(e.getMessage());
			}
		}
	}

	/**
	 * Separators include ASCII and fullwidth commas, space, semicolon, period and 。.
	 */
	private static final Pattern pattern = Pattern.compile(",|，| |;|\\.|。");//根据正则去匹配标签  
	/**
	 * Splits on any single separator. Adjacent separators leave empty strings between them and
	 * trailing empties are dropped, e.g. "a,,b." gives [a, , b].
	 */
	public static String[] parsePattern(String tag){
		String[] tags=pattern.split(tag);
		return tags;
	}

	/**
	 * Same test as isStringNotNull: null, "null" in any letter case, and blank text all give
	 * false.
	 */
	public static boolean isNotNull(String str){
		boolean result=true;
		if(str==null||"null".equalsIgnoreCase(str)||"".equals(str.trim())){
			result=false;
		}
		return result;
	}

	/**
	 * 将XML的ID转成R.java文件中的ID
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static int getResId(String name) throws Exception{
		// Reads the public static field with this name on R.id by reflection; getInt ignores its
		// argument for a static field. An unknown name throws NoSuchFieldException.
		Class ownerClass = R.id.class;
		Field f = ownerClass.getField(name);
		int resid = f.getInt(0);
		return resid;
	}

	/**
	 * 将Drawable的ID转成R.java文件中的ID
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static int getDrawableId(String name) throws Exception{
		// Same reflection lookup against R.drawable; unknown names throw NoSuchFieldException.
		Class ownerClass = R.drawable.class;
		Field f = ownerClass.getField(name);
		int resid = f.getInt(0);
		return resid;
	}

	public static long getCurrentTimeMillis(){
		long currentTimeMillis =	System.currentTimeMillis();
		return currentTimeMillis;
	}

	/**
	 *验证输入的手机号是否有效
	 * @param number
	 * @return
	 */
	public static boolean checkPhoneNumber(String number) {
		// 去掉空格
		String num = number.replace(" ", "");
		// Accepts only a 1 followed by exactly ten digits once spaces are removed. An 11-digit
		// number written in space-separated groups passes, while dashes or a leading plus sign
		// fail. A null number throws NullPointerException.
		Pattern p = Pattern.compile("1\\d{10}");
		Matcher m = p.matcher(num);
		if (m.matches() && (num.length() == 11)) {
			return true;
		}
		return false;
	}

	public static String getPrenticeDetailDisplayTime(Long systemTime) {
		// MONTH is zero-based, hence the +1, e.g. a time on January 5 gives 1月5号. A null
		// systemTime throws NullPointerException when unboxed.
		getCalendar().setTime(new Date(systemTime));
		int month = getCalendar().get(Calendar.MONTH)+1;
		int day = getCalendar().get(Calendar.DAY_OF_MONTH);
		String s = month + "月" + day + "号";
		return s;
	}

	/**
	 * Returns the date as yyyy-MM-dd text in the default time zone.
	 */
	public static String formatDate(Long time){
        //获得当前日期
        Date date = new Date();
        //SimpleDateFormat 设置转换类型
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //Data 数据格式的日期 time是你传入的时间
        date.setTime(time);
        //String 是字符型日期
        String str = sdf.format(date);

        return str;
    }

	/**
	 * Returns screen width in pixels scaled by i, e.g. a display 1080 px wide with i of 0.5 gives
	 * 540.0.
	 */
	public static double getWidth(Context context, double i){
		WindowManager wm = (WindowManager) context.getSystemService(Context.
				WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		return width * i;
	}


	//生成临时文件名
	public static String getTempFileName()
	{
		// Unique only per millisecond: two calls in the same millisecond return the same name.
		return "change_head"+System.currentTimeMillis();
	}

	/**
	 * Opens the MCClient conversation screen after passing user details to MCUserConfig. Fixed
	 * default name, phone and extra fields are sent unless the user is logged in. In that case
	 * both maps are cleared and only the local user's username and uid are sent.
	 */
	public static void openMeiQia() {
		MCOnlineConfig mcOnlineConfig = new MCOnlineConfig();
		//初始化 MCUserConfig 对象
		MCUserConfig mcUserConfig = new MCUserConfig();

		Map<String, String> userInfo = new HashMap<String, String>();
		/** 用户姓名  real_name 该key对应客户端字段 realName **/
		userInfo.put("realName","real_name");

		/** 用户电话  130000000 该key对应客户端字段 tel **/
		userInfo.put("tel","130000000");

		//以下为商户自定义字段
		Map<String, String> userInfoExtra = new HashMap<String, String>();
		/** 自定义字段key值为 extra_key , value值为 extra_value **/
		userInfoExtra.put("extra_key","extra_value");
		userInfoExtra.put("gold", "10000");

		// isLogined has just checked that getThisUser returns a user, so user is non-null here.
		if (LoginUtils.isLogined(MainApp.getContext())) {
			// 已登录：把本地保存的用户（昵称和 uid）传给美洽
			User user = SqliteStore.INSTANCE.getThisUser(MainApp.getContext());
			userInfo.clear();
			userInfo.put("realName", user.username);
			userInfoExtra.clear();
			userInfoExtra.put("uid", "" + user.uid);
		}
		mcUserConfig.setUserInfo(MainApp.getContext(),userInfo,userInfoExtra,null);
		//打开对话界面
		MCClient.getInstance().startMCConversationActivity(mcOnlineConfig);
	}

	//获取本机当前绑定的手机号码
	public static String getUserMobileNum()
	{
		// getLine1Number can return null or an empty string when the SIM doesn't hold the number,
		// and it needs the phone-state permission.
		TelephonyManager tm=	(TelephonyManager)MainApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String phoneId = tm.getLine1Number();
		return phoneId;
	}
}
