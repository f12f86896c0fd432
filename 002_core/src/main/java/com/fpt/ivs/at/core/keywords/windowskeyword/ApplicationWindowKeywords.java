/*
 * Window keywords that act on the shared driver from WindowsDriverUtilities: switching, closing,
 * maximizing, and reading the handle or title of windows found by handle or by a title lookup. The
 * two close methods first remember the focused handle. They then switch to the target, close it
 * and switch back, so later keywords keep acting on the window that had focus before.
 */
package com.fpt.ivs.at.core.keywords.windowskeyword;

import com.fpt.ivs.at.core.utilities.KeywordAssertion;
import com.fpt.ivs.at.core.utilities.WindowsDriverUtilities;

import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.remote.RemoteWebDriver;

public class ApplicationWindowKeywords {

    /**
     * Switch to other window by giving its id
     * 
     * @param windowId
     */
    public void switchByWindowId(String windowId) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();

        driver.switchTo().window(windowId);
    }

    /**
     * Switch to the window found by the given window title.
     * 
     * @param title
     */
    public void switchToWindowByTitle(String title) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        String windowId = WindowsDriverUtilities.findWindowIdByTitle(driver, title);
        // The lookup result is asserted before switching, so a missing title is reported with the
        // title in the message instead of failing inside switchTo.
        KeywordAssertion.assertIsNotNull(windowId, "Window with title " + title + " exists",
                "Window with title " + title + " does not exist");

        driver.switchTo().window(windowId);
    }

    /**
     * Close other window by giving its id
     * 
     * @param windowId
     */
    public void closeByWindowId(String windowId) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        String currentWindowId = null;
        // If the focused window was already closed, getWindowHandle throws NoSuchWindowException.
        // The handle then stays null, so the target is still closed but no switch back is
        // attempted.
        try {
            currentWindowId = driver.getWindowHandle();
        } catch (NoSuchWindowException ex) {
            System.out.println("Current window already closed");
        }

        // Closing the focused window needs no switch. Afterwards the driver has no focused window
        // until a caller switches to another one.
        if (windowId.equals(currentWindowId)) {
            driver.close();
        } else {
            driver.switchTo().window(windowId);
            driver.close();

            // Focus is restored only when there was a live window to return to.
            if (currentWindowId != null) {
                driver.switchTo().window(currentWindowId);
            }
        }
    }

    /**
     * Same with {@link #closeByWindowId(String)}. But use the window title instead
     * of windowId.
     * 
     * @param title
     */
    public void closeWindowByTitle(String title) {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        String currentWindowId = null;
        try {
            currentWindowId = driver.getWindowHandle();
        } catch (NoSuchWindowException ex) {
            System.out.println("Current window already closed");
        }

        String closeWindowId = WindowsDriverUtilities.findWindowIdByTitle(driver, title);
        KeywordAssertion.assertIsNotNull(closeWindowId, "Window with title " + title + " exists",
                "Window with title " + title + " does not exist");

        // As in closeByWindowId, a null current handle never equals the found handle, so the
        // switch-and-close path is taken.
        if (closeWindowId.equals(currentWindowId)) {
            driver.close();
        } else {
            driver.switchTo().window(closeWindowId);
            driver.close();
            if (currentWindowId != null) {
                driver.switchTo().window(currentWindowId);
            }
        }
    }

    /**
     * Get the handle of the current window
     * 
     * @return current window handle
     */
    public String getCurrentWindowId() {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        return driver.getWindowHandle();
    }

    /**
     * Returns the title the driver reports for the window that currently has focus.
     */
    public String getCurrentWindowTitle() {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        return driver.getTitle();
    }

    public void maximizeWindow() {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        driver.manage().window().maximize();
    }

    public void closeCurrentWindow() {
        RemoteWebDriver driver = WindowsDriverUtilities.getDriver();
        driver.close();
    }
}
