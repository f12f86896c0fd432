/*
 * Runs one iOS session through the shake action, every wait keyword and every verify keyword, each
 * in a passing and a failing case. Wait keywords report their outcome as a boolean. Verify
 * keywords return quietly on success and throw KeywordAssertionException on failure, which fails
 * expects. The failing cases pass 0 as the last argument, where the passing cases pass 1.
 */
package com.fpt.ivs.at.core.keywords.mobilekeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Shake, waits and checks on the iOS stand-in (stubs/device/ios.xml). */
class IosKeywordTest {
	/**
	 * One locator per state the checks need: TITLE is present, visible, enabled and in view, and
	 * ABSENT is missing. BUSY is present but not visible, SAVE is disabled, DONE is selected while
	 * NOTE is not, and FOOTER lies outside the viewport.
	 */
	static final UIObject TITLE = new UIObject("AccessibilityId", "title"), ABSENT = new UIObject("Id", "absent"),
			BUSY = new UIObject("Name", "busy"), SAVE = new UIObject("Id", "save"), DONE = new UIObject("Id", "done"),
			NOTE = new UIObject("ClassName", "XCUIElementTypeTextField"), FOOTER = new UIObject("XPath", "//*[@name='footer']");

	@BeforeAll
	static void start() throws Exception {
		DeviceServiceSupport.start("ios.properties");
	}

	@AfterAll
	static void stop() throws Exception {
		new DeviceActionKeyword().stopMobileAutomation();
		DeviceServiceSupport.stop();
	}

	@Test
	void shakeIsIosOnly() {
		DeviceActionKeyword device = new DeviceActionKeyword();
		device.shake();
		assertThrows(ClassCastException.class, device::toggleWifi, "toggles are Android only");
	}

	@Test
	void waitFor() {
		WaitForKeyword wait = new WaitForKeyword();
		// Every state is tried both ways: the wait returns true when the state holds and false
		// when it does not hold with a 0 argument.
		assertTrue(wait.waitForElementPresent(TITLE, 1));
		assertFalse(wait.waitForElementPresent(ABSENT, 0));
		assertTrue(wait.waitForElementNotPresent(ABSENT, 1));
		assertFalse(wait.waitForElementNotPresent(TITLE, 0));
		assertTrue(wait.waitForElementVisible(TITLE, 1));
		assertFalse(wait.waitForElementVisible(BUSY, 0));
		assertTrue(wait.waitForElementNotVisible(BUSY, 1));
		assertFalse(wait.waitForElementNotVisible(TITLE, 0));
		assertTrue(wait.waitForElementEnabled(TITLE, 1));
		assertFalse(wait.waitForElementEnabled(SAVE, 0));
		assertTrue(wait.waitForElementDisabled(SAVE, 1));
		assertFalse(wait.waitForElementDisabled(TITLE, 0));
		assertTrue(wait.waitForElementSelected(DONE, 1));
		assertFalse(wait.waitForElementSelected(NOTE, 0));
		assertTrue(wait.waitForElementNotSelected(NOTE, 1));
		assertFalse(wait.waitForElementNotSelected(DONE, 0));
		assertTrue(wait.waitForElementInViewPort(TITLE, 1));
		assertFalse(wait.waitForElementInViewPort(FOOTER, 0));
		assertTrue(wait.waitForElementNotInViewPort(FOOTER, 1));
		assertFalse(wait.waitForElementNotInViewPort(TITLE, 0));
	}

	/**
	 * Succeeds only when the check throws KeywordAssertionException; a normal return or any other
	 * exception fails the test.
	 */
	static void fails(Executable check) {
		assertThrows(KeywordAssertionException.class, check);
	}

	@Test
	void verifyElement() {
		VerifyElementKeyword verify = new VerifyElementKeyword();
		// The title matches ' my NOTES ' once both true flags make room for surrounding spaces and
		// letter case; with both flags false, 'my notes' fails.
		verify.verifyElementText(TITLE, " my NOTES ", true, true, 1);
		fails(() -> verify.verifyElementText(TITLE, "my notes", false, false, 1));
		verify.verifyElementTextDifferentFrom(TITLE, "my notes", false, false, 1);
		fails(() -> verify.verifyElementTextDifferentFrom(TITLE, "MY NOTES", false, true, 1));
		// Regexes must match the whole text: 'My \\w+' covers the title, but '\\w+' stops at one
		// word and fails. The attribute regexes below behave the same, so '.*Switch' passes and
		// 'Switch' fails.
		verify.verifyElementTextByRegex(TITLE, "My \\w+", 1);
		fails(() -> verify.verifyElementTextByRegex(TITLE, "\\w+", 1));
		// Attribute equality is case-sensitive, so 'done' does not equal the label 'Done'. DONE's
		// value is '1', which is why differing from '0' passes.
		verify.verifyElementAttributeValue(DONE, "label", "Done", 1);
		fails(() -> verify.verifyElementAttributeValue(DONE, "label", "done", 1));
		verify.verifyElementAttributeValueDifferentFrom(DONE, "value", "0", 1);
		fails(() -> verify.verifyElementAttributeValueDifferentFrom(DONE, "value", "1", 1));
		verify.verifyElementAttributeValueByRegex(DONE, "type", ".*Switch", 1);
		fails(() -> verify.verifyElementAttributeValueByRegex(DONE, "type", "Switch", 1));
		// The has-attribute checks tell apart an attribute DONE carries (label) from one it lacks
		// (placeholder).
		verify.verifyElementHasAttribute(DONE, "label", 1);
		fails(() -> verify.verifyElementHasAttribute(DONE, "placeholder", 1));
		verify.verifyElementNotHasAttribute(DONE, "placeholder", 1);
		fails(() -> verify.verifyElementNotHasAttribute(DONE, "label", 1));
		verify.verifyElementPresent(TITLE, 1);
		fails(() -> verify.verifyElementPresent(ABSENT, 0));
		verify.verifyElementNotPresent(ABSENT, 1);
		fails(() -> verify.verifyElementNotPresent(TITLE, 0));
		verify.verifyElementVisible(TITLE, 1);
		fails(() -> verify.verifyElementVisible(BUSY, 0));
		verify.verifyElementNotVisible(BUSY, 1);
		fails(() -> verify.verifyElementNotVisible(TITLE, 0));
		verify.verifyElementEnabled(TITLE, 1);
		fails(() -> verify.verifyElementEnabled(SAVE, 0));
		verify.verifyElementDisabled(SAVE, 1);
		fails(() -> verify.verifyElementDisabled(TITLE, 0));
		verify.verifyElementSelected(DONE, 1);
		fails(() -> verify.verifyElementSelected(NOTE, 0));
		verify.verifyElementNotSelected(NOTE, 1);
		fails(() -> verify.verifyElementNotSelected(DONE, 0));
		verify.verifyElementInViewPort(TITLE, 1);
		fails(() -> verify.verifyElementInViewPort(FOOTER, 0));
		verify.verifyElementNotInViewPort(FOOTER, 1);
		fails(() -> verify.verifyElementNotInViewPort(TITLE, 0));
	}
}
