package com.wa.sdk;

public final class R {

	private R(){}

	public static final class dimen{
		private dimen(){}

		public static final int activity_horizontal_margin = 2131099729;
		public static final int activity_vertical_margin = 2131099730;
	}
}
