/*
 * Keeps one shared pair of lists, integer keys and bitmaps, created on the first getInstance call
 * and returned to all later callers.
 */
package com.belvalio.app.lockscreen365.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class WallpaperSingleton {

	private static WallpaperSingleton singleton = null;
	ArrayList<Integer> keyList = new ArrayList<Integer>();
	private List<Bitmap> bmpList = new ArrayList<Bitmap>();

	public static WallpaperSingleton getInstance() {
		if (singleton == null) {
			singleton = new WallpaperSingleton();
		}

		return singleton;
	}

	public ArrayList<Integer> getKeyList() {
		return keyList;
	}

	/**
	 * Replaces the reference without copying, so later edits by the caller show through the
	 * getter.
	 */
	public void setKeyList(ArrayList<Integer> _keyList) {
		this.keyList = _keyList;
	}

	public List<Bitmap> getBmpList() {
		return bmpList;
	}

	public void setBmpList(List<Bitmap> bmpList) {
		this.bmpList = bmpList;
	}
}
