/*
 * Drives one Android session through typing, tapping, pressing, dragging and scrolling keywords.
 * Each effect is checked by reading the element's text or its checked, selected or bounds
 * attribute back. The service starts once for the class, and the mobile session is ended before
 * the service process is stopped.
 */
package com.fpt.ivs.at.core.keywords.mobilekeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.object.UIObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Element actions and gestures on the Android stand-in (stubs/device/android.xml). */
class AndroidElementActionKeywordTest {
	final ElementActionKeyword act = new ElementActionKeyword();

	@BeforeAll
	static void start() throws Exception {
		DeviceServiceSupport.start("android.properties");
	}

	@AfterAll
	static void stop() throws Exception {
		new DeviceActionKeyword().stopMobileAutomation();
		DeviceServiceSupport.stop();
	}

	String checked(UIObject target) {
		return act.getAttributeValue(target, "checked", 2);
	}

	String bounds(UIObject target) {
		return act.getAttributeValue(target, "bounds", 2);
	}

	@Test
	void elementActions() {
		UIObject note = new UIObject("Id", "note"), done = new UIObject("AccessibilityId", "done");
		act.sendKeys(note, "hello", 2);
		assertEquals("hello", act.getText(note, 2));
		act.clearText(note, 2);
		assertEquals("", act.getText(note, 2));
		assertEquals("com.example.notes:id/note", act.getAttributeValue(note, "resource-id", 2));

		act.click(done, 2);
		assertEquals("true", checked(done));
		act.tap(done, 2);
		assertEquals("false", checked(done));
		act.doubleTap(done, 2);
		assertEquals("false", checked(done), "two taps toggle twice");
		// The point 290,410 lies on done, so tapping there flips the flag back to true, and the
		// double tap at that point leaves it true.
		act.tapWithCoordinates(290, 410);
		assertEquals("true", checked(done));
		act.doubleTapWithCoordinates(290, 410);
		assertEquals("true", checked(done));

		UIObject card = new UIObject("Id", "card");
		act.longPress(card, 1, 2);
		assertEquals("true", act.getAttributeValue(card, "selected", 2));
		// Pressing at 190,740 reaches the card as well, so this second long press clears the
		// selection the first one set.
		act.longPressWithCoordinates(190, 740, 1);
		assertEquals("false", act.getAttributeValue(card, "selected", 2));
		act.dragAndDropToPosition(card, 500, 740, 2);
		// Bounds [350,640][650,840] put the card's centre at (500,740), the position given, and
		// keep its 300 by 200 size.
		assertEquals("[350,640][650,840]", bounds(card));
		act.dragAndDropToElement(card, new UIObject("Id", "bin"), 2);
		assertEquals("[740,640][1040,840]", bounds(card));

		UIObject last = new UIObject("XPath", "//*[@text='Note 6']");
		// The swipe leaves the last row with its top at 1800, and the opposite 100-pixel scroll
		// then puts it exactly 100 lower, at 1900.
		act.swipeByCoordinate(540, 1500, 540, 1400);
		assertEquals("[0,1800][1080,2000]", bounds(last));
		act.scrollByCoordinate(540, 1400, 540, 1500);
		assertEquals("[0,1900][1080,2100]", bounds(last));
		assertTrue(act.scrollDownTillElementInViewPort(last, 3, 1));
		assertEquals("[0,1720][1080,1920]", bounds(last), "scrolled no further than the list's end");
		// An element that never shows up makes the scroll keyword return false instead of
		// throwing.
		assertFalse(act.scrollDownTillElementInViewPort(new UIObject("Id", "absent"), 2, 0));
	}
}
