package com.privito.sdk.vast;

public final class R {

    public static final class drawable {
        public static final int ic_pause_circle_outline_black_24dp = 2130837688;
        public static final int ic_play_circle_outline_black_24dp = 2130837689;
        public static final int ic_highlight_off_black_24dp = 2130837683;
        public static final int ic_error_outline_black_24dp = 2130837682;
    }

    public static final class plurals {
        public static final int timeout_for_video = 0x7f100000;
    }
    
}
