/*
 * Verification keywords for elements on the shared Windows driver. Text and attribute checks
 * resolve the element once with a timeout, read the value and hand it to KeywordAssertion,
 * optionally trimming and lowercasing both sides first. Presence, visibility, enabled and selected
 * checks instead delegate to WaitForKeyword, which polls until its condition holds or the timeout
 * passes. They then assert on the boolean it returns.
 */
package com.fpt.ivs.at.core.keywords.windowskeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertion;
import com.fpt.ivs.at.core.utilities.WindowsDriverUtilities;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

public class VerifyElementKeyword {

    /**
     * Trimming happens before lowercasing, and both are applied to both sides. With trimText and
     * ignoreCase set, element text "  OK " and expected "ok" both become "ok" and pass. A null
     * expected value stays null.
     */
    public void verifyElementText(UIObject target, String expectedText, Boolean trimText, Boolean ignoreCase, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        String elementText = element.getText();
        String realExpectedText = expectedText;

        if (trimText) {
            elementText = elementText != null ? elementText.trim() : null;
            realExpectedText = realExpectedText != null ? realExpectedText.trim() : null;
        }
        if (ignoreCase) {
            elementText = elementText != null ? elementText.toLowerCase() : null;
            realExpectedText = realExpectedText != null ? realExpectedText.toLowerCase() : null;
        }
        KeywordAssertion.assertEqual(elementText, realExpectedText);
    }

    /**
     * Mirror of verifyElementText with the same trim-then-lowercase normalization, but it passes
     * only when the normalized values differ. "Done" against "done" fails when ignoreCase is set
     * and passes when it is not.
     */
    public void verifyElementTextDifferentFrom(UIObject target, String textToAvoid, Boolean trimText, Boolean ignoreCase, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        String elementText = element.getText();
        String realAvoidText = textToAvoid;

        if (trimText) {
            elementText = elementText != null ? elementText.trim() : null;
            realAvoidText = realAvoidText != null ? realAvoidText.trim() : null;
        }
        if (ignoreCase) {
            elementText = elementText != null ? elementText.toLowerCase() : null;
            realAvoidText = realAvoidText != null ? realAvoidText.toLowerCase() : null;
        }
        KeywordAssertion.assertNotEqual(elementText, realAvoidText);
    }

    /**
     * String.matches needs the whole text to match, so "Total: 42" passes with "Total: \\d+" but
     * fails with "\\d+". No trimming or case folding is applied.
     */
    public void verifyElementTextByRegex(UIObject target, String regex, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        String elementText = element.getText();
        KeywordAssertion.assertConditionFulfilled(elementText.matches(regex), "Element matched with regex ", "Element not matched with regex ");

    }

    /**
     * Compares the raw attribute value with no normalization; an absent attribute yields null from
     * getAttribute.
     */
    public void verifyElementAttributeValue(UIObject target, String attributeName, String expectedValue, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        String attributeValue = element.getAttribute(attributeName);
        KeywordAssertion.assertEqual(attributeValue, expectedValue);
    }

    public void verifyElementAttributeValueDifferentFrom(UIObject target, String attributeName, String valueToAvoid, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        String attributeValue = element.getAttribute(attributeName);
        KeywordAssertion.assertNotEqual(attributeValue, valueToAvoid);
    }

    /**
     * Uses the same whole-string matching as verifyElementTextByRegex, applied to the named
     * attribute's value.
     */
    public void verifyElementAttributeValueByRegex(UIObject target, String attributeName, String regex, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        String attributeValue = element.getAttribute(attributeName);

        KeywordAssertion.assertConditionFulfilled(attributeValue.matches(regex), "Atribute value matched with regex ", "Atribute value not matched with regex ");
    }

    /**
     * A null from getAttribute is taken to mean the attribute is absent; an empty string still
     * counts as present.
     */
    public void verifyElementHasAttribute(UIObject target, String attributeName, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        KeywordAssertion.assertConditionFulfilled(element.getAttribute(attributeName) != null, "Element has this attribute : " + attributeName, "Element does not have this attribute : " + attributeName);
    }

    public void verifyElementNotHasAttribute(UIObject target, String attributeName, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        KeywordAssertion.assertConditionFulfilled(element.getAttribute(attributeName) == null, "Element does not have this attribute : " + attributeName, "Element has this attribute : " + attributeName);
    }

    public void verifyElementPresent(UIObject target, Integer timeout) {
        // Each call creates a fresh WaitForKeyword, which polls every 200 ms until the element is
        // found or timeout seconds pass.
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForElementPresent(target, timeout), "Element is presenting", "Element is not present");
    }

    public void verifyElementNotPresent(UIObject target, Integer timeout) {
        // Passes as soon as the element is gone within the timeout, not only at its end. The
        // messages report the timeout value in seconds.
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForElementNotPresent(target, timeout), "Element is not present after : " + timeout + "s", "Element is present after : " + timeout + " s");
    }

    public void verifyElementVisible(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForElementVisible(target, timeout), "Element is visible after " + timeout + "s" , "Element is not visible after " + timeout + "s");
    }

    public void verifyElementNotVisible(UIObject target, Integer timeout) {
        // Also passes when the element is absent altogether, since the wait treats a missing
        // element as not visible.
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForElementNotVisible(target, timeout), "Element is not visible after " + timeout + "s", "Element is visible after " + timeout + "s");
    }

    public void verifyElementEnabled(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForElementEnabled(target, timeout), "Element is enable after " + timeout + "s", "Element is disable after " + timeout + "s");
    }

    public void verifyElementDisabled(UIObject target, Integer timeout) {
        // A missing element also passes here, because the disabled wait counts absence as
        // disabled.
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForElementDisabled(target, timeout), "Element is disable after "+ timeout + "s", "Element is enable after " + timeout + "s");
    }

    public void verifyElementSelected(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForElementSelected(target, timeout), "Element is selected after " + timeout + "s" , "Element is not selected after " + timeout + "s");
    }

    public void verifyElementNotSelected(UIObject target, Integer timeout) {
        // Unlike the not-visible and disabled checks, this one fails for a missing element. The
        // wait only succeeds on an element that is found and reports not selected.
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForElementNotSelected(target, timeout), "Element is not selected after " + timeout + "s" , "Element is selected after " + timeout + "s");
    }
}
