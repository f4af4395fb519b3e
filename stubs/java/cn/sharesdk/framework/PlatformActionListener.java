/* Stand-in for ShareSDK's PlatformActionListener (not served by any registry), written from the app's calls. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> info);

	void onError(Platform platform, int action, Throwable error);

	void onCancel(Platform platform, int action);
}
