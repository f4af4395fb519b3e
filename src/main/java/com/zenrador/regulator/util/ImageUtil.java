/*
 * Prepares pictures before upload. getimage decodes a file at a reduced power-of-two sample size,
 * and saveBitmap2file writes a bitmap into the image download directory.
 */
package com.zenrador.regulator.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ab.util.AbFileUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片压缩与保存
 */
public class ImageUtil {

	/**
	 * 按比例缩小解码图片: 先只读尺寸, 再取 2 的幂作 inSampleSize, 使长边不超过 800、短边不超过 480
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		int be = 1;
		// Integer division is used. Example: 3000x2000 gives 750/500 at 4, where 500 is still over
		// 480, so be becomes 8 and the result is about 375x250.
		while (Math.max(w, h) / be > 800 || Math.min(w, h) / be > 480) {
			be *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = be;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 以 JPEG (质量 80) 保存到 图片目录/name, 成功返回 true
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String name) {
		if (bmp == null) {
			return false;
		}
		// try-with-resources closes the stream. Any IOException, such as failing to open the file,
		// makes the method return false.
		try (FileOutputStream out = new FileOutputStream(AbFileUtil.getImageDownFullDir() + "/" + name)) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			return false;
		}
	}
}
