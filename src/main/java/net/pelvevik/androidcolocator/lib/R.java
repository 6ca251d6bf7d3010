package net.pelvevik.androidcolocator.lib;

public final class R {

    public static final class styleable {
        public static final int[] FontFamily = {2130772257, 2130772258, 2130772259, 2130772260, 2130772261, 2130772262};
        public static final int[] FontFamilyFont = {2130772263, 2130772264, 2130772265};
        public static final int[] LoadingImageView = {2130772271, 2130772272, 2130772273};
        public static final int[] SignInButton = {2130772378, 2130772379, 2130772380};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427473;
        public static final int TextAppearance_Compat_Notification_Info = 2131427474;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131427475;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427727;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427728;
        public static final int TextAppearance_Compat_Notification_Media = 2131427476;
        public static final int TextAppearance_Compat_Notification_Time = 2131427477;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131427478;
        public static final int TextAppearance_Compat_Notification_Title = 2131427479;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131427480;
        public static final int Widget_Compat_NotificationActionContainer = 2131427481;
        public static final int Widget_Compat_NotificationActionText = 2131427482;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131296292;
        public static final int common_google_play_services_enable_text = 2131296293;
        public static final int common_google_play_services_enable_title = 2131296294;
        public static final int common_google_play_services_install_button = 2131296295;
        public static final int common_google_play_services_install_text = 2131296296;
        public static final int common_google_play_services_install_title = 2131296297;
        public static final int common_google_play_services_notification_ticker = 2131296298;
        public static final int common_google_play_services_unknown_issue = 2131296299;
        public static final int common_google_play_services_unsupported_text = 2131296300;
        public static final int common_google_play_services_update_button = 2131296301;
        public static final int common_google_play_services_update_text = 2131296302;
        public static final int common_google_play_services_update_title = 2131296303;
        public static final int common_google_play_services_updating_text = 2131296304;
        public static final int common_google_play_services_wear_update_text = 2131296305;
        public static final int common_open_on_phone = 2131296306;
        public static final int common_signin_button_text = 2131296307;
        public static final int common_signin_button_text_long = 2131296308;
        public static final int status_bar_notification_info_overflow = 2131296311;
    }

    public static final class layout {
        public static final int notification_action = 2130968741;
        public static final int notification_action_tombstone = 2130968742;
        public static final int notification_media_action = 2130968744;
        public static final int notification_media_cancel_action = 2130968745;
        public static final int notification_template_big_media = 2130968746;
        public static final int notification_template_big_media_custom = 2130968747;
        public static final int notification_template_big_media_narrow = 2130968748;
        public static final int notification_template_big_media_narrow_custom = 2130968749;
        public static final int notification_template_custom_big = 2130968750;
        public static final int notification_template_icon_group = 2130968751;
        public static final int notification_template_lines_media = 2130968752;
        public static final int notification_template_media = 2130968753;
        public static final int notification_template_media_custom = 2130968754;
        public static final int notification_template_part_chronometer = 2130968755;
        public static final int notification_template_part_time = 2130968756;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558406;
        public static final int google_play_services_version = 2131558408;
        public static final int status_bar_notification_info_maxnum = 2131558412;
    }

