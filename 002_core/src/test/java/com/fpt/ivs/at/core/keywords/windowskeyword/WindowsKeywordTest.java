/*
 * Drives the Windows keywords of 002_core against a Notepad-like UI tree and checks each result
 * through the same keywords or through the session list at the driver host. start brings up the
 * device service once for the class, and stop calls the application stop before the service stop.
 * The class-wide order annotation puts applicationWindows last, since it closes the windows the
 * other tests read. The other tests carry no order, so none of them may rely on running before or
 * after another.
 */
package com.fpt.ivs.at.core.keywords.windowskeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.driver.WebdriverSocketClient;
import com.fpt.ivs.at.core.keywords.mobilekeyword.DeviceServiceSupport;
import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertionException;
import com.fpt.ivs.at.core.utilities.WindowsDriverUtilities;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.function.Executable;
import org.openqa.selenium.NoSuchWindowException;

/** Windows keywords on the WinAppDriver stand-in (stubs/device/windows.xml, Notepad's windows). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WindowsKeywordTest {
	/**
	 * Locators shared by all tests: strategy first, value second, so EDIT finds the element whose
	 * accessibility id is 15. ABSENT is meant to match nothing and serves the not-present checks.
	 */
	static final UIObject EDIT = new UIObject("AccessibilityId", "15"), WRAP = new UIObject("Name", "Word Wrap"),
			SAVE = new UIObject("AccessibilityId", "save"), STATUS = new UIObject("ClassName", "Static"),
			STAMP = new UIObject("AccessibilityId", "stamp"), UTF8 = new UIObject("Name", "UTF-8"),
			ANSI = new UIObject("XPath", "//RadioButton[@Name='ANSI']"), ABSENT = new UIObject("Name", "absent");
	/**
	 * JUnit makes a new test-class instance for each method by default, so this keyword object is
	 * not shared between tests.
	 */
	final ElementActionKeyword act = new ElementActionKeyword();

	@BeforeAll
	static void start() throws Exception {
		DeviceServiceSupport.start("windows.properties");
	}

	@AfterAll
	static void stop() throws Exception {
		// Runs before the service stops, so a session left open by any test is ended while the
		// driver host is still up.
		new ApplicationKeywords().stopWindowsApplicationAutomation();
		DeviceServiceSupport.stop();
	}

	@Test
	void startAndStop() throws Exception {
		ApplicationKeywords app = new ApplicationKeywords();
		app.startWindowsApplicationAutomation();
		// The first session's id is kept so that, after both stops, the final check can show this
		// session was ended.
		String first = WindowsDriverUtilities.getDriver().getSessionId().toString();
		assertEquals(first, WindowsDriverUtilities.getDriver().getSessionId().toString(), "the session is reused");
		app.stopWindowsApplicationAutomation();
		// with no session stored, the stop's own driver starts one, and quitting that driver ends it
		int open = sessionsAtDriver();
		app.stopWindowsApplicationAutomation();
		assertEquals(open, sessionsAtDriver());
		// After both stops the socket client answers the session query with the no-session reply.
		assertEquals(Constants.REP_NO_SESSION_MES, WebdriverSocketClient.getClient().sendRequest(Constants.REQ_SESSION_MES));
		// getDriver now hands out a session with a new id, so the first session was closed, not
		// kept.
		assertNotEquals(first, WindowsDriverUtilities.getDriver().getSessionId().toString(), "a stopped session is gone");
	}

	@Test
	void elementActions() {
		// The check below expects the box to hold only the typed text, so no earlier step may
		// leave text in it.
		act.sendKeys(EDIT, "hello", 2);
		assertEquals("hello", act.getText(EDIT, 2));
		act.clearText(EDIT, 2);
		assertEquals("", act.getText(EDIT, 2));
		// The Name attribute is read separately from the text, which is empty at this point.
		assertEquals("Text Editor", act.getAttributeValue(EDIT, "Name", 2));
		// WRAP must start unchecked: click flips its state from 0 to 1, then doubleClick flips it
		// 1 to 0 to 1.
		act.click(WRAP, 2);
		assertEquals("1", act.getAttributeValue(WRAP, "Toggle.ToggleState", 2));
		act.doubleClick(WRAP, 2);
		assertEquals("1", act.getAttributeValue(WRAP, "Toggle.ToggleState", 2), "two clicks toggle twice");
		// The click on WRAP left the keyboard focus there; the right click must move it to EDIT,
		// and the second check confirms WRAP lost it.
		act.rightClick(EDIT, 2);
		assertEquals("True", act.getAttributeValue(EDIT, "HasKeyboardFocus", 2));
		assertEquals("False", act.getAttributeValue(WRAP, "HasKeyboardFocus", 2));
		// A stamp starting at 300,570 moved by (50, -20) ends at 350,550. Position is read back
		// through the x and y attributes.
		act.dragAndDropByOffset(STAMP, 50, -20, 2);
		assertEquals("350,550", act.getAttributeValue(STAMP, "x", 2) + "," + act.getAttributeValue(STAMP, "y", 2));
		// 725,570 follows from where SAVE sits in the tree, so moving SAVE or STAMP changes this
		// expectation.
		act.drapAndDropToElement(STAMP, SAVE, 2);
		assertEquals("725,570", act.getAttributeValue(STAMP, "x", 2) + "," + act.getAttributeValue(STAMP, "y", 2));
	}

	@Test
	void waitFor() {
		WaitForKeyword wait = new WaitForKeyword();
		// EDIT and UTF8 are present, visible, enabled and selected, while STATUS is hidden, SAVE
		// disabled and ANSI unselected. Each state is checked in both directions.
		assertTrue(wait.waitForElementPresent(EDIT, 1));
		assertFalse(wait.waitForElementPresent(ABSENT, 0));
		assertTrue(wait.waitForElementNotPresent(ABSENT, 1));
		assertFalse(wait.waitForElementNotPresent(EDIT, 0));
		assertTrue(wait.waitForElementVisible(EDIT, 1));
		assertFalse(wait.waitForElementVisible(STATUS, 0));
		assertTrue(wait.waitForElementNotVisible(STATUS, 1));
		assertFalse(wait.waitForElementNotVisible(EDIT, 0));
		assertTrue(wait.waitForElementEnabled(EDIT, 1));
		assertFalse(wait.waitForElementEnabled(SAVE, 0));
		assertTrue(wait.waitForElementDisabled(SAVE, 1));
		assertFalse(wait.waitForElementDisabled(EDIT, 0));
		assertTrue(wait.waitForElementSelected(UTF8, 1));
		assertFalse(wait.waitForElementSelected(ANSI, 0));
		assertTrue(wait.waitForElementNotSelected(ANSI, 1));
		assertFalse(wait.waitForElementNotSelected(UTF8, 0));
	}

	/** The sessions open at the driver host (WinAppDriver's GET /sessions). */
	static int sessionsAtDriver() throws Exception {
		// The socket client's reply to the web request is the driver host's base URL. GET
		// /sessions there returns a JSON object whose value array has one entry per open session.
		URL sessions = new URL(WebdriverSocketClient.getClient().sendRequest(Constants.REQ_WEB_MES) + "/sessions");
		try (InputStream in = sessions.openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonArray("value").size();
		}
	}

	static void fails(Executable check) {
		// A keyword check counts as failed only when it throws KeywordAssertionException; any
		// other exception, or none, fails this test.
		assertThrows(KeywordAssertionException.class, check);
	}

	@Test
	void verifyElement() {
		VerifyElementKeyword verify = new VerifyElementKeyword();
		// With both flags true, " utf-8 " matches the element's "UTF-8"; with both false, the
		// exact-case "utf-8" does not.
		verify.verifyElementText(UTF8, " utf-8 ", true, true, 1);
		fails(() -> verify.verifyElementText(UTF8, "utf-8", false, false, 1));
		// Only the second flag differs between these two calls, and setting it makes "utf-8" count
		// as equal to "UTF-8".
		verify.verifyElementTextDifferentFrom(UTF8, "utf-8", false, false, 1);
		fails(() -> verify.verifyElementTextDifferentFrom(UTF8, "utf-8", false, true, 1));
		// "UTF-8" contains the digit 8, yet "\\d+" fails, so the regex must match the whole text,
		// not just part of it.
		verify.verifyElementTextByRegex(UTF8, "UTF-\\d+", 1);
		fails(() -> verify.verifyElementTextByRegex(UTF8, "\\d+", 1));
		verify.verifyElementAttributeValue(UTF8, "AutomationId", "utf8", 1);
		fails(() -> verify.verifyElementAttributeValue(UTF8, "AutomationId", "ansi", 1));
		verify.verifyElementAttributeValueDifferentFrom(UTF8, "AutomationId", "ansi", 1);
		fails(() -> verify.verifyElementAttributeValueDifferentFrom(UTF8, "AutomationId", "utf8", 1));
		// The same whole-value rule applies to attributes: a RuntimeId such as 42.x matches
		// "42\\.\\d+" but not "\\d+".
		verify.verifyElementAttributeValueByRegex(UTF8, "RuntimeId", "42\\.\\d+", 1);
		fails(() -> verify.verifyElementAttributeValueByRegex(UTF8, "RuntimeId", "\\d+", 1));
		// UTF8 carries SelectionItem.IsSelected but has no Value.Value attribute, which is what
		// both presence checks rely on.
		verify.verifyElementHasAttribute(UTF8, "SelectionItem.IsSelected", 1);
		fails(() -> verify.verifyElementHasAttribute(UTF8, "Value.Value", 1));
		verify.verifyElementNotHasAttribute(UTF8, "Value.Value", 1);
		fails(() -> verify.verifyElementNotHasAttribute(UTF8, "SelectionItem.IsSelected", 1));
		verify.verifyElementPresent(EDIT, 1);
		fails(() -> verify.verifyElementPresent(ABSENT, 0));
		verify.verifyElementNotPresent(ABSENT, 1);
		fails(() -> verify.verifyElementNotPresent(EDIT, 0));
		verify.verifyElementVisible(EDIT, 1);
		fails(() -> verify.verifyElementVisible(STATUS, 0));
		verify.verifyElementNotVisible(STATUS, 1);
		fails(() -> verify.verifyElementNotVisible(EDIT, 0));
		verify.verifyElementEnabled(EDIT, 1);
		fails(() -> verify.verifyElementEnabled(SAVE, 0));
		verify.verifyElementDisabled(SAVE, 1);
		fails(() -> verify.verifyElementDisabled(EDIT, 0));
		verify.verifyElementSelected(UTF8, 1);
		fails(() -> verify.verifyElementSelected(ANSI, 0));
		verify.verifyElementNotSelected(ANSI, 1);
		fails(() -> verify.verifyElementNotSelected(UTF8, 0));
	}

	@Test
	void topLevelWindowHandle() throws Exception {
		InternalWindowsKeywords internal = new InternalWindowsKeywords();
		UIObject calculator = new UIObject("Name", "Calculator");
		// The second call must come from the cache, but it still opens a session to check the
		// cached handle. The session count taken between the calls proves that session is closed
		// again.
		assertEquals("20202", internal.extractApplicationTopLevelWindowHandle(calculator, 2));
		int open = sessionsAtDriver();
		assertEquals("20202", internal.extractApplicationTopLevelWindowHandle(calculator, 2), "from the cache");
		assertEquals(open, sessionsAtDriver(), "the session that checks the cached handle is ended");
		// A button inside the window is not a top-level window, so no handle is found and the
		// keyword fails.
		fails(() -> internal.extractApplicationTopLevelWindowHandle(new UIObject("AccessibilityId", "num1Button"), 2));
	}

	/** Last: it closes Notepad's windows. */
	@Test
	@Order(Integer.MAX_VALUE)
	void applicationWindows() {
		ApplicationWindowKeywords windows = new ApplicationWindowKeywords();
		String main = windows.getCurrentWindowId();
		// Window ids are the native handle written as 0x plus eight upper-case hex digits.
		assertEquals("0x0001053A", main);
		assertEquals("Untitled - Notepad", windows.getCurrentWindowTitle());
		windows.switchToWindowByTitle("Find");
		assertEquals("Find", windows.getCurrentWindowTitle());
		// Switching back to the main window lets the later steps act on it.
		windows.switchByWindowId(main);
		fails(() -> windows.switchToWindowByTitle("Absent"));

		// Maximizing sizes the window to the desktop, 1920 wide here, and sets its visual state;
		// both are read through the window's own attributes.
		windows.maximizeWindow();
		UIObject window = new UIObject("Name", "Untitled - Notepad");
		assertEquals("1920", act.getAttributeValue(window, "width", 2));
		assertEquals("Maximized", act.getAttributeValue(window, "Window.WindowVisualState", 2));

		windows.closeWindowByTitle("Find");
		windows.closeByWindowId("0x00010568");
		assertEquals(main, windows.getCurrentWindowId(), "closing another window keeps the current one");
		// After the two closes, no Save As window is left to switch to.
		fails(() -> windows.switchToWindowByTitle("Save As"));
		// With the current window closed the session has none, so reading its id throws; this is
		// why the test must run last.
		windows.closeCurrentWindow();
		assertThrows(NoSuchWindowException.class, windows::getCurrentWindowId);
	}
}
