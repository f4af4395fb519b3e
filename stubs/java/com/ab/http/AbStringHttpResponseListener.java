/* Stand-in for AndBase's AbStringHttpResponseListener (not served by any registry), written from the app's calls: receives a 2xx body as a UTF-8 string. */
package com.ab.http;

public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	public abstract void onSuccess(int statusCode, String content);
}
