/*
 * Takes one button through its whole life: absent, then present but hidden and disabled, then
 * visible, enabled, disabled again and finally removed. Each wait keyword is checked before and
 * after the change it depends on.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.object.UIObject;

import org.junit.jupiter.api.Test;

class WaitForKeywordTest extends WebKeywordTestBase {
	WaitForKeyword wf = new WaitForKeyword();
	UIObject late = id("late");

	/**
	 * The change runs 300 ms after the script returns, so the following wait with 5 has to notice
	 * it while waiting.
	 */
	void later(String script) {
		new BrowserWindowKeyword().executeJavascript("setTimeout(()=>{" + script + "},300)");
	}

	@Test
	void waitsEndOnChangeOrTimeOut() {
		new BrowserKeyword().openBrowser(base + "a");
		// An absent element counts as not visible and as disabled, so these waits succeed at once.
		assertFalse(wf.waitForElementPresent(late, 0));
		assertTrue(wf.waitForElementNotPresent(late, 0));
		assertTrue(wf.waitForElementNotVisible(late, 0));
		assertTrue(wf.waitForElementDisabled(late, 0));
		later("out.insertAdjacentHTML('afterend','<button id=late disabled style=display:none>L</button>')");
		assertTrue(wf.waitForElementPresent(late, 5));
		assertFalse(wf.waitForElementNotPresent(late, 0));
		assertFalse(wf.waitForElementVisible(late, 0));
		assertFalse(wf.waitForElementEnabled(late, 0));

		later("late.style.display=''");
		assertTrue(wf.waitForElementVisible(late, 5));
		assertFalse(wf.waitForElementNotVisible(late, 0));
		// A button that is visible but disabled is not clickable.
		assertFalse(wf.waitForElementClickable(late, 0));
		later("late.disabled=false");
		assertTrue(wf.waitForElementClickable(late, 5));
		assertTrue(wf.waitForElementEnabled(late, 0));
		assertFalse(wf.waitForElementDisabled(late, 0));
		later("late.disabled=true");
		assertTrue(wf.waitForElementDisabled(late, 5));
		later("late.remove()");
		assertTrue(wf.waitForElementNotPresent(late, 5));
	}
}
