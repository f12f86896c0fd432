/*
 * Opens page A and raises an alert, a confirm and a prompt in turn, checking that dialog text can
 * be read, accepted, dismissed and typed into.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AlertKeywordTest extends WebKeywordTestBase {
	AlertKeyword al = new AlertKeyword();
	WaitForKeyword wf = new WaitForKeyword();
	BrowserWindowKeyword win = new BrowserWindowKeyword();

	/**
	 * The dialog is scheduled 200 ms later so the script call returns first, and the wait then
	 * allows up to 5 for it to open. The page writes the dialog's return value into out, so a
	 * dismissed confirm shows 'false'.
	 */
	void later(String dialog) {
		win.executeJavascript("setTimeout(()=>out.textContent=" + dialog + ",200)");
		assertTrue(wf.waitForAlert(5));
	}

	@Test
	void acceptDismissAndType() {
		new BrowserKeyword().openBrowser(base + "a");
		assertFalse(wf.waitForAlert(0));
		later("alert('hi')");
		assertEquals("hi", al.getAlertText());
		al.acceptAlert();
		later("confirm('sure?')");
		al.dismissAlert();
		assertEquals("false", new ElementActionKeyword().getText(id("out")));
		later("prompt('name?')");
		al.setTextOnAlert("Bob");
		al.acceptAlert();
		assertEquals("Bob", new ElementActionKeyword().getText(id("out")));
	}
}
