package com.fpt.ivs.at.core.keywords.mobilekeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertion;
import com.fpt.ivs.at.core.utilities.MobileDriverUtilities;

import io.appium.java_client.AppiumDriver;

import org.openqa.selenium.WebElement;

/**
 * Verify Element Keyword to handle verifying elements on mobile screen
 */
public class VerifyElementKeyword {
    /**
     * Verify element text equal expected value
     *
     * @param target Identity of the element or its parent frame
     * @param expectedText Expected text of element
     * @param trimText Boolean about trimming both expected and actual text before comparing
     * @param ignoreCase Boolean about ignoring cases of both expected and actual text before comparing, true if ignore otherwise not
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementText(UIObject target, String expectedText, Boolean trimText, Boolean ignoreCase, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        // getText is read once; trimming and lower-casing apply to both sides so the comparison
        // stays symmetric.
        String elementText = element.getText();
        String realExpectedText = expectedText;
        // trimText and ignoreCase are unboxed, so null for either throws NullPointerException
        // before any comparison.
        if (trimText) {
            // Null is passed through untouched rather than turned into an empty string.
            elementText = elementText != null ? elementText.trim() : null;
            realExpectedText = realExpectedText != null ? realExpectedText.trim() : null;
        }
        // Case folding runs after trimming, so "  Hello " and "hello" match when both flags are
        // true.
        if (ignoreCase) {
            elementText = elementText != null ? elementText.toLowerCase() : null;
            realExpectedText = realExpectedText != null ? realExpectedText.toLowerCase() : null;
        }
        // Argument order is actual first, expected second.
        KeywordAssertion.assertEqual(elementText, realExpectedText);
    }

    /**
     * Verify element text differ expected value
     *
     * @param target Identity of the element or its parent frame
     * @param textToAvoid Avoiding text of element
     * @param trimText Boolean about trimming both expected and actual text before comparing
     * @param ignoreCase Boolean about ignoring cases of both expected and actual text before comparing, true if ignore otherwise not
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementTextDifferentFrom(UIObject target, String textToAvoid, Boolean trimText, Boolean ignoreCase, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        // Normalization mirrors verifyElementText, so with the flags set, an avoided text that
        // differs only in case or surrounding spaces still fails.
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
     * Verify element text matched with regex
     *
     * @param target Identity of the element or its parent frame
     * @param regex Regex string
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementTextByRegex(UIObject target, String regex, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        String elementText = element.getText();
        // String.matches needs the whole text to match: the regex \d+ accepts "123" but not "No.
        // 123".
        KeywordAssertion.assertConditionFulfilled(
                elementText.matches(regex),
                "Element matched with regex ",
                "Element not matched with regex ");
    }

    /**
     * Verify attribute value of the element equal expected value
     *
     * @param target Identity of the element or its parent frame
     * @param attributeName Name of the attribute
     * @param expectedValue Expected value of attribute
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementAttributeValue(UIObject target, String attributeName, String expectedValue, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        // Compared exactly, with no trimming or case options, unlike verifyElementText.
        String attributeValue = element.getAttribute(attributeName);
        KeywordAssertion.assertEqual(attributeValue, expectedValue);
    }

    /**
     * Verify attribute value of the element differ expected value
     *
     * @param target Identity of the element or its parent frame
     * @param attributeName Name of the attribute
     * @param valueToAvoid Avoiding value of attribute
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementAttributeValueDifferentFrom(UIObject target, String attributeName, String valueToAvoid, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        // Exact comparison; a null from a missing attribute is passed to assertNotEqual as is.
        String attributeValue = element.getAttribute(attributeName);
        KeywordAssertion.assertNotEqual(attributeValue, valueToAvoid);
    }

    /**
     * Verify attribute value of the element matched with regex
     *
     * @param target Identity of the element or its parent frame
     * @param attributeName Name of the attribute
     * @param regex Regex string
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementAttributeValueByRegex(UIObject target, String attributeName, String regex, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        String attributeValue = element.getAttribute(attributeName);
        // matches covers the whole value; if the attribute is absent, getAttribute returns null
        // and this throws NullPointerException instead of failing the assertion.
        KeywordAssertion.assertConditionFulfilled(
                attributeValue.matches(regex),
                "Atribute value matched with regex ",
                "Atribute value not matched with regex ");
    }

    /**
     * Verify attribute of the element has specified name
     *
     * @param target Identity of the element or its parent frame
     * @param attributeName Name of the attribute
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementHasAttribute(UIObject target, String attributeName, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        // Presence is judged by a non-null getAttribute result, so an attribute with an empty
        // value still counts as present.
        KeywordAssertion.assertConditionFulfilled(
                element.getAttribute(attributeName) != null,
                "Element has this attribute : " + attributeName,
                "Element does not have this attribute : " + attributeName);
    }

    /**
     * Verify attribute of the element does not has specified name
     *
     * @param target Identity of the element or its parent frame
     * @param attributeName Name of the attribute
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementNotHasAttribute(UIObject target, String attributeName, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        // Inverse of verifyElementHasAttribute: absent means getAttribute returned null.
        KeywordAssertion.assertConditionFulfilled(
                element.getAttribute(attributeName) == null,
                "Element does not have this attribute : " + attributeName,
                "Element has this attribute : " + attributeName);
    }

    /**
     * Verify element is present in screen after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementPresent(UIObject target, Integer timeout) {
        // Waiting is delegated to WaitForKeyword; this method only turns its boolean into a pass
        // or fail.
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementPresent(target, timeout),
                "Element is presenting",
                "Element is not present");
    }

    /**
     * Verify element is not present in screen after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementNotPresent(UIObject target, Integer timeout) {
        // The wait decides the outcome; timeout appears in the messages only for reporting.
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementNotPresent(target, timeout),
                "Element is not present after : " + timeout + "s",
                "Element is present after : " + timeout + " s");
    }

    /**
     * Verify element is visible in screen after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementVisible(UIObject target, Integer timeout) {
        // Visibility is checked by its own wait, separate from the presence wait used by
        // verifyElementPresent.
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementVisible(target, timeout),
                "Element is visible after " + timeout + "s",
                "Element is not visible after " + timeout + "s");
    }

    /**
     * Verify element is not visible in screen after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementNotVisible(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementNotVisible(target, timeout),
                "Element is not visible after " + timeout + "s",
                "Element is visible after " + timeout + "s");
    }

    /**
     * Verify element is enabled after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementEnabled(UIObject target, Integer timeout) {
        // Enabled and disabled use separate waits, so each side gets the full timeout to reach its
        // state.
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementEnabled(target, timeout),
                "Element is enable after " + timeout + "s",
                "Element is disable after " + timeout + "s");
    }

    /**
     * Verify element is disabled after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementDisabled(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementDisabled(target, timeout),
                "Element is disable after " + timeout + "s",
                "Element is enable after " + timeout + "s");
    }

    /**
     * Verify element is selected after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementSelected(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementSelected(target, timeout),
                "Element is selected after " + timeout + "s",
                "Element is not selected after " + timeout + "s");
    }

    /**
     * Verify element is not selected after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementNotSelected(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementNotSelected(target, timeout),
                "Element is not selected after " + timeout + "s",
                "Element is selected after " + timeout + "s");
    }

    /**
     * Verify element is present in view port of screen after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementInViewPort(UIObject target, Integer timeout) {
        // This waits through WaitForKeyword and issues no scroll gesture of its own.
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementInViewPort(target, timeout),
                "Element is present in view port after " + timeout + "s",
                "Element is not present in view port after " + timeout + "s");
    }

    /**
     * Verify element is not present in view port of screen after time duration of timeout
     *
     * @param target Identity of the element or its parent frame
     * @param timeout Waiting timeout for object in seconds
     */
    public void verifyElementNotInViewPort(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementNotInViewPort(target, timeout),
                "Element is not present in view port after " + timeout + "s",
                "Element is present in view port after " + timeout + "s");
    }
}
