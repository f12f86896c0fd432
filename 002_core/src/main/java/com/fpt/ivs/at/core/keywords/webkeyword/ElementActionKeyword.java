/*
 * Runs single-element actions on the shared web driver: clicks, drags, hovers, scrolling, typing,
 * and reading or changing attributes and CSS. Each method resolves the UIObject again with
 * convertToWebElement on the driver from WebDriverUtilities, then acts through WebElement,
 * Selenium Actions or injected JavaScript. getTextFromMultipleElements resolves a list instead and
 * packs the texts into a one-column TestDataObject.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import com.fpt.ivs.at.core.object.TestDataObject;
import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.RemoteWebDriver;

public class ElementActionKeyword {
    public void click(UIObject target) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        element.click();
    }

    public void clickWithJavascript(UIObject target) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        // The click is dispatched from JavaScript, so it does not go through the native pointer or
        // its checks for visibility or overlap. Passing the element as the argument makes it
        // arguments[0] in the script.
        new BrowserWindowKeyword().executeJavascript("arguments[0].click();", element);
    }

    public void doubleClick(UIObject target) throws Exception {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        // Moving to the element first makes the double-click land on its center.
        new Actions(driver).moveToElement(element).doubleClick().perform();
    }

    public void dragAndDropByOffset(UIObject target, Integer xOffset, Integer yOffset) throws Exception {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        // The offsets are in pixels from the element's current position. For example, 100 and 0
        // drag it 100 px to the right.
        new Actions(driver).dragAndDropBy(element, xOffset, yOffset).perform();
    }

    public void dragAndDropToElement(UIObject from, UIObject to) throws Exception {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement fromElement = from.convertToWebElement(driver);
        WebElement toElement = to.convertToWebElement(driver);
        new Actions(driver).dragAndDrop(fromElement, toElement).perform();
    }

    public void rightClick(UIObject target) throws Exception {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        new Actions(driver).contextClick(element).perform();
    }

    public void mouseOver(UIObject target) throws Exception {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        new Actions(driver).moveToElement(element).perform();
    }

    public void scrollToElement(UIObject target) throws Exception {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        // scrollIntoView with no argument aligns the element's top with the top of its scrollable
        // area.
        driver.executeScript("arguments[0].scrollIntoView();", element);
    }

    public String getText(UIObject target){
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        return element.getText();
    }

    public String getAttributeValue(UIObject target, String attributeName){
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        return element.getAttribute(attributeName);
    }

    public String getCSSAttribute(UIObject target, String cssAttributeName){
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        return element.getCssValue(cssAttributeName);
    }

    public void setCSSAttribute(UIObject target, String cssAttributeName, String newCssAttributeValue){
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);

        JavascriptExecutor js = driver;
        // This replaces the whole inline style attribute with one declaration, so any other inline
        // styles on the element are lost. For example, "color" and "red" leave style="color:red".
        js.executeScript("arguments[0].setAttribute('style', arguments[1]+':'+arguments[2])", element, cssAttributeName, newCssAttributeValue);
    }

    public void sendKeys(UIObject target, String keys){
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        element.sendKeys(keys);
    }

    public void sendSpecialKeyboardCharacter(UIObject target, String strKeys) throws Exception {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        // Keys.valueOf needs the exact enum constant name, such as "ENTER" or "TAB". Any other
        // string throws IllegalArgumentException before a key is sent.
        Keys key = Keys.valueOf(strKeys);
        element.sendKeys(key);
    }

    public void setAttribute(UIObject target,  String attributeName, String attributeValue) throws Exception {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        WebElement element = target.convertToWebElement(driver);
        // Sets an HTML attribute through the DOM, so it also works on attributes that typing or
        // clicking cannot change.
        driver.executeScript("arguments[0].setAttribute(arguments[1], arguments[2]);", element, attributeName, attributeValue);
    }

    public TestDataObject getTextFromMultipleElements(UIObject target) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // A list is resolved, so several matches are all kept. No match gives a table with no
        // rows.
        List<WebElement> elements = target.convertToWebElementList(driver);
        List<String> textList = elements.stream().map(element -> element.getText()).collect(Collectors.toList());
        // One row per element and one column, headed "text". For example, matches reading "A", "B"
        // and "C" give rows ["A"], ["B"], ["C"].
        String[][] tableData = new String[textList.size()][1];
        for (int i = 0; i < textList.size(); i++) {
            tableData[i] = new String[]{textList.get(i)};
        }
        return new TestDataObject(new String[]{"text"}, tableData);
    }
}
