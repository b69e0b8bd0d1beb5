/*
 * Prepares a photo for use: checks for mounted external storage, decodes a reduced-size bitmap,
 * reads its EXIF rotation, rotates it, and writes it as a JPEG under a size limit.
 */
package com.ixvirex.xhz.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片处理
 */
public class PictureUtil {

	/** 是否有SD卡 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 按比例缩小读取图片，长边不超过800像素 */
	public static Bitmap getSmallBitmap_dynamic(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The first decode only reads the size; the sample size then doubles while the halved long
		// side is still at least 800. A 3000×2000 image stops at 2 (3000/4 = 750 < 800) and
		// decodes at 1500×1000, and any image under 1600 pixels on its long side decodes at full
		// size.
		while (Math.max(options.outWidth, options.outHeight) / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 读取图片的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to degrees; other orientation values, a missing
			// tag or a read error give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 旋转图片 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap; for 90 or 270 degrees its width and height are swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 压缩图片到文件，大小不超过maxKB（最低质量10） */
	public static void compressBmpToFile(Bitmap bmp, File file, int maxKB) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 from 100 until the size in whole KB (integer division) is at most
		// maxKB or quality reaches 10, and the last result is written even if still larger; with
		// maxKB 100 a 102,500-byte result counts as 100 KB and is kept.
		while (baos.size() / 1024 > maxKB && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
