package com.teldara.meime.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a font from the assets on every TextView of a view tree.
 */
public class FontHelper {

	private static final String DEFAULT_FONT = "fonts/DroidSansFallback.ttf";
	private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static void applyFont(Context context, View root) {
		applyFont(context, root, DEFAULT_FONT);
	}

	public static void applyFont(Context context, View root, String assetPath) {
		Typeface typeface = fonts.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			fonts.put(assetPath, typeface);
		}
		applyFont(root, typeface);
	}

	private static void applyFont(View view, Typeface typeface) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(group.getChildAt(i), typeface);
			}
		}
	}
}
