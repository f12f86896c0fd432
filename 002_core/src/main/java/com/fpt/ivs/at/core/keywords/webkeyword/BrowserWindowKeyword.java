/*
 * Manages browser windows, tabs and frames on the shared RemoteWebDriver. Windows can be found by
 * title, URL or handle, switched to, opened, closed, resized and counted. The title and URL
 * lookups go through WebDriverUtilities and are checked with KeywordAssertion before the driver
 * switches. The close methods keep the caller's focus: they note the current handle, switch to the
 * window to close, close it, and then switch back. Frame switching and script execution act on
 * whatever window has focus at that moment.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertion;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.remote.RemoteWebDriver;

public class BrowserWindowKeyword {
    public void switchToWindowByTitle(String title) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        String windowId = WebDriverUtilities.findWindowIdByTitle(driver, title);
        // A null handle means no open window matched. The assertion reports that before switchTo
        // runs with a null id.
        KeywordAssertion.assertIsNotNull(windowId, "Window with title "
                + title
                + " exists", "Window with title "
                + title
                + " does not exist");
        driver.switchTo().window(windowId);
    }

    public void switchToWindowByURL(String url) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        String windowId = WebDriverUtilities.findWindowIdByUrl(driver, url);
        KeywordAssertion.assertIsNotNull(windowId, "Window with url "
            + url
            + " exists", "Window with url "
            + url
            + " does not exist");
        driver.switchTo().window(windowId);
    }

    public void switchByWindowId(String windowId) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.switchTo().window(windowId);
    }

    public void closeWindowByTitle(String title) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // Left null when the focused window is already closed. That lets the method still close
        // another window, but then no window can be restored afterwards.
        String currentWindowId = null;
        try {
            currentWindowId = driver.getWindowHandle();
        } catch (NoSuchWindowException ex) {
            System.out.println("Current window already closed");
        }
        String closeWindowId = WebDriverUtilities.findWindowIdByTitle(driver, title);
        KeywordAssertion.assertIsNotNull(closeWindowId, "Window with title "
                + title
                + " exists", "Window with title "
                + title
                + " does not exist");
        // Closing the focused window directly leaves the driver pointing at a closed handle. A
        // later command needs a switch to another window first.
        if (closeWindowId.equals(currentWindowId)) {
            driver.close();
        } else {
            // close acts only on the focused window, so focus must move to the target first and
            // come back afterwards.
            driver.switchTo().window(closeWindowId);
            driver.close();
            if (currentWindowId != null) {
                driver.switchTo().window(currentWindowId);
            }
        }
    }

    public void closeWindowByURL(String url) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        String currentWindowId = null;
        try {
            currentWindowId = driver.getWindowHandle();
        } catch (NoSuchWindowException ex) {
            System.out.println("Current window already closed");
        }
        String closeWindowId = WebDriverUtilities.findWindowIdByUrl(driver, url);
        KeywordAssertion.assertIsNotNull(closeWindowId, "Window with url "
                + url
                + " exists", "Window with url "
                + url
                + " does not exist");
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

    public void closeByWindowId(String windowId) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        String currentWindowId = null;
        try {
            currentWindowId = driver.getWindowHandle();
        } catch (NoSuchWindowException ex) {
            System.out.println("Current window already closed");
        }
        // A null windowId throws NullPointerException here, because equals is called on the
        // argument.
        if (windowId.equals(currentWindowId)) {
            driver.close();
        } else {
            driver.switchTo().window(windowId);
            driver.close();
            if (currentWindowId != null) {
                driver.switchTo().window(currentWindowId);
            }
        }
    }

    public String openNewWindow(String url) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // newWindow opens a blank window and also moves focus to it, so navigate and
        // getCurrentWindowId below work on the new window.
        driver.switchTo().newWindow(WindowType.WINDOW);
        driver.navigate().to(url);
        // Returns the new window's handle so the caller can switch back to it or close it later
        // with closeByWindowId.
        return getCurrentWindowId();
    }

    public String openNewTab(String url) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.switchTo().newWindow(WindowType.TAB);
        driver.navigate().to(url);
        return getCurrentWindowId();
    }

    public void switchToFrame(UIObject frame) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // Frame switching is relative to the current frame. switchToDefaultContent returns to the
        // top-level document.
        driver.switchTo().frame(frame.convertToWebElement(driver));
    }

    public void switchToFrameByNameOrId(String nameOrId) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // Matches a frame by its name or id attribute in the current browsing context. If none
        // matches, NoSuchFrameException is thrown.
        driver.switchTo().frame(nameOrId);
    }

    public void switchToDefaultContent() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.switchTo().defaultContent();
    }

    public void executeJavascript(String script, Object... params) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // RemoteWebDriver implements JavascriptExecutor, so no cast is needed. The params are
        // passed in as arguments[0..n], and the script's return value is discarded.
        JavascriptExecutor js = driver;
        js.executeScript(script, params);
    }

    public void navigateToURL(String url) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.navigate().to(url);
    }

    public void closeCurrentWindow() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.close();
    }

    public String getCurrentWindowTitle() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        return driver.getTitle();
    }

    public String getCurrentWindowURL() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        return driver.getCurrentUrl();
    }

    public Integer getWindowCount() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // Counts every window and tab handle open in this session, not just the current one.
        return driver.getWindowHandles().size();
    }

    public String getCurrentWindowId() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        return driver.getWindowHandle();
    }

    public void maximizeCurrentWindow() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.manage().window().maximize();
    }

    public void minimizeCurrentWindow() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.manage().window().minimize();
    }
}
