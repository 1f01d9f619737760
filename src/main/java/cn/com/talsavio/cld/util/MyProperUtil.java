package cn.com.talsavio.cld.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MyProperUtil {

	/**
	 * 读取assets/config.properties，例如serverUrl和appVersion。
	 * The file is read as ISO-8859-1, as Properties.load(InputStream) does, so non-Latin values
	 * need Unicode escapes. Any failure, including a missing file, is printed and gives an empty
	 * Properties rather than null, so callers can always use getProperty with a default.
	 */
	public static Properties getProperties(Context context) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open("config.properties");
			properties.load(in);
		} catch (Exception e) {
			e.printStackTrace();
			// A read that fails half way may have loaded some keys; drop them all.
			properties.clear();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return properties;
	}
}
