package com.belvalio.corelib.tmtlockerlib;

import java.util.List;

public class LockPatternUtils {
	/*
	 * Serialize a pattern.
	 * 
	 * @param pattern The pattern.
	 * 
	 * @return The pattern in string form.
	 */
	public static String patternToStringFromPoint(List<Point> pattern) {
		// A null pattern gives an empty string; each point becomes one byte.
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			Point node = pattern.get(i);

			// Byte value is x*3+y; for example, point (1,2) gives 5.
			res[i] = (byte) (node.x * 3 + node.y);
		}
		return new String(res);
	}
}
