package ru.gov.norvenix;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int banner = 2131165283;
        public static int icon = 2131165313;
        public static int ic_adobe_logo = 2131165301;
        public static int ic_adobe_tm_logo = 2131165302;
        public static int ic_harman_logo = 2131165309;
        public static int ouya_icon = 2131165332;
        public static int air_72px_mobile_eula = 2131165279;
        public static int mp_warning_32x32_n = 2131165315;
        public static int splash_portrait = 2131165334;
        public static int splash_landscape = 2131165333;
        public static int home = 2131165300;
    }

    public static final class layout {
        private layout() {}

        public static int main = 2131427378;
        public static int splash_screen_layout = 2131427391;
        public static int ssl_certificate_warning = 2131427392;
        public static int multiple_file_selection_panel = 2131427381;
        public static int expandable_chooser_row = 2131427374;
        public static int expandable_multiple_chooser_row = 2131427375;
        public static int activity_static_page = 2131427358;
    }

    public static final class id {
        private id() {}

        public static int WarningImage = 2131230739;
        public static int Header = 2131230726;
        public static int Footer = 2131230725;
        public static int CertificateDetails = 2131230723;
        public static int CertDetailsScrollView = 2131230722;
        public static int ROW1 = 2131230733;
        public static int ROW2 = 2131230734;
        public static int Line1 = 2131230727;
        public static int Line2 = 2131230728;
        public static int PositiveButton = 2131230732;
        public static int NeutralButton = 2131230731;
        public static int NegativeButton = 2131230730;
        public static int ServerName = 2131230737;
        public static int TrustQuestion = 2131230738;
        public static int list = 2131230884;
        public static int empty = 2131230842;
        public static int button_ok = 2131230815;
        public static int button_cancel = 2131230814;
        public static int filename = 2131230854;
        public static int filepath = 2131230855;
        public static int filecheck = 2131230853;
        public static int adview = 2131230793;
        public static int file_save_label = 2131230850;
        public static int file_save_name = 2131230851;
        public static int file_save_button = 2131230849;
        public static int file_save_panel = 2131230852;
    }

    public static final class color {
        private color() {}

        public static int opaque_blue = 2131034222;
    }

    public static final class raw {
        private raw() {}

        public static int startga = 2131558408;
        public static int debugger = 2131558401;
        public static int debuginfo = 2131558402;
        public static int adobelogo = 2131558400;
        public static int ss_cfg = 2131558406;
        public static int ss_sgn = 2131558407;
        public static int mms_cfg = 2131558404;
        public static int icon = 2131558403;
        public static int rgba8888 = 2131558405;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int banner = 2131492864;
        public static int icon = 2131492865;
    }

    public static final class xml {
        private xml() {}

        public static int provider_paths = 2131820547;
    }

    public static final class string {
        private string() {}

        public static int text_install_gamepreview_app = 2131624026;
        public static int IDA_CERTIFICATE_DETAILS = 2131623936;
        public static int IDA_CURL_INTERFACE_VIEW_CERT = 2131623946;
        public static int IDA_CURL_INTERFACE_UNVERSER_2 = 2131623945;
        public static int IDA_CURL_INTERFACE_TRUSTSER = 2131623944;
        public static int IDA_CURL_INTERFACE_THISSESS = 2131623943;
        public static int IDA_CURL_INTERFACE_SERVER = 2131623942;
        public static int IDA_CURL_INTERFACE_OK = 2131623941;
        public static int IDA_CURL_INTERFACE_NOSESS = 2131623940;
        public static int IDA_CURL_INTERFACE_CNAME_MSG = 2131623939;
        public static int IDA_CURL_INTERFACE_CERTIFICATE_DETAILS_TITLE = 2131623938;
        public static int IDA_CURL_INTERFACE_ALLSESS = 2131623937;
        public static int IDA_CURL_SSL_SECURITY_WARNING = 2131623947;
        public static int app_name = 2131623977;
        public static int app_version = 2131623978;
        public static int audio_files = 2131623980;
        public static int button_cancel = 2131623982;
        public static int button_exit = 2131623983;
        public static int button_install = 2131623984;
        public static int button_install_air_from_playstore = 2131623985;
        public static int button_ok = 2131623986;
        public static int empty_file_list = 2131623996;
        public static int file_download = 2131624008;
        public static int file_save_as = 2131624009;
        public static int file_upload = 2131624010;
        public static int image_files = 2131624012;
        public static int text_air_missing_header = 2131624021;
        public static int text_dont_show_again = 2131624023;
        public static int text_air_missing_text = 2131624022;
        public static int text_install_runtime = 2131624027;
        public static int text_runtime_on_external_storage = 2131624028;
        public static int text_gamepreview_loading_error = 2131624025;
        public static int text_gamepreview_loading = 2131624024;
        public static int video_files = 2131624031;
        public static int title_adobe_air = 2131624030;
        public static int text_runtime_required = 2131624029;
    }

    public static final class style {
        private style() {}

        public static int Theme_NoShadow = 2131689831;
    }

}
