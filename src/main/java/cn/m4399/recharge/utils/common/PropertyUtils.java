/*
 * Keeps a Properties file at filesDir/folder/name. The constructor loads it once if it exists,
 * getProperty reads from memory, and every setProperty rewrites the whole file. I/O errors are
 * logged, not thrown: a failed load starts empty, and a failed save leaves the new value only in
 * memory.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 应用 files 目录下的属性文件，写入即保存
 */
public class PropertyUtils {
	private static final String TAG = "PropertyUtils";

	private File mFile;
	private Properties mProps = new Properties();

	public PropertyUtils(Context context, String folder, String name) {
		File dir = new File(context.getFilesDir(), folder);
		// Creates any missing folders. An existing folder is left as it is.
		dir.mkdirs();
		mFile = new File(dir, name);
		if (mFile.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(mFile);
				mProps.load(is);
			} catch (IOException e) {
				FtnnLog.e(TAG, "Read properties failed: " + mFile);
			} finally {
				close(is);
			}
		}
	}

	public String getProperty(String key, String defValue) {
		return mProps.getProperty(key, defValue);
	}

	public void setProperty(String key, String value) {
		// Memory is updated first, so the value is readable even if the save below fails.
		mProps.setProperty(key, value);
		OutputStream os = null;
		try {
			os = new FileOutputStream(mFile);
			// With a null comment, store writes only its date line before the entries.
			mProps.store(os, null);
		} catch (IOException e) {
			FtnnLog.e(TAG, "Save properties failed: " + mFile);
		} finally {
			close(os);
		}
	}

	/**
	 * Closes quietly so a close error never hides the outcome of the read or write.
	 */
	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
