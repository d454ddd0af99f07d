// Stand-in for ShareSDK, which no registry serves: only the members this app calls; shares go to
// Android's own share chooser (see OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Nothing to initialise: OnekeyShare hands its content to Android's share chooser. */
	public static void initSDK(Context context) {
	}
}
