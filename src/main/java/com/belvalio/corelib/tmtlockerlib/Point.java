package com.belvalio.corelib.tmtlockerlib;

/**
 * A pattern cell (x is the row and y the column, 0 to 2) or a node centre in pixels.
 */
public class Point {
	public int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
