package com.weldazo.lorvoro.sdk.entry;

public final class R {
    public static final class drawable {
        public static final int bg_unread_num = 0x7f020004;
        public static final int ic_launcher = 0x7f020009;
        public static final int mmiqplus_btn = 0x7f020025;
        public static final int mmiqplus_btn_voice = 0x7f020026;
        public static final int mmiqplus_btn_voice_down = 0x7f020027;
        public static final int mmiqplus_sdk_background = 0x7f020028;
        public static final int mmiqplus_to_full = 0x7f020029;
    }
    public static final class id {
        public static final int adcontainer = 0x7f090254;
        public static final int contentView01 = 0x7f090255;
        public static final int contentView02 = 0x7f090256;
    }
    public static final class layout {
        public static final int lorvoro_main_activity = 0x7f0300a6;
    }
    public static final class raw {
        public static final int sdk = 0x7f050001;
        public static final int ver = 0x7f050002;
    }
    public static final class string {
        public static final int app_name = 0x7f060001;
        public static final int hello = 0x7f060000;
    }
    public static final class style {
        public static final int Theme_lorvoro_theme = 0x7f070000;
        public static final int Theme_lorvoro_theme2 = 0x7f070001;
    }
}
