package com.umeng.socialize.core;

public final class R {

	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int umeng_socialize_back_icon = 2131231607;
		public static final int umeng_socialize_btn_bg = 2131231608;
		public static final int umeng_socialize_copy = 2131231609;
		public static final int umeng_socialize_copyurl = 2131231610;
		public static final int umeng_socialize_delete = 2131231611;
		public static final int umeng_socialize_edit_bg = 2131231612;
		public static final int umeng_socialize_menu_default = 2131231614;
		public static final int umeng_socialize_more = 2131231615;
		public static final int umeng_socialize_share_music = 2131231616;
		public static final int umeng_socialize_share_video = 2131231617;
		public static final int umeng_socialize_share_web = 2131231618;
	}

	public static final class id {
		private id() {
		}

		public static final int progress_bar_parent = 2131297792;

		public static final int root = 2131297974;
		public static final int socialize_image_view = 2131298126;
		public static final int socialize_text_view = 2131298127;
		public static final int umeng_back = 2131298986;
		public static final int umeng_del = 2131298987;
		public static final int umeng_image_edge = 2131298988;
		public static final int umeng_share_btn = 2131298989;
		public static final int umeng_share_icon = 2131298990;
		public static final int umeng_socialize_follow = 2131298991;
		public static final int umeng_socialize_follow_check = 2131298992;
		public static final int umeng_socialize_share_bottom_area = 2131298993;
		public static final int umeng_socialize_share_edittext = 2131298994;
		public static final int umeng_socialize_share_titlebar = 2131298995;
		public static final int umeng_socialize_share_word_num = 2131298996;
		public static final int umeng_socialize_titlebar = 2131298997;
		public static final int umeng_title = 2131298998;
		public static final int umeng_web_title = 2131298999;
		public static final int webView = 2131299101;

	}

	public static final class layout {
		private layout() {
		}

		public static final int socialize_share_menu_item = 2131493677;
		public static final int umeng_socialize_oauth_dialog = 2131493712;
		public static final int umeng_socialize_share = 2131493713;
	}

	public static final class string {
		private string() {
		}

		public static final int umeng_socialize_sharetodouban = 2131886750;

		public static final int umeng_socialize_sharetolinkin = 2131886751;
		public static final int umeng_socialize_sharetorenren = 2131886752;
		public static final int umeng_socialize_sharetosina = 2131886753;
		public static final int umeng_socialize_sharetotencent = 2131886754;
		public static final int umeng_socialize_sharetotwitter = 2131886755;
	}

	public static final class style {
		private style() {
		}

		public static final int Theme_UMDefault = 2131952231;
		public static final int umeng_socialize_popup_dialog = 2131952508;
	}

}
