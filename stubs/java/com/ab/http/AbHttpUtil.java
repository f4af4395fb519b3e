/* Stand-in for AndBase's AbHttpUtil (not served by any registry), written from the app's calls: HttpURLConnection on worker threads, listener callbacks on the main looper. */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbHttpUtil {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "AbHttpUtil");
		t.setDaemon(true);
		return t;
	});

	private final Context mContext;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	private AbHttpUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Unlike AndBase, whose getInstance hands back one shared instance, this stub builds a new
	 * AbHttpUtil on each call.
	 */
	public static AbHttpUtil getInstance(Context context) {
		return new AbHttpUtil(context);
	}

	public void get(String url, AbHttpResponseListener listener) {
		request(url, null, listener);
	}

	/** Appends params to the query of url, which may already end with '?' or '&'. */
	public void get(String url, AbRequestParams params, AbHttpResponseListener listener) {
		String sep = url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
		request(url + sep + params, null, listener);
	}

	/** Sends params as an application/x-www-form-urlencoded UTF-8 body. */
	public void post(String url, AbRequestParams params, AbHttpResponseListener listener) {
		request(url, params.toString(), listener);
	}

	private void request(final String url, final String form, final AbHttpResponseListener listener) {
		mMain.post(listener::onStart);
		POOL.execute(() -> {
			try {
				URL u = new URL(url);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(30000);
				if (form != null) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = c.getOutputStream()) {
						out.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
				final int status = c.getResponseCode();
				if (status / 100 != 2) {
					final String body = read(c.getErrorStream());
					mMain.post(() -> listener.onFailure(status, body, new IOException("HTTP " + status)));
				} else if (listener instanceof AbFileHttpResponseListener) {
					final AbFileHttpResponseListener fileListener = (AbFileHttpResponseListener) listener;
					final File file = save(c, u, fileListener);
					mMain.post(() -> fileListener.onSuccess(status, file));
				} else {
					final String body = read(c.getInputStream());
					mMain.post(() -> ((AbStringHttpResponseListener) listener).onSuccess(status, body));
				}
			} catch (IOException e) {
				final Throwable error = e.getMessage() == null ? new IOException(e.toString(), e) : e;
				mMain.post(() -> listener.onFailure(600, null, error));
			} finally {
				mMain.post(listener::onFinish);
			}
		});
	}

	private String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, null, 0);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Streams the body to the cache dir, in a file named after the url's last path segment. */
	private File save(HttpURLConnection c, URL url, AbFileHttpResponseListener listener) throws IOException {
		String path = url.getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		File file = new File(mContext.getCacheDir(), name.isEmpty() ? "download" : name);
		try (OutputStream out = new FileOutputStream(file)) {
			copy(c.getInputStream(), out, listener, c.getContentLength());
		}
		return file;
	}

	/** Copies in to out, reporting progress to listener (if any) about every 64 KiB and at the end. */
	private void copy(InputStream in, OutputStream out, AbFileHttpResponseListener listener, int total)
			throws IOException {
		try (InputStream input = in) {
			byte[] buf = new byte[8192];
			int n, done = 0, reported = 0;
			while ((n = input.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (listener != null && done - reported >= 65536) {
					reported = done;
					progress(listener, done, total);
				}
			}
			if (listener != null && done != reported) {
				progress(listener, done, total);
			}
		}
	}

	private void progress(AbFileHttpResponseListener listener, int done, int total) {
		mMain.post(() -> listener.onProgress(done, total));
	}
}
