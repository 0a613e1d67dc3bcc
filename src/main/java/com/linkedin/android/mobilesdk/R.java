package com.linkedin.android.mobilesdk;

public final class R {
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f060054;
        public static final int compat_button_inset_vertical_material = 0x7f060055;
        public static final int compat_button_padding_horizontal_material = 0x7f060056;
        public static final int compat_button_padding_vertical_material = 0x7f060057;
        public static final int compat_control_corner_material = 0x7f060058;
        public static final int notification_action_icon_size = 0x7f0600a5;
        public static final int notification_action_text_size = 0x7f0600a6;
        public static final int notification_big_circle_margin = 0x7f0600a7;
        public static final int notification_content_margin_start = 0x7f0600a8;
        public static final int notification_large_icon_height = 0x7f0600a9;
        public static final int notification_large_icon_width = 0x7f0600aa;
        public static final int notification_main_column_padding_top = 0x7f0600ab;
        public static final int notification_media_narrow_margin = 0x7f0600ac;
        public static final int notification_right_icon_size = 0x7f0600ad;
        public static final int notification_right_side_padding_top = 0x7f0600ae;
        public static final int notification_small_icon_background_padding = 0x7f0600af;
        public static final int notification_small_icon_size_as_large = 0x7f0600b0;
        public static final int notification_subtext_size = 0x7f0600b1;
        public static final int notification_top_pad = 0x7f0600b2;
        public static final int notification_top_pad_large_text = 0x7f0600b3;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f05005e;
        public static final int notification_icon_bg_color = 0x7f05005f;
        public static final int notification_material_background_media_default_color = 0x7f050060;
        public static final int primary_text_default_material_dark = 0x7f050065;
        public static final int ripple_material_light = 0x7f05006a;
        public static final int secondary_text_default_material_dark = 0x7f05006b;
        public static final int secondary_text_default_material_light = 0x7f05006c;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;
    }

    public static final class string {
        public static final int update_linkedin_app_cancel = 0x7f0e00d4;
        public static final int update_linkedin_app_download = 0x7f0e00d5;
        public static final int update_linkedin_app_message = 0x7f0e00d6;
        public static final int update_linkedin_app_title = 0x7f0e00d7;
        public static final int status_bar_notification_info_overflow = 0x7f0e00c6;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090004;
        public static final int status_bar_notification_info_maxnum = 0x7f09000a;
    }

    public static final class id {
        public static final int action0 = 0x7f080006;
        public static final int line1 = 0x7f08009c;
        public static final int line3 = 0x7f08009d;
        public static final int forever = 0x7f08007e;
        public static final int icon = 0x7f080085;
        public static final int right_icon = 0x7f0800c3;
        public static final int notification_background = 0x7f0800b6;
        public static final int action_text = 0x7f080018;
        public static final int text = 0x7f0800f5;
        public static final int text2 = 0x7f0800f6;
        public static final int chronometer = 0x7f08003a;
        public static final int title = 0x7f0800fd;
        public static final int time = 0x7f0800fc;
        public static final int action_divider = 0x7f080011;
        public static final int status_bar_latest_event_content = 0x7f0800f0;
        public static final int async = 0x7f080024;
        public static final int blocking = 0x7f080027;
        public static final int normal = 0x7f0800b5;
        public static final int cancel_action = 0x7f080035;
        public static final int end_padder = 0x7f080054;
        public static final int italic = 0x7f08008e;
        public static final int icon_group = 0x7f080086;
        public static final int info = 0x7f08008d;
        public static final int media_actions = 0x7f0800a6;
        public static final int notification_main_column = 0x7f0800b7;
        public static final int notification_main_column_container = 0x7f0800b8;
        public static final int right_side = 0x7f0800c4;
        public static final int action_image = 0x7f080012;
        public static final int actions = 0x7f080019;
        public static final int action_container = 0x7f08000f;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f07009e;
        public static final int notification_action_background = 0x7f0700aa;
        public static final int notification_bg = 0x7f0700ab;
        public static final int notification_bg_low = 0x7f0700ac;
        public static final int notification_bg_low_normal = 0x7f0700ad;
        public static final int notification_bg_low_pressed = 0x7f0700ae;
        public static final int notification_bg_normal = 0x7f0700af;
        public static final int notification_bg_normal_pressed = 0x7f0700b0;
        public static final int notification_icon_background = 0x7f0700b1;
        public static final int notification_tile_bg = 0x7f0700b4;
        public static final int notify_panel_notification_icon_bg = 0x7f0700b5;
        public static final int notification_template_icon_bg = 0x7f0700b2;
        public static final int notification_template_icon_low_bg = 0x7f0700b3;
    }

    public static final class layout {
        public static final int notification_action_tombstone = 0x7f0a003f;
        public static final int notification_media_cancel_action = 0x7f0a0041;
        public static final int notification_template_big_media_narrow = 0x7f0a0044;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a0045;
        public static final int notification_template_lines_media = 0x7f0a0048;
        public static final int notification_template_media_custom = 0x7f0a004a;
        public static final int notification_template_big_media = 0x7f0a0042;
        public static final int notification_template_big_media_custom = 0x7f0a0043;
        public static final int notification_template_custom_big = 0x7f0a0046;
        public static final int notification_template_icon_group = 0x7f0a0047;
        public static final int notification_media_action = 0x7f0a0040;
        public static final int notification_template_part_chronometer = 0x7f0a004b;
        public static final int notification_template_media = 0x7f0a0049;
        public static final int notification_action = 0x7f0a003e;
        public static final int notification_template_part_time = 0x7f0a004c;
    }

    public static final class styleable {
        public static final int[] FontFamilyFont = {R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class attr {
        public static final int font = 0x7f0300aa;
        public static final int fontProviderAuthority = 0x7f0300ac;
        public static final int fontProviderCerts = 0x7f0300ad;
        public static final int fontProviderFetchStrategy = 0x7f0300ae;
        public static final int fontProviderFetchTimeout = 0x7f0300af;
        public static final int fontProviderPackage = 0x7f0300b0;
        public static final int fontProviderQuery = 0x7f0300b1;
        public static final int fontStyle = 0x7f0300b2;
        public static final int fontWeight = 0x7f0300b3;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0f0110;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0111;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f0112;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f0113;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f0114;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0f0115;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f0116;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f0117;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0118;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f0119;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f018e;
        public static final int Widget_Compat_NotificationActionText = 0x7f0f018f;
    }
}
