/*
 * Wraps access to an Appium session and a few device-level actions for test keywords. getDriver
 * obtains the driver through getDriverQuietly, which casts whatever
 * AkaDriverFactory.buildWebdriver returns to AppiumDriver, and then passes that driver to
 * KeywordAssertion.assertDriverExist. getLocation builds on getDriver, while captureScreenshot and
 * checkCoordinateElementInViewPort act on a driver the caller hands in and run no assertion of
 * their own. getKeyEventByKeycode turns a key name string into an Appium KeyEvent, returning null
 * for any name it does not list. Every member is static and the class declares no fields, so any
 * state carried between calls lives in the factory.
 */
package com.fpt.ivs.at.core.utilities;

import com.fpt.ivs.at.core.driver.AkaDriverFactory;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.nativekey.AndroidKey;
import io.appium.java_client.android.nativekey.KeyEvent;
import io.appium.java_client.remote.SupportsLocation;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.html5.Location;

/**
 * The type MobileDriverUtilities.
 */
public class MobileDriverUtilities {
    /**
     * Gets driver.
     *
     * @return the driver
     */
    public static AppiumDriver getDriver() {
        // The driver comes from the same path as getDriverQuietly, so a factory result that is not
        // an AppiumDriver fails with ClassCastException at this step, before the assertion below
        // is reached.
        AppiumDriver driver = getDriverQuietly();
        // Passing the quietly obtained driver through the existence assertion is the only step
        // that separates getDriver from getDriverQuietly. Callers that must not be stopped by this
        // assertion should call getDriverQuietly instead.
        KeywordAssertion.assertDriverExist(driver);
        // Reached only once the assertion call has returned without throwing, so the caller
        // receives the same object the factory produced.
        return driver;
    }

    /**
     * Gets driver quietly.
     *
     * @return the driver quietly
     */
    public static AppiumDriver getDriverQuietly() {
        // A built driver that is not an AppiumDriver throws ClassCastException here, and a null
        // result passes the cast and comes back as null. This method runs no existence assertion.
        return (AppiumDriver) AkaDriverFactory.buildWebdriver();
    }

    /**
     * Gets location.
     *
     * @return the location
     */
    public static Location getLocation() {
        // Goes through getDriver, so the existence assertion runs before the cast. The driver is
        // then cast to SupportsLocation, and a driver class that does not implement that interface
        // throws ClassCastException instead of returning a location. The result is the Selenium
        // html5 Location, which carries latitude, longitude and altitude.
        return ((SupportsLocation) getDriver()).location();
    }

