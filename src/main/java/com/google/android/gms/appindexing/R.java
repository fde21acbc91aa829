package com.google.android.gms.appindexing;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130837565;
        public static final int circleCrop = 2130837572;
        public static final int colorScheme = 2130837591;
        public static final int imageAspectRatio = 2130837646;
        public static final int imageAspectRatioAdjust = 2130837647;
        public static final int scopeUris = 2130837710;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2130968614;
        public static final int common_google_signin_btn_text_dark = 2130968615;
        public static final int common_google_signin_btn_text_dark_default = 2130968616;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968617;
        public static final int common_google_signin_btn_text_dark_focused = 2130968618;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968619;
        public static final int common_google_signin_btn_text_light = 2130968620;
        public static final int common_google_signin_btn_text_light_default = 2130968621;
        public static final int common_google_signin_btn_text_light_disabled = 2130968622;
        public static final int common_google_signin_btn_text_light_focused = 2130968623;
        public static final int common_google_signin_btn_text_light_pressed = 2130968624;
        public static final int common_plus_signin_btn_text_dark = 2130968625;
        public static final int common_plus_signin_btn_text_dark_default = 2130968626;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130968627;
        public static final int common_plus_signin_btn_text_dark_focused = 2130968628;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130968629;
        public static final int common_plus_signin_btn_text_light = 2130968630;
        public static final int common_plus_signin_btn_text_light_default = 2130968631;
        public static final int common_plus_signin_btn_text_light_disabled = 2130968632;
        public static final int common_plus_signin_btn_text_light_focused = 2130968633;
        public static final int common_plus_signin_btn_text_light_pressed = 2130968634;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099830;
        public static final int common_google_signin_btn_icon_dark = 2131099831;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131099832;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099833;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099834;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131099835;
        public static final int common_google_signin_btn_icon_light = 2131099836;
        public static final int common_google_signin_btn_icon_light_disabled = 2131099837;
        public static final int common_google_signin_btn_icon_light_focused = 2131099838;
        public static final int common_google_signin_btn_icon_light_normal = 2131099839;
        public static final int common_google_signin_btn_icon_light_pressed = 2131099840;
        public static final int common_google_signin_btn_text_dark = 2131099841;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099842;
        public static final int common_google_signin_btn_text_dark_focused = 2131099843;
        public static final int common_google_signin_btn_text_dark_normal = 2131099844;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099845;
        public static final int common_google_signin_btn_text_light = 2131099846;
        public static final int common_google_signin_btn_text_light_disabled = 2131099847;
        public static final int common_google_signin_btn_text_light_focused = 2131099848;
        public static final int common_google_signin_btn_text_light_normal = 2131099849;
        public static final int common_google_signin_btn_text_light_pressed = 2131099850;
        public static final int common_ic_googleplayservices = 2131099851;
        public static final int common_plus_signin_btn_icon_dark = 2131099852;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2131099853;
        public static final int common_plus_signin_btn_icon_dark_focused = 2131099854;
        public static final int common_plus_signin_btn_icon_dark_normal = 2131099855;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2131099856;
        public static final int common_plus_signin_btn_icon_light = 2131099857;
        public static final int common_plus_signin_btn_icon_light_disabled = 2131099858;
        public static final int common_plus_signin_btn_icon_light_focused = 2131099859;
        public static final int common_plus_signin_btn_icon_light_normal = 2131099860;
        public static final int common_plus_signin_btn_icon_light_pressed = 2131099861;
        public static final int common_plus_signin_btn_text_dark = 2131099862;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131099863;
        public static final int common_plus_signin_btn_text_dark_focused = 2131099864;
        public static final int common_plus_signin_btn_text_dark_normal = 2131099865;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131099866;
        public static final int common_plus_signin_btn_text_light = 2131099867;
        public static final int common_plus_signin_btn_text_light_disabled = 2131099868;
        public static final int common_plus_signin_btn_text_light_focused = 2131099869;
        public static final int common_plus_signin_btn_text_light_normal = 2131099870;
        public static final int common_plus_signin_btn_text_light_pressed = 2131099871;
    }

    public static final class id {
        public static final int adjust_height = 2131165201;
        public static final int adjust_width = 2131165202;
        public static final int auto = 2131165205;
        public static final int dark = 2131165330;
        public static final int icon_only = 2131165382;
        public static final int light = 2131165399;
        public static final int none = 2131165425;
        public static final int normal = 2131165426;
        public static final int standard = 2131165519;
        public static final int wide = 2131165579;
        public static final int wrap_content = 2131165592;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230726;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131492951;
        public static final int auth_google_play_services_client_google_display_name = 2131492952;
        public static final int common_google_play_services_api_unavailable_text = 2131492997;
        public static final int common_google_play_services_enable_button = 2131492998;
        public static final int common_google_play_services_enable_text = 2131492999;
        public static final int common_google_play_services_enable_title = 2131493000;
        public static final int common_google_play_services_install_button = 2131493001;
        public static final int common_google_play_services_install_text_phone = 2131493002;
        public static final int common_google_play_services_install_text_tablet = 2131493003;
        public static final int common_google_play_services_install_title = 2131493004;
        public static final int common_google_play_services_invalid_account_text = 2131493005;
        public static final int common_google_play_services_invalid_account_title = 2131493006;
        public static final int common_google_play_services_network_error_text = 2131493007;
        public static final int common_google_play_services_network_error_title = 2131493008;
        public static final int common_google_play_services_notification_ticker = 2131493009;
        public static final int common_google_play_services_restricted_profile_text = 2131493010;
        public static final int common_google_play_services_restricted_profile_title = 2131493011;
        public static final int common_google_play_services_sign_in_failed_text = 2131493012;
        public static final int common_google_play_services_sign_in_failed_title = 2131493013;
        public static final int common_google_play_services_unknown_issue = 2131493014;
        public static final int common_google_play_services_unsupported_text = 2131493015;
        public static final int common_google_play_services_unsupported_title = 2131493016;
        public static final int common_google_play_services_update_button = 2131493017;
        public static final int common_google_play_services_update_text = 2131493018;
        public static final int common_google_play_services_update_title = 2131493019;
        public static final int common_google_play_services_updating_text = 2131493020;
        public static final int common_google_play_services_updating_title = 2131493021;
        public static final int common_google_play_services_wear_update_text = 2131493022;
        public static final int common_open_on_phone = 2131493023;
        public static final int common_signin_button_text = 2131493024;
        public static final int common_signin_button_text_long = 2131493025;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130837572, 2130837646, 2130837647};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {2130837565, 2130837591, 2130837710};
    }
}
