// Stand-in for the Helpshift SDK X (not served by Maven): the context whose device info reports
// the SDK version.
package com.helpshift.core;

public class HSContext {
    private static final HSContext INSTANCE = new HSContext();
    private final Device device = new Device();

    public static HSContext getInstance() {
        return INSTANCE;
    }

    public Device getDevice() {
        return device;
    }

    public static class Device {
        public String getSDKVersion() {
            return "10.0.0-standin";
        }
    }
}
