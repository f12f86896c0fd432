/*
 * Polling waits on the shared Windows driver: each method builds a WebDriverWait of timeout
 * seconds that re-checks every 200 ms, re-resolves the UIObject on every check and tests one state
 * of the element. A null from the quiet lookup means the element is not there. Each wait returns
 * true once its condition holds and false when TimeoutException ends the wait, so callers such as
 * VerifyElementKeyword get a boolean rather than an exception.
 */
package com.fpt.ivs.at.core.keywords.windowskeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.WindowsDriverUtilities;

import java.time.Duration;

import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.WebDriverWait;

public class WaitForKeyword {

    public Boolean waitForElementPresent(UIObject target, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        WebElement waitForElement = null;
        try {
            // until returns on the first non-null result. With a timeout of 5, that is about 25
            // checks at 200 ms before TimeoutException.
            waitForElement = new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<WebElement>() {
                        @Override
                        public WebElement apply(WebDriver input) {
                            // The quiet lookup gives null for a missing element, which until
                            // treats as not yet satisfied and keeps polling.
                            return target.convertToWebElementQuietly(driver);
                        }
                    });
            // until only returns a non-null element, so reaching here means the element was found.
            return waitForElement != null;
        } catch (TimeoutException ex) {
            return false;
        }
    }

    public Boolean waitForElementNotPresent(UIObject target, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        try {
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            // Returning true ends the wait; returning false keeps it polling.
                            return target.convertToWebElementQuietly(driver) == null;
                        }
                    });
        } catch (TimeoutException ex) {
            return false;
        }
    }

    public Boolean waitForElementVisible(UIObject target, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        try {
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            // The element is looked up again on each poll, so a control the
                            // application recreates is picked up fresh.
                            WebElement element = target.convertToWebElementQuietly(driver);
                            if (element == null) {
                                return false;
                            }

                            try {
                                return element.isDisplayed();
                            } catch (StaleElementReferenceException ex) {
                                System.out.println("Element is now \"stale\"");
                                return false;
                            }
                        }
                    });
        } catch (TimeoutException ex) {
            // Only TimeoutException is turned into false. Other exceptions that the wait does not
            // ignore reach the caller.
            return false;
        }

    }

    public Boolean waitForElementNotVisible(UIObject target, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        try {
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            // Absence counts as not visible, so an element that never existed
                            // satisfies this wait on the first check.
                            if (element == null) {
                                return true;
                            }

                            try {
                                return !element.isDisplayed();
                            } catch (StaleElementReferenceException ex) {
                                System.out.println("Element is now \"stale\"");
                                // A stale element here counts as gone, ending the wait with true.
                                return true;
                            }
                        }
                    });
        } catch (TimeoutException ex) {
            return false;
        }

    }

    public Boolean waitForElementEnabled(UIObject target, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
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
                                // isEnabled is read from the element the lookup just returned, so
                                // enabling that happens later is seen on a later poll.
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

    public Boolean waitForElementDisabled(UIObject target, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        try {
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            // An absent element satisfies the disabled wait, just as it satisfies
                            // the not-visible wait.
                            if (element == null) {
                                return true;
                            }

                            try {
                                return !element.isEnabled();
                            } catch (StaleElementReferenceException ex) {
                                // Unlike in waitForElementNotVisible, a stale element here does
                                // not satisfy the wait; the next poll retries the lookup.
                                System.out.println("Element is now \"stale\"");
                                return false;
                            }
                        }
                    });
        } catch (TimeoutException ex) {
            return false;
        }
    }

    public Boolean waitForElementSelected(UIObject target, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        try {
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            // A missing element keeps the selected wait polling until it appears
                            // and is selected, or until the timeout passes.
                            if (element == null) {
                                return false;
                            }

                            try {
                                return element.isSelected();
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

    public Boolean waitForElementNotSelected(UIObject target, Integer timeout) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        try {
            return new WebDriverWait(driver, Duration.ofSeconds(timeout), Duration.ofMillis(200))
                    .until(new ExpectedCondition<Boolean>() {
                        @Override
                        public Boolean apply(WebDriver input) {
                            WebElement element = target.convertToWebElementQuietly(driver);
                            // Absence does not count as not selected: the element must be found
                            // and report isSelected false. A missing element therefore ends in a
                            // timeout and false.
                            if (element == null) {
                                return false;
                            }

                            try {
                                return !element.isSelected();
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
