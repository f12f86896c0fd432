/*
 * Test keywords for a notes app that type and check a note, press device keys, swipe the list and
 * switch the shared driver to another capability file. Each works through MobileBaseTest helpers
 * and the object names Notes.txtNote or Notes.lblNote1.
 */
package com.fpt.ivs.akaAT.mobilekeywords;

import com.fpt.ivs.akaAT.aut.mobile.MobileBaseTest;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.KeywordInfo;

import org.openqa.selenium.remote.RemoteWebDriver;

/** Test keywords (MobileBaseTest) for the notes app of stubs/device/android.xml. */
public class NotesApp extends MobileBaseTest {

    @KeywordInfo(description = "Type a note, add a key by its code, hide the keyboard", priority = 3)
    public void typeNote(String textField, String keyCodeField, String expectedField) {
        typeText("Notes.txtNote", textField);
        // The value got for keyCodeField must parse as an int, or the keyword throws
        // NumberFormatException.
        pressKeyCode(Integer.parseInt(getField(keyCodeField)));
        hideKeyboard();
        checkEquals("Notes.txtNote", expectedField);
    }

    @KeywordInfo(description = "Press the volume and app-switch keys, then back")
    public void deviceKeys() {
        volumeUp();
        volumeDown();
        volumeMute();
        appSwitchButton();
        back();
    }

    @KeywordInfo(description = "Swipe up, down, left and right; the list scrolls up")
    public void swipes(String expectedField) {
        swipeUp();
        swipeDown();
        swipeLeft();
        swipeRight();
        // After all four swipes, compares the y coordinate of Notes.lblNote1, as text, with the
        // expected value.
        checkTextEquals(String.valueOf(getElementLocation("Notes.lblNote1").y), expectedField);
    }

    @KeywordInfo(description = "Switch to the driver of a capability file")
    public void useDevice(String capFileField, String expectedField) {
        Global.switchWebDriver(getField(capFileField));
        // Global.webDriver must be a RemoteWebDriver here; its deviceName capability is compared
        // as text with the expected value.
        checkTextEquals(String.valueOf(((RemoteWebDriver) Global.webDriver).getCapabilities().getCapability("deviceName")), expectedField);
    }
}
