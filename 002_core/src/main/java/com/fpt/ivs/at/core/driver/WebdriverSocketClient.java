/*
 * Talks to the local driver service over one TCP connection, one request and one reply per call,
 * each a writeUTF/readUTF string. A single static instance is shared. getClient creates it and
 * connects again when the last connect failed. Each message is the command word, threadId and a
 * body joined by a fixed separator. getCapability fetches capability JSON and deserializes it into
 * the options class matching the type from extractCapType, which AkaDriverFactory also uses to
 * pick its executor.
 */
package com.fpt.ivs.at.core.driver;

import com.fpt.ivs.at.core.Constants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.safari.SafariOptions;

public class WebdriverSocketClient {

	/**
	 * Sent in every message; while null, string concatenation writes it as the text "null".
	 */
	public static String threadId = null;

	public static WebdriverSocketClient client = null;

	private Socket sock = null;
	private DataInputStream dIn = null;
	private DataOutputStream dOut = null;

	/**
	 * If connecting fails the streams stay null, which is what makes getClient try again on its
	 * next call.
	 */
	private WebdriverSocketClient(int port) {
		try {
			sock = new Socket("localhost", port);
			dIn = new DataInputStream(sock.getInputStream());
			dOut = new DataOutputStream(sock.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The first call connects. Later calls return the same instance, unless its connection
	 * failed; then they connect again.
	 */
	public static WebdriverSocketClient getClient() {
		if (client == null || client.dOut == null)
			client = new WebdriverSocketClient(Constants.DRIVER_SERVICE_PORT);
		return client;
	}

	public String sendRequest(String req) {
		return sendReq(req, "");
	}

	public String sendSession(String command, String session) {
		return sendReq(command, session);
	}

	/**
	 * Browser name wins over platform. Example: browserName "chrome" with platformName "Android"
	 * gives "chrome"; empty browserName with "Android" gives "android"; a match on neither gives
	 * null.
	 */
	public String extractCapType(Capabilities capObj) {
		String browserName = capObj.getBrowserName();
		if (browserName != null) {
			if (browserName.equalsIgnoreCase(Constants.FIREFOX_PLATFORM))
				return Constants.FIREFOX_PLATFORM;
			if (browserName.equalsIgnoreCase(Constants.CHROME_PLATFORM))
				return Constants.CHROME_PLATFORM;
			if (browserName.equalsIgnoreCase("internet explorer"))
				return Constants.IE_PLATFORM;
			if (browserName.equalsIgnoreCase("MicrosoftEdge"))
				return Constants.EDGE_PLATFORM;
			if (browserName.equalsIgnoreCase(Constants.SAFARI_PLATFORM))
				return Constants.SAFARI_PLATFORM;
		}
		String platformName = (String) capObj.getCapability("platformName");
		if (platformName != null) {
			if (platformName.equalsIgnoreCase("Android"))
				return Constants.ANDROID_PLATFORM;
			if (platformName.equalsIgnoreCase("iOS"))
				return Constants.IOS_PLATFORM;
			if (platformName.equalsIgnoreCase("Windows"))
				return Constants.WINDOWS_PLATFORM;
		}
		return null;
	}

	/**
	 * The initial ChromeOptions is always replaced, since every switch branch assigns cap. Chrome
	 * and Edge keep the DesiredCapabilities parse, and Firefox, IE and Safari are parsed again
	 * into their own options class.
	 */
	public MutableCapabilities getCapability(String req) {
		MutableCapabilities cap = new ChromeOptions();
		String mess = sendReq(req, "");
		DesiredCapabilities inputCap = Constants.gs.fromJson(mess, DesiredCapabilities.class);
		String type = extractCapType(inputCap);
		// A capability that extractCapType does not recognise (null type) takes the default branch.
		switch (String.valueOf(type)) {
		case Constants.FIREFOX_PLATFORM:
			cap = Constants.gs.fromJson(mess, FirefoxOptions.class);
			break;
		case Constants.CHROME_PLATFORM:
			cap = inputCap;
			break;
		case Constants.IE_PLATFORM:
			cap = Constants.gs.fromJson(mess, InternetExplorerOptions.class);
			break;
		case Constants.EDGE_PLATFORM:
			cap = inputCap;
			break;
		case Constants.SAFARI_PLATFORM:
			cap = Constants.gs.fromJson(mess, SafariOptions.class);
			break;
		default:
			cap = Constants.gs.fromJson(mess, DesiredCapabilities.class);
		}
		return cap;
	}

	/**
	 * Example: command "session", threadId "T1", empty body gives "session", separator, "T1",
	 * separator. Any I/O error is printed and "" is returned.
	 */
	private String sendReq(String command, String body) {
		String req = command + "_eg9tGS5pfn_" + threadId + "_eg9tGS5pfn_" + body;
		try {
			dOut.writeUTF(req);
			return dIn.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
