/*
 * Provides a smaller set of the driver helpers in WebDriverUtilities: getting the driver from
 * AkaDriverFactory, finding a window handle by exact title while restoring the window that had
 * focus on entry, and taking a screenshot.
 */
package com.fpt.ivs.at.core.utilities;

import com.fpt.ivs.at.core.driver.AkaDriverFactory;

import java.util.Set;

import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.remote.RemoteWebDriver;

public class WindowsDriverUtilities {
    public static RemoteWebDriver getDriver() {
        RemoteWebDriver driver = getDriverQuietly();
        KeywordAssertion.assertDriverExist(driver);
        return driver;
    }

    public static RemoteWebDriver getDriverQuietly() {
        return AkaDriverFactory.buildWebdriver();
    }

    /**
     * Visits each handle until one has exactly the given title, skipping windows that fail. It
     * then switches back to the window that had focus on entry, if that window still existed, and
     * returns null when nothing matches.
     */
    public static String findWindowIdByTitle(RemoteWebDriver driver, String title) {
        String currentWindowId = null;
        try {
            currentWindowId = driver.getWindowHandle();
        } catch (NoSuchWindowException ex) {
            System.out.println("Current window already closed");
        }

        Set<String> windowIds = driver.getWindowHandles();
        String rs = null;
        for (String id : windowIds) {
            try {
                driver.switchTo().window(id);
                if (driver.getTitle().equals(title)) {
                    rs = id;
                    break;
                }
            } catch (Exception ex) {
            }
        }

        if (currentWindowId != null) {
            driver.switchTo().window(currentWindowId);
        }
        return rs;
    }

    /**
     * Has no fallback, unlike the web variant, so any exception from the driver, such as one
     * raised by an open alert, reaches the caller.
     */
    public static byte[] captureScreenshot(RemoteWebDriver driver) {
        return ((TakesScreenshot) driver)
                .getScreenshotAs(OutputType.BYTES);
    }
}
