/* Stand-in for ShareSDK's QQ platform (not served by any registry), written from the app's calls: just its name. */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
