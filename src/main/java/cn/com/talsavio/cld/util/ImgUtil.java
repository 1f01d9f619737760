/*
 * Saves, loads and deletes images in an image folder under the external storage root, whose path
 * is read once when the instance is created.
 */
package cn.com.talsavio.cld.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImgUtil {
	

	private final String path = Environment.getExternalStorageDirectory().getPath();
	

	public void delete(File dirFle, String flieName) {
		
		// With no directory given, the whole image folder is the target, and a file name overrides
		// both; recursive calls pass null names, so each child is handled as itself.
		File file = dirFle;
		if(dirFle == null)
			file = new File(path + "/image");
		
		if(flieName != null)
			file = new File(path + "/image/"+flieName);
		
	  if (file.isFile()) {

	   file.delete();

	  } else if (file.isDirectory()) {

	   File[] childFiles = file.listFiles();

	   if (childFiles == null || childFiles.length == 0) {

	    file.delete();

	    return;

	   }

	   for (int i = 0; i < childFiles.length; i++) {

	    delete(childFiles[i], null);

	   }

	   // The directory goes last because File.delete fails on a directory that still has entries.
	   file.delete();
	   
	  }

	 }
	

	/**
	 * 将Drawable写入SDcard的image文件夹下
	 * @param dw
	 * @param fileNa
	 */
	public void saveFile(Drawable dw, String fileNa) {
		BufferedOutputStream bos = null;
		try {
			// A drawable that is not a BitmapDrawable throws here and is caught below, so nothing
			// is written.
			BitmapDrawable bd = (BitmapDrawable) dw;
			Bitmap bm = bd.getBitmap();

			// maiduo为SD卡根目录，ad为其下的image目录，fileNa为保存的文件名
			
			File file = new File(path + "/image/" + fileNa);
			
			boolean sdCardExist = Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);

			// Folders are created only when storage is mounted; otherwise opening the stream fails
			// and the error is only logged.
			if (sdCardExist) {

				File maiduo = new File(path);
				File ad = new File(path + "/image");
				if (!maiduo.exists()) {
					maiduo.mkdir();
				}

				if (!ad.exists()) {
					ad.mkdir();
				}

				if (!file.exists()) {
					file.createNewFile();
				}

			}

			bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从SDcard的image文件夹读取图片
	 * 
	 * @param imageName
	 * @return
	 */
	public Drawable useTheImage(String imageName) {

		BitmapDrawable drawable = null;
		
		// The name is lowercased before lookup; a missing file or a failed decode gives null.
		String imageSDCardPath = path+"/image/"+imageName.toLowerCase();
		

		File file = new File(imageSDCardPath);

		if (file.exists()) {

			Bitmap bmpDefaultPic;

			bmpDefaultPic = BitmapFactory.decodeFile(imageSDCardPath,
					null);

			if (bmpDefaultPic != null) {

				drawable = new BitmapDrawable(bmpDefaultPic);

			}

		}

		return drawable;
	}

}
