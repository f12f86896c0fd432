package com.fpt.ivs.at.core.keywords.webkeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.Select;

/**
 * Contains all keywords in Form Action group.
 *
 */
public class FormActionKeyword {

    /**
     * Clear the text of a web element
     *
     * @param target : input UIObject of an input web element.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void clearText(UIObject target) {

        // The element is looked up fresh on each call, so a cleared field reflects the page as it
        // is now.
        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);

        webElement.clear();
    }

    /**
     * Select all option of drop down list purpose
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public void selectAllOptions(UIObject target) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        // Selenium's Select throws UnexpectedTagNameException when the element is not a select
        // tag, so every dropdown keyword needs a real select element.
        Select select = new Select(webElement);

        // On a single select, each new choice replaces the last one, so selecting every option
        // would leave only the last one chosen.
        if (!select.isMultiple()) {
            throw new RuntimeException("You may only select all options of a multi-select");
        }

        // Each option is selected by its own visible text, so options that share a label are
        // selected together.
        select.getOptions().forEach(x -> select.selectByVisibleText(x.getText()));
    }

    /**
     * Deselect all option of drop down list purpose
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public void deselectAllOptions(UIObject target) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        // Selenium rejects deselectAll on a single select with UnsupportedOperationException.
        select.deselectAll();
    }

    /**
     * Select option of drop down list purpose by index
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public void selectOptionByIndex(UIObject target, Integer index) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        // The index is zero-based. A null index fails when unboxed, and an index with no matching
        // option throws NoSuchElementException.
        select.selectByIndex(index);
    }

    /**
     * Deselect option of drop down list purpose by index
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public void deselectOptionByIndex(UIObject target, Integer index) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        // The deselect calls only work on a multi-select and throw for a single select.
        select.deselectByIndex(index);
    }

    /**
     * Select option of drop down list purpose by label
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public void selectOptionByLabel(UIObject target, String label) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        // The label must equal the option's visible text exactly.
        select.selectByVisibleText(label);
    }

    /**
     * Deselect option of drop down list purpose by label
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public void deselectOptionByLabel(UIObject target, String label) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        select.deselectByVisibleText(label);
    }

    /**
     * Select option of drop down list purpose by value
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public void selectOptionByValue(UIObject target, String value) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        // Matches the option's value attribute, not its shown text.
        select.selectByValue(value);
    }

    /**
     * Deselect option of drop down list purpose by value
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public void deselectOptionByValue(UIObject target, String value) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        select.deselectByValue(value);
    }

    /**
     * Get number of selected option of a list
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public Integer getNumberOfSelectedOption(UIObject target) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        return select.getAllSelectedOptions().size();
    }

    /**
     * Get number of deselected option of a list
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public Integer getNumberOfDeselectedOption(UIObject target) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        // Derived count: with 5 options and 2 of them selected, this returns 3.
        return select.getOptions().size() - select.getAllSelectedOptions().size();
    }

    /**
     * Get number of all option of a list
     *
     * @param target
     */
    @SuppressWarnings({"unchecked"})
    public Integer getNumberOfOption(UIObject target) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);
        Select select = new Select(webElement);

        return select.getOptions().size();
    }

    /**
     * Send a submit action to a web element object
     *
     * @param target
     */
    public void submit(UIObject target) {

        WebDriver driver = WebDriverUtilities.getDriver();

        WebElement webElement = target.convertToWebElement(driver);

        // Submitting works on a form or on any element inside one.
        webElement.submit();
    }
}
