package com.quanotra.ble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 0x7f040074;

        public static final int colorScheme = 0x7f0400cf;

        public static final int circleCrop = 0x7f0400a7;

        public static final int font = 0x7f04017e;

        public static final int fontProviderAuthority = 0x7f040180;
        public static final int fontProviderCerts = 0x7f040181;
        public static final int fontProviderFetchStrategy = 0x7f040182;
        public static final int fontProviderFetchTimeout = 0x7f040183;
        public static final int fontProviderPackage = 0x7f040184;

        public static final int fontProviderQuery = 0x7f040185;
        public static final int fontStyle = 0x7f040187;

        public static final int fontWeight = 0x7f040189;

        public static final int imageAspectRatio = 0x7f0401ad;

        public static final int imageAspectRatioAdjust = 0x7f0401ae;

        public static final int scopeUris = 0x7f0402cb;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs= 0x7f050000;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 0x7f060056;
        public static final int common_google_signin_btn_text_dark_default = 0x7f060057;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f060058;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f060059;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f06005a;
        public static final int common_google_signin_btn_text_light = 0x7f06005b;
        public static final int common_google_signin_btn_text_light_default = 0x7f06005c;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f06005d;
        public static final int common_google_signin_btn_text_light_focused = 0x7f06005e;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f06005f;
        public static final int common_google_signin_btn_tint = 0x7f060060;

        public static final int notification_action_color_filter = 0x7f060116;
        public static final int notification_icon_bg_color = 0x7f060117;
        public static final int notification_material_background_media_default_color = 0x7f06011b;

        public static final int primary_text_default_material_dark = 0x7f06012a;
        public static final int ripple_material_light = 0x7f060135;
        public static final int secondary_text_default_material_dark = 0x7f060136;
        public static final int secondary_text_default_material_light = 0x7f060137;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 0x7f070081;
        public static final int compat_button_inset_vertical_material = 0x7f070082;
        public static final int compat_button_padding_horizontal_material = 0x7f070083;
        public static final int compat_button_padding_vertical_material = 0x7f070084;
        public static final int compat_control_corner_material = 0x7f070085;
        public static final int notification_action_icon_size = 0x7f07023f;
        public static final int notification_action_text_size = 0x7f070240;
        public static final int notification_big_circle_margin = 0x7f070241;
        public static final int notification_content_margin_start = 0x7f070242;
        public static final int notification_large_icon_height = 0x7f070243;
        public static final int notification_large_icon_width = 0x7f070244;
        public static final int notification_main_column_padding_top = 0x7f070245;
        public static final int notification_media_narrow_margin = 0x7f070246;
        public static final int notification_right_icon_size = 0x7f070247;
        public static final int notification_right_side_padding_top = 0x7f070248;
        public static final int notification_small_icon_background_padding = 0x7f070249;
        public static final int notification_small_icon_size_as_large = 0x7f07024a;
        public static final int notification_subtext_size = 0x7f07024b;
        public static final int notification_top_pad = 0x7f07024c;
        public static final int notification_top_pad_large_text = 0x7f07024d;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 0x7f0800c1;
        public static final int common_google_signin_btn_icon_dark = 0x7f0800c2;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800c3;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800c4;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800c5;
        public static final int common_google_signin_btn_icon_disabled = 0x7f0800c6;
        public static final int common_google_signin_btn_icon_light = 0x7f0800c7;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0800c8;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0800c9;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800ca;
        public static final int common_google_signin_btn_text_dark = 0x7f0800cb;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0800cc;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0800cd;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800ce;
        public static final int common_google_signin_btn_text_disabled = 0x7f0800cf;
        public static final int common_google_signin_btn_text_light = 0x7f0800d0;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0800d1;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0800d2;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800d3;
        public static final int googleg_disabled_color_18 = 0x7f0800f0;
        public static final int googleg_standard_color_18 = 0x7f0800f1;
        public static final int ic_notification_s = 0x7f08019a;

        public static final int notification_action_background = 0x7f08023a;
        public static final int notification_bg = 0x7f08023b;
        public static final int notification_bg_low = 0x7f08023c;
        public static final int notification_bg_low_normal = 0x7f08023d;
        public static final int notification_bg_low_pressed = 0x7f08023e;
        public static final int notification_bg_normal = 0x7f08023f;
        public static final int notification_bg_normal_pressed = 0x7f080240;
        public static final int notification_icon_background = 0x7f080241;
        public static final int notification_template_icon_bg = 0x7f080242;
        public static final int notification_template_icon_low_bg = 0x7f080243;
        public static final int notification_tile_bg = 0x7f080244;
        public static final int notify_panel_notification_icon_bg = 0x7f080245;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 0x7f090033;
        public static final int action_container = 0x7f09003c;
        public static final int action_divider = 0x7f09003e;
        public static final int action_image = 0x7f09003f;
        public static final int action_text = 0x7f090045;
        public static final int actions = 0x7f090047;
        public static final int adjust_height = 0x7f09004c;
        public static final int adjust_width = 0x7f09004d;
        public static final int async = 0x7f090059;
        public static final int auto = 0x7f09005b;
        public static final int blocking = 0x7f090066;
        public static final int cancel_action = 0x7f0900ac;
        public static final int chronometer = 0x7f0900be;
        public static final int dark = 0x7f0900e6;
        public static final int end_padder = 0x7f090121;
        public static final int forever = 0x7f09015a;
        public static final int icon = 0x7f090170;
        public static final int icon_group = 0x7f090171;
        public static final int icon_only = 0x7f090172;
        public static final int info = 0x7f09017f;
        public static final int italic = 0x7f090184;
        public static final int light = 0x7f0901e6;
        public static final int line1 = 0x7f0901e7;
        public static final int line3 = 0x7f0901e8;
        public static final int media_actions = 0x7f090232;
        public static final int none = 0x7f090260;
        public static final int normal = 0x7f090261;
        public static final int notification_background = 0x7f090262;
        public static final int notification_main_column = 0x7f090263;
        public static final int notification_main_column_container = 0x7f090264;
        public static final int right_icon = 0x7f09028f;
        public static final int right_side = 0x7f090290;
        public static final int standard = 0x7f090317;
        public static final int status_bar_latest_event_content = 0x7f09031f;
        public static final int text = 0x7f09034b;
        public static final int text2 = 0x7f09034c;
        public static final int time = 0x7f090361;
        public static final int title = 0x7f090363;
        public static final int wide = 0x7f090412;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int google_play_services_version = 0x7f0a0008;
        public static final int status_bar_notification_info_maxnum = 0x7f0a001c;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 0x7f0c00eb;
        public static final int notification_action_tombstone = 0x7f0c00ec;
        public static final int notification_media_action = 0x7f0c00ed;
        public static final int notification_media_cancel_action = 0x7f0c00ee;
        public static final int notification_template_big_media = 0x7f0c00ef;
        public static final int notification_template_big_media_custom = 0x7f0c00f0;
        public static final int notification_template_big_media_narrow = 0x7f0c00f1;
        public static final int notification_template_big_media_narrow_custom = 0x7f0c00f2;
        public static final int notification_template_custom_big = 0x7f0c00f3;
        public static final int notification_template_icon_group = 0x7f0c00f4;
        public static final int notification_template_lines_media = 0x7f0c00f5;
        public static final int notification_template_media = 0x7f0c00f6;
        public static final int notification_template_media_custom = 0x7f0c00f7;
        public static final int notification_template_part_chronometer = 0x7f0c00f8;
        public static final int notification_template_part_time = 0x7f0c00f9;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0f0053;
        public static final int common_google_play_services_enable_button = 0x7f0f007f;
        public static final int common_google_play_services_enable_text = 0x7f0f0080;
        public static final int common_google_play_services_enable_title = 0x7f0f0081;
        public static final int common_google_play_services_install_button = 0x7f0f0082;
        public static final int common_google_play_services_install_text = 0x7f0f0083;
        public static final int common_google_play_services_install_title = 0x7f0f0084;
        public static final int common_google_play_services_notification_channel_name = 0x7f0f0085;
        public static final int common_google_play_services_notification_ticker = 0x7f0f0086;
        public static final int common_google_play_services_unknown_issue = 0x7f0f0087;
        public static final int common_google_play_services_unsupported_text = 0x7f0f0088;
        public static final int common_google_play_services_update_button = 0x7f0f0089;
        public static final int common_google_play_services_update_text = 0x7f0f008a;
        public static final int common_google_play_services_update_title = 0x7f0f008b;
        public static final int common_google_play_services_updating_text = 0x7f0f008c;
        public static final int common_google_play_services_wear_update_text = 0x7f0f008d;
        public static final int common_open_on_phone = 0x7f0f008e;
        public static final int common_signin_button_text = 0x7f0f008f;
        public static final int common_signin_button_text_long = 0x7f0f0090;
        public static final int status_bar_notification_info_overflow = 0x7f0f0228;

        public static final int ID_STRING_DEFAULT_PACKAGENAME_FBMSGR = 0x7f0f0000;
        public static final int ID_STRING_DEFAULT_PACKAGENAME_LINE = 0x7f0f0001;
        public static final int ID_STRING_DEFAULT_PACKAGENAME_SKYPE = 0x7f0f0002;
        public static final int ID_STRING_DEFAULT_PACKAGENAME_TWITTER = 0x7f0f0003;
        public static final int ID_STRING_DEFAULT_PACKAGENAME_WHATSAPP = 0x7f0f0004;

        public static final int ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_PHONE = 0x7f0f0006;
        public static final int ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_SCHEDULE = 0x7f0f0007;
        public static final int ID_STRING_PUSH_NOTIFICATION_SETTING_APP_CAT_SMS = 0x7f0f0008;
        public static final int ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_FBMSGR = 0x7f0f0009;
        public static final int ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_LINE = 0x7f0f000a;
        public static final int ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_SKYPE = 0x7f0f000c;
        public static final int ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_TWITTER = 0x7f0f000d;
        public static final int ID_STRING_PUSH_NOTIFICATION_SETTING_APP_NAME_WHATSAPP = 0x7f0f000f;

        public static final int string_pnd_findmycar_parking_notify_content1 = 0x7f0f031e;
        public static final int string_pnd_findmycar_parking_notify_content2 = 0x7f0f031f;
        public static final int string_pnd_findmycar_parking_notify_title = 0x7f0f0320;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 0x7f100176;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f100177;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f100178;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100179;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f10017a;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f10017b;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f10017c;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f10017d;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f10017e;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f10017f;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f100267;
        public static final int Widget_Compat_NotificationActionText = 0x7f100268;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = {
                0x7f040180, 0x7f040181, 0x7f040182, 0x7f040183,
                0x7f040184, 0x7f040185, 0x7f040186
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f04017e, 0x7f040187, 0x7f040188,
                0x7f040189, 0x7f04038d
        };

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;

        public static final int[] LoadingImageView = {
                0x7f0400a7, 0x7f0401ad, 0x7f0401ae
        };

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] SignInButton = {
                0x7f040074, 0x7f0400cf, 0x7f0402cb
        };

        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
