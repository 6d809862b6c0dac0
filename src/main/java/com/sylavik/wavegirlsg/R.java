package com.sylavik.wavegirlsg;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
    }

    public static final class string {
        private string() {}
        public static int afKey = 2131689499;
        public static int afOneLinkCustomDomain = 2131689500;
        public static int appKey = 2131689504;
        public static int app_name = 2131689505;
        public static int channel = 2131689513;
        public static int cpId = 2131689557;
        public static int default_web_client_id = 2131689559;
        public static int facebook_app_id = 2131689561;
        public static int facebook_client_token = 2131689562;
        public static int fb_login_protocol_scheme = 2131689563;
        public static int gameId = 2131689565;
        public static int gcm_defaultSenderId = 2131689566;
        public static int google_api_key = 2131689568;
        public static int google_app_id = 2131689569;
        public static int google_crash_reporting_api_key = 2131689570;
        public static int google_server_client_id = 2131689571;
        public static int google_storage_bucket = 2131689572;
        public static int helpAppId = 2131689573;
        public static int helpDomain = 2131689574;
        public static int helpUrl = 2131689575;
        public static int project_id = 2131689584;
        public static int ujoy_api_version = 2131689593;
    }
}
