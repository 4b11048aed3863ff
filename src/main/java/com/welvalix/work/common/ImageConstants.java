package com.welvalix.work.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.IOUtil;

public class ImageConstants {
	public static final int REQUESTCODE_ALBUM = 0;// 相册请求码
	public static final int REQUESTCODE_CAMERE = 1;// 相机请求码

	/**
	 * Any exception while building the file or the URI is swallowed and gives null, so callers
	 * must check for null.
	 */
	public static Uri getOutputMediaFileUri(Context context) {
		Uri imageUri = null;
		try {
			imageUri = Uri.fromFile(ImageConstants.getOutputMediaFile(context)); // 建立选择的图片路径名imageUri
		} catch (Exception e) {
		}
		return imageUri;
	}

	/**
	 * Names a new JPEG under the "welvalix" folder on external storage, or under the app cache dir
	 * when ExistSDCard is false. It returns null if the folder cannot be created. The file itself
	 * is not created. Names have one-second resolution (IMG_yyyyMMdd_HHmmss.jpg), so two calls
	 * within the same second give the same path.
	 */
	public static File getOutputMediaFile(Context context) {
		File mediaStorageDir;
		File mediaFile = null;
		if (ExistSDCard()) {
			mediaStorageDir = new File(
					Environment.getExternalStorageDirectory(), "welvalix");
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return mediaFile;
				}
			}
		} else {
			mediaStorageDir = context.getCacheDir();
		}
		if (mediaStorageDir != null) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			mediaFile = new File(mediaStorageDir, File.separator + "IMG_"
					+ timeStamp + ".jpg");// 公用图片文件夹路径
		}
		return mediaFile;
	}

	/**
	 * Uses the same folder choice and IMG_ naming as getOutputMediaFile, so both can return the
	 * same path within one second.
	 */
	public static File getDownLoadFile(Context context) {
		File mediaStorageDir;
		File mediaFile = null;
		if (ExistSDCard()) {
			mediaStorageDir = new File(
					Environment.getExternalStorageDirectory(), "welvalix");
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return mediaFile;
				}
			}
		} else {
			mediaStorageDir = context.getCacheDir();
		}
		if (mediaStorageDir != null) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			mediaFile = new File(mediaStorageDir, File.separator + "IMG_"
					+ timeStamp + ".jpg");// 公用图片文件夹路径
		}
		return mediaFile;
	}

	/**
	 * Also true when storage is not mounted but is not removable, so the "welvalix" folder is still
	 * tried in that case.
	 */
	private static boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return !Environment.isExternalStorageRemovable();
		}
	}

	/**
	 * The name carries only the day (welvalix_yyyyMMdd.apk), so every call on the same day gives
	 * the same path.
	 */
	public static File getDownLoadAppFile(Context context) {
		File mediaStorageDir;
		File mediaFile = null;
		if (ExistSDCard()) {
			mediaStorageDir = new File(
					Environment.getExternalStorageDirectory(), "welvalix");
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return mediaFile;
				}
			}
		} else {
			mediaStorageDir = context.getCacheDir();
		}
		if (mediaStorageDir != null) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd")
					.format(new Date());
			mediaFile = new File(mediaStorageDir, File.separator + "welvalix_"
					+ timeStamp + ".apk");
		}
		return mediaFile;
	}

	/**
	 * Downsamples, rotates upright from EXIF and writes a quality-50 JPEG to imageOutPath,
	 * replacing any file there. Returns null if writing fails.
	 */
	public static File CompressImageFile(Context context, String imagepath,
			String imageOutPath) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 先只读取图片尺寸
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath, newOpts);// 此时返回bm为空

		// 按宽度800固定大小缩放
		int be = (int) (newOpts.outWidth / 800f);
		if (be <= 0)
			be = 1;// be=1表示不缩放
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inJustDecodeBounds = false;
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(imagepath, newOpts);
		int degree = readPictureDegree(imagepath);

		// 压缩好比例大小后再进行质量压缩
		File imageFile = new File(imageOutPath);
		FileOutputStream fos = null;
		try {

			if (imageFile != null && imageFile.exists()) {
				imageFile.delete();
			}
			fos = new FileOutputStream(imageFile.getPath());
			// The written JPEG gets no orientation tag, so the pixels are turned here, before
			// compressing.
			bitmap = rotaingImageView(degree, bitmap);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			IOUtil.closeQuietly(fos);
			imageFile = null;
		}
		return imageFile;

	}

	/**
	 * Maps the EXIF orientation to clockwise degrees. Flipped orientations, a missing tag and read
	 * errors all give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Angle 0 still builds a new bitmap. The true flag filters the pixels while transforming.
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
