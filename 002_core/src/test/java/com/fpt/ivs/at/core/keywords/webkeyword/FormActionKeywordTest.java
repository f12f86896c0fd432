/*
 * Works the text input and both select lists on page A, then submits the form and checks the query
 * string it produces.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.object.UIObject;

import org.junit.jupiter.api.Test;

class FormActionKeywordTest extends WebKeywordTestBase {
	FormActionKeyword fa = new FormActionKeyword();
	ElementActionKeyword el = new ElementActionKeyword();

	@Test
	void clearSelectCountAndSubmit() {
		new BrowserKeyword().openBrowser(base + "a");
		UIObject single = id("single"), multi = id("multi");
		fa.clearText(id("q"));
		assertEquals("", el.getAttributeValue(id("q"), "value"));

		// Option indexes start at 0, so index 1 selects v2.
		fa.selectOptionByIndex(single, 1);
		assertEquals("v2", el.getAttributeValue(single, "value"));
		fa.selectOptionByLabel(single, "Three");
		assertEquals("v3", el.getAttributeValue(single, "value"));
		fa.selectOptionByValue(single, "v1");
		assertEquals(1, fa.getNumberOfSelectedOption(single));
		assertEquals("v1", el.getAttributeValue(single, "value"));
		// Selecting all options is refused on a single select, with a message that mentions
		// multi-select.
		RuntimeException ex = assertThrows(RuntimeException.class, () -> fa.selectAllOptions(single));
		assertTrue(ex.getMessage().contains("multi-select"));

		fa.selectOptionByIndex(multi, 0);
		fa.selectOptionByLabel(multi, "M2");
		fa.selectOptionByValue(multi, "m3");
		// Selections by index, label and value add up on a multiple select, giving 3 selected.
		assertEquals(3, fa.getNumberOfSelectedOption(multi));
		fa.deselectOptionByIndex(multi, 0);
		fa.deselectOptionByLabel(multi, "M2");
		assertEquals(1, fa.getNumberOfSelectedOption(multi));
		assertEquals("m3", el.getAttributeValue(multi, "value"));
		fa.deselectOptionByValue(multi, "m3");
		// After the last deselect, none of the 3 options is selected.
		assertEquals(3, fa.getNumberOfDeselectedOption(multi));
		fa.selectAllOptions(multi);
		assertEquals(0, fa.getNumberOfDeselectedOption(multi));
		fa.deselectAllOptions(multi);
		assertEquals(0, fa.getNumberOfSelectedOption(multi));
		assertEquals(3, fa.getNumberOfOption(multi));

		el.sendKeys(id("q"), "hello");
		fa.submit(id("q"));
		assertTrue(new WaitForKeyword().waitForElementPresent(id("txt"), 5));
		// The form sends q and the single select's v1. The multiple select has nothing selected at
		// this point, so no m parameter appears.
		assertEquals(base + "b?q=hello&s=v1", new BrowserWindowKeyword().getCurrentWindowURL());
	}
}
