package cn.welrelor.uniapp.cameravideo;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int record_start = 2131099820;
        public static final int record_start_bg = 2131099821;
        public static final int record_time = 2131099822;
        public static final int ic_check_white_24dp = 2131099800;
        public static final int ic_close_white_24dp = 2131099801;
        public static final int ic_refresh_white_24dp = 2131099802;

        private drawable() {
        }
    }
    public static final class id {
        public static final int btn_do = 2131165237;
        public static final int capture_bar = 2131165246;
        public static final int close = 2131165255;
        public static final int reset = 2131165468;
        public static final int result_bar = 2131165469;
        public static final int submit = 2131165519;
        public static final int surfaceView = 2131165522;
        public static final int time = 2131165541;

        private id() {
        }
    }

    public static final class layout {
        public static final int act_camera = 2131296283;
        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427359;
        private string() {
        }
    }
}
