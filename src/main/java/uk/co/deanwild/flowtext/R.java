package uk.co.deanwild.flowtext;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f0200ae;
        public static final int ic_launcher=0x7f0200b6;
    }
    public static final class id {
        public static final int menu_settings=0x7f0d00f1;
    }
    public static final class menu {
        public static final int activity_main=0x7f0e0001;
    }
    public static final class raw {
        public static final int template1=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060048;
        public static final int hello_world=0x7f060053;
        public static final int menu_settings=0x7f060061;
        public static final int title_activity_main=0x7f06006d;
    }
    public static final class style {
        public static final int AppTheme=0x7f090041;
    }
}
