/* Stand-in for ShareSDK's Platform (not served by any registry), written from the app's calls: "signs in" the account its PlatformDb holds. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	Platform() {
	}

	public void removeAccount() {
		// the stand-in keeps no session to sign out of; showUser asks getDb() each time
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disable) {
		// the stand-in has no client app to hand sign-in to
	}

	/**
	 * Authorizes the account in getDb() and answers on the main thread: onComplete with
	 * {"nickname": its user name}, or onError when the db holds no user id.
	 */
	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(() -> {
			String userId = mDb.getUserId();
			if (userId == null || userId.isEmpty()) {
				mListener.onError(this, ACTION_USER_INFOR, new Throwable("未授权"));
				return;
			}
			HashMap<String, Object> info = new HashMap<>();
			info.put("nickname", mDb.getUserName());
			mListener.onComplete(this, ACTION_USER_INFOR, info);
		});
	}

	public PlatformDb getDb() {
		return mDb;
	}
}
