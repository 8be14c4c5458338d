/*
 * Resolves a picked image's file path and writes a reduced copy of an image file. getPath returns
 * the path of a file URI directly and queries the media store's DATA column for other URIs.
 * compressPicture decodes only the bounds first and picks a power-of-two sample size from them. It
 * then decodes at that size and writes PNG or JPEG according to the target's extension.
 */
package com.jy.wuliuc.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片路径和压缩
 */
public class ImageFactory {
	// 压缩后长边的最大像素
	private static final int MAX_SIDE = 800;

	/**
	 * 取相册选中图片的文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A URI with no scheme is also treated as a plain path.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The result stays null when the query gives no cursor or no row.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 把src图片缩小后写到dst（长边不超过800，质量80）
	 */
	public static void compressPicture(String src, String dst) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int sample = 1;
		// Doubles until the long side divided by sample is at most 800, using integer division.
		// For example, 3000x2000 gives 4 (750x500), and a 1601-pixel side stops at 2 because
		// 1601/2 = 800.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		// An undecodable source yields null, and nothing is written.
		if (bitmap == null) {
			return;
		}
		File file = new File(dst);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The extension check ignores case. Anything other than .png is written as JPEG, and 80 is
		// the quality.
		Bitmap.CompressFormat format = dst.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 80, out);
		} catch (IOException e) {
			LogToFile.saveCrashInfo2File("压缩图片失败:" + e);
		} finally {
			// Recycled whether or not writing succeeded.
			bitmap.recycle();
		}
	}
}
