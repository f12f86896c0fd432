/*
 * Exercises mouse, keyboard, attribute and CSS keywords on page A, reading each effect from the
 * out paragraph or from the element itself, then checks multi-element text capture and scrolling.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.object.TestDataObject;
import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.ElementNotInteractableException;

class ElementActionKeywordTest extends WebKeywordTestBase {
	ElementActionKeyword el = new ElementActionKeyword();

	String out() {
		return el.getText(id("out"));
	}

	@Test
	void mouseKeyboardAndValues() throws Exception {
		new BrowserKeyword().openBrowser(base + "a");
		el.click(id("btn"));
		assertEquals("clicked", out());
		el.doubleClick(id("dbl"));
		assertEquals("double", out());
		el.rightClick(id("dbl"));
		assertEquals("right", out());
		el.mouseOver(id("hov"));
		assertEquals("hover", out());
		// A plain click on the display:none button throws ElementNotInteractableException, while
		// the JavaScript click still runs its handler.
		assertThrows(ElementNotInteractableException.class, () -> el.click(id("hid")));
		el.clickWithJavascript(id("hid"));
		assertEquals("js", out());

		// The page's drag script moves src by the mouse's offset from the press point, so a 40,30
		// drag sets left to 40px and top to 30px.
		el.dragAndDropByOffset(id("src"), 40, 30);
		assertEquals("40px", el.getCSSAttribute(id("src"), "left"));
		assertEquals("30px", el.getCSSAttribute(id("src"), "top"));
		el.dragAndDropToElement(id("src"), id("dst"));
		assertEquals("dropped", out());

		el.sendKeys(id("q"), " more");
		// sendKeys appends to the existing value 'init' rather than replacing it.
		assertEquals("init more", el.getAttributeValue(id("q"), "value"));
		el.sendSpecialKeyboardCharacter(id("k"), "ENTER");
		assertEquals("enter", out());
		el.setAttribute(id("q"), "title", "tip");
		assertEquals("tip", el.getAttributeValue(id("q"), "title"));
		el.setCSSAttribute(id("out"), "color", "red");
		// Computed colours are reported as rgba, so red reads back as rgba(255, 0, 0, 1).
		assertEquals("rgba(255, 0, 0, 1)", el.getCSSAttribute(id("out"), "color"));

		// The result has one row per matching element in a 'text' column, with rows counted from
		// 0. No match yields an empty table, not an error.
		TestDataObject items = el.getTextFromMultipleElements(new UIObject("ClassName", "it"));
		assertEquals(3, items.getRowCount());
		assertEquals("three", items.getCellValue("text", 2));
		assertEquals(0, el.getTextFromMultipleElements(new UIObject("ClassName", "none")).getRowCount());

		el.scrollToElement(id("bottom"));
		// The 3000px spacer above bottom pushes it far down the page, so scrolling to it must
		// leave scrollY above 2000.
		assertTrue(((Number) WebDriverUtilities.getDriver().executeScript("return window.scrollY")).intValue() > 2000);
	}
}
