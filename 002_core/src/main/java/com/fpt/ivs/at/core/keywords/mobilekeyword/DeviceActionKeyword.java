package com.fpt.ivs.at.core.keywords.mobilekeyword;

import com.fpt.ivs.at.core.utilities.MobileDriverUtilities;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.HasDeviceTime;
import io.appium.java_client.HasOnScreenKeyboard;
import io.appium.java_client.HidesKeyboard;
import io.appium.java_client.LocksDevice;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.nativekey.PressesKey;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.remote.SupportsLocation;
import io.appium.java_client.remote.SupportsRotation;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.html5.Location;

/**
 * Device Action Keyword to handle interacting with mobile devices
 */
public class DeviceActionKeyword {
    /**
     * Start mobile automation
     */
    public void startMobileAutomation() {
        // Called only for its side effect; the returned driver is discarded.
        MobileDriverUtilities.getDriver();
    }

    /**
     * Stop mobile automation
     */
    public void stopMobileAutomation() {
        MobileDriverUtilities.getDriver().quit();
    }

    /**
     * Get screen orientation
     * <p>'PORTRAIT'</p>
     * <p>'LANDSCAPE'</p>
     */
    public String getScreenOrientation() {
        // Each cast in this class throws ClassCastException when the session driver lacks that
        // capability, for example SupportsRotation here.
        SupportsRotation driver = (SupportsRotation) MobileDriverUtilities.getDriver();
        // Converted to text so keyword callers compare strings such as PORTRAIT instead of the
        // enum.
        return driver.getOrientation().toString();
    }

    /**
     * Change screen orientation to landscape
     */
    public void switchToLandscape() {
        SupportsRotation driver = (SupportsRotation) MobileDriverUtilities.getDriver();
        driver.rotate(ScreenOrientation.LANDSCAPE);
    }

    /**
     * Change screen orientation to portrait
     */
    public void switchToPortrait() {
        SupportsRotation driver = (SupportsRotation) MobileDriverUtilities.getDriver();
        driver.rotate(ScreenOrientation.PORTRAIT);
    }

    /**
     * Get device location
     */
    public String getLocation() {
        // Reads the location through the utility rather than a SupportsLocation cast; the text is
        // whatever Location.toString produces.
        return MobileDriverUtilities.getLocation().toString();
    }

    /**
     * Change device location
     */
    public void setLocation(Double latitude, Double longitude, Double altitude) {
        SupportsLocation driver = (SupportsLocation) MobileDriverUtilities.getDriver();
        // All three values are unboxed, so a null latitude, longitude or altitude throws
        // NullPointerException.
        driver.setLocation(new Location(latitude, longitude, altitude));
    }

    /**
     * Get device time
     * <p>Default: YYYY-MM-DDTHH:mm:ssssZ</>
     *
     * @param format Python or Ruby flavour format of datetime. For example: "YYYY-MM-DD HH:mm:ss", "%Y-%m-%d"
     */
    public String getDeviceTime(String format) {
        HasDeviceTime driver = (HasDeviceTime) MobileDriverUtilities.getDriver();
        // The format string is passed through unchanged; the driver interprets it.
        return driver.getDeviceTime(format);
    }

    /**
     * Lock device
     */
    public void lockDevice() {
        LocksDevice driver = (LocksDevice) MobileDriverUtilities.getDriver();
        driver.lockDevice();
    }

    /**
     * Unlock device
     */
    public void unlockDevice() {
        LocksDevice driver = (LocksDevice) MobileDriverUtilities.getDriver();
        driver.unlockDevice();
    }

    /**
     * Check if device is locked
     */
    public Boolean checkDeviceIsLocked() {
        LocksDevice driver = (LocksDevice) MobileDriverUtilities.getDriver();
        return driver.isDeviceLocked();
    }

    /**
     * Hide keyboard from screen
     */
    public void hideKeyboard() {
        HidesKeyboard driver = (HidesKeyboard) MobileDriverUtilities.getDriver();
        driver.hideKeyboard();
    }

    /**
     * Check if keyboard is showing on screen
     */
    public Boolean checkKeyboardIsShowing() {
        HasOnScreenKeyboard driver = (HasOnScreenKeyboard) MobileDriverUtilities.getDriver();
        return driver.isKeyboardShown();
    }

    /**
     * Get device screen width
     */
    public Integer getScreenWidth() {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        Dimension screenDimension = driver.manage().window().getSize();
        return screenDimension.getWidth();
    }

    /**
     * Get device screen height
     */
    public Integer getScreenHeight() {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        Dimension screenDimension = driver.manage().window().getSize();
        return screenDimension.getHeight();
    }

    /**
     * Android only. Press a particular key on the device
     *
     * @param keycode Can be number key code. Example: "66" or describe constant. Example: "KEYCODE_HOME" or alias for key code like "enter"
     */
    public void pressAndroidKeycode(String keycode) {
        PressesKey driver = (PressesKey) MobileDriverUtilities.getDriver();
        // The utility turns the string into a KeyEvent; pressAndroidKeycode and
        // longPressAndroidKeycode share that conversion.
        driver.pressKey(MobileDriverUtilities.getKeyEventByKeycode(keycode));
    }

    /**
     * Android only. Long Press a particular key on the device
     *
     * @param keycode Can be number key code. Example: "66" or describe constant. Example: "KEYCODE_HOME" or alias for key code like "enter"
     */
    public void longPressAndroidKeycode(String keycode) {
        PressesKey driver = (PressesKey) MobileDriverUtilities.getDriver();
        driver.longPressKey(MobileDriverUtilities.getKeyEventByKeycode(keycode));
    }

    /**
     * Android only. Toggle the location service on the device
     */
    public void toggleLocationService() {
        // Casting to AndroidDriver throws ClassCastException on an iOS session, which is what
        // makes these keywords Android only.
        AndroidDriver driver = (AndroidDriver) MobileDriverUtilities.getDriver();
        driver.toggleLocationServices();
    }

    /**
     * Android only. Toggle Wifi connection service on the device
     */
    public void toggleWifi() {
        AndroidDriver driver = (AndroidDriver) MobileDriverUtilities.getDriver();
        // A toggle flips the current state, so calling it twice restores the original setting.
        driver.toggleWifi();
    }

    /**
     * Android only. Toggle mobile data connection service on the device
     */
    public void toggleData() {
        AndroidDriver driver = (AndroidDriver) MobileDriverUtilities.getDriver();
        driver.toggleData();
    }

    /**
     * IOS only. Shake the device
     */
    public void shake() {
        // Casting to IOSDriver throws ClassCastException on an Android session.
        IOSDriver driver = (IOSDriver) MobileDriverUtilities.getDriver();
        driver.shake();
    }
}
