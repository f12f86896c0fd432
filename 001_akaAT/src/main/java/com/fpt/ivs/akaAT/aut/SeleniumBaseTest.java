/*
 * Drives a browser or mobile app through Selenium or Appium to run spreadsheet-driven test steps.
 * initialize builds Global.webDriver, and every other method reaches the page through that shared
 * static driver. Many lookups go through getElement, which stores the found element in the
 * webElement field; action and check methods then read that field, so a lookup must succeed just
 * before the field is used. Public step methods read test data with ExcelData, perform the action
 * or check, and call reportPassed or reportFailed with a Message text; lower-level helpers return
 * booleans, null or empty values instead. Path parameters are set with setPathParams before getBy
 * resolves an object path.
 */
package com.fpt.ivs.akaAT.aut;

import com.fpt.ivs.akaAT.common.AssertType;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Message;
import com.fpt.ivs.akaAT.common.SeleniumHelper;
import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.dal.ExcelData;
import com.microsoft.appcenter.appium.Factory;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.awt.AWTException;
import java.awt.Robot;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.ie.InternetExplorerOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;
import org.openqa.selenium.safari.SafariOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Select;

public class SeleniumBaseTest extends BaseTest {
    public static Logger LOGGER = LogManager.getLogger(SeleniumBaseTest.class);
    /**
     * Polling interval for fluentWaitForElement, fluentWaitForDisappearElement and
     * waitElementInvisibility. It is public, static and non-final, so changing it affects every
     * later wait in the process.
     */
    public static int POLL_TIME_IN_MILLISECOND = 500;
    /**
     * Element from the last successful getElement or getWebElement call, shared by the action and
     * check methods, which read it right after a lookup. A failed getElement leaves the earlier
     * element here, while getWebElement(String) sets it to null.
     */
    private WebElement webElement;
    /**
     * List from the latest clickRandomElement or isMatched lookup.
     */
    private List<WebElement> webElements;

    public String hdlMainWin = null;

    /**
     * Creates Global.webDriver from the environment settings: an Appium driver for each capability
     * file of UAT_MOBILE_CAP_FILE (registered under its name, the first one current) for the mobile
     * browsers, else a RemoteWebDriver at UAT_REMOTE_HUB_URL when it is set, else a local browser.
     */
    @Override
    public void initialize() throws MalformedURLException {
        String browser = Global.UAT_BROWSER;
        if (StringUtils.equalsAnyIgnoreCase(browser, Global.ANDROID_DRIVER, Global.IPHONE_DRIVER, Global.IPAD_DRIVER,
                Global.XAMARIN_ANDROID, Global.XAMARIN_IOS)) {
            // One hub URL serves every mobile driver; an empty or malformed UAT_REMOTE_HUB_URL
            // throws MalformedURLException here, before any driver is created.
            URL hub = new URL(Global.UAT_REMOTE_HUB_URL);
            for (Map.Entry<String, DesiredCapabilities> cap : SeleniumHelper.loadAllDesiredCapabilities().entrySet()) {
                Global.addWebDriver(cap.getKey(), createMobileDriver(browser, hub, cap.getValue()));
            }
            // Only the first entry of the semicolon-separated list becomes current: a setting of
            // "a.json; b.json" switches to "a.json", with the surrounding spaces trimmed.
            Global.switchWebDriver(Global.UAT_MOBILE_CAP_FILE.split(";")[0].trim());
        } else if (StringUtils.isNotEmpty(Global.UAT_REMOTE_HUB_URL)) {
            // createBrowserOptions runs before the RemoteWebDriver is built, so an unsupported
            // browser name fails before any hub connection is made.
            Global.webDriver = new RemoteWebDriver(new URL(Global.UAT_REMOTE_HUB_URL), createBrowserOptions(browser));
        } else {
            Global.webDriver = createLocalDriver(createBrowserOptions(browser));
        }
        // Applies UAT_OBJECT_TIMEOUT as the implicit wait once the driver exists, so each later
        // findElement can wait up to that long.
        setElementTimeOut();
    }

    private WebDriver createMobileDriver(String browser, URL hub, DesiredCapabilities cap) {
        // Chooses the Appium driver by browser name. initialize passes only its five accepted
        // names, so IPHONE_DRIVER and IPAD_DRIVER both reach the closing IOSDriver.
        if (Global.ANDROID_DRIVER.equalsIgnoreCase(browser)) {
            return new AndroidDriver<WebElement>(hub, cap);
        } else if (Global.XAMARIN_ANDROID.equalsIgnoreCase(browser)) {
            // The Xamarin names use the App Center factory instead of constructing the Appium
            // drivers directly.
            return Factory.createAndroidDriver(hub, cap);
        } else if (Global.XAMARIN_IOS.equalsIgnoreCase(browser)) {
            return Factory.createIOSDriver(hub, cap);
        }
        return new IOSDriver<WebElement>(hub, cap);
    }

    private MutableCapabilities createBrowserOptions(String browser) {
        // Matches UAT_BROWSER case-insensitively against each driver name. Only Chrome takes extra
        // settings from Global, and any unmatched name throws IllegalArgumentException.
        if (Global.CHROME_DRIVER.equalsIgnoreCase(browser)) {
            ChromeOptions options = new ChromeOptions();
            if (Global.CHROME_HEADLESS) {
                // a headless browser runs on a server, often as root in a container
                options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage");
            }
            if (StringUtils.isNotEmpty(Global.UAT_BROWSER_BINARY)) {
                options.setBinary(Global.UAT_BROWSER_BINARY);
            }
            // --user-data-dir selects the profile root and --profile-directory selects a profile
            // inside it. Each is added only when its setting is non-empty.
            if (StringUtils.isNotEmpty(Global.UAT_BROWSER_CHROME_PROFILES_PATH)) {
                options.addArguments("--user-data-dir=" + Global.UAT_BROWSER_CHROME_PROFILES_PATH);
            }
            if (StringUtils.isNotEmpty(Global.UAT_BROWSER_CHROME_PROFILES_NAME)) {
                options.addArguments("--profile-directory=" + Global.UAT_BROWSER_CHROME_PROFILES_NAME);
            }
            return options;
        } else if (Global.FIREFOX_DRIVER.equalsIgnoreCase(browser)) {
            return new FirefoxOptions();
        } else if (Global.EDGE_DRIVER.equalsIgnoreCase(browser)) {
            return new EdgeOptions();
        } else if (Global.IE_DRIVER.equalsIgnoreCase(browser)) {
            return new InternetExplorerOptions();
        } else if (Global.SAFARI_DRIVER.equalsIgnoreCase(browser)) {
            return new SafariOptions();
        }
        throw new IllegalArgumentException("Unsupported UAT_BROWSER " + browser);
    }

    private WebDriver createLocalDriver(MutableCapabilities options) {
        // Picks the local driver class from the options type. The final Safari cast holds because
        // createBrowserOptions returns only these five option types. Each branch first points its
        // webdriver.*.driver property at a bundled executable when one exists.
        if (options instanceof ChromeOptions) {
            useDriverFile("webdriver.chrome.driver", "chromedriver");
            return new ChromeDriver((ChromeOptions) options);
        } else if (options instanceof FirefoxOptions) {
            useDriverFile("webdriver.gecko.driver", "geckodriver");
            return new FirefoxDriver((FirefoxOptions) options);
        } else if (options instanceof EdgeOptions) {
            useDriverFile("webdriver.edge.driver", "MicrosoftWebDriver");
            return new EdgeDriver((EdgeOptions) options);
        } else if (options instanceof InternetExplorerOptions) {
            useDriverFile("webdriver.ie.driver", "IEDriverServer");
            return new InternetExplorerDriver((InternetExplorerOptions) options);
        }
        return new SafariDriver((SafariOptions) options);
    }

