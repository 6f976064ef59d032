package com.belvalio.app.lockscreen365.common;

import java.util.Arrays;
import java.util.List;

/**
 * App related constants
 */
public class AppConstant {

	// Photo album directory
	public static final String PHOTO_ALBUM = "Download/Pic";

	// Number of columns of Grid View
	public static final int NUM_OF_COLUMNS = 3;
	
	// Gridview image padding
	public static final int GRID_PADDING = 8;
	
	/**
	 * Extensions are lowercase with no dot. List.contains compares with equals, so matching is
	 * case-sensitive.
	 */
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");

}
