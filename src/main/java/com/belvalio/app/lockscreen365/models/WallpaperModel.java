/*
 * Holds one integer image value, zero unless given by constructor or setter.
 */
package com.belvalio.app.lockscreen365.models;

public class WallpaperModel {

	public WallpaperModel() {
	}

	public WallpaperModel(int rsImg) {
		this.rsImg = rsImg;
	}

	int rsImg;

	public int getRsImg() {
		return rsImg;
	}

	public void setRsImg(int rsImg) {
		this.rsImg = rsImg;
	}

}
