package com.cynevik.connect;

/** Android resource identifiers for the application. */
public final class R {
    private R() {}

    public static final class drawable {
        public static int launch_background = 0x7f0800cf;
        public static int splash_icon = 0x7f0800de;
        public static int splash_mark = 0x7f0800df;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {}
    }

    public static final class color {
        public static int splash_bg = 0x7f06006c;
        public static int ic_launcher_background = 0x7f06004d;

        private color() {}
    }

    public static final class style {
        public static int LaunchTheme = 0x7f1100c2;
        public static int NormalTheme = 0x7f1100c3;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f130000;

        private xml() {}
    }
}
