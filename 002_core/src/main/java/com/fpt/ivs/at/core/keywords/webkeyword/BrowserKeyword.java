/*
 * Drives basic navigation on the shared RemoteWebDriver from WebDriverUtilities: load a URL, go
 * back, go forward, reload, and end the session.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import org.openqa.selenium.remote.RemoteWebDriver;

public class BrowserKeyword {

    public void openBrowser(String url) {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // get blocks until the page load finishes, as the driver's page-load strategy defines it.
        driver.get(url);
    }

    public void back() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.navigate().back();
    }

    public void forward() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.navigate().forward();
    }

    public void refresh() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        driver.navigate().refresh();
    }

    public void quitBrowser() {
        RemoteWebDriver driver = WebDriverUtilities.getDriver();
        // quit ends the whole driver session and closes every window, not just the current one.
        // Later calls on this driver fail.
        driver.quit();
    }
}
