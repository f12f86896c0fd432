package com.fpt.ivs.at.core.keywords.webkeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertion;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import java.util.List;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.Select;

/**
 * Contains all keywords in Verify Element group.
 *
 */
public class VerifyElementKeyword {

    /**
     * Verify that the element has this text
     *
     * @param target       : Element that want to verify.
     * @param expectedText : Text that want to check.
     * @param trimText     : Trim current element text with this generated expected text.
     * @param ignoreCase   : Ignore case of both current element text and generated expected text.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementText(UIObject target, String expectedText, Boolean trimText, Boolean ignoreCase) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        WebElement element = target.convertToWebElement(driver);

        String elementText = element.getText();
        // Normalising acts on local copies, so the caller's expected text is never changed.
        String realExpectedText = expectedText;

        // trimText and ignoreCase are unboxed here, so passing null throws NullPointerException.
        // Example: " Foo " against "foo" passes only with both flags set.
        if (trimText) {
            elementText = (elementText != null) ? elementText.trim() : null;
            realExpectedText = (realExpectedText != null) ? realExpectedText.trim() : null;
        }

        // Lowercasing runs after trimming and uses the default locale, which applies equally to
        // both sides.
        if (ignoreCase) {
            elementText = (elementText != null) ? elementText.toLowerCase() : null;
            realExpectedText = (realExpectedText != null) ? realExpectedText.toLowerCase() : null;
        }

        KeywordAssertion.assertEqual(elementText, realExpectedText);
    }

    /**
     * Verify that the element contains difference text
     *
     * @param target      : Element that want to verify.
     * @param textToAvoid : Text that wanted to use to check.
     * @param trimText    : Trim current element text with this generated expected text.
     * @param ignoreCase  : Ignore case of both current element text and generated expected text.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementTextDifferentFrom(UIObject target, String textToAvoid, Boolean trimText,
            Boolean ignoreCase) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        WebElement element = target.convertToWebElement(driver);

        // The same trim and lowercase steps as in verifyElementText, so the check is the exact
        // negation of it.
        String elementText = element.getText();
        String realAvoidText = textToAvoid;

        if (trimText) {
            elementText = (elementText != null) ? elementText.trim() : null;
            realAvoidText = (realAvoidText != null) ? realAvoidText.trim() : null;
        }

        if (ignoreCase) {
            elementText = (elementText != null) ? elementText.toLowerCase() : null;
            realAvoidText = (realAvoidText != null) ? realAvoidText.toLowerCase() : null;
        }

        KeywordAssertion.assertNotEqual(elementText, realAvoidText);
    }

    /**
     * Verify that the element text matches a regex
     *
     * @param target : Element that want to verify.
     * @param regex  : The regex that want to verify.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementTextByRegex(UIObject target, String regex) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        WebElement element = target.convertToWebElement(driver);

        // String.matches needs the whole text to match. For example, "\\d+" fails on "Total 42",
        // while ".*\\d+.*" passes.
        String realText = element.getText();

        KeywordAssertion.assertConditionFulfilled(realText.matches(regex), "Element matched with regex ",
                "Element not matched with regex ");
    }

    /**
     * Verify attribute value of a web element
     *
     * @param target        : Element that want to verify.
     * @param attributeName : The attribute name that want to verify.
     * @param expectedValue : The expected attribute value that want to verify.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementAttributeValue(UIObject target, String attributeName, String expectedValue) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        WebElement element = target.convertToWebElement(driver);

        // getAttribute returns null when the attribute is missing, so a null expected value checks
        // that the attribute is absent.
        String realValue = element.getAttribute(attributeName);

        KeywordAssertion.assertEqual(realValue, expectedValue);
    }

    /**
     * verify attribute value of a web element is different from an expected value
     *
     * @param target        : Element that want to get attribute value.
     * @param attributeName : The attribute name that want to get value.
     * @param valueToAvoid  : The expected attribute value that want to compare.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementAttributeValueDifferentFrom(UIObject target, String attributeName, String valueToAvoid) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        WebElement element = target.convertToWebElement(driver);

        String realValue = element.getAttribute(attributeName);

        KeywordAssertion.assertNotEqual(realValue, valueToAvoid);
    }

    /**
     * Verify that attribute value of a web element matches a regex
     *
     * @param target        : Element that want to verify attribute value.
     * @param attributeName : The attribute name that want to verify value.
     * @param regex         : The regex that want to verify attribute value.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementAttributeValueByRegex(UIObject target, String attributeName, String regex) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        WebElement element = target.convertToWebElement(driver);

        String realText = element.getAttribute(attributeName);

        // The null check turns a missing attribute into a failed match rather than a
        // NullPointerException from matches.
        KeywordAssertion.assertConditionFulfilled(realText != null && realText.matches(regex),
                "Atribute value matched with regex ", "Atribute value not matched with regex ");
    }

    /**
     * Verify element has an attribute
     *
     * @param target        : Element that want to verify attribute value.
     * @param attributeName : The attribute name that want to verify exists.
     */
    public void verifyElementHasAttribute(UIObject target, String attributeName) {
        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        // Selenium's getAttribute also reads DOM properties, so a property with no matching HTML
        // attribute still counts as present.
        KeywordAssertion.assertConditionFulfilled(webElement.getAttribute(attributeName) != null,
                "Element has this attribute : " + attributeName,
                "Element does not have this attribute : " + attributeName);
    }

