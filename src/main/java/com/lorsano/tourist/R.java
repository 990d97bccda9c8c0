package com.lorsano.tourist;

public final class R {

	public static final class attr {
	}

	public static final class color {
		public static final int com_sina_weibo_sdk_blue = 2131165184;
		public static final int com_sina_weibo_sdk_loginview_text_color = 2131165185;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2130968576;
		public static final int activity_vertical_margin = 2130968577;
		public static final int com_sina_weibo_sdk_loginview_compound_drawable_padding = 2130968584;
		public static final int com_sina_weibo_sdk_loginview_padding = 2130968579;
		public static final int com_sina_weibo_sdk_loginview_padding_bottom = 2130968583;
		public static final int com_sina_weibo_sdk_loginview_padding_left = 2130968580;
		public static final int com_sina_weibo_sdk_loginview_padding_right = 2130968581;
		public static final int com_sina_weibo_sdk_loginview_padding_top = 2130968582;
		public static final int com_sina_weibo_sdk_loginview_text_size = 2130968578;
	}

	public static final class drawable {
		public static final int com_sina_weibo_sdk_button_blue = 2130837504;
		public static final int com_sina_weibo_sdk_button_grey = 2130837505;
		public static final int com_sina_weibo_sdk_login_button_with_account_text = 2130837506;
		public static final int com_sina_weibo_sdk_login_button_with_frame_logo = 2130837507;
		public static final int com_sina_weibo_sdk_login_button_with_original_logo = 2130837508;
		public static final int default_icon = 2130837509;
		public static final int ic_com_sina_weibo_sdk_button_blue_focused = 2130837510;
		public static final int ic_com_sina_weibo_sdk_button_blue_normal = 2130837511;
		public static final int ic_com_sina_weibo_sdk_button_blue_pressed = 2130837512;
		public static final int ic_com_sina_weibo_sdk_button_grey_focused = 2130837513;
		public static final int ic_com_sina_weibo_sdk_button_grey_normal = 2130837514;
		public static final int ic_com_sina_weibo_sdk_button_grey_pressed = 2130837515;
		public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused = 2130837516;
		public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal = 2130837517;
		public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed = 2130837518;
		public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused = 2130837519;
		public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal = 2130837520;
		public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed = 2130837521;
		public static final int ic_com_sina_weibo_sdk_login_with_text = 2130837522;
		public static final int ic_com_sina_weibo_sdk_logo = 2130837523;
		public static final int ic_launcher = 2130837524;
		public static final int icon_logo = 2130837525;
		public static final int icon_notification = 2130837526;
	}

	public static final class id {
		public static final int action_settings = 2131296261;
		public static final int notificationImage = 2131296257;
		public static final int notificationLogo = 2131296256;
		public static final int notificationPercent = 2131296259;
		public static final int notificationProgress = 2131296260;
		public static final int notificationTitle = 2131296258;
	}

	public static final class layout {
		public static final int activity_main = 2130903040;
		public static final int notification_update = 2130903041;
	}

	public static final class menu {
		public static final int main = 2131230720;
	}

	public static final class string {
		public static final int action_settings = 2131034116;
		public static final int app_name = 2131034115;
		public static final int com_sina_weibo_sdk_login = 2131034113;
		public static final int com_sina_weibo_sdk_login_with_weibo_account = 2131034112;
		public static final int com_sina_weibo_sdk_logout = 2131034114;
		public static final int dialog_cancel = 2131034120;
		public static final int dialog_confirm = 2131034119;
		public static final int hello_world = 2131034117;
		public static final int update_dialog_title = 2131034118;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131099648;
		public static final int AppTheme = 2131099649;
		public static final int com_sina_weibo_sdk_loginview_default_style = 2131099650;
		public static final int com_sina_weibo_sdk_loginview_silver_style = 2131099651;
	}
}
