// Stand-in for ShareSDK's OnekeyShare, which no registry serves: only the members this app calls;
// show hands title, text and url to Android's own share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Not carried: Android's share chooser takes only a subject and a text. */
	public void setTitleUrl(String titleUrl) {
	}

	/** Not carried: Android's share chooser takes only a subject and a text. */
	public void setImageUrl(String imageUrl) {
	}

	/** Not carried: Android's share chooser takes only a subject and a text. */
	public void setSite(String site) {
	}

	/** Not carried: Android's share chooser takes only a subject and a text. */
	public void setSiteUrl(String siteUrl) {
	}

	/** Not used: Android's share chooser has its own look. */
	public void setTheme(OnekeyShareTheme theme) {
	}

	/** Nothing to disable: there is no authorisation here. */
	public void disableSSOWhenAuthorize() {
	}

	/** Opens Android's share chooser with the title as subject and the text followed by the url. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
