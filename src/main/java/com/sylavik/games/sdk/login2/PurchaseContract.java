/*
 * Names the columns of a purchase record as string constants, and Columns also inherits the
 * standard _ID and _COUNT names from BaseColumns.
 */
package com.sylavik.games.sdk.login2;

import android.provider.BaseColumns;

public final class PurchaseContract {
    /**
     * Columns is a static nested class, so its names are read as PurchaseContract.Columns.ORDER_ID
     * without an instance.
     */
    public static class Columns implements BaseColumns {
        public static final String OPEN_ID = "openid";
        public static final String ORDER_ID = "orderid";
        public static final String EVENT_TIME = "event_time";
        public static final String OS_ORDER_ID = "os_orderId";
        public static final String OS_PURCHASE_ID = "os_purchaseId";
        public static final String GP_PURCHASE_DATA = "gp_purchase_data";
        public static final String GP_DATA_SIGNATURE = "gp_data_signature";
        public static final String EXTRA = "extra";
        public static final String BODY = "body";
        public static final String EVENTS = "events";
        public static final String MODE = "mode";
        public static final String PURCHASE = "purcharse";
    }


}
