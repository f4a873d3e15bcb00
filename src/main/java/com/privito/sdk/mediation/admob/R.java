package com.privito.sdk.mediation.admob;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f01001f;
        public static final int adSizes = 0x7f010020;
        public static final int adUnitId = 0x7f010021;
        public static final int buttonSize = 0x7f01010b;
        public static final int circleCrop = 0x7f0100ea;
        public static final int colorScheme = 0x7f01010c;
        public static final int imageAspectRatio = 0x7f0100e9;
        public static final int imageAspectRatioAdjust = 0x7f0100e8;
        public static final int scopeUris = 0x7f01010d;
    }
    public static final class layout {
        public static final int native_ad_list_card = 0x7f040068;
        public static final int native_ad_story_card = 0x7f040069;
        public static final int native_ad_video_card = 0x7f04006a;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0e00ce;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0e003f;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e0040;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0e0041;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e0042;
        public static final int common_google_signin_btn_text_light = 0x7f0e00cf;
        public static final int common_google_signin_btn_text_light_default = 0x7f0e0043;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0e0044;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0e0045;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0e0046;
        public static final int common_plus_signin_btn_text_dark = 0x7f0e00d0;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0e0047;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0e0048;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0e0049;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0e004a;
        public static final int common_plus_signin_btn_text_light = 0x7f0e00d1;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0e004b;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0e004c;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0e004d;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0e004e;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020074;
        public static final int common_google_signin_btn_icon_dark = 0x7f020075;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020076;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020077;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020078;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020079;
        public static final int common_google_signin_btn_icon_light = 0x7f02007a;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02007b;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02007c;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02007d;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02007e;
        public static final int common_google_signin_btn_text_dark = 0x7f02007f;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020080;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020081;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020082;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020083;
        public static final int common_google_signin_btn_text_light = 0x7f020084;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020085;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020086;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020087;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020088;
        public static final int common_ic_googleplayservices = 0x7f020089;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02008a;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02008b;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02008c;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02008d;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02008e;
        public static final int common_plus_signin_btn_icon_light = 0x7f02008f;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020090;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020091;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020092;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020093;
        public static final int common_plus_signin_btn_text_dark = 0x7f020094;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020095;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020096;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020097;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020098;
        public static final int common_plus_signin_btn_text_light = 0x7f020099;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02009a;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f02009b;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02009c;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02009d;
        public static final int empty_ad_choice = 0x7f0200a3;
        public static final int ic_error_outline_black_24dp = 0x7f0200b2;
        public static final int ic_highlight_off_black_24dp = 0x7f0200b3;
        public static final int ic_pause_circle_outline_black_24dp = 0x7f0200b8;
        public static final int ic_play_circle_outline_black_24dp = 0x7f0200b9;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0f0046;
        public static final int adjust_width = 0x7f0f0047;
        public static final int auto = 0x7f0f004f;
        public static final int dark = 0x7f0f0050;
        public static final int icon_only = 0x7f0f004d;
        public static final int light = 0x7f0f0051;
        public static final int native_ad_attribution = 0x7f0f0183;
        public static final int native_ad_call_to_action = 0x7f0f018a;
        public static final int native_ad_choices_container = 0x7f0f0185;
        public static final int native_ad_choices_icon = 0x7f0f0184;
        public static final int native_ad_icon = 0x7f0f0186;
        public static final int native_ad_image = 0x7f0f018b;
        public static final int native_ad_media_container = 0x7f0f018c;
        public static final int native_ad_star_rating = 0x7f0f0189;
        public static final int native_ad_text = 0x7f0f0188;
        public static final int native_ad_title = 0x7f0f0187;
        public static final int none = 0x7f0f0017;
        public static final int standard = 0x7f0f0040;
        public static final int wide = 0x7f0f004e;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0d000b;
    }
    public static final class plurals {
        public static final int timeout_for_video = 0x7f100000;
    }
    public static final class string {
        public static final int accept = 0x7f08021d;
        public static final int common_google_play_services_enable_button = 0x7f080024;
        public static final int common_google_play_services_enable_text = 0x7f080025;
        public static final int common_google_play_services_enable_title = 0x7f080026;
        public static final int common_google_play_services_install_button = 0x7f080027;
        public static final int common_google_play_services_install_text_phone = 0x7f080028;
        public static final int common_google_play_services_install_text_tablet = 0x7f080029;
        public static final int common_google_play_services_install_title = 0x7f08002a;
        public static final int common_google_play_services_notification_ticker = 0x7f08002b;
        public static final int common_google_play_services_unknown_issue = 0x7f08002c;
        public static final int common_google_play_services_unsupported_text = 0x7f08002d;
        public static final int common_google_play_services_unsupported_title = 0x7f08002e;
        public static final int common_google_play_services_update_button = 0x7f08002f;
        public static final int common_google_play_services_update_text = 0x7f080030;
        public static final int common_google_play_services_update_title = 0x7f080031;
        public static final int common_google_play_services_updating_text = 0x7f080032;
        public static final int common_google_play_services_updating_title = 0x7f080033;
        public static final int common_google_play_services_wear_update_text = 0x7f080034;
        public static final int common_open_on_phone = 0x7f080035;
        public static final int common_signin_button_text = 0x7f080036;
        public static final int common_signin_button_text_long = 0x7f080037;
        public static final int create_calendar_message = 0x7f08022b;
        public static final int create_calendar_title = 0x7f08022c;
        public static final int decline = 0x7f08022d;
        public static final int default_ad_attribution_text = 0x7f08022e;
        public static final int default_call_to_action_text = 0x7f08022f;
        public static final int store_picture_message = 0x7f08024b;
        public static final int store_picture_title = 0x7f08024c;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0c0138;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f01001f, 0x7f010020, 0x7f010021
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {
            0x7f0100e8, 0x7f0100e9, 0x7f0100ea
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
            0x7f01010b, 0x7f01010c, 0x7f01010d
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    };
}
