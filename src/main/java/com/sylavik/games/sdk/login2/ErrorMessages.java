/*
 * Turns a numeric error code into a user-facing message read from the SDK string resources, so the
 * text follows the device language. Each known code has its own resource, and any other code falls
 * back to a generic template filled with the number. The public constants are the ones other
 * classes can compare against; the private ones are used only by the switch here.
 */
package com.sylavik.games.sdk.login2;

import com.sylavik.games.sdk.R;

/**
 * 描述: 错误消息工具类
 */
public class ErrorMessages {

    /**
     * Codes 20000 to 20014, each with its own message below.
     */
    private static final int ERROR_20000 = 20000;
    private static final int ERROR_20001 = 20001;
    private static final int ERROR_20002 = 20002;
    private static final int ERROR_20003 = 20003;
    public static final int ERROR_20004 = 20004;
    public static final int ERROR_20005 = 20005;
    private static final int ERROR_20006 = 20006;
    private static final int ERROR_20007 = 20007;
    private static final int ERROR_20008 = 20008;
    private static final int ERROR_20009 = 20009;
    private static final int ERROR_20010 = 20010;
    private static final int ERROR_20011 = 20011;
    private static final int ERROR_20012 = 20012;
    private static final int ERROR_20013 = 20013;
    private static final int ERROR_20014 = 20014;

    /**
     * 20020 to 20028 plus 20030 and 20031; 20015 to 20019 and 20029 are not defined, so they reach
     * the unknown-code message.
     */
    private static final int ERROR_20020 = 20020;
    private static final int ERROR_20021 = 20021;
    private static final int ERROR_20022 = 20022;
    private static final int ERROR_20023 = 20023;
    private static final int ERROR_20024 = 20024;
    private static final int ERROR_20025 = 20025;
    private static final int ERROR_20026 = 20026;
    private static final int ERROR_20027 = 20027;
    private static final int ERROR_20028 = 20028;
    private static final int ERROR_20030 = 20030;
    private static final int ERROR_20031 = 20031;

    /**
     * Scattered codes in the 30000 range, each mapped to its own message.
     */
    private static final int ERROR_30002 = 30002;
    private static final int ERROR_30003 = 30003;
    private static final int ERROR_30004 = 30004;
    private static final int ERROR_30010 = 30010;
    private static final int ERROR_30011 = 30011;
    private static final int ERROR_30014 = 30014;
    /**
     * 10000 has no case in the switch, so getErrorMessage(10000) returns the unknown-code text
     * with 10000 filled in.
     */
    public static final int ERROR_10000 = 10000;
    private static final int ERROR_10002 = 10002;
    private static final int ERROR_10499 = 10499;
    public static final int ERROR_10500 = 10500;
    private static final int ERROR_99999 = 99999;

    /**
     * Small codes outside the five-digit scheme; each has its own resource.
     */
    public static final int HTTP_JSON_ERROR = 100;
    public static final int HTTP_EXCEPTION = 102;
    /**
     * Public, unlike the other codes in the 30000 range, so callers outside this class can test
     * for it.
     */
    public static final int ERROR_30007 = 30007;


    /**
     * A plain switch on the code, where the order of cases has no effect. A new code needs both a
     * constant and a case, or it falls to default.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_10499:
                return getString(R.string.ujoy_string_err_10499);
            case ERROR_10500:
                return getString(R.string.ujoy_string_err_10500);
            case ERROR_20030:
                return getString(R.string.ujoy_string_err_20030);
            case ERROR_20031:
                return getString(R.string.ujoy_string_err_20031);
            case ERROR_30010:
                return getString(R.string.ujoy_string_err_30010);
            case ERROR_30011:
                return getString(R.string.ujoy_string_err_30011);
            case HTTP_JSON_ERROR:
                return getString(R.string.ujoy_string_http_json_exception);
            case HTTP_EXCEPTION:
                return getString(R.string.ujoy_string_http_exception);
            case ERROR_10002:
                return getString(R.string.ujoy_string_err_10002);
            case ERROR_30007:
                return getString(R.string.ujoy_string_err_30007);
            case ERROR_30014:
                return getString(R.string.ujoy_string_err_30014);
            case ERROR_99999:
                return getString(R.string.ujoy_string_err_99999);
            case ERROR_20000:
                return getString(R.string.ujoy_string_err_20000);
            case ERROR_20001:
                return getString(R.string.ujoy_string_err_20001);
            case ERROR_20002:
                return getString(R.string.ujoy_string_err_20002);
            case ERROR_20003:
                return getString(R.string.ujoy_string_err_20003);
            case ERROR_20004:
                return getString(R.string.ujoy_string_err_20004);
            case ERROR_20005:
                return getString(R.string.ujoy_string_err_20005);
            case ERROR_20006:
                return getString(R.string.ujoy_string_err_20006);
            case ERROR_20007:
                return getString(R.string.ujoy_string_err_20007);

            case ERROR_20008:
                return getString(R.string.ujoy_string_err_20008);
            case ERROR_20009:
                return getString(R.string.ujoy_string_err_20009);
            case ERROR_20010:
                return getString(R.string.ujoy_string_err_20010);
            case ERROR_20011:
                return getString(R.string.ujoy_string_err_20011);
            case ERROR_20012:
                return getString(R.string.ujoy_string_err_20012);
            case ERROR_20013:
                return getString(R.string.ujoy_string_err_20013);
            case ERROR_20014:
                return getString(R.string.ujoy_string_err_20014);
            case ERROR_20020:
                return getString(R.string.ujoy_string_err_20020);
            case ERROR_20021:
                return getString(R.string.ujoy_string_err_20021);
            case ERROR_20022:
                return getString(R.string.ujoy_string_err_20022);
            case ERROR_20023:
                return getString(R.string.ujoy_string_err_20023);
            case ERROR_20024:
                return getString(R.string.ujoy_string_err_20024);
            case ERROR_20025:
                return getString(R.string.ujoy_string_err_20025);
            case ERROR_20026:
                return getString(R.string.ujoy_string_err_20026);
            case ERROR_20027:
                return getString(R.string.ujoy_string_err_20027);
            case ERROR_20028:
                return getString(R.string.ujoy_string_err_20028);
            case ERROR_30002:
                return getString(R.string.ujoy_string_err_30002);
            case ERROR_30003:
                return getString(R.string.ujoy_string_err_30003);
            case ERROR_30004:
                return getString(R.string.ujoy_string_err_30004);
            default:
                // The resource text is the format pattern and the code its only argument. For
                // 12345 the placeholder in the template becomes 12345, and a template without a
                // placeholder would drop the number.
                return String.format(getString(R.string.ujoy_string_unknown_err), errorCode);
        }
    }

    /**
     * Looks up the text through the SdkState application context, so that context must be set
     * before any message is built.
     */
    public static String getString(int id) {
        return SdkState.getAppContext().getString(id);
    }


}
