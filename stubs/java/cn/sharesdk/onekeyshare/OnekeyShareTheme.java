// Stand-in for ShareSDK's OnekeyShare theme, which no registry serves: only the value this app uses.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
