package com.zenlanor.privacysecurity.library;

public final class R {

	public static final class anim {
		public static final int popwindow_fade_in = 0x7f040019;
		public static final int popwindow_fade_out = 0x7f04001a;
	}

	public static final class attr {
		public static final int aspect = 0x7f010000;
		public static final int pager = 0x7f010001;
	}

	public static final class color {
		public static final int fc_bg = 0x7f070003;
		public static final int pattern_path_line = 0x7f070000;
		public static final int pattern_path_line_white = 0x7f070002;
		public static final int pattern_path_trace_line = 0x7f070001;
		public static final int pin_bg = 0x7f070004;
	}

	public static final class drawable {
		public static final int btn_appbar_more = 0x7f020095;
		public static final int ic_launcher = 0x7f0200c9;
	}

	public static final class string {
		public static final int app_name = 0x7f080000;
	}

	public static final class style {
		public static final int AnimationPopupwindow = 0x7f090002;
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
	}

	public static final class styleable {
		public static final int LockPatternView_aspect = 0x00000000;
		public static final int LockPatternView_pager = 0x00000001;
		public static final int[] LockPatternView = {
			0x7f010000, 0x7f010001
		};
	}
}
