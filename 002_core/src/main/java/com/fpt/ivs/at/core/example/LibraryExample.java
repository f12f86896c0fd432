package com.fpt.ivs.at.core.example;

import com.fpt.ivs.at.core.driver.WebdriverSocketClient;
import com.fpt.ivs.at.core.keywords.webkeyword.BrowserKeyword;
import com.fpt.ivs.at.core.keywords.webkeyword.BrowserWindowKeyword;
import com.fpt.ivs.at.core.keywords.webkeyword.ElementActionKeyword;
import com.fpt.ivs.at.core.keywords.webkeyword.FormActionKeyword;
import com.fpt.ivs.at.core.keywords.webkeyword.VerifyElementKeyword;
import com.fpt.ivs.at.core.object.UIObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls the web keywords the way the studio does. Needs the driver service on port 30456 (for
 * example stubs/DriverService.java). The page it opens is its own, given as a data: URL.
 */
public class LibraryExample {

	static final String PAGE = "<title>Library example</title><input id=who value=placeholder>"
			+ "<select id=greeting><option>Hello<option>Goodbye</select>"
			+ "<button id=go onclick=\"out.textContent=greeting.value+', '+who.value+'!'\">Go</button><p id=out></p>";

	public static void main(String[] args) {
		// The session the service keeps is per threadId.
		WebdriverSocketClient.threadId = "library-example";
		String url = "data:text/html," + URLEncoder.encode(PAGE, StandardCharsets.UTF_8).replace("+", "%20");
		UIObject name = new UIObject("Id", "who");
		UIObject greeting = new UIObject("Id", "greeting");
		UIObject out = new UIObject("Id", "out");

		BrowserKeyword browser = new BrowserKeyword();
		browser.openBrowser(url);
		try {
			new FormActionKeyword().clearText(name);
			new FormActionKeyword().selectOptionByLabel(greeting, "Goodbye");
			new ElementActionKeyword().sendKeys(name, "akaAT");
			new ElementActionKeyword().click(new UIObject("Id", "go"));
			System.out.println("Title: " + new BrowserWindowKeyword().getCurrentWindowTitle());
			new VerifyElementKeyword().verifyElementText(out, "Goodbye, akaAT!", true, false);
			System.out.println("Verified: " + new ElementActionKeyword().getText(out));
		} finally {
			browser.quitBrowser();
		}
	}
}
