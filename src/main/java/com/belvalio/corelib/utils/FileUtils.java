package com.belvalio.corelib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.belvalio.app.lockscreen365.adapters.WallpaperAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen size, bitmap file and picked image helpers.
 */
public class FileUtils {

	/**
	 * Name of the cache file that holds a picked image whose provider gives no readable path.
	 */
	private static final String PICKED_IMAGE_FILE = "picked-image";

	/**
	 * Returns the default display's size in pixels.
	 */
	public static Point getDimension(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		return point;
	}

	/**
	 * Decodes the image file sampled toward width x height. Returns null if the file is missing
	 * or cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path,
			int width, int height) {
		return WallpaperAdapter.decodeFile(path, width, height);
	}

	/**
	 * Writes the bitmap to the file as PNG, replacing its contents.
	 */
	public static void writeBitmapToFile(Bitmap bitmap, File file)
			throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies the file at from to to. Failures are only printed; a missing source leaves the
	 * destination untouched.
	 */
	public static void copyFile(String from, String to) {
		try {
			copyStream(new FileInputStream(from), to);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a file path for an image picked with ACTION_GET_CONTENT: the path of a file: uri,
	 * the MediaStore data column of a content: uri when it names a readable file, otherwise a
	 * copy of the content in the cache directory. Returns null if the image cannot be read.
	 */
	public static String getPath(Uri uri, Context context) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		String path = null;
		try {
			Cursor cursor = resolver.query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null,
					null);
			if (cursor != null) {
				try {
					int column = cursor
							.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (column >= 0 && cursor.moveToFirst()) {
						path = cursor.getString(column);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (RuntimeException e) {
			// Some providers reject the data column; the content is copied instead.
			e.printStackTrace();
		}
		if (path != null && new File(path).canRead()) {
			return path;
		}
		try {
			InputStream in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			File copy = new File(context.getCacheDir(), PICKED_IMAGE_FILE);
			copyStream(in, copy.getPath());
			return copy.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies in to the file at path, closing both streams.
	 */
	private static void copyStream(InputStream in, String path)
			throws IOException {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
