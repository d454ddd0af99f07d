/*
 * Manages files on external storage: it checks whether the card is mounted and has room, builds
 * folder chains, and keeps a byte cache in which each key is a file name inside GENERAL_CACHE_DIR.
 * Static helpers work on any path. The cache methods run on the instance from getInstance, which
 * creates the cache folder on its first call so that later writes have a parent directory. Cache
 * writes, reads, size and clearing all resolve against that one folder. They report failure
 * through return values or logs, not exceptions.
 */
package com.teldara.meime.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SDCardUtil {

	/******************************* SD卡操作 **********************************************/

	/** 系统SD存放位置 */
	public static final String SD_STORE_ROOT = "luckyclub";

	/**
	 * Resolved once when the class loads, from the external storage root at that moment; every
	 * cache method builds its paths from it.
	 */
	public static final String GENERAL_CACHE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ SD_STORE_ROOT + File.separator + "Cache";

	/**
	 * Measured in whole MB, matching freeSpaceOnSd; isSDCardWritable returns false below 5.
	 */
	public static final int MINIMUM_SDCARD_SPACE = 5;

	public static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Bytes available to apps are divided by MB and then truncated: 2,000 blocks of 4096 bytes
		// is 8,192,000 bytes, about 7.8, so 7 is returned.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;

		return (int) sdFreeMB;
	}

	public static final int MB = 1024 * 1024;

	public static boolean isSDCardReadable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Needs both a mounted card and at least MINIMUM_SDCARD_SPACE whole MB free.
	 */
	public static boolean isSDCardWritable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& freeSpaceOnSd() >= MINIMUM_SDCARD_SPACE;
	}

	public static File createFolder(String path) {
		File filef = new File(path);
		if (!filef.exists()) {
			// Builds the path one segment at a time so that each missing parent is made by mkdir.
			// For /sd/x the split yields an empty first part, giving the prefixes /, /sd/ and
			// /sd/x/ in turn. The File returned is the last prefix built.
			String[] subfolders = path.split(File.separator);
			StringBuilder sb = new StringBuilder();
			for (String subfolder : subfolders) {
				sb.append(subfolder).append(File.separator);
				filef = new File(sb.toString());
				if (!filef.exists()) {
					filef.mkdir();
				}
			}
		}

		return filef;
	}

	public static File createFile(String path, String file) throws Exception {
		createFolder(path);

		File filef = new File(path + File.separator + file);
		if (!filef.exists()) {
			// An existing file is returned as it is; a false result from createNewFile is turned
			// into an Exception.
			if (!filef.createNewFile()) {
				throw new Exception("create file failed");
			}
		}
		return filef;
	}

	public static boolean isFileExisted(String filepath) {
		File file = new File(filepath);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	public static SDCardUtil getInstance() {

		// Creates the cache folder only on the first call, before the instance exists.
		if (instance == null) {
			String cachefolder = GENERAL_CACHE_DIR;
			File file = new File(cachefolder);
			if (!file.exists()) {
				SDCardUtil.createFolder(cachefolder);
			}
			instance = new SDCardUtil();
		}

		return instance;

	}

	private static SDCardUtil instance = null;

	public long getCacheSize() {
		try {
			File file = new File(GENERAL_CACHE_DIR);

			// A missing cache folder, or any exception while walking it, yields 0.
			if (file.exists())
				return getTotalSizeOfFilesInDir(file);

		} catch (Exception e) {
		}

		return 0;
	}

	private long getTotalSizeOfFilesInDir(final File file) {
		if (file.isFile())
			return file.length();
		// listFiles gives null for anything that is not a listable directory, which then adds 0 to
		// the total.
		final File[] children = file.listFiles();
		long total = 0;
		if (children != null)
			for (final File child : children)
				total += getTotalSizeOfFilesInDir(child);
		return total;
	}

	// 清除文件夹中的文件
	public boolean clearCache() {
		boolean haderror = false;
		try {

			File file = new File(GENERAL_CACHE_DIR);
			// Removes files at every depth but leaves the folder tree in place; the result is
			// false only if an exception escapes.
			deleteTotalFilesInDir(file);

		} catch (Exception e) {
			haderror = true;
		}
		return !haderror;
	}

	private void deleteTotalFilesInDir(File file) {
		if (file.isFile())
			file.delete();

		final File[] children = file.listFiles();
		if (children != null)
			for (final File child : children)
				deleteTotalFilesInDir(child);
	}

	public void setGeneralCache(String cacheKey, byte[] cacheValue) {
		String cachefolder = GENERAL_CACHE_DIR + File.separator + cacheKey;
		FileOutputStream fout = null;
		try {

			File f = new File(cachefolder);
			// Any old entry is deleted before the whole array is written in one call; errors are
			// logged and not passed on to the caller.
			if (f.exists()) {
				f.delete();
			}
			fout = new FileOutputStream(cachefolder);

			fout.write(cacheValue);
			fout.flush();
			fout.close();

		} catch (Exception e) {
			if (e != null) {
				Log.e("SDCardUtil.setGeneralCache", e.getMessage());
			}
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (Exception e) {
			}
		}

	}

	public void removeCache(String cacheKey) {
		removeFile(GENERAL_CACHE_DIR + File.separator + cacheKey);
	}

	public void removeFile(String fpath) {
		try {

			File f = new File(fpath);
			if (f.exists()) {
				// A missing file is ignored.
				f.delete();
			}

		} catch (Exception e) {
			if (e != null) {
				Log.e("SDCardUtil.setGeneralCache", e.getMessage());
			}
		}
	}

	public boolean isCacheExist(String cacheKey) {
		return isFileExist(GENERAL_CACHE_DIR + File.separator + cacheKey);
	}

	public boolean isFileExist(String cachePath) {
		try {
			if (cachePath != null) {
				File f = new File(cachePath);
				return f.exists();
			}
		} catch (Exception e) {

		}
		return false;
	}

	public InputStream getFileAsStream(String fpath)
			throws FileNotFoundException {
		// A null path gives null rather than an exception; a missing file throws
		// FileNotFoundException.
		if (fpath == null) {
			return null;
		} else {
			return new FileInputStream(fpath);
		}
	}

	public byte[] getGeneralCache(String cacheKey) {
		if (cacheKey == null) {
			return null;
		}

		String cachefolder = GENERAL_CACHE_DIR + File.separator + cacheKey;

		byte[] bytes = null;
		FileInputStream fin = null;
		try {
			// Copies the file in 1024-byte chunks until read reports the end of the stream.
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			fin = new FileInputStream(new File(cachefolder));
			int len;
			while ((len = fin.read(buffer)) > 0) {
				bout.write(buffer, 0, len);
			}

			bytes = bout.toByteArray();
			fin.close();
			bout.close();
		} catch (Exception e) {

		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception e) {
			}
		}

		// Null when the key is null or the file could not be read, for example when it is absent.
		return bytes;

	}

}
