/*
 * Sets up process-wide state as the app starts. The application context goes into a static field
 * for code that has no context of its own, ImageLoader gets a default configuration, and
 * NoticeService is started.
 */
package com.teldara.meime;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teldara.meime.service.notice.NoticeService;

/**
 * The application. Holds the application context for code without one of its own and sets up the
 * image loader that every displayImage call needs. Starts NoticeService, as the boot receiver does,
 * so that notices arrive after an install too.
 */
public class MainApp extends Application {

	/**
	 * Null until onCreate has run.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Runs before any screen exists, so every displayImage call finds the loader configured.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startService(new Intent(this, NoticeService.class));
	}

	public static Context getContext() {
		return context;
	}
}
