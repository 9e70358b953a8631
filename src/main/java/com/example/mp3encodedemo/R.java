package com.example.mp3encodedemo;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02011f;
    }
    public static final class id {
        public static final int menu_settings=0x7f0d0232;
    }
    public static final class layout {
        public static final int activity_main=0x7f030019;
    }
    public static final class menu {
        public static final int activity_main=0x7f0c0000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070001;
        public static final int menu_settings=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
