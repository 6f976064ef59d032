package com.belvalio.corelib.images;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: the image is scaled down, then box blurred a few times, which
 * looks close to a gaussian blur. RenderScript is not used.
 */
public class BlurBuilder {
	private static final float BITMAP_SCALE = 0.4f;
	private static final int BLUR_RADIUS = 6;
	private static final int BLUR_PASSES = 2;

	/**
	 * Returns a new, blurred bitmap at 0.4 times the size of image; a drawable stretches it back
	 * when it is shown. The input is neither changed nor recycled. The context is not used.
	 */
	public static Bitmap blur(Context context, Bitmap image) {
		int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
		int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));

		Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);

		// createScaledBitmap returns the input itself when the size does not change.
		if (small != image) {
			small.recycle();
		}

		int[] transposed = new int[width * height];
		for (int i = 0; i < BLUR_PASSES; i++) {
			blurRows(pixels, transposed, width, height, BLUR_RADIUS);
			blurRows(transposed, pixels, height, width, BLUR_RADIUS);
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		output.setPixels(pixels, 0, width, 0, 0, width, height);
		return output;
	}

	/**
	 * Box blurs every row of in (width x height) and writes the result transposed into out
	 * (height x width), so two calls blur both directions. Pixels past the edges repeat the edge.
	 */
	private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
		int div = radius * 2 + 1;

		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;

			for (int i = -radius; i <= radius; i++) {
				int c = in[row + Math.min(Math.max(i, 0), width - 1)];
				a += c >>> 24;
				r += (c >> 16) & 0xFF;
				g += (c >> 8) & 0xFF;
				b += c & 0xFF;
			}

			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);

				// Slide the window one pixel to the right.
				int cOut = in[row + Math.max(x - radius, 0)];
				int cIn = in[row + Math.min(x + radius + 1, width - 1)];
				a += (cIn >>> 24) - (cOut >>> 24);
				r += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
				g += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
				b += (cIn & 0xFF) - (cOut & 0xFF);
			}
		}
	}
}
