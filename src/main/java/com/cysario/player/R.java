package com.cysario.player;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int provision_mode_compliance_enabled = 2130968580;

        private bool() {
        }
    }

    public static final class color {
        public static int text_color_selector = 2131034243;

        private color() {
        }
    }

    public static final class drawable {
        public static int back_icon = 2131165282;
        public static int button_selector = 2131165292;
        public static int button_selector_back = 2131165293;
        public static int lock_icon = 2131165314;
        public static int text_color_selector = 2131165335;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_pin_code = 2131427357;

        private layout() {
        }
    }

    public static final class string {
        public static int androidx_camera_default_config_provider = 2131623975;
        public static int app_name = 2131623977;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131689478;
        public static int AppTheme = 2131689479;
        public static int Theme_Pin = 2131689832;
        public static int Theme_Transparent = 2131689833;
        public static int input_button = 2131689977;
        public static int num_button = 2131689978;
        public static int num_button_back = 2131689979;

        private style() {
        }
    }

    public static final class id {
        public static int button0 = 2131230802;
        public static int button1 = 2131230803;
        public static int button2 = 2131230804;
        public static int button3 = 2131230805;
        public static int button4 = 2131230806;
        public static int button5 = 2131230807;
        public static int button6 = 2131230808;
        public static int button7 = 2131230809;
        public static int button8 = 2131230810;
        public static int button9 = 2131230811;
        public static int buttonDel = 2131230812;
        public static int imageView2 = 2131230871;
        public static int input1 = 2131230873;
        public static int input2 = 2131230874;
        public static int input3 = 2131230875;
        public static int input4 = 2131230876;
        public static int mainView = 2131230887;
        public static int rootView = 2131230915;
        public static int text = 2131230969;

        private id() {
        }
    }

    public static final class xml {
        public static int device_admin = 2131820544;
        public static int device_filter = 2131820545;
        public static int file_provider_path = 2131820546;

        private xml() {
        }
    }
}
