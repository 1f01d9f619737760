package cn.com.talsavio.cld.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers. Every file lives in one folder, cld/ on external storage, and is named by the
 * caller. No method throws: failures are printed and reported as null or false.
 */
public class BitmapUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * 图片保存的目录。Read on each call, so the path follows the storage that is mounted at that
	 * moment.
	 */
	private static File getDir() {
		return new File(Environment.getExternalStorageDirectory() + "/cld/");
	}

	/**
	 * 根据地址将图片按指定大小读取成bitmap对象。
	 * The picture is downloaded once and decoded twice, first for its size only. It is shrunk by
	 * a power of two until both sides fit within width and height, so 400x300 asked as 70x70 is
	 * decoded at 1/8 size. It is never stretched up to the asked size. Returns null when the
	 * download or the decoding fails. Call it off the main thread.
	 */
	public static Bitmap revitionImageSize(String path, int width, int height) {
		byte[] data = download(path);
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只读取图片的边框数据
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;// 缩放因子，2的幂
		while ((width > 0 && options.outWidth / sampleSize > width)
				|| (height > 0 && options.outHeight / sampleSize > height)) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Returns the whole response body, or null for a non-200 answer or any error.
	 */
	private static byte[] download(String path) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 保存图片到文件。
	 * A name ending in ".png" is written as PNG, any other as JPEG. A null bitmap writes nothing
	 * and leaves an existing file as it was.
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null || fileName == null) {
			return;
		}
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		writeBitmap(bitmap, getFile(fileName), format);
	}

	/**
	 * 从文件读取图片。Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap getBitmap(String fileName) {
		File file = getFile(fileName);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * 删除图片文件。
	 * A null dir means the picture folder, as in ImgUtil.delete. A missing file or a null name is
	 * ignored.
	 */
	public static void deleteFile(File dir, String fileName) {
		if (fileName == null) {
			return;
		}
		File file = new File(dir == null ? getDir() : dir, fileName);
		if (file.isFile() && !file.delete()) {
			Log.e("BitmapUtil", "delete failed: " + file);
		}
	}

	/**
	 * 缩放图片到指定的宽高。
	 * The result is exactly width x height, so a source of another shape is stretched. The source
	 * is left as it is. Returns null for a null bitmap.
	 */
	public static Bitmap small(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 保存图片到文件，成功返回true。
	 * Always JPEG, whatever the name, and the name is used as given, so getFile with the same name
	 * finds the file. Returns false for a null bitmap or when writing fails.
	 */
	public static boolean saveBitmap2file(Bitmap bitmap, String fileName) {
		if (bitmap == null || fileName == null) {
			return false;
		}
		return writeBitmap(bitmap, getFile(fileName), Bitmap.CompressFormat.JPEG);
	}

	/**
	 * Returns the File for the name in the picture folder, whether or not it exists yet.
	 */
	public static File getFile(String fileName) {
		return new File(getDir(), fileName);
	}

	private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			Log.e("BitmapUtil", "cannot create " + parent);
			return false;
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			boolean ok = bitmap.compress(format, 100, out);
			out.flush();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