    /**
     * A driver executable in drivers/ is used unless its webdriver.*.driver property is set already.
     */
    private void useDriverFile(String property, String name) {
        // On Windows ".exe" is appended, so a FolderDriver of "drivers/" gives
        // "drivers/chromedriver.exe" for Chrome. The folder string is joined to the name directly,
        // so it must end with a separator.
        File file = new File(Global.FolderDriver + name + (SystemUtils.IS_OS_WINDOWS ? ".exe" : ""));
        // A property that is already set, such as one passed with -D, is kept. A missing file
        // leaves the property untouched.
        if (System.getProperty(property) == null && file.isFile()) {
            System.setProperty(property, file.getAbsolutePath());
        }
    }

    /*----------------------------------------- Text related actions --------------------------------*/
    public boolean typeText(String objPath, String fieldName) {
        // When the cell holds a marker handled by isSpecialDataValue, that method runs its own
        // check (or does nothing), and this method returns true without typing.
        String text = ExcelData.getCellValue(fieldName);

        // Check the text is specified value
        if (isSpecialDataValue(objPath, text))
            return true;

        String stepDes = Message.format("RPT_TYPE_TEXT", fieldName, text);
        // type clears the field first. It returns false only when getElement finds nothing, which
        // is why the failure text is the not-exist message.
        boolean r = type(objPath, text);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    /**
     * Same flow as the two-argument typeText, except that the characters are typed one at a time
     * with a pause of delayInMilliSeconds after each.
     */
    public boolean typeText(String objPath, String fieldName, int delayInMilliSeconds) {
        String text = ExcelData.getCellValue(fieldName);

        // Check the text is specified value
        if (isSpecialDataValue(objPath, text))
            return true;

        String stepDes = Message.format("RPT_TYPE_TEXT", fieldName, text);
        // This type overload also returns false for an empty text, because its success flag is set
        // only after the last character's pause.
        boolean r = type(objPath, text, delayInMilliSeconds);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean typeTextNoClear(String objPath, String fieldName) {
        // Appends to the field's existing content. There is no clear and no marker check, so a
        // marker such as DATA_NOT_REQUIRED is typed literally.
        String text = ExcelData.getCellValue(fieldName);
        String stepDes = Message.format("RPT_TYPE_TEXT", fieldName, text);

        // check element exist
        if (!getElement(objPath)) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
            return false;
        }

        // webElement holds the element that getElement found just above.
        webElement.sendKeys(text);
        reportPassed(stepDes);

        return true;
    }

    public boolean setText(String objPath, String fieldName) {
        // Writes the value attribute through JavaScript instead of sending keys, so no key events
        // fire. Marker values are not checked here.
        String text = ExcelData.getCellValue(fieldName);
        String stepDes = Message.format("RPT_TYPE_TEXT", fieldName, text);
        boolean r = setValue(objPath, text);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    /*----------------------------------------- Common actions --------------------------------------*/

    /**
     * Click on a specified element
     *
     * @param by is an instance of element specified by {@link By}
     * @return {@code true}: Click is successful or return {@code false} if failed.
     */
    public boolean click(By by) {
        String stepDes = Message.format("RPT_CLICK", by);
        // The By-based lookup keeps its result in a local variable and leaves the webElement field
        // as it was.
        boolean r = clickElement(by);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", by));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean click(String objPath) {
        String stepDes = Message.format("RPT_CLICK", objPath);
        boolean r = clickElement(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    private void clickCenter(String objPath) {
        String stepDes = Message.format("RPT_CLICK", objPath);

        // isExisted refreshes webElement through getWebElement. clickCenterElement then clicks
        // that element, offset by half its size.
        boolean r = isExisted(objPath);
        clickCenterElement(webElement);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }
    }

    private void clickCenter(String objPath, String[] params) {
        // The params are set before isExisted so that they are in place when objPath is resolved.
        setPathParams(params);

        String stepDes = Message.format("RPT_CLICK", objPath);

        boolean r = isExisted(objPath);
        clickCenterElement(webElement);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }
    }

    private void clickCenterElement(WebElement element) {
        // Half the width and height are passed as offsets: a 200 by 40 element gives offsetX 100
        // and offsetY 20, applied after moving to the element.
        Dimension size = element.getSize();
        click(element, size.width / 2, size.height / 2);
    }

    private Point getCenter(WebElement element) {
        // Page coordinates of the element's middle: location (10, 30) and size 200 by 40 give
        // (110, 50). Integer division drops odd halves, so a width of 201 adds 100.
        Point location = element.getLocation();
        Dimension size = element.getSize();

        return new Point(location.x + size.width / 2,
                location.y + size.height / 2);
    }

    private void click(WebElement knownElement, int offsetX, int offsetY) {
        // Moves the pointer to the element, then by the given offset from there, and clicks.
        // build() and perform() run the sequence once.
        Actions action = new Actions(Global.webDriver);
        action.moveToElement(knownElement)
                .moveByOffset(offsetX, offsetY)
                .click().build();
        action.perform();
        LOGGER.debug(String.format("Click on element with offsetX=%s,offsetY=%s.", offsetX, offsetY));
    }

    private void click(WebElement knownElement, Point p) {
        // The point is used as an offset from the element, not as a page position.
        click(knownElement, p.x, p.y);
    }

    private void clickCenter(WebElement webElement) {
        String step = "Tap center of the element";
        // Unlike the String overloads, this one checks for null itself and reports before
        // clicking. The step text includes the element's text when it has any.
        if (webElement == null) {
            reportFailed(step, "Element is not available");
        } else {

            if (StringUtils.isNotEmpty(getText(webElement))) {
                step = step + ": " + getText(webElement);
            }

            // The pass is reported before the click, so an exception thrown by the click comes
            // after a passed step.
            reportPassed(step);
            clickCenterElement(webElement);
        }
    }

    public boolean click(WebElement webElement) {
        // Exceptions from the click are caught and reported as a failure with the exception text.
        // Success is not reported here, so calling step methods report the step themselves.
        try {
            webElement.click();
        } catch (Exception e) {
            reportFailed("Click web element", e.toString());
            return false;
        }

        return true;
    }

    @Deprecated
    public boolean click(String objPath, String fieldName1, String fieldName2) {
        String text1 = ExcelData.getCellValue(fieldName1);
        String text2 = ExcelData.getCellValue(fieldName2);

        // If either cell is DATA_NOT_REQUIRED, the step is skipped and counts as success.
        if (Global.DATA_NOT_REQUIRED.equals(text1) || Global.DATA_NOT_REQUIRED.equals(text2))
            return true;

        String stepDes = Message.format("RPT_CLICK", objPath);
        // Both cell values become path params before clickElement resolves objPath.
        setPathParams(text1, text2);
        boolean r = clickElement(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    @Deprecated
    public boolean click(String objPath, String fieldName) {
        // If the parameter is empty or not required then ignore it
        String text = ExcelData.getCellValue(fieldName);
        // An empty cell is skipped here too, unlike in the two-field overload.
        if (Global.DATA_NOT_REQUIRED.equals(text) || "".equals(text))
            return true;

        String stepDes = Message.format("RPT_CLICK", objPath);
        setPathParams(text);
        boolean r = clickElement(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean click(String objPath, String[] params) {
        // params go to Message.format for the report text as well as to setPathParams for the
        // lookup.
        String stepDes = Message.format("RPT_CLICK", objPath, params);
        setPathParams(params);
        boolean r = clickElement(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath, params));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean doubleClick(String objPath) {
        String stepDes = Message.format("RPT_DBL_CLICK", objPath);
        boolean r = doubleClickElement(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public void selectCheckBox(String objPath, String fieldName) {
        // Any value other than DATA_DO_SELECT (compared case-insensitively) means un-select, so an
        // empty cell clears the box.
        String txtData = ExcelData.getCellValue(fieldName);
        String stepDes;
        boolean doSelect;

        // Select or un-select based on the given action value
        if (Global.DATA_DO_SELECT.equalsIgnoreCase(txtData)) {
            stepDes = Message.format("RPT_SELECT", objPath);
            doSelect = true;
        } else {
            stepDes = Message.format("RPT_UN_SELECT", objPath);
            doSelect = false;
        }

        // selectCheckBox clicks only when the current state differs. A false result means the
        // element was missing or the click threw.
        if (!selectCheckBox(objPath, doSelect)) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }
    }

    public boolean checkExist(String objPath) {
        String stepDes = Message.format("RPT_VERIFY_EXIST", objPath);
        // Existence here means presence found by findElement under the implicit wait; the element
        // does not need to be visible.
        boolean r = isExisted(objPath);

        if (r) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        }

        return r;
    }

    @Deprecated
    public boolean checkExist(String objPath, String fieldName1) {
        String text1 = ExcelData.getCellValue(fieldName1);
        String stepDes = Message.format("RPT_VERIFY_EXIST", objPath);
        // The cell value is the only path param, and the report text does not include it.
        setPathParams(text1);
        boolean r = isExisted(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean checkExist(String objPath, String[] params) {
        String stepDes = Message.format("RPT_VERIFY_EXIST", objPath, params);
        // Uses a presence lookup with the params, with no visibility wait.
        boolean r = isExisted(objPath, params);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath, params));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    @Deprecated
    public boolean checkExist(String objPath, String fieldName1, String fieldName2) {
        String text1 = ExcelData.getCellValue(fieldName1);
        String text2 = ExcelData.getCellValue(fieldName2);
        String stepDes = Message.format("RPT_VERIFY_EXIST", objPath);

        setPathParams(text1, text2);
        boolean r = isExisted(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean checkNotExist(String objPath) {
        String stepDes = Message.format("RPT_VERIFY_NOT_EXIST", objPath);
        // Waits up to one second for the element to become visible, so an element that is present
        // but hidden counts as not existing. The returned value is the existence result, so true
        // goes with a failed report.
        boolean r = isExisted(objPath, 1);

        if (!r) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_EXIST", objPath));
        }

        return r;
    }

    public boolean checkNotExist(String objPath, String[] params) {
        String stepDes = Message.format("RPT_VERIFY_NOT_EXIST", objPath, params);
        // Unlike the one-argument overload, this uses a presence lookup under the implicit wait
        // instead of the one-second visibility wait.
        boolean r = isExisted(objPath, params);

        if (!r) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_EXIST", objPath, params));
        }

        return r;
    }

    public boolean checkDisplayed(String objPath) {
        String stepDes = Message.format("RPT_VERIFY_DISPLAY", objPath);
        // isDisplayed gives false both for a missing element and for a hidden one, and the same
        // failure text covers both cases.
        boolean r = isDisplayed(objPath);

        if (r) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST_DISPLAY", objPath));
        }

        return r;
    }

    public boolean checkNotDisplayed(String objPath) {
        String stepDes = Message.format("RPT_VERIFY_NOT_DISPLAY", objPath);
        // Returns the display state, so true goes with a failed report; checkNotSelected below
        // follows the same pattern.
        boolean r = isDisplayed(objPath);

        if (!r) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_EXIST_DISPLAY", objPath));
        }

        return r;
    }

    public boolean checkSelected(String objPath) {
        String stepDes = Message.format("RPT_VERIFY_SELECTED", objPath);
        boolean r = isSelected(objPath);

        if (r) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_NOT_SELECTED", objPath));
        }

        return r;
    }

    public boolean checkNotSelected(String objPath) {
        String stepDes = Message.format("RPT_VERIFY_NOT_SELECTED", objPath);
        boolean r = isSelected(objPath);

        if (!r) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_SELECTED", objPath));
        }

        return r;
    }

    public void checkEnabled(String objPath) {
        String stepDes = Message.format("RPT_VERIFY_ENABLED", objPath);

        // Existence is checked first so that a missing element gets its own message. isEnabled
        // then looks the element up again.
        if (!isExisted(objPath)) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else if (isEnabled(objPath)) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_NOT_ENABLED", objPath));
        }
    }

    public void checkDisable(String objPath) {
        String stepDes = Message.format("RPT_VERIFY_DISABLED", objPath);

        if (!isExisted(objPath)) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else if (isEnabled(objPath)) {
            reportFailed(stepDes, Message.format("RPT_ENABLED", objPath));
        } else {
            reportPassed(stepDes);
        }
    }

    public void checkEquals(String objPath, String fieldName) {
        String actText = null;
        // Expected values come from getCellText here, while the typing methods use getCellValue.
        String expText = ExcelData.getCellText(fieldName);
        String stepDes = Message.format("RPT_VERIFY_EQUALS", fieldName, expText);

        // A marker value runs its check through isSpecialDataValue instead of this comparison.
        if (isSpecialDataValue(objPath, expText))
            return;

        if (!isExisted(objPath)) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
            return;
        }

        actText = getText(objPath);

        // Exact, case-sensitive match against getText: an input's value attribute, a select's
        // selected option, or otherwise the visible text.
        if (expText.equals(actText)) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_ACTUAL_VALUE", actText));
        }
    }

