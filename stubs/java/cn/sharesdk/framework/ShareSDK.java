/* Stand-in for ShareSDK's ShareSDK (not served by any registry), written from the app's calls: hands out one Platform per name; nothing to start or stop, as nobody is really signed in. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<>();

	public static void initSDK(Context context) {
		// no service behind the stand-in to set up
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		return PLATFORMS.computeIfAbsent(name, n -> new Platform());
	}

	public static void stopSDK(Context context) {
		// no service behind the stand-in to release
	}

	public static void removeCookieOnAuthorize(boolean remove) {
		// the stand-in has no web sign-in page keeping cookies
	}
}
