package com.pelvovik.library;

public final class R {
    public static final class string {
        public static final int abc_action_bar_home_description = 2131755009;
        public static final int abc_action_bar_home_description_format = 2131755010;
        public static final int abc_action_bar_home_subtitle_description_format = 2131755011;
        public static final int abc_action_bar_up_description = 2131755012;
        public static final int abc_action_menu_overflow_description = 2131755013;
        public static final int abc_action_mode_done = 2131755014;
        public static final int abc_activity_chooser_view_see_all = 2131755015;
        public static final int abc_activitychooserview_choose_application = 2131755016;
        public static final int abc_capital_off = 2131755017;
        public static final int abc_capital_on = 2131755018;
        public static final int abc_font_family_body_1_material = 2131755019;
        public static final int abc_font_family_body_2_material = 2131755020;
        public static final int abc_font_family_button_material = 2131755021;
        public static final int abc_font_family_caption_material = 2131755022;
        public static final int abc_font_family_display_1_material = 2131755023;
        public static final int abc_font_family_display_2_material = 2131755024;
        public static final int abc_font_family_display_3_material = 2131755025;
        public static final int abc_font_family_display_4_material = 2131755026;
        public static final int abc_font_family_headline_material = 2131755027;
        public static final int abc_font_family_menu_material = 2131755028;
        public static final int abc_font_family_subhead_material = 2131755029;
        public static final int abc_font_family_title_material = 2131755030;
        public static final int abc_search_hint = 2131755031;
        public static final int abc_searchview_description_clear = 2131755032;
        public static final int abc_searchview_description_query = 2131755033;
        public static final int abc_searchview_description_search = 2131755034;
        public static final int abc_searchview_description_submit = 2131755035;
        public static final int abc_searchview_description_voice = 2131755036;
        public static final int abc_shareactionprovider_share_with = 2131755037;
        public static final int abc_shareactionprovider_share_with_application = 2131755038;
        public static final int abc_toolbar_collapse_description = 2131755039;
        public static final int api_triggered = 2131755057;
        public static final int app_name = 2131755058;
        public static final int button_press = 2131755069;
        public static final int incoming_audio_secure_pipeline = 2131755313;
        public static final int incoming_audio_standard_pipeline = 2131755314;
        public static final int incoming_video_secure_pipeline = 2131755315;
        public static final int incoming_video_standard_pipeline = 2131755316;
        public static final int motion_activated = 2131755373;
        public static final int outgoing_audio_secure_pipeline = 2131755437;
        public static final int outgoing_audio_standard_pipeline = 2131755438;
        public static final int outgoing_video_pipeline = 2131755439;
        public static final int search_menu_title = 2131755490;
        public static final int sound_activated = 2131755537;
        public static final int status_bar_notification_info_overflow = 2131755544;
        public static final int undefined = 2131755572;
        public static final int user_watching = 2131755582;
    }
}
