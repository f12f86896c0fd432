/*
 * Static helpers around a RemoteWebDriver: getting the driver from AkaDriverFactory, finding a
 * window handle by exact URL or title, capturing a screenshot, and turning a script's return value
 * into elements. The window searches move the driver's focus through every handle and then switch
 * back to the handle that had focus on entry, so callers keep their window unless it had already
 * closed. Screenshot capture falls back to a whole-screen Robot capture when an open alert blocks
 * the driver's own screenshot.
 */
package com.fpt.ivs.at.core.utilities;

import com.fpt.ivs.at.core.driver.AkaDriverFactory;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.openqa.selenium.Alert;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.UnhandledAlertException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

public class WebDriverUtilities {


    /**
     * Returns the same driver as getDriverQuietly, but first passes it to
     * KeywordAssertion.assertDriverExist.
     */
    public static RemoteWebDriver getDriver() {
        RemoteWebDriver driver = getDriverQuietly();
        KeywordAssertion.assertDriverExist(driver);
        return driver;
    }

    public static RemoteWebDriver getDriverQuietly() {
        return AkaDriverFactory.buildWebdriver();
    }

    public static Alert getAlert(RemoteWebDriver driver){
        return driver.switchTo().alert();
    }

    /**
     * Returns the handle of the first window whose current URL equals url exactly, or null if none
     * matches; the order of the search is that of the set from getWindowHandles.
     */
    public static String findWindowIdByUrl(RemoteWebDriver driver, String url) {
        String currentWindowId = null;
        try {
            // getWindowHandle fails when the focused window has closed; in that case there is no
            // window to restore at the end.
            currentWindowId = driver.getWindowHandle();
        } catch (NoSuchWindowException ex) {
            System.out.println("Current window already closed");
        }

        Set<String> windowIds = driver.getWindowHandles();
        String rs = null;
        for (String id : windowIds) {
            // A window that closes or raises an error while it is being inspected is skipped, and
            // the search goes on to the next handle.
            try {
                driver.switchTo().window(id);
                if (driver.getCurrentUrl().equals(url)) {
                    rs = id;
                    break;
                }
            } catch (Exception ex) {
            }
        }

        // Switching back is needed because the loop leaves focus on the matching window, or on the
        // last window tried when nothing matches.
        if (currentWindowId != null) {
            driver.switchTo().window(currentWindowId);
        }
        return rs;
    }

    /**
     * Works the same way as findWindowIdByUrl, but compares the page title exactly instead of the
     * URL.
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
     * Returns PNG bytes, or null when both the driver capture and the fallback fail.
     */
    public static byte[] captureScreenshot(RemoteWebDriver driver) {
        try {
            return ((TakesScreenshot) driver)
                    .getScreenshotAs(OutputType.BYTES);
        } catch (UnhandledAlertException ex) {
            // An open alert stops the driver screenshot, so the whole primary screen is captured
            // with Robot and encoded as PNG; this needs a graphical display.
            try {
                BufferedImage image =
                        new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    ImageIO.write(image, "png", baos);

                    return baos.toByteArray();
                }

            } catch (Exception ex2) {
                ex2.printStackTrace();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a List result as elements one by one, and any other value as a single element, so a
     * null result adds one null entry. A failing script or cast ends in an empty or partly filled
     * list, not an exception.
     */
    public static List<WebElement> findElementByJavascript(String script, WebDriver driver) {
        List<WebElement> rs = new ArrayList<>();

        try {
            Object scriptRs = ((JavascriptExecutor) driver).executeScript(script);
            if (scriptRs instanceof List) {
                ((List<?>) scriptRs).forEach(obj -> rs.add ((WebElement) obj));
            } else {
                rs.add ((WebElement) scriptRs);
            }
        } catch (Exception ex) {
        }

        return rs;
    }
}
