/*
 * Runs every verify keyword on page A in a passing and a failing case. Each failure must throw
 * KeywordAssertionException, and some cases also pin the check type it reports.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class VerifyElementKeywordTest extends WebKeywordTestBase {
	VerifyElementKeyword v = new VerifyElementKeyword();
	UIObject greet = id("greet"), q = id("q"), single = id("single"), hid = id("hid"), none = id("none");

	/**
	 * Returns the failure's check type so the caller can compare it with a Constants value.
	 */
	static String fails(Executable check) {
		return assertThrows(KeywordAssertionException.class, check).getCheckType();
	}

	@Test
	void textAndAttributeChecks() {
		new BrowserKeyword().openBrowser(base + "a");
		// greet shows 'Hello World'. With both flags true, ' hello world' passes despite its
		// leading space and lower case. With both flags false, or with a trailing space and only
		// the first flag set, the check fails with EQUAL_CHECK.
		v.verifyElementText(greet, " hello world", true, true);
		assertEquals(Constants.EQUAL_CHECK, fails(() -> v.verifyElementText(greet, "hello world", false, false)));
		assertEquals(Constants.EQUAL_CHECK, fails(() -> v.verifyElementText(greet, "hello world ", true, false)));
		v.verifyElementTextDifferentFrom(greet, "Hello", true, false);
		fails(() -> v.verifyElementTextDifferentFrom(greet, "HELLO WORLD", false, true));
		// Text regexes must match the whole text; '\\w+' covers only 'Hello', so the check fails
		// with CONDITION_CHECK.
		v.verifyElementTextByRegex(greet, "Hello \\w+");
		assertEquals(Constants.CONDITION_CHECK, fails(() -> v.verifyElementTextByRegex(greet, "\\w+")));

		v.verifyElementAttributeValue(q, "value", "init");
		// An attribute the element lacks equals an expected null, yet it matches no regex, not
		// even '.*'.
		v.verifyElementAttributeValue(q, "data-x", null);
		fails(() -> v.verifyElementAttributeValue(q, "value", "other"));
		v.verifyElementAttributeValueDifferentFrom(q, "value", "other");
		fails(() -> v.verifyElementAttributeValueDifferentFrom(q, "value", "init"));
		v.verifyElementAttributeValueByRegex(q, "value", "in.t");
		fails(() -> v.verifyElementAttributeValueByRegex(q, "data-x", ".*"));
		v.verifyElementHasAttribute(q, "name");
		fails(() -> v.verifyElementHasAttribute(q, "data-x"));
		v.verifyElementNotHasAttribute(q, "data-x");
		fails(() -> v.verifyElementNotHasAttribute(q, "name"));
	}

	@Test
	void stateAlertAndOptionChecks() {
		new BrowserKeyword().openBrowser(base + "a");
		// hid counts as present even though it is hidden, while none is absent.
		v.verifyElementPresent(hid, 0);
		fails(() -> v.verifyElementPresent(none, 0));
		v.verifyElementNotPresent(none, 0);
		fails(() -> v.verifyElementNotPresent(hid, 0));
		v.verifyElementVisible(q, 0);
		fails(() -> v.verifyElementVisible(hid, 0));
		v.verifyElementNotVisible(hid, 0);
		fails(() -> v.verifyElementNotVisible(q, 0));
		// An absent element counts as disabled, so for none the enabled check fails and the
		// disabled check passes.
		v.verifyElementEnabled(q, 0);
		fails(() -> v.verifyElementEnabled(none, 0));
		v.verifyElementDisabled(none, 0);
		fails(() -> v.verifyElementDisabled(q, 0));
		// q is clickable, while hid is not because it is hidden.
		v.verifyElementClickable(q, 0);
		fails(() -> v.verifyElementClickable(hid, 0));

		v.verifyAlertNotPresent(0);
		fails(() -> v.verifyAlertPresent(0));
		// The alert opens 200 ms after the script returns, and the present check allows up to 5
		// for it. It is accepted before the option checks, because an open alert would block
		// further page commands.
		new BrowserWindowKeyword().executeJavascript("setTimeout(()=>alert('a'),200)");
		v.verifyAlertPresent(5);
		fails(() -> v.verifyAlertNotPresent(0));
		new AlertKeyword().acceptAlert();

		// With no choice made, the single select has its first option selected: One, value v1, at
		// index 0.
		v.verifyOptionSelectedByIndex(single, 0);
		fails(() -> v.verifyOptionSelectedByIndex(single, 1));
		v.verifyOptionDeselectedByIndex(single, 1);
		fails(() -> v.verifyOptionDeselectedByIndex(single, 0));
		v.verifyOptionSelectedByLabel(single, "One");
		fails(() -> v.verifyOptionSelectedByLabel(single, "Two"));
		v.verifyOptionDeselectedByLabel(single, "Two");
		fails(() -> v.verifyOptionDeselectedByLabel(single, "One"));
		v.verifyOptionSelectedByValue(single, "v1");
		fails(() -> v.verifyOptionSelectedByValue(single, "v2"));
		v.verifyOptionDeselectedByValue(single, "v2");
		fails(() -> v.verifyOptionDeselectedByValue(single, "v1"));
		v.verifyOptionPresentByLabel(single, "Three");
		fails(() -> v.verifyOptionPresentByLabel(single, "Four"));
		v.verifyOptionPresentByValue(single, "v3");
		fails(() -> v.verifyOptionPresentByValue(single, "v4"));
	}
}
