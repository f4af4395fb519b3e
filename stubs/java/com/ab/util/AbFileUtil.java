/* Stand-in for AndBase's AbFileUtil (not served by any registry), written from the app's calls: the image folder and scaled-down decoding. */
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class AbFileUtil {

	/** <external storage>/regulator/images, made if missing; null when it cannot be made. */
	public static String getImageDownFullDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "regulator/images");
		return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
	}

	/**
	 * The image in file, decoded at the largest power-of-two reduction that still covers
	 * width x height; null if the file does not exist. type is the app's only one, 0.
	 */
	public static Bitmap getBitmapFromSD(File file, int type, int width, int height) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
