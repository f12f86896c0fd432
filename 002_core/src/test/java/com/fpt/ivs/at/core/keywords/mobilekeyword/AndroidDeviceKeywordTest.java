/*
 * Drives the Android device, app, element and internal keywords against a device service that is
 * started from android.properties before all tests and stopped after them. The expected values,
 * such as a 1080 by 1920 portrait screen and the com.example.notes app, are what that device
 * reports. Most checks pair an action with a read-back. The screen is rotated and then its
 * orientation and size are read, the device is locked and then its lock state is checked, text is
 * typed and then read, and connections are toggled and then read.
 */
package com.fpt.ivs.at.core.keywords.mobilekeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.driver.WebdriverSocketClient;
import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.MobileDriverUtilities;

import io.appium.java_client.android.AndroidDriver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.LocalDate;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.WebDriverException;

/** Device, app and recorder keywords on the Android stand-in (stubs/device/android.xml). */
class AndroidDeviceKeywordTest {
	final DeviceActionKeyword device = new DeviceActionKeyword();
	final AppInteractKeyword apps = new AppInteractKeyword();
	final ElementActionKeyword element = new ElementActionKeyword();

	@BeforeAll
	static void start() throws Exception {
		DeviceServiceSupport.start("android.properties");
	}

	@AfterAll
	static void stop() throws Exception {
		DeviceServiceSupport.stop();
	}

	@Test
	void deviceActions() {
		device.startMobileAutomation();
		assertEquals("PORTRAIT", device.getScreenOrientation());
		device.switchToLandscape();
		assertEquals("LANDSCAPE", device.getScreenOrientation());
		// Width and height swap with orientation: the screen is 1920 by 1080 in landscape and 1080
		// wide again in portrait.
		assertEquals(1920, device.getScreenWidth());
		assertEquals(1080, device.getScreenHeight());
		device.switchToPortrait();
		assertEquals(1080, device.getScreenWidth());

		device.setLocation(21.03, 105.85, 12.0);
		// The location reads back as one formatted string that holds the given numbers.
		assertEquals("Latitude: 21.03, Longitude: 105.85, Altitude: 12.0", device.getLocation());
		// YYYY-MM-DD is expected to read back as today's date in ISO form.
		assertEquals(LocalDate.now().toString(), device.getDeviceTime("YYYY-MM-DD"));

		device.lockDevice();
		assertTrue(device.checkDeviceIsLocked());
		device.unlockDevice();
		assertFalse(device.checkDeviceIsLocked());

		UIObject note = new UIObject("Id", "note");
		// Clicking the note field is what brings up the keyboard checked next.
		element.click(note, 2);
		assertTrue(device.checkKeyboardIsShowing());
		// The keycode is given by name, not by character: DIGIT_5 types 5 into the focused field.
		device.pressAndroidKeycode("DIGIT_5");
		assertEquals("5", element.getText(note, 2));
		device.hideKeyboard();
		assertFalse(device.checkKeyboardIsShowing());
		// Hiding the keyboard again when none is shown throws.
		assertThrows(WebDriverException.class, device::hideKeyboard, "no keyboard to hide");
		// A long HOME press sends the notes app to the background.
		device.longPressAndroidKeycode("HOME");
		assertEquals("RUNNING_IN_BACKGROUND", apps.getAppState("com.example.notes"));

		device.toggleWifi();
		device.toggleData();
		AndroidDriver driver = (AndroidDriver) MobileDriverUtilities.getDriver();
		// The states are read straight from the driver, so the toggles are checked without going
		// through the keywords.
		assertFalse(driver.getConnection().isWiFiEnabled());
		assertFalse(driver.getConnection().isDataEnabled());
		device.toggleLocationService();
		// With location services off, reading the location throws.
		assertThrows(WebDriverException.class, device::getLocation, "location services are off");
		// On an Android driver, shake fails with a cast error.
		assertThrows(ClassCastException.class, device::shake, "shake is iOS only");
		device.stopMobileAutomation();
		// with no session stored, the stop's own driver starts one, and quitting that driver ends it
		device.stopMobileAutomation();
		// After the second stop, the socket client answers the session request with the no-session
		// reply.
		assertEquals(Constants.REP_NO_SESSION_MES, WebdriverSocketClient.getClient().sendRequest(Constants.REQ_SESSION_MES));
	}

	@Test
	void appInteraction() {
		apps.activeApp("com.android.settings");
		assertEquals("RUNNING_IN_FOREGROUND", apps.getAppState("com.android.settings"));
		// Activating Settings brings it to the foreground and leaves notes in the background.
		assertEquals("RUNNING_IN_BACKGROUND", apps.getAppState("com.example.notes"));
		assertTrue(apps.terminateApp("com.android.settings"));
		assertEquals("NOT_RUNNING", apps.getAppState("com.android.settings"));
		// Terminating an app that is already stopped returns false.
		assertFalse(apps.terminateApp("com.android.settings"));
		assertEquals("NOT_INSTALLED", apps.getAppState("com.example.absent"));
		// An app that is not installed cannot be activated.
		assertThrows(WebDriverException.class, () -> apps.activeApp("com.example.absent"));
		// Leaves the notes app in the foreground again.
		apps.activeApp("com.example.notes");
	}

	@Test
	void pageSourceAndRecorderScreenshots() throws Exception {
		InternalKeyword internal = new InternalKeyword();
		// The page source is the device's XML hierarchy, with resource ids written as
		// package:id/name.
		assertTrue(internal.getPageSource().contains("resource-id=\"com.example.notes:id/card\""));
		// The recorder screenshot comes back as a file path, and it covers the full 1080 by 1920
		// screen.
		BufferedImage screen = ImageIO.read(new File(internal.captureScreenshotForMobileRecorder()));
		assertEquals(1080, screen.getWidth());
		assertEquals(1920, screen.getHeight());
		String uri = internal.captureElementScreenshotForMobileRecorder(new UIObject("Id", "title"), 2);
		assertTrue(uri.startsWith("data:image/png;base64,"));
		// The element screenshot comes back as a data URI, and 22 is the length of its prefix,
		// which is skipped before decoding.
		BufferedImage title = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(uri.substring(22))));
		// The image covers only the title element, which is 1000 by 100.
		assertEquals(1000, title.getWidth());
		assertEquals(100, title.getHeight());
	}
}
