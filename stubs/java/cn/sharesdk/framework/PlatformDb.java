/* Stand-in for ShareSDK's PlatformDb (not served by any registry), written from the app's calls: the QQ account that signs in (tests put it). */
package cn.sharesdk.framework;

public class PlatformDb {

	private String mUserId;
	private String mUserName;

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void putUserId(String userId) {
		mUserId = userId;
	}

	public void putUserName(String userName) {
		mUserName = userName;
	}
}
