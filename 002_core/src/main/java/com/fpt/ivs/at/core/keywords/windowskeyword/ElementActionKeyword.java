/*
 * Element action keywords: each method takes the shared driver from WindowsDriverUtilities,
 * resolves the UIObject to a WebElement while waiting up to the given timeout, then performs one
 * action on it. Plain clicks, typing and clearing call the element directly. Double click, right
 * click and drag go through a Selenium Actions chain built on the same driver.
 */
package com.fpt.ivs.at.core.keywords.windowskeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.WindowsDriverUtilities;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.RemoteWebDriver;

public class ElementActionKeyword {

    public void click(UIObject target, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        element.click();
    }

    public void sendKeys(UIObject target, String keys, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        element.sendKeys(keys);
    }

    public void clearText(UIObject target, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        element.clear();
    }

    /**
     * Returns the element's text as the driver reports it, with no trimming.
     */
    public String getText(UIObject target, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        return element.getText();
    }

    public String getAttributeValue(UIObject target, String attributeName, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        return element.getAttribute(attributeName);
    }

    public void doubleClick(UIObject target, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        // Actions is used because WebElement has no double-click method; perform() sends the built
        // sequence.
        new Actions(driver).doubleClick(element).perform();
    }

    public void rightClick(UIObject target, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement element = target.convertToWebElementWithTimeout(driver, timeout);
        new Actions(driver).contextClick(element).perform();
    }

    public void drapAndDropToElement(UIObject from, UIObject to, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement fromElement = from.convertToWebElementWithTimeout(driver, timeout);
        // Both ends are resolved before any mouse action, each lookup with its own timeout, so a
        // missing drop target fails before the source is picked up.
        WebElement toElement = to.convertToWebElementWithTimeout(driver, timeout);

        new Actions(driver).dragAndDrop(fromElement, toElement).perform();
    }

    public void dragAndDropByOffset(UIObject target, Integer xOffset, Integer yOffset, Integer timeout){
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement fromElement = target.convertToWebElementWithTimeout(driver, timeout);

        // Offsets are in pixels from where the drag starts on the element. For example, xOffset 50
        // and yOffset -20 drop it 50 to the right and 20 up.
        new Actions(driver).dragAndDropBy(fromElement, xOffset, yOffset).perform();
    }
}
