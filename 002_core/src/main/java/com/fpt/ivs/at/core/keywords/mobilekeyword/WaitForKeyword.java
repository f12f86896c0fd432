/*
 * Polls a mobile screen until an element reaches a wanted state, such as present, visible,
 * enabled, selected or inside the viewport, or its opposite. Each method takes the shared Appium
 * driver from MobileDriverUtilities and builds a WebDriverWait that checks every 200 ms for up to
 * timeout seconds. On each poll the target UIObject is resolved again with
 * convertToWebElementQuietly, and a null result counts as "not on screen". When time runs out,
 * WebDriverWait throws TimeoutException, and the method catches it and returns false, so callers
 * get a Boolean and never an exception for a simple timeout.
 */
package com.fpt.ivs.at.core.keywords.mobilekeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.MobileDriverUtilities;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.functions.ExpectedCondition;

import java.time.Duration;

import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

public class WaitForKeyword {
    /**
     * Waits until the target resolves to a non-null element and returns true, or returns false
     * after the timeout. For example, timeout 5 with the 200 ms interval gives about 25 lookups
     * before TimeoutException ends the wait. A null timeout fails when it is unboxed for
     * Duration.ofSeconds.
     */
    public Boolean waitForElementPresent(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        WebElement waitForElement = null;
        try{
            // until keeps polling while the condition returns null, so it comes back here only
            // with a found element.
            waitForElement = new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<WebElement>() {
                        @Override
                        public WebElement apply(WebDriver input) {
                            // The element is looked up again on every poll, so an element that
                            // shows up late is still caught.
                            return target.convertToWebElementQuietly(driver);
                        }
                    });
            return waitForElement != null;
        }catch (TimeoutException ex){
            return false;
        }
    }

    /**
     * Succeeds once a lookup returns null. An element that is still there when the timeout ends
     * gives false.
     */
    public Boolean waitForElementNotPresent(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            // until stops on the first TRUE, so this returns as soon as one poll
                            // finds nothing.
                            return  (element == null);
                        }
                    });
        } catch (TimeoutException ex){
            return false;
        }
    }

    /**
     * True once the element exists and reports isDisplayed. Missing, hidden or stale elements
     * count as not yet visible, and polling goes on.
     */
    public Boolean waitForElementVisible(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                .until((ExpectedCondition<Boolean>) input -> {
                    WebElement element = target.convertToWebElementQuietly(driver);
                    if (element == null){
                        return false;
                    }
                    // The element can be replaced between the lookup and isDisplayed. Catching the
                    // stale error here lets the next poll resolve it again instead of ending the
                    // wait.
                    try{
                        return element.isDisplayed();
                    } catch(StaleElementReferenceException ex) {
                        System.out.println("Element is now \"stale\"");
                    }
                    return false;
                });
        } catch (TimeoutException ex){
            return false;
        }
    }


    /**
     * The reverse of waitForElementVisible: an element that is missing, hidden or stale all
     * satisfy the wait at once.
     */
    public Boolean waitForElementNotVisible(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            if (element == null){
                                return true;
                            }
                            try{
                                return !element.isDisplayed();
                            } catch(StaleElementReferenceException ex) {
                                System.out.println("Element is now \"stale\"");
                            }
                            // Reached only after a stale reference. The old node has left the DOM,
                            // so this poll counts the element as not visible.
                            return true;
                        }
                    });
        } catch (TimeoutException ex){
            return false;
        }
    }

    /**
     * True once the element exists and isEnabled reports true. A missing or stale element keeps
     * the wait going.
     */
    public Boolean waitForElementEnabled(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {

                            WebElement element = target.convertToWebElementQuietly(driver);
                            if (element == null){
                                return false;
                            }
                            try{
                                return element.isEnabled();
                            } catch(StaleElementReferenceException ex) {
                                System.out.println("Element is now \"stale\"");
                            }
                            return false;
                        }
                    });
        } catch (TimeoutException ex){
            return false;
        }
    }

    /**
     * A missing element satisfies the wait at once. A present element must report isEnabled false.
     */
    public Boolean waitForElementDisabled(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            if (element == null){
                                return true;
                            }
                            try{
                                return !element.isEnabled();
                            } catch(StaleElementReferenceException ex) {
                                System.out.println("Element is now \"stale\"");
                            }
                            return false;
                        }
                    });
        } catch (TimeoutException ex){
            return false;
        }
    }

    /**
     * True once the element exists and isSelected reports true. A missing or stale element keeps
     * polling.
     */
    public Boolean waitForElementSelected(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            if (element == null){
                                return false;
                            }
                            try{
                                return element.isSelected();
                            } catch(StaleElementReferenceException ex) {
                                System.out.println("Element is now \"stale\"");
                            }
                            return false;
                        }
                    });
        } catch (TimeoutException ex){
            return false;
        }
    }

    /**
     * Needs the element to be present and not selected. A null lookup returns false, so polling
     * goes on.
     */
    public Boolean waitForElementNotSelected(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            if (element == null){
                                return false;
                            }
                            try{
                                return !element.isSelected();
                            } catch(StaleElementReferenceException ex) {
                                System.out.println("Element is now \"stale\"");
                            }
                            return false;
                        }
                    });
        } catch (TimeoutException ex){
            return false;
        }
    }

    /**
     * Gets its result from MobileDriverUtilities.checkCoordinateElementInViewPort on each poll. A
     * missing or stale element keeps the wait going.
     */
    public Boolean waitForElementInViewPort(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until((ExpectedCondition<Boolean>) input -> {
                        WebElement element = target.convertToWebElementQuietly(driver);
                        if (element == null){
                            return false;
                        }
                        try{
                            return MobileDriverUtilities.checkCoordinateElementInViewPort(element, driver);
                        } catch(StaleElementReferenceException ex) {
                            System.out.println("Element is now \"stale\"");
                        }
                        return false;
                    });
        } catch (TimeoutException ex){
            return false;
        }
    }

    /**
     * A missing element, a stale one, or one that checkCoordinateElementInViewPort reports as
     * outside the viewport all end the wait with true.
     */
    public Boolean waitForElementNotInViewPort(UIObject target, Integer timeout) {
        AppiumDriver driver = MobileDriverUtilities.getDriver();
        try{
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                        WebElement element = target.convertToWebElementQuietly(driver);
                            if (element == null){
                                return true;
                            }
                            try{
                                return !MobileDriverUtilities.checkCoordinateElementInViewPort(element, driver);
                            } catch(StaleElementReferenceException ex) {
                                System.out.println("Element is now \"stale\"");
                            }
                            return true;
                        }
                    });
        } catch (TimeoutException ex){
            return false;
        }
    }
}
