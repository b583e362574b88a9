package com.renravio;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int c = 2130968578;
        public static int ic_app_logo = 2130968579;
        public static int ic_launcher_background = 2130968586;
        public static int ic_launcher_foreground = 2130968587;
        public static int logo = 2130968588;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {
        }
    }

    public static final class font {
        public static int kalpurush = 2131034112;
        public static int merriweather = 2131034113;
        public static int merriweather_italic = 2131034114;

        private font() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;

        private xml() {
        }
    }

    public static final class string {
        public static int app_name = 2131361793;

        private string() {
        }
    }

    public static final class color {
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int black = 2130837506;
        public static int white = 2130837518;

        private color() {
        }
    }

    public static final class style {
        public static int Theme_RenraVio = 2131427338;

        private style() {
        }
    }
}
