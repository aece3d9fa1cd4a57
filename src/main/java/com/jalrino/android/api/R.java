package com.jalrino.android.api;

public final class R {
	public static final class drawable {
		public static final int close = 2130837504;
	}
	public static final class attr {
	}
}
