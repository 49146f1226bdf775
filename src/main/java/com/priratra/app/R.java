package com.priratra.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131099721;
        public static int splash_background = 2131099752;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131230840;
        public static int widget_progress = 2131230868;
        public static int launch_logo = 2131230843;
        public static int launch_background = 2131230842;
        public static int widget_bg_light = 2131230865;
        public static int widget_bg_teal = 2131230866;
        public static int widget_dot = 2131230867;

        private drawable() {
        }
    }

    public static final class id {
        public static int wk_root = 2131296552;
        public static int wk_sum = 2131296553;
        public static int sh_title = 2131296488;
        public static int sh_row2 = 2131296481;
        public static int sh_day3 = 2131296472;
        public static int wk_title = 2131296554;
        public static int sh_time2 = 2131296485;
        public static int sh_day2 = 2131296471;
        public static int ch_dienst = 2131296341;
        public static int sh_empty = 2131296478;
        public static int sh_row3 = 2131296482;
        public static int ch_spaet = 2131296350;
        public static int ch_stand = 2131296351;
        public static int sh_day1 = 2131296470;
        public static int sh_dept2 = 2131296475;
        public static int ch_root = 2131296349;
        public static int ch_foot = 2131296343;
        public static int sh_time1 = 2131296484;
        public static int sh_time4 = 2131296487;
        public static int wk_chart = 2131296551;
        public static int ch_msg = 2131296348;
        public static int sh_dept3 = 2131296476;
        public static int ch_main = 2131296346;
        public static int sh_dept4 = 2131296477;
        public static int sh_day4 = 2131296473;
        public static int ch_freigaben = 2131296344;
        public static int ch_fahrer = 2131296342;
        public static int ch_main_label = 2131296347;
        public static int sh_dept1 = 2131296474;
        public static int sh_row1 = 2131296480;
        public static int sh_row4 = 2131296483;
        public static int sh_root = 2131296479;
        public static int ws_timer = 2131296564;
        public static int ws_state = 2131296562;
        public static int ws_root = 2131296560;
        public static int ch_grid = 2131296345;
        public static int ws_foot = 2131296558;
        public static int sh_time3 = 2131296486;
        public static int ws_dot = 2131296557;
        public static int ws_dept = 2131296556;
        public static int ws_progress = 2131296559;
        public static int ws_shift = 2131296561;
        public static int ws_time = 2131296563;

        private id() {
        }
    }

    public static final class layout {
        public static int widget_status = 2131492940;
        public static int widget_chef = 2131492938;
        public static int widget_week = 2131492941;
        public static int widget_shift = 2131492939;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int widget_chef_desc = 2131624015;
        public static int widget_week_desc = 2131624018;
        public static int widget_shift_desc = 2131624016;
        public static int widget_status_desc = 2131624017;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131689635;
        public static int NormalTheme = 2131689636;

        private style() {
        }
    }

    public static final class xml {
        public static int widget_status_info = 2131820551;
        public static int widget_week_info = 2131820552;
        public static int widget_shift_info = 2131820550;
        public static int widget_chef_info = 2131820549;

        private xml() {
        }
    }
}
