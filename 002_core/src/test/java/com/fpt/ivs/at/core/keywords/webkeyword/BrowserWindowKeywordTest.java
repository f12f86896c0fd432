/*
 * Moves focus between tabs and windows by title, URL and handle, closes them in the same ways, and
 * checks which window has focus afterwards. The second test covers frames, scripts with arguments,
 * and minimizing and maximizing.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.utilities.KeywordAssertionException;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import org.junit.jupiter.api.Test;

class BrowserWindowKeywordTest extends WebKeywordTestBase {
	BrowserWindowKeyword kw = new BrowserWindowKeyword();

	@Test
	void windowsAndTabsBySwitchAndClose() {
		new BrowserKeyword().openBrowser(base + "a");
		String a = kw.getCurrentWindowId();
		// A new tab takes focus at once, so the current title already reads Page B.
		String tab = kw.openNewTab(base + "b");
		assertNotEquals(a, tab);
		assertEquals(2, kw.getWindowCount());
		assertEquals("Page B", kw.getCurrentWindowTitle());
		kw.switchToWindowByTitle("Page A");
		assertEquals(a, kw.getCurrentWindowId());
		kw.switchToWindowByURL(base + "b");
		assertEquals(tab, kw.getCurrentWindowId());
		kw.switchByWindowId(a);
		assertEquals(base + "a", kw.getCurrentWindowURL());

		String win = kw.openNewWindow(base + "frame");
		assertEquals(3, kw.getWindowCount());
		// closing another window keeps the focus where it was
		kw.closeWindowByTitle("Page B");
		assertEquals(win, kw.getCurrentWindowId());
		// After closing the focused window, the test switches back to a by handle instead of
		// relying on where focus lands.
		kw.closeWindowByURL(base + "frame");
		kw.switchByWindowId(a);
		assertEquals(1, kw.getWindowCount());
		tab = kw.openNewTab(base + "b");
		// Closing a, which does not have focus, leaves focus on the tab just opened.
		kw.closeByWindowId(a);
		assertEquals(tab, kw.getCurrentWindowId());
		kw.navigateToURL(base + "a");
		kw.openNewTab(base + "b");
		// This closes the tab opened just before, so focus is moved back to tab by handle.
		kw.closeCurrentWindow();
		kw.switchByWindowId(tab);
		assertEquals(1, kw.getWindowCount());

		// A window that cannot be found raises KeywordAssertionException: a missing title reports
		// NULL_CHECK, and a failed close by URL leaves focus unchanged.
		KeywordAssertionException ex = assertThrows(KeywordAssertionException.class, () -> kw.switchToWindowByTitle("None"));
		assertEquals(Constants.NULL_CHECK, ex.getCheckType());
		assertThrows(KeywordAssertionException.class, () -> kw.closeWindowByURL(base + "none"));
		assertEquals(tab, kw.getCurrentWindowId());
	}

	@Test
	void framesScriptAndWindowSize() {
		new BrowserKeyword().openBrowser(base + "a");
		ElementActionKeyword el = new ElementActionKeyword();
		kw.switchToFrame(id("fr"));
		assertEquals("inside frame", el.getText(id("inner")));
		kw.switchToDefaultContent();
		assertEquals("Hello World", el.getText(id("greet")));
		kw.switchToFrameByNameOrId("frn");
		assertEquals("inside frame", el.getText(id("inner")));
		kw.switchToDefaultContent();

		// Extra arguments reach the script as arguments[0] and arguments[1], so the title becomes
		// 'New title'.
		kw.executeJavascript("document.title=arguments[0]+arguments[1]", "New ", "title");
		assertEquals("New title", kw.getCurrentWindowTitle());

		kw.minimizeCurrentWindow();
		// Minimizing hides the page and maximizing shows it again, as read back through
		// document.visibilityState.
		assertEquals("hidden", WebDriverUtilities.getDriver().executeScript("return document.visibilityState"));
		kw.maximizeCurrentWindow();
		assertEquals("visible", WebDriverUtilities.getDriver().executeScript("return document.visibilityState"));
	}
}
