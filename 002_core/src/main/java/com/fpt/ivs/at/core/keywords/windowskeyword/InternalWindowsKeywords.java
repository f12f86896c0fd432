/*
 * Finds the native top-level window handle of an element and returns it as a hex string, caching
 * it per UIObject uuid. A socket request to the driver host service yields the WebDriver URL. A
 * cached handle is first probed by opening and quitting a session bound to it. Only when that
 * probe fails is a desktop-wide session opened to locate the element and read its
 * NativeWindowHandle attribute.
 */
package com.fpt.ivs.at.core.keywords.windowskeyword;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.driver.WebdriverSocketClient;
import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.utilities.KeywordAssertion;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

public class InternalWindowsKeywords {
    /**
     * Static, so entries are shared by every instance and live until resetCache is called. Keys
     * are UIObject uuids and values are hex handles.
     */
    private static Map<String, String> windowIdCache = new HashMap<>();

    /**
     * Find the native top level window handle (hex) of the target element.
     * A cached handle is reused while a session can still be opened on it.
     */
    public String extractApplicationTopLevelWindowHandle(UIObject target, Integer timeout) throws Exception {
        String id = target.getUuid();

        WebdriverSocketClient client = WebdriverSocketClient.getClient();
        String driverHostResp = client.sendRequest(Constants.REQ_WEB_MES);
        URL driverHost = null;
        if (driverHostResp.equals(Constants.REP_NO_DRIVER)) {
            throw new Exception("No driver found");
        } else {
            // The request is sent a second time here, and that reply is parsed as the driver URL.
            driverHost = new URL(client.sendRequest(Constants.REQ_WEB_MES));
        }

        if (windowIdCache.get(id) != null) {
            DesiredCapabilities opt = new DesiredCapabilities();
            opt.setCapability("appTopLevelWindow", windowIdCache.get(id));
            opt.setCapability("platformName", "Windows");
            opt.setCapability("automationName", "Windows");

            try {
                // The probe session exists only to test the handle and is quit at once. Any
                // exception counts as a stale handle and falls through to a fresh lookup.
                new RemoteWebDriver(driverHost, opt).quit();
                System.out.println("NativeWindowHandle still valid, no need to find again");
                return windowIdCache.get(id);
            } catch (Exception ex) {
                System.out.println("NativeWindowHandle is no longer valid, need to find again");
            }
        }

        DesiredCapabilities opt = new DesiredCapabilities();
        // "Root" asks for a session on the whole desktop, so the element can be found whichever
        // application window it belongs to.
        opt.setCapability("app", "Root");
        opt.setCapability("platformName", "Windows");
        opt.setCapability("automationName", "Windows");

        RemoteWebDriver windowDriver = new RemoteWebDriver(driverHost, opt);
        try {

            WebElement window = target.convertToWebElementWithTimeout(windowDriver, timeout);
            String nativeWindowHandle = window.getAttribute("NativeWindowHandle");
            KeywordAssertion.assertConditionFulfilled(
                    nativeWindowHandle != null && !nativeWindowHandle.isEmpty() && !nativeWindowHandle.equals("0"),
                    "Element have native window handle attribute", "Element does not have native window handle attribute");

            // The attribute is decimal. For example, "1234" becomes "4d2", and that hex form is
            // what is cached and returned.
            String rs = Integer.toHexString(Integer.parseInt(nativeWindowHandle));
            windowIdCache.put(id, rs);
            return rs;
        } finally {
            // Runs on success, on a failed assertion and on parse errors alike, so the desktop
            // session is closed in every case.
            windowDriver.quit();
        }

    }

    public static void resetCache() {
        windowIdCache.clear();
    }
}