    /**
     * Capture screenshot byte [ ].
     *
     * @param driver the driver
     * @return the byte [ ]
     */
    public static byte[] captureScreenshot(AppiumDriver driver) {
        // Uses the driver passed in rather than getDriver, so no existence assertion runs here; a
        // null argument passes the cast and then fails with NullPointerException on the call. The
        // screenshot comes back as raw image bytes (OutputType.BYTES) rather than as a file or a
        // Base64 string, and the caller decides where to store or attach them.
        return ((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES);
    }

    /**
     * Check coordinate element in view port boolean.
     *
     * @param element the element
     * @param driver  the driver
     * @return the boolean
     */
    public static Boolean checkCoordinateElementInViewPort(WebElement element, AppiumDriver driver) {
        // The window size serves as the screen bounds, and the check below measures the element
        // against that rectangle with its origin at (0, 0).
        Dimension dimension = driver.manage().window().getSize();
        int screenWidth = dimension.getWidth();
        int screenHeight = dimension.getHeight();

        // The element's top-left corner; a negative value means it starts above or to the left of
        // the window, which alone makes the check fail.
        int xOffset = element.getLocation().getX();
        int yOffset = element.getLocation().getY();
        // Width and height are added to the corner below to find the element's right and bottom
        // edges.
        int elementWidth = element.getSize().getWidth();
        int elementHeight = element.getSize().getHeight();

        // The element counts as in view only when it lies wholly inside the window: left and top
        // edges at or past zero, right and bottom edges at or before the window size. Example on a
        // 1080x1920 window: an element at (880, 100) sized 200x50 ends at x = 1080, which equals
        // the width, so it passes; the same element at (100, 1800) sized 200x150 ends at y = 1950
        // > 1920 and fails, even though most of it is visible.
        if ((xOffset >= 0 && yOffset >= 0)
                && (xOffset + elementWidth <= screenWidth && yOffset + elementHeight <= screenHeight)) {
            return true;
        } else {
            // False covers both a partly visible element and one wholly off screen; the method
            // does not tell the two apart.
            return false;
        }
    }

    /**
     * Gets key event by keycode.
     *
     * @param keycode the keycode
     * @return the key event by keycode
     */
    public static KeyEvent getKeyEventByKeycode(String keycode) {
        // Matching is exact and case-sensitive, and each accepted string is spelled the same as
        // the AndroidKey constant it selects, so "HOME" resolves while "home" or " HOME" falls
        // through to null. A null keycode throws NullPointerException at this switch, as any Java
        // switch on a null String does. Each match builds a new KeyEvent carrying only the key, so
        // a caller can add modifiers to the returned object without affecting later calls.
        switch (keycode) {
            case "SOFT_LEFT":
                return new KeyEvent().withKey(AndroidKey.SOFT_LEFT);
            case "SOFT_RIGHT":
                return new KeyEvent().withKey(AndroidKey.SOFT_RIGHT);
            // "HOME" and the later "MOVE_HOME" are separate cases selecting separate constants, so
            // the two names never resolve to the same key.
            case "HOME":
                return new KeyEvent().withKey(AndroidKey.HOME);
            case "BACK":
                return new KeyEvent().withKey(AndroidKey.BACK);
            case "CALL":
                return new KeyEvent().withKey(AndroidKey.CALL);
            case "ENDCALL":
                return new KeyEvent().withKey(AndroidKey.ENDCALL);
            // Main-row digits are named DIGIT_0 to DIGIT_9; a bare "0" or "5" is not listed and
            // returns null, and the keypad digits are the separate NUMPAD_ cases further down.
            case "DIGIT_0":
                return new KeyEvent().withKey(AndroidKey.DIGIT_0);
            case "DIGIT_1":
                return new KeyEvent().withKey(AndroidKey.DIGIT_1);
            case "DIGIT_2":
                return new KeyEvent().withKey(AndroidKey.DIGIT_2);
            case "DIGIT_3":
                return new KeyEvent().withKey(AndroidKey.DIGIT_3);
            case "DIGIT_4":
                return new KeyEvent().withKey(AndroidKey.DIGIT_4);
            case "DIGIT_5":
                return new KeyEvent().withKey(AndroidKey.DIGIT_5);
            case "DIGIT_6":
                return new KeyEvent().withKey(AndroidKey.DIGIT_6);
            case "DIGIT_7":
                return new KeyEvent().withKey(AndroidKey.DIGIT_7);
            case "DIGIT_8":
                return new KeyEvent().withKey(AndroidKey.DIGIT_8);
            case "DIGIT_9":
                return new KeyEvent().withKey(AndroidKey.DIGIT_9);
            case "STAR":
                return new KeyEvent().withKey(AndroidKey.STAR);
            case "POUND":
                return new KeyEvent().withKey(AndroidKey.POUND);
            // The four straight DPAD_ directions plus DPAD_CENTER; the diagonal DPAD names are
            // separate cases near the end of the switch.
            case "DPAD_UP":
                return new KeyEvent().withKey(AndroidKey.DPAD_UP);
            case "DPAD_DOWN":
                return new KeyEvent().withKey(AndroidKey.DPAD_DOWN);
            case "DPAD_LEFT":
                return new KeyEvent().withKey(AndroidKey.DPAD_LEFT);
            case "DPAD_RIGHT":
                return new KeyEvent().withKey(AndroidKey.DPAD_RIGHT);
            case "DPAD_CENTER":
                return new KeyEvent().withKey(AndroidKey.DPAD_CENTER);
            // Muting is split across "MUTE" and "VOLUME_MUTE", which are distinct cases mapping to
            // distinct constants rather than aliases of one another.
            case "VOLUME_UP":
                return new KeyEvent().withKey(AndroidKey.VOLUME_UP);
            case "VOLUME_DOWN":
                return new KeyEvent().withKey(AndroidKey.VOLUME_DOWN);
            // "POWER" is its own case; "TV_POWER", "STB_POWER" and "AVR_POWER" further down are
            // separate names and do not resolve to this constant.
            case "POWER":
                return new KeyEvent().withKey(AndroidKey.POWER);
            case "CAMERA":
                return new KeyEvent().withKey(AndroidKey.CAMERA);
            case "CLEAR":
                return new KeyEvent().withKey(AndroidKey.CLEAR);
            // Letter keys take a single uppercase letter, so "a" returns null. The run goes from
            // "J" to "L", and "K" is handled after "COMMA"; a String switch dispatches on the
            // value, not on the order of its cases, so "K" still resolves to AndroidKey.K.
            case "A":
                return new KeyEvent().withKey(AndroidKey.A);
            case "B":
                return new KeyEvent().withKey(AndroidKey.B);
            case "C":
                return new KeyEvent().withKey(AndroidKey.C);
            case "D":
                return new KeyEvent().withKey(AndroidKey.D);
            case "E":
                return new KeyEvent().withKey(AndroidKey.E);
            case "F":
                return new KeyEvent().withKey(AndroidKey.F);
            case "G":
                return new KeyEvent().withKey(AndroidKey.G);
            case "H":
                return new KeyEvent().withKey(AndroidKey.H);
            case "I":
                return new KeyEvent().withKey(AndroidKey.I);
            case "J":
                return new KeyEvent().withKey(AndroidKey.J);
            case "L":
                return new KeyEvent().withKey(AndroidKey.L);
            case "M":
                return new KeyEvent().withKey(AndroidKey.M);
            case "N":
                return new KeyEvent().withKey(AndroidKey.N);
            case "O":
                return new KeyEvent().withKey(AndroidKey.O);
            case "P":
                return new KeyEvent().withKey(AndroidKey.P);
            case "Q":
                return new KeyEvent().withKey(AndroidKey.Q);
            case "R":
                return new KeyEvent().withKey(AndroidKey.R);
            case "S":
                return new KeyEvent().withKey(AndroidKey.S);
            case "T":
                return new KeyEvent().withKey(AndroidKey.T);
            case "U":
                return new KeyEvent().withKey(AndroidKey.U);
            case "V":
                return new KeyEvent().withKey(AndroidKey.V);
            case "W":
                return new KeyEvent().withKey(AndroidKey.W);
            case "X":
                return new KeyEvent().withKey(AndroidKey.X);
            case "Y":
                return new KeyEvent().withKey(AndroidKey.Y);
            case "Z":
                return new KeyEvent().withKey(AndroidKey.Z);
            case "COMMA":
                return new KeyEvent().withKey(AndroidKey.COMMA);
            case "K":
                return new KeyEvent().withKey(AndroidKey.K);
            case "PERIOD":
                return new KeyEvent().withKey(AndroidKey.PERIOD);
            // Modifier keys come only in left and right pairs here; an unsided "ALT" or "SHIFT" is
            // not listed and returns null. The CTRL_ and META_ pairs further down follow the same
            // rule.
            case "ALT_LEFT":
                return new KeyEvent().withKey(AndroidKey.ALT_LEFT);
            case "ALT_RIGHT":
                return new KeyEvent().withKey(AndroidKey.ALT_RIGHT);
            case "SHIFT_LEFT":
                return new KeyEvent().withKey(AndroidKey.SHIFT_LEFT);
            case "SHIFT_RIGHT":
                return new KeyEvent().withKey(AndroidKey.SHIFT_RIGHT);
            case "TAB":
                return new KeyEvent().withKey(AndroidKey.TAB);
            case "SPACE":
                return new KeyEvent().withKey(AndroidKey.SPACE);
            case "SYM":
                return new KeyEvent().withKey(AndroidKey.SYM);
            case "EXPLORER":
                return new KeyEvent().withKey(AndroidKey.EXPLORER);
            case "ENVELOPE":
                return new KeyEvent().withKey(AndroidKey.ENVELOPE);
            // "ENTER" and "DEL" are distinct from "NUMPAD_ENTER" and "FORWARD_DEL" further down;
            // each of the four names selects its own constant.
            case "ENTER":
                return new KeyEvent().withKey(AndroidKey.ENTER);
            case "DEL":
                return new KeyEvent().withKey(AndroidKey.DEL);
            // Punctuation is named by word, not by symbol: "-" or "=" is not listed and returns
            // null, while "MINUS" and "EQUALS" resolve.
            case "GRAVE":
                return new KeyEvent().withKey(AndroidKey.GRAVE);
            case "MINUS":
                return new KeyEvent().withKey(AndroidKey.MINUS);
            case "EQUALS":
                return new KeyEvent().withKey(AndroidKey.EQUALS);
            case "LEFT_BRACKET":
                return new KeyEvent().withKey(AndroidKey.LEFT_BRACKET);
            case "RIGHT_BRACKET":
                return new KeyEvent().withKey(AndroidKey.RIGHT_BRACKET);
            case "BACKSLASH":
                return new KeyEvent().withKey(AndroidKey.BACKSLASH);
            case "SEMICOLON":
                return new KeyEvent().withKey(AndroidKey.SEMICOLON);
            case "APOSTROPHE":
                return new KeyEvent().withKey(AndroidKey.APOSTROPHE);
            case "SLASH":
                return new KeyEvent().withKey(AndroidKey.SLASH);
            case "AT":
                return new KeyEvent().withKey(AndroidKey.AT);
            case "NUM":
                return new KeyEvent().withKey(AndroidKey.NUM);
            case "HEADSETHOOK":
                return new KeyEvent().withKey(AndroidKey.HEADSETHOOK);
            case "FOCUS":
                return new KeyEvent().withKey(AndroidKey.FOCUS);
            // "PLUS" selects AndroidKey.PLUS; the keypad plus is requested with "NUMPAD_ADD", a
            // separate case.
            case "PLUS":
                return new KeyEvent().withKey(AndroidKey.PLUS);
            case "MENU":
                return new KeyEvent().withKey(AndroidKey.MENU);
            case "NOTIFICATION":
                return new KeyEvent().withKey(AndroidKey.NOTIFICATION);
            case "SEARCH":
                return new KeyEvent().withKey(AndroidKey.SEARCH);
            // "MEDIA_PLAY_PAUSE" is a single case of its own; "MEDIA_PLAY" and "MEDIA_PAUSE"
            // appear further down, so the three names select three different constants.
            case "MEDIA_PLAY_PAUSE":
                return new KeyEvent().withKey(AndroidKey.MEDIA_PLAY_PAUSE);
            case "MEDIA_STOP":
                return new KeyEvent().withKey(AndroidKey.MEDIA_STOP);
            case "MEDIA_NEXT":
                return new KeyEvent().withKey(AndroidKey.MEDIA_NEXT);
            case "MEDIA_PREVIOUS":
                return new KeyEvent().withKey(AndroidKey.MEDIA_PREVIOUS);
            case "MEDIA_REWIND":
                return new KeyEvent().withKey(AndroidKey.MEDIA_REWIND);
            case "MEDIA_FAST_FORWARD":
                return new KeyEvent().withKey(AndroidKey.MEDIA_FAST_FORWARD);
            case "MUTE":
                return new KeyEvent().withKey(AndroidKey.MUTE);
            case "PAGE_UP":
                return new KeyEvent().withKey(AndroidKey.PAGE_UP);
            case "PAGE_DOWN":
                return new KeyEvent().withKey(AndroidKey.PAGE_DOWN);
            case "PICTSYMBOLS":
                return new KeyEvent().withKey(AndroidKey.PICTSYMBOLS);
            case "SWITCH_CHARSET":
                return new KeyEvent().withKey(AndroidKey.SWITCH_CHARSET);
            // Gamepad buttons carry the BUTTON_ prefix, so "BUTTON_A" and "A" select different
            // constants; the numbered "BUTTON_1" to "BUTTON_16" further down are likewise distinct
            // from the DIGIT_ and NUMPAD_ names.
            case "BUTTON_A":
                return new KeyEvent().withKey(AndroidKey.BUTTON_A);
            case "BUTTON_B":
                return new KeyEvent().withKey(AndroidKey.BUTTON_B);
            case "BUTTON_C":
                return new KeyEvent().withKey(AndroidKey.BUTTON_C);
            case "BUTTON_X":
                return new KeyEvent().withKey(AndroidKey.BUTTON_X);
            case "BUTTON_Y":
                return new KeyEvent().withKey(AndroidKey.BUTTON_Y);
            case "BUTTON_Z":
                return new KeyEvent().withKey(AndroidKey.BUTTON_Z);
            case "BUTTON_L1":
                return new KeyEvent().withKey(AndroidKey.BUTTON_L1);
            case "BUTTON_R1":
                return new KeyEvent().withKey(AndroidKey.BUTTON_R1);
            case "BUTTON_L2":
                return new KeyEvent().withKey(AndroidKey.BUTTON_L2);
            case "BUTTON_R2":
                return new KeyEvent().withKey(AndroidKey.BUTTON_R2);
            case "BUTTON_THUMBL":
                return new KeyEvent().withKey(AndroidKey.BUTTON_THUMBL);
            case "BUTTON_THUMBR":
                return new KeyEvent().withKey(AndroidKey.BUTTON_THUMBR);
            case "BUTTON_START":
                return new KeyEvent().withKey(AndroidKey.BUTTON_START);
            case "BUTTON_SELECT":
                return new KeyEvent().withKey(AndroidKey.BUTTON_SELECT);
            case "BUTTON_MODE":
                return new KeyEvent().withKey(AndroidKey.BUTTON_MODE);
            case "ESCAPE":
                return new KeyEvent().withKey(AndroidKey.ESCAPE);
            case "FORWARD_DEL":
                return new KeyEvent().withKey(AndroidKey.FORWARD_DEL);
            // Like ALT_ and SHIFT_, the CTRL_ and META_ names exist only with a side, so "CTRL"
            // alone returns null.
            case "CTRL_LEFT":
                return new KeyEvent().withKey(AndroidKey.CTRL_LEFT);
            case "CTRL_RIGHT":
                return new KeyEvent().withKey(AndroidKey.CTRL_RIGHT);
            case "CAPS_LOCK":
                return new KeyEvent().withKey(AndroidKey.CAPS_LOCK);
            case "SCROLL_LOCK":
                return new KeyEvent().withKey(AndroidKey.SCROLL_LOCK);
            case "META_LEFT":
                return new KeyEvent().withKey(AndroidKey.META_LEFT);
            case "META_RIGHT":
                return new KeyEvent().withKey(AndroidKey.META_RIGHT);
            case "FUNCTION":
                return new KeyEvent().withKey(AndroidKey.FUNCTION);
            case "SYSRQ":
                return new KeyEvent().withKey(AndroidKey.SYSRQ);
            case "BREAK":
                return new KeyEvent().withKey(AndroidKey.BREAK);
            case "MOVE_HOME":
                return new KeyEvent().withKey(AndroidKey.MOVE_HOME);
            case "MOVE_END":
                return new KeyEvent().withKey(AndroidKey.MOVE_END);
            case "INSERT":
                return new KeyEvent().withKey(AndroidKey.INSERT);
            case "FORWARD":
                return new KeyEvent().withKey(AndroidKey.FORWARD);
            case "MEDIA_PLAY":
                return new KeyEvent().withKey(AndroidKey.MEDIA_PLAY);
            case "MEDIA_PAUSE":
                return new KeyEvent().withKey(AndroidKey.MEDIA_PAUSE);
            case "MEDIA_CLOSE":
                return new KeyEvent().withKey(AndroidKey.MEDIA_CLOSE);
            case "MEDIA_EJECT":
                return new KeyEvent().withKey(AndroidKey.MEDIA_EJECT);
            case "MEDIA_RECORD":
                return new KeyEvent().withKey(AndroidKey.MEDIA_RECORD);
            // Function keys are matched as whole strings, so "F1" selects the function key while
            // "F" alone hits the letter case; "F13" and above are not listed and return null.
            case "F1":
                return new KeyEvent().withKey(AndroidKey.F1);
            case "F2":
                return new KeyEvent().withKey(AndroidKey.F2);
            case "F3":
                return new KeyEvent().withKey(AndroidKey.F3);
            case "F4":
                return new KeyEvent().withKey(AndroidKey.F4);
            case "F5":
                return new KeyEvent().withKey(AndroidKey.F5);
            case "F6":
                return new KeyEvent().withKey(AndroidKey.F6);
            case "F7":
                return new KeyEvent().withKey(AndroidKey.F7);
            case "F8":
                return new KeyEvent().withKey(AndroidKey.F8);
            case "F9":
                return new KeyEvent().withKey(AndroidKey.F9);
            case "F10":
                return new KeyEvent().withKey(AndroidKey.F10);
            case "F11":
                return new KeyEvent().withKey(AndroidKey.F11);
            case "F12":
                return new KeyEvent().withKey(AndroidKey.F12);
            case "NUM_LOCK":
                return new KeyEvent().withKey(AndroidKey.NUM_LOCK);
            // Numeric keypad keys all carry the NUMPAD_ prefix, covering digits, the four
            // arithmetic operators, dot, comma, enter, equals and both parentheses; "1" and
            // "DIGIT_1" never reach these cases.
            case "NUMPAD_0":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_0);
            case "NUMPAD_1":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_1);
            case "NUMPAD_2":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_2);
            case "NUMPAD_3":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_3);
            case "NUMPAD_4":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_4);
            case "NUMPAD_5":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_5);
            case "NUMPAD_6":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_6);
            case "NUMPAD_7":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_7);
            case "NUMPAD_8":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_8);
            case "NUMPAD_9":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_9);
            case "NUMPAD_DIVIDE":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_DIVIDE);
            case "NUMPAD_MULTIPLY":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_MULTIPLY);
            case "NUMPAD_SUBTRACT":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_SUBTRACT);
            case "NUMPAD_ADD":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_ADD);
            case "NUMPAD_DOT":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_DOT);
            case "NUMPAD_COMMA":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_COMMA);
            case "NUMPAD_ENTER":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_ENTER);
            case "NUMPAD_EQUALS":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_EQUALS);
            case "NUMPAD_LEFT_PAREN":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_LEFT_PAREN);
            case "NUMPAD_RIGHT_PAREN":
                return new KeyEvent().withKey(AndroidKey.NUMPAD_RIGHT_PAREN);
            // "VOLUME_MUTE" is distinct from the earlier "MUTE" case; a caller must pick the name
            // of the constant it wants.
            case "VOLUME_MUTE":
                return new KeyEvent().withKey(AndroidKey.VOLUME_MUTE);
            case "INFO":
                return new KeyEvent().withKey(AndroidKey.INFO);
            case "CHANNEL_UP":
                return new KeyEvent().withKey(AndroidKey.CHANNEL_UP);
            case "CHANNEL_DOWN":
                return new KeyEvent().withKey(AndroidKey.CHANNEL_DOWN);
            // These two are the only accepted names that keep a KEYCODE_ prefix, matching their
            // AndroidKey constants; "ZOOM_IN" without the prefix returns null.
            case "KEYCODE_ZOOM_IN":
                return new KeyEvent().withKey(AndroidKey.KEYCODE_ZOOM_IN);
            case "KEYCODE_ZOOM_OUT":
                return new KeyEvent().withKey(AndroidKey.KEYCODE_ZOOM_OUT);
            // TV and set-top names are listed one by one, so an AndroidKey constant without its
            // own case here cannot be requested through this method and yields null.
            case "TV":
                return new KeyEvent().withKey(AndroidKey.TV);
            case "WINDOW":
                return new KeyEvent().withKey(AndroidKey.WINDOW);
            case "GUIDE":
                return new KeyEvent().withKey(AndroidKey.GUIDE);
            case "DVR":
                return new KeyEvent().withKey(AndroidKey.DVR);
            case "BOOKMARK":
                return new KeyEvent().withKey(AndroidKey.BOOKMARK);
            case "CAPTIONS":
                return new KeyEvent().withKey(AndroidKey.CAPTIONS);
            case "SETTINGS":
                return new KeyEvent().withKey(AndroidKey.SETTINGS);
            case "TV_POWER":
                return new KeyEvent().withKey(AndroidKey.TV_POWER);
            case "TV_INPUT":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT);
            case "STB_POWER":
                return new KeyEvent().withKey(AndroidKey.STB_POWER);
            case "AVR_POWER":
                return new KeyEvent().withKey(AndroidKey.AVR_POWER);
            case "AVR_INPUT":
                return new KeyEvent().withKey(AndroidKey.AVR_INPUT);
            // The four PROG_ keys are separate cases named by colour, and "PROG_RED" must be
            // spelled exactly so to resolve.
            case "PROG_RED":
                return new KeyEvent().withKey(AndroidKey.PROG_RED);
            case "PROG_GREEN":
                return new KeyEvent().withKey(AndroidKey.PROG_GREEN);
            case "PROG_YELLOW":
                return new KeyEvent().withKey(AndroidKey.PROG_YELLOW);
            case "PROG_BLUE":
                return new KeyEvent().withKey(AndroidKey.PROG_BLUE);
            case "APP_SWITCH":
                return new KeyEvent().withKey(AndroidKey.APP_SWITCH);
            // The numbered "BUTTON_1" to "BUTTON_16" are a run of their own, distinct from the
            // lettered gamepad buttons earlier and from both digit families.
            case "BUTTON_1":
                return new KeyEvent().withKey(AndroidKey.BUTTON_1);
            case "BUTTON_2":
                return new KeyEvent().withKey(AndroidKey.BUTTON_2);
            case "BUTTON_3":
                return new KeyEvent().withKey(AndroidKey.BUTTON_3);
            case "BUTTON_4":
                return new KeyEvent().withKey(AndroidKey.BUTTON_4);
            case "BUTTON_5":
                return new KeyEvent().withKey(AndroidKey.BUTTON_5);
            case "BUTTON_6":
                return new KeyEvent().withKey(AndroidKey.BUTTON_6);
            case "BUTTON_7":
                return new KeyEvent().withKey(AndroidKey.BUTTON_7);
            case "BUTTON_8":
                return new KeyEvent().withKey(AndroidKey.BUTTON_8);
            case "BUTTON_9":
                return new KeyEvent().withKey(AndroidKey.BUTTON_9);
            case "BUTTON_10":
                return new KeyEvent().withKey(AndroidKey.BUTTON_10);
            case "BUTTON_11":
                return new KeyEvent().withKey(AndroidKey.BUTTON_11);
            case "BUTTON_12":
                return new KeyEvent().withKey(AndroidKey.BUTTON_12);
            case "BUTTON_13":
                return new KeyEvent().withKey(AndroidKey.BUTTON_13);
            case "BUTTON_14":
                return new KeyEvent().withKey(AndroidKey.BUTTON_14);
            case "BUTTON_15":
                return new KeyEvent().withKey(AndroidKey.BUTTON_15);
            case "BUTTON_16":
                return new KeyEvent().withKey(AndroidKey.BUTTON_16);
            case "LANGUAGE_SWITCH":
                return new KeyEvent().withKey(AndroidKey.LANGUAGE_SWITCH);
            case "MANNER_MODE":
                return new KeyEvent().withKey(AndroidKey.MANNER_MODE);
            case "MODE_3D":
                return new KeyEvent().withKey(AndroidKey.MODE_3D);
            case "CONTACTS":
                return new KeyEvent().withKey(AndroidKey.CONTACTS);
            case "CALENDAR":
                return new KeyEvent().withKey(AndroidKey.CALENDAR);
            case "MUSIC":
                return new KeyEvent().withKey(AndroidKey.MUSIC);
            case "CALCULATOR":
                return new KeyEvent().withKey(AndroidKey.CALCULATOR);
            // Japanese input keys are accepted only under their AndroidKey spellings, such as
            // "ZENKAKU_HANKAKU" and "KATAKANA_HIRAGANA"; no shorter forms are listed.
            case "ZENKAKU_HANKAKU":
                return new KeyEvent().withKey(AndroidKey.ZENKAKU_HANKAKU);
            case "EISU":
                return new KeyEvent().withKey(AndroidKey.EISU);
            case "MUHENKAN":
                return new KeyEvent().withKey(AndroidKey.MUHENKAN);
            case "HENKAN":
                return new KeyEvent().withKey(AndroidKey.HENKAN);
            case "KATAKANA_HIRAGANA":
                return new KeyEvent().withKey(AndroidKey.KATAKANA_HIRAGANA);
            case "YEN":
                return new KeyEvent().withKey(AndroidKey.YEN);
            case "RO":
                return new KeyEvent().withKey(AndroidKey.RO);
            case "KANA":
                return new KeyEvent().withKey(AndroidKey.KANA);
            case "ASSIST":
                return new KeyEvent().withKey(AndroidKey.ASSIST);
            case "BRIGHTNESS_DOWN":
                return new KeyEvent().withKey(AndroidKey.BRIGHTNESS_DOWN);
            case "BRIGHTNESS_UP":
                return new KeyEvent().withKey(AndroidKey.BRIGHTNESS_UP);
            case "MEDIA_AUDIO_TRACK":
                return new KeyEvent().withKey(AndroidKey.MEDIA_AUDIO_TRACK);
            // "SLEEP" and "WAKEUP" are separate from "SOFT_SLEEP" near the end and from "POWER";
            // each name selects only its own constant.
            case "SLEEP":
                return new KeyEvent().withKey(AndroidKey.SLEEP);
            case "WAKEUP":
                return new KeyEvent().withKey(AndroidKey.WAKEUP);
            case "PAIRING":
                return new KeyEvent().withKey(AndroidKey.PAIRING);
            case "MEDIA_TOP_MENU":
                return new KeyEvent().withKey(AndroidKey.MEDIA_TOP_MENU);
            // "KEY_11" and "KEY_12" select their own constants and do not overlap with "F11",
            // "F12", "BUTTON_11" or "BUTTON_12".
            case "KEY_11":
                return new KeyEvent().withKey(AndroidKey.KEY_11);
            case "KEY_12":
                return new KeyEvent().withKey(AndroidKey.KEY_12);
            case "LAST_CHANNEL":
                return new KeyEvent().withKey(AndroidKey.LAST_CHANNEL);
            case "TV_DATA_SERVICE":
                return new KeyEvent().withKey(AndroidKey.TV_DATA_SERVICE);
            case "VOICE_ASSIST":
                return new KeyEvent().withKey(AndroidKey.VOICE_ASSIST);
            case "TV_RADIO_SERVICE":
                return new KeyEvent().withKey(AndroidKey.TV_RADIO_SERVICE);
            case "TV_TELETEXT":
                return new KeyEvent().withKey(AndroidKey.TV_TELETEXT);
            case "TV_NUMBER_ENTRY":
                return new KeyEvent().withKey(AndroidKey.TV_NUMBER_ENTRY);
            case "TV_TERRESTRIAL_ANALOG":
                return new KeyEvent().withKey(AndroidKey.TV_TERRESTRIAL_ANALOG);
            case "TV_TERRESTRIAL_DIGITAL":
                return new KeyEvent().withKey(AndroidKey.TV_TERRESTRIAL_DIGITAL);
            case "TV_SATELLITE":
                return new KeyEvent().withKey(AndroidKey.TV_SATELLITE);
            case "TV_SATELLITE_BS":
                return new KeyEvent().withKey(AndroidKey.TV_SATELLITE_BS);
            case "TV_SATELLITE_CS":
                return new KeyEvent().withKey(AndroidKey.TV_SATELLITE_CS);
            case "TV_SATELLITE_SERVICE":
                return new KeyEvent().withKey(AndroidKey.TV_SATELLITE_SERVICE);
            case "TV_NETWORK":
                return new KeyEvent().withKey(AndroidKey.TV_NETWORK);
            case "TV_ANTENNA_CABLE":
                return new KeyEvent().withKey(AndroidKey.TV_ANTENNA_CABLE);
            // The HDMI inputs are numbered 1 to 4, so "TV_INPUT_HDMI_5" returns null, and the
            // earlier "TV_INPUT" case is a separate key from all of them.
            case "TV_INPUT_HDMI_1":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_HDMI_1);
            case "TV_INPUT_HDMI_2":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_HDMI_2);
            case "TV_INPUT_HDMI_3":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_HDMI_3);
            case "TV_INPUT_HDMI_4":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_HDMI_4);
            case "TV_INPUT_COMPOSITE_1":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_COMPOSITE_1);
            case "TV_INPUT_COMPOSITE_2":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_COMPOSITE_2);
            case "TV_INPUT_COMPONENT_1":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_COMPONENT_1);
            case "TV_INPUT_COMPONENT_2":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_COMPONENT_2);
            case "TV_INPUT_VGA_1":
                return new KeyEvent().withKey(AndroidKey.TV_INPUT_VGA_1);
            case "TV_AUDIO_DESCRIPTION":
                return new KeyEvent().withKey(AndroidKey.TV_AUDIO_DESCRIPTION);
            case "TV_AUDIO_DESCRIPTION_MIX_UP":
                return new KeyEvent().withKey(AndroidKey.TV_AUDIO_DESCRIPTION_MIX_UP);
            case "TV_AUDIO_DESCRIPTION_MIX_DOWN":
                return new KeyEvent().withKey(AndroidKey.TV_AUDIO_DESCRIPTION_MIX_DOWN);
            case "TV_ZOOM_MODE":
                return new KeyEvent().withKey(AndroidKey.TV_ZOOM_MODE);
            case "TV_CONTENTS_MENU":
                return new KeyEvent().withKey(AndroidKey.TV_CONTENTS_MENU);
            case "TV_MEDIA_CONTEXT_MENU":
                return new KeyEvent().withKey(AndroidKey.TV_MEDIA_CONTEXT_MENU);
            case "TV_TIMER_PROGRAMMING":
                return new KeyEvent().withKey(AndroidKey.TV_TIMER_PROGRAMMING);
            case "HELP":
                return new KeyEvent().withKey(AndroidKey.HELP);
            case "NAVIGATE_PREVIOUS":
                return new KeyEvent().withKey(AndroidKey.NAVIGATE_PREVIOUS);
            case "NAVIGATE_NEXT":
                return new KeyEvent().withKey(AndroidKey.NAVIGATE_NEXT);
            case "NAVIGATE_IN":
                return new KeyEvent().withKey(AndroidKey.NAVIGATE_IN);
            case "NAVIGATE_OUT":
                return new KeyEvent().withKey(AndroidKey.NAVIGATE_OUT);
            case "STEM_PRIMARY":
                return new KeyEvent().withKey(AndroidKey.STEM_PRIMARY);
            case "STEM_1":
                return new KeyEvent().withKey(AndroidKey.STEM_1);
            case "STEM_2":
                return new KeyEvent().withKey(AndroidKey.STEM_2);
            case "STEM_3":
                return new KeyEvent().withKey(AndroidKey.STEM_3);
            // Diagonal DPAD names put the vertical part first, so "DPAD_UP_LEFT" resolves while
            // "DPAD_LEFT_UP" is not listed and returns null.
            case "DPAD_UP_LEFT":
                return new KeyEvent().withKey(AndroidKey.DPAD_UP_LEFT);
            case "DPAD_DOWN_LEFT":
                return new KeyEvent().withKey(AndroidKey.DPAD_DOWN_LEFT);
            case "DPAD_UP_RIGHT":
                return new KeyEvent().withKey(AndroidKey.DPAD_UP_RIGHT);
            case "DPAD_DOWN_RIGHT":
                return new KeyEvent().withKey(AndroidKey.DPAD_DOWN_RIGHT);
            // SKIP and STEP are separate pairs, so "MEDIA_SKIP_FORWARD" and "MEDIA_STEP_FORWARD"
            // select different constants.
            case "MEDIA_SKIP_FORWARD":
                return new KeyEvent().withKey(AndroidKey.MEDIA_SKIP_FORWARD);
            case "MEDIA_SKIP_BACKWARD":
                return new KeyEvent().withKey(AndroidKey.MEDIA_SKIP_BACKWARD);
            case "MEDIA_STEP_FORWARD":
                return new KeyEvent().withKey(AndroidKey.MEDIA_STEP_FORWARD);
            case "MEDIA_STEP_BACKWARD":
                return new KeyEvent().withKey(AndroidKey.MEDIA_STEP_BACKWARD);
            case "SOFT_SLEEP":
                return new KeyEvent().withKey(AndroidKey.SOFT_SLEEP);
            // "CUT", "COPY" and "PASTE" are the last names checked; a string matching none of the
            // cases leaves the switch and reaches the null return below.
            case "CUT":
                return new KeyEvent().withKey(AndroidKey.CUT);
            case "COPY":
                return new KeyEvent().withKey(AndroidKey.COPY);
            case "PASTE":
                return new KeyEvent().withKey(AndroidKey.PASTE);
        }
        // Reached for every string not listed above, including lowercase or padded spellings of
        // listed names. Callers must check for null before sending the result to the device, since
        // this method does not report which name failed to match.
        return null;
    }
}
