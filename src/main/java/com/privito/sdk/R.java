package com.privito.sdk;

public final class R {

  public static final class drawable {

    public static final int ic_play_circle_outline_black_24dp = 2130837689;

    public static final int ic_pause_circle_outline_black_24dp = 2130837688;

    public static final int ic_highlight_off_black_24dp = 2130837683;

    public static final int ic_error_outline_black_24dp = 2130837682;

  }

  public static final class id {

    public static final int native_ad_call_to_action;

    public static final int native_ad_image;

    public static final int native_ad_media_container;

    public static final int native_ad_star_rating;

    public static final int native_ad_text;

    public static final int native_ad_title;

    public static final int native_ad_icon;

    public static final int native_ad_choices_container;

    public static final int native_ad_choices_icon;

    public static final int native_ad_attribution;

    static {
      native_ad_call_to_action = 2131689866;
      native_ad_image = 2131689867;
      native_ad_media_container = 2131689868;
      native_ad_star_rating = 2131689865;
      native_ad_text = 2131689864;
      native_ad_title = 2131689863;
      native_ad_icon = 2131689862;
      native_ad_choices_container = 2131689861;
      native_ad_choices_icon = 2131689860;
      native_ad_attribution = 2131689859;
    }

  }

  public static final class layout {

    public static final int native_ad_video_card;

    public static final int native_ad_story_card;

    public static final int native_ad_list_card;

    static {
      native_ad_video_card = 2130968682;
      native_ad_story_card = 2130968681;
      native_ad_list_card = 2130968680;
    }

  }

  public static final class plurals {

    public static final int timeout_for_video = 2131755008;

  }

  public static final class string {

    public static final int default_call_to_action_text;

    public static final int default_ad_attribution_text;

    static {
      default_call_to_action_text = 2131231279;
      default_ad_attribution_text = 2131231278;
    }

  }

}
