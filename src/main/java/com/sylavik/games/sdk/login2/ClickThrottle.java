/*
 * Debounces taps per key: a click counts as repeated when the same key was last accepted less than
 * the interval earlier. Accepted clicks record their time in one map that all callers share.
 */
package com.sylavik.games.sdk.login2;

import java.util.HashMap;
import java.util.Map;

public class ClickThrottle {
    public final static int CLICK_INTERVAL_MS = 500;
    public final static Map<String, Long> lastClickTimes = new HashMap<>();

    public static boolean isRepeatClick(int viewId){
        final String clickKey = String.valueOf(viewId);
        return isThrottled(clickKey, CLICK_INTERVAL_MS);
    }

    public static boolean isThrottled(String viewName, int interval) {
        if(viewName == null || viewName.length() <= 0) {
            return true;
        }

        synchronized (lastClickTimes){
            // 获取上次点击的时间戳
            Long lastClickTime = lastClickTimes.get(viewName);
            long currentTime = System.currentTimeMillis();
            if(lastClickTime != null){
                long delta = currentTime - lastClickTime;
                // A rejected click does not refresh the stored time. With 500 ms and clicks at
                // 1000, 1300 and 1500, only the click at 1300 is rejected.
                if(delta < interval){
                    return true;
                }
            }
            lastClickTimes.put(viewName, currentTime);
        }
        return false;
    }

    public static void clearRecords(){
        synchronized(lastClickTimes){
            lastClickTimes.clear();
        }
    }
}
