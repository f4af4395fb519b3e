/* Stand-in for AndBase's AbHttpResponseListener (not served by any registry), written from the app's calls: callbacks AbHttpUtil makes on the main thread. */
package com.ab.http;

public abstract class AbHttpResponseListener {

	/** Called first, before the request runs. */
	public void onStart() {
	}

	/** Called last, after onSuccess or onFailure. */
	public void onFinish() {
	}

	/** A non-2xx answer (its status and body) or an I/O error (status 600, no body). */
	public void onFailure(int statusCode, String content, Throwable error) {
	}
}
