/*
 * Checks the browser lifecycle through the recorder socket. Opening a browser for the recorder
 * registers a session, navigation keywords walk the history, and quitting removes the session both
 * from the socket's answer and at the driver. A second test restarts the driver service from
 * nothing, to show that keywords still reach it when it only comes up after the client was reset.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.driver.WebdriverSocketClient;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrowserKeywordTest extends WebKeywordTestBase {

	@Test
	void recorderOpensBrowserThenNavigateAndQuit() throws Exception {
		WebdriverSocketClient client = WebdriverSocketClient.getClient();
		// REQ_SESSION_MES is answered with REP_NO_SESSION_MES as long as no browser session is
		// stored.
		assertEquals(Constants.REP_NO_SESSION_MES, client.sendRequest(Constants.REQ_SESSION_MES));
		new InternalKeyword().openBrowserForRecorder();
		assertNotEquals(Constants.REP_NO_SESSION_MES, client.sendRequest(Constants.REQ_SESSION_MES));

		BrowserKeyword kw = new BrowserKeyword();
		BrowserWindowKeyword win = new BrowserWindowKeyword();
		// Two openBrowser calls leave a history of a then b, which back and forward step through.
		kw.openBrowser(base + "a");
		kw.openBrowser(base + "b");
		assertEquals("Page B", win.getCurrentWindowTitle());
		kw.back();
		assertEquals("Page A", win.getCurrentWindowTitle());
		kw.forward();
		assertEquals(base + "b", win.getCurrentWindowURL());
		win.executeJavascript("txt.textContent='changed'");
		// Refreshing reloads page B, so the text the script changed returns to 'B text'.
		kw.refresh();
		assertEquals("B text", new ElementActionKeyword().getText(id("txt")));

		String session = WebDriverUtilities.getDriver().getSessionId().toString();
		kw.quitBrowser();
		assertEquals(Constants.REP_NO_SESSION_MES, client.sendRequest(Constants.REQ_SESSION_MES));
		// REQ_WEB_MES yields the driver's base URL. A 404 from the old session's url endpoint
		// shows the quit ended the session at the driver, not only in the stored state.
		URL atDriver = new URL(client.sendRequest(Constants.REQ_WEB_MES) + "/session/" + session + "/url");
		assertEquals(404, ((HttpURLConnection) atDriver.openConnection()).getResponseCode());
		// with no session stored, the quit's own driver starts one, and quitting that driver ends it
		kw.quitBrowser();
		assertEquals(Constants.REP_NO_SESSION_MES, client.sendRequest(Constants.REQ_SESSION_MES));
		// the next keyword starts a new browser
		assertNotEquals(session, WebDriverUtilities.getDriver().getSessionId().toString());
	}

	@Test
	void serviceStartedAfterTheFirstRequestWithCapabilitiesOfNoKnownBrowser(@TempDir Path dir) throws Exception {
		// Killing the shared service and clearing the static client makes the next lookup act like
		// a fresh start with nothing listening.
		service.destroy();
		service.waitFor();
		WebdriverSocketClient.client = null; // as in a new JVM
		assertNull(WebDriverUtilities.getDriverQuietly(), "no service listens yet");
		Path settings = dir.resolve("linux.properties");
		Files.writeString(settings, "capabilities={\"caps\":{\"platformName\":\"linux\",\"goog:chromeOptions\":{\"args\":["
				+ "\"--headless=new\",\"--no-sandbox\",\"--disable-gpu\",\"--disable-dev-shm-usage\"],\"binary\":\"/usr/bin/chromium\"}}}");
		// Storing the new process in the shared field lets the base class's AfterAll stop it. The
		// settings file asks for a linux platform with a headless Chromium binary.
		service = startDriverService(new File("."), "../stubs/DriverService.java", settings.toString());

		BrowserKeyword kw = new BrowserKeyword();
		kw.openBrowser(base + "b");
		assertEquals("Page B", new BrowserWindowKeyword().getCurrentWindowTitle());
		kw.quitBrowser();
	}
}
