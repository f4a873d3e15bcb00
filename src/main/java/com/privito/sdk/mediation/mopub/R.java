package com.privito.sdk.mediation.mopub;

public final class R {
    public static final class attr {
        public static final int layoutManager = 2130772216;
        public static final int reverseLayout = 2130772218;
        public static final int spanCount = 2130772217;
        public static final int stackFromEnd = 2130772219;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427529;
    }

    public static final class drawable {
        public static final int ic_error_outline_black_24dp = 2130837682;
        public static final int ic_highlight_off_black_24dp = 2130837683;
        public static final int ic_pause_circle_outline_black_24dp = 2130837688;
        public static final int ic_play_circle_outline_black_24dp = 2130837689;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131689480;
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
    }

    public static final class layout {
        public static final int native_ad_list_card = 2130968680;
        public static final int native_ad_story_card = 2130968681;
        public static final int native_ad_video_card = 2130968682;
    }

    public static final class plurals {
        public static final int timeout_for_video = 2131755008;
    }

    public static final class string {
        public static final int default_ad_attribution_text = 2131231278;
        public static final int default_call_to_action_text = 2131231279;
    }

    public static final class styleable {
        public static final int[] RecyclerView = { 16842948, 2130772216, 2130772217, 2130772218, 2130772219 };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