    public static final class id {
        public static final int action0 = 2131689968;
        public static final int action_container = 2131689965;
        public static final int action_divider = 2131689972;
        public static final int action_image = 2131689966;
        public static final int action_text = 2131689967;
        public static final int actions = 2131689980;
        public static final int adjust_height = 2131689613;
        public static final int adjust_width = 2131689614;
        public static final int async = 2131689607;
        public static final int auto = 2131689588;
        public static final int blocking = 2131689608;
        public static final int cancel_action = 2131689969;
        public static final int chronometer = 2131689976;
        public static final int dark = 2131689637;
        public static final int end_padder = 2131689982;
        public static final int forever = 2131689609;
        public static final int icon = 2131689660;
        public static final int icon_group = 2131689981;
        public static final int icon_only = 2131689634;
        public static final int info = 2131689977;
        public static final int italic = 2131689610;
        public static final int light = 2131689638;
        public static final int line1 = 2131689509;
        public static final int line3 = 2131689510;
        public static final int media_actions = 2131689971;
        public static final int none = 2131689566;
        public static final int normal = 2131689562;
        public static final int notification_background = 2131689978;
        public static final int notification_main_column = 2131689974;
        public static final int notification_main_column_container = 2131689973;
        public static final int right_icon = 2131689979;
        public static final int right_side = 2131689975;
        public static final int standard = 2131689635;
        public static final int status_bar_latest_event_content = 2131689970;
        public static final int text = 2131689538;
        public static final int text2 = 2131689539;
        public static final int time = 2131689781;
        public static final int title = 2131689542;
        public static final int wide = 2131689636;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837659;
        public static final int common_google_signin_btn_icon_dark = 2130837660;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837661;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837662;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837663;
        public static final int common_google_signin_btn_icon_disabled = 2130837664;
        public static final int common_google_signin_btn_icon_light = 2130837665;
        public static final int common_google_signin_btn_icon_light_focused = 2130837666;
        public static final int common_google_signin_btn_icon_light_normal = 2130837667;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837668;
        public static final int common_google_signin_btn_text_dark = 2130837669;
        public static final int common_google_signin_btn_text_dark_focused = 2130837670;
        public static final int common_google_signin_btn_text_dark_normal = 2130837671;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837672;
        public static final int common_google_signin_btn_text_disabled = 2130837673;
        public static final int common_google_signin_btn_text_light = 2130837674;
        public static final int common_google_signin_btn_text_light_focused = 2130837675;
        public static final int common_google_signin_btn_text_light_normal = 2130837676;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837677;
        public static final int googleg_disabled_color_18 = 2130838463;
        public static final int googleg_standard_color_18 = 2130838464;
        public static final int ic_launcher = 2130838469;
        public static final int notification_action_background = 2130838536;
        public static final int notification_bg = 2130838537;
        public static final int notification_bg_low = 2130838538;
        public static final int notification_bg_low_normal = 2130838539;
        public static final int notification_bg_low_pressed = 2130838540;
        public static final int notification_bg_normal = 2130838541;
        public static final int notification_bg_normal_pressed = 2130838542;
        public static final int notification_icon_background = 2130838543;
        public static final int notification_template_icon_bg = 2130839041;
        public static final int notification_template_icon_low_bg = 2130839042;
        public static final int notification_tile_bg = 2130838544;
        public static final int notify_panel_notification_icon_bg = 2130838545;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131361932;
        public static final int compat_button_inset_vertical_material = 2131361933;
        public static final int compat_button_padding_horizontal_material = 2131361934;
        public static final int compat_button_padding_vertical_material = 2131361935;
        public static final int compat_control_corner_material = 2131361936;
        public static final int notification_action_icon_size = 2131362036;
        public static final int notification_action_text_size = 2131362037;
        public static final int notification_big_circle_margin = 2131362038;
        public static final int notification_content_margin_start = 2131361821;
        public static final int notification_large_icon_height = 2131362039;
        public static final int notification_large_icon_width = 2131362040;
        public static final int notification_main_column_padding_top = 2131361822;
        public static final int notification_media_narrow_margin = 2131361823;
        public static final int notification_right_icon_size = 2131362041;
        public static final int notification_right_side_padding_top = 2131361819;
        public static final int notification_small_icon_background_padding = 2131362042;
        public static final int notification_small_icon_size_as_large = 2131362043;
        public static final int notification_subtext_size = 2131362044;
        public static final int notification_top_pad = 2131362045;
        public static final int notification_top_pad_large_text = 2131362046;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131624222;
        public static final int common_google_signin_btn_text_dark_default = 2131623938;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623939;
        public static final int common_google_signin_btn_text_dark_focused = 2131623940;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623941;
        public static final int common_google_signin_btn_text_light = 2131624223;
        public static final int common_google_signin_btn_text_light_default = 2131623942;
        public static final int common_google_signin_btn_text_light_disabled = 2131623943;
        public static final int common_google_signin_btn_text_light_focused = 2131623944;
        public static final int common_google_signin_btn_text_light_pressed = 2131623945;
        public static final int common_google_signin_btn_tint = 2131624224;
        public static final int notification_action_color_filter = 2131623937;
        public static final int notification_icon_bg_color = 2131624101;
        public static final int notification_material_background_media_default_color = 2131624102;
        public static final int primary_text_default_material_dark = 2131624116;
        public static final int ripple_material_light = 2131624132;
        public static final int secondary_text_default_material_dark = 2131624141;
        public static final int secondary_text_default_material_light = 2131624142;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131492864;
    }

    public static final class attr {
        public static final int buttonSize = 2130772378;
        public static final int circleCrop = 2130772273;
        public static final int colorScheme = 2130772379;
        public static final int font = 2130772264;
        public static final int fontProviderAuthority = 2130772257;
        public static final int fontProviderCerts = 2130772260;
        public static final int fontProviderFetchStrategy = 2130772261;
        public static final int fontProviderFetchTimeout = 2130772262;
        public static final int fontProviderPackage = 2130772258;
        public static final int fontProviderQuery = 2130772259;
        public static final int fontStyle = 2130772263;
        public static final int fontWeight = 2130772265;
        public static final int imageAspectRatio = 2130772272;
        public static final int imageAspectRatioAdjust = 2130772271;
        public static final int scopeUris = 2130772380;
    }
}
