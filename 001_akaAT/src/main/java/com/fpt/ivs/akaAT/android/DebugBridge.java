package com.fpt.ivs.akaAT.android;

import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Connects to the adb server already running on this machine (127.0.0.1, port 5037 by default).
 */
public class DebugBridge {

    private static Logger LOGGER = LogManager.getLogger(DebugBridge.class);

    private static AndroidDebugBridge bridge;

    /** Never throws: a missing adb server leaves the bridge uninitialized. */
    public static void init() {
        try {
            if (bridge == null) {
                AndroidDebugBridge.initIfNeeded(false);
                bridge = AndroidDebugBridge.createBridge();
            }
            // wait up to 10 s for the first device list
            for (int i = 0; i < 100 && !bridge.hasInitialDeviceList(); i++) {
                Thread.sleep(100);
            }
        } catch (Throwable e) {
            LOGGER.error("Unable to connect to adb: " + e.getMessage());
        }
    }

    public static boolean isInitialized() {
        return bridge != null && bridge.isConnected() && bridge.hasInitialDeviceList();
    }

    /** The first online device, or null when there is none. */
    public static IDevice pickDevice() {
        if (!isInitialized()) {
            return null;
        }
        for (IDevice device : bridge.getDevices()) {
            if (device.isOnline()) {
                return device;
            }
        }
        return null;
    }

    public static void terminate() {
        try {
            AndroidDebugBridge.disconnectBridge();
            AndroidDebugBridge.terminate();
        } catch (Throwable e) {
            LOGGER.error(e.getMessage());
        }
        bridge = null;
    }
}