    public void checkNotEquals(String objPath, String fieldName) {
        String actText = null;
        String expText = ExcelData.getCellText(fieldName);
        String stepDes = Message.format("RPT_VERIFY_NOT_EQUALS", fieldName, expText);

        if (isSpecialDataValue(objPath, expText))
            return;

        if (!isExisted(objPath)) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
            return;
        }

        actText = getText(objPath);

        // Passes for any difference, including a difference only in case.
        if (!expText.equals(actText)) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_ACTUAL_VALUE", actText));
        }
    }

    public void checkContains(String objPath, String fieldName) {
        String actText = null;
        String expText = ExcelData.getCellText(fieldName);
        String stepDes = Message.format("RPT_VERIFY_CONTAINS", fieldName, expText);

        if (isSpecialDataValue(objPath, expText))
            return;

        // An empty expected value means the element should be absent or empty. If it is not
        // visible within one second the check passes; if it is visible, it passes only when its
        // text is also empty.
        if (expText == null || "".equals(expText)) {
            if (!isExisted(objPath, 1)) {
                reportPassed(stepDes);
            } else {
                actText = getText(objPath);

                // With a null expected value this comparison is false, so a visible element fails.
                if (actText.equals(expText)) {
                    reportPassed(stepDes);
                } else {
                    reportFailed(stepDes, Message.format("RPT_ACTUAL_VALUE", actText));
                }
            }
            return;
        }


        if (!isExisted(objPath)) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
            return;
        }



        actText = getText(objPath);

        // Substring check: an expected "Total" passes against an actual "Total: 12".
        if (actText.contains(expText)) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_ACTUAL_VALUE", actText));
        }
    }

    public String getText(WebElement ele) {
        String r = "";
        // The text depends on the tag: an input gives its value attribute, a select gives its
        // first selected option's text, and anything else gives its visible text. Tag names are
        // compared exactly.
        if (ele.getTagName().equals("input")) {
            r = ele.getAttribute("value");
        } else if (ele.getTagName().equals("select")) {
            r = getListSelectedItem(ele);
        } else {
            r = ele.getText();
        }
        return r;
    }

    public String getText(String objPath) {
        String r = "";

        // Returns "" when the element is not found. Otherwise the text is read by tag, and a
        // select is looked up again through getListSelectedItem(objPath).
        if (!getElement(objPath)) {
            return r;
        }

        r = getText(webElement);

        if (webElement.getTagName().equals("input")) {
            r = webElement.getAttribute("value");
        } else if (webElement.getTagName().equals("select")) {
            r = getListSelectedItem(objPath);
        } else {
            r = webElement.getText();
        }

        return r;
    }

    public String getText(String objPath, String[] params) {
        // The params are set before getText(objPath) performs the lookup.
        setPathParams(params);
        return getText(objPath);
    }

    public void checkEqualWidth(String objPath1, String objPath2) {
        // getDimensionOfElement calls findElement directly, so a missing element throws instead of
        // being reported.
        int wO1 = getDimensionOfElement(objPath1).getWidth();
        int wO2 = getDimensionOfElement(objPath2).getWidth();
        String stepDes = Message.format("RPT_VERIFY_2_ELE_WIDTH", objPath1, objPath2);

        if (wO1 == wO2) {
            reportPassed(stepDes);
        } else {
            reportFailed(stepDes, Message.format("RPT_NOT_IN_LIST", objPath1, wO1, objPath2, wO2));
        }
    }

    public boolean isSpecialDataValue(String objPath, String text) {
        // Returns true when text is one of the five markers, after running the matching check and
        // report; DATA_NOT_REQUIRED does nothing. Callers take true to mean the step is done.
        // Markers are matched case-sensitively.
        boolean r = true;

        if (Global.DATA_DISPLAYED.equals(text)) {
            checkDisplayed(objPath);
        } else if (Global.DATA_NOT_DISPLAYED.equals(text)) {
            checkNotDisplayed(objPath);
        } else if (Global.DATA_SELECTED.equals(text)) {
            checkSelected(objPath);
        } else if (Global.DATA_NOT_SELECTED.equals(text)) {
            checkNotSelected(objPath);
        } else if (Global.DATA_NOT_REQUIRED.equals(text)) {
            // pass
        } else {
            r = false;
        }

        return r;
    }

    /*----------------------------------------- Screen capture --------------------------------------*/
    @Override
    public File captureSnapShot() {
        // Returns null when the driver is missing, cannot take screenshots, or the capture throws;
        // in the last case the error is only logged.
        File scrFile = null;

        try {
            // Screen shot is only for UI testing
            if (Global.webDriver != null && Global.webDriver instanceof TakesScreenshot) {
                TakesScreenshot camera = (TakesScreenshot) Global.webDriver;
                // OutputType.FILE writes the image to a temporary file and returns that file.
                scrFile = camera.getScreenshotAs(OutputType.FILE);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return scrFile;
    }

    /*----------------------------------------- Common actions --------------------------------------*/

    /**
     * Sets web elements wait in seconds
     */
    public void setWaitTimeOut(int seconds) {
        // Skipped for the Winium desktop driver. Failures while setting the wait are logged and
        // otherwise ignored.
        if (!Global.UAT_BROWSER.equalsIgnoreCase(Global.WINIUM_DESKTOP_DRIVER)) {
            try {
                // The implicit wait applies to every findElement and findElements call, including
                // each poll inside the fluent waits, so a lookup of a missing element can take
                // this many seconds.
                Global.webDriver.manage().timeouts().implicitlyWait(seconds, TimeUnit.SECONDS);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e.getCause());
            }
        }
    }
    public void setElementTimeOut(int seconds){
        setWaitTimeOut(seconds);
    }

    public void setElementTimeOut(){setWaitTimeOut(Global.UAT_OBJECT_TIMEOUT);}
    /**
     * Gets web element by a specified object path.
     *
     * @param objPath the object path.
     * @return {@code true} Get element successfully otherwise return {@code false}.
     */
    public boolean getElement(String objPath) {
        boolean r = false;

        try {
            // On success the element is stored in webElement for the caller. On failure only a
            // message is logged and webElement keeps an earlier element, so callers must check the
            // result before reading the field.
            webElement = Global.webDriver.findElement(getBy(objPath));
            r = true;
        } catch (Exception e) {
            LOGGER.error("[akaAT] No such element [" + objPath + "]");
        }

        return r;
    }

    public boolean getElement(String objPath, String param1) {
        boolean r = false;
        try {
            // Same as the single-argument lookup, with one extra argument passed to getBy.
            webElement = Global.webDriver.findElement(getBy(objPath, param1));
            r = true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }
        return r;
    }

    public boolean getElement(String objPath, String param1, String param2) {
        boolean r = false;
        try {
            webElement = Global.webDriver.findElement(getBy(objPath, param1, param2));
            r = true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }

        return r;
    }

    /**
     * Gets {@link WebElement} by a specified {@link By}.
     *
     * @param by the instance with {By} and a {@code String}
     *           description of this locator.
     * @return web element.
     */
    public WebElement getElement(By by) {
        // The local variable shadows the field, so this overload never changes webElement. It
        // returns null when nothing is found.
        WebElement webElement = null;
        try {
            webElement = Global.webDriver.findElement(by);
        } catch (Exception e) {
            LOGGER.error("[akaAT] No such element [" + by + "]");
        }

        return webElement;
    }

    /**
     * Gets web elements by its parent object and tag name.
     *
     * @param objPathContainer is a container web element.
     * @param tagName          is tag name.
     * @return returns web elements.
     */
    public List<WebElement> getElements(String objPathContainer, String tagName) {
        List<WebElement> r = null;
        // Returns null when the container is missing or the search throws. A container with no
        // matching descendants gives an empty list. The container lookup also updates webElement.
        if (!getElement(objPathContainer))
            return r;

        try {
            r = webElement.findElements(By.tagName(tagName));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }

        return r;
    }

    /**
     * Gets web elements by a specified web element and tag name.
     *
     * @param ele     is a specified web element.
     * @param tagName is tag name.
     * @return is web elements.
     */
    public List<WebElement> getElements(WebElement ele, String tagName) {
        List<WebElement> r = null;

        try {
            // Searches only the descendants of ele.
            r = ele.findElements(By.tagName(tagName));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }

        return r;
    }

    public List<WebElement> getElements(String objPath) {
        List<WebElement> r = null;

        try {
            // Null only when getBy or the driver throws. No match gives an empty list, because
            // findElements does not throw in that case.
            r = Global.webDriver.findElements(getBy(objPath));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }

        return r;
    }

    public WebElement getWebElement(String objPath) {
        try {
            // Unlike getElement, a failed lookup here sets webElement to null, which
            // isExisted(String) depends on.
            webElement = Global.webDriver.findElement(getBy(objPath));
        } catch (Exception e) {
            webElement = null;
        }
        return webElement;
    }

    public WebElement getWebElement() {
        return webElement;
    }

    public WebElement getWebElement(String objPath, int timeout) {
        // The wait result is ignored. After up to timeout seconds of waiting for visibility,
        // getElement runs anyway, so an element that is present but hidden is still returned.
        waitExist(objPath, timeout);

        if (getElement(objPath)) {
            return webElement;
        }

        return null;
    }

    public WebElement getWebElement(String objPath, String[] params) {
        // Uses the params overload of getElement, which swallows errors silently.
        if (getElement(objPath, params)) {
            return webElement;
        }

        return null;
    }

    public List<WebElement> getWebElements(String objPath) {
        return getElements(objPath);
    }

    public List<WebElement> getWebElements(By by) {
        List<WebElement> r = null;
        try {
            r = Global.webDriver.findElements(by);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }

        return r;
    }

    public List<WebElement> getWebElements(String objPath, String[] params) {
        setPathParams(params);
        return getElements(objPath);
    }

    public List<WebElement> getWebElements(String objPath, int timeout) {
        // Waits for visibility first but then returns whatever findElements gives, even if the
        // wait timed out.
        waitExist(objPath, timeout);
        return getElements(objPath);
    }

    public boolean setValue(String objPath, String text) {
        boolean r = false;

        try {
            if (getElement(objPath)) {
                // Returns false when the element is missing or the script throws. The cast
                // requires a driver that implements JavascriptExecutor.
                JavascriptExecutor js = (JavascriptExecutor) Global.webDriver;
                js.executeScript("arguments[0].setAttribute('value', arguments[1])", webElement, text);
                r = true;
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }

        return r;
    }

    public boolean isSelected(String objPath) {
        if (!getElement(objPath))
            return false;

        // Returns false when the element is not found; otherwise returns the selected state, which
        // applies to options, checkboxes and radio buttons.
        return webElement.isSelected();
    }

    public boolean waitText(String objPath, String text, int timeOut) {
        boolean r = false;

        if (!getElement(objPath))
            return false;

        // Makes up to timeOut comparisons with wait(1) between them and stops at the first exact
        // match. A missing element returns false at once. Each getText repeats the lookup, so an
        // element that disappears later reads as "".
        for (int i = 0; i < timeOut; i++) {
            if (getText(objPath).equals(text)) {
                r = true;
                break;
            }

            wait(1);
        }

        return r;
    }

    public boolean isEnabled(String objPath) {
        boolean r = false;

        try {
            if (getElement(objPath)) {
                // Returns false when the element is missing or when reading the state throws;
                // isDisplayed below works the same way.
                r = webElement.isEnabled();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }

        return r;
    }

    public boolean isDisplayed(String objPath) {
        boolean r = false;

        try {
            if (getElement(objPath)) {
                r = webElement.isDisplayed();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e.getCause());
        }

        return r;
    }

    public boolean doubleClickElement(String objPath) {
        if (getElement(objPath)) {
            // Moves to the element and double-clicks it with Actions. Exceptions from perform are
            // not caught.
            new Actions(Global.webDriver).moveToElement(webElement).doubleClick().perform();
            return true;
        } else {
            return false;
        }
    }

    public boolean doubleClick(String objPath, String[] params) {
        String stepDes = Message.format("RPT_CLICK", objPath, params);
        setPathParams(params);
        boolean r = doubleClickElement(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath, params));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    /**
     * Clicks a web element specified by {@link By}.
     *
     * @param by the instance with {By} and a {@code String}
     *           description of this locator.
     * @return {@code true} if click is successful.
     */
    public boolean clickElement(By by) {
        // getElement(By) returns null rather than throwing, and click(WebElement) reports its own
        // failure if the click throws.
        WebElement webElement = getElement(by);
        if (webElement != null) {
            return click(webElement);
        }
        return false;
    }


    public boolean clickElement(String objPath) {
        // Clicks the element stored by getElement. Returns false when the element is not found or
        // the click throws.
        if (getElement(objPath))
            return click(webElement);

        return false;
    }

    public boolean clickElement(String objPath, String param1) {
        if (getElement(objPath, param1))
            return click(webElement);

        return false;
    }

    public boolean clickElement(String objPath, String param1, String param2) {
        if (getElement(objPath, param1, param2))
            return click(webElement);

        return false;
    }

    public boolean clickRandom(String objPath) {
        String stepDes = Message.format("RPT_CLICK_RANDOM", objPath);
        boolean r = clickRandomElement(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean clickRandom(String objPath, String[] params) {
        String stepDes = Message.format("RPT_CLICK_RANDOM", objPath);
        boolean r = clickRandomElement(objPath, params);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean clickRandom(String objPath, int min, int max) {
        String stepDes = Message.format("RPT_CLICK_RANDOM", objPath);
        // Existence is checked before the random click, and the pass is reported once
        // clickRandomElement returns. min and max are list indices passed to getRandom.
        boolean r = isExisted(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            clickRandomElement(objPath, min, max);
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean clickRandom(String objPath, int timeout) {
        String stepDes = Message.format("RPT_CLICK_RANDOM", objPath);
        // timeout bounds the visibility wait in isExisted(objPath, timeout) before an element is
        // chosen.
        boolean r = clickRandomElement(objPath, timeout);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public boolean clickRandom(String objPath, int timeout, int min, int max) {
        String stepDes = Message.format("RPT_CLICK_RANDOM", objPath);
        boolean r = clickRandomElement(objPath, timeout, min, max);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }

        return r;
    }

    public void clickRandom(List<WebElement> WebElements) {
        // An empty list does nothing. Otherwise the bounds passed on are the first and last index,
        // 0 and size - 1.
        if (WebElements.size() == 0)
            return;

        clickRandom(WebElements, 0, WebElements.size() - 1);
    }

    public void clickRandom(List<WebElement> WebElements, int min, int max) {
        // click(WebElement) catches and reports click errors.
        click(getRandom(WebElements, min, max));
    }

    public boolean clickRandomElement(String objPath) {
        // Existence is checked with a single-element lookup; then all matches are listed and one
        // is clicked.
        if (isExisted(objPath)) {
            clickRandom(getElements(objPath));
            return true;
        }

        return false;
    }

    public boolean clickRandomElement(String objPath, String[] params) {
        // The existence check and the listing both use the params.
        if (isExisted(objPath, params)) {
            clickRandom(getElements(objPath, params));
            return true;
        }

        return false;
    }

    public void clickRandomElement(String objPath, int min, int max) {
        // Looks up objPath and keeps the list in webElements; min and max are indices into it.
        webElements = getElements(objPath);
        // Clicks directly with WebElement.click, so click errors propagate, unlike on the
        // clickRandom(List) path.
        getRandom(webElements, min, max).click();
    }

    public boolean clickRandomElement(String objPath, int timeout) {
        // Returns false when nothing becomes visible within timeout seconds.
        if (isExisted(objPath, timeout)) {
            webElements = getElements(objPath);
            getRandom(webElements).click();
            return true;
        }

        return false;
    }

    public boolean clickRandomElement(String objPath, int timeout, int min, int max) {
        // Like the min/max overload above, this looks up objPath (waiting up to timeout) and keeps
        // the list in webElements. min and max are indices into that list.
        if (!isExisted(objPath, timeout))
            return false;

        webElements = getElements(objPath);
        WebElement element = getRandom(webElements, min, max);

        if (element != null) {
            element.click();
            return true;
        }

        return false;
    }

    public WebElement getRandom(List<WebElement> WebElements) {
        // Picks an index with Utils.getRandomNumber between 0 and size - 1 and returns that
        // element. List.get throws if the index is out of range.
        return WebElements.get(Utils.getRandomNumber(0, WebElements.size() - 1));
    }

    public WebElement getRandom(List<WebElement> WebElements, int min, int max) {
        // min and max go to Utils.getRandomNumber unchanged, so they must be valid indices for the
        // list.
        return WebElements.get(Utils.getRandomNumber(min, max));
    }

    public boolean type(String objPath, String text) {
        boolean r = false;

        if (!getElement(objPath))
            return r;

        // Clears first so the field ends up with exactly text. Exceptions from clear or sendKeys
        // are not caught.
        webElement.clear();
        webElement.sendKeys(text);

        r = true;
        return r;
    }

    public boolean type(String objPath, String text, int delayInMilliSeconds) {
        boolean r = false;

        if (!getElement(objPath))
            return r;

        webElement.clear();

        // One sendKeys call per character, each followed by the pause: "abc" with 100 ms means
        // three calls and about 300 ms. The result becomes true only after the last pause, so an
        // empty text returns false even though the element was found.
        for (int i = 0; i < text.length(); ++i) {
            webElement.sendKeys("" + text.charAt(i));

            try {
                Thread.sleep(delayInMilliSeconds);

                if (i == text.length() - 1) {
                    r = true;
                }
            } catch (InterruptedException e) {
                LOGGER.error(e.getMessage(), e.getCause());
                // Restores the interrupt flag after logging. Any later Thread.sleep in the loop
                // then throws at once, so the remaining characters are sent without pauses and the
                // result stays false.
                Thread.currentThread().interrupt();
            }
        }

        return r;
    }

    public void clearText(String objPath) {
        String stepDes = Message.format("RPT_CLEAR_TEXT", objPath);
        boolean r = clearTextBox(objPath);

        if (!r) {
            reportFailed(stepDes, Message.format("RPT_NOT_EXIST", objPath));
        } else {
            reportPassed(stepDes);
        }
    }

    public boolean clearTextBox(String objPath) {
        // Returns false only when the element is not found. The clear itself uses the keyboard
        // rather than WebElement.clear.
        boolean result = getElement(objPath);

        if (result)
            clear(webElement);

        return result;
    }

    public void clear(WebElement element) {
        if (element == null)
            return;

        // The click focuses the element, Ctrl+A selects its content and Delete removes it.
        // Keys.CONTROL is sent on every platform.
        element.click();

        element.sendKeys(Keys.CONTROL + "A");
        element.sendKeys(Keys.DELETE);
    }

    public int countListItems(String objPath) {
        // -1 means the element was not found, which is distinct from a select with zero options.
        // Select throws for an element that is not a select.
        if (!getElement(objPath))
            return -1;

        Select se = new Select(webElement);
        return se.getOptions().size();
    }

    public String getListSelectedItem(WebElement ele) {
        String r = "";

        Select se = new Select(ele);
        // getFirstSelectedOption throws NoSuchElementException when no option is selected.
        r = se.getFirstSelectedOption().getText();

        return r;
    }

    public String getListSelectedItem(String objPath) {
        String r = "";

        if (!getElement(objPath))
            return r;

        r = getListSelectedItem(webElement);
        return r;
    }

    public String getListItemTexts(String objPath) {
        String r = "";

        if (!getElement(objPath))
            return r;

        Select se = new Select(webElement);

        // Each option text is preceded by "|", and a closing "|" is added when there are options:
        // Red and Green give "|Red|Green|", while no options give "".
        for (int i = 0; i < se.getOptions().size(); ++i) {
            r += "|" + se.getOptions().get(i).getText();
        }

        if (se.getOptions().size() > 0)
            r += "|";

        return r;
    }

    /**
     * Selects a file to upload
     *
     * @param objPath  is the object path of the file control
     * @param fileName file to upload
     * @return {@code true} select file is successful
     */
    public boolean selectFileToUpload(String objPath, String fileName) {
        // The element is looked up before the file check, so webElement changes even when the file
        // is missing. The path is sent as keys, which a file input takes as the chosen file.
        if (!getElement(objPath))
            return false;

        if (!Utils.isFileExist(fileName))
            return false;

        webElement.sendKeys(fileName);
        return true;
    }

    public boolean selectCheckBox(String objPath, boolean selected) {
        if (!getElement(objPath))
            return false;

        // Clicks only when the state differs from the wanted one. A box that already matches
        // returns true without a click.
        if (webElement.isSelected() != selected)
            return click(webElement);

        return true;
    }

    public int countElements(String objPath) {
        // No catch here: a failing getBy or driver call throws, while no match gives 0.
        List<WebElement> elements = Global.webDriver.findElements(getBy(objPath));
        return elements.size();
    }

    /**
     * Presses Enter key on an element
     */
    public void pressEnterKey(String objPath) {
        // findElement throws NoSuchElementException for a missing element. A found element also
        // replaces webElement.
        webElement = Global.webDriver.findElement(getBy(objPath));
        webElement.sendKeys(Keys.ENTER);
    }

    public void pressKey(int keyEvent) {
        pressKey(keyEvent, 1);
    }

    /**
     * Presses any key in keyboard.
     *
     * @see java.awt.event.KeyEvent
     */
    public void pressKey(int keyEvent, int time) {
        String stepDescription = "Press key event: " + keyEvent + " with " + time + " times.";

        try {
            // java.awt.Robot presses keys at the operating-system level on whatever window has
            // focus, not on a driver element, so it needs a local display.
            Robot robot = new Robot();

            for (int i = 0; i < time; ++i) {
                // The key is pressed time times, with wait(1) after each press, and released once
                // after the loop.
                robot.keyPress(keyEvent);
                this.wait(1);
            }

            robot.keyRelease(keyEvent);
            reportPassed(stepDescription);
        } catch (AWTException e) {
            reportFailed(stepDescription, e.toString());
        }
    }

    public Dimension getDimensionOfElement(String objPath) {
        // Throws for a missing element. A found element also replaces webElement.
        webElement = Global.webDriver.findElement(getBy(objPath));
        return webElement.getSize();
    }


    public String getAttributeValue(String objPath, String attributeName) {
        String r = "";

        // Returns "" when the element is not found. getAttribute itself can return null for an
        // attribute that is absent.
        if (!getElement(objPath))
            return r;

        r = webElement.getAttribute(attributeName);
        return r;
    }

    public boolean checkListIsSorted(String objPath, String sortOrder) {
        List<WebElement> lstWebElement = getElements(objPath);

        // Checks strict order with String.compareTo on the visible text, so equal neighbours fail:
        // ASC on "a", "b", "b" gives false. The comparison is lexicographic, so "10" sorts before
        // "9". ASC is matched case-insensitively but DESC exactly, any other order string passes,
        // and lists of zero or one element pass.
        if (lstWebElement.size() <= 1)
            return true;

        for (int i = 0; i < lstWebElement.size() - 1; ++i) {
            if ("ASC".equalsIgnoreCase(sortOrder) && lstWebElement.get(i + 1).getText().compareTo(lstWebElement.get(i).getText()) <= 0)
                return false;

            if ("DESC".equals(sortOrder) && lstWebElement.get(i + 1).getText().compareTo(lstWebElement.get(i).getText()) >= 0)
                return false;
        }

        return true;
    }

    public boolean checkListIsSorted(String objPath, String sortOrder, String attributeName) {
        List<WebElement> lstWebElement = getElements(objPath);

        // Same rules as the text overload, applied to the named attribute's value.
        if (lstWebElement.size() <= 1)
            return true;

        for (int i = 0; i < lstWebElement.size() - 1; ++i) {
            if ("ASC".equalsIgnoreCase(sortOrder) && lstWebElement.get(i + 1).getAttribute(attributeName).compareTo(lstWebElement.get(i).getAttribute(attributeName)) <= 0)
                return false;

            if ("DESC".equals(sortOrder) && lstWebElement.get(i + 1).getAttribute(attributeName).compareTo(lstWebElement.get(i).getAttribute(attributeName)) >= 0)
                return false;
        }

        return true;
    }

    public boolean getElement(String objPath, String[] params) {
        boolean r = false;

        // Errors are swallowed without logging. On failure webElement keeps its earlier value.
        try {
            webElement = Global.webDriver.findElement(getBy(objPath, params));
            r = true;
        } catch (Exception e) {
        }

        return r;
    }

    public boolean getElement(String objPath, String[] params, int timeout) {
        boolean r = false;

        try {
            // The wait resolves objPath without the params, and findElement then resolves it with
            // them. The result is set after the debug line, so an exception from getLocation or
            // getSize also returns false.
            waitExist(objPath, timeout);
            webElement = Global.webDriver.findElement(getBy(objPath, params));
            LOGGER.debug("Found Element [" + objPath + "]: " + webElement.getLocation().toString() + webElement.getSize().toString());
            r = true;
        } catch (Exception e) {
        }

        return r;
    }

    public List<WebElement> getElements(String objPath, String[] params) {
        // Returns an empty list on error instead of null, unlike getElements(String).
        List<WebElement> r = new ArrayList<>();

        try {
            r = Global.webDriver.findElements(getBy(objPath, params));
        } catch (Exception e) {
        }

        return r;
    }

    public List<WebElement> getElements(String objPath, String[] params, int timeout) {
        List<WebElement> r = new ArrayList<>();

        try {
            waitExist(objPath, params, timeout);

            r = Global.webDriver.findElements(getBy(objPath, params));
            // The debug line reads the webElement field, which holds the last single lookup, not
            // this list. The list is assigned before that line, so an exception there still
            // returns the found list.
            LOGGER.debug("Found Element [" + objPath + "]: " + webElement.getLocation().toString() + webElement.getSize().toString());
        } catch (Exception e) {
        }

        return r;
    }

    /**
     * Verifies whether an element is exists
     *
     * @param objPath The object path to the element
     * @return true if an element is found and false otherwise
     */
    public boolean isExisted(String objPath) {
        // Presence check under the implicit wait. It also refreshes webElement, setting it to null
        // when the element is missing.
        return getWebElement(objPath) != null;
    }

    public boolean isExisted(String objPath, String[] params) {
        return getElement(objPath, params);
    }

    public boolean isExisted(String objPath, int timeout) {
        // Checks visibility within timeout seconds, not mere presence.
        return waitExist(objPath, timeout);
    }

    public boolean isExisted(String objPath, String[] params, int timeout) {
        return waitExist(objPath, params, timeout);
    }

    public boolean waitNotExist(String objPath) {
        return waitNotExist(objPath, Global.UAT_OBJECT_TIMEOUT);
    }

    public boolean waitNotExist(String objPath, int timeout) {
        return fluentWaitForDisappearElement(getBy(objPath), timeout);
    }

    public boolean waitExist(String objPath) {
        return waitExist(objPath, Global.UAT_OBJECT_TIMEOUT);
    }

    public boolean waitExist(String objPath, int timeout) {
        return fluentWaitForElement(getBy(objPath), timeout);
    }

    public boolean waitExist(String objPath, String[] params) {
        return fluentWaitForElement(getBy(objPath, params), Global.UAT_OBJECT_TIMEOUT);
    }

    public boolean waitExist(String objPath, String[] params, int timeout) {
        return fluentWaitForElement(getBy(objPath, params), timeout);
    }

    public boolean fluentWaitForElement(By locator, int timeout, int poll) {
        // Polls every poll milliseconds for up to timeout seconds until the element is visible:
        // timeout 10 with poll 500 allows about 20 checks, each of which may also wait under the
        // implicit wait. Any exception, including the timeout, gives false.
        FluentWait<WebDriver> wait = new FluentWait<>(Global.webDriver).withTimeout(Duration.ofSeconds(timeout)).pollingEvery(Duration.ofMillis(poll)).ignoring(NoSuchElementException.class);
        try {
            wait.until(ExpectedConditions.visibilityOfElementLocated(locator));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean fluentWaitForDisappearElement(By locator, int timeout, int poll) {
        // Stale references are ignored as well, because an element vanishing mid-check is the
        // awaited outcome.
        Set<Class<? extends Throwable>> types = new HashSet<>();
        types.add(NoSuchElementException.class);
        types.add(StaleElementReferenceException.class);

        FluentWait<WebDriver> wait = new FluentWait<>(Global.webDriver).withTimeout(Duration.ofSeconds(timeout)).pollingEvery(Duration.ofMillis(poll)).ignoreAll(types);
        try {
            // invisibilityOfElementLocated is satisfied when the element is hidden or no longer in
            // the page.
            wait.until(ExpectedConditions.invisibilityOfElementLocated(locator));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean fluentWaitForElement(By locator, int timeout) {
        return fluentWaitForElement(locator, timeout, POLL_TIME_IN_MILLISECOND);
    }

    public boolean fluentWaitForDisappearElement(By locator, int timeout) {
        if (fluentWaitForDisappearElement(locator, timeout, POLL_TIME_IN_MILLISECOND))
            return true;

        // This lookup only feeds the debug log after a failed wait. It has no catch, so if the
        // element is gone by now, NoSuchElementException propagates to the caller.
        WebElement element = Global.webDriver.findElement(locator);
        LOGGER.debug("Found element [" + locator + "]: " + element.getLocation().toString() + element.getSize().toString());
        return false;
    }

    public boolean isVisible(WebElement webElement) {
        // Reads the "visible" attribute through Utils.getBoolValue rather than calling
        // isDisplayed.
        return Utils.getBoolValue(webElement.getAttribute("visible"));
    }

    public boolean isVisible(String objPath) {
        boolean r = false;

        try {
            // isExisted stores the element in webElement, and the attribute read then uses it. Any
            // exception gives false.
            if (isExisted(objPath)) {
                r = isVisible(webElement);
            }
        } catch (Exception e) {
        }

        return r;
    }

    public boolean isVisible(String objPath, String[] params) {
        boolean r = false;

        try {
            if (getElement(objPath, params)) {
                r = Utils.getBoolValue(webElement.getAttribute("visible"));
            }
        } catch (Exception e) {
        }

        return r;
    }

    public boolean isClickable(String objPath) {
        boolean r = false;

        try {
            // Reads the "clickable" attribute. Returns false when the element is missing or on any
            // exception.
            if (getElement(objPath)) {
                r = Utils.getBoolValue(webElement.getAttribute("clickable"));
            }
        } catch (Exception e) {
        }

        return r;
    }

    public Dimension getElementSize(String objPath) {
        // Returns null when the element is not found; getElementLocation below does the same.
        if (getElement(objPath)) {
            return webElement.getSize();
        }

        return null;
    }

    public Point getElementLocation(String objPath) {
        if (getElement(objPath)) {
            return webElement.getLocation();
        }

        return null;
    }

    public boolean isEqualElement(Dimension d1, Dimension d2, Point p1, Point p2) {
        // True only when width, height, x and y all match exactly.
        return isEqualSize(d1, d2) && isEqualLocation(p1, p2);
    }

    public boolean isEqualSize(Dimension d1, Dimension d2) {
        if (d1.getWidth() == d2.getWidth() && d1.getHeight() == d2.getHeight()) {
            return true;
        }

        return false;
    }

    public boolean isEqualLocation(Point p1, Point p2) {
        if (p1.getX() == p2.getX() && p1.getY() == p2.getY()) {
            return true;
        }

        return false;
    }

    /*
        Get number of objects list
     */
    public int count(String objPath) {
        // Returns the size of getElements' list; that list is null only when the lookup throws.
        return getElements(objPath).size();
    }

    /**
        Check if the number of objects list is satisfied to specific condition
        @param objPath: Object path
    **/
    public boolean isMatched(String objPath, AssertType assertType, String assertValue) {
        boolean r = false;
        // Stores the list in the webElements field as well.
        webElements = getElements(objPath);

        // Returns true as soon as one element matches, scanning in page order. An empty list gives
        // false.
        for(int i = 0; i < webElements.size(); ++i) {
            r = isMatched(webElements.get(i), assertType, assertValue);

            if(r) break;
        }

        return r;
    }

    /**
        Check if the object match to specific condition
        @param webElement: Web Element that is existed.
    **/
    public boolean isMatched(WebElement webElement, AssertType assertType, String assertValue) {
        String actualValue = getText(webElement);

        // Empty actual text or an empty assertValue gives false for every assertType.
        if(StringUtils.isEmpty(actualValue) || StringUtils.isEmpty(assertValue)) return false;

        boolean r = false;
        switch(assertType) {
            case EQUALS:
                r = assertValue.equals(actualValue);
                break;
            case GREATER_THAN:
                // The numeric cases convert both strings with Utils.toInt: an actual "12" against
                // "10" passes GREATER_THAN.
                r = Utils.toInt(actualValue) > Utils.toInt(assertValue);
                break;
            case LESS_THAN:
                r = Utils.toInt(actualValue) < Utils.toInt(assertValue);
                break;
            case GREATER_THAN_OR_EQUALS:
                r = Utils.toInt(actualValue) >= Utils.toInt(assertValue);
                break;
            case LESS_THAN_OR_EQUALS:
                r = Utils.toInt(actualValue) <= Utils.toInt(assertValue);
                break;
            // Any other AssertType leaves the result false.
            default:
                break;
        }

        return r;
    }

    /*
        Get value from excel
                file
     */
    public String getField(String fieldName) {
        return ExcelData.getCellText(fieldName);
    }

    public boolean isChecked(String objPath) {
        boolean r = false;

        try {
            if (isExisted(objPath)) {
                // isExisted fills webElement, and the "checked" attribute is converted by
                // Utils.getBoolValue. Any exception gives false.
                r = Utils.getBoolValue(webElement.getAttribute("checked"));
            }
        } catch (Exception e) {
        }

        return r;
    }

    public boolean isChecked(String objPath, String[] params) {
        boolean r = false;

        try {
            if (getElement(objPath, params)) {
                r = Utils.getBoolValue(webElement.getAttribute("checked"));
            }
        } catch (Exception e) {
        }

        return r;
    }

    public boolean waitVisibility(String objPath, int timeout){
        boolean r = false;
        String stepDes = Message.format("RPT_WAIT_VISIBILITY", objPath);

        try {
            // A false result is reported as not visible. Any exception other than a timeout is
            // reported with its message through the error text.
            r = waitElementVisibility(objPath, timeout);

            if (r) {
                reportPassed(stepDes);
            } else {
                reportFailed(stepDes, Message.format("RPT_WAIT_NOT_VISIBILITY", objPath));
            }
        }catch(Exception e){
            reportFailed(stepDes, Message.format("RPT_WAIT_VISIBILITY_ERR", e.getMessage()));
        }

        return r;
    }

    public boolean waitElementVisibility(String objPath, int timeout){
        boolean r = false;
        // No pollingEvery is set here, so FluentWait's default interval of 500 ms applies. Missing
        // elements are ignored between polls.
        FluentWait<WebDriver> wait = new FluentWait<WebDriver>(Global.webDriver)
                .withTimeout(Duration.ofSeconds(timeout))
                .ignoring(NoSuchElementException.class);
        try
        {
            // until returns the visible element, so a non-null result means success. A timeout
            // becomes false.
            r = (null != wait.until(ExpectedConditions.visibilityOfElementLocated(getBy(objPath))));
        }
        catch (TimeoutException te)
        {
            r = false;
        }

        return r;
    }

    public boolean waitInvisibility(String objPath, int timeout){
        boolean r = false;
        String stepDes = Message.format("RPT_WAIT_INVISIBILITY", objPath);

        try {
            // A timeout from waitElementInvisibility arrives here as a TimeoutException and is
            // reported through the error message.
            r = waitElementInvisibility(objPath, timeout);

            if (r) {
                reportPassed(stepDes);
            } else {
                reportFailed(stepDes, Message.format("RPT_WAIT_NOT_INVISIBILITY", objPath));
            }
        }catch(Exception e){
            reportFailed(stepDes, Message.format("RPT_WAIT_INVISIBILITY_ERR", e.getMessage()));
        }

        return r;
    }

    public boolean waitElementInvisibility(String objPath, int timeout){
        boolean r = false;
        FluentWait<WebDriver> wait = new FluentWait<WebDriver>(Global.webDriver)
                .withTimeout(Duration.ofSeconds(timeout))
                .pollingEvery(Duration.ofMillis(POLL_TIME_IN_MILLISECOND));
        // No catch here: on timeout a TimeoutException propagates to the caller; otherwise until
        // returns true.
        r = wait.until(ExpectedConditions.invisibilityOfElementLocated(getBy(objPath)));

        return r;
    }


}
