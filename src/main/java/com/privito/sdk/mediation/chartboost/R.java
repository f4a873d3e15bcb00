package com.privito.sdk.mediation.chartboost;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771999;
        public static final int adSizes = 2130772000;
        public static final int adUnitId = 2130772001;
        public static final int circleCrop = 2130772202;
        public static final int colorScheme = 2130772236;
        public static final int imageAspectRatio = 2130772201;
        public static final int imageAspectRatioAdjust = 2130772200;
        public static final int buttonSize = 2130772235;
        public static final int scopeUris = 2130772237;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131624142;
        public static final int common_google_signin_btn_text_dark_default = 2131623999;
        public static final int common_google_signin_btn_text_dark_disabled = 2131624000;
        public static final int common_google_signin_btn_text_dark_focused = 2131624001;
        public static final int common_google_signin_btn_text_dark_pressed = 2131624002;
        public static final int common_google_signin_btn_text_light = 2131624143;
        public static final int common_google_signin_btn_text_light_default = 2131624003;
        public static final int common_google_signin_btn_text_light_disabled = 2131624004;
        public static final int common_google_signin_btn_text_light_focused = 2131624005;
        public static final int common_google_signin_btn_text_light_pressed = 2131624006;
        public static final int common_plus_signin_btn_text_dark = 2131624144;
        public static final int common_plus_signin_btn_text_dark_default = 2131624007;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131624008;
        public static final int common_plus_signin_btn_text_dark_focused = 2131624009;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131624010;
        public static final int common_plus_signin_btn_text_light = 2131624145;
        public static final int common_plus_signin_btn_text_light_default = 2131624011;
        public static final int common_plus_signin_btn_text_light_disabled = 2131624012;
        public static final int common_plus_signin_btn_text_light_focused = 2131624013;
        public static final int common_plus_signin_btn_text_light_pressed = 2131624014;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837620;
        public static final int common_google_signin_btn_icon_dark = 2130837621;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837622;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837623;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837624;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837625;
        public static final int common_google_signin_btn_icon_light = 2130837626;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837627;
        public static final int common_google_signin_btn_icon_light_focused = 2130837628;
        public static final int common_google_signin_btn_icon_light_normal = 2130837629;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837630;
        public static final int common_google_signin_btn_text_dark = 2130837631;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837632;
        public static final int common_google_signin_btn_text_dark_focused = 2130837633;
        public static final int common_google_signin_btn_text_dark_normal = 2130837634;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837635;
        public static final int common_google_signin_btn_text_light = 2130837636;
        public static final int common_google_signin_btn_text_light_disabled = 2130837637;
        public static final int common_google_signin_btn_text_light_focused = 2130837638;
        public static final int common_google_signin_btn_text_light_normal = 2130837639;
        public static final int common_google_signin_btn_text_light_pressed = 2130837640;
        public static final int common_ic_googleplayservices = 2130837641;
        public static final int common_plus_signin_btn_icon_dark = 2130837642;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837643;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837644;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837645;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837646;
        public static final int common_plus_signin_btn_icon_light = 2130837647;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837648;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837649;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837650;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837651;
        public static final int common_plus_signin_btn_text_dark = 2130837652;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837653;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837654;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837655;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837656;
        public static final int common_plus_signin_btn_text_light = 2130837657;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837658;
        public static final int common_plus_signin_btn_text_light_focused = 2130837659;
        public static final int common_plus_signin_btn_text_light_normal = 2130837660;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837661;
        public static final int ic_error_outline_black_24dp = 2130837682;
        public static final int ic_highlight_off_black_24dp = 2130837683;
        public static final int ic_pause_circle_outline_black_24dp = 2130837688;
        public static final int ic_play_circle_outline_black_24dp = 2130837689;
    }

    public static final class id {
        public static final int adjust_height = 2131689542;
        public static final int adjust_width = 2131689543;
        public static final int auto = 2131689551;
        public static final int dark = 2131689552;
        public static final int icon_only = 2131689549;
        public static final int light = 2131689553;
        public static final int native_ad_attribution = 2131689859;
        public static final int native_ad_call_to_action = 2131689866;
        public static final int native_ad_choices_container = 2131689861;
        public static final int native_ad_choices_icon = 2131689860;
        public static final int native_ad_icon = 2131689862;
        public static final int native_ad_image = 2131689867;
        public static final int native_ad_media_container = 2131689868;
        public static final int native_ad_star_rating = 2131689865;
        public static final int native_ad_text = 2131689864;
        public static final int native_ad_title = 2131689863;
        public static final int none = 2131689495;
        public static final int standard = 2131689536;
        public static final int wide = 2131689550;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558411;
    }

    public static final class layout {
        public static final int native_ad_list_card = 2130968680;
        public static final int native_ad_story_card = 2130968681;
        public static final int native_ad_video_card = 2130968682;
    }

    public static final class string {
        public static final int accept = 2131231261;
        public static final int common_google_play_services_enable_button = 2131230756;
        public static final int common_google_play_services_enable_text = 2131230757;
        public static final int common_google_play_services_enable_title = 2131230758;
        public static final int common_google_play_services_install_button = 2131230759;
        public static final int common_google_play_services_install_text_phone = 2131230760;
        public static final int common_google_play_services_install_text_tablet = 2131230761;
        public static final int common_google_play_services_install_title = 2131230762;
        public static final int common_google_play_services_notification_ticker = 2131230763;
        public static final int common_google_play_services_unknown_issue = 2131230764;
        public static final int common_google_play_services_unsupported_text = 2131230765;
        public static final int common_google_play_services_unsupported_title = 2131230766;
        public static final int common_google_play_services_update_button = 2131230767;
        public static final int common_google_play_services_update_text = 2131230768;
        public static final int common_google_play_services_update_title = 2131230769;
        public static final int common_google_play_services_updating_text = 2131230770;
        public static final int common_google_play_services_updating_title = 2131230771;
        public static final int common_google_play_services_wear_update_text = 2131230772;
        public static final int common_open_on_phone = 2131230773;
        public static final int common_signin_button_text = 2131230774;
        public static final int common_signin_button_text_long = 2131230775;
        public static final int create_calendar_message = 2131231275;
        public static final int create_calendar_title = 2131231276;
        public static final int decline = 2131231277;
        public static final int default_ad_attribution_text = 2131231278;
        public static final int default_call_to_action_text = 2131231279;
        public static final int store_picture_message = 2131231307;
        public static final int store_picture_title = 2131231308;
    }

    public static final class plurals {
        public static final int timeout_for_video = 2131755008;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131493176;
    }

    public static final class styleable {
        public static final int[] AdsAttrs;
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        static {
            AdsAttrs = new int[]{2130771999, 2130772000, 2130772001};
            LoadingImageView = new int[]{2130772200, 2130772201, 2130772202};
            SignInButton = new int[]{2130772235, 2130772236, 2130772237};
        }
    }
}
