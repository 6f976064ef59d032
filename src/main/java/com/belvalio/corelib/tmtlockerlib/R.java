package com.belvalio.corelib.tmtlockerlib;

public final class R {
	public static final class drawable {
		public static final int heart = 0x7f020061;
		public static final int heart_border = 0x7f020062;
		public static final int ic_launcher = 0x7f02006d;
	}

	public static final class string {
		public static final int app_name = 0x7f070000;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;

		public static final int AppTheme = 0x7f080001;
	}
}
