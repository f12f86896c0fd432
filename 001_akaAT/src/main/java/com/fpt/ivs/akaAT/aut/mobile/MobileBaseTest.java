package com.fpt.ivs.akaAT.aut.mobile;

import com.fpt.ivs.akaAT.aut.SeleniumBaseTest;
import com.fpt.ivs.akaAT.common.Global;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidKeyCode;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.time.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Dimension;

/**
 * Methods that base class provides some functionalities for mobile automation
 *
 */
public class MobileBaseTest extends SeleniumBaseTest {
    static final Logger logger = LogManager.getLogger(MobileBaseTest.class);

    public static final int POLL_TIME_IN_SECOND = 1;

    public String hdlMainWin = null;

    /**
     * Navigate back to previous page on mobile device
     */
    public void back() {
        // Plain WebDriver navigation, so no Appium cast is needed.
        Global.webDriver.navigate().back();
    }

    /**
     * Press an Android keycode
     *
     * @param keyCode the Android keycode to be pressed
     */
    public void pressKeyCode(int keyCode) {
        ((AndroidDriver) Global.webDriver).pressKeyCode(keyCode);
    }

    /**
     * Press VolumeUp button of mobile device
     */
    public void volumeUp() {
        ((AndroidDriver) Global.webDriver).pressKeyCode(AndroidKeyCode.KEYCODE_VOLUME_UP);
    }

    /**
     * Press VolumeDown button of mobile device
     */
    public void volumeDown() {
        ((AndroidDriver) Global.webDriver).pressKeyCode(AndroidKeyCode.KEYCODE_VOLUME_DOWN);
    }

    /**
     * Press VolumeMute button of mobile device
     */
    public void volumeMute() {
        ((AndroidDriver) Global.webDriver).pressKeyCode(AndroidKeyCode.KEYCODE_VOLUME_MUTE);
    }

    /**
     * Change the opening Application Status of mobile device
     */
    public void appSwitchButton() {
        ((AndroidDriver) Global.webDriver).pressKeyCode(AndroidKeyCode.KEYCODE_APP_SWITCH);
    }

    /**
     * Hide virtual keyboard on screen of mobile device
     */
    public void hideKeyboard() {
        ((AppiumDriver) Global.webDriver).hideKeyboard();
    }

    /**
     * Swipe Up on mobile device
     */
    public static void swipeUp() {
        // Points stay one pixel inside the window, since a coordinate equal to the height lies
        // off-screen. For example, height 1920 swipes from y 1919 to y 1 at the horizontal centre.
        Dimension size = Global.webDriver.manage().window().getSize();
        int x = size.width / 2;
        int y = size.height - 1;
        int xEnd = x;
        int yEnd = 1;
        // Swipe duration in milliseconds, so every swipe takes one second.
        int duration = 1000;
        new TouchAction((AppiumDriver) Global.webDriver).press(PointOption.point(x, y)).waitAction(WaitOptions.waitOptions(Duration.ofMillis(duration)))
                .moveTo(PointOption.point(xEnd, yEnd)).release().perform();
    }

    /**
     * Swipe Down on mobile device
     */
    public static void swipeDown() {
        Dimension size = Global.webDriver.manage().window().getSize();
        int x = size.width / 2;
        int y = 1;
        int xEnd = x;
        int yEnd = size.height - 1;
        int duration = 1000;
        new TouchAction((AppiumDriver) Global.webDriver).press(PointOption.point(x, y)).waitAction(WaitOptions.waitOptions(Duration.ofMillis(duration)))
                .moveTo(PointOption.point(xEnd, yEnd)).release().perform();
    }

    /**
     * Swipe Left on mobile device
     */
    public static void swipeLeft() {
        // The final cast is to AndroidDriver, so this swipe needs an Android session; any other
        // driver throws ClassCastException.
        Dimension size = Global.webDriver.manage().window().getSize();
        int x = size.width - 1;
        int y = size.height / 2;
        int xEnd = 1;
        int yEnd = y;
        int duration = 1000;
        new TouchAction((AndroidDriver) Global.webDriver).press(PointOption.point(x, y)).waitAction(WaitOptions.waitOptions(Duration.ofMillis(duration)))
                .moveTo(PointOption.point(xEnd, yEnd)).release().perform();
    }

    /**
     * Swipe Right on mobile device
     */
    public static void swipeRight() {
        // Mirror of swipeLeft: starts at x 1 and ends one pixel short of the right edge, at half
        // the height.
        Dimension size = Global.webDriver.manage().window().getSize();
        int x = 1;
        int y = size.height / 2;
        int xEnd = size.width - 1;
        int yEnd = y;
        int duration = 1000;
        new TouchAction((AppiumDriver) Global.webDriver).press(PointOption.point(x, y)).waitAction(WaitOptions.waitOptions(Duration.ofMillis(duration)))
                .moveTo(PointOption.point(xEnd, yEnd)).release().perform();
    }
}
