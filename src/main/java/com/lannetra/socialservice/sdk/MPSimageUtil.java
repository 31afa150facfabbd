/*
 * Turns bitmaps and image files into bytes or thumbnails for sharing. bmpToByteArray encodes a
 * bitmap as PNG bytes, readFromFile reads a byte range of a file, and extractThumbNail decodes a
 * file downsampled and then scaled to fit, or to fill and crop, a target size.
 */
package com.lannetra.socialservice.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MPSimageUtil {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			// Recycling after compress keeps the bytes, but the caller's bitmap is unusable
			// afterwards.
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * Read len bytes from offset, len -1 meaning to the end. Null when the file can't be read.
	 */
	public static byte[] readFromFile(String path, int offset, int len) {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			// For example, a 1000-byte file read from offset 200 gives 800 bytes. A range past the
			// end makes readFully throw, and that leads to null.
			if (len == -1) {
				len = (int) file.length() - offset;
			}
			byte[] data = new byte[len];
			file.seek(offset);
			file.readFully(data);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decode the image file scaled to fit width x height, or to fill it and cut to it when crop.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size; a missing file or a non-image leaves the size at 0
		// or less, and that leads to null.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		double scaleX = options.outWidth * 1.0 / width;
		double scaleY = options.outHeight * 1.0 / height;
		// Note the arguments come height first. For a 320x200 image into 150x150, scaleX is about
		// 2.13 and scaleY about 1.33: a fit takes 2.13 and gives inSampleSize 2, while a crop
		// takes 1.33 and gives inSampleSize 1.
		double scale = crop ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, (int) scale);
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		if (bmp == null) {
			return null;
		}
		int scaledWidth = Math.max(1, (int) Math.round(options.outWidth / scale));
		int scaledHeight = Math.max(1, (int) Math.round(options.outHeight / scale));
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);
		// createScaledBitmap can hand back the same bitmap, which must not be recycled.
		if (thumb != bmp) {
			bmp.recycle();
		}
		// A crop is done only when the scaled image overhangs the target, and it is cut from the
		// centre.
		if (crop && (scaledWidth > width || scaledHeight > height)) {
			Bitmap cropped = Bitmap.createBitmap(thumb, (scaledWidth - width) / 2, (scaledHeight - height) / 2, Math.min(width, scaledWidth), Math.min(height, scaledHeight));
			thumb.recycle();
			thumb = cropped;
		}
		return thumb;
	}
}