    /**
     * Verify that a web element does not have an attribute
     *
     * @param target        : Element that want to verify attribute not exists.
     * @param attributeName : The attribute name that want to verify does not exist.
     */
    public void verifyElementNotHasAttribute(UIObject target, String attributeName) {
        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        KeywordAssertion.assertConditionFulfilled(webElement.getAttribute(attributeName) == null,
                "Element does not have this attribute : " + attributeName,
                "Element has this attribute : " + attributeName);
    }

    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementPresent(UIObject target, Integer timeout) {
        // A timeout becomes false inside the wait, so a missing element is reported as a failed
        // assertion, not an exception.
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementPresent(target, timeout),
                "Element is presenting", "Element is not present");
    }

    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementNotPresent(UIObject target, Integer timeout) {
        // Passes as soon as the element is gone within the timeout. It fails only if the element
        // is still there when time runs out.
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementNotPresent(target, timeout),
                "Element is not present after : " + timeout + "s", "Element is present after : " + timeout + " s");
    }

    /**
     * Verify that a web element is visible or not
     *
     * @param target  : Element that want to check visible.
     * @param timeout : Time out for waiting while checking.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementVisible(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementVisible(target, timeout),
                "Element is visible after " + timeout + "s",
                "Element is not visible after " + timeout + "s");
    }

    /**
     * Verify that a web element is not visible
     *
     * @param target  : Element that want to check not visible.
     * @param timeout : Time out for waiting while checking.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementNotVisible(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementNotVisible(target, timeout),
                "Element is not visible after " + timeout + "s",
                "Element is visible after " + timeout + "s");
    }

    /**
     * Verify that a web element is enable or not
     *
     * @param target  : Element that want to check enable.
     * @param timeout : Time out for waiting while checking.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementEnabled(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementEnabled(target, timeout),
                "Element is enable after " + timeout + "s",
                "Element is disable after " + timeout + "s");
    }

    /**
     * Verify that a web element is disabled or not
     *
     * @param target  : Element that want to check disable.
     * @param timeout : Time out for waiting while checking.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementDisabled(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementDisabled(target, timeout),
                "Element is disable after " + timeout + "s",
                "Element is enable after " + timeout + "s");
    }

    /**
     * Verify that a web element is clickable or not
     *
     * @param target  : Element that want to check clickable.
     * @param timeout : Time out for waiting while checking.
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyElementClickable(UIObject target, Integer timeout) {
        KeywordAssertion.assertConditionFulfilled(
                new WaitForKeyword().waitForElementClickable(target, timeout),
                "Element is clickable after " + timeout + "s",
                "Element is not clickable after " + timeout + "s");
    }

    /**
     * Verify that alert is present or not
     *
     * @param timeout
     */
    public void verifyAlertPresent(Integer timeout) {
        // Waits up to the timeout for an alert to appear.
        KeywordAssertion.assertConditionFulfilled(new WaitForKeyword().waitForAlert(timeout),
                "Alert present after : " + timeout, "Alert not present after : " + timeout);
    }

    /**
     * Verify that alert is not present
     *
     * @param timeout
     */
    public void verifyAlertNotPresent(Integer timeout) {
        // Passes only if no alert appears during the whole window, so a passing run always takes
        // the full timeout.
        KeywordAssertion.assertConditionFulfilled(!new WaitForKeyword().waitForAlert(timeout),
                "Alert not present after : " + timeout, "Alert present after : " + timeout);
    }

    /**
     * Verify that an option of select box is selected by index
     *
     * @param target
     */
    public void verifyOptionSelectedByIndex(UIObject target, Integer index) {

        WebDriver driver = WebDriverUtilities.getDriver();

        @SuppressWarnings({"unused", "resource"}) Select select = new Select(target.convertToWebElement(driver));

        List<WebElement> options = select.getOptions();
        // The position counts from zero in document order. An index out of range throws
        // IndexOutOfBoundsException before any assertion.
        WebElement chosenElement = options.get(index);

        KeywordAssertion.assertConditionFulfilled(chosenElement.isSelected(),
                "Option has been selected with index " + index,
                "Element is not yet selected with index : " + index);
    }

    /**
     * Verify that an option of select box is deselected by index
     *
     * @param target
     */
    @SuppressWarnings({"unused", "resource"})
    public void verifyOptionDeselectedByIndex(UIObject target, Integer index) {

        WebDriver driver = WebDriverUtilities.getDriver();

        Select select = new Select(target.convertToWebElement(driver));

        List<WebElement> options = select.getOptions();
        // An index out of range throws here instead of being reported as a failed check.
        WebElement chosenElement = options.get(index);

        KeywordAssertion.assertConditionFulfilled(!chosenElement.isSelected(),
                "Option has been deselected with index " + index,
                "Element is not yet deselected with index : " + index);
    }

    /**
     * Verify that an option of select box is selected by label
     *
     * @param target
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyOptionSelectedByLabel(UIObject target, String label) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);

        @SuppressWarnings("resource") Select select = new Select(webElement);
        boolean check = false;
        // Only selected options are scanned, and the label must equal the option text exactly,
        // with no trimming.
        for (WebElement option : select.getAllSelectedOptions()) {
            if (option.getText().equals(label)) {
                check = true;
                break;
            }
        }
        KeywordAssertion.assertConditionFulfilled(check, "Option has been selected with label " + label,
                "Element is not yet selected with label : " + label);
    }

    /**
     * Verify that an option of select box is deselected by label
     *
     * @param target
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyOptionDeselectedByLabel(UIObject target, String label) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);

        @SuppressWarnings("resource") Select select = new Select(webElement);
        // Starts as passed, so a label that matches no option at all also counts as deselected.
        boolean check = true;
        for (WebElement option : select.getAllSelectedOptions()) {
            if (option.getText().equals(label)) {
                check = false;
                break;
            }
        }
        KeywordAssertion.assertConditionFulfilled(check, "Option has been deselected with label " + label,
                "Element is not yet deselected with label : " + label);
    }

    /**
     * Verify that an option of select box is selected by value
     *
     * @param target
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyOptionSelectedByValue(UIObject target, String value) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);

        @SuppressWarnings("resource") Select select = new Select(webElement);
        boolean check = false;
        for (WebElement option : select.getAllSelectedOptions()) {
            // The value is compared by equals, so an option with the matching value is required; a
            // null value never matches.
            if (option.getAttribute("value").equals(value)) {
                check = true;
                break;
            }
        }
        KeywordAssertion.assertConditionFulfilled(check, "Option has been selected with value " + value,
                "Element is not yet selected with value : " + value);
    }

    /**
     * Verify that an option has been deselected by value
     *
     * @param target
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyOptionDeselectedByValue(UIObject target, String value) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);

        @SuppressWarnings("resource") Select select = new Select(webElement);
        // Starts as passed, so a value that no option has also counts as deselected.
        boolean check = true;
        for (WebElement option : select.getAllSelectedOptions()) {
            if (option.getAttribute("value").equals(value)) {
                check = false;
                break;
            }
        }
        KeywordAssertion.assertConditionFulfilled(check, "Option has been deselected with value " + value,
                "Element is not yet deselected with value : " + value);
    }

    /**
     * Verify that an option by label is presented in a drop down list or not
     *
     * @param label
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyOptionPresentByLabel(UIObject target, String label) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);

        @SuppressWarnings("resource") Select select = new Select(webElement);

        boolean check = false;
        // All options are scanned, whether selected or not.
        for (WebElement e : select.getOptions()) {
            if (e.getText().equals(label)) {
                check = true;
                break;
            }
        }
        KeywordAssertion.assertConditionFulfilled(check, "Option with label : " + label + " is presenting",
                "Option with label : " + label + " is not present");
    }

    /**
     * Verify that an option by value is presented in a drop down list or not
     *
     * @param value
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public void verifyOptionPresentByValue(UIObject target, String value) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);

        @SuppressWarnings("resource") Select select = new Select(webElement);

        boolean check = false;
        for (WebElement e : select.getOptions()) {
            if (e.getAttribute("value").equals(value)) {
                check = true;
                break;
            }
        }
        KeywordAssertion.assertConditionFulfilled(check, "Option with value : " + value + " is presenting",
                "Option with value : " + value + " is not present");
    }
}
