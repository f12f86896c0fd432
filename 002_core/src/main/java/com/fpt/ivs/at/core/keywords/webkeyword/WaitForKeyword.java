package com.fpt.ivs.at.core.keywords.webkeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import java.time.Duration;

import org.openqa.selenium.Alert;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Contains all keywords in Wait For group.
 *
 */

public class WaitForKeyword {
    /**
     * is used to wait for an element present, until timeout is reached.
     *
     * @param target  : Verify element exists.
     * @param timeout : Time out for waiting while checking.
     * @return true : element is present 
     *         false : element is not present or element is present after time out.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Boolean waitForElementPresent(UIObject target, Integer timeout) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        WebElement waitForElement = null;
        try {
            // Polls every 200 ms for up to timeout seconds; for example, a timeout of 5 gives
            // about 25 tries. A null timeout fails when unboxed.
            waitForElement = new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<WebElement>() {
                        @Override
                        public WebElement apply(WebDriver input) {

                            // WebDriverWait keeps polling while the condition returns null, so a
                            // lookup that finds nothing simply leads to another try.
                            return target.convertToWebElementQuietly(driver);
                        }
                    });

            // until only returns a non-null result, so reaching this line always yields true.
            return (waitForElement != null);

        } catch (TimeoutException ex) {

            // A timeout is turned into false so that callers can report a failed check instead of
            // handling an exception.
            return false;
        }
    }

    /**
     * Verify element not exists.
     *
     * @param target  : Element that want to verify not exists.
     * @param timeout : Time out for waiting while checking.
     * @return : True or False
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Boolean waitForElementNotPresent(UIObject target, Integer timeout) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        try {

            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {

                            WebElement element = target.convertToWebElementQuietly(driver);

                            // The wait ends on the first poll that finds no element.
                            return (element == null);
                        }
                    });

        } catch (TimeoutException ex) {

            return false;
        }
    }

    /**
     * Verify that element is visible.
     *
     * @param target  : Element is checked.
     * @param timeout : Time out in seconds for waiting while checking.
     * @return True : element is visible before timeout
     * False : element is not visible before timeout
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Boolean waitForElementVisible(UIObject target, Integer timeout) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        try {

            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {

                            WebElement element = target.convertToWebElementQuietly(driver);

                            if (element == null) {
                                return false;
                            }

                            // A stale element means the node was replaced after the lookup, so it
                            // counts as not yet visible and is looked up again on the next poll.
                            try {

                                return element.isDisplayed();

                            } catch (StaleElementReferenceException ex) {

                                System.out.println("Element is now \"stale\"");

                                return false;
                            }
                        }
                    });
        } catch (TimeoutException ex) {

            return false;
        }
    }

    /**
     * Verify that element is not visible.
     *
     * @param target  : Element is checked.
     * @param timeout : Time out in seconds for waiting while checking.
     * @return True : element is not visible or absent before timeout
     * False : element is still visible after timeout
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Boolean waitForElementNotVisible(UIObject target, Integer timeout) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        try {

            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {

                            WebElement element = target.convertToWebElementQuietly(driver);

                            if (element == null) {
                                // A missing element counts as not visible.
                                return true;
                            }

                            try {

                                return !element.isDisplayed();

                            } catch (StaleElementReferenceException ex) {

                                System.out.println("Element is now \"stale\"");

                                // Here a stale element counts as not visible and ends the wait
                                // with true.
                                return true;
                            }
                        }
                    });
        } catch (TimeoutException ex) {

            return false;
        }
    }

    /**
     * Verify that element is enable.
     *
     * @param target  : Element is checked.
     * @param timeout : Time out in seconds for waiting while checking.
     * @return True : element is enabled before timeout
     * False : element is not enabled before timeout
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Boolean waitForElementEnabled(UIObject target, Integer timeout) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        try {

            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {

                            WebElement element = target.convertToWebElementQuietly(driver);

                            if (element == null) {
                                return false;
                            }

                            try {

                                return element.isEnabled();

                            } catch (StaleElementReferenceException ex) {

                                System.out.println("Element is now \"stale\"");

                                return false;
                            }
                        }
                    });
        } catch (TimeoutException ex) {

            return false;
        }
    }

    /**
     * Verify that element is disable.
     *
     * @param target  : Element is checked.
     * @param timeout : Time out in seconds for waiting while checking.
     * @return True : element is disabled or absent before timeout
     * False : element is still enabled after timeout
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Boolean waitForElementDisabled(UIObject target, Integer timeout) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        try {

            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {

                            WebElement element = target.convertToWebElementQuietly(driver);

                            // A missing element counts as disabled and ends the wait.
                            if (element == null) {

                                // exist element has been removed
                                return true;
                            }

                            try {

                                return !element.isEnabled();

                            } catch (StaleElementReferenceException ex) {

                                System.out.println("Element is now \"stale\"");

                                // Unlike a missing element, a stale one keeps the wait going until
                                // a fresh lookup settles it.
                                return false;
                            }
                        }
                    });
        } catch (TimeoutException ex) {

            return false;
        }
    }

    /**
     * Wait for an alert appears.
     *
     * @param timeout : Time out for checking dialog. if it takes more than timeout
     *                seconds for alert to appear, show fail
     * @return : Alert is presented
     */
    @SuppressWarnings({"unused", "unchecked"})
    public Boolean waitForAlert(Integer timeout) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        Alert waitForAlert = null;
        try {

            // alertIsPresent returns null until an alert exists, so the wait keeps polling until
            // one appears or time runs out.
            waitForAlert = new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(ExpectedConditions.alertIsPresent());

            return (waitForAlert != null);

        } catch (TimeoutException ex) {

            return false;
        }
    }

    /**
     * Verify element to be clickable
     *
     * @param target  element  that is checked clickable
     * @param timeout : Time out in seconds. If it takes more than timeout
     *                to be clickable, show fail
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Boolean waitForElementClickable(UIObject target, Integer timeout) {

        RemoteWebDriver driver = WebDriverUtilities.getDriver();

        try {

            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {

                            WebElement element = target.convertToWebElementQuietly(driver);

                            if (element == null) {
                                return false;
                            }

                            try {

                                // Clickable here means displayed and enabled; nothing checks
                                // whether another element covers it.
                                return (element.isDisplayed() && element.isEnabled());

                            } catch (StaleElementReferenceException ex) {

                                System.out.println("Element is now \"stale\"");

                                return false;
                            }
                        }
                    });
        } catch (TimeoutException ex) {

            return false;
        }
    }
}
