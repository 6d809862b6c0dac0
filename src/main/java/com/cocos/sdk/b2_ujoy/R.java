package com.cocos.sdk.b2_ujoy;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int channel = 2131689513;
        public static int default_web_client_id = 2131689559;
        public static int gcm_defaultSenderId = 2131689566;
        public static int google_api_key = 2131689568;
        public static int google_app_id = 2131689569;
        public static int google_crash_reporting_api_key = 2131689570;
        public static int google_storage_bucket = 2131689572;
        public static int project_id = 2131689584;
    }
}
