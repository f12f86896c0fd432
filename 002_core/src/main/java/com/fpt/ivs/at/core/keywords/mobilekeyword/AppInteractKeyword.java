package com.fpt.ivs.at.core.keywords.mobilekeyword;

import com.fpt.ivs.at.core.utilities.MobileDriverUtilities;

import io.appium.java_client.InteractsWithApps;

/**
 * App Interact Keyword to handle interacting with apps on mobile devices
 */
public class AppInteractKeyword {
    /**
     * Active the app on mobile devices
     *
     * @param appId this is the package name or the bundle identity. For example: "com.sec.android.daemonapp", "com.apple.mobilesafari"
     */
    public void activeApp(String appId) {
        // The cast throws ClassCastException if the current driver does not implement
        // InteractsWithApps.
        InteractsWithApps driver = (InteractsWithApps) MobileDriverUtilities.getDriver();
        driver.activateApp(appId);
    }

    /**
     * Terminate the app on mobile devices
     *
     * @param appId this is the package name or the bundle identity. For example: "com.sec.android.daemonapp", "com.apple.mobilesafari"
     */
    public Boolean terminateApp(String appId) {
        InteractsWithApps driver = (InteractsWithApps) MobileDriverUtilities.getDriver();
        // Passes the driver's result through instead of asserting on it.
        return driver.terminateApp(appId);
    }

    /**
     * Get the state of the app on mobile devices
     * <p>'NOT_INSTALLED' - the app is not installed</p>
     * <p>'NOT_RUNNING' - the app is installed, but is not running</p>
     * <p>'RUNNING_IN_BACKGROUND' - the app is running in the background</p>
     * <p>'RUNNING_IN_FOREGROUND' - the app is running in the foreground</p>
     */
    public String getAppState(String appId) {
        InteractsWithApps driver = (InteractsWithApps) MobileDriverUtilities.getDriver();
        // name() returns the constant's identifier, so callers compare against the upper-case
        // strings above.
        return driver.queryAppState(appId).name();
    }
}
