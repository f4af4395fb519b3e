/* Stand-in for AndBase's AbFileHttpResponseListener (not served by any registry), written from the app's calls: receives a 2xx body saved to a file in the cache dir. */
package com.ab.http;

import java.io.File;

public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	/** Bytes saved so far out of totalSize (-1 when the server gives no length). */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	public abstract void onSuccess(int statusCode, File file);
}
