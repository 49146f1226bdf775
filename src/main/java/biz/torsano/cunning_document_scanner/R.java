package biz.torsano.cunning_document_scanner;

public final class R {
    private R() {
    }

    public static final class animator {
        public static int button_grow_animation = 2130837504;

        private animator() {
        }
    }

    public static final class color {
        public static int done_button_inner_circle_color = 2131099713;
        public static int black = 2131099682;

        private color() {
        }
    }

    public static final class dimen {
        public static int cropper_corner_radius = 2131165279;
        public static int large_button_ring_thickness = 2131165305;
        public static int button_zoom = 2131165268;
        public static int large_button_diameter = 2131165303;
        public static int image_crop_view_vertical_padding = 2131165299;
        public static int buttons_container_horizontal_padding = 2131165270;
        public static int buttons_container_min_height = 2131165271;
        public static int small_button_ring_thickness = 2131165330;
        public static int grown_button_elevation = 2131165288;
        public static int cropper_selected_corner_background_magnification = 2131165280;
        public static int cropper_selected_corner_radius_magnification = 2131165281;
        public static int small_button_diameter = 2131165329;
        public static int large_button_outer_ring_offset = 2131165304;
        public static int image_crop_view_initial_height = 2131165298;
        public static int buttons_container_bottom_padding = 2131165269;
        public static int button_elevation = 2131165267;
        public static int grown_button_zoom = 2131165289;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_baseline_arrow_back_24 = 2131230832;
        public static int ic_baseline_add_24 = 2131230831;
        public static int ic_baseline_check_24 = 2131230833;

        private drawable() {
        }
    }

    public static final class id {
        public static int image_view = 2131296397;
        public static int new_photo_button = 2131296414;
        public static int retake_photo_button = 2131296432;
        public static int complete_document_scan_button = 2131296358;

        private id() {
        }
    }

    public static final class integer {
        public static int button_grow_animation_duration = 2131361794;
        public static int button_shrink_animation_duration = 2131361795;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_image_crop = 2131492892;

        private layout() {
        }
    }

    public static final class string {
        public static int image_with_cropper = 2131624007;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_FullScreen = 2131689778;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131820544;

        private xml() {
        }
    }
}
